package com.midanix.view;
import com.midanix.connection.model.APLConnection;
import com.midanix.customizationFinder.model.CustomizationFinderRow;
import com.midanix.dbsize.model.APLDBSizeForm;
import com.midanix.dbsize.model.StringComparator;
import com.midanix.escalation.model.APLEsc;
import com.midanix.escalation.model.APLEscRun;
import com.midanix.escalation.model.EscTimelineTask;
import com.midanix.functions.ConnectionFunctions;
import com.midanix.functions.ConnectionSetupFunctions;
import com.midanix.functions.JavaFXFunctions;
import com.midanix.functions.ToolboxFunctions;
import com.midanix.javafx.ActionButtonTableCell;
import com.midanix.model.APLToolboxConstants;
import com.midanix.model.ComparatorDateString;
import com.midanix.model.ComparatorDouble;
import java.text.DateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.function.UnaryOperator;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Tab;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableColumn.CellEditEvent;
import javafx.scene.control.TablePosition;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.TextFormatter;
import javafx.scene.control.TextFormatter.Change;
import javafx.scene.control.TreeItem;
import javafx.scene.input.KeyEvent;

/**
 * Controller for the main window. The tree on the left picks which tab of mainTabPane is shown,
 * and each branch loads that tab's data when it is selected.
 */
public class MainOverviewController
{
    /**
     * This list is handed to each EscTimelineTask, and that task runs on its own thread.
     */
    public List<APLEsc> aplEscList = new ArrayList<APLEsc>();
    @FXML
    private TableColumn<APLDBSizeForm, String> bcCountColumn = new TableColumn<>();
    @FXML
    private TableColumn<APLDBSizeForm, String> bCountColumn = new TableColumn<>();
    @FXML
    private TableColumn<APLDBSizeForm, String> bSizeColumn = new TableColumn<>();
    @FXML
    private TableColumn<APLConnection, String> connectionAliasColumn = new TableColumn<>();
    @FXML
    private TableColumn<APLConnection, Boolean> connectionDefaultColumn = new TableColumn<>();
    @FXML
    private TableColumn<APLConnection, String> connectionHostNameColumn = new TableColumn<>();
    @FXML
    private TableColumn<APLConnection, Boolean> connectionJMXVerifiedColumn = new TableColumn<>();
    @FXML
    private TableColumn<APLConnection, String> connectionMessageColumn = new TableColumn<>();
    @FXML
    private TableColumn<APLConnection, String> connectionPasswordColumn = new TableColumn<>();
    @FXML
    private TableColumn<APLConnection, String> connectionRPCPortColumn = new TableColumn<>();
    @FXML
    private Tab connectionSetupTab = new Tab();
    /**
     * The label text of each tree item is also its key in the selection switch in initialize.
     * Renaming a label without changing the matching case leaves that item selecting nothing.
     */
    private TreeItem<String> connectionSetupTreeItem = new TreeItem<>("Connection Setup");
    @FXML
    private TableColumn<APLConnection, Button> connectionSortMoveDownColumn = new TableColumn<>();
    @FXML
    private TableColumn<APLConnection, Button> connectionSortMoveUpColumn = new TableColumn<>();
    @FXML
    private TableColumn<APLConnection, Integer> connectionSortOrderColumn = new TableColumn<>();
    @FXML
    private TableView<APLConnection> connectionTable = new TableView<>();
    @FXML
    private TableColumn<APLConnection, String> connectionTCPPortColumn = new TableColumn<>();
    @FXML
    private TableColumn<APLConnection, Boolean> connectionTCPVerifiedColumn = new TableColumn<>();
    @FXML
    private TableColumn<APLConnection, String> connectionUserNameColumn = new TableColumn<>();
    /**
     * The anonymous ChangeListener needs this reference, because `this` inside it means the
     * listener, not the controller.
     */
    private MainOverviewController controller = this;
    @FXML
    private TableColumn<CustomizationFinderRow, String> customizationFinderCustomizationTypeColumn = new TableColumn<>();
    @FXML
    private ChoiceBox<String> customizationFinderInstanceChoiceBox = new ChoiceBox<>();
    @FXML
    private TableColumn<CustomizationFinderRow, String> customizationFinderLastUpdateColumn = new TableColumn<>();
    @FXML
    private TableColumn<CustomizationFinderRow, String> customizationFinderMetaDataColumn = new TableColumn<>();
    @FXML
    private TableColumn<CustomizationFinderRow, String> customizationFinderNameColumn = new TableColumn<>();
    @FXML
    private TableColumn<CustomizationFinderRow, Integer> customizationFinderRowNumberColumn = new TableColumn<>();
    @FXML
    private Tab customizationFinderTab = new Tab();
    private TreeItem<String> customizationFinderTreeItem = new TreeItem<>("Customization Finder");
    @FXML
    private TableColumn<CustomizationFinderRow, String> customizationFinderTypeColumn = new TableColumn<>();
    @FXML
    private ChoiceBox<String> dbSizeInstanceChoiceBox = new ChoiceBox<>();
    @FXML
    private Tab dbSizeTab = new Tab();
    private TreeItem<String> dbSizeTreeItem = new TreeItem<>("DB Size");
    /**
     * When this is set, the tree listener skips its closing "Ready" status and only clears the
     * flag, so a message set while a tab loads stays on screen.
     */
    private boolean errorOccurred = false;
    @FXML
    private Tab escalationRuntimeTab = new Tab();
    private TreeItem<String> escalationRuntimeTreeItem = new TreeItem<>("Escalation Runtime");
    @FXML
    private Tab escalationTimelineTab = new Tab();
    private TreeItem<String> escalationTimelineTreeItem = new TreeItem<>("Escalation Timeline");
    private TreeItem<String> escalationTreeItem = new TreeItem<>("Escalation");
    @FXML
    private TextField escRuntimeDateFormatTextField = new TextField();
    @FXML
    private TableColumn<APLEscRun, String> escRuntimeDurationColumn = new TableColumn<>();
    @FXML
    private TableColumn<APLEscRun, String> escRuntimeEndColumn = new TableColumn<>();
    @FXML
    private TableColumn<APLEscRun, String> escRuntimeEscNameColumn = new TableColumn<>();
    @FXML
    private TableColumn<APLEscRun, String> escRuntimeFormColumn = new TableColumn<>();
    @FXML
    private ComboBox<String> escRuntimeLocaleComboBox = new ComboBox<>();
    @FXML
    private TableColumn<APLEscRun, String> escRuntimeNoteColumn = new TableColumn<>();
    @FXML
    private TableColumn<APLEscRun, String> escRuntimePoolColumn = new TableColumn<>();
    @FXML
    private TableColumn<APLEscRun, String> escRuntimeRateColumn = new TableColumn<>();
    @FXML
    private TableColumn<APLEscRun, String> escRuntimeRecordsColumn = new TableColumn<>();
    @FXML
    private TableColumn<APLEscRun, String> escRuntimeStartColumn = new TableColumn<>();
    
    @FXML
    private void initialize()
    {
        // The table is filled here so serverChoiceBox has entries before any tab asks whether a
        // connection is selected.
        ToolboxFunctions.populateConnectionsTable(connectionTable, serverChoiceBox);
        TreeItem<String> rootTree = new TreeItem<String>();
        escalationTreeItem.getChildren().add(escalationTimelineTreeItem);
        escalationTreeItem.getChildren().add(escalationRuntimeTreeItem);
        escalationTreeItem.setExpanded(true);
        rootTree.getChildren().add(instructionsTreeItem);
        rootTree.getChildren().add(connectionSetupTreeItem);
        rootTree.getChildren().add(customizationFinderTreeItem);
        rootTree.getChildren().add(dbSizeTreeItem);
        rootTree.getChildren().add(escalationTreeItem);
        rootTree.getChildren().add(stringConverterTreeItem);
        // The status is set to "Loading Tab" first and reset to "Ready" at the end, unless
        // errorOccurred was raised in between.
        leftTreeView.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<TreeItem<String>>()
        {
            @Override
            public void changed(ObservableValue<? extends TreeItem<String>> observable, TreeItem<String> previousSelection, TreeItem<String> currentSelection)
            {
                updateStatusText("Loading Tab", null);
                if (currentSelection != null)
                {
                    // The switch matches the displayed label text exactly, so each case string
                    // must equal a TreeItem value.
                    switch (currentSelection.getValue())
                    {
                    case "Connection Setup":
                        mainTabPane.getSelectionModel().select(connectionSetupTab);
                        ToolboxFunctions.populateConnectionsTable(connectionTable, serverChoiceBox);
                        JavaFXFunctions.resizeColumns(connectionTable);
                        break;
                    case "String Converter":
                        mainTabPane.getSelectionModel().select(stringConverterTab);
                        handleStringConverterUpdateType();
                        handleStringConverterFormSelection();
                        handleStringConverterFieldSelection();
                        // The form list is loaded only when a connection is chosen. The
                        // update-type, form and field handlers above run either way.
                        if (connectionSelected(false))
                        {
                            populateRegularFormNameList(true, true, null);
                        }
                        break;
                    case "Instructions":
                        mainTabPane.getSelectionModel().select(instructionsTab);
                        break;
                    case "Customization Finder":
                        mainTabPane.getSelectionModel().select(customizationFinderTab);
                        if (connectionSelected(false))
                        {
                            ToolboxFunctions.populateInstanceChoiceBox(selectedConnection, customizationFinderInstanceChoiceBox, null, irList, "CustomizationFinderResult");
                        }
                        break;
                    case "DB Size":
                        mainTabPane.getSelectionModel().select(dbSizeTab);
                        if (connectionSelected(false))
                        {
                            ToolboxFunctions.populateInstanceChoiceBox(selectedConnection, dbSizeInstanceChoiceBox, null, irList, "DBSizeResult");
                        }
                        break;
                    case "Escalation Timeline":
                    // "Escalation Report" takes the same branch as the timeline.
                    case "Escalation Report":
                        mainTabPane.getSelectionModel().select(escalationTimelineTab);
                        if (connectionSelected(false))
                        {
                            updateStatusText("Getting Escalations from server", null);
                            // The task fetches escalations off the FX thread. The status bar is
                            // bound to the task's message, so while it runs, status text comes
                            // from the task.
                            EscTimelineTask escTimeline = new EscTimelineTask(controller, selectedConnection, aplEscList, escTimelineFormChoiceBox, "getEsc");
                            statusBar.textProperty().bind(escTimeline.messageProperty());
                            Thread escTimelineThread = new Thread(escTimeline);
                            escTimelineThread.start();
                            escTimelineFormChoiceBox.setEditable(true);
                        }
                        break;
                    case "Escalation Runtime":
                        // This case falls into default, which only breaks, so the runtime tab is
                        // just selected and nothing is loaded.
                        mainTabPane.getSelectionModel().select(escalationRuntimeTab);
                    default:
                        break;
                    }
                    // Leaving Connection Setup for a different item saves the connections.
                    // Reselecting an item with the same label does not save.
                    if (previousSelection != null)
                    {
                        if (previousSelection.getValue().toString().equals("Connection Setup") && currentSelection.getValue().equals(previousSelection.getValue()) == false)
                        {
                            handleSaveConnection();
                        }
                    }
                }
                if (errorOccurred == false)
                {
                    updateStatusText("Ready", null);
                }
                else
                {
                    errorOccurred = false;
                }
            }
        });
        // The root is hidden, so its children show as the top level.
        leftTreeView.setRoot(rootTree);
        leftTreeView.setShowRoot(false);
        // With the root hidden, index 0 is the first child, "Instructions". This selection fires
        // the listener above.
        leftTreeView.getSelectionModel().select(0);
        connectionTable.getSelectionModel().setCellSelectionEnabled(true);
        connectionTable.setEditable(true);
        connectionTable.getSelectionModel().cellSelectionEnabledProperty().set(true);
        // An event filter runs before the table's own key handling, so the copy handler sees the
        // key press first.
        connectionTable.addEventFilter(KeyEvent.KEY_PRESSED, (KeyEvent event) ->
                {
                    JavaFXFunctions.handleWebkitCopy(connectionTable, event);
                });
        @SuppressWarnings("rawtypes")
        TableColumn[] columnArray =
        {
            connectionSortOrderColumn,
            connectionSortMoveUpColumn,
            connectionSortMoveDownColumn,
            connectionAliasColumn,
            connectionHostNameColumn,
            connectionTCPPortColumn,
            connectionRPCPortColumn,
            connectionUserNameColumn,
            connectionPasswordColumn,
            connectionTCPVerifiedColumn,
            connectionJMXVerifiedColumn,
            connectionDefaultColumn,
            connectionMessageColumn
        };
        // The array order is the column order passed to columnReorder.
        ConnectionFunctions.columnReorder(connectionTable, Arrays.asList(columnArray));
        connectionSortOrderColumn.setCellValueFactory((TableColumn.CellDataFeatures<APLConnection, Integer> p) ->
                {
                    // The displayed order is the 1-based position among connections that are not
                    // excluded. For items [A, B(excluded), C], A shows 1, C shows 2, and B shows
                    // 0, because indexOf gives -1 and adding 1 makes 0.
                    int row = connectionTable.getItems().filtered(apl -> apl.getExclude() == false).indexOf(p.getValue()) + 1;
                    return new ReadOnlyObjectWrapper<Integer>(row);
                });
        // The order is move, then save, then refill serverChoiceBox, so the choice box lists the
        // connections in their new order.
        Function<APLConnection, APLConnection> moveConnection = (APLConnection connection) ->
        {
            ConnectionSetupFunctions.moveConnection(connectionTable, connection, "Up");
            handleSaveConnection();
            ToolboxFunctions.populateConnectionChoiceBox(serverChoiceBox, connectionTable);
            return connection;
        };
        connectionSortMoveUpColumn.setCellFactory(ActionButtonTableCell.forTableColumn("\u25B2", moveConnection, "up"));
        
        Function<APLConnection, APLConnection> moveConnectionDown = (APLConnection connection) ->
        {
            ConnectionSetupFunctions.moveConnection(connectionTable, connection, "Down");
            handleSaveConnection();
            ToolboxFunctions.populateConnectionChoiceBox(serverChoiceBox, connectionTable);
            return connection;
        };
        connectionSortMoveDownColumn.setCellFactory(ActionButtonTableCell.forTableColumn("\u25BC", moveConnectionDown, "down"));
        connectionAliasColumn.setCellValueFactory((TableColumn.CellDataFeatures<APLConnection, String> p) -> p.getValue().getAliasName());
        connectionAliasColumn.setCellFactory(column -> JavaFXFunctions.cellFactoryEditableTextField());
        // Every editable connection column follows the same steps. Find the row from the edit
        // position, store the trimmed value, refill serverChoiceBox, then save. Trimming keeps
        // surrounding spaces out of the saved value.
        connectionAliasColumn.setOnEditCommit((CellEditEvent<APLConnection, String> event) ->
                {
                    TablePosition<APLConnection, String> pos = event.getTablePosition();
                    String newName = event.getNewValue();
                    int row = pos.getRow();
                    // The row index refers to the table's current items list, which is the same
                    // list the edit came from.
                    APLConnection connection = event.getTableView().getItems().get(row);
                    connection.setAliasName(newName.trim());
                    ToolboxFunctions.populateConnectionChoiceBox(serverChoiceBox, connectionTable);
                    handleSaveConnection();
                });
        connectionHostNameColumn.setCellValueFactory((TableColumn.CellDataFeatures<APLConnection, String> p) -> p.getValue().getHostName());
        connectionHostNameColumn.setCellFactory(column -> JavaFXFunctions.cellFactoryEditableTextField());
        connectionHostNameColumn.setOnEditCommit((CellEditEvent<APLConnection, String> event) ->
                {
                    TablePosition<APLConnection, String> pos = event.getTablePosition();
                    String newName = event.getNewValue();
                    int row = pos.getRow();
                    APLConnection connection = event.getTableView().getItems().get(row);
                    connection.setHostName(newName.trim());
                    ToolboxFunctions.populateConnectionChoiceBox(serverChoiceBox, connectionTable);
                    handleSaveConnection();
                });
        connectionTCPPortColumn.setCellValueFactory((TableColumn.CellDataFeatures<APLConnection, String> p) -> p.getValue().getTCPPort());
        connectionTCPPortColumn.setCellFactory(column -> JavaFXFunctions.cellFactoryEditableTextField());
        connectionTCPPortColumn.setOnEditCommit((CellEditEvent<APLConnection, String> event) ->
                {
                    TablePosition<APLConnection, String> pos = event.getTablePosition();
                    String newName = event.getNewValue();
                    int row = pos.getRow();
                    APLConnection connection = event.getTableView().getItems().get(row);
                    connection.setTCPPort(newName.trim());
                    ToolboxFunctions.populateConnectionChoiceBox(serverChoiceBox, connectionTable);
                    handleSaveConnection();
                });
        connectionRPCPortColumn.setCellValueFactory((TableColumn.CellDataFeatures<APLConnection, String> p) -> p.getValue().getRPCPort());
        connectionRPCPortColumn.setCellFactory(column -> JavaFXFunctions.cellFactoryEditableTextField());
        connectionRPCPortColumn.setOnEditCommit((CellEditEvent<APLConnection, String> event) ->
                {
                    TablePosition<APLConnection, String> pos = event.getTablePosition();
                    String newName = event.getNewValue();
                    int row = pos.getRow();
                    APLConnection connection = event.getTableView().getItems().get(row);
                    connection.setRPCPort(newName.trim());
                    ToolboxFunctions.populateConnectionChoiceBox(serverChoiceBox, connectionTable);
                    handleSaveConnection();
                });
        connectionUserNameColumn.setCellValueFactory((TableColumn.CellDataFeatures<APLConnection, String> p) -> p.getValue().getUserName());
        connectionUserNameColumn.setCellFactory(column -> JavaFXFunctions.cellFactoryEditableTextField());
        connectionUserNameColumn.setOnEditCommit((CellEditEvent<APLConnection, String> event) ->
                {
                    TablePosition<APLConnection, String> pos = event.getTablePosition();
                    String newName = event.getNewValue();
                    int row = pos.getRow();
                    APLConnection connection = event.getTableView().getItems().get(row);
                    connection.setUserName(newName.trim());
                    ToolboxFunctions.populateConnectionChoiceBox(serverChoiceBox, connectionTable);
                    handleSaveConnection();
                });
        connectionPasswordColumn.setCellValueFactory((TableColumn.CellDataFeatures<APLConnection, String> p) -> p.getValue().getPassword());
        connectionPasswordColumn.setCellFactory(column -> JavaFXFunctions.cellFactoryEditableTextField());
        connectionPasswordColumn.setOnEditCommit((CellEditEvent<APLConnection, String> event) ->
                {
                    TablePosition<APLConnection, String> pos = event.getTablePosition();
                    String newName = event.getNewValue();
                    int row = pos.getRow();
                    APLConnection connection = event.getTableView().getItems().get(row);
                    connection.setPassword(newName.trim());
                    ToolboxFunctions.populateConnectionChoiceBox(serverChoiceBox, connectionTable);
                    handleSaveConnection();
                });
        // These columns have no cell factory or commit handler, so they only display values.
        connectionTCPVerifiedColumn.setCellValueFactory((TableColumn.CellDataFeatures<APLConnection, Boolean> p) -> p.getValue().getTCPVerified());
        connectionJMXVerifiedColumn.setCellValueFactory((TableColumn.CellDataFeatures<APLConnection, Boolean> p) -> p.getValue().getJMXVerified());
        connectionDefaultColumn.setCellValueFactory((TableColumn.CellDataFeatures<APLConnection, Boolean> p) -> p.getValue().getDefault());
        connectionMessageColumn.setCellValueFactory((TableColumn.CellDataFeatures<APLConnection, String> p) -> p.getValue().getMessage());
        customizationFinderRowNumberColumn.setCellValueFactory((TableColumn.CellDataFeatures<CustomizationFinderRow, Integer> p) -> p.getValue().rowNumberProperty().asObject());
        customizationFinderTypeColumn.setCellValueFactory((TableColumn.CellDataFeatures<CustomizationFinderRow, String> p) -> p.getValue().typeProperty());
        customizationFinderNameColumn.setCellValueFactory((TableColumn.CellDataFeatures<CustomizationFinderRow, String> p) -> p.getValue().nameProperty());
        customizationFinderCustomizationTypeColumn.setCellValueFactory((TableColumn.CellDataFeatures<CustomizationFinderRow, String> p) -> p.getValue().customizationTypeProperty());
        customizationFinderMetaDataColumn.setCellValueFactory((TableColumn.CellDataFeatures<CustomizationFinderRow, String> p) -> p.getValue().metaDataProperty());
        customizationFinderLastUpdateColumn.setCellValueFactory((TableColumn.CellDataFeatures<CustomizationFinderRow, String> p) -> p.getValue().lastUpdateProperty());
        // Last-update values are strings, so this comparator is set in place of plain text
        // ordering.
        customizationFinderLastUpdateColumn.setComparator(new ComparatorDateString());
        formNameColumn.setCellValueFactory((TableColumn.CellDataFeatures<APLDBSizeForm, String> p) -> p.getValue().formNameProperty());
        totalSizeColumn.setCellValueFactory((TableColumn.CellDataFeatures<APLDBSizeForm, String> p) -> p.getValue().totalSizeProperty());
        tCountColumn.setCellValueFactory((TableColumn.CellDataFeatures<APLDBSizeForm, String> p) -> p.getValue().tCountProperty());
        tSizeColumn.setCellValueFactory((TableColumn.CellDataFeatures<APLDBSizeForm, String> p) -> p.getValue().tSizeProperty());
        sCountColumn.setCellValueFactory((TableColumn.CellDataFeatures<APLDBSizeForm, String> p) -> p.getValue().sCountProperty());
        sSizeColumn.setCellValueFactory((TableColumn.CellDataFeatures<APLDBSizeForm, String> p) -> p.getValue().sSizeProperty());
        hCountColumn.setCellValueFactory((TableColumn.CellDataFeatures<APLDBSizeForm, String> p) -> p.getValue().hCountProperty());
        hSizeColumn.setCellValueFactory((TableColumn.CellDataFeatures<APLDBSizeForm, String> p) -> p.getValue().hSizeProperty());
        bCountColumn.setCellValueFactory((TableColumn.CellDataFeatures<APLDBSizeForm, String> p) -> p.getValue().bCountProperty());
        bSizeColumn.setCellValueFactory((TableColumn.CellDataFeatures<APLDBSizeForm, String> p) -> p.getValue().bSizeProperty());
        bcCountColumn.setCellValueFactory((TableColumn.CellDataFeatures<APLDBSizeForm, String> p) -> p.getValue().bcCountProperty());
        // These DB-size values are strings. StringComparator replaces the default ordering for
        // these columns. formName, sCount and sSize keep the default.
        totalSizeColumn.setComparator(new StringComparator());
        tCountColumn.setComparator(new StringComparator());
        tSizeColumn.setComparator(new StringComparator());
        hCountColumn.setComparator(new StringComparator());
        hSizeColumn.setComparator(new StringComparator());
        bCountColumn.setComparator(new StringComparator());
        bSizeColumn.setComparator(new StringComparator());
        bcCountColumn.setComparator(new StringComparator());
        // Accepts only digit input in text fields
        UnaryOperator<Change> filter = (Change change) ->
        {
            String text = change.getText();
            if (text.matches("[0-9]*"))
            {
                return change;
            }
            return null;
        };
        // Only language-only locales are kept. For example, "en" stays, while "en_US" has an
        // underscore and is dropped. Locales with an empty display name are also dropped.
        Locale[] list = DateFormat.getAvailableLocales();
        Map<String, String> localeMap = new HashMap<>();
        for (Locale locale : list)
        {
            if (locale.toString().contains("_") == false && locale.getDisplayName().isEmpty() == false)
            {
                // The key is the display name and the value is the locale code. When two locales
                // share a display name, the later one overwrites the earlier.
                localeMap.put(locale.getDisplayName(), locale.toString());
            }
        }
        // The TreeMap sorts the combo box entries alphabetically by display name.
        sortedLocale = new TreeMap<>(localeMap);
        for (String locale : sortedLocale.keySet())
        {
            escRuntimeLocaleComboBox.getItems().add(locale);
        }
        // getDisplayName() uses the JVM's default display locale, so "English" matches an entry
        // only when display names come out in English.
        escRuntimeLocaleComboBox.getSelectionModel().select("English");
        // The pool field takes digits only.
        escTimelinePoolText.setTextFormatter(new TextFormatter<>(filter));
        escTimelineFromDateTime.setShowWeekNumbers(false);
        escTimelineFromDateTime.setConverter(APLToolboxConstants.converter);
        // The default range is today to tomorrow. plusDays(1) rolls over month and year ends, so
        // 31 December goes to 1 January.
        escTimelineFromDateTime.setValue(LocalDate.now());
        escTimelineToDateTime.setShowWeekNumbers(false);
        escTimelineToDateTime.setConverter(APLToolboxConstants.converter);
        escTimelineToDateTime.setValue(LocalDate.now().plusDays(1));
        escTimelineEscNameColumn.setCellValueFactory((TableColumn.CellDataFeatures<APLEsc, String> p) -> p.getValue().getEscNameProperty());
        escTimelineEscPoolColumn.setCellValueFactory((TableColumn.CellDataFeatures<APLEsc, String> p) -> p.getValue().getEscPoolProperty());
        escTimelineEscPrimaryFormColumn.setCellValueFactory((TableColumn.CellDataFeatures<APLEsc, String> p) -> p.getValue().getEscPrimaryFormProperty());
        escTimelineEscStartTimeColumn.setCellValueFactory((TableColumn.CellDataFeatures<APLEsc, String> p) -> p.getValue().getEscStartTimeProperty());
        escTimelineEscConfictColumn.setCellValueFactory((TableColumn.CellDataFeatures<APLEsc, String> p) -> p.getValue().getEscConflictProperty());
        // Rows sort by start time, then pool, then name. Rows with equal start times are ordered
        // by pool and then by name.
        escTimelineTable.getSortOrder().add(escTimelineEscStartTimeColumn);
        escTimelineTable.getSortOrder().add(escTimelineEscPoolColumn);
        escTimelineTable.getSortOrder().add(escTimelineEscNameColumn);
        escRuntimeDateFormatTextField.setText(APLToolboxConstants.escDateFormat);
        escRuntimeEscNameColumn.setCellValueFactory((TableColumn.CellDataFeatures<APLEscRun, String> p) -> p.getValue().escNameProperty());
        escRuntimePoolColumn.setCellValueFactory((TableColumn.CellDataFeatures<APLEscRun, String> p) -> p.getValue().escPoolProperty());
        escRuntimeFormColumn.setCellValueFactory((TableColumn.CellDataFeatures<APLEscRun, String> p) -> p.getValue().escPrimaryFormProperty());
        escRuntimeRecordsColumn.setCellValueFactory((TableColumn.CellDataFeatures<APLEscRun, String> p) -> p.getValue().escRecordsProperty());
        escRuntimeRateColumn.setCellValueFactory((TableColumn.CellDataFeatures<APLEscRun, String> p) -> p.getValue().escRateProperty());
        escRuntimeStartColumn.setCellValueFactory((TableColumn.CellDataFeatures<APLEscRun, String> p) -> p.getValue().escStartProperty());
        escRuntimeEndColumn.setCellValueFactory((TableColumn.CellDataFeatures<APLEscRun, String> p) -> p.getValue().escEndProperty());
        escRuntimeDurationColumn.setCellValueFactory((TableColumn.CellDataFeatures<APLEscRun, String> p) -> p.getValue().escDurationProperty());
        // Durations are strings, so ComparatorDouble is set here in place of text ordering.
        escRuntimeDurationColumn.setComparator(new ComparatorDouble());
        escRuntimeNoteColumn.setCellValueFactory((TableColumn.CellDataFeatures<APLEscRun, String> p) -> p.getValue().escNoteProperty());
        stringConverterOldIDColumn.setCellValueFactory((TableColumn.CellDataFeatures<APLConnection, String> p) -> p.getValue().stringConverterOldIDProperty());
        stringConverterNewIDColumn.setCellValueFactory((TableColumn.CellDataFeatures<APLConnection, String> p) -> p.getValue().stringConverterNewIDProperty());
        // The ID table sorts by old ID by default.
        stringConverterOldNewIDTable.getSortOrder().add(stringConverterOldIDColumn);
        JavaFXFunctions.resizeColumns(stringConverterOldNewIDTable);
        stringConverterFormNameColumn.setCellValueFactory((TableColumn.CellDataFeatures<APLConnection, String> p) -> p.getValue().stringConverterFormNameProperty());
        stringConverterFormTable.getSortOrder().add(stringConverterFormNameColumn);
        JavaFXFunctions.resizeColumns(stringConverterFormTable);
        // The same stateless filter is reused. Each field gets its own TextFormatter, because a
        // formatter belongs to one control.
        stringConverterUpdateChunkSizeTextField.setTextFormatter(new TextFormatter<>(filter));
    }
}
