/*
 * Checks the DB Size tab against a server whose database is reached directly over JDBC at
 * localhost. Before each test, a connection named "standin" is added and chosen, and a scan is run
 * until the result table has rows. The tests compare the per-form counts and the details text, and
 * refresh one form while another row is selected. They also check that a failed login's error
 * stays in the status bar, and scan with about a thousand matching tables present. Rows these
 * tests add to the database are removed again in finally blocks.
 */
package com.midanix.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.midanix.connection.model.APLConnection;
import com.midanix.dbsize.model.APLDBSizeForm;
import com.midanix.functions.ToolboxFunctions;

import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javafx.scene.control.ChoiceBox;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Label;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.stage.Window;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class DBSizeTest extends ViewTestBase {

	private TableView<APLDBSizeForm> table;

	/** Adds the stand-in to the connection table, picks it in the server box and scans. */
	@BeforeEach
	void scan() throws Exception {
		TableView<APLConnection> connections = get("connectionTable");
		ChoiceBox<String> servers = get("serverChoiceBox");
		table = get("dbSizeResultsTable");
		fx(() -> {
			connections.getItems().add(standIn("arpass"));
			ToolboxFunctions.populateConnectionChoiceBox(servers, connections);
			// The row is chosen by the name the server box shows, which must match what standIn
			// gives the connection.
			servers.getSelectionModel().select("standin");
			return null;
		});
		call("handleDBSizeGetNewInstance");
		waitFor(() -> table.getItems().size() > 0, 60000);
	}

	@Test
	void scanGivesTheSeedsCounts() throws Exception {
		Map<String, String> rows = new HashMap<>();
		for (APLDBSizeForm f : table.getItems()) {
			rows.put(f.getName(), f.getId() + " T" + f.getTCountInt() + " H" + f.getHCountInt() + " B"
					+ f.getBCountInt() + " C" + f.getBCCountInt() + " size" + f.getTotalSize());
		}
		// Each value reads "id T H B C size" with the row's counts. Form 100 has 5 T rows and 7 H
		// rows.
		assertEquals("100 T5 H7 B2 C2 size2", rows.get("SAMPLE:Ticket"));
		assertEquals("101 T3 H4 B0 C0 size0", rows.get("SAMPLE:Asset"));
		assertEquals("102 T0 H0 B0 C0 size0", rows.get("CUSTOM:Empty Requests"));
		assertEquals(5, rows.size(), rows.toString());
		Label label = get("dbSizeRecordCountLabel");
		// The label sums all five forms and shows the total size in MB.
		assertEquals("Form Count: 5  DB Size: 2 MB", fx(label::getText));
	}

	@Test
	void detailsShowDatesOnlyForAFormWithEntries() throws Exception {
		String ticket = details("SAMPLE:Ticket");
		assertTrue(ticket.contains("Form ID:\t\t\t\t100"), ticket);
		SimpleDateFormat day = new SimpleDateFormat("MMM dd yyyy");
		// The epoch milliseconds are formatted in the local time zone with the same day pattern.
		// The check therefore holds whatever zone the machine uses.
		assertTrue(ticket.contains("Oldest Create Date:\t\t" + day.format(new Date(1700000000000L))), ticket);
		assertTrue(ticket.contains("Newest Modified Date:\t" + day.format(new Date(1700345600000L))), ticket);
		String empty = details("CUSTOM:Empty Requests");
		assertTrue(empty.contains("Form ID:\t\t\t\t102"), empty);
		// A form with no entries shows no date lines at all.
		assertFalse(empty.contains("Date"), empty);
	}

	@Test
	void refreshRecountsTheSelectedFormInPlace() throws Exception {
		try (Connection db = db(); Statement st = db.createStatement()) {
			int index = select("SAMPLE:Asset");
			// The handler is private, so it is reached through reflection, and setAccessible
			// allows the call.
			Method refresh = MainOverviewController.class.getDeclaredMethod("handleDBSizeRefreshForm");
			refresh.setAccessible(true);
			try {
				// t101 is taken as the table of form 101, SAMPLE:Asset, whose T count is 3 after
				// the scan. This insert raises the count to 4.
				st.execute("insert into t101 (c1) values ('zzDBSizeTest')");
				// The size query reads PostgreSQL's statistics, which lag behind the insert. The
				// refresh must start only once they count 4.
				waitForLiveRows(st, 4);
				// The user picks another row while the refresh runs
				fx(() -> {
					// The refresh and the change of selection happen in one fx call. The selection
					// therefore moves before the refresh finishes, and the refresh must still
					// update the row it started on.
					refresh.invoke(controller);
					table.getItems().stream().filter(t -> t.getName().equals("SAMPLE:Ticket")).forEach(table.getSelectionModel()::select);
					return null;
				});
				// The row at the original index must be updated in place.
				waitFor(() -> table.getItems().get(index).getTCountInt() == 4, 60000);
				APLDBSizeForm f = fx(() -> table.getItems().get(index));
				assertEquals("SAMPLE:Asset 101 H4", f.getName() + " " + f.getId() + " H" + f.getHCountInt());
				// The table still has 5 rows, so the refreshed form was not added as a new row.
				assertEquals(5, fx(() -> table.getItems().size()));
				assertTrue(fx(() -> table.getItems().stream().anyMatch(t -> t.getName().equals("SAMPLE:Ticket"))));
				Label label = get("dbSizeRefreshLabel");
				assertTrue(fx(label::getText).endsWith(" - SAMPLE:Asset"), fx(label::getText));
			} finally {
				st.execute("delete from t101 where c1 = 'zzDBSizeTest'");
				// Waiting for the count to drop back to 3 keeps later scans from seeing the extra
				// row.
				waitForLiveRows(st, 3);
			}
		}
	}

	@Test
	void aFailedLoginLeavesItsErrorInTheStatusBar() throws Exception {
		TableView<APLConnection> connections = get("connectionTable");
		ChoiceBox<String> servers = get("serverChoiceBox");
		APLConnection wrong = standIn("wrong");
		// A separate alias gives this row its own name in the server box.
		wrong.setAlias("wrong");
		fx(() -> {
			connections.getItems().add(wrong);
			ToolboxFunctions.populateConnectionChoiceBox(servers, connections);
			servers.getSelectionModel().select("wrong");
			return null;
		});
		call("handleDBSizeGetNewInstance");
		Label status = get("statusBar");
		waitFor(() -> status.getText().startsWith("Error Connecting"), 60000);
		// The pause gives any later status update time to arrive. The check below then confirms
		// the error text was not overwritten.
		Thread.sleep(500);
		assertTrue(fx(status::getText).contains("password authentication failed"), fx(status::getText));
	}

	@Test
	void aServerWithAThousandTablesIsScanned() throws Exception {
		try (Connection db = db(); Statement st = db.createStatement()) {
			// Counts the user tables whose names start with t, b, h or s, the pattern used here
			// for tables that may be scanned.
			ResultSet rs = st.executeQuery("select count(*) from pg_stat_user_tables where relname ~ '^[tbhs]'");
			rs.next();
			int added = 1000 - rs.getInt(1);
			// An anonymous PL/pgSQL block creates szz1 through szzN. Their names start with s, so
			// together with the existing tables they bring the matching count to 1000.
			st.execute("do $$ begin for i in 1.." + added + " loop execute 'create table szz' || i || ' (c1 int)'; end loop; end $$");
			try {
				fx(() -> {
					table.getItems().clear();
					return null;
				});
				call("handleDBSizeGetNewInstance");
				Label status = get("statusBar");
				waitFor(() -> "Ready".equals(status.getText()), 60000);
				// The extra tables belong to no form, so the scan still reaches "Ready" and lists
				// the same five forms.
				assertEquals(5, (int) fx(() -> table.getItems().size()));
			} finally {
				st.execute("do $$ begin for i in 1.." + added + " loop execute 'drop table szz' || i; end loop; end $$");
			}
		}
	}

	private static Connection db() throws Exception {
		return DriverManager.getConnection("jdbc:postgresql://localhost:5432/arsystem", "aradmin", "arpass");
	}

	/** Waits until PostgreSQL's statistics, which the size query reads, count n live rows in t101. */
	private static void waitForLiveRows(Statement st, int n) throws Exception {
		// Polls every 100 ms and gives up after 60000 ms.
		long end = System.currentTimeMillis() + 60000;
		for (;;) {
			ResultSet rs = st.executeQuery("select n_live_tup from pg_stat_user_tables where relname = 't101'");
			if (rs.next() && rs.getInt(1) == n) {
				return;
			}
			assertTrue(System.currentTimeMillis() < end, "timed out");
			Thread.sleep(100);
		}
	}

	/** Selects the form's row and returns its index. */
	private int select(String form) throws Exception {
		return fx(() -> {
			table.getItems().stream().filter(f -> f.getName().equals(form)).forEach(table.getSelectionModel()::select);
			return table.getSelectionModel().getSelectedIndex();
		});
	}

	/** Selects the form's row, opens its details and returns the text of the alert. */
	private String details(String form) throws Exception {
		select(form);
		call("handleDBSizeFormDetails");
		// A one-element array lets the lambda below store the area it finds.
		TextArea[] area = new TextArea[1];
		waitFor(() -> (area[0] = detailArea()) != null, 60000);
		String text = fx(area[0]::getText);
		closeAlert();
		return text;
	}

	private static TextArea detailArea() {
		try {
			return fx(() -> {
				for (Window w : Window.getWindows()) {
					// Alert windows have a DialogPane as their scene root. The first node with the
					// text-area style class there holds the details.
					if (w.isShowing() && w.getScene().getRoot() instanceof DialogPane) {
						return (TextArea) w.getScene().getRoot().lookup(".text-area");
					}
				}
				return null;
			});
		} catch (Exception e) {
			return null;
		}
	}
}
