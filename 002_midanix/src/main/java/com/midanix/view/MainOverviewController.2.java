package com.midanix.view;
import com.midanix.connection.model.APLConnection;
import com.midanix.customizationFinder.model.CustomizationFinderRow;
import com.midanix.dbsize.model.APLDBSizeForm;
import com.midanix.dbsize.model.StringComparator;
import com.midanix.escalation.model.APLEsc;
import com.midanix.escalation.model.EscTimelineTask;
import com.midanix.functions.ConnectionFunctions;
import com.midanix.functions.ConnectionSetupFunctions;
import com.midanix.functions.JavaFXFunctions;
import com.midanix.functions.ToolboxFunctions;
import com.midanix.javafx.ActionButtonTableCell;
import com.midanix.model.APLToolboxConstants;
import com.midanix.model.ComparatorDateString;
import com.midanix.model.ComparatorDouble;
import com.midanix.model.InstanceRecord;
import java.text.DateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.UnaryOperator;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableColumn.CellEditEvent;
import javafx.scene.control.TablePosition;
import javafx.scene.control.TableView;
import javafx.scene.control.TextFormatter;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

public class MainOverviewController {

    private MainOverviewController controller = this; // Handed to background tasks that update this controller
    private APLConnection selectedConnection;
    private Map<String, String> sortedLocale;
    private List<InstanceRecord> irList = new ArrayList<InstanceRecord>();
    public List<APLEsc> aplEscList = new ArrayList<APLEsc>();
    private boolean errorOccurred = false;

    @FXML private ChoiceBox<String> serverChoiceBox = new ChoiceBox<String>();
    @FXML private TreeView<String> leftTreeView = new TreeView<String>();

    private TreeItem<String> instructionsTreeItem = new TreeItem<String>("Instructions");
    private TreeItem<String> connectionSetupTreeItem = new TreeItem<String>("Connection Setup");
    private TreeItem<String> customizationFinderTreeItem = new TreeItem<String>("Customization Finder");
    private TreeItem<String> dbSizeTreeItem = new TreeItem<String>("DB Size");
    private TreeItem<String> escalationTreeItem = new TreeItem<String>("Escalation");
    private TreeItem<String> escalationTimelineTreeItem = new TreeItem<String>("Escalation Timeline");
    private TreeItem<String> escalationRuntimeTreeItem = new TreeItem<String>("Escalation Runtime");
    private TreeItem<String> stringConverterTreeItem = new TreeItem<String>("String Converter");

    @FXML private TabPane mainTabPane = new TabPane();
    @FXML private Tab instructionsTab = new Tab();
    @FXML private Tab connectionSetupTab = new Tab();

    @FXML private TableView<APLConnection> connectionTable = new TableView<APLConnection>();
    @FXML private TableColumn<APLConnection, Integer> connectionSortOrderColumn = new TableColumn<APLConnection, Integer>();
    @FXML private TableColumn<APLConnection, Button> connectionSortMoveUpColumn = new TableColumn<APLConnection, Button>();
    @FXML private TableColumn<APLConnection, Button> connectionSortMoveDownColumn = new TableColumn<APLConnection, Button>();
    @FXML private TableColumn<APLConnection, String> connectionAliasColumn = new TableColumn<APLConnection, String>();
    @FXML private TableColumn<APLConnection, String> connectionHostNameColumn = new TableColumn<APLConnection, String>();
    @FXML private TableColumn<APLConnection, String> connectionTCPPortColumn = new TableColumn<APLConnection, String>();
    @FXML private TableColumn<APLConnection, String> connectionRPCPortColumn = new TableColumn<APLConnection, String>();
    @FXML private TableColumn<APLConnection, String> connectionUserNameColumn = new TableColumn<APLConnection, String>();
    @FXML private TableColumn<APLConnection, String> connectionPasswordColumn = new TableColumn<APLConnection, String>();
    @FXML private TableColumn<APLConnection, Boolean> connectionTCPVerifiedColumn = new TableColumn<APLConnection, Boolean>();
    @FXML private TableColumn<APLConnection, Boolean> connectionJMXVerifiedColumn = new TableColumn<APLConnection, Boolean>();
    @FXML private TableColumn<APLConnection, Boolean> connectionDefaultColumn = new TableColumn<APLConnection, Boolean>();
    @FXML private TableColumn<APLConnection, String> connectionMessageColumn = new TableColumn<APLConnection, String>();

    @FXML private Tab customizationFinderTab = new Tab();
    @FXML private ChoiceBox<String> customizationFinderInstanceChoiceBox = new ChoiceBox<String>();
    @FXML private TableView<CustomizationFinderRow> customizationFinderResultsTable = new TableView<CustomizationFinderRow>();
    @FXML private TableColumn<CustomizationFinderRow, Integer> customizationFinderRowNumberColumn = new TableColumn<CustomizationFinderRow, Integer>();
    @FXML private TableColumn<CustomizationFinderRow, String> customizationFinderTypeColumn = new TableColumn<CustomizationFinderRow, String>();
    @FXML private TableColumn<CustomizationFinderRow, String> customizationFinderNameColumn = new TableColumn<CustomizationFinderRow, String>();
    @FXML private TableColumn<CustomizationFinderRow, String> customizationFinderCustomizationTypeColumn = new TableColumn<CustomizationFinderRow, String>();
    @FXML private TableColumn<CustomizationFinderRow, String> customizationFinderMetaDataColumn = new TableColumn<CustomizationFinderRow, String>();
    @FXML private TableColumn<CustomizationFinderRow, String> customizationFinderLastUpdateColumn = new TableColumn<CustomizationFinderRow, String>();

    @FXML private Tab dbSizeTab = new Tab();
    @FXML private ChoiceBox<String> dbSizeInstanceChoiceBox = new ChoiceBox<String>();
    @FXML private TableView<APLDBSizeForm> dbSizeResultsTable = new TableView<APLDBSizeForm>();
    @FXML private TableColumn<APLDBSizeForm, String> formNameColumn = new TableColumn<APLDBSizeForm, String>();
    @FXML private TableColumn<APLDBSizeForm, String> totalSizeColumn = new TableColumn<APLDBSizeForm, String>();
    @FXML private TableColumn<APLDBSizeForm, String> tCountColumn = new TableColumn<APLDBSizeForm, String>();
    @FXML private TableColumn<APLDBSizeForm, String> tSizeColumn = new TableColumn<APLDBSizeForm, String>();
    @FXML private TableColumn<APLDBSizeForm, String> sCountColumn = new TableColumn<APLDBSizeForm, String>();
    @FXML private TableColumn<APLDBSizeForm, String> sSizeColumn = new TableColumn<APLDBSizeForm, String>();
    @FXML private TableColumn<APLDBSizeForm, String> hCountColumn = new TableColumn<APLDBSizeForm, String>();
    @FXML private TableColumn<APLDBSizeForm, String> hSizeColumn = new TableColumn<APLDBSizeForm, String>();

    @FXML
    private void initialize() {
        // Filling the table and the server choice box at startup means a connection can be chosen
        // before any tab that needs one is opened.
        ToolboxFunctions.populateConnectionsTable(connectionTable, serverChoiceBox);

        TreeItem<String> rootTree = new TreeItem<String>();

        // The escalation children are attached and expanded before the parent joins the root, so
        // the tree shows them open on first display.
        escalationTreeItem.getChildren().add(escalationTimelineTreeItem);
        escalationTreeItem.getChildren().add(escalationRuntimeTreeItem);
        escalationTreeItem.setExpanded(true);

        rootTree.getChildren().add(instructionsTreeItem);
        rootTree.getChildren().add(connectionSetupTreeItem);
        rootTree.getChildren().add(customizationFinderTreeItem);
        rootTree.getChildren().add(dbSizeTreeItem);
        rootTree.getChildren().add(escalationTreeItem);
        rootTree.getChildren().add(stringConverterTreeItem);

        leftTreeView.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<TreeItem<String>>() {
            @Override
            public void changed(ObservableValue<? extends TreeItem<String>> observable, TreeItem<String> oldValue, TreeItem<String> newValue) {
                // This status is set before any branch runs. Each branch either replaces it, or
                // the check at the end of this handler replaces it.
                updateStatusText("Loading Tab", null);
                if(newValue != null) {
                    switch (newValue.getValue()) {
                        case "Instructions":
                            mainTabPane.getSelectionModel().select(instructionsTab);
                            break;
                        case "Connection Setup":
                            mainTabPane.getSelectionModel().select(connectionSetupTab);
                            ToolboxFunctions.populateConnectionsTable(connectionTable, serverChoiceBox);
                            JavaFXFunctions.resizeColumns(connectionTable);
                            break;
                        case "Customization Finder":
                            // Old results are cleared before the tab is shown, so rows from a
                            // previous instance or connection never appear beside a freshly loaded
                            // instance list.
                            customizationFinderResultsTable.getItems().clear(); // Clear the contents of the data table
                            mainTabPane.getSelectionModel().select(customizationFinderTab);
                            if(connectionSelected(false)) { ToolboxFunctions.populateInstanceChoiceBox(selectedConnection, customizationFinderInstanceChoiceBox, null, irList, "CustomizationFinderResult");}
                            break;
                        case "DB Size":
                            // Old results are cleared for the same reason as on the Customization
                            // Finder tab.
                            dbSizeResultsTable.getItems().clear(); // Clear the contents of the data table
                            mainTabPane.getSelectionModel().select(dbSizeTab);
                            if(connectionSelected(false)) { ToolboxFunctions.populateInstanceChoiceBox(selectedConnection, dbSizeInstanceChoiceBox, null, irList, "DBSizeResult"); }
                            break;
                        // Both labels open the timeline tab.
                        case "Escalation Report":
                        case "Escalation Timeline":
                            mainTabPane.getSelectionModel().select(escalationTimelineTab);
                            // Escalations are only fetched when a connection is selected.
                            // Otherwise the tab opens with whatever the choice box already holds.
                            if (connectionSelected(false)) {
                                // Load the escalations on a background thread; the task fills the choice box
                                updateStatusText("Getting Escalations from server", null);
                                EscTimelineTask escTimeline = new EscTimelineTask(controller, selectedConnection, aplEscList, escTimelineFormChoiceBox, "getEsc");
                                // While bound, the status bar shows the task's messages instead of
                                // text set directly on it.
                                statusBar.textProperty().bind(escTimeline.messageProperty());
                                // The task runs off the UI thread, so the tree stays responsive
                                // while the server is queried. It receives the controller so it
                                // can hand results back.
                                Thread escTimelineThread = new Thread(escTimeline);
                                escTimelineThread.start();
                                escTimelineFormChoiceBox.setEditable(true);
                            }
                            break;
                        case "Escalation Runtime":
                            mainTabPane.getSelectionModel().select(escalationRuntimeTab);
                            break;
                        case "String Converter":
                            mainTabPane.getSelectionModel().select(stringConverterTab);
                            // These three handlers run in order: update type, then form, then
                            // field. After that the form list is reloaded, and only when a
                            // connection is selected.
                            handleStringConverterUpdateType();
                            handleStringConverterFormSelection();
                            handleStringConverterFieldSelection();
                            if (connectionSelected(false)) { populateRegularFormNameList(true, true, null); }
                            break;
                    }

                    // Save the connections when leaving the Connection Setup tab for another one
                    if (oldValue != null && (oldValue.getValue().toString().equals("Connection Setup") && (!newValue.getValue().equals(oldValue.getValue())))) {
                        // Saving here covers edits made on the connection tab that had no explicit
                        // commit.
                        handleSaveConnection();
                    }
                }
                // The status returns to "Ready" only when nothing during this change flagged an
                // error. Otherwise the flag is cleared here, so the error text stays visible and
                // the next tab change can show "Ready" again.
                if (errorOccurred == false) {
                    updateStatusText("Ready", null);
                } else {
                    errorOccurred = false;
                }
            }
        });

        leftTreeView.setRoot(rootTree);
        leftTreeView.setShowRoot(false);
        // The listener is registered before the root is set, so this first selection fires it and
        // opens the Instructions tab with the usual status handling.
        leftTreeView.getSelectionModel().select(0);

        // Connection table setup
        connectionTable.getSelectionModel().setCellSelectionEnabled(true);
        connectionTable.setEditable(true);
        connectionTable.getSelectionModel().cellSelectionEnabledProperty().set(true);
        // An event filter sees keys before the table's own handling. It acts only when no cell is
        // being edited, so Escape and Delete still work normally inside an editor.
        connectionTable.addEventFilter(KeyEvent.KEY_PRESSED, event -> {
            if (connectionTable.getEditingCell() == null) {
                if (event.getCode() == KeyCode.ESCAPE) {
                    // Escape while not editing drops the whole selection.
                    connectionTable.getSelectionModel().clearSelection();
                } else if ((event.getCode() == KeyCode.DELETE) || (event.getCode() == KeyCode.BACK_SPACE)){
                    TablePosition tablePos = connectionTable.getSelectionModel().getSelectedCells().get(0);
                    TableColumn col = tablePos.getTableColumn();
                    // Delete and Backspace are handled only on the editable text columns. Keys on
                    // the button, flag and message columns pass through untouched.
                    if ((col == connectionAliasColumn) || (col == connectionHostNameColumn) || (col == connectionTCPPortColumn) || (col == connectionRPCPortColumn) || (col == connectionUserNameColumn) || (col == connectionPasswordColumn)) {
                        // The event is consumed so the table does not also process the key.
                        event.consume();
                        APLConnection selectedConnection = connectionTable.getSelectionModel().getSelectedItem();
                        ObservableList<APLConnection> apl = connectionTable.getItems();
                        Boolean moveNext = false;
                        // This pass clears the default flag on the row that directly follows the
                        // selected one in list order. The match is on sort number, not on object
                        // identity.
                        for (APLConnection conn : apl) {
                            if (moveNext) {
                                conn.setDefaultInstance(false);
                                moveNext = false;
                            }
                            if (conn.getSortInt() == selectedConnection.getSortInt()) {
                                moveNext = true;
                            }
                        }
                        // Sort numbers are rewritten to match the current list order, starting at
                        // zero. For example, rows shown as 3, 5 and 9 become 0, 1 and 2.
                        int newSortOrder = 0;
                        for (APLConnection conn : apl) {
                            conn.setSortOrder(newSortOrder);
                            newSortOrder++;
                        }
                        handleSaveConnection();
                    }
                }
            }
        });

        // The columns are handed over in this order. Adding or moving a column means updating this
        // array as well.
        TableColumn[] columnArray = {connectionSortOrderColumn, connectionSortMoveUpColumn, connectionSortMoveDownColumn, connectionAliasColumn, connectionHostNameColumn, connectionTCPPortColumn, connectionRPCPortColumn, connectionUserNameColumn, connectionPasswordColumn, connectionTCPVerifiedColumn, connectionJMXVerifiedColumn, connectionDefaultColumn, connectionMessageColumn };
        ConnectionFunctions.columnReorder(connectionTable, Arrays.asList(columnArray));

        connectionSortOrderColumn.setCellValueFactory(cellDate -> cellDate.getValue().getSortIntProperty().asObject());

        // A move is saved, and then the server choice box is rebuilt, so its order follows the
        // table's new order.
        connectionSortMoveUpColumn.setCellFactory(ActionButtonTableCell.forTableColumn("\u25B2",(APLConnection p) -> {
            ConnectionSetupFunctions.moveConnection(connectionTable, p, "Up");
            handleSaveConnection();
            ToolboxFunctions.populateConnectionChoiceBox(serverChoiceBox, connectionTable);
            return p;
        },"up"));

        connectionSortMoveDownColumn.setCellFactory(ActionButtonTableCell.forTableColumn("\u25BC",(APLConnection p) -> {
            ConnectionSetupFunctions.moveConnection(connectionTable, p, "Down");
            handleSaveConnection();
            ToolboxFunctions.populateConnectionChoiceBox(serverChoiceBox, connectionTable);
            return p;
        },"down"));

        connectionAliasColumn.setCellValueFactory(cellData -> cellData.getValue().getJVMAliasProperty());
        connectionAliasColumn.setCellFactory(column -> new EditCell(false, false, 32, 0, new ForbiddenCharactersFormatter("00<>[]\\"), (APLConnection p) -> {
            return p;
        }));
        // The alias is committed, the row is reselected, and the connection is saved. The server
        // choice box is then rebuilt, since it is filled from this table and would otherwise show
        // the old alias.
        connectionAliasColumn.setOnEditCommit(
                (CellEditEvent<APLConnection, String> t) -> {
                    t.getRowValue().setJVMAlias(t.getNewValue());
                    connectionTable.getSelectionModel().select(t.getRowValue());
                    handleSaveConnection();
                    ToolboxFunctions.populateConnectionChoiceBox(serverChoiceBox, connectionTable);
                }
        );

        connectionHostNameColumn.setCellValueFactory(cellData -> cellData.getValue().getHostNameProperty());
        connectionHostNameColumn.setCellFactory(column -> new EditCell(false, false, 255, 0, new ForbiddenCharactersFormatter("00<>[]\\"), (APLConnection p) -> {
            // After a host name edit, only TCP reachability is tested again.
            ConnectionSetupFunctions.testConnection(p, "TCP");
            return p;
        }));
        // Unlike an alias change, a host name change saves without rebuilding the server choice
        // box.
        connectionHostNameColumn.setOnEditCommit(
                (CellEditEvent<APLConnection, String> t) -> {
                    t.getRowValue().setHostName((t.getNewValue()));
                    handleSaveConnection();
                }
        );

        connectionTCPPortColumn.setCellValueFactory(cellData -> cellData.getValue().getTCPPortProperty());
        // Either port change retests both TCP and RPC for the row.
        connectionTCPPortColumn.setCellFactory(column -> new EditCell(false, false, 5, 0, "[0-9]*", false, (APLConnection p) -> {
            ConnectionSetupFunctions.testConnection(p, "TCP");
            ConnectionSetupFunctions.testConnection(p, "RPC");
            return p;
        }));
        connectionTCPPortColumn.setOnEditCommit(
                (CellEditEvent<APLConnection, String> t) -> {
                    t.getRowValue().setTCPPort((t.getNewValue()));
                    handleSaveConnection();
                }
        );

        connectionRPCPortColumn.setCellValueFactory(cellData -> cellData.getValue().getRPCPortProperty());
        connectionRPCPortColumn.setCellFactory(column -> new EditCell(false, false, 5, 0, "[0-9]*", true, (APLConnection p) -> {
            ConnectionSetupFunctions.testConnection(p, "TCP");
            ConnectionSetupFunctions.testConnection(p, "RPC");
            return p;
        }));
        connectionRPCPortColumn.setOnEditCommit(
                (CellEditEvent<APLConnection, String> t) -> {
                    t.getRowValue().setRPCPort(t.getNewValue());
                    handleSaveConnection();
                }
        );

        connectionUserNameColumn.setCellValueFactory(cellData -> cellData.getValue().getUserNameProperty());
        connectionUserNameColumn.setCellFactory(column -> new EditCell(false, false, 40, 0,null, false, (APLConnection p) -> {
            return p;
        }));
        connectionUserNameColumn.setOnEditCommit(
                (CellEditEvent<APLConnection, String> t) -> {
                    t.getRowValue().setUserName((t.getNewValue()));
                    handleSaveConnection();
                }
        );

        connectionPasswordColumn.setCellValueFactory(cellData -> cellData.getValue().getPasswordProperty());
        // The password column differs from the user name cell only in its second flag.
        connectionPasswordColumn.setCellFactory(column -> new EditCell(false,true, 40, 0,null, false, (APLConnection p) -> {
            return p;
        }));
        connectionPasswordColumn.setOnEditCommit(
                (CellEditEvent<APLConnection, String> t) -> {
                    t.getRowValue().setPassword((t.getNewValue()));
                    handleSaveConnection();
                }
        );

        connectionTCPVerifiedColumn.setCellValueFactory(cellData -> cellData.getValue().getTCPVerifiedProperty());

        connectionJMXVerifiedColumn.setCellValueFactory(cellData -> cellData.getValue().getJMXVerifiedProperty());

        connectionDefaultColumn.setCellValueFactory(cellData -> cellData.getValue().getDefaultInstanceProperty());

        connectionMessageColumn.setCellValueFactory(cellData -> cellData.getValue().getMessageProperty());

        // Connect each column to property
        customizationFinderRowNumberColumn.setCellValueFactory(cellData -> cellData.getValue().rowNumberProperty().asObject());
        customizationFinderTypeColumn.setCellValueFactory(cellData -> cellData.getValue().typeProperty());
        customizationFinderNameColumn.setCellValueFactory(cellData -> cellData.getValue().nameProperty());
        customizationFinderCustomizationTypeColumn.setCellValueFactory(cellData -> cellData.getValue().customizationTypeProperty());
        customizationFinderMetaDataColumn.setCellValueFactory(cellData -> cellData.getValue().metaDataProperty());
        customizationFinderLastUpdateColumn.setCellValueFactory(cellData -> cellData.getValue().lastUpdateProperty());
        // Sort the date strings as dates

        customizationFinderLastUpdateColumn.setComparator(new ComparatorDateString());

        formNameColumn.setCellValueFactory(cellData -> cellData.getValue().formNameProperty());
        totalSizeColumn.setCellValueFactory(cellData -> cellData.getValue().totalSizeProperty());
        tCountColumn.setCellValueFactory(cellData -> cellData.getValue().tCountProperty());
        tSizeColumn.setCellValueFactory(cellData -> cellData.getValue().tSizeProperty());
        sCountColumn.setCellValueFactory(cellData -> cellData.getValue().sCountProperty());
        sSizeColumn.setCellValueFactory(cellData -> cellData.getValue().sSizeProperty());
        hCountColumn.setCellValueFactory(cellData -> cellData.getValue().hCountProperty());
        hSizeColumn.setCellValueFactory(cellData -> cellData.getValue().hSizeProperty());
        bCountColumn.setCellValueFactory(cellData -> cellData.getValue().bCountProperty());
        bSizeColumn.setCellValueFactory(cellData -> cellData.getValue().bSizeProperty());
        bcCountColumn.setCellValueFactory(cellData -> cellData.getValue().bcCountProperty());

        totalSizeColumn.setComparator(new StringComparator());
        tCountColumn.setComparator(new StringComparator());
        tSizeColumn.setComparator(new StringComparator());
        hCountColumn.setComparator(new StringComparator());
        hSizeColumn.setComparator(new StringComparator());
        bCountColumn.setComparator(new StringComparator());
        bSizeColumn.setComparator(new StringComparator());
        bcCountColumn.setComparator(new StringComparator());

        // A change is accepted only when its inserted text is all digits. Deletions insert empty
        // text, which matches, so clearing the field is allowed. A paste such as "12a" is rejected
        // as a whole rather than trimmed. The same filter object is shared by the pool field and
        // the chunk size field.
        UnaryOperator<TextFormatter.Change> filter = change -> {
            String text = change.getText();

            if (text.matches("[0-9]*")) {
                return change;
            }

            return null;
        };

        // Populate LocaleComboBox for Date/Time formats
        Locale[] availableLocales = DateFormat.getAvailableLocales();
        Map<String, String> localeMap = new HashMap<String, String>();
        for (Locale locale : availableLocales) {
            // Only language-only locales are kept, meaning those without "_" in their code, and
            // only if their display name is not empty. For example, "en" is kept and "en_US" is
            // dropped.
            if (!locale.toString().contains("_") && (!locale.getDisplayName().isEmpty())) {
                // The map is keyed by display name, so two locales with the same name leave only
                // the last one seen.
                localeMap.put(locale.getDisplayName(), locale.toString());
            }
        }
        // The TreeMap orders the choices alphabetically by display name. The code, for example
        // "en", stays available as the value for lookups.
        sortedLocale = new TreeMap<>(localeMap);
        for (String locale : sortedLocale.keySet()) {
            escRuntimeLocaleComboBox.getItems().add(locale);
        }
        // Display names come from the JVM default locale. "English" is therefore found only where
        // that locale names English this way; otherwise nothing is preselected.
        escRuntimeLocaleComboBox.getSelectionModel().select("English");

        // Pool field accepts digits only
        escTimelinePoolText.setTextFormatter(new TextFormatter<>(filter));

        escTimelineFromDateTime.setShowWeekNumbers(false);
        escTimelineFromDateTime.setConverter(APLToolboxConstants.converter);
        // The default window starts today and ends tomorrow, a span of one day.
        escTimelineFromDateTime.setValue(LocalDate.now());
        escTimelineToDateTime.setShowWeekNumbers(false);
        escTimelineToDateTime.setConverter(APLToolboxConstants.converter);
        escTimelineToDateTime.setValue(LocalDate.now().plusDays(1));

        // Connect each column to property
        escTimelineEscNameColumn.setCellValueFactory(cellData -> cellData.getValue().escNameProperty());
        escTimelineEscPoolColumn.setCellValueFactory(cellData -> cellData.getValue().poolNameProperty());
        escTimelineEscPrimaryFormColumn.setCellValueFactory(cellData -> cellData.getValue().primaryFormNameProperty());
        escTimelineEscStartTimeColumn.setCellValueFactory(cellData -> cellData.getValue().startTimeProperty());
        escTimelineEscConfictColumn.setCellValueFactory(cellData -> cellData.getValue().conflictProperty());

        // Default sort order
        escTimelineTable.getSortOrder().add(escTimelineEscStartTimeColumn);
        escTimelineTable.getSortOrder().add(escTimelineEscPoolColumn);
        escTimelineTable.getSortOrder().add(escTimelineEscNameColumn);

        escRuntimeDateFormatTextField.setText(APLToolboxConstants.escDateFormat);

        // Connect each column to property
        escRuntimeEscNameColumn.setCellValueFactory(cellData -> cellData.getValue().escNameProperty());
        escRuntimePoolColumn.setCellValueFactory(cellData -> cellData.getValue().poolNameProperty());
        escRuntimeFormColumn.setCellValueFactory(cellData -> cellData.getValue().formNameProperty());
        escRuntimeRecordsColumn.setCellValueFactory(cellData -> cellData.getValue().recordCountProperty());
        escRuntimeRateColumn.setCellValueFactory(cellData -> cellData.getValue().rateProperty());
        escRuntimeStartColumn.setCellValueFactory(cellData -> cellData.getValue().startTimeProperty());
        escRuntimeEndColumn.setCellValueFactory(cellData -> cellData.getValue().endTimeProperty());
        escRuntimeDurationColumn.setCellValueFactory(cellData -> cellData.getValue().runtimeDurationProperty());
        // Durations are compared as doubles, so for example 10.5 sorts after 9.2 rather than
        // before it as plain text would.
        escRuntimeDurationColumn.setComparator(new ComparatorDouble());
        escRuntimeNoteColumn.setCellValueFactory(cellData -> cellData.getValue().escStatusProperty());

        stringConverterOldIDColumn.setCellValueFactory(cellData -> cellData.getValue().oldIDProperty());
        stringConverterNewIDColumn.setCellValueFactory(cellData -> cellData.getValue().newIDProperty());
        // Old IDs give this table its default order.
        stringConverterOldNewIDTable.getSortOrder().add(stringConverterOldIDColumn);
        JavaFXFunctions.resizeColumns(stringConverterOldNewIDTable);

        stringConverterFormNameColumn.setCellValueFactory(cellData -> cellData.getValue().stringConverterFormNameProperty());
        stringConverterFormTable.getSortOrder().add(stringConverterFormNameColumn);
        JavaFXFunctions.resizeColumns(stringConverterFormTable);

        // The chunk size field accepts only digits, through the same filter as the pool field.
        stringConverterUpdateChunkSizeTextField.setTextFormatter(new TextFormatter<>(filter));

    }


}
