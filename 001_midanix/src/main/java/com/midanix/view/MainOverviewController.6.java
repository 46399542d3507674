package com.midanix.view;

import com.midanix.MainApp;
import com.midanix.connection.model.APLConnection;
import com.midanix.customizationFinder.model.CustomizationFinderRow;
import com.midanix.functions.JavaFXFunctions;
import com.midanix.functions.ToolboxFunctions;
import com.midanix.javafx.EditCell;
import com.midanix.stringconverter.model.APLStringConverterID;
import com.bmc.arsys.api.ArchiveInfo;
import com.bmc.arsys.api.AuditInfo;
import com.bmc.arsys.api.DataType;
import com.bmc.arsys.api.Field;
import com.bmc.arsys.api.Form;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javafx.application.Platform;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.transformation.FilteredList;
import javafx.concurrent.WorkerStateEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;

import org.apache.log4j.Logger;

public class MainOverviewController {
	private static Logger logger = Logger.getLogger(MainApp.class);

	@FXML
	private TableView<APLConnection> connectionTable = new TableView<APLConnection>();

	// Simple list of form names, so we can check to see if a form name
	// exists.
	private List<String> regularFormNameList = new ArrayList<String>();
	/**
	 * Set by updateStatusText when it logs an Error, and checked by populateRegularFormNameList.
	 */
	private boolean errorOccurred = false;

	@FXML
	public ComboBox<String> escTimelineFormChoiceBox = new ComboBox<String>();

	@FXML
	Label statusBar = new Label();

	@FXML
	private Button stringConverterCancelButton = new Button();
	@FXML
	private ComboBox<String> stringConverterFormListComboBox = new ComboBox<String>();
	@FXML
	private TableView<String> stringConverterFormTable = new TableView<String>();
	@FXML
	private Button stringConverterHideOptionsButton = new Button();
	@FXML
	private ListView<String> stringConverterLogDetailsListView = new ListView<String>();
	@FXML
	private TextField stringConverterNewLoginID = new TextField();
	@FXML
	private TextField stringConverterOldLoginID = new TextField();
	@FXML
	private TableView<APLStringConverterID> stringConverterOldNewIDTable = new TableView<APLStringConverterID>();
	@FXML
	private VBox stringConverterOptionsVBox = new VBox();
	@FXML
	private Button stringConverterPauseButton = new Button();
	@FXML
	private CheckBox stringConverterSimulationCheckBox = new CheckBox();
	@FXML
	private Button stringConverterStartButton = new Button();
	private StringConverterTask stringConverterTask;
	@FXML
	private VBox stringConverterUpdateTypeVBox = new VBox();

	/**
	 * Regular means both audit and archive info are present, disabled and have an empty source
	 * form. A null AuditInfo or ArchiveInfo counts as not regular.
	 */
	private boolean isRegular(Form form) {
		AuditInfo auditInfo = form.getAuditInfo();
		ArchiveInfo archiveInfo = form.getArchiveInfo();

		if (auditInfo != null && !auditInfo.isEnable() && auditInfo.getAuditFrom().isEmpty()) {
			// Form is not an Audit form
			if (archiveInfo != null && !archiveInfo.isEnable() && archiveInfo.getArchiveFrom().isEmpty()) {
				// Form is not an Archive form
				return true;
			}
		}
		return false;
	}

	/**
	 * Wrapped in runLater so it can be called from a worker thread.
	 */
	public void openDBSizeFormDetailAlert(Map<String, String> formMap) {
		Platform.runLater(new Runnable() {
			@Override
			public void run() {
				String formName = formMap.get("FormName");
				String formID = formMap.get("FormID");
				String text = "Form Name:\t\t\t" + formName + "\n" + "Form ID:\t\t\t\t" + formID;
				// The date lines are shown only when "Min" exists. Max, MinM and MaxM are expected
				// alongside it and would print as null if absent.
				if (formMap.containsKey("Min")) {
					text = text + "\n" + "Oldest Create Date:\t\t" + formMap.get("Min") + "\n" + "Newest Create Date:\t"
							+ formMap.get("Max") + "\n" + "Oldest Modified Date:\t" + formMap.get("MinM") + "\n"
							+ "Newest Modified Date:\t" + formMap.get("MaxM");
				}
				logger.info("Form Details: " + formName + " (" + formID + ")");
				if (formMap.containsKey("Min")) {
					logger.info("Oldest Create Date: " + formMap.get("Min"));
					logger.info("Newest Create Date: " + formMap.get("Max"));
					logger.info("Oldest Modified Date: " + formMap.get("MinM"));
					logger.info("Newest Modified Date: " + formMap.get("MaxM"));
				}
				TextArea textArea = new TextArea(text);
				textArea.setEditable(false);
				textArea.setWrapText(true);
				GridPane gridPane = new GridPane();
				gridPane.setMaxWidth(Double.MAX_VALUE);
				gridPane.add(textArea, 0, 0);
				Alert alert = new Alert(Alert.AlertType.INFORMATION);
				alert.setTitle(formName + " Details");
				alert.getDialogPane().setContent(gridPane);
				alert.showAndWait();
			}
		});

	}

	/**
	 * Builds the list only when it is empty or refresh is true. With a fieldList, getForm runs
	 * once per field ID and every call adds to the same list. The list is replaced even when an
	 * error is flagged, but in that case the combo box is not updated.
	 */
	private void populateRegularFormNameList(boolean refresh, boolean updateFormList, List<Integer> fieldList) {

		if (connectionSelected(true)) {
			if (regularFormNameList.isEmpty() || refresh) {
				// We have not populated this list yet, do it now.
				updateStatusText("Starting retrieval of Regular Form Names", "Debug");
				List<String> formList = new ArrayList<String>();
				if (fieldList != null) {
					for (Integer fieldID : fieldList) {
						getForm(formList, new int[] { fieldID });
					}
				} else {
					getForm(formList, null);
				}
				regularFormNameList = formList;
				// errorOccurred is not reset in this method, so an Error status logged earlier
				// also causes the return below.
				if (!errorOccurred) {
					updateStatusText("Form Names retrieved", "Debug");
				} else {
					return;
				}
				if (updateFormList) {
					// We want to update the form list selector box
					Collections.sort(regularFormNameList, String.CASE_INSENSITIVE_ORDER);
					stringConverterFormListComboBox.setItems(FXCollections.observableList(regularFormNameList));
					stringConverterFormListComboBox.setEditable(true);
				}
			}
		}
	}

	private void refreshOldNewValueTable() {
		JavaFXFunctions.resizeColumns(stringConverterOldNewIDTable);
		stringConverterOldNewIDTable.sort();
	}

	private void refreshStringConverterFormList() {
		if (connectionSelected(true)) {
			JavaFXFunctions.resizeColumns(stringConverterFormTable);
			stringConverterFormTable.sort();
		}
	}

	/**
	 * Renumbers sort orders to each row's 1-based position and writes only the ones that differ.
	 * For example, orders 3,1,2 in table order become 1,2,3.
	 */
	private void reorderConnectionTable() {
		int i = 0;
		for (APLConnection connection : connectionTable.getItems()) {
			i += 1;
			if (connection.getSortOrder() != i) {
				connection.setSortOrder(i);
			}
		}
	}

	/**
	 * Is called by the main application to give a reference back to itself.
	 */
	public void setMainApp(MainApp mainApp) {
	}

	/**
	 * Only names present in the combo box items are added, matched exactly and case-sensitively.
	 * Duplicates are ignored, and so is free text that matches no entry.
	 */
	private void stringConverterAddFormToStringConverterList(String formName, boolean refresh) {
		List<String> currentList = stringConverterFormTable.getItems();
		if (!currentList.contains(formName)) {
			if (stringConverterFormListComboBox.getItems().contains(formName)) {
				stringConverterFormTable.getItems().add(formName);
				if (refresh) {
					refreshStringConverterFormList();
				}
			}
		}
	}

	/**
	 * Both values must be non-null. An empty value, or identical old and new values, is dropped
	 * without a message. Duplicate detection relies on APLStringConverterID equality.
	 */
	private void stringConverterAddLoginID(String oldValue, String newValue, boolean clear) {
		if (!oldValue.isEmpty() && !newValue.isEmpty()) {
			if (!oldValue.equals(newValue)) {
				APLStringConverterID aplStringConverterID = new APLStringConverterID(oldValue, newValue);
				List<APLStringConverterID> idList = stringConverterOldNewIDTable.getItems();
				if (!idList.contains(aplStringConverterID)) {
					stringConverterOldNewIDTable.getItems().add(aplStringConverterID);
					// Without clear, the table is neither resized nor re-sorted, so callers adding
					// in bulk refresh once at the end.
					if (clear) {
						refreshOldNewValueTable();
						stringConverterOldLoginID.clear();
						stringConverterNewLoginID.clear();
					}
				} else {
					updateStatusText("Old or New ID already in List: " + oldValue + "->" + newValue, "Error");
				}
			}
		}
	}

	private void stringConverterHideOptions() {
		stringConverterOptionsVBox.setVisible(false);
		// Clearing managed as well as visible lets the layout take back the box's space.
		stringConverterOptionsVBox.setManaged(false);
		stringConverterHideOptionsButton.setText("Show Options");
	}

	/**
	 * Returns false for any field whose option is 4. Field 6 is kept whenever its option is not 4.
	 * DIARY fields are kept only when diaryChecked. CHAR fields are kept except 15 and 102, and
	 * 102 is never kept. For example, a CHAR field 102 gives false and a DIARY field with
	 * diaryChecked false gives false.
	 */
	private boolean stringConverterIWantThisField(Field field, boolean diaryChecked, boolean shChecked) {
		if (field.getFieldOption() != 4) {
			if (field.getFieldID() == 6) {
				return true;
			}
			if (diaryChecked && field.getDataType() == DataType.DIARY.toInt()) {
				return true;
			} else {
				if (field.getDataType() == DataType.CHAR.toInt()) {
					// Field 15 is only wanted when its option is checked
					if (field.getFieldID() == 15 && shChecked) {
						return true;
					} else {
						if (field.getFieldID() != 15 && field.getFieldID() != 102) {
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * Returns the controls to the idle state after a run ends in any way: Start is enabled, Pause
	 * and Cancel are disabled, and the Pause label is restored.
	 */
	private void stringConverterResetOptions() {
		stringConverterUpdateTypeVBox.setDisable(false);
		stringConverterOptionsVBox.setDisable(false);
		stringConverterStartButton.setDisable(false);
		stringConverterPauseButton.setDisable(true);
		stringConverterCancelButton.setDisable(true);
		stringConverterPauseButton.setText("Pause");
		stringConverterSimulationCheckBox.setDisable(false);
	}

	private void stringConverterShowOptions() {
		stringConverterOptionsVBox.setVisible(true);
		stringConverterOptionsVBox.setManaged(true);
		stringConverterHideOptionsButton.setText("Hide Options");
	}

	/**
	 * Callable from any thread, because the label is only touched inside runLater. A bound text
	 * property would reject setText, so the update is skipped while it is bound. Level names are
	 * case-sensitive. A null or unknown level updates only the status bar.
	 */
	public void updateStatusText(String statusText, String logLevel) {
		statusBar.textProperty().isBound();
		Platform.runLater(() -> {
			if (!statusBar.textProperty().isBound()) {
				statusBar.setText(statusText);
			}
		});
		if (logLevel != null) {
			switch (logLevel) {
			case "Debug":
				logger.debug(statusText);
				break;
			case "Info":
				logger.info(statusText);
				break;
			case "Error":
				logger.error(statusText);
				// This flag is what makes populateRegularFormNameList stop early.
				errorOccurred = true;
				break;
			}
		}
	}

	// LISTENERS
	private void escTimelineFormChoiceBoxTextChanged(FilteredList<String> filteredItems, ObservableValue<? extends String> observable, String oldValue,
			String newValue) {
		TextField editor = escTimelineFormChoiceBox.getEditor();
		String selected = escTimelineFormChoiceBox.getSelectionModel().getSelectedItem();
		Platform.runLater(() -> {
			// The filter is skipped when the editor text equals the chosen item. Otherwise picking
			// an entry would narrow the list to that one item. An empty newValue matches every
			// item.
			if (selected == null || !selected.equals(editor.getText())) {
				filteredItems.setPredicate(item -> {
					if (item.toLowerCase().contains(newValue.toLowerCase())) {
						return true;
					}
					return false;
				});
			}

		});
	}

	private void stringConverterFormListTextChanged(FilteredList<String> filteredItems, ObservableValue<? extends String> observable, String oldValue,
			String newValue) {
		TextField editor = stringConverterFormListComboBox.getEditor();
		String selected = stringConverterFormListComboBox.getSelectionModel().getSelectedItem();
		Platform.runLater(() -> {
			// Same rule as the timeline box: selecting an entry leaves the filter unchanged, and
			// typing filters by case-insensitive substring.
			if (selected == null || !selected.equals(editor.getText())) {
				filteredItems.setPredicate(item -> {
					if (item.toLowerCase().contains(newValue.toLowerCase())) {
						return true;
					}
					return false;
				});
			}
		});
	}

	private void stringConverterFinished(long startTime, WorkerStateEvent wEvent) {
		stringConverterResetOptions();
		String message = "String Conversion Finished - " + ToolboxFunctions.stopTimer(startTime, "Overall");
		stringConverterLogDetailsListView.getItems().add(ToolboxFunctions.getNow() + " - " + message);
	}

	// Task exceptionHandler alerts
	private void stringConverterFailed(long startTime, WorkerStateEvent wEvent) {
		// getException can be null, which is handled in the else branch.
		Throwable t = stringConverterTask.getException();
		if (t != null) {
			logger.error("The task failed with the following exception:");
			logger.error(t.getCause());
			logger.error(t.getMessage());
			logger.error(t.getStackTrace());
			t.printStackTrace();
		} else {
			logger.error("Task failed without exception");
		}
		String message = "Login Conversion Failed Check log for Details - " + ToolboxFunctions.stopTimer(startTime, null);
		stringConverterLogDetailsListView.getItems().add(ToolboxFunctions.getNow() + " - " + message);
		stringConverterResetOptions();
	}

	// task cancelled
	private void stringConverterCancelled(long startTime, WorkerStateEvent wEvent) {
		String message = "Login Conversion Cancelled - " + ToolboxFunctions.stopTimer(startTime, null);
		logger.info(message);
		stringConverterLogDetailsListView.getItems().add(ToolboxFunctions.getNow() + " - " + message);
		stringConverterResetOptions();
	}

	// Listener
	private void connectionTableKeyPressed(KeyEvent keyEvent) {
		if (keyEvent.getCode() == KeyCode.ENTER || keyEvent.getCode() == KeyCode.F2) {
			JavaFXFunctions.editFocusedCell(connectionTable);
			// Consuming the event stops the table's default handling of these keys.
			keyEvent.consume();
		} else {
			if (keyEvent.getCode() == KeyCode.TAB && !keyEvent.isShiftDown()) {
				connectionTable.getSelectionModel().selectNext();
				keyEvent.consume();
			} else {
				if (keyEvent.getCode() == KeyCode.TAB && keyEvent.isShiftDown()) {
					JavaFXFunctions.selectPrevious(connectionTable);
					keyEvent.consume();
				}
			}
		}

		// Do this every time
		APLConnection aplConnection = connectionTable.getSelectionModel().getSelectedItem();
		handleSaveConnection(aplConnection, true);

	}

	/**
	 * These factories return snapshot properties. Later changes to a row's model do not show until
	 * the table is refreshed.
	 */
	private static ObservableValue sortOrderCellValue(TableColumn.CellDataFeatures features) {
		return new ReadOnlyObjectWrapper(((APLConnection) features.getValue()).getSortOrder());
	}

	private static ObservableValue aliasCellValue(TableColumn.CellDataFeatures features) {
		return new SimpleStringProperty(((APLConnection) features.getValue()).getAlias());
	}

	private static TableCell aliasCellFactory(TableColumn column) {

		return EditCell.createStringEditCell();
	}

	// Listener
	private void aliasEditCommit(TableColumn.CellEditEvent editCell) {
		String oldValue = (String) editCell.getOldValue();
		String newValue = (String) editCell.getNewValue();
		if (newValue != null) {
			oldValue = newValue;
		}
		((APLConnection) editCell.getTableView().getItems().get(editCell.getTablePosition().getRow())).setAlias(oldValue);
		connectionTable.refresh();
	}

	private static ObservableValue hostNameCellValue(TableColumn.CellDataFeatures features) {
		return new SimpleStringProperty(((APLConnection) features.getValue()).getHostName());
	}

	private static TableCell hostNameCellFactory(TableColumn column) {
		return EditCell.createStringEditCell();
	}

	// Listener
	private void hostNameEditCommit(TableColumn.CellEditEvent editCell) {
		String oldValue = (String) editCell.getOldValue();
		String newValue = (String) editCell.getNewValue();
		if (newValue != null) {
			oldValue = newValue;
		}
		((APLConnection) editCell.getTableView().getItems().get(editCell.getTablePosition().getRow())).setHostName(oldValue);
		connectionTable.refresh();
	}

	private static ObservableValue tcpPortCellValue(TableColumn.CellDataFeatures features) {
		return new SimpleStringProperty(((APLConnection) features.getValue()).getTcpPort());
	}

	private static TableCell tcpPortCellFactory(TableColumn column) {

		return EditCell.createStringEditCell();
	}

	// Listener
	private void tcpPortEditCommit(TableColumn.CellEditEvent editCell) {
		String oldValue = (String) editCell.getOldValue();
		String newValue = (String) editCell.getNewValue();
		if (newValue != null) {
			oldValue = newValue;
		}
		((APLConnection) editCell.getTableView().getItems().get(editCell.getTablePosition().getRow())).setTcpPort(oldValue);
		connectionTable.refresh();
	}

	private static ObservableValue rpcPortCellValue(TableColumn.CellDataFeatures features) {
		return new SimpleStringProperty(((APLConnection) features.getValue()).getRpcPort());
	}

	private static TableCell rpcPortCellFactory(TableColumn column) {
		return EditCell.createStringEditCell();
	}

	// Listener
	private void rpcPortEditCommit(TableColumn.CellEditEvent editCell) {
		String oldValue = (String) editCell.getOldValue();
		String newValue = (String) editCell.getNewValue();
		if (newValue != null) {
			oldValue = newValue;
		}
		((APLConnection) editCell.getTableView().getItems().get(editCell.getTablePosition().getRow())).setRpcPort(oldValue);
		connectionTable.refresh();
	}

	private static ObservableValue userNameCellValue(TableColumn.CellDataFeatures features) {
		return new SimpleStringProperty(((APLConnection) features.getValue()).getUserName());
	}

	private static TableCell userNameCellFactory(TableColumn column) {
		return EditCell.createStringEditCell();
	}

	// Listener
	private void userNameEditCommit(TableColumn.CellEditEvent editCell) {
		String oldValue = (String) editCell.getOldValue();
		String newValue = (String) editCell.getNewValue();
		if (newValue != null) {
			oldValue = newValue;
		}
		((APLConnection) editCell.getTableView().getItems().get(editCell.getTablePosition().getRow())).setUserName(oldValue);
		connectionTable.refresh();
	}

	private static ObservableValue passwordTableCellValue(TableColumn.CellDataFeatures features) {
		return new SimpleStringProperty(((APLConnection) features.getValue()).getPasswordTable());
	}

	private static TableCell passwordCellFactory(TableColumn column) {
		return EditCell.createStringEditCell();
	}

	// Listener
	private void passwordEditCommit(TableColumn.CellEditEvent editCell) {
		String oldValue = (String) editCell.getOldValue();
		String newValue = (String) editCell.getNewValue();
		if (newValue != null) {
			oldValue = newValue;
		}
		((APLConnection) editCell.getTableView().getItems().get(editCell.getTablePosition().getRow())).setPassword(oldValue);
		connectionTable.refresh();
	}

	private static ObservableValue tcpVerifiedCellValue(TableColumn.CellDataFeatures features) {
		return new SimpleBooleanProperty(((APLConnection) features.getValue()).isTcpVerified());
	}

	private static ObservableValue jmxVerifiedCellValue(TableColumn.CellDataFeatures features) {
		return new SimpleBooleanProperty(((APLConnection) features.getValue()).isJmxVerified());
	}

	private static ObservableValue defaultRecordCellValue(TableColumn.CellDataFeatures features) {
		return new SimpleBooleanProperty(((APLConnection) features.getValue()).isDefaultRecord());
	}

	private static ObservableValue messageCellValue(TableColumn.CellDataFeatures features) {
		return new SimpleStringProperty(((APLConnection) features.getValue()).getMessage());
	}

	private static ObservableValue rowCellValue(TableColumn.CellDataFeatures features) {
		return new ReadOnlyObjectWrapper(((CustomizationFinderRow) features.getValue()).getRow());
	}

	private static ObservableValue objectTypeCellValue(TableColumn.CellDataFeatures features) {
		return new SimpleStringProperty(((CustomizationFinderRow) features.getValue()).getObjectType());
	}

	private static ObservableValue nameCellValue(TableColumn.CellDataFeatures features) {
		return new SimpleStringProperty(((CustomizationFinderRow) features.getValue()).getName());
	}

}
