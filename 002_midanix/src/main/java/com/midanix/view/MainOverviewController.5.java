package com.midanix.view;
import com.midanix.connection.model.APLConnection;
import com.midanix.escalation.model.APLEscRun;
import com.midanix.functions.JavaFXFunctions;
import com.midanix.functions.ToolboxFunctions;
import com.midanix.stringconverter.model.APLStringConverterID;
import com.bmc.arsys.api.DataType;
import com.bmc.arsys.api.Field;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import javafx.beans.binding.Bindings;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.transformation.FilteredList;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ListView;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.RadioButton;
import javafx.scene.control.Slider;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;
import javafx.stage.FileChooser;

public class MainOverviewController {
	@FXML
	private ToggleGroup escRuntimeToggleGroup = new ToggleGroup();
	@FXML
	private TableView<APLEscRun> escRuntimeTable = new TableView();
	@FXML
	private TableColumn<APLEscRun,String> escRuntimeEscNameColumn = new TableColumn<APLEscRun,String>();
	@FXML
	private TableColumn<APLEscRun,String> escRuntimePoolColumn = new TableColumn<APLEscRun,String>();
	@FXML
	private TableColumn<APLEscRun,String> escRuntimeStartColumn = new TableColumn<APLEscRun,String>();
	@FXML
	private TableColumn<APLEscRun,String> escRuntimeEndColumn = new TableColumn<APLEscRun,String>();
	@FXML
	private TableColumn<APLEscRun,String> escRuntimeDurationColumn = new TableColumn<APLEscRun,String>();

	@FXML
	private VBox stringConverterUpdateTypeVBox = new VBox();
	
	@FXML
	private ToggleGroup stringConverterUpdateTypeToggle = new ToggleGroup();
	@FXML
	private VBox stringConverterOptionsVBox = new VBox();
	@FXML
	private VBox stringConverterUpdateTypeMultipleVBox = new VBox();
	@FXML
	private TextField stringConverterOldLoginID = new TextField();
	@FXML
	private TextField stringConverterNewLoginID = new TextField();
	@FXML
	private TableView<APLStringConverterID> stringConverterOldNewIDTable = new TableView();
	@FXML
	private ToggleGroup stringConverterFormSelectionToggle = new ToggleGroup();
	@FXML
	private VBox stringConverterFormSelectionVBox = new VBox();
	@FXML
	private TableView<String> stringConverterFormTable = new TableView();
	@FXML
	private ComboBox<String> stringConverterFormListComboBox = new ComboBox();
	@FXML
	private ToggleGroup stringConverterFieldSelectionToggle = new ToggleGroup();
	@FXML
	private TextField stringConverterFieldSelectionTextField = new TextField();
	@FXML
	private ProgressBar stringConverterFormProgressBar = new ProgressBar();
	@FXML
	private Text stringConverterCurrentFormNameText = new Text();
	@FXML
	private Text stringConverterCurrentFormTotalEntriesText = new Text();
	@FXML
	private Text stringConverterCurrentFormRemainingEntriesText = new Text();
	@FXML
	private ProgressBar stringConverterOverallProgressBar = new ProgressBar();
	@FXML
	private Text stringConverterOverallTotalEntriesText = new Text();
	@FXML
	private Text stringConverterOverallRemainingEntriesText = new Text();
	@FXML
	private CheckBox stringConverterSimulationCheckBox = new CheckBox();
	@FXML
	private Text stringConverterDelayText = new Text();
	@FXML
	private Slider stringConverterDelaySlider = new Slider();
	@FXML
	private Button stringConverterHideOptionsButton = new Button();
	@FXML
	private Button stringConverterStartButton = new Button();
	@FXML
	private Button stringConverterPauseButton = new Button();
	@FXML
	private Button stringConverterCancelButton = new Button();
	@FXML
	private ListView<String> stringConverterLogDetailsListView = new ListView();

	private APLConnection selectedConnection;
	private List<String> regularFormNameList = new ArrayList<String>();
	private StringConverterTask stringConverterTask;
	private boolean errorOccurred = false;

	@FXML
	private void handleEscRuntimeSort() {
		// This assumes a radio button is selected. If none is, getSelectedToggle returns null and
		// the call fails. Labels not listed below leave the sort order empty.
		String radioSelected = ((RadioButton) escRuntimeToggleGroup.getSelectedToggle()).getText();

		// The sort order is cleared first so the chosen columns replace the previous keys instead
		// of being added to them. The name column is always the last tie-breaker.
		escRuntimeTable.getSortOrder().clear();
		switch (radioSelected) {
			case "Name":
				escRuntimeTable.getSortOrder().add(escRuntimeEscNameColumn);
				break;
			case "Duration":
				// Setting DESCENDING on the duration column stays set after another sort is
				// chosen, so later Duration sorts are descending too.
				escRuntimeDurationColumn.sortTypeProperty().set(TableColumn.SortType.DESCENDING);
				escRuntimeTable.getSortOrder().add(escRuntimeDurationColumn);
				escRuntimeTable.getSortOrder().add(escRuntimeEscNameColumn);
				break;
			case "Start":
				escRuntimeTable.getSortOrder().add(escRuntimeStartColumn);
				escRuntimeTable.getSortOrder().add(escRuntimeEscNameColumn);
				break;
			case "End":
				escRuntimeTable.getSortOrder().add(escRuntimeEndColumn);
				escRuntimeTable.getSortOrder().add(escRuntimeEscNameColumn);
				break;
			case "Pool/Start":
				escRuntimeTable.getSortOrder().add(escRuntimePoolColumn);
				escRuntimeTable.getSortOrder().add(escRuntimeStartColumn);
				escRuntimeTable.getSortOrder().add(escRuntimeEscNameColumn);
				break;
		}

		escRuntimeTable.sort();
	}
	
	@FXML
	private void handleStringConverterUpdateType() {
		String radioSelected = ((RadioButton) stringConverterUpdateTypeToggle.getSelectedToggle()).getText();
		
		switch (radioSelected) {
			case "Single":
				stringConverterUpdateTypeMultipleVBox.setVisible(false);
				stringConverterUpdateTypeMultipleVBox.setManaged(false);
				break;
			case "Multiple":
				stringConverterUpdateTypeMultipleVBox.setVisible(true);
				stringConverterUpdateTypeMultipleVBox.setManaged(true);
				break;
		}
	}
	
	@FXML
	private void handleStringConverterAddLoginID() {
		String oldValue = stringConverterOldLoginID.getText();
		String newValue = stringConverterNewLoginID.getText();
		
		stringConverterAddLoginID(oldValue,newValue,true);
	}
	
	private void stringConverterAddLoginID(String oldValue, String newValue, boolean clear) {
		// An empty old or new value, or an old value equal to the new one, is dropped without a
		// message.
		if(!oldValue.isEmpty() && !newValue.isEmpty()) {
			if(!oldValue.equals(newValue)) {
				APLStringConverterID aplStringConverterID = new APLStringConverterID(oldValue,newValue);
				List<APLStringConverterID> idList = stringConverterOldNewIDTable.getItems();
				// contains uses APLStringConverterID.equals, so what counts as a duplicate depends
				// on that class.
				if(!idList.contains(aplStringConverterID)) {
					stringConverterOldNewIDTable.getItems().add(aplStringConverterID);
					if(clear) {
						refreshOldNewValueTable();
						stringConverterOldLoginID.clear();
						stringConverterNewLoginID.clear();
					}
				}
				else {
					updateStatusText("Old or New ID already in List: " + oldValue + "->"+ newValue,"Error");
				}
			}
		}
	}
	
	private void refreshOldNewValueTable() {
		JavaFXFunctions.resizeColumns(stringConverterOldNewIDTable);
		stringConverterOldNewIDTable.sort();
	}
	
	@FXML
	private void handleStringConverterRemoveLoginID() {
		int selected = stringConverterOldNewIDTable.getSelectionModel().getSelectedIndex();
		if(selected >= 0) {
			stringConverterOldNewIDTable.getItems().remove(selected);
		}
	}
	
	@FXML
	private void handleStringConverterImportLoginID() {
		FileChooser fileChooser = new FileChooser();
		File selectedFile = fileChooser.showOpenDialog(null);
		if(selectedFile != null) {
			BufferedReader input = null;
			try {
				input = new BufferedReader(new FileReader(selectedFile));
				String line = null;
				while ((line = input.readLine()) != null) {
					// Lines starting with "#" are skipped. A line needs a comma and at least two
					// fields; anything after the second field is ignored.
					if(!line.startsWith("#")) {
						if(line.contains(",")) {
							String tokens[] = line.split(",");
							if(tokens.length >= 2) {
								// All double quotes are removed from each field. Embedded commas
								// are not handled, so "a,b",c splits into three fields.
								String from = tokens[0].replace("\"", "");
								String to = tokens[1].replace("\"", "");
								// clear is false so the table is resized and sorted once after the
								// whole file has been read, not once per row.
								stringConverterAddLoginID(from,to,false);
							}
						}
					}
				}
				refreshOldNewValueTable();
			}
			catch (Exception e) {
				updateStatusText("Error processing import file: " + e.getMessage(),"Error");
			}
			finally {
				try {
					if(input != null) {
						input.close();
					}
				}
				catch (IOException e) {

				}
			}
		}
	}
	
	@FXML
	private void handleStringConverterFormSelection() {
		String radioSelected = ((RadioButton) stringConverterFormSelectionToggle.getSelectedToggle()).getText();
		
		switch (radioSelected) {
			case "All Forms":
				stringConverterFormSelectionVBox.setVisible(false);
				stringConverterFormSelectionVBox.setManaged(false);
				break;
			case "Specific Forms":
				// The form names are fetched only when none are cached yet (refresh is false).
				populateRegularFormNameList(false,true,null);
				stringConverterFormSelectionVBox.setVisible(true);
				stringConverterFormSelectionVBox.setManaged(true);
				break;
		}
	}
	
	@FXML
	private void handleStringConverterAddForm() {
		String selected = (String) stringConverterFormListComboBox.getSelectionModel().getSelectedItem();
		if(selected != null && !selected.isEmpty() ) {
			addFormToStringConverterList(selected, true);
		}
	}
	
	private void addFormToStringConverterList(String formName, boolean refresh) {
		List<String> currentList = stringConverterFormTable.getItems();
		if(!currentList.contains(formName)) {
			// A form is added only if it is in the combo box items, which may be filtered, and
			// only if it is not already in the table.
			if(stringConverterFormListComboBox.getItems().contains(formName)) {
				stringConverterFormTable.getItems().add(formName);
				if(refresh) {
					refreshStringConverterFormList();
				}
			}
		}
	}
	
	private void refreshStringConverterFormList() {
		if(connectionSelected(true)) {
			JavaFXFunctions.resizeColumns(stringConverterFormTable);
			stringConverterFormTable.sort();
		}
	}

	@FXML
 	public void handleStringConverterOpenFormList() {
		if(connectionSelected(true)) {
			// The filter starts by passing every item and narrows as the editor text changes. Each
			// call adds another text listener and wraps the current items again, so the items can
			// end up as a filtered list of a filtered list.
			FilteredList<String> filteredItems = new FilteredList<>(stringConverterFormListComboBox.getItems(), f -> true);
			stringConverterFormListComboBox.getEditor().textProperty().addListener((observable, oldValue, newValue) ->
					_lambda$66(filteredItems, observable, oldValue, newValue));
			// After this the combo box items are a FilteredList. handleStringConverterAddAllForm
			// and addFormToStringConverterList then see only the entries that match the current
			// filter.
			stringConverterFormListComboBox.setItems(filteredItems);
		}
	}
	
	@FXML
	private void handleStringConverterRemoveForm() {
		int selected = stringConverterFormTable.getSelectionModel().getSelectedIndex();
		if(selected >= 0) {
			stringConverterFormTable.getItems().remove(selected);
		}
	}
	
	@FXML
	private void handleStringConverterAddAllForm() {
		stringConverterFormTable.getItems().clear();
		stringConverterFormTable.getItems().addAll(stringConverterFormListComboBox.getItems());
		JavaFXFunctions.resizeColumns(stringConverterFormTable);
	}
	
	@FXML
	private void handleStringConverterResetForm() {
		// This always fetches the form names again and rebuilds the combo box, then empties the
		// chosen forms.
		populateRegularFormNameList(true,true,null);
		stringConverterFormTable.getItems().clear();
	}
	
	@FXML
	private void handleStringConverterImportForm() {
		FileChooser fileChooser = new FileChooser();
		File selectedFile = fileChooser.showOpenDialog(null);
		if(selectedFile != null) {
			BufferedReader input = null;
			try {
				input = new BufferedReader(new FileReader(selectedFile));
				String line = null;
				while ((line = input.readLine()) != null) {
					// A line must match a cached form name exactly, including spaces and case.
					// Lines that match nothing are skipped without any message.
					if(regularFormNameList.contains(line)) {
						addFormToStringConverterList(line,false);
					}
				}
				refreshStringConverterFormList();
			}
			catch (Exception e) {
				updateStatusText("Error processing import file: " + e.getMessage(),"Error");
			}
			finally {
				try {
					if(input != null) {
						input.close();
					}
				}
				catch (IOException e) {

				}
			}
		}
	}
	
	@FXML
	private void handleStringConverterFieldSelection() {
		String radioSelected = ((RadioButton) stringConverterFieldSelectionToggle.getSelectedToggle()).getText();
		
		switch (radioSelected) {
			case "All Fields":
				stringConverterFieldSelectionTextField.setVisible(false);
				stringConverterFieldSelectionTextField.setManaged(false);
				// The field ID text is cleared when "All Fields" is picked, so old IDs do not
				// carry over.
				stringConverterFieldSelectionTextField.clear();
				break;
			case "Specific Field ID(s)":
				stringConverterFieldSelectionTextField.setVisible(true);
				stringConverterFieldSelectionTextField.setManaged(true);
				break;
		}
	}

	@FXML
	private void handleStringConverterDelaySlider() {
		// The slider value is cut to a whole number for the label, so 250.7 shows as "Delay
		// (250ms)".
		stringConverterDelayText.setText("Delay (" + (int) stringConverterDelaySlider.getValue() + "ms)");
	}

	@FXML
	private void handleStringConverterHideOptions() {
		// The button's own text holds the show/hide state, so its labels must match the strings
		// set in stringConverterHideOptions and stringConverterShowOptions.
		if(stringConverterHideOptionsButton.getText().equals("Hide Options")) {
			stringConverterHideOptions();
		}
		else {
			stringConverterShowOptions();
		}
	}
	
	private void stringConverterHideOptions() {
		stringConverterOptionsVBox.setVisible(false);
		stringConverterOptionsVBox.setManaged(false);
		stringConverterHideOptionsButton.setText("Show Options");
	}
	
	private void stringConverterShowOptions() {
		stringConverterOptionsVBox.setVisible(true);
		stringConverterOptionsVBox.setManaged(true);
		stringConverterHideOptionsButton.setText("Hide Options");
	}
	
	@FXML
	private void handleStringConverterStart() {
		if(connectionSelected(true)) {
			long convertStart = ToolboxFunctions.startTimer();
			
			stringConverterUpdateTypeVBox.setDisable(true);
			stringConverterOptionsVBox.setDisable(true);
			stringConverterStartButton.setDisable(true);
			stringConverterPauseButton.setDisable(false);
			stringConverterCancelButton.setDisable(false);
			stringConverterSimulationCheckBox.setDisable(true);
			stringConverterHideOptions();
			handleStringConverterClearLogDetails();
			
			stringConverterTask = new StringConverterTask();
			Thread thread = new Thread(stringConverterTask);
			
			// The labels and progress bars are bound to the task's properties before the thread
			// starts, so the first updates are not missed.
			stringConverterCurrentFormNameText.textProperty().bind(stringConverterTask.currentFormName);
			stringConverterCurrentFormTotalEntriesText.textProperty().bind(Bindings.convert(stringConverterTask.currentFormTotalEntries));
			stringConverterCurrentFormRemainingEntriesText.textProperty().bind(Bindings.convert(stringConverterTask.currentFormRemainingEntries));
			stringConverterFormProgressBar.progressProperty().bind(stringConverterTask.currentFormProgressBar);
			stringConverterOverallTotalEntriesText.textProperty().bind(Bindings.convert(stringConverterTask.overallTotalEntries));
			stringConverterOverallRemainingEntriesText.textProperty().bind(Bindings.convert(stringConverterTask.overallRemainingEntries));
			stringConverterOverallProgressBar.progressProperty().bind(stringConverterTask.overallProgressBar);
			
			// The handlers get the start time so that success, failure and cancel can each report
			// the run time.
			stringConverterTask.setOnSucceeded(event -> _lambda$69(convertStart, event));
			stringConverterTask.setOnFailed(event -> _lambda$70(convertStart, event));
			stringConverterTask.setOnCancelled(event -> _lambda$71(convertStart, event));
			
			// The task runs on its own thread, and the handlers above are set before it starts.
			thread.start();
		}
	}

	private void stringConverterResetOptions() {
		stringConverterUpdateTypeVBox.setDisable(false);
		stringConverterOptionsVBox.setDisable(false);
		stringConverterStartButton.setDisable(false);
		stringConverterPauseButton.setDisable(true);
		stringConverterCancelButton.setDisable(true);
		stringConverterPauseButton.setText("Pause");
		stringConverterSimulationCheckBox.setDisable(false);
	}
	
	// Skips fields with option 4; keeps field 6, diary fields when asked for,
	// and character fields other than 15 and 102 (15 only when asked for).
	private boolean stringConverterIWantThisField(Field field, boolean diaryChecked, boolean shChecked) {
		// Fields whose option is 4 are never kept, whatever their ID or type; every other test
		// below only runs for fields that pass this check.
		if(field.getFieldOption() != 4) {
			if(field.getFieldID() == 6) {
				return true;
			}
			else if(diaryChecked && field.getDataType() == DataType.DIARY.toInt()) {
				return true;
			}
			else if(field.getDataType() == DataType.CHAR.toInt()) {
				// Field 15 is kept only when shChecked is set, and field 102 is never kept. Every
				// other character field is kept.
				if(field.getFieldID() == 15 && shChecked) {
					return true;
				}
				else if (field.getFieldID() != 15 && field.getFieldID() != 102) {
					return true;
				}
			}
		}

		return false;
	}
	
	@FXML
	private void handleStringConverterPause() {
		// This needs a task created by a previous Start. Before any run, stringConverterTask is
		// null.
		if(stringConverterTask.pause) {
			updateStatusText("Process Resumed","Info");
			stringConverterTask.changePause(false);
			stringConverterPauseButton.setText("Pause");
		}
		else {
			updateStatusText("Process Paused","Info");
			stringConverterTask.changePause(true);
			stringConverterPauseButton.setText("Resume");
		}
	}
	
	@FXML
	private void handleStringConverterCancel() {
		// The pause is cleared before cancelling so a paused task can wake up and see the cancel.
		stringConverterTask.changePause(false);
		stringConverterTask.cancel();
	}
	
	@FXML
	private void handleStringConverterClearLogDetails() {
		stringConverterLogDetailsListView.getItems().clear();
	}
	
	@FXML
	private void handleStringConverterExportLogDetails() {
		ObservableList<String> logItemsList = stringConverterLogDetailsListView.getItems();
		if(logItemsList != null && logItemsList.size() > 0) {
			File file = null;
			Date now = new Date();
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			// The file name uses the selected connection's host name, so this assumes a connection
			// has been chosen.
			String fileName = "StringConverterLog-" + selectedConnection.getHostName() + "-" + format.format(now) + ".log";
			StringBuffer sb = new StringBuffer();
			for(String row: logItemsList) {
				sb.append(row + System.lineSeparator());
			}
			
			FileChooser fileChooser = new FileChooser();
			fileChooser.setInitialFileName(fileName);
			fileChooser.setTitle("Save Log");
			file = fileChooser.showSaveDialog(null);
			if(file != null) {
				try {
					FileOutputStream fos = new FileOutputStream(file.toString());
					// The log is written as UTF-8, one line per entry, each ending with the
					// platform line separator.
					fos.write(sb.toString().getBytes(Charset.forName("UTF-8")));
					// If write throws, close is skipped and the stream is left open.
					fos.close();
				}
				catch (IOException e) {
					updateStatusText("IOException writing output file: " + e.getMessage(), "Error");
				}
			}
		}
		else {
			ToolboxFunctions.openAlert("Please run tool first");
		}
	}
	
	private void populateRegularFormNameList(boolean refresh, boolean updateFormList, List<Integer> fieldList) {
		if(connectionSelected(true)) {
			// The form list is only fetched again when refresh is true or nothing has been loaded
			// yet. Otherwise the cached names are reused and the combo box is left as it is.
			if(regularFormNameList.size() > 0 && !refresh) {
				return;
			}
			else {
				updateStatusText("Starting retrieval of Regular Form Names","Debug");	
				List<String> formList = new ArrayList<String>();
				// With a field list, getForm runs once per field ID and adds to the same list.
				// With none, it runs once with null.
				if(fieldList != null) {
					for(Integer fieldID: fieldList) {
						getForm(formList,new int [] {fieldID});
					}
				}
				else {
					getForm(formList,null);
				}
				// The cache is replaced before the error check, so a failed fetch still leaves
				// regularFormNameList holding whatever getForm collected.
				regularFormNameList = formList;
				
				// On an error the combo box keeps its previous items, and the "retrieved" message
				// is not shown.
				if(errorOccurred) {
					return;
				}
				updateStatusText("Form Names retrieved","Debug");
	
				if(updateFormList) {
					// This sorts the cached list itself, not a copy, so regularFormNameList ends
					// up in case-insensitive order too.
					Collections.sort(regularFormNameList, String.CASE_INSENSITIVE_ORDER);
					// observableList wraps the cache instead of copying it, so the combo box and
					// regularFormNameList share one backing list.
					stringConverterFormListComboBox.setItems(FXCollections.observableList(regularFormNameList));
					stringConverterFormListComboBox.setEditable(true);
				}
			}
		}
	}
}
