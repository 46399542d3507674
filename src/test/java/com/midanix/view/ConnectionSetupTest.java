/*
 * Drives the Connection Setup tab through the controller's handlers and its table cells, the same
 * way a user does. Each test adds rows whose alias starts with "cs-", and removeRows deletes those
 * rows' records from the local store afterwards. The tests cover verifying with a right and a
 * wrong password, saving a default connection and reloading it, and moving a row up with its
 * button.
 */
package com.midanix.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.midanix.connection.model.APLConnection;
import com.midanix.functions.DBFunctions;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;

import javafx.event.ActionEvent;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ConnectionSetupTest extends ViewTestBase {
	private TableView<APLConnection> table;

	@BeforeEach
	void openTab() throws Exception {
		open("Connection Setup");
		table = get("connectionTable");
	}

	@AfterEach
	void removeRows() throws Exception {
		for (APLConnection c : List.copyOf(this.<TableView<APLConnection>>get("connectionTable").getItems())) {
			if (c.getAlias() != null && c.getAlias().startsWith("cs-")) {
				// A single delete by connection key removes every object stored for that row, so
				// nothing from these tests is left behind for the next one.
				DBFunctions.execute("delete from Object where connectionkey='" + c.getKey() + "'");
			}
		}
	}

	@Test
	void verifySucceedsAndFailsWithWrongPassword() throws Exception {
		int row = addRow("cs-verify", "arpass");
		// A non-numeric port is typed here. The assertion below expects the row to hold "0"
		// afterwards.
		type(row, "connectionTCPPortColumn", "abc");
		// The password column shows five asterisks, not the text typed into it.
		assertEquals("*****", fx(() -> this.<TableColumn<APLConnection, String>>get("connectionPasswordColumn").getCellData(row)));
		APLConnection c = verify(row);
		assertEquals("0", c.getTcpPort());
		// The row's message is the text the assertion reports when it fails.
		assertTrue(c.isTcpVerified() && c.isJmxVerified(), c.getMessage());
		assertEquals("Verified", c.getMessage());
		// verifying again reuses the server's JMX connection
		Object mbsc = verify(row).getMbsc();
		// The == check compares identity, so both verifies must return the very same JMX
		// connection object, not just an equal one.
		assertTrue(mbsc != null && mbsc == verify(row).getMbsc());

		type(row, "connectionPasswordColumn", "wrong");
		c = verify(row);
		assertFalse(c.isTcpVerified() || c.isJmxVerified());
		// On a failed login, the server's own error text must reach the row's message.
		assertTrue(c.getMessage().contains("password authentication failed"), c.getMessage());
		// a failed verify of the unchanged row leaves nothing verified: the mended password is used at once
		verify(row);
		type(row, "connectionPasswordColumn", "arpass");
		// c is the row object taken before the password was retyped. Listing forms through its
		// connection without another verify shows that the new password took effect on that
		// connection.
		assertTrue(c.getConn().getListForm(0, 1025).contains("SAMPLE:Ticket"));
	}

	@Test
	void savedDefaultConnectionReloadsWithItsPassword() throws Exception {
		int row = addRow("cs-saved", "arpass");
		String key = table.getItems().get(row).getKey();
		fx(() -> {
			table.getSelectionModel().select(row);
			return null;
		});
		call("handleSetDefaultConnection");
		String stored = (String) DBFunctions.query("value", "Object", "connectionkey='" + key + "'").get(0).get("value");
		// ISO_8859_1 maps each byte to exactly one char. The stored serialized bytes therefore
		// contain the password as a substring only if it was kept unencrypted.
		assertFalse(new String(Base64.getDecoder().decode(stored), StandardCharsets.ISO_8859_1).contains("arpass"));

		// loadView builds a fresh window that reads from the store. The table field is fetched
		// again because the old table belongs to the previous view.
		loadView();
		table = get("connectionTable");
		APLConnection reloaded = table.getItems().stream().filter(c -> key.equals(c.getKey())).findFirst().get();
		assertEquals("arpass", reloaded.getPassword());
		// After the reload, the connection saved as default is the one chosen in the server box.
		assertEquals("cs-saved", this.<ChoiceBox<String>>get("serverChoiceBox").getValue());
	}

	@Test
	void movingRowUpReordersChoiceBoxAndChosenConnectionStaysCurrent() throws Exception {
		addRow("cs-a", "arpass");
		int b = addRow("cs-b", "arpass");
		fx(() -> {
			// Every button added with the "up" style class is found this way. Its parent cell's
			// index picks out the button in row b, and only that one is fired.
			for (Node n : table.lookupAll(".up")) {
				if (((TableCell<?, ?>) n.getParent()).getIndex() == b) {
					((Button) n).fire();
				}
			}
			return null;
		});
		ChoiceBox<String> servers = get("serverChoiceBox");
		List<String> names = servers.getItems();
		assertTrue(names.indexOf("cs-b") < names.indexOf("cs-a"), names.toString());

		fx(() -> {
			servers.getSelectionModel().select("cs-a");
			return null;
		});
		// Switching to another tab must keep both the server box choice and the controller's
		// selected connection on cs-a.
		open("DB Size");
		assertEquals("cs-a", servers.getValue());
		assertEquals("cs-a", this.<APLConnection>get("selectedConnection").getAlias());
	}

	private void open(String item) throws Exception {
		TreeView<String> tree = get("leftTreeView");
		fx(() -> {
			// The loop walks the tree rows in display order and stops when getTreeItem returns
			// null past the last row. Only items in expanded branches have rows, so collapsed ones
			// are never reached.
			for (TreeItem<String> t = tree.getRoot(); t != null; t = tree.getTreeItem(tree.getRow(t) + 1)) {
				if (item.equals(t.getValue())) {
					tree.getSelectionModel().select(t);
				}
			}
			return null;
		});
	}

	/** Adds a row with the Add button and fills it in as a user types it, for the stand-in. */
	private int addRow(String alias, String password) throws Exception {
		call("handleAddConnection");
		// The handler is expected to append the new row, so the last index is the new row.
		int row = table.getItems().size() - 1;
		type(row, "connectionAliasColumn", alias);
		type(row, "connectionHostNameColumn", "localhost");
		type(row, "connectionUserNameColumn", "aradmin");
		type(row, "connectionPasswordColumn", password);
		return row;
	}

	/** Starts editing the cell, types the text and presses Enter. */
	private void type(int row, String column, String text) throws Exception {
		TableColumn<APLConnection, String> col = get(column);
		fx(() -> {
			// CSS and layout are applied first so the row's cells exist. Without them, edit may
			// find no cell to start editing.
			table.applyCss();
			table.layout();
			table.edit(row, col);
			// When editing starts, the editing cell puts focus on its text field, so the focus
			// owner is that field.
			TextField field = (TextField) table.getScene().getFocusOwner();
			field.setText(text);
			// An ActionEvent on the field runs its onAction, which commits the text as pressing
			// Enter would.
			field.fireEvent(new ActionEvent());
			return null;
		});
	}

	private APLConnection verify(int row) throws Exception {
		fx(() -> {
			table.getSelectionModel().select(row);
			return null;
		});
		call("handleVerifyConnection");
		// The item at the row is read after the handler has returned, so it reflects the verify's
		// outcome.
		return table.getItems().get(row);
	}
}
