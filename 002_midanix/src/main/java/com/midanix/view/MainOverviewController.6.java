package com.midanix.view;

import com.midanix.MainApp;
import com.midanix.connection.model.APLConnection;
import com.midanix.customizationFinder.model.CustomizationFinderRow;
import com.midanix.dbsize.model.APLDBSizeForm;
import com.midanix.escalation.model.APLEscRun;
import com.midanix.functions.JavaFXFunctions;
import com.midanix.functions.ToolboxFunctions;
import com.midanix.javafx.EditCell;
import com.midanix.stringconverter.model.APLStringConverterID;
import com.bmc.arsys.api.ARException;
import com.bmc.arsys.api.ArchiveInfo;
import com.bmc.arsys.api.AuditInfo;
import com.bmc.arsys.api.Form;
import com.bmc.arsys.api.FormCriteria;
import java.util.List;

import javafx.application.Platform;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.value.ObservableValue;
import javafx.collections.transformation.FilteredList;
import javafx.concurrent.Task;
import javafx.concurrent.WorkerStateEvent;
import javafx.fxml.FXML;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

import org.apache.log4j.Logger;

public class MainOverviewController {
	private static Logger logger = Logger.getLogger(MainApp.class);

	@FXML
	private ChoiceBox<String> serverChoiceBox = new ChoiceBox<String>();
	@FXML
	private TableView<APLConnection> connectionTable = new TableView<APLConnection>();
	@FXML
	public ComboBox<String> escTimelineFormChoiceBox = new ComboBox<String>();
	@FXML
	private ComboBox<String> stringConverterFormListComboBox = new ComboBox<String>();

	private APLConnection selectedConnection;
	private StringConverterTask stringConverterTask;

	@FXML
	private ListView<String> stringConverterLogDetailsListView = new ListView<String>();

	@FXML
	Label statusBar = new Label();
	private boolean errorOccurred = false;

	/**
	 * Adds to formList the names of regular forms on the selected connection. Entries already in
	 * formList are kept, so repeated calls merge results without duplicating names. Nothing
	 * happens unless a connection is selected, and the user is alerted if none is.
	 */
	private void getForm(List<String> formList, int[] fieldArray) {
		if (connectionSelected(true)) {
			FormCriteria fc = new FormCriteria();
			fc.setPropertiesToRetrieve(FormCriteria.AUDIT_INFO | FormCriteria.ARCHIVE_INFO);
			List<Form> curList = null;
			try {
				// A null result leaves formList unchanged. An ARException ends the whole fetch,
				// and forms already added stay in the list.
				curList = selectedConnection.getConn().getListFormObjects(0L, 1025, null, fieldArray, fc);
				if (curList != null) {
					for (Form form : curList) {
						// Duplicates are checked by exact, case-sensitive name before the audit
						// and archive test runs.
						if (!formList.contains(form.getName())) {
							/**
							 * Only shows the regular forms
							 */
							if (isRegular(form)) {
								formList.add(form.getName());
							}

						}
					}
				}
			} catch (ARException e) {
				updateStatusText("Error retrieving Regular Form Name List: " + e.getMessage(), "Error");
			}
		}
	}

	/*
	 * isRegular determines whether a form is considered Regular (True) or Non-
	 * Regular i.e. Audited (False)
	 */

	private boolean isRegular(Form form) {
		// A form counts as regular only when all four checks pass: audit is disabled, the audit
		// "from" name is empty, archive is disabled, and the archive "from" name is empty. A null
		// AuditInfo or ArchiveInfo makes the form non-regular.
		AuditInfo auditInfo = form.getAuditInfo();
		ArchiveInfo archiveInfo = form.getArchiveInfo();
		/*
		 * Determining if regular or non-regular considers four elements 1) Is
		 * Audit Enabled 2) The name of AuditForm (auditInfo.getAuditFrom is
		 * empty string) 3) Is Archive Enabled 4) The name of ArchiveForm
		 * (archiveInfo.getArchiveFrom is empty string)
		 */
		if (auditInfo != null && !auditInfo.isEnable() && auditInfo.getAuditFrom().isEmpty()
				&& archiveInfo != null && !archiveInfo.isEnable() && archiveInfo.getArchiveFrom().isEmpty()) {
			return true;

		}
		return false;
	}

	/**
	 * May be called from a background thread. The label update is posted to the FX thread, while
	 * logging happens at once on the calling thread.
	 */
	public void updateStatusText(String message, String level) {
		Platform.runLater(() -> {
			// While the label text is bound, for example to a running task's message, it cannot be
			// set, so the message is only logged.
			if (!statusBar.textProperty().isBound()) {
				statusBar.setText(message);
			}
		});
		// A null level or a level other than "Debug", "Info" or "Error" updates the label but logs
		// nothing.
		if (level != null) {
			switch (level) {
			case "Debug":
				logger.debug(message);
				break;
			case "Info":
				logger.info(message);
				break;
			case "Error":
				logger.error(message);
				// Only the "Error" level raises the errorOccurred flag.
				errorOccurred = true;
				break;
			default:
			}
		}
	}

	/**
	 * Resolves the name chosen in serverChoiceBox to its APLConnection row by exact name match and
	 * stores it in selectedConnection. Returns whether a connection is now set. When returnError
	 * is true and none is set, an alert is shown as well.
	 */
	private boolean connectionSelected(boolean returnError) {
		if (serverChoiceBox.getSelectionModel().getSelectedItem() != null) {
			String selected = serverChoiceBox.getSelectionModel().getSelectedItem();
			// The first row whose name matches is used. Later rows with the same name are ignored.
			for (APLConnection con : connectionTable.getItems()) {
				if (con.getName().equals(selected)) {
					selectedConnection = con;
					break;
				}
			}
		} else {
			selectedConnection = null;
		}
		if (selectedConnection != null) {
			return true;
		} else {
			if (returnError) {
				ToolboxFunctions.openAlert("Please select connection first");
			}
			return false;
		}
	}

	/**
	 * ENTER and F2 start editing the focused cell. TAB moves the selection down and Shift+TAB
	 * moves it up. Each of these keys is consumed so the table's default handling does not run as
	 * well.
	 */
	private void handleConnectionTableKeyPressed(KeyEvent event) {
		if ((event.getCode() == KeyCode.ENTER || event.getCode() == KeyCode.F2)) {
			JavaFXFunctions.editFocusedCell(connectionTable);
			event.consume();
		} else if (event.getCode() == KeyCode.TAB && !event.isShiftDown()) {
			connectionTable.getSelectionModel().selectNext();
			event.consume();

		} else if (event.getCode() == KeyCode.TAB && event.isShiftDown()) {
			JavaFXFunctions.selectPrevious(connectionTable);
			event.consume();
		}
		// Runs for every key press, not only the handled ones. Because it comes after the
		// navigation step, the row saved is the one selected after TAB or Shift+TAB has moved the
		// selection.
		APLConnection connection = connectionTable.getSelectionModel().getSelectedItem();
		handleSaveConnection(connection, true);
	}

	/**
	 * Sort order is wrapped as an object rather than a string, so the column keeps the value's own
	 * type.
	 */
	private static ObservableValue sortOrderCellValue(TableColumn.CellDataFeatures cellData) {
		return new ReadOnlyObjectWrapper(((APLConnection) cellData.getValue()).getSortOrder());
	}

	private static ObservableValue aliasCellValue(TableColumn.CellDataFeatures cellData) {
		return new SimpleStringProperty(((APLConnection) cellData.getValue()).getAlias());
	}

	private static TableCell aliasCellFactory(TableColumn column) {
		return EditCell.createStringEditCell();
	}

	/**
	 * An edit committed with a null new value keeps the old value. The row is taken from the
	 * edit's table position, not from the current selection.
	 */
	private void commitAliasEdit(TableColumn.CellEditEvent event) {
		String value = (event.getNewValue() != null) ? (String) event.getNewValue() : (String) event.getOldValue();
		((APLConnection) event.getTableView().getItems().get(event.getTablePosition().getRow())).setAlias(value);
		// refresh() redraws the cells, because the setters change the model object directly and
		// the cell values are fresh properties created on each request.
		connectionTable.refresh();
	}

	private static ObservableValue hostNameCellValue(TableColumn.CellDataFeatures cellData) {
		return new SimpleStringProperty(((APLConnection) cellData.getValue()).getHostName());
	}

	private static TableCell hostNameCellFactory(TableColumn column) {
		return EditCell.createStringEditCell();
	}

	private void commitHostNameEdit(TableColumn.CellEditEvent event) {
		String value = (event.getNewValue() != null) ? (String) event.getNewValue() : (String) event.getOldValue();
		((APLConnection) event.getTableView().getItems().get(event.getTablePosition().getRow())).setHostName(value);
		connectionTable.refresh();
	}

	private static ObservableValue tcpPortCellValue(TableColumn.CellDataFeatures cellData) {
		return new SimpleStringProperty(((APLConnection) cellData.getValue()).getTcpPort());
	}

	private static TableCell tcpPortCellFactory(TableColumn column) {
		return EditCell.createStringEditCell();
	}

	private void commitTcpPortEdit(TableColumn.CellEditEvent event) {
		String value = (event.getNewValue() != null) ? (String) event.getNewValue() : (String) event.getOldValue();
		((APLConnection) event.getTableView().getItems().get(event.getTablePosition().getRow())).setTcpPort(value);
		connectionTable.refresh();
	}

	private static ObservableValue rpcPortCellValue(TableColumn.CellDataFeatures cellData) {
		return new SimpleStringProperty(((APLConnection) cellData.getValue()).getRpcPort());
	}

	private static TableCell rpcPortCellFactory(TableColumn column) {
		return EditCell.createStringEditCell();
	}

	private void commitRpcPortEdit(TableColumn.CellEditEvent event) {
		String value = (event.getNewValue() != null) ? (String) event.getNewValue() : (String) event.getOldValue();
		((APLConnection) event.getTableView().getItems().get(event.getTablePosition().getRow())).setRpcPort(value);
		connectionTable.refresh();
	}

	private static ObservableValue userNameCellValue(TableColumn.CellDataFeatures cellData) {
		return new SimpleStringProperty(((APLConnection) cellData.getValue()).getUserName());
	}

	private static TableCell userNameCellFactory(TableColumn column) {
		return EditCell.createStringEditCell();
	}

	private void commitUserNameEdit(TableColumn.CellEditEvent event) {
		String value = (event.getNewValue() != null) ? (String) event.getNewValue() : (String) event.getOldValue();
		((APLConnection) event.getTableView().getItems().get(event.getTablePosition().getRow())).setUserName(value);
		connectionTable.refresh();
	}

	private static ObservableValue passwordTableCellValue(TableColumn.CellDataFeatures cellData) {
		return new SimpleStringProperty(((APLConnection) cellData.getValue()).getPasswordTable());
	}

	private static TableCell passwordTableCellFactory(TableColumn column) {
		return EditCell.createStringEditCell();
	}

	/**
	 * The editable column shows getPasswordTable(), but a commit writes through setPassword().
	 */
	private void commitPasswordEdit(TableColumn.CellEditEvent event) {
		String value = (event.getNewValue() != null) ? (String) event.getNewValue() : (String) event.getOldValue();
		((APLConnection) event.getTableView().getItems().get(event.getTablePosition().getRow())).setPassword(value);
		connectionTable.refresh();
	}

	private static ObservableValue tcpVerifiedCellValue(TableColumn.CellDataFeatures cellData) {
		return new SimpleBooleanProperty(((APLConnection) cellData.getValue()).isTcpVerified());
	}

	private static ObservableValue jmxVerifiedCellValue(TableColumn.CellDataFeatures cellData) {
		return new SimpleBooleanProperty(((APLConnection) cellData.getValue()).isJmxVerified());
	}

	private static ObservableValue defaultRecordCellValue(TableColumn.CellDataFeatures cellData) {
		return new SimpleBooleanProperty(((APLConnection) cellData.getValue()).isDefaultRecord());
	}

	private static ObservableValue messageCellValue(TableColumn.CellDataFeatures cellData) {
		return new SimpleStringProperty(((APLConnection) cellData.getValue()).getMessage());
	}

	/********************************************************************************************************
	 * Customization Table columns
	 *********************************************************************************************************/

	private static ObservableValue rowCellValue(TableColumn.CellDataFeatures cellData) {
		// The row value is wrapped as an object, so the column keeps its own type instead of being
		// turned into text.
		return new ReadOnlyObjectWrapper(((CustomizationFinderRow) cellData.getValue()).getRow());
	}

	private static ObservableValue objectTypeCellValue(TableColumn.CellDataFeatures cellData) {
		return new SimpleStringProperty(((CustomizationFinderRow) cellData.getValue()).getObjectType());
	}

	private static ObservableValue customizationNameCellValue(TableColumn.CellDataFeatures cellData) {
		return new SimpleStringProperty(((CustomizationFinderRow) cellData.getValue()).getName());
	}

	private static ObservableValue customizationTypeCellValue(TableColumn.CellDataFeatures cellData) {
		return new SimpleStringProperty(((CustomizationFinderRow) cellData.getValue()).getCustomizationType());
	}

	private static ObservableValue metaCellValue(TableColumn.CellDataFeatures cellData) {
		return new SimpleStringProperty(((CustomizationFinderRow) cellData.getValue()).getMeta());
	}

	private static ObservableValue lastUpdateCellValue(TableColumn.CellDataFeatures cellData) {
		return new SimpleStringProperty(((CustomizationFinderRow) cellData.getValue()).getLastUpdate());
	}

	/********************************************************************************************************
	 * DBSize Table columns
	 *********************************************************************************************************/

	private static ObservableValue dbSizeNameCellValue(TableColumn.CellDataFeatures cellData) {
		return new SimpleStringProperty(((APLDBSizeForm) cellData.getValue()).getName());
	}

	private static ObservableValue dbSizeTotalCellValue(TableColumn.CellDataFeatures cellData) {
		return new SimpleStringProperty(((APLDBSizeForm) cellData.getValue()).getTotalSizeS());
	}

	private static ObservableValue dbSizeTCountCellValue(TableColumn.CellDataFeatures cellData) {
		return new SimpleStringProperty(((APLDBSizeForm) cellData.getValue()).getTCount());
	}

	private static ObservableValue dbSizeTSizeCellValue(TableColumn.CellDataFeatures cellData) {
		return new SimpleStringProperty(((APLDBSizeForm) cellData.getValue()).getTSize());
	}

	private static ObservableValue dbSizeSCountCellValue(TableColumn.CellDataFeatures cellData) {
		return new SimpleStringProperty(((APLDBSizeForm) cellData.getValue()).getSCount());
	}

	private static ObservableValue dbSizeSSizeCellValue(TableColumn.CellDataFeatures cellData) {
		return new SimpleStringProperty(((APLDBSizeForm) cellData.getValue()).getSSize());
	}

	private static ObservableValue dbSizeHCountCellValue(TableColumn.CellDataFeatures cellData) {
		return new SimpleStringProperty(((APLDBSizeForm) cellData.getValue()).getHCount());
	}

	private static ObservableValue dbSizeHSizeCellValue(TableColumn.CellDataFeatures cellData) {
		return new SimpleStringProperty(((APLDBSizeForm) cellData.getValue()).getHSize());
	}

	private static ObservableValue dbSizeBCountCellValue(TableColumn.CellDataFeatures cellData) {
		return new SimpleStringProperty(((APLDBSizeForm) cellData.getValue()).getBCount());
	}

	private static ObservableValue dbSizeBSizeCellValue(TableColumn.CellDataFeatures cellData) {
		return new SimpleStringProperty(((APLDBSizeForm) cellData.getValue()).getBSize());
	}

	private static ObservableValue dbSizeBCCountCellValue(TableColumn.CellDataFeatures cellData) {
		return new SimpleStringProperty(((APLDBSizeForm) cellData.getValue()).getBCCount());
	}

	/********************************************************************************************************
	 * ESCTimline Table columns
	 *********************************************************************************************************/
	private static ObservableValue escRunNameCellValue(TableColumn.CellDataFeatures cellData) {
		return new SimpleStringProperty(((APLEscRun) cellData.getValue()).getName());
	}

	private static ObservableValue escRunPoolCellValue(TableColumn.CellDataFeatures cellData) {
		return new SimpleStringProperty(((APLEscRun) cellData.getValue()).getPoolS());
	}

	private static ObservableValue escRunFormCellValue(TableColumn.CellDataFeatures cellData) {
		return new SimpleStringProperty(((APLEscRun) cellData.getValue()).getForm());
	}

	private static ObservableValue escRunStartTimeCellValue(TableColumn.CellDataFeatures cellData) {
		return new SimpleStringProperty(((APLEscRun) cellData.getValue()).getStartTimeS());
	}

	private static ObservableValue escRunConflictCellValue(TableColumn.CellDataFeatures cellData) {
		return new SimpleStringProperty(((APLEscRun) cellData.getValue()).hasConflictS());
	}

	/********************************************************************************************************
	 * ESCTimline - ESCRunListView Table Column
	 *********************************************************************************************************/
	private static ObservableValue escRunListNameCellValue(TableColumn.CellDataFeatures cellData) {
		return new SimpleStringProperty(((APLEscRun) cellData.getValue()).getName());
	}

	private static ObservableValue escRunListPoolCellValue(TableColumn.CellDataFeatures cellData) {
		return new SimpleStringProperty(((APLEscRun) cellData.getValue()).getPoolS());
	}

	private static ObservableValue escRunListFormCellValue(TableColumn.CellDataFeatures cellData) {
		return new SimpleStringProperty(((APLEscRun) cellData.getValue()).getForm());
	}

	private static ObservableValue recordsCellValue(TableColumn.CellDataFeatures cellData) {
		return new SimpleStringProperty(((APLEscRun) cellData.getValue()).getRecordsS());
	}

	private static ObservableValue rateCellValue(TableColumn.CellDataFeatures cellData) {
		return new SimpleStringProperty(((APLEscRun) cellData.getValue()).getRate());
	}

	private static ObservableValue startTimeMsCellValue(TableColumn.CellDataFeatures cellData) {
		return new SimpleStringProperty(((APLEscRun) cellData.getValue()).getStartTimeMS());
	}

	private static ObservableValue endTimeMsCellValue(TableColumn.CellDataFeatures cellData) {
		return new SimpleStringProperty(((APLEscRun) cellData.getValue()).getEndTimeMS());
	}

	private static ObservableValue durationCellValue(TableColumn.CellDataFeatures cellData) {
		return new SimpleStringProperty(((APLEscRun) cellData.getValue()).getDuration());
	}

	private static ObservableValue noteCellValue(TableColumn.CellDataFeatures cellData) {
		return new SimpleStringProperty(((APLEscRun) cellData.getValue()).getNote());
	}

	/********************************************************************************************************
	 * String Converter Table Column
	 *********************************************************************************************************/

	private static ObservableValue converterOldValueCellValue(TableColumn.CellDataFeatures cellData) {
		return new SimpleStringProperty(((APLStringConverterID) cellData.getValue()).getOldValue());
	}

	private static ObservableValue converterNewValueCellValue(TableColumn.CellDataFeatures cellData) {
		return new SimpleStringProperty(((APLStringConverterID) cellData.getValue()).getNewValue());
	}

	/**
	 * Used for tables whose items are plain Strings. The item itself becomes the cell value.
	 */
	private static ObservableValue stringCellValue(TableColumn.CellDataFeatures cellData) {
		return new SimpleStringProperty(((String) cellData.getValue()));
	}

	/**
	 * Filters the escalation timeline form list as the user types in the editable combo box. The
	 * match ignores case and looks for the text anywhere in the item, so an empty text shows every
	 * item.
	 */
	private void onEscTimelineFormTextChanged(FilteredList<String> list, ObservableValue<? extends String> obs,
			String oldValue, String newValue) {
		TextField editor = escTimelineFormChoiceBox.getEditor();
		
		// The selection is read now, but the editor text is read later in runLater. The comparison
		// therefore uses the editor text as it stands once the current event has finished.
		String selected = escTimelineFormChoiceBox.getSelectionModel().getSelectedItem();
		/*
		 * If the editor text equals the selected value then a selection was
		 * made and the box should not be filtered. Otherwise the value should
		 * be filtered since something was entered.
		 */
		Platform.runLater(() -> {
			// When the editor text equals the selected item, the text changed because an item was
			// chosen. The predicate is then left as it is, so the list is not narrowed down to
			// that one entry.
			if (selected == null || !selected.equals(editor.getText())) {
				list.setPredicate(item -> {
					if (item.toLowerCase().contains(newValue.toLowerCase())) { // Filter
																				// matches
																				// the
																				// value
						return true;
					}
					return false; // Does not match.
				});
			}
		});

	}

	/**
	 * Same filtering rules as onEscTimelineFormTextChanged, applied to the string converter form
	 * combo box.
	 */
	private void onStringConverterFormTextChanged(FilteredList<String> list, ObservableValue<? extends String> obs,
			String oldValue, String newValue) {
		TextField editor = stringConverterFormListComboBox.getEditor();
		
		String selected = stringConverterFormListComboBox.getSelectionModel().getSelectedItem();
		/*
		 * If the editor text equals the selected value then a selection was
		 * made and the box should not be filtered. Otherwise the value should
		 * be filtered since something was entered.
		 */
		Platform.runLater(() -> {
			// When the editor text equals the selected item, the predicate is left as it is so
			// that choosing an item does not narrow the list to itself.
			if (selected == null || !selected.equals(editor.getText())) {
				list.setPredicate(item -> {
					if (item.toLowerCase().contains(newValue.toLowerCase())) { // Filter
																				// matches
																				// the
																				// value
						return true;
					}
					return false; // Does not match.
				});
			}
		});

	}
	/**
	 * Background task for the string converter. The Simple*Property fields hold per-form and
	 * overall counts and progress, so UI controls can bind to them. The counts start at 0 and the
	 * progress at 0.0.
	 */
	class StringConverterTask extends Task<Void> {

		final SimpleStringProperty currentFormName = new SimpleStringProperty();
		final SimpleIntegerProperty currentFormTotalEntries = new SimpleIntegerProperty(0);
		final SimpleIntegerProperty currentFormRemainingEntries = new SimpleIntegerProperty(0);
		final SimpleDoubleProperty currentFormProgressBar = new SimpleDoubleProperty(0.0);

		final SimpleIntegerProperty overallTotalEntries = new SimpleIntegerProperty(0);
		final SimpleIntegerProperty overallRemainingEntries = new SimpleIntegerProperty(0);
		final SimpleDoubleProperty overallProgressBar = new SimpleDoubleProperty(0.0);
		/**
		 * Pause flag, set through changePause(). It is a plain field and is not volatile.
		 */
		private boolean pause = false;

		public void changePause(boolean pause) {

			this.pause = pause;

		}

		/**
		 * Returns at once with no work done, so the task moves straight to its succeeded state.
		 */
		@Override
		protected Void call() throws Exception {
			return null;
		}

	}
	
	/**
	 * Called on success. The options are reset first, then the elapsed time measured from
	 * startTime is written to the log view under the "Overall" label.
	 */
	private void onStringConverterFinished(long startTime, WorkerStateEvent evt) {
		stringConverterResetOptions();
		String message = "String Conversion Finished - " + ToolboxFunctions.stopTimer(startTime, "Overall");
		stringConverterLogDetailsListView.getItems().add(ToolboxFunctions.getNow() + " - " + message);
	}

	private void onStringConverterFailed(long startTime, WorkerStateEvent evt) {
		// getException() can be null for a failed task, and both cases are logged. The cause,
		// message and stack trace are logged one after another, and the trace is also printed to
		// standard error.
		Throwable exception = stringConverterTask.getException();
		if (exception != null) {
			logger.error("The task failed with the following exception:");
			logger.error(exception.getCause());
			logger.error(exception.getMessage());
			logger.error(exception.getStackTrace());
			exception.printStackTrace();
		} else {
			logger.error("Task failed without exception");
		}

		// Adds a timestamped line to the log view that points the user to the log file, then
		// resets the options, the same as the other finish handlers.
		String message = "Login Conversion Failed Check log for Details - " + ToolboxFunctions.stopTimer(startTime, null);
		stringConverterLogDetailsListView.getItems().add(ToolboxFunctions.getNow() + " - " + message);

		
		stringConverterResetOptions();
	}

	private void onStringConverterCancelled(long startTime, WorkerStateEvent evt) {

		// A cancellation is logged at info level, not error, and is also shown with its elapsed
		// time in the log view.
		String message = "Login Conversion Cancelled - " + ToolboxFunctions.stopTimer(startTime, null);
		logger.info(message);
		stringConverterLogDetailsListView.getItems().add(ToolboxFunctions.getNow() + " - " + message);
		
		stringConverterResetOptions();
	}


}
