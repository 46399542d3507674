/*
 * Tests the Escalation Timeline tab against the server reached through the standIn connection,
 * with a direct JDBC connection to its database for setting up rows. open puts the connection into
 * the connection table and server box, selects the tab in the tree and waits until the status bar
 * reads Ready; refresh sets both date pickers and invokes the refresh handler. The first test
 * checks predicted runs and conflict flags for a one-day range, the details dialog, the conflict
 * and pool filters and a reversed range. The second inserts, updates and deletes an ar_escalation
 * row and checks that the local object store and the controller's list follow each reopen.
 */
package com.midanix.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.midanix.connection.model.APLConnection;
import com.midanix.escalation.model.APLEsc;
import com.midanix.escalation.model.APLEscRun;
import com.midanix.functions.DBFunctions;
import com.midanix.functions.ToolboxFunctions;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;

import org.junit.jupiter.api.Test;

class EscalationTimelineTest extends ViewTestBase {
	/**
	 * The connection's key is what cached() filters the local store by.
	 */
	private final APLConnection connection = standIn("arpass");

	/** Chooses the connection in the server box and opens the tab, as a user does; waits for the load. */
	private void open() throws Exception {
		TableView<APLConnection> table = get("connectionTable");
		ChoiceBox<String> servers = get("serverChoiceBox");
		// Selecting another tab first makes the later Escalation Timeline selection a change of
		// selected item, including on repeated calls to open.
		select("Escalation Runtime");
		fx(() -> {
			table.getItems().setAll(connection);
			ToolboxFunctions.populateConnectionChoiceBox(servers, table);
			servers.getSelectionModel().select(connection.getName());
			return null;
		});
		select("Escalation Timeline");
		waitForStatus("Ready");
	}

	private void select(String name) throws Exception {
		TreeView<String> tree = get("leftTreeView");
		fx(() -> {
			// Walks the tree in visible row order: getRow gives an item's row and getTreeItem of
			// the next row steps on, returning null past the last row, so only items in expanded
			// branches are reached; every match is selected and the last one wins.
			for (TreeItem<String> t = tree.getRoot(); t != null; t = tree.getTreeItem(tree.getRow(t) + 1)) {
				if (name.equals(t.getValue())) {
					tree.getSelectionModel().select(t);
				}
			}
			return null;
		});
	}

	private void waitForStatus(String text) throws Exception {
		Label status = get("statusBar");
		// Tests wait here until the load or the date check has posted its message, for at most 60
		// seconds.
		waitFor(() -> text.equals(status.getText()), 60000);
	}

	private void refresh(String from, String to) throws Exception {
		DatePicker fromPicker = get("escTimelineFromDateTime");
		DatePicker toPicker = get("escTimelineToDateTime");
		fx(() -> {
			fromPicker.setValue(LocalDate.parse(from));
			toPicker.setValue(LocalDate.parse(to));
			return null;
		});
		call("handleEscTimelineRefresh");
	}

	private List<String> rows() throws Exception {
		TableView<APLEscRun> table = get("escTimelineTable");
		// Uses the view's string getters, so pool, start time and the conflict flag appear as the
		// table shows them.
		return fx(() -> table.getItems().stream().map(r -> r.getName() + "|" + r.getPoolS() + "|" + r.getStartTimeS() + "|"
				+ r.hasConflictS()).collect(Collectors.toList()));
	}

	@Test
	void predictsTheSeedsRunsWithConflictsAndShowsDetails() throws Exception {
		open();
		ComboBox<String> forms = get("escTimelineFormChoiceBox");
		assertEquals(List.of("All", "CUSTOM:Empty Requests", "SAMPLE:Asset", "SAMPLE:Ticket"), fx(() -> new ArrayList<>(forms.getItems())));

		// Monday 15 January 2024
		refresh("2024-01-15", "2024-01-16");
		waitForStatus("Ready");
		List<String> rows = rows();
		// Both conflicting runs share pool 1 and the same start minute.
		List<String> conflicts = List.of("SAMPLE:Ticket-Daily-1000|1|2024/01/15 10:00|true", "SAMPLE:Ticket-Hourly|1|2024/01/15 10:00|true");
		assertTrue(rows.containsAll(conflicts) && rows.containsAll(List.of("SAMPLE:Ticket-Hourly|1|2024/01/15 11:00|false",
				"SAMPLE:Ticket-Hourly|1|2024/01/16 00:00|false", "CUSTOM:Monthly-Cleanup|2|2024/01/15 02:15|false")), rows.toString());
		// The count is a sum of one term per escalation that fires in the range; a half-hourly one
		// contributes 48 and an hourly one 24.
		assertEquals(1 + 24 + 1 + 2 + 48 + 1, rows.size(), rows.toString());

		// Details of the month-day escalation
		TableView<APLEscRun> table = get("escTimelineTable");
		fx(() -> {
			table.getSelectionModel().select(table.getItems().stream().filter(r -> r.getName().equals("CUSTOM:Monthly-Cleanup")).findFirst().get());
			return null;
		});
		// Posted with runLater instead of call so the test thread stays free to find, read and
		// close the dialog that the handler opens.
		Platform.runLater(() -> controller.handleEscDetails());
		String details = closeAlert(pane -> ((TextArea) pane.lookup(".text-area")).getText());
		assertTrue(details.contains("Associated Form: CUSTOM:Empty Requests (Primary)\n\tAssociated Form: SAMPLE:Ticket\n"), details);
		assertTrue(details.contains("Qualification: 'Status' = 4 OR ('Submitter' = \"jsmith\" AND NOT 'Last Modified By' = \"admin\")"), details);
		assertTrue(details.contains("Type: Time\n\tFrequency: Month Days: 1, 15; Hours: 2; Minute: 15"), details);

		// Only the conflicts of pool 1
		CheckBox hasConflict = get("escTimelineHasConflictCheckBox");
		TextField pool = get("escTimelinePoolText");
		fx(() -> {
			hasConflict.setSelected(true);
			pool.setText("1");
			return null;
		});
		refresh("2024-01-15", "2024-01-16");
		waitForStatus("Ready");
		// With the conflict box checked and pool 1 entered, only the two conflicting runs remain,
		// in the same order as before.
		assertEquals(conflicts, rows());

		// To before From: the message, and the table stays as it was
		refresh("2024-01-15", "2024-01-14");
		waitForStatus("To Date must be after From Date");
		assertEquals(conflicts, rows());
	}

	@Test
	void theCacheKeepsUpdatesAndDropsEscalations() throws Exception {
		String name = "TEST:Timeline-Cache";
		// The inserted row is deleted in the inner finally whether or not the assertions pass.
		try (Connection db = DriverManager.getConnection("jdbc:postgresql://localhost:5432/arsystem", "aradmin", "arpass")) {
			try {
				// An interval of 7200 seconds is shown as 0 Days, 2 Hours, 0 Minutes; the row
				// lists SAMPLE:Ticket as its only form and uses pool 3.
				sql(db, "insert into ar_escalation (name, forms, esctype, intervalsec, pool, timestamp) values (?, '{\"SAMPLE:Ticket\"}', 2, 7200, 3, 1900000000)", name);
				open();
				assertEquals("0 Days, 2 Hours, 0 Minutes", cached().get(name).getTypeString());
				// The form box filters as you type; the next load lists all forms again
				ComboBox<String> forms = get("escTimelineFormChoiceBox");
				// The list is opened before typing; the typed "asset" then leaves only
				// SAMPLE:Asset, so the match ignores case.
				call("handleEscTimelineOpenFormList");
				fx(() -> {
					forms.getEditor().setText("asset");
					return null;
				});
				assertEquals(List.of("SAMPLE:Asset"), fx(() -> new ArrayList<>(forms.getItems())));
				// picking it leaves it the only item (this recursed without end when the filter ran at once)
				fx(() -> {
					forms.getSelectionModel().select("SAMPLE:Asset");
					return null;
				});
				assertEquals(List.of("SAMPLE:Asset"), fx(() -> new ArrayList<>(forms.getItems())));

				// 5400 seconds must now read as 1 hour 30 minutes; the timestamp is raised
				// together with the interval.
				sql(db, "update ar_escalation set intervalsec = 5400, timestamp = 1900000100 where name = ?", name);
				open();
				// After the reload the box holds All plus the three forms again, not the one typed
				// before.
				assertEquals(4, (int) fx(() -> forms.getItems().size()));
				Map<String, APLEsc> cached = cached();
				assertEquals("0 Days, 1 Hours, 30 Minutes", cached.get(name).getTypeString());
				// Eight entries: the seven seeded escalations plus the test row.
				assertEquals(8, cached.size(), cached.keySet().toString());

				sql(db, "delete from ar_escalation where name = ?", name);
				open();
				assertFalse(cached().containsKey(name));
				// After the delete, the controller's list holds only the seven seeded names.
				List<String> names = controller.aplEscList.stream().map(APLEsc::getName).sorted().collect(Collectors.toList());
				assertEquals(List.of("CUSTOM:Monthly-Cleanup", "CUSTOM:Ticket-Every-2d5h10m", "SAMPLE:Asset-HalfHourly", "SAMPLE:Asset-Weekly",
						"SAMPLE:Ticket-Daily-1000", "SAMPLE:Ticket-Disabled", "SAMPLE:Ticket-Hourly"), names);
			} finally {
				sql(db, "delete from ar_escalation where name = ?", name);
			}
		}
	}

	/**
	 * Runs one update with the escalation name bound as its only parameter.
	 */
	private static void sql(Connection db, String sql, String name) throws Exception {
		try (PreparedStatement statement = db.prepareStatement(sql)) {
			statement.setString(1, name);
			statement.executeUpdate();
		}
	}

	/** The escalations in the local store for the connection, by name (a name twice fails) */
	private Map<String, APLEsc> cached() throws Exception {
		List<APLEsc> list = new ArrayList<>();
		// Reads every stored APLEsc row for this connection, deserializes each value and checks
		// that its key equals the row's objectkey; toMap throws IllegalStateException if a name
		// occurs twice.
		for (Map<String, Object> row : DBFunctions.query("objectkey, value", "Object", "type='APLEsc' and connectionkey='" + connection.getKey() + "'")) {
			APLEsc esc = (APLEsc) DBFunctions.deserializeObject(row.get("value").toString());
			assertEquals(row.get("objectkey"), esc.getKey());
			list.add(esc);
		}
		return list.stream().collect(Collectors.toMap(APLEsc::getName, e -> e));
	}
}
