/*
 * Runs the Customization Finder against one connection in the way a user does: the connection is
 * put in the table, chosen in the server box, and the tab is opened. The single test scans the
 * server and checks for known overlaid and custom objects. It then checks that the Last Update
 * column sorts by date and that reset sort restores the scan's order. Finally it saves the
 * instance, reloads the window, restores the instance from the instance box and deletes it. Rows
 * are compared as "type|name|customization|meta" strings built by rows().
 */
package com.midanix.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bmc.arsys.api.Timestamp;
import com.midanix.connection.model.APLConnection;
import com.midanix.customizationFinder.model.CustomizationFinderRow;
import com.midanix.functions.ToolboxFunctions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;

import org.junit.jupiter.api.Test;

class CustomizationFinderTest extends ViewTestBase {

	/** Puts the connection in the table, chooses it in the server box and opens the tab, as a user does. */
	private void openWith(APLConnection connection) throws Exception {
		TableView<APLConnection> table = get("connectionTable");
		ChoiceBox<String> servers = get("serverChoiceBox");
		TreeView<String> tree = get("leftTreeView");
		fx(() -> {
			// setAll leaves this connection as the only row, so the server box built from the
			// table lists only it.
			table.getItems().setAll(connection);
			ToolboxFunctions.populateConnectionChoiceBox(servers, table);
			servers.getSelectionModel().select(connection.getName());
			// Only the root's direct children are searched for the tab's item.
			TreeItem<String> item = tree.getRoot().getChildren().stream()
					.filter(t -> t.getValue().equals("Customization Finder")).findFirst().get();
			tree.getSelectionModel().select(item);
			return null;
		});
	}

	private List<String> rows() throws Exception {
		TableView<CustomizationFinderRow> results = get("customizationFinderResultsTable");
		return fx(() -> results.getItems().stream().map(r -> r.getObjectType() + "|" + r.getName() + "|"
				+ r.getCustomizationType() + "|" + r.getMeta()).collect(Collectors.toList()));
	}

	@Test
	void scanFindsTheSeedsCustomizationsAndASavedInstanceReloads() throws Exception {
		APLConnection connection = standIn("arpass");
		openWith(connection);
		TableView<CustomizationFinderRow> results = get("customizationFinderResultsTable");
		Label status = get("statusBar");
		call("handleCustomizationFinderGetNewInstance");
		// Waiting only for "Ready" is not enough. The results must also be non-empty before they
		// are read.
		waitFor(() -> "Ready".equals(status.getText()) && !results.getItems().isEmpty(), 60000);
		List<String> rows = rows();
		for (String row : new String[] { "Form|SAMPLE:Asset|Overlaid|Form Type: Regular",
				"View|Asset Mobile View|Custom|Form Name: SAMPLE:Asset View ID: 536870914",
				"Field|Owner Login|Overlaid|Form Name: SAMPLE:Asset Field ID: 536870913 Field Type: Character",
				"Form|CUSTOM:Ticket Dashboard|Custom|Form Type: Display-Only",
				"Active Link|SAMPLE:Ticket-ValidateAssignee|Overlaid|Primary Form: SAMPLE:Ticket",
				"Filter|CUSTOM:Ticket-NotifyAssignee|Custom|Primary Form: SAMPLE:Ticket",
				"Escalation|SAMPLE:Asset-Weekly|Overlaid|Primary Form: SAMPLE:Asset",
				"Filter Guide|CUSTOM:Asset Filter Guide|Custom|Primary Form: SAMPLE:Asset",
				"Menu|CUSTOM:Asset Owners|Custom|Menu Type: SQL", "Image|SAMPLE:Banner|Overlaid|",
				"Association|CUSTOM:Ticket-Empty Requests|Custom|Primary Form: SAMPLE:Ticket Secondary Form: CUSTOM:Empty Requests" }) {
			assertTrue(rows.contains(row), row + " in " + rows);
		}
		// "|SAMPLE:Ticket|" matches the name field exactly. A form named SAMPLE:Ticket must not be
		// listed, though objects whose primary form is SAMPLE:Ticket may be.
		assertTrue(rows.stream().noneMatch(r -> r.contains("|Base|") || r.contains("|SAMPLE:Ticket|")), rows.toString());
		// The scan's first row is the CUSTOM:Empty Requests form.
		assertEquals("Form|CUSTOM:Empty Requests|Custom|Form Type: Regular", rows.get(0));

		// Last Update sorts by date, not by text (a November row comes first); reset sort brings back the scan's order
		CustomizationFinderRow november = new CustomizationFinderRow("Image", "TEST:November", "Custom", "",
				new Timestamp(1699000000), rows.size() + 1);
		TableColumn<CustomizationFinderRow, String> lastUpdate = get("customizationFinderLastUpdateColumn");
		List<String> texts = fx(() -> {
			results.getItems().add(november);
			results.getSortOrder().setAll(List.of(lastUpdate));
			return results.getItems().stream().map(CustomizationFinderRow::getLastUpdate).collect(Collectors.toList());
		});
		List<Long> dates = new ArrayList<>();
		for (String text : texts) {
			// Each text is parsed with the same pattern the row constructor formats with. The
			// parsed times must come out in ascending order.
			dates.add(new SimpleDateFormat("MMM dd yyyy hh:mm:ss aa").parse(text).getTime());
		}
		assertEquals(dates.stream().sorted().collect(Collectors.toList()), dates);
		assertEquals(november.getLastUpdate(), texts.get(0));
		call("handleCustomizationFinderResetSort");
		// Once reset sort has run, the added row sits last, at index rows.size(). Removing it
		// there must return that very row.
		assertEquals(november, fx(() -> results.getItems().remove(rows.size())));
		assertEquals(rows, rows());

		// Save, then a new window (as after a restart) lists the instance by date and shows its rows again
		call("handleCustomizationFinderSaveCurrentInstance");
		ChoiceBox<String> instances = get("customizationFinderInstanceChoiceBox");
		String saved = fx(() -> instances.getValue());
		// The saved instance is named by its date and time as yyyy/MM/dd HH:mm:ss digits.
		assertTrue(saved.matches("\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d"), saved);
		loadView();
		openWith(connection);
		ChoiceBox<String> reopened = get("customizationFinderInstanceChoiceBox");
		// After the reload, the saved instance is the only one listed for this connection.
		assertEquals(List.of(saved), fx(() -> List.copyOf(reopened.getItems())));
		// No rows appear until an instance is chosen from the box.
		assertTrue(rows().isEmpty());
		fx(() -> { reopened.getSelectionModel().select(saved); return null; });
		// Choosing the instance restores exactly the scanned rows, in their order.
		assertEquals(rows, rows());
		call("handleCustomizationFinderDeleteSelectedInstance");
		// Deleting removes the instance from the box and clears the result table.
		assertTrue(fx(() -> reopened.getItems().isEmpty()));
		assertTrue(rows().isEmpty());
	}
}
