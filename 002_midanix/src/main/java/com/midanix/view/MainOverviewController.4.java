package com.midanix.view;

import com.midanix.MainApp;
import com.midanix.connection.model.APLConnection;
import com.midanix.customizationFinder.model.CustomizationFinderRow;
import com.midanix.dbsize.model.APLDBSizeForm;
import com.midanix.dbsize.model.DBCommands;
import com.midanix.escalation.model.APLEsc;
import com.midanix.escalation.model.APLEscRun;
import com.midanix.escalation.model.EscTimelineTask;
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
import java.util.Map;

import javafx.application.Platform;
import javafx.collections.ObservableList;
import javafx.collections.transformation.FilteredList;
import javafx.fxml.FXML;
import javafx.scene.control.Alert;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.input.Clipboard;
import javafx.scene.input.ClipboardContent;
import javafx.scene.layout.GridPane;
import javafx.stage.FileChooser;

import org.apache.log4j.Logger;

public class MainOverviewController {
    private static Logger logger = Logger.getLogger(MainApp.class);

    private APLConnection selectedConnection;
    private InstanceRecord selectedInstance;

    private Map<String, String> sortedLocale;
    private List<InstanceRecord> irList = new ArrayList<>();
    private List<APLEscRun> aplEscRunList;

    /**
     * Writes the current results table as a quoted CSV file in UTF-8. The suggested name has the
     * form CustomizationFinderReport-<host>-<yyyy-MM-dd>.csv. If the table is empty an alert is
     * shown, and if the save dialog is cancelled nothing is written.
     */
    @FXML
    private void handleCustomizationFinderExport() {
        ObservableList<CustomizationFinderRow> rowList = customizationFinderResultsTable.getItems();
        if (rowList == null || rowList.size() <= 0) {
            ToolboxFunctions.openAlert("Please populate results first");
            return;
        }
        File file = null;
        Date now = new Date();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

        String fileName = "CustomizationFinderReport-" + selectedConnection.getHostName() + "-" + format.format(now) + ".csv";
        //Header line
        StringBuffer sb = new StringBuffer();
        sb.append("\"Type\",\"Name\",\"Customization Type\",\"Meta Data\",\"Last Update\"\n");

        for (CustomizationFinderRow row : rowList) {
            String type = row.getObjectType().replaceAll("\"", "\\\"");
            String name = row.getName().replaceAll("\"", "\\\"");
            String customizationType = row.getCustomizationType().replaceAll("\"", "\\\"");
            String metaData = row.getMeta().replaceAll("\"", "\\\"");
            String lastUpdate = row.getLastUpdate().replaceAll("\"", "\\\"");

            sb.append("\"" + type + "\"");
            sb.append(",\"" + name + "\"");
            sb.append(",\"" + customizationType + "\"");
            sb.append(",\"" + metaData + "\"");
            sb.append(",\"" + lastUpdate + "\"");
            sb.append("\n");
        }
        FileChooser fileChooser = new FileChooser();
        fileChooser.setInitialFileName(fileName);
        fileChooser.setTitle("Save Attachment");
        file = fileChooser.showSaveDialog(null);
        if (file != null) {
            try {
                FileOutputStream fos = new FileOutputStream(file.toString());
                fos.write(sb.toString().getBytes(Charset.forName("UTF-8")));
                fos.close();
            } catch (IOException e) {
                updateStatusText("IOException writing output file: " + e.getMessage(), "Error");
            }
        }
    }

    @FXML
    private void handleDBSizeGetNewInstance() {
        // Clears the instance choice and the selected instance so the table is treated as new,
        // unsaved results. The query runs on its own thread, and the status bar follows the task's
        // messages through the binding.
        if (connectionSelected(true)) {
            dbSizeInstanceChoiceBox.getSelectionModel().clearSelection();
            DBCommands dbCommands = new DBCommands(this, selectedConnection.getConn());
            statusBar.textProperty().bind(dbCommands.messageProperty());
            Thread dbThread = new Thread(dbCommands);
            dbThread.start();
            selectedInstance = null;
        }
    }

    /**
     * Called from the background DBCommands thread, so all table and label changes are posted to
     * the JavaFX thread through Platform.runLater.
     */
    public void handleDBSizeTableRefresh(ObservableList<APLDBSizeForm> formList) {
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                // The sort order is read before the items are replaced so that a column order the
                // user already chose is kept; the form name default below is only added when no
                // sort order exists.
                List<TableColumn<APLDBSizeForm, ?>> currentSortOrder = dbSizeResultsTable.getSortOrder();

                dbSizeResultsTable.getItems().setAll(formList);
                if (currentSortOrder == null || currentSortOrder.size() == 0) {
                    formNameColumn.setSortType(TableColumn.SortType.ASCENDING);
                    dbSizeResultsTable.getSortOrder().add(formNameColumn);
                }

                recordCountLabel.setText(DBCommands.getStats(formList));
                JavaFXFunctions.resizeColumns(dbSizeResultsTable);
                // Sorting runs last, after the new items and any default sort column are in place.
                dbSizeResultsTable.sort();
            }
        });
        // Fresh results come from no saved instance, so this clears it, and
        // handleDBSizeSaveCurrentInstance will then accept them as a new instance.
        selectedInstance = null;
    }

    /**
     * Loads the saved instance whose formatted date matches the choice box text. The first match
     * wins; if nothing matches, the table and selectedInstance are left as they were.
     */
    @FXML
    private void handleDBSizeInstanceChoiceBox() {
        String selected = dbSizeInstanceChoiceBox.getSelectionModel().getSelectedItem();
        for (InstanceRecord cur : irList) {
            if (cur.getFormattedDate().equals(selected)) {
                dbSizeResultsTable.getItems().clear();
                // The saved payload is an untyped object; each element is cast to APLDBSizeForm
                // when it is added to the table.
                List<?> formList = (List<?>) cur.getO();
                for (Object form : formList) {
                    dbSizeResultsTable.getItems().add((APLDBSizeForm)form);
                }
                // Remembering the loaded instance is what makes a later save report that it is
                // already saved, and it lets delete know which row to remove.
                selectedInstance = cur;
                recordCountLabel.setText(DBCommands.getStats(formList));
                JavaFXFunctions.resizeColumns(dbSizeResultsTable);
                dbSizeResultsTable.sort();
                return;
            }
        }
    }

    /**
     * Saves only results that did not come from a stored instance: selectedInstance must be null
     * and the table must have at least one row.
     */
    @FXML
    private void handleDBSizeSaveCurrentInstance() {
        if (connectionSelected(true)) {
            if (selectedInstance == null) {
                ObservableList<APLDBSizeForm> dbSizeFormResults = dbSizeResultsTable.getItems();
                if (dbSizeFormResults.size() == 0) {
                    updateStatusText("No Records to Save to instance", "Info");
                    return;
                }
                // The observable items are copied into a plain ArrayList, and that list is what
                // InstanceRecord wraps and gets serialized.
                List<APLDBSizeForm> formList = new ArrayList<>();
                for (APLDBSizeForm form : dbSizeFormResults) {
                    formList.add(form);
                }
                InstanceRecord ir = new InstanceRecord(formList);
                try {
                    DBFunctions.execute("insert into Object (type,connectionkey,objectkey,value) values ('DBSizeResult','" +
                            selectedConnection.getKey() + "','" + ir.getKey() + "','" +
                            DBFunctions.serializeObject(ir) + "')");
                    // Reloads the choice box from the database and passes the new record's date
                    // along with it.
                    ToolboxFunctions.populateInstanceChoiceBox(selectedConnection, dbSizeInstanceChoiceBox, ir.getDate(),
                            irList, "DBSizeResult");
                } catch (IOException e) {
                    updateStatusText("Error saving Instance to db", "Error");
                }
            } else {
                ToolboxFunctions.openAlert("Current Instance already saved");
            }
        }
    }

    /**
     * Does nothing unless a connection is chosen and a saved instance is currently loaded.
     */
    @FXML
    private void handleDBSizeDeleteSelectedInstance() {
        if (!connectionSelected(true)) {
            return;
        }
        if (selectedInstance == null) {
            return;
        }
        DBFunctions.execute("delete from Object where type='DBSizeResult' and connectionkey='" +
                selectedConnection.getKey() + "' and objectkey='" + selectedInstance.getKey() + "'");

        // Passing null as the date reloads the choice box with no particular instance chosen after
        // the delete.
        ToolboxFunctions.populateInstanceChoiceBox(selectedConnection, dbSizeInstanceChoiceBox, null, irList,
                "DBSizeResult");
        // The table is emptied because its rows belonged to the deleted instance.
        dbSizeResultsTable.getItems().clear();
    }


    /**
     * Writes the DB size table as CSV. Only the form name is quoted; every other column is a plain
     * integer.
     */
    @FXML
    private void handleDBSizeExport() {
        ObservableList<APLDBSizeForm> formList = dbSizeResultsTable.getItems();
        if (formList == null || formList.size() <= 0) {
            ToolboxFunctions.openAlert("Please get DB Results first");
            return;
        }
        File file = null;
        Date now = new Date();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

        String fileName = "APLDBSizeReport-" + selectedConnection.getHostName() + "-" + format.format(now) + ".csv";
        //Header line
        StringBuffer sb = new StringBuffer();
        sb.append("\"Form Name\",\"Table ID\",\"Total Size (MB)\",\"Data Records\",\"Data Size (MB)\",\"Security Records\"," +
                "\"Security Size (MB)\",\"History Records\",\"History Size (MB)\",\"Attachment Records\",\"Attachment Size (MB)\"," +
                "\"Attachment Count\"\n");
        for (APLDBSizeForm form : formList) {
            String formName = form.getName().replaceAll("\"", "\\\"");
            int formID = form.getId();
            int tCount = form.getTCountInt();
            int sCount = form.getSCountInt();
            int hCount = form.getHCountInt();
            int bCount = form.getBCountInt();
            int bcCount = form.getBCCountInt();

            int tSize = form.getTSizeInt();
            int sSize = form.getTSizeInt();
            int hSize = form.getHSizeInt();
            int bSize = form.getBSizeInt();

            sb.append("\"" + formName + "\"");
            sb.append("," + formID);
            // The total size column is the sum of the four size values for the row, so with sizes
            // of 10, 2, 3 and 5 it shows 20.
            sb.append("," + (tSize + sSize + hSize + bSize));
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

        FileChooser fileChooser = new FileChooser();
        fileChooser.setInitialFileName(fileName);
        fileChooser.setTitle("Save Attachment");
        file = fileChooser.showSaveDialog(null);
        if (file != null) {
            try {
                FileOutputStream fos = new FileOutputStream(file.toString());
                fos.write(sb.toString().getBytes(Charset.forName("UTF-8")));
                fos.close();
            } catch (IOException e) {
                updateStatusText("IOException writing output file: " + e.getMessage(), "Error");
            }
        }
    }

    @FXML
    private void handleDBSizeCopyTableName() {
        APLDBSizeForm form = dbSizeResultsTable.getSelectionModel().getSelectedItem();
        final Clipboard clipboard = Clipboard.getSystemClipboard();
        final ClipboardContent content = new ClipboardContent();
        content.putString(form.getName());
        clipboard.setContent(content);
    }

    @FXML
    private void handleDBSizeCopyTableID() {
        APLDBSizeForm form = dbSizeResultsTable.getSelectionModel().getSelectedItem();
        final Clipboard clipboard = Clipboard.getSystemClipboard();
        final ClipboardContent content = new ClipboardContent();
        content.putString(String.valueOf(form.getId()));
        clipboard.setContent(content);
    }

    /**
     * Fetches details for the selected form on a background thread. The result arrives later
     * through openDBSizeFormDetailAlert.
     */
    @FXML
    private void handleDBSizeFormDetails() {
        if (connectionSelected(true)) {
            APLDBSizeForm form = dbSizeResultsTable.getSelectionModel().getSelectedItem();
            DBCommands dbCommands = new DBCommands(this, selectedConnection.getConn(),
                    form.getName(), form.getId());
            Thread dbThread = new Thread(dbCommands);
            statusBar.textProperty().bind(dbCommands.messageProperty());
            dbThread.start();
        }
    }

    /**
     * This can be called from a worker thread, so building and showing the dialog is posted to the
     * JavaFX thread. The four date lines, both in the dialog and in the log, appear only when the
     * map has a "Min" key.
     */
    public void openDBSizeFormDetailAlert(final Map<String, String> formMap) {
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                String formName = formMap.get("FormName");
                String formID = formMap.get("FormID");
                String content = "Form Name:\t\t\t" + formName + "\n" +
                        "Form ID:\t\t\t\t" + formID;
                if (formMap.containsKey("Min")) {
                    content += "\nOldest Create Date:\t\t" + formMap.get("Min") +
                            "\nNewest Create Date:\t" + formMap.get("Max") +
                            "\nOldest Modified Date:\t" + formMap.get("MinM") +
                            "\nNewest Modified Date:\t" + formMap.get("MaxM");
                }
                logger.info("Form Details: " + formName + " (" + formID + ")");
                if (formMap.containsKey("Min")) {
                    logger.info("Oldest Create Date: " + formMap.get("Min"));
                    logger.info("Newest Create Date: " + formMap.get("Max"));
                    logger.info("Oldest Modified Date: " + formMap.get("MinM"));
                    logger.info("Newest Modified Date: " + formMap.get("MaxM"));
                }
                TextArea textArea = new TextArea(content);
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

    @FXML
    public void handleEscTimelineRefresh(){
        if (!connectionSelected(true)) {
            return;
        }

        // The timeline list is built on a separate thread, and the status bar is bound to that
        // task's progress messages.
        EscTimelineTask escTimeline = new EscTimelineTask(this, "generateList");

        statusBar.textProperty().bind(escTimeline.messageProperty());
        Thread escTimelineThread = new Thread(escTimeline);
        escTimelineThread.start();
    }

    @FXML
    public void handleEscTimelineOpenFormList() {
        if (!connectionSelected(true)) {
            return;
        }
        // The predicate starts as always true, so every form stays visible until text is typed
        // into the editor. The listener then narrows the list through filterEscFormList.
        FilteredList<String> filteredItems = new FilteredList<>(escTimelineFormChoiceBox.getItems(), p -> true);
        escTimelineFormChoiceBox.getEditor().textProperty().addListener((obs, oldValue, newValue) ->
            filterEscFormList(filteredItems, obs, oldValue, newValue)
        );
        escTimelineFormChoiceBox.setItems(filteredItems);
    }

    @FXML
    public void handleEscDetails() {
        APLEscRun selectedEscRun = escTimelineTable.getSelectionModel().getSelectedItem();
        APLEsc aplEsc = selectedEscRun.getAPLEsc();
        StringBuilder sb = new StringBuilder();
        sb.append("Name: " + aplEsc.getName() + "\n");
        for (String formName : aplEsc.getFormList()) {
            sb.append("\tAssociated Form: " + formName);
            if (formName.equals(aplEsc.getPrimaryForm())) {
                sb.append(" (Primary)");
            }
            sb.append("\n");
        }
        sb.append("\tQualification: " + aplEsc.getQual() + "\n");
        sb.append("\tType: " + aplEsc.getType() + "\n");
        sb.append("\tFrequency: " + aplEsc.getTypeString() + "\n");

        TextArea textArea = new TextArea(sb.toString());
        textArea.setEditable(false);
        textArea.setWrapText(true);

        GridPane gridPane = new GridPane();
        gridPane.setMaxWidth(Double.MAX_VALUE);
        gridPane.add(textArea, 0, 0);

        Alert alert = new Alert(Alert.AlertType.INFORMATION);
        alert.setTitle(aplEsc.getName() + " Details");
        alert.getDialogPane().setContent(gridPane);

        alert.showAndWait();

    }

    @FXML
    private void handleEscRuntimeFileSelection() {
        FileChooser fileChooser = new FileChooser();
        File selectedFile = fileChooser.showOpenDialog(null);
        if (selectedFile != null) {
            escRuntimeFileLocation.setText(selectedFile.getAbsolutePath());
        }
    }

    /**
     * The date format and locale are stored in shared constants before the log is parsed, so the
     * parsing that follows uses them. The locale box shows display names, and sortedLocale maps
     * each one to the value that gets stored.
     */
    @FXML
    private void handleEscRuntimeProcessLog() {
        String locale = sortedLocale.get(escRuntimeLocaleComboBox.getSelectionModel().getSelectedItem());
        APLToolboxConstants.escDateFormat = escRuntimeDateFormatTextField.getText();
        updateStatusText("Parsing Escalation log with date format: " + APLToolboxConstants.escDateFormat, "Debug");
        APLToolboxConstants.locale = locale;
        updateStatusText("Parsing Escalation log with Locale: " + APLToolboxConstants.locale, "Debug");
        updateStatusText("Parsing log: " + escRuntimeFileLocation.getText(), "Debug");
        aplEscRunList = ToolboxFunctions.populateEscRunTable(escRuntimeFileLocation.getText());

        // The filter rebuilds the table from the newly parsed list, and the sort is applied after
        // that.
        handleEscRuntimeFilter();
        handleEscRuntimeSort();
    }

    /**
     * Rebuilds the runtime table from aplEscRunList. While the checkbox is ticked, runs with zero
     * records are left out; otherwise every run is shown.
     */
    @FXML
    private void handleEscRuntimeFilter() {
        escRuntimeTable.getItems().clear();
        for (APLEscRun aplEscRun : aplEscRunList) {
            if (escRuntimeFilterZeroCheckBox.isSelected() && aplEscRun.getRecords() > 0) {
                escRuntimeTable.getItems().add(aplEscRun);
            } else if (!escRuntimeFilterZeroCheckBox.isSelected()) {
                escRuntimeTable.getItems().add(aplEscRun);
            }
        }
        JavaFXFunctions.resizeColumns(escRuntimeTable);
    }

    /**
     * These start as placeholder instances and are replaced by the injected nodes when the FXML is
     * loaded.
     */
    @FXML
    private TableView<CustomizationFinderRow> customizationFinderResultsTable = new TableView<>();

    @FXML
    private ChoiceBox<String> dbSizeInstanceChoiceBox = new ChoiceBox<>();

    @FXML
    private TableView<APLDBSizeForm> dbSizeResultsTable = new TableView<>();

    @FXML
    private TableColumn<APLDBSizeForm, String> formNameColumn = new TableColumn<APLDBSizeForm, String>();

    @FXML
    private Label recordCountLabel = new Label();

    @FXML
    public ComboBox<String> escTimelineFormChoiceBox = new ComboBox<>();

    @FXML
    public TableView<APLEscRun> escTimelineTable = new TableView<APLEscRun>();

    @FXML
    private TextField escRuntimeDateFormatTextField = new TextField();

    @FXML
    private ComboBox<String> escRuntimeLocaleComboBox = new ComboBox<>();

    @FXML
    private TextField escRuntimeFileLocation = new TextField();

    @FXML
    private CheckBox escRuntimeFilterZeroCheckBox = new CheckBox();

    @FXML
    private TableView<APLEscRun> escRuntimeTable = new TableView<>();

    @FXML
    Label statusBar = new Label();
}
