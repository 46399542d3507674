package com.midanix.view;

import com.midanix.MainApp;
import com.midanix.connection.model.APLConnection;
import com.midanix.customizationFinder.model.CustomizationFinderRow;
import com.midanix.dbsize.model.APLDBSizeForm;
import com.midanix.escalation.model.APLEsc;
import com.midanix.escalation.model.APLEscRun;
import com.midanix.model.InstanceRecord;
import com.midanix.stringconverter.model.APLStringConverterID;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.RadioButton;
import javafx.scene.control.Slider;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleGroup;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;

import org.apache.log4j.Logger;

public class MainOverviewController {

	/**
	 * The logger is keyed on MainApp.class rather than this class, so messages from this
	 * controller are written under MainApp's logger name and follow its log4j level and appenders.
	 */
	private static Logger logger = Logger.getLogger(MainApp.class);
	/**
	 * Holds a reference to this controller. Inside an anonymous or inner class, "this" means the
	 * inner object, so code there can use this field to reach the controller.
	 */
	private MainOverviewController controller = this;

	/**
	 * Null until a connection is chosen. Code that reads it must handle the case where nothing has
	 * been picked yet.
	 */
	private APLConnection selectedConnection; // currently selected connection
	/**
	 * Null until an instance is chosen, in the same way as selectedConnection.
	 */
	private InstanceRecord selectedInstance; // currently selected instance
	/**
	 * Starts as null rather than an empty map, so a read before it is filled must check for null.
	 */
	private Map<String, String> sortedLocale = null;

	/**
	 * Starts empty and is never null. Code that fills it again must clear it first, or entries
	 * from an earlier load will remain.
	 */
	private List<InstanceRecord> irList = new ArrayList<InstanceRecord>();

	/**
	 * Public and mutable, so other classes can read and change this list directly.
	 */
	public List<APLEsc> aplEscList = new ArrayList<APLEsc>();
	/**
	 * Unlike the lists around it, this one has no initializer and stays null until it is assigned.
	 */
	private List<APLEscRun> aplEscRunList;

	private List<String> regularFormNameList = new ArrayList<String>();

	/**
	 * Null until a string conversion task has been created.
	 */
	private StringConverterTask stringConverterTask;

	/**
	 * Starts false. Nothing in this class resets it, so whatever sets it is also responsible for
	 * clearing it.
	 */
	private boolean errorOccurred = false;

	// global controls
	@FXML
	private ChoiceBox<String> serverChoiceBox = new ChoiceBox<String>();

	@FXML
	private Button helpButton = new Button();

	// left hand tree view

	@FXML
	private TreeView<String> leftTreeView = new TreeView<String>();

	/**
	 * These tree items are built in code, not injected from FXML. The strings are the labels shown
	 * in the left tree, so changing a string changes what the user sees.
	 */
	private TreeItem<String> instructionsTreeItem = new TreeItem<String>("Instructions");
	private TreeItem<String> connectionSetupTreeItem = new TreeItem<String>("Connection Setup");
	private TreeItem<String> customizationFinderTreeItem = new TreeItem<String>("Customization Finder");
	private TreeItem<String> dbSizeTreeItem = new TreeItem<String>("DB Size");
	private TreeItem<String> escalationTreeItem = new TreeItem<String>("Escalation");
	private TreeItem<String> escalationTimelineTreeItem = new TreeItem<String>("Escalation Timeline");
	private TreeItem<String> escalationRuntimeTreeItem = new TreeItem<String>("Escalation Runtime");
	private TreeItem<String> stringConverterTreeItem = new TreeItem<String>("String Converter");

	// the tab pane

	@FXML
	private TabPane mainTabPane = new TabPane();

	// instructions tab
	@FXML
	private Tab instructionsTab = new Tab();

	// connection tab
	@FXML
	private Tab connectionSetupTab = new Tab();

	@FXML
	private TableView<APLConnection> connectionTable = new TableView<APLConnection>();
	/**
	 * The cell value type is Integer, so the column sorts by number, not by text.
	 */
	@FXML
	private TableColumn<APLConnection, Integer> connectionSortOrderColumn = new TableColumn<APLConnection, Integer>();
	/**
	 * The cell value is a Button node, so each row supplies its own button.
	 */
	@FXML
	private TableColumn<APLConnection, Button> connectionSortMoveUpColumn = new TableColumn<APLConnection, Button>();
	@FXML
	private TableColumn<APLConnection, Button> connectionSortMoveDownColumn = new TableColumn<APLConnection, Button>();
	@FXML
	private TableColumn<APLConnection, String> connectionAliasColumn = new TableColumn<APLConnection, String>();
	@FXML
	private TableColumn<APLConnection, String> connectionHostNameColumn = new TableColumn<APLConnection, String>();
	@FXML
	private TableColumn<APLConnection, String> connectionTCPPortColumn = new TableColumn<APLConnection, String>();
	@FXML
	private TableColumn<APLConnection, String> connectionRPCPortColumn = new TableColumn<APLConnection, String>();
	@FXML
	private TableColumn<APLConnection, String> connectionUserNameColumn = new TableColumn<APLConnection, String>();
	@FXML
	private TableColumn<APLConnection, String> connectionPasswordColumn = new TableColumn<APLConnection, String>();
	/**
	 * Boolean cell values. These show as text unless a check-box cell factory is set.
	 */
	@FXML
	private TableColumn<APLConnection, Boolean> connectionTCPVerifiedColumn = new TableColumn<APLConnection, Boolean>();
	@FXML
	private TableColumn<APLConnection, Boolean> connectionJMXVerifiedColumn = new TableColumn<APLConnection, Boolean>();
	@FXML
	private TableColumn<APLConnection, Boolean> connectionDefaultColumn = new TableColumn<APLConnection, Boolean>();
	@FXML
	private TableColumn<APLConnection, String> connectionMessageColumn = new TableColumn<APLConnection, String>();

	// customization finder
	@FXML
	private Tab customizationFinderTab = new Tab();

	@FXML
	private ChoiceBox<String> customizationFinderInstanceChoiceBox = new ChoiceBox<String>();

	@FXML
	private TableView<CustomizationFinderRow> customizationFinderResultsTable = new TableView<CustomizationFinderRow>();
	@FXML
	private TableColumn<CustomizationFinderRow, Integer> customizationFinderRowNumberColumn = new TableColumn<CustomizationFinderRow, Integer>();
	@FXML
	private TableColumn<CustomizationFinderRow, String> customizationFinderTypeColumn = new TableColumn<CustomizationFinderRow, String>();
	@FXML
	private TableColumn<CustomizationFinderRow, String> customizationFinderNameColumn = new TableColumn<CustomizationFinderRow, String>();
	@FXML
	private TableColumn<CustomizationFinderRow, String> customizationFinderCustomizationTypeColumn = new TableColumn<CustomizationFinderRow, String>();
	@FXML
	private TableColumn<CustomizationFinderRow, String> customizationFinderMetaDataColumn = new TableColumn<CustomizationFinderRow, String>();
	@FXML
	private TableColumn<CustomizationFinderRow, String> customizationFinderLastUpdateColumn = new TableColumn<CustomizationFinderRow, String>();

	// db size
	@FXML
	private Tab dbSizeTab = new Tab();

	@FXML
	private ChoiceBox<String> dbSizeInstanceChoiceBox = new ChoiceBox<String>();

	@FXML
	private TableView<APLDBSizeForm> dbSizeResultsTable = new TableView<APLDBSizeForm>();

	@FXML
	private TableColumn<APLDBSizeForm, String> formNameColumn = new TableColumn<APLDBSizeForm, String>();
	@FXML
	private TableColumn<APLDBSizeForm, String> totalSizeColumn = new TableColumn<APLDBSizeForm, String>();
	@FXML
	private TableColumn<APLDBSizeForm, String> tCountColumn = new TableColumn<APLDBSizeForm, String>();
	@FXML
	private TableColumn<APLDBSizeForm, String> tSizeColumn = new TableColumn<APLDBSizeForm, String>();
	@FXML
	private TableColumn<APLDBSizeForm, String> sCountColumn = new TableColumn<APLDBSizeForm, String>();
	@FXML
	private TableColumn<APLDBSizeForm, String> sSizeColumn = new TableColumn<APLDBSizeForm, String>();
	@FXML
	private TableColumn<APLDBSizeForm, String> hCountColumn = new TableColumn<APLDBSizeForm, String>();
	@FXML
	private TableColumn<APLDBSizeForm, String> hSizeColumn = new TableColumn<APLDBSizeForm, String>();
	@FXML
	private TableColumn<APLDBSizeForm, String> bCountColumn = new TableColumn<APLDBSizeForm, String>();
	@FXML
	private TableColumn<APLDBSizeForm, String> bSizeColumn = new TableColumn<APLDBSizeForm, String>();
	@FXML
	private TableColumn<APLDBSizeForm, String> bcCountColumn = new TableColumn<APLDBSizeForm, String>();

	@FXML
	private Label recordCountLabel = new Label();

	// escalation
	@FXML
	private Tab escalationReportTab = new Tab();

	// escalation timeline
	@FXML
	private Tab escalationTimelineTab = new Tab();

	/**
	 * Despite the name, this is a ComboBox, not a ChoiceBox. It is public, so other classes can
	 * reach it directly.
	 */
	@FXML
	public ComboBox<String> escTimelineFormChoiceBox = new ComboBox<String>();

	/**
	 * Groups the three timeline type radio buttons below so that only one of them can be selected
	 * at a time.
	 */
	@FXML
	public ToggleGroup escTimelineToggleGroup = new ToggleGroup();

	@FXML
	private RadioButton escTimelineTypeBothRadioButton = new RadioButton();

	@FXML
	private RadioButton escTimelineTypeIntervalRadioButton = new RadioButton();

	@FXML
	private RadioButton escTimelineTypeTimeRadioButton = new RadioButton();

	@FXML
	public TextField escTimelinePoolText = new TextField();

	/**
	 * A DatePicker's value is a LocalDate with no time of day, even though the field name mentions
	 * DateTime.
	 */
	@FXML
	public DatePicker escTimelineFromDateTime = new DatePicker();

	@FXML
	public DatePicker escTimelineToDateTime = new DatePicker();

	@FXML
	public CheckBox escTimelineHasConflictCheckBox = new CheckBox();

	/**
	 * Public so that other classes can fill it. Its rows use the same APLEscRun type as
	 * escRuntimeTable.
	 */
	@FXML
	public TableView<APLEscRun> escTimelineTable = new TableView<APLEscRun>();

	// the columns
	@FXML
	private TableColumn<APLEscRun, String> escTimelineEscNameColumn = new TableColumn<APLEscRun, String>();
	@FXML
	private TableColumn<APLEscRun, String> escTimelineEscPoolColumn = new TableColumn<APLEscRun, String>();
	@FXML
	private TableColumn<APLEscRun, String> escTimelineEscPrimaryFormColumn = new TableColumn<APLEscRun, String>();
	@FXML
	private TableColumn<APLEscRun, String> escTimelineEscStartTimeColumn = new TableColumn<APLEscRun, String>();
	@FXML
	private TableColumn<APLEscRun, String> escTimelineEscConfictColumn = new TableColumn<APLEscRun, String>();

	// escalation runtime
	@FXML
	private Tab escalationRuntimeTab = new Tab();

	@FXML
	private TextField escRuntimeDateFormatTextField = new TextField();

	@FXML
	private ComboBox<String> escRuntimeLocaleComboBox = new ComboBox<String>();

	@FXML
	private TextField escRuntimeFileLocation = new TextField();

	@FXML
	private CheckBox escRuntimeFilterZeroCheckBox = new CheckBox();

	/**
	 * Groups the five sort radio buttons below so that only one sort order is selected at a time.
	 */
	@FXML
	private ToggleGroup escRuntimeToggleGroup = new ToggleGroup();

	@FXML
	private RadioButton escRuntimeSortEndRadioButton = new RadioButton();

	@FXML
	private RadioButton escRuntimeSortStartRadioButton = new RadioButton();

	@FXML
	private RadioButton escRuntimeSortPoolStartRadioButton = new RadioButton();

	@FXML
	private RadioButton escRuntimeSortNameRadioButton = new RadioButton();

	@FXML
	private RadioButton escRuntimeSortDurationRadioButton = new RadioButton();

	@FXML
	private TableView<APLEscRun> escRuntimeTable = new TableView<APLEscRun>();

	// the columns
	@FXML
	private TableColumn<APLEscRun, String> escRuntimeEscNameColumn = new TableColumn<APLEscRun, String>();
	@FXML
	private TableColumn<APLEscRun, String> escRuntimePoolColumn = new TableColumn<APLEscRun, String>();
	@FXML
	private TableColumn<APLEscRun, String> escRuntimeFormColumn = new TableColumn<APLEscRun, String>();
	@FXML
	private TableColumn<APLEscRun, String> escRuntimeRecordsColumn = new TableColumn<APLEscRun, String>();
	@FXML
	private TableColumn<APLEscRun, String> escRuntimeRateColumn = new TableColumn<APLEscRun, String>();
	@FXML
	private TableColumn<APLEscRun, String> escRuntimeStartColumn = new TableColumn<APLEscRun, String>();
	@FXML
	private TableColumn<APLEscRun, String> escRuntimeEndColumn = new TableColumn<APLEscRun, String>();
	@FXML
	private TableColumn<APLEscRun, String> escRuntimeDurationColumn = new TableColumn<APLEscRun, String>();
	@FXML
	private TableColumn<APLEscRun, String> escRuntimeNoteColumn = new TableColumn<APLEscRun, String>();

	// string converter
	@FXML
	private Tab stringConverterTab = new Tab();

	@FXML
	private VBox stringConverterUpdateTypeVBox = new VBox();

	@FXML
	private ToggleGroup stringConverterUpdateTypeToggle = new ToggleGroup();

	@FXML
	private RadioButton stringConverterUpdateTypeSingleRadioButton = new RadioButton();

	@FXML
	private RadioButton stringConverterUpdateTypeMultipleRadioButton = new RadioButton();

	@FXML
	private VBox stringConverterOptionsVBox = new VBox();

	@FXML
	private VBox stringConverterUpdateTypeMultipleVBox = new VBox();

	@FXML
	private TextField stringConverterOldLoginID = new TextField();

	@FXML
	private TextField stringConverterNewLoginID = new TextField();

	/**
	 * Each row is an APLStringConverterID, shown through the old ID and new ID columns below.
	 */
	@FXML
	private TableView<APLStringConverterID> stringConverterOldNewIDTable = new TableView<APLStringConverterID>();

	@FXML
	private TableColumn<APLStringConverterID, String> stringConverterOldIDColumn = new TableColumn<APLStringConverterID, String>();

	@FXML
	private TableColumn<APLStringConverterID, String> stringConverterNewIDColumn = new TableColumn<APLStringConverterID, String>();

	@FXML
	private ToggleGroup stringConverterFormSelectionToggle = new ToggleGroup();

	@FXML
	private RadioButton stringConverterFormSelectionAllRadioButton = new RadioButton();

	@FXML
	private RadioButton stringConverterFormSelectionSpecifiedRadioButton = new RadioButton();

	@FXML
	private VBox stringConverterFormSelectionVBox = new VBox();

	/**
	 * The rows are plain Strings, so the name column's cell value factory has to return the row
	 * string itself.
	 */
	@FXML
	private TableView<String> stringConverterFormTable = new TableView<String>();

	@FXML
	private TableColumn<String, String> stringConverterFormNameColumn = new TableColumn<String, String>();

	@FXML
	private ComboBox<String> stringConverterFormListComboBox = new ComboBox<String>();

	@FXML
	private ToggleGroup stringConverterFieldSelectionToggle = new ToggleGroup();

	@FXML
	private RadioButton stringConverterFieldSelectionAllRadioButton = new RadioButton();

	@FXML
	private RadioButton stringConverterFieldSelectionSpecfiedRadioButton = new RadioButton();

	@FXML
	private TextField stringConverterFieldSelectionTextField = new TextField();

	@FXML
	private CheckBox stringConverterScopeDiaryCheckBox = new CheckBox();

	@FXML
	private CheckBox stringConverterScopeStatusHistoryCheckBox = new CheckBox();

	@FXML
	private CheckBox stringConverterMatchQuotesCheckBox = new CheckBox();

	@FXML
	private CheckBox stringConverterMatchSeparatorsCheckBox = new CheckBox();

	/**
	 * A TextField holds text, so this chunk size must be parsed before use, and non-numeric or
	 * empty input has to be handled.
	 */
	@FXML
	private TextField stringConverterUpdateChunkSizeTextField = new TextField();

	@FXML
	private ProgressBar stringConverterFormProgressBar = new ProgressBar();

	@FXML
	private Text stringConverterCurrentFormNameText = new Text();

	@FXML
	private Text stringConverterCurrentFormTotalEntriesText = new Text();

	@FXML
	private Text stringConverterCurrentFormRemainingEntriesText = new Text();

	/**
	 * There are three separate progress bars: one for the current form, one for the overall run,
	 * and one for ongoing activity. Updates must go to the matching bar.
	 */
	@FXML
	private ProgressBar stringConverterOverallProgressBar = new ProgressBar();

	@FXML
	private ProgressBar stringConverterRunningProgressBar = new ProgressBar();

	@FXML
	private Text stringConverterOverallTotalEntriesText = new Text();

	@FXML
	private Text stringConverterOverallRemainingEntriesText = new Text();

	@FXML
	private CheckBox stringConverterSimulationCheckBox = new CheckBox();

	@FXML
	private Text stringConverterDelayText = new Text();

	/**
	 * The slider's value is a double within its min and max range. It is paired with
	 * stringConverterDelayText.
	 */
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

	/**
	 * Log lines for the string converter. Changes to the ListView's items must run on the JavaFX
	 * application thread.
	 */
	@FXML
	private ListView<String> stringConverterLogDetailsListView = new ListView<String>();

	// status bar
	@FXML
	Label statusBar = new Label();

}
