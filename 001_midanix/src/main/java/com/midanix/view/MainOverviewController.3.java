package com.midanix.view;
import com.midanix.connection.model.APLConnection;
import com.midanix.escalation.model.APLEscRun;
import com.midanix.escalation.model.EscTimelineTask;
import com.midanix.functions.DBFunctions;
import com.midanix.functions.JavaFXFunctions;
import com.midanix.functions.ToolboxFunctions;
import com.midanix.model.APLToolboxConstants;
import com.midanix.model.MyAlert;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import javafx.collections.transformation.FilteredList;
import javafx.fxml.FXML;
import javafx.scene.control.Alert;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleGroup;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.text.Text;
import javafx.stage.FileChooser;

public class MainOverviewController {
    /**
     * Null until a log has been processed, and handleEscRuntimeFilter iterates it, so the filter
     * needs a parsed log first.
     */
    private List<APLEscRun> aplEscRunList;
    @FXML
    public ComboBox<String> escTimelineFormChoiceBox = new ComboBox<>();
    @FXML
    private TableView<APLConnection> connectionTable = new TableView<>();
    @FXML
    private TextField escRuntimeDateFormatTextField = new TextField();
    @FXML
    private TableColumn<APLEscRun, String> escRuntimeDurationColumn = new TableColumn<>();
    @FXML
    private TableColumn<APLEscRun, String> escRuntimeEndColumn = new TableColumn<>();
    @FXML
    private TableColumn<APLEscRun, String> escRuntimeEscNameColumn = new TableColumn<>();
    @FXML
    private TextField escRuntimeFileLocation = new TextField();
    @FXML
    private CheckBox escRuntimeFilterZeroCheckBox = new CheckBox();
    @FXML
    private ComboBox<String> escRuntimeLocaleComboBox = new ComboBox<>();
    @FXML
    private TableColumn<APLEscRun, String> escRuntimePoolColumn = new TableColumn<>();
    @FXML
    private TableColumn<APLEscRun, String> escRuntimeStartColumn = new TableColumn<>();
    @FXML
    private TableView<APLEscRun> escRuntimeTable = new TableView<>();
    @FXML
    private ToggleGroup escRuntimeToggleGroup = new ToggleGroup();
    @FXML
    private TreeView<String> leftTreeView = new TreeView<>();
    private APLConnection selectedConnection;
    @FXML
    private ChoiceBox<String> serverChoiceBox = new ChoiceBox<>();
    /**
     * Looked up by the display name selected in the locale combo box.
     */
    private Map<String, String> sortedLocale;
    @FXML
    Label statusBar = new Label();

    @FXML
    private void handleEscRuntimeFileSelection() {
        // The dialog is opened with no owner window.
        FileChooser fileChooser = new FileChooser();

        //Show open file dialog
        File selectedFile = fileChooser.showOpenDialog(null);

        // If the dialog is cancelled, the result is null and the field keeps its previous path.
        if (selectedFile != null) {
            escRuntimeFileLocation.setText(selectedFile.getAbsolutePath());
        }
    }

    @FXML
    private void handleEscRuntimeFilter() {
        // The table is rebuilt from aplEscRunList on every call, so clearing the checkbox brings
        // back rows hidden before. The list itself is never changed here.
        escRuntimeTable.getItems().clear();
        for (APLEscRun aplEscRun : aplEscRunList) {
            // A run is kept when the Filter Zero box is clear, or when it is ticked and the run
            // modified at least one record. A run with 0 records is dropped only while the box is
            // ticked. Example: runs with 0 and 3 records and the box ticked leave only the
            // 3-record run.
            if ((escRuntimeFilterZeroCheckBox.isSelected() && aplEscRun.getRecords() > 0) || !escRuntimeFilterZeroCheckBox.isSelected())
                escRuntimeTable.getItems().add(aplEscRun);
        }
        JavaFXFunctions.resizeColumns(escRuntimeTable);
    }

    @FXML
    private void handleEscRuntimeProcessLog() {
        // The combo box shows display names. sortedLocale maps the chosen name to the locale
        // string stored below.
        String locale = sortedLocale.get(escRuntimeLocaleComboBox.getSelectionModel().getSelectedItem());
        // The parse call below takes only the file path. The date format and locale are stored on
        // APLToolboxConstants first, because that is the only place this method puts them.
        APLToolboxConstants.escDateFormat = escRuntimeDateFormatTextField.getText();
        updateStatusText("Parsing Escalation log with date format: " + APLToolboxConstants.escDateFormat, "Debug");
        APLToolboxConstants.locale = locale;
        updateStatusText("Parsing Escalation log with Locale: " + APLToolboxConstants.locale, "Debug");
        updateStatusText("Parsing log: " + escRuntimeFileLocation.getText(), "Debug");
        aplEscRunList = ToolboxFunctions.populateEscRunTable(escRuntimeFileLocation.getText());
        // Filtering refills the table before sorting, so the chosen sort is applied to the new
        // rows.
        handleEscRuntimeFilter();
        handleEscRuntimeSort();
    }

    @FXML
    private void handleEscRuntimeSort() {
        // Needs a selected toggle, and every toggle in the group must be a RadioButton. With no
        // selection, getSelectedToggle returns null and getText throws.
        RadioButton selectedRadio = (RadioButton) escRuntimeToggleGroup.getSelectedToggle();
        String radioSelected = selectedRadio.getText();

        // Cleared first so columns from the previous choice do not stay on as earlier sort keys.
        escRuntimeTable.getSortOrder().clear();
        // The name column is appended last in the multi-column cases as a tie-breaker. Example:
        // two runs with the same start are ordered by name. A label matching no case leaves the
        // sort order empty, and the rows keep the order they were added in.
        switch (radioSelected) {
            case "Name":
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
            case "Duration":
                // Descending puts the longest-running escalation first.
                escRuntimeDurationColumn.sortTypeProperty().set(TableColumn.SortType.DESCENDING);
                escRuntimeTable.getSortOrder().add(escRuntimeDurationColumn);
                escRuntimeTable.getSortOrder().add(escRuntimeEscNameColumn);
        }
        escRuntimeTable.sort();
    }

    @FXML
    public void handleEscTimelineOpenFormList() {
        // Does nothing unless connectionSelected(true) returns true.
        if (connectionSelected(true)) {
            // Wraps the current items in a list that passes everything at first. Each edit of the
            // editor text then narrows it with a case-insensitive substring match. Example: typing
            // "ord" keeps "Order" and "Work Order".
            FilteredList<String> filteredItems = new FilteredList<>(escTimelineFormChoiceBox.getItems(), p -> true);
            escTimelineFormChoiceBox.getEditor().textProperty().addListener((observable, oldValue, newValue) -> {
                filteredItems.setPredicate(item -> {
                    // Null or empty items are kept whatever has been typed.
                    if (item == null || item.isEmpty()) {
                        return true;
                    }
                    String formName = item;
                    return formName.toLowerCase().contains(newValue.toLowerCase());
                });
            });
            // From here on, the combo box shows the filtered view rather than the original list.
            escTimelineFormChoiceBox.setItems(filteredItems);
        }
    }

    @FXML
    public void handleEscTimelineRefresh() {
        // Does nothing unless connectionSelected(true) returns true.
        if (connectionSelected(true)) {
            EscTimelineTask escTimeline = new EscTimelineTask(this, "generateList");
            // The status bar is bound to the task's message so progress shows while it runs. While
            // bound, its text cannot be set directly: JavaFX throws on setting a bound property.
            statusBar.textProperty().bind(escTimeline.messageProperty());
            // The task runs on its own thread so the JavaFX application thread stays free to draw
            // the UI during the work.
            Thread escTimelineThread = new Thread(escTimeline);
            escTimelineThread.start();
        }
    }

    @FXML
    private void handleHelpButton() {
        // Needs a selected tree item, because getValue is called on it directly. A tab name with
        // no case leaves the content text as it was.
        TreeItem<String> selectedTab = leftTreeView.getSelectionModel().getSelectedItem();
        MyAlert alert = new MyAlert(Alert.AlertType.INFORMATION);
        switch (selectedTab.getValue()) {
            case "Instructions":
                alert.setContentText("Pressing this button on any given tab should give you instructions on how to use the utility");
                break;
            case "Escalation Report":
                //TODO: Complete the section on the escalation report
                alert.setContentText("");
                break;
            case "Escalation Runtime":
                alert.setContentText("Escalation Runtime:\n" +
                        "This tool unlike most of them, does not connect to your Remedy Server, instead this tool analyzes an Escalation log file.\n" +
                        "Where the Escalation Timeline app analyzes predictive results of Escalation Run, this tool analyzes an actual runn of escalations.\n" +
                        "Because it's looking at an actual run, it can give you timings of how long the escalations ran and how often\n\n" +
                        "Filter Zero Record: This will remove any escalations that didn't end up modifying any records during their run\n" +
                        "Sort:\n" +
                        "\tEnd: Sort by the end date of the escalations\n" +
                        "\tStart: Sort by the start time of the escalations\n" +
                        "\tPool/Start: Sort first by Pool, then by Start time of the escalations\n" +
                        "\tName: Sort by escalation names\n" +
                        "\tDuration (Seconds): Sort by the longest running, descending\n\n" +
                        "Name: Name of the escalation\n" +
                        "Pool: Pool that the escalation ran in " +
                        "Form: Form that the escalation ran against (remember, escalations can run against more than one form)\n" +
                        "Records: # of records that were modified by the escalation run\n" +
                        "Records/s: The # of records per second that the escalation modified\n" +
                        "Start Date/Time: When the escalation started its execution\n" +
                        "End Date/Time: When the escalation finished its run\n" +
                        "Duration: How long the escalation took to run this iteration\n" +
                        "Note: This will give you details about the escalation that may indicate if the run was complete or not"
                );
                break;
            case "Escalation Timeline":
                alert.setContentText("Escalation Timeline:\n" +
                        "This tool is designed to connect to your AR Server and give you a predictive look at when escalations 'should' run on the server.\n" +
                        "The toolbar across the top is designed to give you filter capabilities to be able to look at specific places instead of across the entire system\n\n" +
                        "Form: If you want to filter your Escalations that run on a specific Form\n" +
                        "Type: You may want to look only at Interval or Time based escalations\n" +
                        "Pool: Allows you to filter on a specific Pool\n" +
                        "From Date: This value defaults to today's date, but can be set to any value you desire\n" +
                        "To Date: This value defaults to tomorrow, but can be set to any value after From Date\n" +
                        "Has Conflict: Due to the predictive nature of this tool, this will limit the output to escalations that would be scheduled to start at the same time in the same pool\n\n" +
                        "Escalation: This is the escalation Name\n" +
                        "Pool: The pool the escalation runs in\n" +
                        "Start Time: The time the escalation would predictively start\n" +
                        "Conflict: If this Escalation would potentially be in the same pool, and have the same start time as another escalation"
                );
                break;
            case "Connection Setup":
                alert.setContentText("Connection Setup:\n" +
                        "This is where you will define the connections that are used within the tool.\n" +
                        "Not every tool uses a connection to a server, but if the one you are using does, this is where you will define it\n" +
                        "You can either use the buttons at the top, or a right click on the table to manipulate the contents\n\n" +
                        "Alias: Each connection has an optional Alias that's used in the 'Current Connection' Drop down, if none is selected, the hostname is used\n" +
                        "Host Name: This can be any name recognizable to your machine that can resolve to the server IP, including an ip\n" +
                        "TCP Port: This is required, but if you are using Port Mapper, you can leave this as 0\n" +
                        "RPC Port: This defaults to 0, but if you want to connect to your AR Server on a specific RPC Port, you can specify it here\n" +
                        "Username: This is a required attribute and needs to be an Admin user\n" +
                        "Password: This needs to be the valid password for the user above\n" +
                        "TCP Verified: If Verified and the tool is able to connect, this will be true\n" +
                        "Default Connection: You don't need to specify a default, but if specified, it's the connection that shows up in the Current Connection drop down upon startup\n" +
                        "Message: During Validation, if there are problems, the Message column will be populated with additional details regarding the problem"
                );
                break;
            case "String Converter":
                alert.setContentText("String Converter:\n" +
                        "This tool was initially developed by Jordan Blake - jblake@mail.example and named 'Login Converter'.  When Jordan got out of the Remedy\n" +
                        "business I requested to keep the tool alive.  Since I gained access to the tool it has changed a bit, both in name\n" +
                        "and function but remains very similar at heart.  The purpose of this tool is to connect to your Remedy server and do\n" +
                        "conversions of one to many strings from one value to another.  This change is done via an API Merge call, which means that it's\n" +
                        "similar to the Data Import tool in how it communicates with the Remedy server for updates, but it does all of the find/replace for\n" +
                        "you.\n" +
                        "This tool will try to do an equals search to find any field that equals the 'Old Value' and change it to the 'New Value'.\n" +
                        "In certain circumstances (0 length fields) or if using any of the Match options instead of doing an equal search, it'll do a like search on the field\n" +
                        "to see if your 'Old Value' exists as specified, this can cause a performance impact on the overall speed of the query process.\n" +
                        "The query process can sometimes return more records than actually match your 'Old Value', but will make every attempt to not pull back every record in the table\n\n" +
                        "Update Type: You can do a Single old/new value, or you can specify Multiple with the ability to import a list of values to change from aCSV file\n" +
                        "Options:\n" +
                        "\tForm Selection: You can specify all, or specific forms that need to be updated, importing a list if desired\n" +
                        "\tField Selection: You can specify all fields on the specified forms, or specific fields (if they exist on the form in question)\n" +
                        "\tSimulation: If you want to perform all of the 'check' without all of the 'update', you can check this box, it'll perform all of\n\t\tthe queries and give you all of the totals, without doing any of the updates\n" +
                        "\tExtra Field Types: When this tool was initially developed, it worked to replace strings in the Diary and Status History fields, but at some point\n\t\t" +
                        "the AR Server stopped doing this properly, this isn't a bug in the client, but a bug in the server, this doesn't even work with BMC\n\t\t" +
                        "provided tools (Data Import)...These options are disabled by default, you can check them in case the server gets fixed, or you are\n\t\t" +
                        "running a version where it works\n" +
                        "\tMatch:\n\t\t" +
                        "Quotes: Match the value you are looking for if it's inside either a ' or a \"\n\t\t" +
                        "Separators: Match the value you are looking for if it's surrounded by a space, comma, period, |, ;, :, <, >, or -\n\t\t" +
                        "Anywhere: This will simply look for the value you looking for and replaces it with your new value, be careful with this because it can have unintended\n\t\t\t" +
                        "consequences, if you want to change ben to tom, but it finds benjamine, you would end up with a value of tomjamine.\n\t\t\t" +
                        "This option was added to allow you to do things similar to ARSRename allowing you to find and replace server names\n" +
                        "\tUpdate Chunk Size: While performing updates, how big of a chunk do you want to update in a single statement\n" +
                        "Progress: While the update is in progress, this section will show you what is currently happening.  It tells you what form\n\t" +
                        "it's currently working on, how many records there are and how many are left to be updated/checked.  Additionally it tells you\n\t" +
                        "the overall total and overall remaining.\n" +
                        "Delay: While performing the updates, if the impact to the server is 'too much' and you want to slow the update down, you can drag\n\t" +
                        "the slider to the right and introduce a delay between the chunks, thus increasing the overall time it takes, but decreasing the\n\t" +
                        "impact on the AR Server and the DB\n" +
                        "Hide/Show Options: The Options section is hidden automatically when a run Starts, you can optionally hide/show it at any time\n" +
                        "Start: This will start either an actual run, or a simulated run, or resume a previously paused run\n" +
                        "Pause: If you want to pause a run, mid run, hitting this button will stop it in its tracks without loosing it's place\n" +
                        "Cancel: If you want to stop it entirely and start it again at a later date, this option works for you"
                );
                break;
            case "DB Size":
                alert.setContentText("DB Size:\n" +
                        "This tool will connect to an SQL, Oracle, or Postgres DB server and provide you with the details necessary to help you identify\n" +
                        "what tables are taking up the most space and why.  A right click on any given row will give you additional details via context\n" +
                        "menu.\n\n" +
                        "Form Name: This is the name of the form as Remedy shows it to you, right click will allow you to get the table number associated if desired\n" +
                        "Total Size: This is the size of the table in the DB.  This size includes the T, B, H, and S tables and indexes\n" +
                        "Data Records: This is the count from the T table associated with the form\n" +
                        "Data Size: This is the size of everything associated with the T table, data and indexes\n" +
                        "Security Records: If you are on 19.02+, and have enabled SubQuery RLS algorithm, then you will have an S table, this is the count from that table\n" +
                        "Security Size: This is how much space the S table data and indexe are taking\n" +
                        "History Records: This is the number of records in the H table.  If Status History is turned on on this form, the number of records should match the T table\n" +
                        "History Size: This is how much space the H table data and indexes are taking\n" +
                        "Attachment Records: If your form has ANY attachment fields, this number should match data records count, otherwise should be 0\n" +
                        "Attachment Size: This is how much space is dedicated to attachments for this form\n" +
                        "Attachment Count: Due to the fact that a form can have multiple attachment fields, that may or may not contain attachments, this is the count of how many attachments exist"
                );
                break;
            case "Customization Finder":
                alert.setContentText("Customization Finder:\n" +
                        "This tool will provide you an output of any objects in your system that are not 'base', or 'Out Of The Box'\n" +
                        "This information is helpful to catalog changes to your system from OOTB so that when you are performing an upgrade\n" +
                        "you can better estimate what has changed and what hasn't.\n\n" +
                        "Type: This is the type of object, be it a Form, Field, or any given workflow\n" +
                        "Name: This is the name of the object\n" +
                        "Customization Type: This will be either Overlay or Custom\n" +
                        "Meta Data: This will be any information that is relevant to the object, if it's a Field would tell you what form that Field is on\n" +
                        "Last Update: This is the Date/Time that the object was last modified\n" +
                        "Export Results: This will provide you a Date/Time stamped csv file for use in documentation"
                );
                break;
        }
        //Measure the width of the content text
        Text text = new Text(alert.getContentText().toString());
        double calcwidth = text.getLayoutBounds().getWidth();

        //Taking the calculated text width and adding alert padding
        alert.setW(calcwidth + 100);

        // Blocks until the alert is closed.
        alert.showAndWait();
    }

    @FXML
    private void handleRemoveConnection() {
        APLConnection selected = connectionTable.getSelectionModel().getSelectedItem();
        if (selected != null) {
            // Quotes are doubled so the key stays inside the SQL literal
            DBFunctions.execute("delete from object where connectionkey='" + String.valueOf(selected.getKey()).replace("'", "''") + "'");
            // Compared by reference. If the removed row is the current connection, the choice box
            // and the field are cleared so neither points at a deleted row.
            if (selectedConnection == selected) {
                serverChoiceBox.getSelectionModel().clearSelection();
                selectedConnection = null;
            }
        }
        // The table and choice box are reloaded even when no row was selected.
        ToolboxFunctions.populateConnectionsTable(connectionTable, serverChoiceBox);
        reorderConnectionTable();
    }

    /**
     * Collects the edited connections from the table and hands them to handleSaveConnectionList in
     * table order.
     */
    private void handleSaveConnection() {
        List<APLConnection> connectionList = new ArrayList<>();
        List<String> keyList = new ArrayList<>();
        for (APLConnection connection : connectionTable.getItems()) {
            // Only edited rows are saved, and only the first edited row for each key. A second row
            // with the same key is skipped.
            if (connection.isEdited() && !keyList.contains(connection.getKey())) {
                connectionList.add(connection);
                keyList.add(connection.getKey());
            }
        }
        handleSaveConnectionList(connectionList);
    }
}
