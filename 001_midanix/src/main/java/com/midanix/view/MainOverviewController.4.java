package com.midanix.view;
import com.midanix.connection.model.APLConnection;
import com.midanix.functions.DBFunctions;
import com.midanix.functions.JavaFXFunctions;
import com.midanix.functions.ToolboxFunctions;
import com.midanix.stringconverter.model.APLStringConverterID;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import javafx.beans.binding.Bindings;
import javafx.collections.ObservableList;
import javafx.collections.transformation.FilteredList;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ListView;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.RadioButton;
import javafx.scene.control.Slider;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleGroup;
import javafx.scene.control.TreeView;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;
import javafx.stage.FileChooser;

public class MainOverviewController {

    @FXML
    private TableView<APLConnection> connectionTable = new TableView<>();

    @FXML
    private TreeView<String> leftTreeView = new TreeView<>();

    private List<String> regularFormNameList = new ArrayList<String>();

    private APLConnection selectedConnection;

    @FXML
    private ChoiceBox<String> serverChoiceBox = new ChoiceBox<>();

    @FXML
    private Button stringConverterCancelButton = new Button();

    @FXML
    private Text stringConverterCurrentFormNameText = new Text();

    @FXML
    private Text stringConverterCurrentFormRemainingEntriesText = new Text();

    @FXML
    private Text stringConverterCurrentFormTotalEntriesText = new Text();

    @FXML
    private Slider stringConverterDelaySlider = new Slider();

    @FXML
    private Text stringConverterDelayText = new Text();

    @FXML
    private TextField stringConverterFieldSelectionTextField = new TextField();

    @FXML
    private ToggleGroup stringConverterFieldSelectionToggle = new ToggleGroup();

    @FXML
    private ComboBox<String> stringConverterFormListComboBox = new ComboBox<String>();

    @FXML
    private ProgressBar stringConverterFormProgressBar = new ProgressBar();

    @FXML
    private ToggleGroup stringConverterFormSelectionToggle = new ToggleGroup();

    @FXML
    private VBox stringConverterFormSelectionVBox = new VBox();

    @FXML
    private TableView<String> stringConverterFormTable = new TableView<String>();

    @FXML
    private Button stringConverterHideOptionsButton = new Button();

    @FXML
    private ListView<String> stringConverterLogDetailsListView = new ListView<>();

    @FXML
    private TextField stringConverterNewLoginID = new TextField();

    @FXML
    private TextField stringConverterOldLoginID = new TextField();

    @FXML
    private TableView<APLStringConverterID> stringConverterOldNewIDTable = new TableView<APLStringConverterID>();

    @FXML
    private VBox stringConverterOptionsVBox = new VBox();

    @FXML
    private ProgressBar stringConverterOverallProgressBar = new ProgressBar();

    @FXML
    private Text stringConverterOverallRemainingEntriesText = new Text();

    @FXML
    private Text stringConverterOverallTotalEntriesText = new Text();

    @FXML
    private Button stringConverterPauseButton = new Button();

    @FXML
    private CheckBox stringConverterSimulationCheckBox = new CheckBox();

    @FXML
    private Text stringConverterSimulationTextField = new Text();

    @FXML
    private Button stringConverterStartButton = new Button();

    private StringConverterTask stringConverterTask;

    @FXML
    private VBox stringConverterUpdateTypeMultipleVBox = new VBox();

    @FXML
    private ToggleGroup stringConverterUpdateTypeToggle = new ToggleGroup();

    @FXML
    private VBox stringConverterUpdateTypeVBox = new VBox();


    /**
     * Save APLConnection. Builds the SQL statement needed to save the connection
     * and, if update is true, runs it against the database.
     *
     * @param connection APLConnection
     * @param update boolean
     *
     * @return String
     */
    private String handleSaveConnection(APLConnection connection, boolean update) {
        String sql = "";

        // Only connections flagged as edited produce SQL. For any other connection the method
        // returns an empty string, and nothing runs even when update is true.
        if (connection.isEdited()) {
            List<Map<String,Object>> resultMap = DBFunctions.query("connectionkey", "Object", "type='APLConnection' and connectionkey='" + sqlText(connection.getKey()) + "'");
            if (resultMap != null) {
                // The edited flag is cleared as soon as the lookup returns a list, before
                // serialization. It therefore stays cleared even when building the statement below
                // fails and sql stays empty.
                connection.clearEdited();

                // Build the SQL to insert or update the connection as needed
                if (resultMap.size() > 0) {
                    updateStatusText("APLConnection with ConnectionKey " + connection.getKey() + " found, updating", "Debug");
                    try {
                        sql = "update Object set value='" + sqlText(DBFunctions.serializeObject(connection)) + "' where type='APLConnection' and connectionkey='" + sqlText(connection.getKey()) + "'";
                    } catch (IOException e) {
                        // sql stays empty here, so nothing is executed for this connection.
                        updateStatusText("Error updating APLConnection with key '" + connection.getKey() + "', update aborted", "Error");
                    }
                } else {
                    updateStatusText("APLConnection with ConnectionKey " + connection.getKey() + " NOT found, creating new", "Debug");
                    try {
                        sql = "insert into Object (type,connectionkey,value) values ('APLConnection','" + sqlText(connection.getKey()) + "','" + sqlText(DBFunctions.serializeObject(connection)) + "')";
                    } catch (IOException e) {
                        updateStatusText("Error creating APLConnection with key '" + connection.getKey() + "', not inserting into DB", "Error");
                    }
                }
            } else {
                updateStatusText("Search for APLConection for ConnectionKey '" + connection.getKey() + "' returned null results", "Error");
            }
        }

        // Only runs when update is requested. handleSaveConnectionList passes false and runs the
        // returned statements itself as one batch.
        if (update && !sql.isEmpty()) {
            DBFunctions.execute(sql);
        }

        return sql;
    }


    /**
     * Render a value as the content of a single-quoted SQL string literal.
     *
     * @param value Object
     *
     * @return String
     */
    private static String sqlText(Object value) {
        // Doubles every single quote so the value can sit inside '...'. For example, it's becomes
        // it''s. A null value becomes the text null through String.valueOf.
        return String.valueOf(value).replace("'", "''");
    }


    /**
     * Save a list of APLConnections
     *
     * @param connectionList List<APLConnection>
     */
    private void handleSaveConnectionList(List<APLConnection> connectionList) {
        List<String> sqlList = new ArrayList<String>();

        // Connections without a host name or user name are left out of the batch.
        for (APLConnection connection : connectionList) {
            if (connection.getHostName() != null && connection.getUserName() != null) {
                sqlList.add(handleSaveConnection(connection, false));
            }
        }

        if (sqlList.size() > 0) {
            // All collected statements go to the database in one execute call.
            DBFunctions.execute(sqlList);
        }

        // The table is reloaded from the database after the write, then reordered, refreshed and
        // resized.
        ToolboxFunctions.populateConnectionsTable(connectionTable, serverChoiceBox);
        reorderConnectionTable();
        connectionTable.refresh();

        JavaFXFunctions.resizeColumns(connectionTable);
    }


    /**
     * Handle change of server in ChoiceBox
     */
    @FXML
    private void handleServerChoiceBox() {
        String selected = serverChoiceBox.getSelectionModel().getSelectedItem();

        // The first connection whose name equals the chosen item wins. If none matches,
        // selectedConnection keeps its previous value.
        for (APLConnection cur : connectionTable.getItems()) {
            if (cur.getName().equals(selected)) {
                selectedConnection = cur;
                break;
            }
        }

        // Clear and reselect the current tree item
        int seletedTreeItem = leftTreeView.getSelectionModel().getSelectedIndex();
        leftTreeView.getSelectionModel().clearSelection();
        leftTreeView.getSelectionModel().select(seletedTreeItem);
    }


    /**
     * Handle the Set Default Connection button
     */
    @FXML
    private void handleSetDefaultConnection() {
        APLConnection selected = connectionTable.getSelectionModel().getSelectedItem();
        if (selected != null) {
            List<APLConnection> connectionList = new ArrayList<APLConnection>();

            selected.setDefaultRecord(true);
            connectionList.add(selected);

            // Compared by identity. Every other connection in the table is set to non-default and
            // passed on, so only the selected one keeps the default flag.
            for (APLConnection connection : connectionTable.getItems()) {
                if (connection != selected) {
                    connection.setDefaultRecord(false);
                    connectionList.add(connection);
                }
            }
            this.handleSaveConnectionList(connectionList);
        }
    }


    @FXML
    private void handleStringConverterAddAllForm() {
        stringConverterFormTable.getItems().clear();

        // Once handleStringConverterOpenFormList has run, the combo box items are the
        // FilteredList, so this copies only the forms that match the current editor text. The
        // table is cleared first, so earlier picks are replaced, not merged.
        stringConverterFormTable.getItems().addAll(stringConverterFormListComboBox.getItems());
        JavaFXFunctions.resizeColumns(stringConverterFormTable);
    }


    @FXML
    private void handleStringConverterAddForm() {
        String selected = stringConverterFormListComboBox.getSelectionModel().getSelectedItem();
        if (selected != null && !selected.isEmpty()) {
            stringConverterAddFormToStringConverterList(selected, true);
        }
    }


    @FXML
    private void handleStringConverterAddLoginID() {
        String oldValue = stringConverterOldLoginID.getText();
        String newValue = stringConverterNewLoginID.getText();

        stringConverterAddLoginID(oldValue, newValue, true);
    }


    @FXML
    private void handleStringConverterCancel() {
        // Pause is lifted before cancelling, so the task is not left paused once cancelled.
        stringConverterTask.changePause(false);
        stringConverterTask.cancel();
    }


    @FXML
    private void handleStringConverterCheck() {
    }


    @FXML
    private void handleStringConverterClearLogDetails() {
        stringConverterLogDetailsListView.getItems().clear();
    }


    @FXML
    private void handleStringConverterDelaySlider() {
        // The cast truncates, so a slider value of 250.7 shows as Delay (250ms).
        stringConverterDelayText.setText("Delay (" + (int)stringConverterDelaySlider.getValue() + "ms)");
    }


    @FXML
    private void handleStringConverterExportLogDetails() {
        ObservableList<String> logItemsList = stringConverterLogDetailsListView.getItems();
        if (logItemsList != null && logItemsList.size() > 0) {
            File file = null;
            Date now = new Date();
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            // The default name follows StringConverterLog-<host>-yyyy-MM-dd.log, with the host
            // taken from selectedConnection.
            String fileName = "StringConverterLog-" + selectedConnection.getHostName() + "-" + format.format(now) + ".log";

            StringBuffer sb = new StringBuffer();
            for (String row : logItemsList) {
                // Every row, including the last, ends with the platform line separator.
                sb.append(row + System.lineSeparator());
            }

            FileChooser fileChooser = new FileChooser();
            fileChooser.setInitialFileName(fileName);
            fileChooser.setTitle("Save Log");
            file = fileChooser.showSaveDialog(null);

            if (file != null) {
                try {
                    FileOutputStream fos = new FileOutputStream(file.toString());
                    // Written as UTF-8 regardless of the platform default charset.
                    fos.write(sb.toString().getBytes(Charset.forName("UTF-8")));
                    fos.close();
                } catch (IOException e) {
                    this.updateStatusText("IOException writing output file: " + e.getMessage(), "Error");
                }
            }
        } else {
            ToolboxFunctions.openAlert("Please run tool first");
        }
    }


    @FXML
    private void handleStringConverterFieldSelection() {
        // Branches on the radio button's label text, so a label changed in FXML must be changed
        // here too. An unmatched label changes nothing.
        String radioSelected = ((RadioButton) stringConverterFieldSelectionToggle.getSelectedToggle()).getText();

        switch(radioSelected) {
            case "All Fields":
                // setManaged(false) also takes the field out of layout so it uses no space. The
                // text is cleared so an old field list is not kept.
                stringConverterFieldSelectionTextField.setVisible(false);
                stringConverterFieldSelectionTextField.setManaged(false);
                stringConverterFieldSelectionTextField.clear();
                break;
            case "Specific Field ID(s)":
                stringConverterFieldSelectionTextField.setVisible(true);
                stringConverterFieldSelectionTextField.setManaged(true);
                break;
        }
    }


    @FXML
    private void handleStringConverterFormSelection() {
        String radioSelected = ((RadioButton) stringConverterFormSelectionToggle.getSelectedToggle()).getText();

        switch(radioSelected) {
            case "All Forms":
                stringConverterFormSelectionVBox.setVisible(false);
                stringConverterFormSelectionVBox.setManaged(false);
                break;
            case "Specific Forms":
                // The form name list is loaded only when specific forms are chosen.
                populateRegularFormNameList(false, true, null);
                stringConverterFormSelectionVBox.setVisible(true);
                stringConverterFormSelectionVBox.setManaged(true);
                break;
        }
    }


    @FXML
    private void handleStringConverterHideOptions() {
        // The button caption holds the shown/hidden state, so the caption set elsewhere must match
        // "Hide Options" exactly.
        if (stringConverterHideOptionsButton.getText().equals("Hide Options")) {
            stringConverterHideOptions();
        } else {
            stringConverterShowOptions();
        }
    }


    /**
     * Open filechooser, select file. Read file and populate form list.
     */
    @FXML
    private void handleStringConverterImportForm() {
        FileChooser fileChooser = new FileChooser();
        File selectedFile = fileChooser.showOpenDialog(null);

        if (selectedFile != null) {
            BufferedReader input = null;

            try {
                input = new BufferedReader(new FileReader(selectedFile));

                String line = null;
                while ((line = input.readLine()) != null) {
                    // Each line is matched whole, case-sensitively and untrimmed, against the
                    // loaded form names. Unknown names and lines with stray spaces are dropped
                    // without notice.
                    if (regularFormNameList.contains(line)) {
                        // Forms are added with false, and the list is refreshed once after the
                        // whole file has been read.
                        stringConverterAddFormToStringConverterList(line, false);
                    }
                }

                refreshStringConverterFormList();
            } catch(Exception e) {
                this.updateStatusText("Error processing import file: " + e.getMessage(), "Error");
            } finally {
                try {
                    if (input != null) {
                        input.close();
                    }
                } catch (IOException ioe) {
                    // do nothing
                }
            }
        }
    }


    /**
     * Open filechooser, select file. Read file and populate login id list.
     */
    @FXML
    private void handleStringConverterImportLoginID() {
        FileChooser fileChooser = new FileChooser();
        File selectedFile = fileChooser.showOpenDialog(null);

        if (selectedFile != null) {
            BufferedReader input = null;

            try {
                input = new BufferedReader(new FileReader(selectedFile));

                String line = null;
                while ((line = input.readLine()) != null) {
                    // Lines starting with # are treated as comments. Lines without a comma are
                    // ignored without any message.
                    if (!line.startsWith("#") && line.contains(",")) {
                        // split drops trailing empty strings, so a line such as old1, with nothing
                        // after the comma yields one token and is skipped. Only the first two
                        // tokens are used, and quotes are removed anywhere in them: "old1","new1"
                        // maps old1 to new1.
                        String[] tokens = line.split(",");

                        if (tokens.length >= 2) {
                            String from = tokens[0].replace("\"","");
                            String to = tokens[1].replace("\"","");
                            // Pairs are added with false, and the table is refreshed once after
                            // the whole file has been read.
                            stringConverterAddLoginID(from, to, false);
                        }
                    }
                }

                refreshOldNewValueTable();
            } catch(Exception e) {
                this.updateStatusText("Error processing import file: " + e.getMessage(), "Error");
            } finally {
                try {
                    if (input != null) {
                        input.close();
                    }
                } catch (IOException ioe) {
                    // do nothing
                }
            }
        }
    }


    /**
     * Handle opening of the String Converter form list
     */
    @FXML
    public void handleStringConverterOpenFormList() {
        if (connectionSelected(true)) {

            // Wrap the original list in a filtered list
            FilteredList<String> filteredItems = new FilteredList<String>(stringConverterFormListComboBox.getItems(), i -> true);

            // Add change listener
            stringConverterFormListComboBox.getEditor().textProperty().addListener((obs, oldValue, newValue) -> {
                filterStringConverterFormList(filteredItems, obs, oldValue, newValue);
            });

            // Update the view
            stringConverterFormListComboBox.setItems(filteredItems);
        }
    }


    @FXML
    private void handleStringConverterPause() {

        // The caption shows the next action: Resume while paused, Pause while running.
        if (stringConverterTask.pause) {
            this.updateStatusText("Process Resumed", "Info");
            stringConverterTask.changePause(false);
            stringConverterPauseButton.setText("Pause");
        } else {
            this.updateStatusText("Process Paused", "Info");
            stringConverterTask.changePause(true);
            stringConverterPauseButton.setText("Resume");
        }
    }


    @FXML
    private void handleStringConverterRemoveForm() {
        int selected = stringConverterFormTable.getSelectionModel().getSelectedIndex();

        // getSelectedIndex returns -1 when nothing is selected.
        if (selected >= 0) {
            stringConverterFormTable.getItems().remove(selected);
        }
    }


    @FXML
    private void handleStringConverterRemoveLoginID() {
        int selected = stringConverterOldNewIDTable.getSelectionModel().getSelectedIndex();

        if (selected >= 0) {
            stringConverterOldNewIDTable.getItems().remove(selected);
        }
    }


    @FXML
    private void handleStringConverterResetForm() {
        populateRegularFormNameList(true, true, null);
        stringConverterFormTable.getItems().clear();
    }


    @FXML
    private void handleStringConverterSimulation() {
        if (stringConverterSimulationCheckBox.isSelected()) {
            stringConverterSimulationTextField.setVisible(true);
        } else {
            stringConverterSimulationTextField.setVisible(false);
        }
    }


    @FXML
    private void handleStringConverterStart() {
        if (connectionSelected(true)) {
            long convertStart = ToolboxFunctions.startTimer();

            // Set controls
            stringConverterUpdateTypeVBox.setDisable(true);
            stringConverterOptionsVBox.setDisable(true);
            stringConverterStartButton.setDisable(true);

            stringConverterPauseButton.setDisable(false);
            stringConverterCancelButton.setDisable(false);
            stringConverterSimulationCheckBox.setDisable(true);

            stringConverterHideOptions();
            // Clearing the log here means a later export holds only the latest run.
            handleStringConverterClearLogDetails();

            stringConverterTask = new StringConverterTask();

            Thread thread = new Thread(stringConverterTask);

            // Bind progress fields to the task
            stringConverterCurrentFormNameText.textProperty().bind(stringConverterTask.currentFormName);
            stringConverterCurrentFormTotalEntriesText.textProperty().bind(Bindings.convert(stringConverterTask.currentFormTotalEntries));
            stringConverterCurrentFormRemainingEntriesText.textProperty().bind(Bindings.convert(stringConverterTask.currentFormRemainingEntries));
            stringConverterFormProgressBar.progressProperty().bind(stringConverterTask.currentFormProgressBar);

            stringConverterOverallTotalEntriesText.textProperty().bind(Bindings.convert(stringConverterTask.overallTotalEntries));
            stringConverterOverallRemainingEntriesText.textProperty().bind(Bindings.convert(stringConverterTask.overallRemainingEntries));
            stringConverterOverallProgressBar.progressProperty().bind(stringConverterTask.overallProgressBar);

            // Handlers are attached before thread.start() so that even a task that ends at once
            // still reaches them. convertStart lets each handler measure the run time.
            stringConverterTask.setOnSucceeded(evt -> onStringConverterSucceeded(convertStart, evt));
            stringConverterTask.setOnFailed(evt -> onStringConverterFailed(convertStart, evt));
            stringConverterTask.setOnCancelled(evt -> onStringConverterCancelled(convertStart, evt));

            thread.start();
        }
    }


    @FXML
    private void handleStringConverterUpdateType() {
        String radioSelected = ((RadioButton) stringConverterUpdateTypeToggle.getSelectedToggle()).getText();

        switch(radioSelected) {
            case "Single":
                // setManaged(false) removes the box from layout as well as hiding it.
                stringConverterUpdateTypeMultipleVBox.setVisible(false);
                stringConverterUpdateTypeMultipleVBox.setManaged(false);
                break;
            case "Multiple":
                stringConverterUpdateTypeMultipleVBox.setVisible(true);
                stringConverterUpdateTypeMultipleVBox.setManaged(true);
                break;
        }
    }


    /**
     * Handler for the Verify Connection button. Verifies the selected
     * connection and saves it.
     */
    @FXML
    private void handleVerifyConnection() {
        APLConnection selected = connectionTable.getSelectionModel().getSelectedItem();

        if (selected != null) {
            selected.verifyConnection();
            // Saved with update true, so the statement runs at once. It still only writes when the
            // connection is flagged as edited.
            handleSaveConnection(selected, true);
        }

        // Refreshed even when nothing is selected.
        connectionTable.refresh();
    }
}
