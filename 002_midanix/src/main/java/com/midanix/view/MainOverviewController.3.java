package com.midanix.view;

import com.midanix.MainApp;
import com.midanix.connection.model.APLConnection;
import com.midanix.customizationFinder.model.CustomizationFinderRow;
import com.midanix.customizationFinder.model.GetCustomizations;
import com.midanix.functions.DBFunctions;
import com.midanix.functions.JavaFXFunctions;
import com.midanix.functions.ToolboxFunctions;
import com.midanix.model.InstanceRecord;
import com.midanix.model.MyAlert;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javafx.application.Platform;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Alert;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.text.Text;

public class MainOverviewController {

	private APLConnection selectedConnection;
	// Var's for Instance Records ChoiceBox for Customization Finder tool
	private InstanceRecord selectedInstance;
	/**
	 * irList mirrors the entries in the instance choice box and is filled by
	 * populateInstanceChoiceBox.
	 */
	private List<InstanceRecord> irList = new ArrayList<InstanceRecord>();

	@FXML
	private ChoiceBox<String> serverChoiceBox = new ChoiceBox<String>();

	/**
	 * JavaFX var's in use in this Controller
	 */

	// These are the main 'left hand' nav panes
	@FXML
	private TreeView<String> leftTreeView = new TreeView<String>();

	// These var's are for the 'Connections Setup' tab
	@FXML
	private TableView<APLConnection> connectionTable = new TableView<APLConnection>();

	@FXML
	private ChoiceBox<String> customizationFinderInstanceChoiceBox = new ChoiceBox<String>();
	@FXML
	private TableView<CustomizationFinderRow> customizationFinderResultsTable = new TableView<CustomizationFinderRow>();
	@FXML
	private TableColumn<CustomizationFinderRow, Integer> customizationFinderRowNumberColumn = new TableColumn<CustomizationFinderRow, Integer>();

	// Status Bar
	@FXML
	Label statusBar = new Label();

	public void setMainApp(MainApp mainApp) {
	}

	@FXML
	private void handleServerChoiceBox() {
		String selected = serverChoiceBox.getSelectionModel().getSelectedItem();
		// Connections are matched by name against the choice box text, and the first match wins.
		// If nothing matches, selectedConnection keeps its previous value.
		for(APLConnection cur: connectionTable.getItems()) {
			if (cur.getName().equals(selected)) {
				selectedConnection = cur;
				break;
			}
		}

		// Retaining selected item after reselecting
		int seletedTreeItem = leftTreeView.getSelectionModel().getSelectedIndex();
		// Clearing first makes the reselect a real selection change, so listeners on the tree
		// selection run again with the newly chosen connection already in place. Selecting the
		// same index without clearing would not count as a change.
		leftTreeView.getSelectionModel().clearSelection();
		leftTreeView.getSelectionModel().select(seletedTreeItem);
	}

	@FXML
	private void handleHelpButton() {
		// Handling Help Section
		TreeItem<String> selectedTab = leftTreeView.getSelectionModel().getSelectedItem();
		MyAlert alert = new MyAlert(Alert.AlertType.INFORMATION);
		// The switch keys on the label of the selected tree item. A label with no case leaves the
		// content text unset.
		switch (selectedTab.getValue()) {
		case "String Converter":
			alert.setContentText("String Converter:\n"
					+ "This tool was initially developed by Jordan Miller - jmiller@tools.example and named 'Login Converter'.  When Jordan got out of the Remedy\n"
					+ "business I requested to keep the tool alive.  Since I gained access to the tool it has changed a bit, both in name\n"
					+ "and function but remains very similar at heart.  The purpose of this tool is to connect to your Remedy server and do\n"
					+ "conversions of one to many strings from one value to another.  This change is done via an API Merge call, which means that it's\n"
					+ "similar to the Data Import tool in how it communicates with the Remedy server for updates, but it does all of the find/replace for\n"
					+ "you.  This tool will find any field that equals the 'Old Value' and change it to the 'New Value'.  If using either of the Match options instead\n"
					+ "of doing an equal search, it'll look inside the contents of the field to see if your 'Old Value' is properly encapsulated, this can cause a performance"
					+ "impact on the overall speed of the process, so it's recommended that you avoid using either Match option unless needede\n"
					+ "\n"
					+ "Update Type: You can do a Single old/new value, or you can specify Multiple with the ability to import a list of values to change from a"
					+ "CSV file\n"
					+ "Options:\n"
					+ "\tForm Selection: You can specify all, or specific forms that need to be updated, importing a list if desired\n"
					+ "\tField Selection: You can specify all fields on the specified forms, or specific fields (if they exist on the form in question)\n"
					+ "\tScope: When this tool was initially developed, it worked to replace strings in the Diary and Status History fields, but at some point\n"
					+ "\t\tthe AR Server stopped doing this properly, this isn't a bug in the client, but a bug in the server, this doesn't even work with BMC\n"
					+ "\t\tprovided tools (Data Import)...These options are disabled by default, you can check them in case the server gets fixed, or you are\n"
					+ "\t\trunning a version where it works\n"
					+ "\tMatch:\n"
					+ "\t\tQuotes: Match the value you are looking for if it's inside either a ' or a \"\n"
					+ "\t\tSeparators: Match the value you are looking for if it's surrounded by comma, period, pipe, semi-colon or colon\n"
					+ "\tUpdate Chunk Size: While performing updates, how big of a chunk do you want to update in a single statement\n"
					+ "Progress: While the update is in progress, this section will show you what is currently happening.  It tells you what form\n"
					+ "\tit's currently working on, how many records there are and how many are left to be updated/checked.  Additionally it tells you\n"
					+ "\tthe overall total and overall remaining.\n"
					+"Simulation: If you want to perform all of the 'check' without all of the 'update', you can check this box, it'll perform all of\n"
					+ "\tthe queries and give you all of the totals, without doing any of the updates\n"
					+ "Delay: While performing the updates, if the impact to the server is 'too much' and you want to slow the update down, you can drag\n"
					+ "\tthe slider to the right and introduce a delay between the chunks, thus increasing the overall time it takes, but decreasing the\n"
					+ "\timpact on the AR Server and the DB\n"
					+ "Hide/Show Options: The Options section is hidden automatically when a run Starts, you can optionally hide/show it at any time\n"
					+ "Start: This will start either an actual run, or a simulated run, or resume a previously paused run\n"
					+ "Pause: If you want to pause a run, mid run, hitting this button will stop it in its tracks without loosing it's place\n"
					+ "Cancel: If you want to stop it entirely and start it again at a later date, this option works for you");
			break;
		case "Customization Finder":
			alert.setContentText("Customization Finder:\n"
					+"This tool will provide you an output of any objects in your system that are not 'base', or 'Out Of The Box'\n"
					+"This information is helpful to catalog changes to your system from OOTB so that when you are performing an upgrade\n"
					+"you can better estimate what has changed and what hasn't.\n"
					+"\n"
					+"Type: This is the type of object, be it a Form, Field, or any given workflow\n"
					+"Name: This is the name of the object\n"
					+"Customization Type: This will be either Overlay or Custom\n"
					+"Meta Data: This will be any information that is relevant to the object, if it's a Field would tell you what form that Field is on\n"
					+"Last Update: This is the Date/Time that the object was last modified\n"
					+"Export Results: This will provide you a Date/Time stamped csv file for use in documentation");
			break;
		case "Instructions":
			alert.setContentText("Pressing this button on any given tab should give you instructions on how to use the utility");
			break;
		case "Connection Setup":
			alert.setContentText("Connection Setup:\n"
					+"This is where you will define the connections that are used within the tool.\n"
					+"Not every tool uses a connection to a server, but if the one you are using does, this is where you will define it\n"
					+"You can either use the buttons at the top, or a right click on the table to manipulate the contents\n"
					+"\n"
					+"Alias: Each connection has an optional Alias that's used in the 'Current Connection' Drop down, if none is selected, the hostname is used\n"
					+"Host Name: This can be any name recognizable to your machine that can resolve to the server IP, including an ip\n"
					+"TCP Port: This is required, but if you are using Port Mapper, you can leave this as 0\n"
					+"RPC Port: This defaults to 0, but if you want to connect to your AR Server on a specific RPC Port, you can specify it here\n"
					+"Username: This is a required attribute and needs to be an Admin user\n"
					+"Password: This needs to be the valid password for the user above\n"
					+"TCP Verified: If Verified and the tool is able to connect, this will be true\n"
					+"Default Connection: You don't need to specify a default, but if specified, it's the connection that shows up in the Current Connection drop down upon startup\n"
					+"Message: During Validation, if there are problems, the Message column will be populated with additional details regarding the problem");
			break;
		case "Escalation Report":
			alert.setContentText("");
			break;
		case "Escalation Timeline":
			alert.setContentText("Escalation Timeline:\n"
					+"This tool is designed to connect to your AR Server and give you a predictive look at when escalations 'should' run on the server.\n"
					+"The toolbar across the top is designed to give you filter capabilities to be able to look at specific places instead of across the entire system\n"
					+"\n"
					+"Form: If you want to filter your Escalations that run on a specific Form\n"
					+"Type: You may want to look only at Interval or Time based escalations\n"
					+"Pool: Allows you to filter on a specific Pool\n"
					+"From Date: This value defaults to today's date, but can be set to any value you desire\n"
					+"To Date: This value defaults to tomorrow, but can be set to any value after From Date\n"
					+"Has Conflict: Due to the predictive nature of this tool, this will limit the output to escalations that would be scheduled to start at the same time in the same pool\n"
					+"\n"
					+"Escalation: This is the escalation Name\n"
					+"Pool: The pool the escalation runs in\n"
					+"Start Time: The time the escalation would predictively start\n"
					+"Conflict: If this Escalation would potentially be in the same pool, and have the same start time as another escalation");
			break;
		case "Escalation Runtime":
			alert.setContentText("Escalation Runtime:\n"
					+"This tool unlike most of them, does not connect to your Remedy Server, instead this tool analyzes an Escalation log file.\n"
					+"Where the Escalation Timeline app analyzes predictive results of Escalation Run, this tool analyzes an actual runn of escalations.\n"
					+"Because it's looking at an actual run, it can give you timings of how long the escalations ran and how often\n"
					+"\n"
					+"Filter Zero Record: This will remove any escalations that didn't end up modifying any records during their run\n"
					+"Sort:\n"
					+"\tEnd: Sort by the end date of the escalations\n"
					+"\tStart: Sort by the start time of the escalations\n"
					+"\tPool/Start: Sort first by Pool, then by Start time of the escalations\n"
					+"\tName: Sort by escalation names\n"
					+"\tDuration (Seconds): Sort by the longest running, descending\n"
					+"\n"
					+"Name: Name of the escalation\n"
					+"Pool: Pool that the escalation ran in Form: Form that the escalation ran against (remember, escalations can run against more than one form)\n"
					+"Records: # of records that were modified by the escalation run\n"
					+"Records/s: The # of records per second that the escalation modified\n"
					+"Start Date/Time: When the escalation started its execution\n"
					+"End Date/Time: When the escalation finished its run\n"
					+"Duration: How long the escalation took to run this iteration\n"
					+"Note: This will give you details about the escalation that may indicate if the run was complete or not");
			break;
		case "DB Size":
			alert.setContentText("DB Size:\n"
					+"This tool will connect to an SQL, Oracle, or Postgres DB server and provide you with the details necessary to help you identify\n"
					+"what tables are taking up the most space and why.  A right click on any given row will give you additional details via context\n"
					+"menu.\n"
					+"\n"
					+"Form Name: This is the name of the form as Remedy shows it to you, right click will allow you to get the table number associated if desired\n"
					+"Total Size: This is the size of the table in the DB.  This size includes the T, B, H, and S tables and indexes\n"
					+"Data Records: This is the count from the T table associated with the form\n"
					+"Data Size: This is the size of everything associated with the T table, data and indexes\n"
					+"Security Records: If you are on 19.02+, and have enabled SubQuery RLS algorithm, then you will have an S table, this is the count from that table\n"
					+"Security Size: This is how much space the S table data and indexe are taking\n"
					+"History Records: This is the number of records in the H table.  If Status History is turned on on this form, the number of records should match the T table\n"
					+"History Size: This is how much space the H table data and indexes are taking\n"
					+"Attachment Records: If your form has ANY attachment fields, this number should match data records count, otherwise should be 0\n"
					+"Attachment Size: This is how much space is dedicated to attachments for this form\n"
					+"Attachment Count: Due to the fact that a form can have multiple attachment fields, that may or may not contain attachments, this is the count of how many attachments exist");
			break;
		}
		// An off-screen Text node measures the content. For multi-line text its width is the
		// widest line, and 100 is added as margin, so a 600-pixel line gives a 700-wide alert.
		Text t = new Text(alert.getContentText().toString());
		double calcwidth = t.getLayoutBounds().getWidth();
		alert.setW(calcwidth+100);
		alert.showAndWait();
	}

	/**
	 * Connection Setup Tab
	 */

	@FXML
	private void handleAddConnection() {
		// The new row is only appended and numbered here. It is not written to the database.
		connectionTable.getItems().add(new APLConnection());
		reorderConnectionTable();
	}

	@FXML
	private void handleRemoveConnection() {
		APLConnection selected = connectionTable.getSelectionModel().getSelectedItem();
		if (selected != null) {
			// This removes every Object row carrying this connection key, whatever its type.
			DBFunctions.execute("delete from object where connectionkey='"+escapeSql(selected.getKey())+"'");
			// The current connection is dropped only when it is the removed row itself.
			if (selectedConnection == selected) {
				serverChoiceBox.getSelectionModel().clearSelection();
				selectedConnection = null;
			}
		}
		// The table and server choice box are rebuilt from the database, so a removed row
		// disappears. With nothing selected this still reloads.
		ToolboxFunctions.populateConnectionsTable(connectionTable, serverChoiceBox);
		reorderConnectionTable();
	}

	@FXML
	private void handleSetDefaultConnection() {
		APLConnection selected = connectionTable.getSelectionModel().getSelectedItem();
		if (selected != null) {
			List<APLConnection> connectionList = new ArrayList<APLConnection>();
			selected.setDefaultRecord(true);
			connectionList.add(selected);
			for (APLConnection connection : connectionTable.getItems()) {
				// This compares by identity and clears every other row, so at most one connection
				// stays marked as default. The selected row goes first in the list.
				if (!(connection == selected)) {
					connection.setDefaultRecord(false);
					connectionList.add(connection);
				}
			}
			// Every row is passed, but only rows with a host name and user name reach
			// handleSaveConnection, and only edited rows produce SQL.
			handleSaveConnectionList(connectionList);
		}
	}

	@FXML
	private void handleVerifyConnection() {
		APLConnection selected = connectionTable.getSelectionModel().getSelectedItem();
		if (selected != null) {
			// Verification results are saved straight away with update true, so they persist
			// without a separate save.
			selected.verifyConnection();
			handleSaveConnection(selected, true);
		}
		connectionTable.refresh();
	}

	// Save All
	private void handleSaveConnection() {
		List<APLConnection> connectionList = new ArrayList<APLConnection>();
		List<String> keyList = new ArrayList<String>();
		for (APLConnection connection : connectionTable.getItems()) {
			// keyList keeps a key from being saved twice in one batch when several rows share it.
			if (connection.isEdited() && !keyList.contains(connection.getKey())) {
				connectionList.add(connection);
				keyList.add(connection.getKey());
			}
		}
		handleSaveConnectionList(connectionList);
	}

	private void handleSaveConnectionList(List<APLConnection> connectionList) {
		List<String> sqlList = new ArrayList<String>();
		for (APLConnection connection : connectionList) {
			// Rows missing a host name or user name are skipped rather than saved.
			if (connection.getHostName() != null && connection.getUserName() != null) {
				sqlList.add(handleSaveConnection(connection, false));
			}
		}
		// An empty batch is never sent to the database.
		if (sqlList.size() > 0) {
			DBFunctions.execute(sqlList);
		}
		// The table is reloaded from the database after saving, and the reloaded rows are
		// renumbered.
		ToolboxFunctions.populateConnectionsTable(connectionTable, serverChoiceBox);
		reorderConnectionTable();
		connectionTable.refresh();
		JavaFXFunctions.resizeColumns(connectionTable);
	}

	// Escapes a value for use inside a single-quoted SQL string literal
	private static String escapeSql(Object value) {
		return String.valueOf(value).replace("'", "''");
	}

	/**
	 * Sort order is 1-based and follows table position, so three rows get 1, 2 and 3. A row is
	 * written only when its value differs.
	 */
	private void reorderConnectionTable() {
		int i=0;
		for (APLConnection connection : connectionTable.getItems()) {
			i++;
			if (connection.getSortOrder() != i) {
				connection.setSortOrder(i);
			}
		}
	}

	// Builds the SQL to save a single edited connection, executing it directly
	// when update is true
	private String handleSaveConnection(APLConnection connection, boolean update) {
		// SQL statement for the edited APLConnection, empty if nothing to save
		String sql = "";
		// An unedited connection yields an empty string, and nothing is executed for it.
		if (connection.isEdited()) {
			List<Map<String, Object>> resultMap = DBFunctions.query("connectionkey", "Object",
					"type='APLConnection' and connectionkey='" + escapeSql(connection.getKey()) + "'");
			if (resultMap != null) {
				// The edited flag is cleared as soon as the lookup returns. If serialization then
				// fails, the flag stays cleared and sql stays empty.
				connection.clearEdited();
				// Whether the key already exists decides between update and insert.
				if (resultMap.size() > 0) {
					updateStatusText("APLConnection with ConnectionKey " + connection.getKey() + " found, updating",
							"Debug");
					try {
						sql = "update Object set value='" + escapeSql(DBFunctions.serializeObject(connection))
								+ "' where type='APLConnection' and connectionkey='" + escapeSql(connection.getKey()) + "'";
					} catch (IOException e) {
						updateStatusText("Error updating APLConnection with key '" + connection.getKey()
								+ "', update aborted", "Error");
					}
				} else {
					updateStatusText("APLConnection with ConnectionKey " + connection.getKey()
							+ " NOT found, creating new", "Debug");
					try {
						sql = "insert into Object (type,connectionkey,value) values ('APLConnection','"
								+ escapeSql(connection.getKey()) + "','" + escapeSql(DBFunctions.serializeObject(connection)) + "')";
					} catch (IOException e) {
						updateStatusText(
								"Error creating APLConnection with key '" + connection.getKey() + "', not inserting into DB",
								"Error");
					}
				}
			} else {
				updateStatusText(
						"Search for APLConection for ConnectionKey '" + connection.getKey() + "' returned null results",
						"Error");
			}
		}
		// With update false, the caller collects the returned SQL and runs it as a batch.
		if (update && !sql.isEmpty()) {
			DBFunctions.execute(sql);
		}
		return sql;
	}

	/**
	 * Customization Finder Tool
	 */
	@FXML
	private void handleCustomizationFinderGetNewInstance() {
		// The finder is started only when connectionSelected(true) returns true.
		if (connectionSelected(true)) {
			customizationFinderInstanceChoiceBox.getSelectionModel().clearSelection();
			// The finder runs on its own thread so the UI stays responsive. The status bar follows
			// its message, and results return through handleCustomizationFinderTableRefresh.
			GetCustomizations customizationFinder = new GetCustomizations(this, selectedConnection.getConn());
			statusBar.textProperty().bind(customizationFinder.messageProperty());
			Thread cfThread = new Thread(customizationFinder);
			cfThread.start();
		}
		// This is cleared on every path, so the table is treated as an unsaved run.
		selectedInstance = null;
	}

	@FXML
	private void handleCustomizationFinderInstanceChoiceBox() {
		String selected = customizationFinderInstanceChoiceBox.getSelectionModel().getSelectedItem();
		for (InstanceRecord cur : irList) {
			// Saved instances are matched by formatted date, and the first match wins.
			if (cur.getFormattedDate().equals(selected)) {
				customizationFinderResultsTable.getItems().clear();
				// getO holds the saved rows. Each row is cast back to CustomizationFinderRow.
				List<?> formList = (List<?>) cur.getO();
				for (Object form : formList) {
					customizationFinderResultsTable.getItems().add((CustomizationFinderRow) form);
				}
				selectedInstance = cur;
				JavaFXFunctions.resizeColumns(customizationFinderResultsTable);
				break;
			}
		}
	}

	@FXML
	private void handleCustomizationFinderSaveCurrentInstance() {
		if (connectionSelected(true)) {
			// A null selectedInstance means the table holds a fresh run that has not been saved. A
			// non-null one means the rows were loaded from a saved instance.
			if (selectedInstance == null) {
				ObservableList<CustomizationFinderRow> customizationFinderResults = customizationFinderResultsTable
						.getItems();
				List<CustomizationFinderRow> rowList = new ArrayList<CustomizationFinderRow>();
				for (CustomizationFinderRow row : customizationFinderResults) {
					rowList.add(row);
				}
				InstanceRecord ir = new InstanceRecord(rowList);
				try {
					DBFunctions.execute("insert into Object (type,connectionkey,objectkey,value) values ('"
							+ "CustomizationFinderResult" + "','" + escapeSql(selectedConnection.getKey()) + "','" + escapeSql(ir.getKey())
							+ "','" + escapeSql(DBFunctions.serializeObject(ir)) + "')");
					// The choice box is rebuilt with the new instance's date passed in, and irList
					// is repopulated.
					ToolboxFunctions.populateInstanceChoiceBox(selectedConnection,
							customizationFinderInstanceChoiceBox, ir.getDate(), irList, "CustomizationFinderResult");
				} catch (IOException e) {
					updateStatusText("Error saving Instance to db", "Error");
				}
			} else {
				ToolboxFunctions.openAlert("Current Instance already saved");
			}
		}
	}

	@FXML
	private void handleCustomizationFinderDeleteSelectedInstance() {
		if (connectionSelected(true)) {
			if (selectedInstance != null) {
				DBFunctions.execute("delete from Object where type='" + "CustomizationFinderResult"
						+ "' and connectionkey='" + escapeSql(selectedConnection.getKey()) + "' and objectkey='"
						+ escapeSql(selectedInstance.getKey()) + "'");
				// Null is passed where the save path passes a date, since the deleted instance has
				// no date to pass.
				ToolboxFunctions.populateInstanceChoiceBox(selectedConnection, customizationFinderInstanceChoiceBox, null,
						irList, "CustomizationFinderResult");
				customizationFinderResultsTable.getItems().clear();
			} else {
				ToolboxFunctions.openAlert("Please select instance first");
			}
		}
	}

	public void handleCustomizationFinderTableRefresh(ObservableList<CustomizationFinderRow> rowList) {
		// This is called from the finder thread, so runLater moves the table changes onto the
		// JavaFX application thread.
		Platform.runLater(new Runnable() {
			@Override
			public void run() {
				customizationFinderResultsTable.getItems().clear();
				customizationFinderResultsTable.getItems().addAll(rowList);
				JavaFXFunctions.resizeColumns(customizationFinderResultsTable);
			}
		});
	}

	@FXML
	private void handleCustomizationFinderResetSort() {
		customizationFinderResultsTable.getSortOrder().clear();
		// Sorting on the row number column restores the order in which the finder produced the
		// rows.
		customizationFinderResultsTable.getSortOrder().add(customizationFinderRowNumberColumn);
		customizationFinderResultsTable.sort();
	}


}
