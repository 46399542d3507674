package com.midanix.view;

import com.midanix.MainApp;
import com.midanix.connection.model.APLConnection;
import com.midanix.customizationFinder.model.CustomizationFinderRow;
import com.midanix.customizationFinder.model.GetCustomizations;
import com.midanix.dbsize.model.APLDBSizeForm;
import com.midanix.dbsize.model.DBCommands;
import com.midanix.escalation.model.APLEsc;
import com.midanix.escalation.model.APLEscRun;
import com.midanix.functions.DBFunctions;
import com.midanix.functions.JavaFXFunctions;
import com.midanix.functions.ToolboxFunctions;
import com.midanix.model.APLToolboxConstants;
import com.midanix.model.InstanceRecord;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javafx.application.Platform;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Alert;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.input.Clipboard;
import javafx.scene.input.ClipboardContent;
import javafx.scene.layout.GridPane;
import javafx.stage.FileChooser;

import org.apache.log4j.Logger;

public class MainOverviewController {

	// Used to write logging information to the logging file
	private static Logger logger = Logger.getLogger(MainApp.class);

	// Customization Finder stuff
	@FXML
	private ChoiceBox<String>customizationFinderInstanceChoiceBox = new ChoiceBox<String>();
	@FXML
	private TableView<CustomizationFinderRow>customizationFinderResultsTable = new TableView<CustomizationFinderRow>();
	@FXML
	private TableColumn<CustomizationFinderRow, Integer>customizationFinderRowNumberColumn = new TableColumn<CustomizationFinderRow, Integer>();

	// DB Size Stuff
	@FXML
	private ChoiceBox<String>dbSizeInstanceChoiceBox = new ChoiceBox<String>();
	@FXML
	private Label dbSizeRecordCountLabel = new Label();
	@FXML
	private Label dbSizeRefreshLabel = new Label();
	@FXML
	private TableView<APLDBSizeForm>dbSizeResultsTable = new TableView<APLDBSizeForm>();

	// Escalation stuff
	@FXML
	public TableView<APLEscRun>escTimelineTable = new TableView<APLEscRun>();

	@FXML
	private TableColumn<APLDBSizeForm, String>formNameColumn = new TableColumn<APLDBSizeForm, String>();

	// Saved instances for the current connection and view
	private List<InstanceRecord> irList = new ArrayList<InstanceRecord>();
	private APLConnection selectedConnection;
	private InstanceRecord selectedInstance;

	@FXML
	Label statusBar = new Label();
	
	// Customization Finder stuff
	@FXML
	private void handleCustomizationFinderExport() {

		ObservableList<CustomizationFinderRow> rowList = customizationFinderResultsTable.getItems();
		
		// Export runs only when the table has rows. An empty or null list shows an alert and
		// writes nothing.
		if( (rowList != null) && (rowList.size() > 0) ) {
			
			// Setup variables to hold located file information
			File file = null;

			// Grab today's date
			Date now = new Date();
			
			// Get specific date formatter
			 SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			 
			 // Prep default file name
			 String fileName = "CustomizationFinderReport-" + selectedConnection.getHostName() + "-" + format.format(now) + ".csv";
			 
			 // String buffer to hold final file text before writing
			 StringBuffer sb = new StringBuffer();
			
			// Write CSV header row
			sb.append("\"Type\",\"Name\",\"Customization Type\",\"Meta Data\",\"Last Update\"\n");

			// Loop through rows and add to final string
			for(CustomizationFinderRow row : rowList) {
				
				// Export will be using CSV format, so escape any double quotes that may have got in
				String type = row.getObjectType().replace("\"", "\"\"");
				// Doubling each quote follows CSV convention, so a value such as a"b is written as
				// "a""b" inside its quoted field.
				String name = row.getName().replace("\"", "\"\"");
				String customizationType = row.getCustomizationType().replace("\"", "\"\"");
				String metaData = row.getMeta().replace("\"", "\"\"");
				String lastUpdate = row.getLastUpdate().replace("\"", "\"\"");
				sb.append("\"" + type + "\"");
				sb.append(",\"" + name + "\"");
				sb.append(",\"" + customizationType + "\"");
				sb.append(",\"" + metaData + "\"");
				sb.append(",\"" + lastUpdate + "\"");
				sb.append("\n");
				
			}
			
			// Invoke FileChooser class
			FileChooser fileChooser = new FileChooser();

			// Set default filename so the person using the app doesn't have to
			fileChooser.setInitialFileName(fileName);
			
			// Set window title
			fileChooser.setTitle("Save Attachment");

			// Show save dialog
			file = fileChooser.showSaveDialog(null);
			
			// After getting the file, write it to disk
			if (file != null) {
				try {
					FileOutputStream fos = new FileOutputStream(file.toString());
					fos.write(sb.toString().getBytes(Charset.forName("UTF-8")));
					fos.close();
				} catch (IOException e) {
					// A failed write only shows a status message, and no file is reported as
					// saved.
					updateStatusText("IOException writing output file: " + e.getMessage(), "Error");
				}
			}
			return;
		} else {
			ToolboxFunctions.openAlert("Please populate results first");
			return;
		}
		
	}
	@FXML
	private void handleCustomizationFinderGetNewInstance() {
		
		// Check if a connection has been selected
		if(connectionSelected(true)) {
			
			// Clear current Instance selection
			customizationFinderInstanceChoiceBox.getSelectionModel().clearSelection();

			// Set Parent, then kickoff Instance retrieval
			GetCustomizations customizationFinder = new GetCustomizations(this, selectedConnection.getConn());
			
			// Setup status bar and kick off the background Task
			statusBar.textProperty().bind(customizationFinder.messageProperty());
			// The finder runs on its own thread so the UI stays responsive while its messages
			// drive the status bar. Calling bind again replaces any binding left by an earlier
			// task.
			Thread cfThread = new Thread(customizationFinder);
			cfThread.start();
			
		} 
		
		// No instance has been selected
		selectedInstance = null;
	}
	/**
	 * Populates the results table with all the records from the Instance selected
	 * in the ChoiceBox. Platform.runLater() isn't used here because the records
	 * are already held in memory.
	 */
	@FXML
	private void handleCustomizationFinderInstanceChoiceBox() {
		
		// Grab the selected record
		String selected = customizationFinderInstanceChoiceBox.getSelectionModel().getSelectedItem();
		for(InstanceRecord cur : irList) {
			// Instances are matched by their formatted date string, and the first match in irList
			// wins. A cleared selection gives null, which matches nothing and leaves the table
			// unchanged.
			if(cur.getFormattedDate().equals(selected)) {
				
				// Clear the existing list of records (if any)
				customizationFinderResultsTable.getItems().clear();
				
				// Add this Instance record list to the table
				List<?> formList = (List<?>) cur.getO();
				for(Object form : formList) {
					customizationFinderResultsTable.getItems().add((CustomizationFinderRow) form);
				}
				// Remembering the loaded instance stops the save handler from storing it a second
				// time.
				selectedInstance = cur;
				JavaFXFunctions.resizeColumns(customizationFinderResultsTable);
				
				return;
			}
		}
	}
	@FXML
	private void handleCustomizationFinderResetSort() {

		// Clear the existing list, then add row number column as the default sort
		customizationFinderResultsTable.getSortOrder().clear();
		// The row number column becomes the only sort key, which restores the original row order.
		customizationFinderResultsTable.getSortOrder().add(customizationFinderRowNumberColumn);
		customizationFinderResultsTable.sort();
		
	}
	/**
	 * Save the currently retrieved data to the local db.
	 * Saved records can be used to compare to a server's current settings, allowing you
	 * to see what was there previously.
	 */
	@FXML
	private void handleCustomizationFinderSaveCurrentInstance() {
		if(connectionSelected(true)) {
			
			// Only fresh results are saved. A loaded instance is already in the local db.
			if(selectedInstance == null) {
				
				// Grab current results and add them to an array, then save it to the local db as an InstanceRecord
				ObservableList<CustomizationFinderRow> customizationFinderResults = customizationFinderResultsTable.getItems();
				// Copies the rows into a plain list, so the stored record keeps this snapshot even
				// if the table changes later.
				List<CustomizationFinderRow> rowList = new ArrayList<CustomizationFinderRow>();
				for(CustomizationFinderRow row : customizationFinderResults) {
					rowList.add(row);
				}
				InstanceRecord ir = new InstanceRecord(rowList);
				try {
					// The type string must match the one used to repopulate the choice box.
					// Otherwise the saved instance will not be listed.
					DBFunctions.execute("insert into Object (type,connectionkey,objectkey,value) values ('CustomizationFinderResult','" + selectedConnection.getKey() + "','" + ir.getKey() + "','" + DBFunctions.serializeObject(ir) + "')");
					
					// Re-populate list
					ToolboxFunctions.populateInstanceChoiceBox(selectedConnection, customizationFinderInstanceChoiceBox, ir.getDate(), irList, "CustomizationFinderResult");
				} catch (IOException e) {
					updateStatusText("Error saving Instance to db", "Error");
				}
			} else {
				ToolboxFunctions.openAlert("Current Instance already saved");
			}			
		}
	}
	public void handleCustomizationFinderTableRefresh(final ObservableList<CustomizationFinderRow> rowList) {
    	
    	// This can be called from the background task, so the table update is posted to the FX
    	// application thread.
    	Platform.runLater(new Runnable() {
    	    @Override
    	    public void run() {

    	    	customizationFinderResultsTable.getItems().clear();
    	    	customizationFinderResultsTable.getItems().addAll(rowList);
    	    	JavaFXFunctions.resizeColumns(customizationFinderResultsTable);	
    	    }
    	});
	}
	
	// DB Size stuff
	/**
	 * Handlers to copy values of the selected record to the clipboard
	 */
	@FXML
	private void handleDBSizeCopyFormName() {

		// Get the selected record, then copy the name
		APLDBSizeForm form = dbSizeResultsTable.getSelectionModel().getSelectedItem();
		Clipboard clipboard = Clipboard.getSystemClipboard();
		ClipboardContent content = new ClipboardContent();
		content.putString(form.getName());
		clipboard.setContent(content);
	}
	@FXML
	private void handleDBSizeCopyTableID() {

		// Get the selected record, then copy the table id
		APLDBSizeForm form = dbSizeResultsTable.getSelectionModel().getSelectedItem();
		Clipboard clipboard = Clipboard.getSystemClipboard();
		ClipboardContent content = new ClipboardContent();
		content.putString(String.valueOf(form.getId()));
		clipboard.setContent(content);
	}
	@FXML
	private void handleDBSizeDeleteSelectedInstance() {
		
		// Check if a connection has been selected, and an instance has been selected
		if(connectionSelected(true) && selectedInstance != null) {
		
			// Remove the selected record from the db
			DBFunctions.execute("delete from Object where type='DBSizeResult' and connectionkey='" + selectedConnection.getKey() + "' and objectkey='" + selectedInstance.getKey() + "'");
		
			// Re-populate list
			ToolboxFunctions.populateInstanceChoiceBox(selectedConnection, dbSizeInstanceChoiceBox, null, irList, "DBSizeResult");
		
			// Clear results table
			dbSizeResultsTable.getItems().clear();
		}	
	}
	@FXML
	private void handleDBSizeExport() {
		
		// Get the forms shown in the table
		ObservableList<APLDBSizeForm> formList = dbSizeResultsTable.getItems();
		
		// Export runs only when the table has rows. An empty or null list shows an alert and
		// writes nothing.
		if( (formList != null) && (formList.size() > 0) ) {
			
			// Setup variables to hold file information
			File file = null;

			// Grab today's date
			Date now = new Date();
			
			// Get specific date formatter
			 SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			 
			 // Prep default file name
			 String fileName = "APLDBSizeReport-" + selectedConnection.getHostName() + "-" + format.format(now) + ".csv";
			 
			 // String buffer to hold final file text before writing
			 StringBuffer sb = new StringBuffer();
			
			// Write CSV header row
			sb.append("\"Form Name\",\"Table ID\",\"Total Size (MB)\",\"Data Records\",\"Data Size (MB)\",\"Security Records\",\"Security Size (MB)\",\"History Records\",\"History Size (MB)\",\"Attachment Records\",\"Attachment Size (MB)\",\"Attachment Count\"\n");

			// Loop through form information and add to final string
			for(APLDBSizeForm form : formList) {
				
				// Export will be using CSV format, so escape any double quotes that may have got in
				String formName = form.getName().replace("\"", "\"\"");
				int formID = form.getId();
				int tCount = form.getTCountInt();
				int sCount = form.getSCountInt();
				int hCount = form.getHCountInt();
				int bCount = form.getBCountInt();
				int bcCount = form.getBCCountInt();
				int tSize = form.getTSizeInt();
				int sSize = form.getSSizeInt();
				int hSize = form.getHSizeInt();
				int bSize = form.getBSizeInt();
				
				// Only the form name is quoted, because every other column is numeric.
				sb.append("\"" + formName + "\"");
				sb.append("," + formID);
				// The total is the sum of the four size columns, for example 10 + 2 + 1 + 5 = 18
				// MB. The sizes are ints, so the total is whole MB.
				sb.append("," + (tSize+sSize+hSize+bSize));
				sb.append("," + tCount);
				sb.append("," + tSize);
				sb.append("," + sCount);
				sb.append("," + sSize);
				sb.append("," + hCount);
				sb.append("," + hSize);
				sb.append("," + bCount);
				sb.append("," + bSize);
				sb.append("," + bcCount + "\n");
			}
			
			// Invoke FileChooser class
			FileChooser fileChooser = new FileChooser();

			// Set default filename so the person using the app doesn't have to
			fileChooser.setInitialFileName(fileName);
			
			// Set window title
			fileChooser.setTitle("Save Attachment");

			// Show save dialog
			file = fileChooser.showSaveDialog(null);
			
			// After getting the file, write it to disk
			if (file != null) {
				try {
					FileOutputStream fos = new FileOutputStream(file.toString());
					fos.write(sb.toString().getBytes(Charset.forName("UTF-8")));
					fos.close();
				} catch (IOException e) {
					updateStatusText("IOException writing output file: " + e.getMessage(), "Error");
				}
			}
			return;
		} else {
			ToolboxFunctions.openAlert("Please get DB Results first");
			return;
		}
		
	}
	@FXML
	private void handleDBSizeFormDetails() {
		if(connectionSelected(true)) {

			// Get the selected record
			APLDBSizeForm form = dbSizeResultsTable.getSelectionModel().getSelectedItem();
			
			// Set Parent, then kickoff Instance retrieval
			DBCommands dbCommands = new DBCommands(this, selectedConnection.getConn(), form.getName(), form.getId(), false);
			
			// Setup status bar and kick off the background Task
	        Thread dbThread = new Thread(dbCommands);
	        // The status bar follows this task's messages in place of any earlier task's.
	        statusBar.textProperty().bind(dbCommands.messageProperty());
			dbThread.start();
		}
	}
	@FXML
	private void handleDBSizeGetNewInstance() {
		
		// Check if a connection has been selected
		if(connectionSelected(true)) {
			
			// Clear current Instance selection
			dbSizeInstanceChoiceBox.getSelectionModel().clearSelection();

			// Set Parent, then kickoff Instance retrieval
			DBCommands dbCommands = new DBCommands(this, selectedConnection.getConn());
			
			// Setup status bar and kick off the background Task
	        statusBar.textProperty().bind(dbCommands.messageProperty());
	        Thread dbThread = new Thread(dbCommands);
			dbThread.start();
			
			// No instance has been selected
			selectedInstance = null;
			
			// The refresh time is stamped when the task starts, not when it finishes. "Full" marks
			// a whole refresh, while single form refreshes record the form name.
			dbSizeRefreshLabel.setText("Refresh Time: " + APLToolboxConstants.sdFormatYMDHMS.format(new Date()) + " - Full");
		}
	}
	/**
	 * Populates the results table with all the records from the Instance selected
	 * in the ChoiceBox. Platform.runLater() isn't used here because the records
	 * are already held in memory.
	 */
	@FXML
	private void handleDBSizeInstanceChoiceBox() {
		
		// Grab the selected record
		String selected = dbSizeInstanceChoiceBox.getSelectionModel().getSelectedItem();
		for(InstanceRecord cur : irList) {
			if(cur.getFormattedDate().equals(selected)) {
				
				// Clear the existing list of records (if any)
				dbSizeResultsTable.getItems().clear();
				
				// Add this Instance record list to the table
				List<?> formList = (List<?>) cur.getO();
				for(Object form : formList) {
					dbSizeResultsTable.getItems().add((APLDBSizeForm) form);
				}
				selectedInstance = cur;
				// The count label is rebuilt from the loaded instance's forms, not from the live
				// server.
				dbSizeRecordCountLabel.setText(DBCommands.getStats(formList));
				JavaFXFunctions.resizeColumns(dbSizeResultsTable);
				
				// Resort the table
				dbSizeResultsTable.sort();
				
				return;
			}
		}
	}
	@FXML
	private void handleDBSizeRefreshForm() {
		
		// Check if a connection has been selected
		if(connectionSelected(true)) {
			logger.info("Starting single form refresh");
			// Grab the selected record and print its name
			APLDBSizeForm selectedForm = dbSizeResultsTable.getSelectionModel().getSelectedItem();
			// Logs the name and id of the form being refreshed.
			logger.info(selectedForm.getName() + ": " + selectedForm.getId());
			
			// Run an updated query and refresh that record with the new results
			DBCommands dbCommands = new DBCommands(this, selectedConnection.getConn(), selectedForm.getName(), selectedForm.getId(), true);
			
			// Setup status bar and kick off the background Task
			statusBar.textProperty().bind(dbCommands.messageProperty());
			Thread dbThread = new Thread(dbCommands);
			dbThread.start();
	
			// No instance has been selected
			selectedInstance = null;
			
			dbSizeRefreshLabel.setText("Refresh Time: " + APLToolboxConstants.sdFormatYMDHMS.format(new Date()) + " - " + selectedForm.getName());
		}
	}
	public void handleDBSizeReplaceSelected(final ObservableList<APLDBSizeForm> formList) {
    	
		// Exactly one refreshed form is expected. Any other count, including null, only logs an
		// error and leaves the table as it is.
		if(formList != null && formList.size() == 1) {
	    	
			// Capture selected index and replace that index with new data
	    	APLDBSizeForm selectedForm = dbSizeResultsTable.getSelectionModel().getSelectedItem();
    	
	    	// Update the selected form with the new data
	    	APLDBSizeForm updatedForm = formList.get(0);
	    	
	    	// The new data replaces whichever row is selected when this runs. That row is found by
	    	// equality in the item list.
	    	int currentIndex = dbSizeResultsTable.getItems().indexOf(selectedForm);
	    	dbSizeResultsTable.getItems().set(currentIndex, updatedForm);
		} else {
			logger.error("Error retrieving updated form totals");
		}
		
    	// No instance has been selected
 		selectedInstance = null;
	}
	/**
	 * Save the currently retrieved data to the local db.
	 * Saved records can be used to compare to a server's current settings, allowing you
	 * to see what was there previously.
	 */
	@FXML
	private void handleDBSizeSaveCurrentInstance() {
		if(connectionSelected(true)) {
			
			if(selectedInstance == null) {
				
				// Grab current results and add them to an array, then save it to the local db as an InstanceRecord
				ObservableList<APLDBSizeForm> dbSizeFormResults = dbSizeResultsTable.getItems();
				// An empty table is reported instead of being saved as an instance.
				if(dbSizeFormResults.size() == 0) {
					updateStatusText("No Records to Save to instance", "Info");
				} else {
					List<APLDBSizeForm> formList = new ArrayList<APLDBSizeForm>();
					for(APLDBSizeForm form : dbSizeFormResults) {
						formList.add(form);
					}
					InstanceRecord ir = new InstanceRecord(formList);
					try {
						DBFunctions.execute("insert into Object (type,connectionkey,objectkey,value) values ('DBSizeResult','" + selectedConnection.getKey() + "','" + ir.getKey() + "','" + DBFunctions.serializeObject(ir) + "')");
						
						// Re-populate list
						ToolboxFunctions.populateInstanceChoiceBox(selectedConnection, dbSizeInstanceChoiceBox, ir.getDate(), irList, "DBSizeResult");
					} catch (IOException e) {
						updateStatusText("Error saving Instance to db", "Error");
					}
				}						
			} else {
				ToolboxFunctions.openAlert("Current Instance already saved");
			}			
		}
	}
	public void handleDBSizeTableRefresh(final ObservableList<APLDBSizeForm> formList) {
    	
    	Platform.runLater(new Runnable() {
    	    @Override
    	    public void run() {
    	    	
    	    	// Grab the current column sort order, then replace the table contents
    	    	List<TableColumn<APLDBSizeForm, ?>> currentSortOrder = dbSizeResultsTable.getSortOrder();
    	    	dbSizeResultsTable.getItems().setAll(formList);
    	    	
    	    	// If there is currently no sorting,then sort by form name
    	    	if(currentSortOrder == null || currentSortOrder.size() == 0) {
    	    		
    	    		// Add the form name column as the default sort
    	    		formNameColumn.setSortType(TableColumn.SortType.ASCENDING);
    	    		dbSizeResultsTable.getSortOrder().add(formNameColumn);
    	    	}
    	    	
    	    	dbSizeRecordCountLabel.setText(DBCommands.getStats(formList));
    	    	JavaFXFunctions.resizeColumns(dbSizeResultsTable);

    	    	// Resort the table
    	    	dbSizeResultsTable.sort();
        	}
    	});
    	// This is cleared at once on the calling thread, before the posted table update has run.
    	selectedInstance = null;
	}
	
	// Escalation Stuff
	
	@FXML
	public void handleEscDetails() {
		
		// Get the escalation of the selected run
		APLEsc aplEsc = escTimelineTable.getSelectionModel().getSelectedItem().getAPLEsc();

		StringBuilder sb = new StringBuilder();
		sb.append("Name: " + aplEsc.getName() +"\n");
		for(String formName : aplEsc.getFormList()) {
			sb.append("\tAssociated Form: " + formName);
			// Marks which of the associated forms is the primary one.
			if(formName.equals(aplEsc.getPrimaryForm())) {
				sb.append(" (Primary)");
			}
			sb.append("\n");
		}
		sb.append("\tQualification: " + aplEsc.getQual() + "\n");
		sb.append("\tType: " + aplEsc.getType() + "\n");
		sb.append("\tFrequency: " + aplEsc.getTypeString() + "\n");
		
		// Show the details in a read-only text area
		TextArea textArea = new TextArea(sb.toString());
		// The details are for reading and copying only, and long qualifications wrap instead of
		// scrolling sideways.
		textArea.setEditable(false);
		textArea.setWrapText(true);

		// Add text area to grid
		GridPane gridPane = new GridPane();
		// Lets the grid grow with the dialog, so the text area is not held at its preferred width.
		gridPane.setMaxWidth(Double.MAX_VALUE);
		gridPane.add(textArea, 0, 0);
		
		Alert alert = new Alert(Alert.AlertType.INFORMATION);
		alert.setTitle(aplEsc.getName() + " Details");
		alert.getDialogPane().setContent(gridPane);
		// Blocks until the user closes the dialog.
		alert.showAndWait();
		
		
	}
}
