package com.midanix.view;

import com.midanix.MainApp;
import com.midanix.connection.model.APLConnection;
import com.midanix.customizationFinder.model.CustomizationFinderRow;
import com.midanix.customizationFinder.model.GetCustomizations;
import com.midanix.dbsize.model.APLDBSizeForm;
import com.midanix.dbsize.model.DBCommands;
import com.midanix.dbsize.model.StringComparator;
import com.midanix.escalation.model.APLEsc;
import com.midanix.escalation.model.APLEscRun;
import com.midanix.escalation.model.EscTimelineTask;
import com.midanix.functions.ConnectionFunctions;
import com.midanix.functions.ConnectionSetupFunctions;
import com.midanix.functions.DBFunctions;
import com.midanix.functions.JavaFXFunctions;
import com.midanix.functions.ToolboxFunctions;
import com.midanix.javafx.ActionButtonTableCell;
import com.midanix.javafx.EditCell;
import com.midanix.model.APLToolboxConstants;
import com.midanix.model.ComparatorDateString;
import com.midanix.model.ComparatorDouble;
import com.midanix.model.InstanceRecord;
import com.midanix.model.MyAlert;
import com.midanix.stringconverter.model.APLStringConverterForm;
import com.midanix.stringconverter.model.APLStringConverterID;
import com.bmc.arsys.api.ARException;
import com.bmc.arsys.api.ArchiveInfo;
import com.bmc.arsys.api.ArithmeticOrRelationalOperand;
import com.bmc.arsys.api.AuditInfo;
import com.bmc.arsys.api.BulkEntryReturn;
import com.bmc.arsys.api.CharacterFieldLimit;
import com.bmc.arsys.api.DataType;
import com.bmc.arsys.api.DiaryItem;
import com.bmc.arsys.api.DiaryListValue;
import com.bmc.arsys.api.Entry;
import com.bmc.arsys.api.Field;
import com.bmc.arsys.api.FieldCriteria;
import com.bmc.arsys.api.FieldLimit;
import com.bmc.arsys.api.Form;
import com.bmc.arsys.api.FormCriteria;
import com.bmc.arsys.api.OutputInteger;
import com.bmc.arsys.api.QualifierInfo;
import com.bmc.arsys.api.RelationalOperationInfo;
import com.bmc.arsys.api.StatusHistoryItem;
import com.bmc.arsys.api.StatusHistoryValue;
import com.bmc.arsys.api.StatusInfo;
import com.bmc.arsys.api.Value;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.nio.charset.Charset;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.function.UnaryOperator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.collections.transformation.FilteredList;
import javafx.concurrent.Task;
import javafx.concurrent.WorkerStateEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Alert;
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
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.TextFormatter;
import javafx.scene.control.TextFormatter.Change;
import javafx.scene.control.ToggleGroup;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.input.Clipboard;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;
import javafx.stage.FileChooser;

import org.apache.log4j.Logger;

/**
 * Controller for the main window. The tree on the left picks which tab of mainTabPane is shown,
 * and each branch loads that tab's data when it is selected.
 *
 * Controller for several result tables; the static factories below hold no controller state, so
 * they can be passed as method references.
 */
public class MainOverviewController {

	/**
	 * The logger is keyed to MainApp, so this class logs under MainApp's category, not its own.
	 */
	// Used to write logging information to the logging file
	/**
	 * The logger is keyed on MainApp.class rather than this class, so messages from this
	 * controller are written under MainApp's logger name and follow its log4j level and appenders.
	 */
	//****************************************************************************************
	//										LOGGING
	//****************************************************************************************
	private static Logger logger = Logger.getLogger(MainApp.class);

	/**
	 * This list is handed to each EscTimelineTask, and that task runs on its own thread.
	 *
	 * Public and mutable, so other classes can read and change this list directly.
	 */
	public List<APLEsc> aplEscList = new ArrayList<APLEsc>();

	/**
	 * Empty until a log has been processed; handleEscRuntimeFilter iterates it.
	 */
	private List<APLEscRun> aplEscRunList = new ArrayList<APLEscRun>();

	/**
	 * The FXML loader replaces these initial objects with the ones it builds for each matching
	 * fx:id; a default instance remains only for a field the layout does not define.
	 */
	@FXML
	private TableColumn<APLDBSizeForm, String> bcCountColumn = new TableColumn<APLDBSizeForm, String>();

	@FXML
	private TableColumn<APLDBSizeForm, String> bCountColumn = new TableColumn<APLDBSizeForm, String>();

	@FXML
	private TableColumn<APLDBSizeForm, String> bSizeColumn = new TableColumn<APLDBSizeForm, String>();

	@FXML
	private TableColumn<APLConnection, String> connectionAliasColumn = new TableColumn<APLConnection, String>();

	@FXML
	private TableColumn<APLConnection, Boolean> connectionDefaultColumn = new TableColumn<APLConnection, Boolean>();

	@FXML
	private TableColumn<APLConnection, String> connectionHostNameColumn = new TableColumn<APLConnection, String>();

	@FXML
	private TableColumn<APLConnection, Boolean> connectionJMXVerifiedColumn = new TableColumn<APLConnection, Boolean>();

	@FXML
	private TableColumn<APLConnection, String> connectionMessageColumn = new TableColumn<APLConnection, String>();

	@FXML
	private TableColumn<APLConnection, String> connectionPasswordColumn = new TableColumn<APLConnection, String>();

	@FXML
	private TableColumn<APLConnection, String> connectionRPCPortColumn = new TableColumn<APLConnection, String>();

	// connection tab
	@FXML
	private Tab connectionSetupTab = new Tab();

	/**
	 * Tree items are created here rather than injected, and the string passed in is the item's
	 * value.
	 *
	 * The label text of each tree item is also its key in the selection switch in initialize.
	 * Renaming a label without changing the matching case leaves that item selecting nothing.
	 */
	private TreeItem<String> connectionSetupTreeItem = new TreeItem<String>("Connection Setup");

	@FXML
	private TableColumn<APLConnection, Button> connectionSortMoveDownColumn = new TableColumn<APLConnection, Button>();

	/**
	 * The cell value is a Button node, so each row supplies its own button.
	 */
	@FXML
	private TableColumn<APLConnection, Button> connectionSortMoveUpColumn = new TableColumn<APLConnection, Button>();

	/**
	 * The cell value type is Integer, so the column sorts by number, not by text.
	 */
	@FXML
	private TableColumn<APLConnection, Integer> connectionSortOrderColumn = new TableColumn<APLConnection, Integer>();

	// These var's are for the 'Connections Setup' tab
	@FXML
	private TableView<APLConnection> connectionTable = new TableView<APLConnection>();

	@FXML
	private TableColumn<APLConnection, String> connectionTCPPortColumn = new TableColumn<APLConnection, String>();

	/**
	 * Boolean cell values. These show as text unless a check-box cell factory is set.
	 */
	@FXML
	private TableColumn<APLConnection, Boolean> connectionTCPVerifiedColumn = new TableColumn<APLConnection, Boolean>();

	@FXML
	private TableColumn<APLConnection, String> connectionUserNameColumn = new TableColumn<APLConnection, String>();

	// Saved instances for the current connection and view
	/**
	 * Starts empty and is never null. Code that fills it again must clear it first, or entries
	 * from an earlier load will remain.
	 *
	 * irList mirrors the entries in the instance choice box and is filled by
	 * populateInstanceChoiceBox.
	 */
	private List<InstanceRecord> irList = new ArrayList<InstanceRecord>();

	/**
	 * The anonymous ChangeListener needs this reference, because `this` inside it means the
	 * listener, not the controller.
	 *
	 * Holds a reference to this controller. Inside an anonymous or inner class, "this" means the
	 * inner object, so code there can use this field to reach the controller.
	 */
	private MainOverviewController controller = this;

	@FXML
	private TableColumn<CustomizationFinderRow, String> customizationFinderCustomizationTypeColumn = new TableColumn<CustomizationFinderRow, String>();

	@FXML
	private ChoiceBox<String> customizationFinderInstanceChoiceBox = new ChoiceBox<String>();

	@FXML
	private TableColumn<CustomizationFinderRow, String> customizationFinderLastUpdateColumn = new TableColumn<CustomizationFinderRow, String>();

	@FXML
	private TableColumn<CustomizationFinderRow, String> customizationFinderMetaDataColumn = new TableColumn<CustomizationFinderRow, String>();

	@FXML
	private TableColumn<CustomizationFinderRow, String> customizationFinderNameColumn = new TableColumn<CustomizationFinderRow, String>();

	/**
	 * These start as placeholder instances and are replaced by the injected nodes when the FXML is
	 * loaded.
	 */
	@FXML
	private TableView<CustomizationFinderRow> customizationFinderResultsTable = new TableView<CustomizationFinderRow>();

	@FXML
	private TableColumn<CustomizationFinderRow, Integer> customizationFinderRowNumberColumn = new TableColumn<CustomizationFinderRow, Integer>();

	// customization finder
	@FXML
	private Tab customizationFinderTab = new Tab();

	private TreeItem<String> customizationFinderTreeItem = new TreeItem<String>("Customization Finder");

	@FXML
	private TableColumn<CustomizationFinderRow, String> customizationFinderTypeColumn = new TableColumn<CustomizationFinderRow, String>();

	@FXML
	private ChoiceBox<String> dbSizeInstanceChoiceBox = new ChoiceBox<String>();

	@FXML
	private Label dbSizeRecordCountLabel = new Label();

	@FXML
	private Label recordCountLabel = new Label();

	@FXML
	private Label dbSizeRefreshLabel = new Label();

	@FXML
	private TableView<APLDBSizeForm> dbSizeResultsTable = new TableView<APLDBSizeForm>();

	// db size
	@FXML
	private Tab dbSizeTab = new Tab();

	private TreeItem<String> dbSizeTreeItem = new TreeItem<String>("DB Size");

	/**
	 * When this is set, the tree listener skips its closing "Ready" status and only clears the
	 * flag, so a message set while a tab loads stays on screen.
	 *
	 * Set by updateStatusText when it logs an Error, and checked by populateRegularFormNameList.
	 */
	private boolean errorOccurred = false;

	// escalation
	@FXML
	private Tab escalationReportTab= new Tab();

	// escalation runtime
	@FXML
	private Tab escalationRuntimeTab = new Tab();

	private TreeItem<String> escalationRuntimeTreeItem = new TreeItem<String>("Escalation Runtime");

	// escalation timeline
	@FXML
	private Tab escalationTimelineTab = new Tab();

	private TreeItem<String> escalationTimelineTreeItem = new TreeItem<String>("Escalation Timeline");

	private TreeItem<String> escalationTreeItem = new TreeItem<String>("Escalation");

	@FXML
	private TextField escRuntimeDateFormatTextField = new TextField();

	@FXML
	private TableColumn<APLEscRun, String> escRuntimeDurationColumn = new TableColumn<APLEscRun, String>();

	@FXML
	private TableColumn<APLEscRun, String> escRuntimeEndColumn = new TableColumn<APLEscRun, String>();

	// the columns
	@FXML
	private TableColumn<APLEscRun, String> escRuntimeEscNameColumn = new TableColumn<APLEscRun, String>();

	@FXML
	private TextField escRuntimeFileLocation = new TextField();

	@FXML
	private CheckBox escRuntimeFilterZeroCheckBox = new CheckBox();

	@FXML
	private TableColumn<APLEscRun, String> escRuntimeFormColumn = new TableColumn<APLEscRun, String>();

	@FXML
	private ComboBox<String> escRuntimeLocaleComboBox = new ComboBox<>();

	@FXML
	private TableColumn<APLEscRun, String> escRuntimeNoteColumn = new TableColumn<APLEscRun, String>();

	@FXML
	private TableColumn<APLEscRun, String> escRuntimePoolColumn = new TableColumn<APLEscRun, String>();

	@FXML
	private TableColumn<APLEscRun, String> escRuntimeRateColumn = new TableColumn<APLEscRun, String>();

	@FXML
	private TableColumn<APLEscRun, String> escRuntimeRecordsColumn = new TableColumn<APLEscRun, String>();

	@FXML
	private RadioButton escRuntimeSortDurationRadioButton = new RadioButton();

	@FXML
	private RadioButton escRuntimeSortEndRadioButton = new RadioButton();

	@FXML
	private RadioButton escRuntimeSortNameRadioButton = new RadioButton();

	@FXML
	private RadioButton escRuntimeSortPoolStartRadioButton = new RadioButton();

	@FXML
	private RadioButton escRuntimeSortStartRadioButton = new RadioButton();

	@FXML
	private TableColumn<APLEscRun, String> escRuntimeStartColumn = new TableColumn<APLEscRun, String>();

	@FXML
	private TableView<APLEscRun> escRuntimeTable = new TableView<APLEscRun>();

	/**
	 * Groups the five sort radio buttons below so that only one sort order is selected at a time.
	 */
	@FXML
	private ToggleGroup escRuntimeToggleGroup = new ToggleGroup();

	@FXML
	private TableColumn<APLEscRun, String> escTimelineEscConfictColumn = new TableColumn<APLEscRun, String>();

	@FXML
	private TableColumn<APLEscRun, String> escTimelineEscNameColumn = new TableColumn<APLEscRun, String>();

	@FXML
	private TableColumn<APLEscRun, String> escTimelineEscPoolColumn = new TableColumn<APLEscRun, String>();

	@FXML
	private TableColumn<APLEscRun, String> escTimelineEscPrimaryFormColumn = new TableColumn<APLEscRun, String>();

	@FXML
	private TableColumn<APLEscRun, String> escTimelineEscStartTimeColumn = new TableColumn<APLEscRun, String>();

	/**
	 * Despite the name, this is a ComboBox, not a ChoiceBox. It is public, so other classes can
	 * reach it directly.
	 */
	@FXML
	public ComboBox<String> escTimelineFormChoiceBox = new ComboBox<String>();

	/**
	 * A DatePicker's value is a LocalDate with no time of day, even though the field name mentions
	 * DateTime.
	 */
	@FXML
	public DatePicker escTimelineFromDateTime= new DatePicker();

	@FXML
	public CheckBox escTimelineHasConflictCheckBox = new CheckBox();

	@FXML
	public TextField escTimelinePoolText= new TextField();

	/**
	 * Public so that other classes can fill it. Its rows use the same APLEscRun type as
	 * escRuntimeTable.
	 */
	@FXML
	public TableView<APLEscRun> escTimelineTable = new TableView<APLEscRun>();

	@FXML
	public DatePicker escTimelineToDateTime= new DatePicker();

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
	private RadioButton escTimelineTypeTimeRadioButton= new RadioButton();

	@FXML
	private TableColumn<APLDBSizeForm, String> formNameColumn = new TableColumn<APLDBSizeForm, String>();

	@FXML
	private TableColumn<APLDBSizeForm, String> hCountColumn = new TableColumn<APLDBSizeForm, String>();

	@FXML
	private Button helpButton = new Button();

	@FXML
	private TableColumn<APLDBSizeForm, String> hSizeColumn = new TableColumn<APLDBSizeForm, String>();

	// instructions tab
	@FXML
	private Tab instructionsTab	 = new Tab();

	/**
	 * These tree items are built in code, not injected from FXML. The strings are the labels shown
	 * in the left tree, so changing a string changes what the user sees.
	 */
	private TreeItem<String> instructionsTreeItem = new TreeItem<String>("Instructions");

	// left hand tree view
	/**
	 * JavaFX var's in use in this Controller
	 */
	// These are the main 'left hand' nav panes
	@FXML
	private TreeView<String> leftTreeView = new TreeView<String>();

	// the tab pane
	@FXML
	private TabPane mainTabPane = new TabPane();

	// Simple list of form names, so we can check to see if a form name
	// exists.
	/**
	 * Source of form names when all forms are selected.
	 */
	private List<String> regularFormNameList = new ArrayList<String>();

	@FXML
	private TableColumn<APLDBSizeForm, String> sCountColumn = new TableColumn<APLDBSizeForm, String>();

	/**
	 * Every server call in the task goes through this connection.
	 *
	 * Null until a connection is chosen. Code that reads it must handle the case where nothing has
	 * been picked yet.
	 */
	//****************************************************************************************
	//									MainOverviewController
	//****************************************************************************************
	private APLConnection selectedConnection;

	/**
	 * Null until an instance is chosen, in the same way as selectedConnection.
	 */
	// Var's for Instance Records ChoiceBox for Customization Finder tool
	private InstanceRecord selectedInstance;

	// global controls
	@FXML
	private ChoiceBox<String> serverChoiceBox = new ChoiceBox<String>();

	/**
	 * Looked up by the display name selected in the locale combo box.
	 *
	 * Starts as null rather than an empty map, so a read before it is filled must check for null.
	 */
	private Map<String, String> sortedLocale;

	@FXML
	private TableColumn<APLDBSizeForm, String> sSizeColumn = new TableColumn<APLDBSizeForm, String>();

	// status bar
	// Status Bar
	@FXML
	Label statusBar = new Label();

	@FXML
	private Button stringConverterCancelButton = new Button();

	@FXML
	private CheckBox stringConverterCaseInsensitiveUpdateCheckBox= new CheckBox();

	@FXML
	private Text stringConverterCurrentFormNameText = new Text();

	@FXML
	private Text stringConverterCurrentFormRemainingEntriesText = new Text();

	@FXML
	private Text stringConverterCurrentFormTotalEntriesText = new Text();

	/**
	 * The slider's value is a double within its min and max range. It is paired with
	 * stringConverterDelayText.
	 */
	@FXML
	private Slider stringConverterDelaySlider = new Slider();

	@FXML
	private Text stringConverterDelayText = new Text();

	@FXML
	private RadioButton stringConverterFieldSelectionAllRadioButton = new RadioButton();

	@FXML
	private RadioButton stringConverterFieldSelectionSpecfiedRadioButton = new RadioButton();

	@FXML
	private TextField stringConverterFieldSelectionTextField = new TextField();

	@FXML
	private ToggleGroup stringConverterFieldSelectionToggle = new ToggleGroup();

	@FXML
	private ComboBox<String> stringConverterFormListComboBox = new ComboBox<String>();

	@FXML
	private TableColumn<String, String> stringConverterFormNameColumn = new TableColumn<String, String>();

	@FXML
	private ProgressBar stringConverterFormProgressBar = new ProgressBar();

	@FXML
	private RadioButton stringConverterFormSelectionAllRadioButton = new RadioButton();

	@FXML
	private RadioButton stringConverterFormSelectionSpecifiedRadioButton = new RadioButton();

	@FXML
	private ToggleGroup stringConverterFormSelectionToggle = new ToggleGroup();

	@FXML
	private VBox stringConverterFormSelectionVBox = new VBox();

	/**
	 * The rows are plain Strings, so the name column's cell value factory has to return the row
	 * string itself.
	 */
	@FXML
	private TableView<String> stringConverterFormTable = new TableView<String>();

	@FXML
	private Button stringConverterHideOptionsButton = new Button();

	/**
	 * Log lines for the string converter. Changes to the ListView's items must run on the JavaFX
	 * application thread.
	 */
	@FXML
	private ListView<String> stringConverterLogDetailsListView = new ListView<String>();

	@FXML
	private CheckBox stringConverterMatchAnywhereCheckBox= new CheckBox();

	@FXML
	private CheckBox stringConverterMatchQuotesCheckBox = new CheckBox();

	@FXML
	private CheckBox stringConverterMatchSeparatorsCheckBox = new CheckBox();

	@FXML
	private TableColumn<APLStringConverterID, String> stringConverterNewIDColumn = new TableColumn<APLStringConverterID, String>();

	@FXML
	private TextField stringConverterNewLoginID = new TextField();

	@FXML
	private TableColumn<APLStringConverterID, String> stringConverterOldIDColumn = new TableColumn<APLStringConverterID, String>();

	@FXML
	private TextField stringConverterOldLoginID = new TextField();

	/**
	 * Each row is an APLStringConverterID, shown through the old ID and new ID columns below.
	 */
	@FXML
	private TableView<APLStringConverterID> stringConverterOldNewIDTable = new TableView<APLStringConverterID>();

	@FXML
	private VBox stringConverterOptionsVBox = new VBox();

	/**
	 * There are three separate progress bars: one for the current form, one for the overall run,
	 * and one for ongoing activity. Updates must go to the matching bar.
	 */
	@FXML
	private ProgressBar stringConverterOverallProgressBar = new ProgressBar();

	@FXML
	private Text stringConverterOverallRemainingEntriesText = new Text();

	@FXML
	private Text stringConverterOverallTotalEntriesText = new Text();

	@FXML
	private Button stringConverterPauseButton = new Button();

	@FXML
	private ProgressBar stringConverterRunningProgressBar = new ProgressBar();

	@FXML
	private CheckBox stringConverterScopeDiaryCheckBox = new CheckBox();

	@FXML
	private CheckBox stringConverterScopeStatusHistoryCheckBox = new CheckBox();

	@FXML
	private CheckBox stringConverterSimulationCheckBox = new CheckBox();

	@FXML
	private Text stringConverterSimulationTextField= new Text();

	@FXML
	private Button stringConverterStartButton = new Button();

	// string converter
	@FXML
	private Tab stringConverterTab	 = new Tab();

	/**
	 * Null until a string conversion task has been created.
	 */
	private StringConverterTask stringConverterTask;

	private TreeItem<String> stringConverterTreeItem = new TreeItem<String>("String Converter");

	/**
	 * A TextField holds text, so this chunk size must be parsed before use, and non-numeric or
	 * empty input has to be handled.
	 */
	@FXML
	private TextField stringConverterUpdateChunkSizeTextField = new TextField();

	@FXML
	private RadioButton stringConverterUpdateTypeMultipleRadioButton = new RadioButton();

	@FXML
	private VBox stringConverterUpdateTypeMultipleVBox = new VBox();

	//****************************************************************************************
	//										String Converter Tab
	//****************************************************************************************
	@FXML
	private RadioButton stringConverterUpdateTypeSingleRadioButton = new RadioButton();

	@FXML
	private ToggleGroup stringConverterUpdateTypeToggle = new ToggleGroup();

	@FXML
	private VBox stringConverterUpdateTypeVBox = new VBox();

	@FXML
	private TableColumn<APLDBSizeForm, String> tCountColumn = new TableColumn<APLDBSizeForm, String>();

	@FXML
	private TableColumn<APLDBSizeForm, String> totalSizeColumn = new TableColumn<APLDBSizeForm, String>();

	@FXML
	private TableColumn<APLDBSizeForm, String> tSizeColumn = new TableColumn<APLDBSizeForm, String>();


	/**
	 * Resolves the server choice box to a connection in connectionTable by name and caches it in
	 * selectedConnection. Returns true when a connection is cached; when returnError is set, a
	 * false result also shows an alert.
	 *
	 * Resolves the name chosen in serverChoiceBox to its APLConnection row by exact name match and
	 * stores it in selectedConnection. Returns whether a connection is now set. When returnError
	 * is true and none is set, an alert is shown as well.
	 */
	private boolean connectionSelected(boolean returnError){
		if(serverChoiceBox.getSelectionModel().getSelectedItem()!=null){
			String selected = serverChoiceBox.getSelectionModel().getSelectedItem();
			// The first row whose name matches is used. Later rows with the same name are ignored.
			for (APLConnection cur:connectionTable.getItems()){
				// The first row whose name equals the selected text wins, so of two connections
				// sharing a name only the earlier one can be reached here.
				if (cur.getName().equals(selected)) {
					this.selectedConnection=cur;
					break;
				}
			}
		}else {
			// Clearing on an empty choice box makes the check below fail, so callers do not act on
			// a connection that has been deselected.
			this.selectedConnection=null;
		}
		
		if(this.selectedConnection != null ){
			return true;
		}else if( returnError) {
			ToolboxFunctions.openAlert("Please select connection first");
		}
		return false;
	}

	/**
	 * Adds to formList the names of regular forms on the selected connection. Entries already in
	 * formList are kept, so repeated calls merge results without duplicating names. Nothing
	 * happens unless a connection is selected, and the user is alerted if none is.
	 *
	 * Appends to formList the names of forms on the selected connection that pass isRegular. The
	 * list is not cleared first, so existing entries stay and each name is added at most once.
	 */
	private void getForm(List<String> formList, int[] fieldArray) {
		// With no connection selected the user gets an alert and formList is left untouched.
		if (connectionSelected(true)) {
			FormCriteria fc = new FormCriteria();
			// Audit and archive properties are requested together, as one bitmask, with each form
			// object.
			fc.setPropertiesToRetrieve(FormCriteria.AUDIT_INFO | FormCriteria.ARCHIVE_INFO);
			List<Form> curList = null;
			try {
				// A null result leaves formList unchanged. An ARException ends the whole fetch,
				// and forms already added stay in the list.
				// The first argument 0L sets no lower limit on change time, so every form is
				// listed; fieldArray is passed through unchanged.
				curList = selectedConnection.getConn().getListFormObjects(0L, 1025, null, fieldArray, fc);
				// A null result is treated as no forms rather than as an error.
				if (curList != null) {
					for (Form form : curList) {
						// Duplicates are checked by exact, case-sensitive name before the audit
						// and archive test runs.
						// The duplicate check runs before isRegular, so a name already in formList
						// is not tested again.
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
				// Failures are reported on the status bar and not rethrown, so callers cannot tell
				// a failed lookup from one that found nothing by looking at the list alone.
				updateStatusText("Error retrieving Regular Form Name List: " + e.getMessage(), "Error");
			}
		}
	}

	/**
	 * Connection Setup Tab
	 */
	@FXML
	private void handleAddConnection(){
		// The new connection goes in as a blank row to be filled in the table, then
		// reorderConnectionTable is run over all rows.
		// The new row is only appended and numbered here. It is not written to the database.
		connectionTable.getItems().add(new APLConnection());
		reorderConnectionTable();
	}

	@FXML
	private void handleCustomizationFinderDeleteSelectedInstance() {
		// Both a connection and an instance must be chosen; each missing one shows its own alert
		// and nothing is deleted.
		if (connectionSelected(true)) {
			if (selectedInstance != null) {
				// Removes only the stored Customization Finder results whose connection key and
				// object key match the current connection and instance.
				DBFunctions.execute("delete from Object where type='" + "CustomizationFinderResult"
						+ "' and connectionkey='" + escapeSql(selectedConnection.getKey()) + "' and objectkey='"
						+ escapeSql(selectedInstance.getKey()) + "'");
				// Null is passed where the save path passes a date, since the deleted instance has
				// no date to pass.
				// The choice box is rebuilt after the delete, not before, so it is refilled once
				// the rows are gone; irList is handed over with it.
				ToolboxFunctions.populateInstanceChoiceBox(selectedConnection, customizationFinderInstanceChoiceBox, null,
						irList, "CustomizationFinderResult");
				// The rows on screen belonged to the deleted instance, so they are cleared rather
				// than left showing.
				customizationFinderResultsTable.getItems().clear();
			} else {
				ToolboxFunctions.openAlert("Please select instance first");
			}
		}
	}

	// Customization Finder stuff
	/**
	 * Writes the current results table as a quoted CSV file in UTF-8. The suggested name has the
	 * form CustomizationFinderReport-<host>-<yyyy-MM-dd>.csv. If the table is empty an alert is
	 * shown, and if the save dialog is cancelled nothing is written.
	 */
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
			 //Header line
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
				try (FileOutputStream fos = new FileOutputStream(file.toString())) {
					fos.write(sb.toString().getBytes(Charset.forName("UTF-8")));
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

	/**
	 * Customization Finder Tool
	 */
	@FXML
	private void handleCustomizationFinderGetNewInstance() {
		
		// Check if a connection has been selected
		// The finder is started only when connectionSelected(true) returns true.
		if(connectionSelected(true)) {
			
			// Clear current Instance selection
			customizationFinderInstanceChoiceBox.getSelectionModel().clearSelection();

			// Set Parent, then kickoff Instance retrieval
			// The finder runs on its own thread so the UI stays responsive. The status bar follows
			// its message, and results return through handleCustomizationFinderTableRefresh.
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
		// This is cleared on every path, so the table is treated as an unsaved run.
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
			// Saved instances are matched by formatted date, and the first match wins.
			if(cur.getFormattedDate().equals(selected)) {
				
				// Clear the existing list of records (if any)
				customizationFinderResultsTable.getItems().clear();
				
				// Add this Instance record list to the table
				// getO holds the saved rows. Each row is cast back to CustomizationFinderRow.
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
		// Sorting on the row number column restores the order in which the finder produced the
		// rows.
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
		if (connectionSelected(true)) {
			// A null selectedInstance means the table holds a fresh run that has not been saved. A
			// non-null one means the rows were loaded from a saved instance.
			// Only fresh results are saved. A loaded instance is already in the local db.
			if (selectedInstance == null) {
				// Grab current results and add them to an array, then save it to the local db as an InstanceRecord
				ObservableList<CustomizationFinderRow> customizationFinderResults = customizationFinderResultsTable
						.getItems();
				// Copies the rows into a plain list, so the stored record keeps this snapshot even
				// if the table changes later.
				List<CustomizationFinderRow> rowList = new ArrayList<CustomizationFinderRow>();
				for (CustomizationFinderRow row : customizationFinderResults) {
					rowList.add(row);
				}
				InstanceRecord ir = new InstanceRecord(rowList);
				try {
					// The type string must match the one used to repopulate the choice box.
					// Otherwise the saved instance will not be listed.
					DBFunctions.execute("insert into Object (type,connectionkey,objectkey,value) values ('"
							+ "CustomizationFinderResult" + "','" + escapeSql(selectedConnection.getKey()) + "','" + escapeSql(ir.getKey())
							+ "','" + escapeSql(DBFunctions.serializeObject(ir)) + "')");
					// The choice box is rebuilt with the new instance's date passed in, and irList
					// is repopulated.
					// Re-populate list
					ToolboxFunctions.populateInstanceChoiceBox(selectedConnection,
							customizationFinderInstanceChoiceBox, ir.getDate(), irList, "CustomizationFinderResult");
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
    	// This is called from the finder thread, so runLater moves the table changes onto the
    	// JavaFX application thread.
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
		if (form == null) {
			return;
		}
		Clipboard clipboard = Clipboard.getSystemClipboard();
		ClipboardContent content = new ClipboardContent();
		content.putString(form.getName());
		clipboard.setContent(content);
	}

    @FXML
    private void handleDBSizeCopyTableName() {
        APLDBSizeForm form = dbSizeResultsTable.getSelectionModel().getSelectedItem();
        if (form == null) {
            return;
        }
        final Clipboard clipboard = Clipboard.getSystemClipboard();
        final ClipboardContent content = new ClipboardContent();
        content.putString(form.getName());
        clipboard.setContent(content);
    }

	@FXML
	private void handleDBSizeCopyTableID() {

		// Get the selected record, then copy the table id
		APLDBSizeForm form = dbSizeResultsTable.getSelectionModel().getSelectedItem();
		if (form == null) {
			return;
		}
		Clipboard clipboard = Clipboard.getSystemClipboard();
		ClipboardContent content = new ClipboardContent();
		content.putString(String.valueOf(form.getId()));
		clipboard.setContent(content);
	}

    /**
     * Does nothing unless a connection is chosen and a saved instance is currently loaded.
     */
    @FXML
    private void handleDBSizeDeleteSelectedInstance() {
        // Check if a connection has been selected, and an instance has been selected
        if (!connectionSelected(true)) {
            return;
        }
        if (selectedInstance == null) {
            return;
        }
        // Remove the selected record from the db
        DBFunctions.execute("delete from Object where type='DBSizeResult' and connectionkey='" +
                selectedConnection.getKey() + "' and objectkey='" + selectedInstance.getKey() + "'");

        // Passing null as the date reloads the choice box with no particular instance chosen after
        // the delete.
        // Re-populate list
        ToolboxFunctions.populateInstanceChoiceBox(selectedConnection, dbSizeInstanceChoiceBox, null, irList,
                "DBSizeResult");
        // The table is emptied because its rows belonged to the deleted instance.
        // Clear results table
        dbSizeResultsTable.getItems().clear();
    }

	/**
	 * Writes the DB size table as CSV. Only the form name is quoted; every other column is a plain
	 * integer.
	 */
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
			 //Header line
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
				// The total size column is the sum of the four size values for the row, so with sizes
				// of 10, 2, 3 and 5 it shows 20.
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
				try (FileOutputStream fos = new FileOutputStream(file.toString())) {
					fos.write(sb.toString().getBytes(Charset.forName("UTF-8")));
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

	/**
	 * Fetches details for the selected form on a background thread. The result arrives later
	 * through openDBSizeFormDetailAlert.
	 */
	@FXML
	private void handleDBSizeFormDetails() {
		if(connectionSelected(true)) {

			// Get the selected record
			APLDBSizeForm form = dbSizeResultsTable.getSelectionModel().getSelectedItem();
			if (form == null) {
				return;
			}
			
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
		// Clears the instance choice and the selected instance so the table is treated as new,
		// unsaved results. The query runs on its own thread, and the status bar follows the task's
		// messages through the binding.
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
	 *
	 * Loads the saved instance whose formatted date matches the choice box text. The first match
	 * wins; if nothing matches, the table and selectedInstance are left as they were.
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
				// The saved payload is an untyped object; each element is cast to APLDBSizeForm
				// when it is added to the table.
				List<?> formList = (List<?>) cur.getO();
				for(Object form : formList) {
					dbSizeResultsTable.getItems().add((APLDBSizeForm) form);
				}
				// Remembering the loaded instance is what makes a later save report that it is
				// already saved, and it lets delete know which row to remove.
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
			if (selectedForm == null) {
				return;
			}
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
	    	
	    	// Update the refreshed form's row with the new data
	    	APLDBSizeForm updatedForm = formList.get(0);
	    	
	    	// The new data replaces the row of the refreshed form, found by its id on the FX thread,
	    	// whichever row is selected by then.
	    	Platform.runLater(() -> {
	    		for (int i = 0; i < dbSizeResultsTable.getItems().size(); i++) {
	    			if (dbSizeResultsTable.getItems().get(i).getId() == updatedForm.getId()) {
	    				dbSizeResultsTable.getItems().set(i, updatedForm);
	    			}
	    		}
	    	});
		} else {
			logger.error("Error retrieving updated form totals");
		}
		
    	// No instance has been selected
 		selectedInstance = null;
	}

    /**
     * Saves only results that did not come from a stored instance: selectedInstance must be null
     * and the table must have at least one row.
     *
     * Save the currently retrieved data to the local db.
     * Saved records can be used to compare to a server's current settings, allowing you
     * to see what was there previously.
     */
    @FXML
    private void handleDBSizeSaveCurrentInstance() {
        if (connectionSelected(true)) {
            if (selectedInstance == null) {
                // Grab current results and add them to an array, then save it to the local db as an InstanceRecord
                ObservableList<APLDBSizeForm> dbSizeFormResults = dbSizeResultsTable.getItems();
                // An empty table is reported instead of being saved as an instance.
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
                    // Re-populate list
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
	 * Called from the background DBCommands thread, so all table and label changes are posted to
	 * the JavaFX thread through Platform.runLater.
	 */
	public void handleDBSizeTableRefresh(final ObservableList<APLDBSizeForm> formList) {
    	
    	Platform.runLater(new Runnable() {
    	    @Override
    	    public void run() {
    	    	
    	    	// Grab the current column sort order, then replace the table contents
    	    	// The sort order is read before the items are replaced so that a column order the
    	    	// user already chose is kept; the form name default below is only added when no
    	    	// sort order exists.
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
    	    	// Sorting runs last, after the new items and any default sort column are in place.
    	    	dbSizeResultsTable.sort();
        	}
    	});
    	// This is cleared at once on the calling thread, before the posted table update has run.
    	// Fresh results come from no saved instance, so this clears it, and
    	// handleDBSizeSaveCurrentInstance will then accept them as a new instance.
    	selectedInstance = null;
	}

    // Escalation Stuff
    @FXML
    public void handleEscDetails() {
        // Get the escalation of the selected run
        APLEscRun selectedEscRun = escTimelineTable.getSelectionModel().getSelectedItem();
        APLEsc aplEsc = selectedEscRun.getAPLEsc();
        StringBuilder sb = new StringBuilder();
        sb.append("Name: " + aplEsc.getName() + "\n");
        for (String formName : aplEsc.getFormList()) {
            sb.append("\tAssociated Form: " + formName);
            // Marks which of the associated forms is the primary one.
            if (formName.equals(aplEsc.getPrimaryForm())) {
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

    /**
     * Rebuilds the runtime table from aplEscRunList. While the checkbox is ticked, runs with zero
     * records are left out; otherwise every run is shown.
     */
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
            if (escRuntimeFilterZeroCheckBox.isSelected() && aplEscRun.getRecords() > 0) {
                escRuntimeTable.getItems().add(aplEscRun);
            } else if (!escRuntimeFilterZeroCheckBox.isSelected()) {
                escRuntimeTable.getItems().add(aplEscRun);
            }
        }
        JavaFXFunctions.resizeColumns(escRuntimeTable);
    }

    /**
     * The date format and locale are stored in shared constants before the log is parsed, so the
     * parsing that follows uses them. The locale box shows display names, and sortedLocale maps
     * each one to the value that gets stored.
     */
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
        // The filter rebuilds the table from the newly parsed list, and the sort is applied after
        // that.
        handleEscRuntimeFilter();
        handleEscRuntimeSort();
    }

    @FXML
    private void handleEscRuntimeSort() {
        // Needs a selected toggle, and every toggle in the group must be a RadioButton. With no
        // selection, getSelectedToggle returns null and getText throws.
        // This assumes a radio button is selected. If none is, getSelectedToggle returns null and
        // the call fails. Labels not listed below leave the sort order empty.
        RadioButton selectedRadio = (RadioButton) escRuntimeToggleGroup.getSelectedToggle();
        String radioSelected = selectedRadio.getText();

        // Cleared first so columns from the previous choice do not stay on as earlier sort keys.
        // The sort order is cleared first so the chosen columns replace the previous keys instead
        // of being added to them. The name column is always the last tie-breaker.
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
                // Setting DESCENDING on the duration column stays set after another sort is
                // chosen, so later Duration sorts are descending too.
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
            // editor text then narrows it with a case-insensitive substring match, unless the text
            // is that of the item just picked. Example: typing "ord" keeps "Order" and "Work Order".
            FilteredList<String> filteredItems = new FilteredList<>(escTimelineFormChoiceBox.getItems(), p -> true);
            escTimelineFormChoiceBox.getEditor().textProperty().addListener((observable, oldValue, newValue) -> {
                escTimelineFormChoiceBoxTextChanged(filteredItems, observable, oldValue, newValue);
            });
            // From here on, the combo box shows the filtered view rather than the original list.
            escTimelineFormChoiceBox.setItems(filteredItems);
        }
    }

    @FXML
    public void handleEscTimelineRefresh() {
        // Does nothing unless connectionSelected(true) returns true.
        if (connectionSelected(true)) {
            // The timeline list is built on a separate thread, and the status bar is bound to that
            // task's progress messages.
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
        // Handling Help Section
        TreeItem<String> selectedTab = leftTreeView.getSelectionModel().getSelectedItem();
        MyAlert alert = new MyAlert(Alert.AlertType.INFORMATION);
        // The switch keys on the label of the selected tree item. A label with no case leaves the
        // content text unset.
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
        // An off-screen Text node measures the content. For multi-line text its width is the
        // widest line, and 100 is added as margin, so a 600-pixel line gives a 700-wide alert.
        Text text = new Text(alert.getContentText());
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
            // This removes every Object row carrying this connection key, whatever its type.
            DBFunctions.execute("delete from object where connectionkey='" + String.valueOf(selected.getKey()).replace("'", "''") + "'");
            // Compared by reference. If the removed row is the current connection, the choice box
            // and the field are cleared so neither points at a deleted row.
            // The current connection is dropped only when it is the removed row itself.
            if (selectedConnection == selected) {
                serverChoiceBox.getSelectionModel().clearSelection();
                selectedConnection = null;
            }
        }
        // The table and choice box are reloaded even when no row was selected.
        // The table and server choice box are rebuilt from the database, so a removed row
        // disappears. With nothing selected this still reloads.
        ToolboxFunctions.populateConnectionsTable(connectionTable, serverChoiceBox);
        reorderConnectionTable();
    }

    /**
     * Collects the edited connections from the table and hands them to handleSaveConnectionList in
     * table order.
     */
    // Save All
    private void handleSaveConnection() {
        List<APLConnection> connectionList = new ArrayList<>();
        List<String> keyList = new ArrayList<>();
        for (APLConnection connection : connectionTable.getItems()) {
            // Only edited rows are saved, and only the first edited row for each key. A second row
            // with the same key is skipped.
            // keyList keeps a key from being saved twice in one batch when several rows share it.
            if (connection.isEdited() && !keyList.contains(connection.getKey())) {
                connectionList.add(connection);
                keyList.add(connection.getKey());
            }
        }
        handleSaveConnectionList(connectionList);
    }

	// Builds the SQL to save a single edited connection, executing it directly
	// when update is true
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
		// SQL statement for the edited APLConnection, empty if nothing to save
		String sql = "";
		// An unedited connection yields an empty string, and nothing is executed for it.
		// Only connections flagged as edited produce SQL. For any other connection the method
		// returns an empty string, and nothing runs even when update is true.
		if (connection.isEdited()) {
			List<Map<String, Object>> resultMap = DBFunctions.query("connectionkey", "Object",
					"type='APLConnection' and connectionkey='" + escapeSql(connection.getKey()) + "'");
			if (resultMap != null) {
				// The edited flag is cleared as soon as the lookup returns. If serialization then
				// fails, the flag stays cleared and sql stays empty.
				// The edited flag is cleared as soon as the lookup returns a list, before
				// serialization. It therefore stays cleared even when building the statement below
				// fails and sql stays empty.
				connection.clearEdited();
				// Whether the key already exists decides between update and insert.
				// Build the SQL to insert or update the connection as needed
				if (resultMap.size() > 0) {
					updateStatusText("APLConnection with ConnectionKey " + connection.getKey() + " found, updating",
							"Debug");
					try {
						sql = "update Object set value='" + escapeSql(DBFunctions.serializeObject(connection))
								+ "' where type='APLConnection' and connectionkey='" + escapeSql(connection.getKey()) + "'";
					} catch (IOException e) {
						// sql stays empty here, so nothing is executed for this connection.
						updateStatusText("Error updating APLConnection with key '" + connection.getKey()
								+ "', update aborted", "Error");
					}
				} else {
					updateStatusText("APLConnection with ConnectionKey " + connection.getKey()
							+ " NOT found, creating new", "Debug");
					try {
						sql = "insert into Object (type,connectionkey,value) values ('APLConnection','"
								+ escapeSql(connection.getKey()) + "','" + escapeSql(DBFunctions.serializeObject(connection)) + "')";
					} catch (IOException e) {
						updateStatusText(
								"Error creating APLConnection with key '" + connection.getKey() + "', not inserting into DB",
								"Error");
					}
				}
			} else {
				updateStatusText(
						"Search for APLConection for ConnectionKey '" + connection.getKey() + "' returned null results",
						"Error");
			}
		}
		// With update false, the caller collects the returned SQL and runs it as a batch.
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

	// Escapes a value for use inside a single-quoted SQL string literal
	private static String escapeSql(Object value) {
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
            // Rows missing a host name or user name are skipped rather than saved.
            if (connection.getHostName() != null && connection.getUserName() != null) {
                sqlList.add(handleSaveConnection(connection, false));
            }
        }

        // An empty batch is never sent to the database.
        if (sqlList.size() > 0) {
            // All collected statements go to the database in one execute call.
            DBFunctions.execute(sqlList);
        }

        // The table is reloaded from the database after the write, then reordered, refreshed and
        // resized.
        // The table is reloaded from the database after saving, and the reloaded rows are
        // renumbered.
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
        // Connections are matched by name against the choice box text, and the first match wins.
        // If nothing matches, selectedConnection keeps its previous value.
        for (APLConnection cur : connectionTable.getItems()) {
            if (cur.getName().equals(selected)) {
                selectedConnection = cur;
                break;
            }
        }

        // Clear and reselect the current tree item
        // Retaining selected item after reselecting
        int selectedTreeItem = leftTreeView.getSelectionModel().getSelectedIndex();
        // Clearing first makes the reselect a real selection change, so listeners on the tree
        // selection run again with the newly chosen connection already in place. Selecting the
        // same index without clearing would not count as a change.
        leftTreeView.getSelectionModel().clearSelection();
        leftTreeView.getSelectionModel().select(selectedTreeItem);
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
                // This compares by identity and clears every other row, so at most one connection
                // stays marked as default. The selected row goes first in the list.
                if (connection != selected) {
                    connection.setDefaultRecord(false);
                    connectionList.add(connection);
                }
            }
            // Every row is passed, but only rows with a host name and user name reach
            // handleSaveConnection, and only edited rows produce SQL.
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
        // The pause is cleared before cancelling so a paused task can wake up and see the cancel.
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
        // The slider value is cut to a whole number for the label, so 250.7 shows as "Delay
        // (250ms)".
        stringConverterDelayText.setText("Delay (" + (int)stringConverterDelaySlider.getValue() + "ms)");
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
			// The default name follows StringConverterLog-<host>-yyyy-MM-dd.log, with the host
			// taken from selectedConnection.
			String fileName = "StringConverterLog-" + selectedConnection.getHostName() + "-" + format.format(now) + ".log";
			StringBuffer sb = new StringBuffer();
			for(String row: logItemsList) {
				// Every row, including the last, ends with the platform line separator.
				sb.append(row + System.lineSeparator());
			}
			
			FileChooser fileChooser = new FileChooser();
			fileChooser.setInitialFileName(fileName);
			fileChooser.setTitle("Save Log");
			file = fileChooser.showSaveDialog(null);
			if(file != null) {
				try (FileOutputStream fos = new FileOutputStream(file.toString())) {
					// The log is written as UTF-8, one line per entry, each ending with the
					// platform line separator.
					// Written as UTF-8 regardless of the platform default charset.
					fos.write(sb.toString().getBytes(Charset.forName("UTF-8")));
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
    private void handleStringConverterFormSelection() {
        String radioSelected = ((RadioButton) stringConverterFormSelectionToggle.getSelectedToggle()).getText();

        switch(radioSelected) {
            case "All Forms":
                stringConverterFormSelectionVBox.setVisible(false);
                stringConverterFormSelectionVBox.setManaged(false);
                break;
            case "Specific Forms":
                // The form name list is loaded only when specific forms are chosen.
                // The form names are fetched only when none are cached yet (refresh is false).
                populateRegularFormNameList(false, true, null);
                stringConverterFormSelectionVBox.setVisible(true);
                stringConverterFormSelectionVBox.setManaged(true);
                break;
        }
    }

	@FXML
	private void handleStringConverterHideOptions() {
		// The button's own text holds the show/hide state, so its labels must match the strings
		// set in stringConverterHideOptions and stringConverterShowOptions.
		// The button caption holds the shown/hidden state, so the caption set elsewhere must match
		// "Hide Options" exactly.
		if(stringConverterHideOptionsButton.getText().equals("Hide Options")) {
			stringConverterHideOptions();
		}
		else {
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
		if(selectedFile != null) {
			BufferedReader input = null;
			try {
				input = new BufferedReader(new FileReader(selectedFile));
				String line = null;
				while ((line = input.readLine()) != null) {
					// A line must match a cached form name exactly, including spaces and case.
					// Lines that match nothing are skipped without any message.
					// Each line is matched whole, case-sensitively and untrimmed, against the
					// loaded form names. Unknown names and lines with stray spaces are dropped
					// without notice.
					if(regularFormNameList.contains(line)) {
						// Forms are added with false, and the list is refreshed once after the
						// whole file has been read.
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
		if(selectedFile != null) {
			BufferedReader input = null;
			try {
				input = new BufferedReader(new FileReader(selectedFile));
				String line = null;
				while ((line = input.readLine()) != null) {
					// Lines starting with "#" are skipped. A line needs a comma and at least two
					// fields; anything after the second field is ignored.
					// Lines starting with # are treated as comments. Lines without a comma are
					// ignored without any message.
					if(!line.startsWith("#")) {
						if(line.contains(",")) {
							// split drops trailing empty strings, so a line such as old1, with nothing
							// after the comma yields one token and is skipped. Only the first two
							// tokens are used, and quotes are removed anywhere in them: "old1","new1"
							// maps old1 to new1.
							String tokens[] = line.split(",");
							if(tokens.length >= 2) {
								// All double quotes are removed from each field. Embedded commas
								// are not handled, so "a,b",c splits into three fields.
								String from = tokens[0].replace("\"", "");
								String to = tokens[1].replace("\"", "");
								// clear is false so the table is resized and sorted once after the
								// whole file has been read, not once per row.
								// Pairs are added with false, and the table is refreshed once after
								// the whole file has been read.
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
            // The filter starts by passing every item and narrows as the editor text changes. Each
            // call adds another text listener and wraps the current items again, so the items can
            // end up as a filtered list of a filtered list.
            FilteredList<String> filteredItems = new FilteredList<String>(stringConverterFormListComboBox.getItems(), i -> true);

            // Add change listener
            stringConverterFormListComboBox.getEditor().textProperty().addListener((obs, oldValue, newValue) -> {
                stringConverterFormListTextChanged(filteredItems, obs, oldValue, newValue);
            });

            // Update the view
            // After this the combo box items are a FilteredList. handleStringConverterAddAllForm
            // and addFormToStringConverterList then see only the entries that match the current
            // filter.
            stringConverterFormListComboBox.setItems(filteredItems);
        }
    }

	@FXML
	private void handleStringConverterPause() {
		// This needs a task created by a previous Start. Before any run, stringConverterTask is
		// null.
		// The caption shows the next action: Resume while paused, Pause while running.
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
        // This always fetches the form names again and rebuilds the combo box, then empties the
        // chosen forms.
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
            // The labels and progress bars are bound to the task's properties before the thread
            // starts, so the first updates are not missed.
            stringConverterCurrentFormNameText.textProperty().bind(stringConverterTask.currentFormName);
            stringConverterCurrentFormTotalEntriesText.textProperty().bind(Bindings.convert(stringConverterTask.currentFormTotalEntries));
            stringConverterCurrentFormRemainingEntriesText.textProperty().bind(Bindings.convert(stringConverterTask.currentFormRemainingEntries));
            stringConverterFormProgressBar.progressProperty().bind(stringConverterTask.currentFormProgressBar);

            stringConverterOverallTotalEntriesText.textProperty().bind(Bindings.convert(stringConverterTask.overallTotalEntries));
            stringConverterOverallRemainingEntriesText.textProperty().bind(Bindings.convert(stringConverterTask.overallRemainingEntries));
            stringConverterOverallProgressBar.progressProperty().bind(stringConverterTask.overallProgressBar);

            // Handlers are attached before thread.start() so that even a task that ends at once
            // still reaches them. convertStart lets each handler measure the run time.
            // The handlers get the start time so that success, failure and cancel can each report
            // the run time.
            stringConverterTask.setOnSucceeded(evt -> onStringConverterFinished(convertStart, evt));
            stringConverterTask.setOnFailed(evt -> onStringConverterFailed(convertStart, evt));
            stringConverterTask.setOnCancelled(evt -> onStringConverterCancelled(convertStart, evt));

            // The task runs on its own thread, and the handlers above are set before it starts.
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
            // Verification results are saved straight away with update true, so they persist
            // without a separate save.
            selected.verifyConnection();
            // Saved with update true, so the statement runs at once. It still only writes when the
            // connection is flagged as edited.
            handleSaveConnection(selected, true);
        }

        // Refreshed even when nothing is selected.
        connectionTable.refresh();
    }

    @FXML
    private void initialize()
    {
        // The table is filled here so serverChoiceBox has entries before any tab asks whether a
        // connection is selected.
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
        // The status is set to "Loading Tab" first and reset to "Ready" at the end, unless
        // errorOccurred was raised in between.
        leftTreeView.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<TreeItem<String>>()
        {
            @Override
            public void changed(ObservableValue<? extends TreeItem<String>> observable, TreeItem<String> previousSelection, TreeItem<String> currentSelection)
            {
                // This status is set before any branch runs. Each branch either replaces it, or
                // the check at the end of this handler replaces it.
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
                        // These three handlers run in order: update type, then form, then
                        // field. After that the form list is reloaded, and only when a
                        // connection is selected.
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
                        // Old results are cleared before the tab is shown, so rows from a
                        // previous instance or connection never appear beside a freshly loaded
                        // instance list.
                        customizationFinderResultsTable.getItems().clear(); // Clear the contents of the data table
                        mainTabPane.getSelectionModel().select(customizationFinderTab);
                        if (connectionSelected(false))
                        {
                            ToolboxFunctions.populateInstanceChoiceBox(selectedConnection, customizationFinderInstanceChoiceBox, null, irList, "CustomizationFinderResult");
                        }
                        break;
                    case "DB Size":
                        // Old results are cleared for the same reason as on the Customization
                        // Finder tab.
                        dbSizeResultsTable.getItems().clear(); // Clear the contents of the data table
                        mainTabPane.getSelectionModel().select(dbSizeTab);
                        if (connectionSelected(false))
                        {
                            ToolboxFunctions.populateInstanceChoiceBox(selectedConnection, dbSizeInstanceChoiceBox, null, irList, "DBSizeResult");
                        }
                        break;
                    // Both labels open the timeline tab.
                    case "Escalation Timeline":
                    // "Escalation Report" takes the same branch as the timeline.
                    case "Escalation Report":
                        mainTabPane.getSelectionModel().select(escalationTimelineTab);
                        // Escalations are only fetched when a connection is selected.
                        // Otherwise the tab opens with whatever the choice box already holds.
                        if (connectionSelected(false))
                        {
                            // Load the escalations on a background thread; the task fills the choice box
                            updateStatusText("Getting Escalations from server", null);
                            // The task fetches escalations off the FX thread. The status bar is
                            // bound to the task's message, so while it runs, status text comes
                            // from the task. It fills a new list and hands it to aplEscList.
                            EscTimelineTask escTimeline = new EscTimelineTask(controller, selectedConnection, new ArrayList<APLEsc>(), escTimelineFormChoiceBox, "getEsc");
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
                        // Save the connections when leaving the Connection Setup tab for another one
                        if (previousSelection.getValue().equals("Connection Setup") && currentSelection.getValue().equals(previousSelection.getValue()) == false)
                        {
                            // Saving here covers edits made on the connection tab that had no explicit
                            // commit.
                            handleSaveConnection();
                        }
                    }
                }
                // The status returns to "Ready" only when nothing during this change flagged an
                // error. Otherwise the flag is cleared here, so the error text stays visible and
                // the next tab change can show "Ready" again.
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
        // The listener is registered before the root is set, so this first selection fires it and
        // opens the Instructions tab with the usual status handling.
        leftTreeView.getSelectionModel().select(0);
        // Connection table setup
        connectionTable.getSelectionModel().setCellSelectionEnabled(true);
        connectionTable.setEditable(true);
        connectionTable.getSelectionModel().cellSelectionEnabledProperty().set(true);
        // A handler, not a filter: a cell editor sees Enter and Escape first.
        connectionTable.addEventHandler(KeyEvent.KEY_PRESSED, this::connectionTableKeyPressed);
        // The columns are handed over in this order. Adding or moving a column means updating this
        // array as well.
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
        connectionSortOrderColumn.setCellValueFactory(MainOverviewController::sortOrderCellValue);
        // The order is move, then save, then refill serverChoiceBox, so the choice box lists the
        // connections in their new order.
        Function<APLConnection, APLConnection> moveConnection = (APLConnection connection) ->
        {
            // A move is saved, and then the server choice box is rebuilt, so its order follows the
            // table's new order.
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
        connectionAliasColumn.setCellValueFactory(MainOverviewController::aliasCellValue);
        connectionAliasColumn.setCellFactory(MainOverviewController::aliasCellFactory);
        connectionAliasColumn.setOnEditCommit(this::aliasEditCommit);
        connectionHostNameColumn.setCellValueFactory(MainOverviewController::hostNameCellValue);
        connectionHostNameColumn.setCellFactory(MainOverviewController::hostNameCellFactory);
        connectionHostNameColumn.setOnEditCommit(this::hostNameEditCommit);
        connectionTCPPortColumn.setCellValueFactory(MainOverviewController::tcpPortCellValue);
        connectionTCPPortColumn.setCellFactory(MainOverviewController::tcpPortCellFactory);
        connectionTCPPortColumn.setOnEditCommit(this::tcpPortEditCommit);
        connectionRPCPortColumn.setCellValueFactory(MainOverviewController::rpcPortCellValue);
        connectionRPCPortColumn.setCellFactory(MainOverviewController::rpcPortCellFactory);
        connectionRPCPortColumn.setOnEditCommit(this::rpcPortEditCommit);
        connectionUserNameColumn.setCellValueFactory(MainOverviewController::userNameCellValue);
        connectionUserNameColumn.setCellFactory(MainOverviewController::userNameCellFactory);
        connectionUserNameColumn.setOnEditCommit(this::userNameEditCommit);
        connectionPasswordColumn.setCellValueFactory(MainOverviewController::passwordTableCellValue);
        connectionPasswordColumn.setCellFactory(MainOverviewController::passwordCellFactory);
        connectionPasswordColumn.setOnEditCommit(this::passwordEditCommit);
        // These columns have no cell factory or commit handler, so they only display values.
        connectionTCPVerifiedColumn.setCellValueFactory(MainOverviewController::tcpVerifiedCellValue);
        connectionJMXVerifiedColumn.setCellValueFactory(MainOverviewController::jmxVerifiedCellValue);
        connectionDefaultColumn.setCellValueFactory(MainOverviewController::defaultRecordCellValue);
        connectionMessageColumn.setCellValueFactory(MainOverviewController::messageCellValue);
        // Connect each column to property
        customizationFinderRowNumberColumn.setCellValueFactory(MainOverviewController::rowCellValue);
        customizationFinderTypeColumn.setCellValueFactory(MainOverviewController::objectTypeCellValue);
        customizationFinderNameColumn.setCellValueFactory(MainOverviewController::nameCellValue);
        customizationFinderCustomizationTypeColumn.setCellValueFactory(MainOverviewController::customizationTypeCellValue);
        customizationFinderMetaDataColumn.setCellValueFactory(MainOverviewController::metaCellValue);
        customizationFinderLastUpdateColumn.setCellValueFactory(MainOverviewController::lastUpdateCellValue);
        // Last-update values are strings, so this comparator is set in place of plain text
        // ordering.
        // Sort the date strings as dates
        customizationFinderLastUpdateColumn.setComparator(new ComparatorDateString());
        formNameColumn.setCellValueFactory(MainOverviewController::dbSizeNameCellValue);
        totalSizeColumn.setCellValueFactory(MainOverviewController::dbTotalSizeCellValue);
        tCountColumn.setCellValueFactory(MainOverviewController::dbTCountCellValue);
        tSizeColumn.setCellValueFactory(MainOverviewController::dbTSizeCellValue);
        sCountColumn.setCellValueFactory(MainOverviewController::dbSCountCellValue);
        sSizeColumn.setCellValueFactory(MainOverviewController::dbSSizeCellValue);
        hCountColumn.setCellValueFactory(MainOverviewController::dbHCountCellValue);
        hSizeColumn.setCellValueFactory(MainOverviewController::dbHSizeCellValue);
        bCountColumn.setCellValueFactory(MainOverviewController::dbBCountCellValue);
        bSizeColumn.setCellValueFactory(MainOverviewController::dbBSizeCellValue);
        bcCountColumn.setCellValueFactory(MainOverviewController::dbBCCountCellValue);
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
        // A change is accepted only when its inserted text is all digits. Deletions insert empty
        // text, which matches, so clearing the field is allowed. A paste such as "12a" is rejected
        // as a whole rather than trimmed. The same filter object is shared by the pool field and
        // the chunk size field.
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
        // Populate LocaleComboBox for Date/Time formats
        Locale[] list = DateFormat.getAvailableLocales();
        Map<String, String> localeMap = new HashMap<>();
        for (Locale locale : list)
        {
            // Only language-only locales are kept, meaning those without "_" in their code, and
            // only if their display name is not empty. For example, "en" is kept and "en_US" is
            // dropped.
            if (locale.toString().contains("_") == false && locale.getDisplayName().isEmpty() == false)
            {
                // The key is the display name and the value is the locale code. When two locales
                // share a display name, the later one overwrites the earlier.
                // The map is keyed by display name, so two locales with the same name leave only
                // the last one seen.
                localeMap.put(locale.getDisplayName(), locale.toString());
            }
        }
        // The TreeMap sorts the combo box entries alphabetically by display name.
        // The TreeMap orders the choices alphabetically by display name. The code, for example
        // "en", stays available as the value for lookups.
        sortedLocale = new TreeMap<>(localeMap);
        for (String locale : sortedLocale.keySet())
        {
            escRuntimeLocaleComboBox.getItems().add(locale);
        }
        // getDisplayName() uses the JVM's default display locale, so "English" matches an entry
        // only when display names come out in English.
        // Display names come from the JVM default locale. "English" is therefore found only where
        // that locale names English this way; otherwise nothing is preselected.
        escRuntimeLocaleComboBox.getSelectionModel().select("English");
        // The pool field takes digits only.
        // Pool field accepts digits only
        escTimelinePoolText.setTextFormatter(new TextFormatter<>(filter));
        escTimelineFromDateTime.setShowWeekNumbers(false);
        escTimelineFromDateTime.setConverter(APLToolboxConstants.converter);
        // The default range is today to tomorrow. plusDays(1) rolls over month and year ends, so
        // 31 December goes to 1 January.
        // The default window starts today and ends tomorrow, a span of one day.
        escTimelineFromDateTime.setValue(LocalDate.now());
        escTimelineToDateTime.setShowWeekNumbers(false);
        escTimelineToDateTime.setConverter(APLToolboxConstants.converter);
        escTimelineToDateTime.setValue(LocalDate.now().plusDays(1));
        // Connect each column to property
        escTimelineEscNameColumn.setCellValueFactory(MainOverviewController::escRunSummaryNameCellValue);
        escTimelineEscPoolColumn.setCellValueFactory(MainOverviewController::escRunSummaryPoolCellValue);
        escTimelineEscPrimaryFormColumn.setCellValueFactory(MainOverviewController::escRunSummaryFormCellValue);
        escTimelineEscStartTimeColumn.setCellValueFactory(MainOverviewController::escRunSummaryStartTimeCellValue);
        escTimelineEscConfictColumn.setCellValueFactory(MainOverviewController::escRunSummaryConflictCellValue);
        // Rows sort by start time, then pool, then name. Rows with equal start times are ordered
        // by pool and then by name.
        // Default sort order
        escTimelineTable.getSortOrder().add(escTimelineEscStartTimeColumn);
        escTimelineTable.getSortOrder().add(escTimelineEscPoolColumn);
        escTimelineTable.getSortOrder().add(escTimelineEscNameColumn);
        escRuntimeDateFormatTextField.setText(APLToolboxConstants.escDateFormat);
        // Connect each column to property
        escRuntimeEscNameColumn.setCellValueFactory(MainOverviewController::escRunDetailNameCellValue);
        escRuntimePoolColumn.setCellValueFactory(MainOverviewController::escRunDetailPoolCellValue);
        escRuntimeFormColumn.setCellValueFactory(MainOverviewController::escRunDetailFormCellValue);
        escRuntimeRecordsColumn.setCellValueFactory(MainOverviewController::escRunDetailRecordsCellValue);
        escRuntimeRateColumn.setCellValueFactory(MainOverviewController::escRunDetailRateCellValue);
        escRuntimeStartColumn.setCellValueFactory(MainOverviewController::escRunDetailStartTimeMsCellValue);
        escRuntimeEndColumn.setCellValueFactory(MainOverviewController::escRunDetailEndTimeMsCellValue);
        escRuntimeDurationColumn.setCellValueFactory(MainOverviewController::escRunDetailDurationCellValue);
        // Durations are strings, so ComparatorDouble is set here in place of text ordering.
        // Durations are compared as doubles, so for example 10.5 sorts after 9.2 rather than
        // before it as plain text would.
        escRuntimeDurationColumn.setComparator(new ComparatorDouble());
        escRuntimeNoteColumn.setCellValueFactory(MainOverviewController::escRunDetailNoteCellValue);
        stringConverterOldIDColumn.setCellValueFactory(MainOverviewController::stringConverterOldValueCellValue);
        stringConverterNewIDColumn.setCellValueFactory(MainOverviewController::stringConverterNewValueCellValue);
        // The ID table sorts by old ID by default.
        // Old IDs give this table its default order.
        stringConverterOldNewIDTable.getSortOrder().add(stringConverterOldIDColumn);
        JavaFXFunctions.resizeColumns(stringConverterOldNewIDTable);
        stringConverterFormNameColumn.setCellValueFactory(MainOverviewController::stringCellValue);
        stringConverterFormTable.getSortOrder().add(stringConverterFormNameColumn);
        JavaFXFunctions.resizeColumns(stringConverterFormTable);
        // The same stateless filter is reused. Each field gets its own TextFormatter, because a
        // formatter belongs to one control.
        // The chunk size field accepts only digits, through the same filter as the pool field.
        stringConverterUpdateChunkSizeTextField.setTextFormatter(new TextFormatter<>(filter));
    }

	/**
	 * Regular means both audit and archive info are present, disabled and have an empty source
	 * form. A null AuditInfo or ArchiveInfo counts as not regular.
	 */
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
     * This can be called from a worker thread, so building and showing the dialog is posted to the
     * JavaFX thread. The four date lines, both in the dialog and in the log, appear only when the
     * map has a "Min" key.
     *
     * Wrapped in runLater so it can be called from a worker thread.
     */
    public void openDBSizeFormDetailAlert(final Map<String, String> formMap) {
        Platform.runLater(new Runnable() {
            @Override
            public void run() {
                String formName = formMap.get("FormName");
                String formID = formMap.get("FormID");
                String content = "Form Name:\t\t\t" + formName + "\n" +
                        "Form ID:\t\t\t\t" + formID;
                // The date lines are shown only when "Min" exists. Max, MinM and MaxM are expected
                // alongside it and would print as null if absent.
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

	/**
	 * Builds the list only when it is empty or refresh is true. With a fieldList, getForm runs
	 * once per field ID and every call adds to the same list. The list is replaced even when an
	 * error is flagged, but in that case the combo box is not updated.
	 */
	private void populateRegularFormNameList(boolean refresh, boolean updateFormList, List<Integer> fieldList) {
		if(connectionSelected(true)) {
			// The form list is only fetched again when refresh is true or nothing has been loaded
			// yet. Otherwise the cached names are reused and the combo box is left as it is.
			if(regularFormNameList.size() > 0 && !refresh) {
				return;
			}
			else {
				// We have not populated this list yet, do it now.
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
				// errorOccurred is not reset in this method, so an Error status logged earlier
				// also causes the return below.
				if(errorOccurred) {
					return;
				}
				updateStatusText("Form Names retrieved","Debug");
	
				if(updateFormList) {
					// This sorts the cached list itself, not a copy, so regularFormNameList ends
					// up in case-insensitive order too.
					// We want to update the form list selector box
					Collections.sort(regularFormNameList, String.CASE_INSENSITIVE_ORDER);
					// observableList wraps the cache instead of copying it, so the combo box and
					// regularFormNameList share one backing list.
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
	 *
	 * Sort order is 1-based and follows table position, so three rows get 1, 2 and 3. A row is
	 * written only when its value differs.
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

	/**
	 * Both values must be non-null. An empty value, or identical old and new values, is dropped
	 * without a message. Duplicate detection relies on APLStringConverterID equality.
	 */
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
					// Without clear, the table is neither resized nor re-sorted, so callers adding
					// in bulk refresh once at the end.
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
	// Skips fields with option 4; keeps field 6, diary fields when asked for,
	// and character fields other than 15 and 102 (15 only when asked for).
	private boolean stringConverterIWantThisField(Field field, boolean diaryChecked, boolean shChecked) {
		// Fields whose option is 4 are never kept, whatever their ID or type; every other test
		// below only runs for fields that pass this check.
		if (field.getFieldOption() != 4) {
			if (field.getFieldID() == 6) {
				return true;
			}
			if (diaryChecked && field.getDataType() == DataType.DIARY.toInt()) {
				return true;
			} else {
				if (field.getDataType() == DataType.CHAR.toInt()) {
					// Field 15 is only wanted when its option is checked
					// Field 15 is kept only when shChecked is set, and field 102 is never kept. Every
					// other character field is kept.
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
	 *
	 * May be called from a background thread. The label update is posted to the FX thread, while
	 * logging happens at once on the calling thread.
	 */
	public void updateStatusText(String statusText, String logLevel) {
		Platform.runLater(() -> {
			// While the label text is bound, for example to a running task's message, it cannot be
			// set, so the message is only logged.
			if (!statusBar.textProperty().isBound()) {
				statusBar.setText(statusText);
			}
		});
		// A null level or a level other than "Debug", "Info" or "Error" updates the label but logs
		// nothing.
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
				// Only the "Error" level raises the errorOccurred flag.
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

	private void stringConverterFinished(long startTime, WorkerStateEvent wEvent) {
		stringConverterResetOptions();
		String message = "String Conversion Finished - " + ToolboxFunctions.stopTimer(startTime, "Overall");
		stringConverterLogDetailsListView.getItems().add(ToolboxFunctions.getNow() + " - " + message);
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

	// Task exceptionHandler alerts
	private void stringConverterFailed(long startTime, WorkerStateEvent wEvent) {
		// getException can be null, which is handled in the else branch.
		Throwable t = stringConverterTask.getException();
		if (t != null) {
			logger.error("The task failed with the following exception:");
			logger.error(t.getCause());
			logger.error(t.getMessage());
			logger.error(Arrays.toString(t.getStackTrace()));
			t.printStackTrace();
		} else {
			logger.error("Task failed without exception");
		}
		String message = "Login Conversion Failed Check log for Details - " + ToolboxFunctions.stopTimer(startTime, null);
		stringConverterLogDetailsListView.getItems().add(ToolboxFunctions.getNow() + " - " + message);
		stringConverterResetOptions();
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
			logger.error(Arrays.toString(exception.getStackTrace()));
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

	// task cancelled
	private void stringConverterCancelled(long startTime, WorkerStateEvent wEvent) {
		String message = "Login Conversion Cancelled - " + ToolboxFunctions.stopTimer(startTime, null);
		logger.info(message);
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
		// Nothing to save when no row is selected (e.g. an empty table)
		if (aplConnection != null) {
			handleSaveConnection(aplConnection, true);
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
	 * These factories return snapshot properties. Later changes to a row's model do not show until
	 * the table is refreshed.
	 *
	 * Sort order is wrapped as an object rather than a string, so the column keeps the value's own
	 * type.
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

	private void commitHostNameEdit(TableColumn.CellEditEvent event) {
		String value = (event.getNewValue() != null) ? (String) event.getNewValue() : (String) event.getOldValue();
		((APLConnection) event.getTableView().getItems().get(event.getTablePosition().getRow())).setHostName(value);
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

	private void commitTcpPortEdit(TableColumn.CellEditEvent event) {
		String value = (event.getNewValue() != null) ? (String) event.getNewValue() : (String) event.getOldValue();
		((APLConnection) event.getTableView().getItems().get(event.getTablePosition().getRow())).setTcpPort(value);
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

	private void commitRpcPortEdit(TableColumn.CellEditEvent event) {
		String value = (event.getNewValue() != null) ? (String) event.getNewValue() : (String) event.getOldValue();
		((APLConnection) event.getTableView().getItems().get(event.getTablePosition().getRow())).setRpcPort(value);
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

	private void commitUserNameEdit(TableColumn.CellEditEvent event) {
		String value = (event.getNewValue() != null) ? (String) event.getNewValue() : (String) event.getOldValue();
		((APLConnection) event.getTableView().getItems().get(event.getTablePosition().getRow())).setUserName(value);
		connectionTable.refresh();
	}

	private static ObservableValue passwordTableCellValue(TableColumn.CellDataFeatures features) {
		return new SimpleStringProperty(((APLConnection) features.getValue()).getPasswordTable());
	}

	private static TableCell passwordCellFactory(TableColumn column) {
		return EditCell.createStringEditCell();
	}

	private static TableCell passwordTableCellFactory(TableColumn column) {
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

	/**
	 * The editable column shows getPasswordTable(), but a commit writes through setPassword().
	 */
	private void commitPasswordEdit(TableColumn.CellEditEvent event) {
		String value = (event.getNewValue() != null) ? (String) event.getNewValue() : (String) event.getOldValue();
		((APLConnection) event.getTableView().getItems().get(event.getTablePosition().getRow())).setPassword(value);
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

	/********************************************************************************************************
	 * Customization Table columns
	 *********************************************************************************************************/
	private static ObservableValue rowCellValue(TableColumn.CellDataFeatures features) {
		// The row value is wrapped as an object, so the column keeps its own type instead of being
		// turned into text.
		return new ReadOnlyObjectWrapper(((CustomizationFinderRow) features.getValue()).getRow());
	}

	private static ObservableValue objectTypeCellValue(TableColumn.CellDataFeatures features) {
		return new SimpleStringProperty(((CustomizationFinderRow) features.getValue()).getObjectType());
	}

	private static ObservableValue nameCellValue(TableColumn.CellDataFeatures features) {
		return new SimpleStringProperty(((CustomizationFinderRow) features.getValue()).getName());
	}

	private static ObservableValue customizationNameCellValue(TableColumn.CellDataFeatures cellData) {
		return new SimpleStringProperty(((CustomizationFinderRow) cellData.getValue()).getName());
	}

    // Table cell value factories: each wraps one row field in a string property

    private static ObservableValue<String> customizationTypeCellValue(
            TableColumn.CellDataFeatures<CustomizationFinderRow, String> cellData) {
        // Each call builds a new property holding the row's current value, not bound to the row,
        // so a later change to the row shows only when the table asks for the cell again.
        return new SimpleStringProperty(cellData.getValue().getCustomizationType());
    }

    private static ObservableValue<String> metaCellValue(
            TableColumn.CellDataFeatures<CustomizationFinderRow, String> cellData) {
        return new SimpleStringProperty(cellData.getValue().getMeta());
    }

    private static ObservableValue<String> lastUpdateCellValue(
            TableColumn.CellDataFeatures<CustomizationFinderRow, String> cellData) {
        return new SimpleStringProperty(cellData.getValue().getLastUpdate());
    }

    /********************************************************************************************************
     * DBSize Table columns
     *********************************************************************************************************/
    private static ObservableValue<String> dbSizeNameCellValue(
            TableColumn.CellDataFeatures<APLDBSizeForm, String> cellData) {
        return new SimpleStringProperty(cellData.getValue().getName());
    }

    private static ObservableValue<String> dbTotalSizeCellValue(
            TableColumn.CellDataFeatures<APLDBSizeForm, String> cellData) {
        return new SimpleStringProperty(cellData.getValue().getTotalSizeS());
    }

	private static ObservableValue dbSizeTotalCellValue(TableColumn.CellDataFeatures cellData) {
		return new SimpleStringProperty(((APLDBSizeForm) cellData.getValue()).getTotalSizeS());
	}

    private static ObservableValue<String> dbTCountCellValue(
            TableColumn.CellDataFeatures<APLDBSizeForm, String> cellData) {
        return new SimpleStringProperty(cellData.getValue().getTCount());
    }

	private static ObservableValue dbSizeTCountCellValue(TableColumn.CellDataFeatures cellData) {
		return new SimpleStringProperty(((APLDBSizeForm) cellData.getValue()).getTCount());
	}

    private static ObservableValue<String> dbTSizeCellValue(
            TableColumn.CellDataFeatures<APLDBSizeForm, String> cellData) {
        return new SimpleStringProperty(cellData.getValue().getTSize());
    }

	private static ObservableValue dbSizeTSizeCellValue(TableColumn.CellDataFeatures cellData) {
		return new SimpleStringProperty(((APLDBSizeForm) cellData.getValue()).getTSize());
	}

    private static ObservableValue<String> dbSCountCellValue(
            TableColumn.CellDataFeatures<APLDBSizeForm, String> cellData) {
        return new SimpleStringProperty(cellData.getValue().getSCount());
    }

	private static ObservableValue dbSizeSCountCellValue(TableColumn.CellDataFeatures cellData) {
		return new SimpleStringProperty(((APLDBSizeForm) cellData.getValue()).getSCount());
	}

    private static ObservableValue<String> dbSSizeCellValue(
            TableColumn.CellDataFeatures<APLDBSizeForm, String> cellData) {
        return new SimpleStringProperty(cellData.getValue().getSSize());
    }

	private static ObservableValue dbSizeSSizeCellValue(TableColumn.CellDataFeatures cellData) {
		return new SimpleStringProperty(((APLDBSizeForm) cellData.getValue()).getSSize());
	}

    private static ObservableValue<String> dbHCountCellValue(
            TableColumn.CellDataFeatures<APLDBSizeForm, String> cellData) {
        return new SimpleStringProperty(cellData.getValue().getHCount());
    }

	private static ObservableValue dbSizeHCountCellValue(TableColumn.CellDataFeatures cellData) {
		return new SimpleStringProperty(((APLDBSizeForm) cellData.getValue()).getHCount());
	}

    private static ObservableValue<String> dbHSizeCellValue(
            TableColumn.CellDataFeatures<APLDBSizeForm, String> cellData) {
        return new SimpleStringProperty(cellData.getValue().getHSize());
    }

	private static ObservableValue dbSizeHSizeCellValue(TableColumn.CellDataFeatures cellData) {
		return new SimpleStringProperty(((APLDBSizeForm) cellData.getValue()).getHSize());
	}

    private static ObservableValue<String> dbBCountCellValue(
            TableColumn.CellDataFeatures<APLDBSizeForm, String> cellData) {
        return new SimpleStringProperty(cellData.getValue().getBCount());
    }

	private static ObservableValue dbSizeBCountCellValue(TableColumn.CellDataFeatures cellData) {
		return new SimpleStringProperty(((APLDBSizeForm) cellData.getValue()).getBCount());
	}

    private static ObservableValue<String> dbBSizeCellValue(
            TableColumn.CellDataFeatures<APLDBSizeForm, String> cellData) {
        return new SimpleStringProperty(cellData.getValue().getBSize());
    }

	private static ObservableValue dbSizeBSizeCellValue(TableColumn.CellDataFeatures cellData) {
		return new SimpleStringProperty(((APLDBSizeForm) cellData.getValue()).getBSize());
	}

    private static ObservableValue<String> dbBCCountCellValue(
            TableColumn.CellDataFeatures<APLDBSizeForm, String> cellData) {
        return new SimpleStringProperty(cellData.getValue().getBCCount());
    }

	private static ObservableValue dbSizeBCCountCellValue(TableColumn.CellDataFeatures cellData) {
		return new SimpleStringProperty(((APLDBSizeForm) cellData.getValue()).getBCCount());
	}

    /**
     * Summary and detail columns for APLEscRun read the same getters for name, pool and form, so
     * the two tables always agree on those values.
     */
    private static ObservableValue<String> escRunSummaryNameCellValue(
            TableColumn.CellDataFeatures<APLEscRun, String> cellData) {
        return new SimpleStringProperty(cellData.getValue().getName());
    }

	/********************************************************************************************************
	 * ESCTimline Table columns
	 *********************************************************************************************************/
	private static ObservableValue escRunNameCellValue(TableColumn.CellDataFeatures cellData) {
		return new SimpleStringProperty(((APLEscRun) cellData.getValue()).getName());
	}

    private static ObservableValue<String> escRunSummaryPoolCellValue(
            TableColumn.CellDataFeatures<APLEscRun, String> cellData) {
        return new SimpleStringProperty(cellData.getValue().getPoolS());
    }

	private static ObservableValue escRunPoolCellValue(TableColumn.CellDataFeatures cellData) {
		return new SimpleStringProperty(((APLEscRun) cellData.getValue()).getPoolS());
	}

    private static ObservableValue<String> escRunSummaryFormCellValue(
            TableColumn.CellDataFeatures<APLEscRun, String> cellData) {
        return new SimpleStringProperty(cellData.getValue().getForm());
    }

	private static ObservableValue escRunFormCellValue(TableColumn.CellDataFeatures cellData) {
		return new SimpleStringProperty(((APLEscRun) cellData.getValue()).getForm());
	}

    private static ObservableValue<String> escRunSummaryStartTimeCellValue(
            TableColumn.CellDataFeatures<APLEscRun, String> cellData) {
        return new SimpleStringProperty(cellData.getValue().getStartTimeS());
    }

	private static ObservableValue escRunStartTimeCellValue(TableColumn.CellDataFeatures cellData) {
		return new SimpleStringProperty(((APLEscRun) cellData.getValue()).getStartTimeS());
	}

    private static ObservableValue<String> escRunSummaryConflictCellValue(
            TableColumn.CellDataFeatures<APLEscRun, String> cellData) {
        // hasConflictS already returns text, so the column shows it as given rather than as a
        // boolean.
        return new SimpleStringProperty(cellData.getValue().hasConflictS());
    }

	private static ObservableValue escRunConflictCellValue(TableColumn.CellDataFeatures cellData) {
		return new SimpleStringProperty(((APLEscRun) cellData.getValue()).hasConflictS());
	}

    private static ObservableValue<String> escRunDetailNameCellValue(
            TableColumn.CellDataFeatures<APLEscRun, String> cellData) {
        return new SimpleStringProperty(cellData.getValue().getName());
    }

	/********************************************************************************************************
	 * ESCTimline - ESCRunListView Table Column
	 *********************************************************************************************************/
	private static ObservableValue escRunListNameCellValue(TableColumn.CellDataFeatures cellData) {
		return new SimpleStringProperty(((APLEscRun) cellData.getValue()).getName());
	}

    private static ObservableValue<String> escRunDetailPoolCellValue(
            TableColumn.CellDataFeatures<APLEscRun, String> cellData) {
        return new SimpleStringProperty(cellData.getValue().getPoolS());
    }

	private static ObservableValue escRunListPoolCellValue(TableColumn.CellDataFeatures cellData) {
		return new SimpleStringProperty(((APLEscRun) cellData.getValue()).getPoolS());
	}

    private static ObservableValue<String> escRunDetailFormCellValue(
            TableColumn.CellDataFeatures<APLEscRun, String> cellData) {
        return new SimpleStringProperty(cellData.getValue().getForm());
    }

	private static ObservableValue escRunListFormCellValue(TableColumn.CellDataFeatures cellData) {
		return new SimpleStringProperty(((APLEscRun) cellData.getValue()).getForm());
	}

    private static ObservableValue<String> escRunDetailRecordsCellValue(
            TableColumn.CellDataFeatures<APLEscRun, String> cellData) {
        return new SimpleStringProperty(cellData.getValue().getRecordsS());
    }

	private static ObservableValue recordsCellValue(TableColumn.CellDataFeatures cellData) {
		return new SimpleStringProperty(((APLEscRun) cellData.getValue()).getRecordsS());
	}

    private static ObservableValue<String> escRunDetailRateCellValue(
            TableColumn.CellDataFeatures<APLEscRun, String> cellData) {
        return new SimpleStringProperty(cellData.getValue().getRate());
    }

	private static ObservableValue rateCellValue(TableColumn.CellDataFeatures cellData) {
		return new SimpleStringProperty(((APLEscRun) cellData.getValue()).getRate());
	}

    private static ObservableValue<String> escRunDetailStartTimeMsCellValue(
            TableColumn.CellDataFeatures<APLEscRun, String> cellData) {
        return new SimpleStringProperty(cellData.getValue().getStartTimeMS());
    }

	private static ObservableValue startTimeMsCellValue(TableColumn.CellDataFeatures cellData) {
		return new SimpleStringProperty(((APLEscRun) cellData.getValue()).getStartTimeMS());
	}

    private static ObservableValue<String> escRunDetailEndTimeMsCellValue(
            TableColumn.CellDataFeatures<APLEscRun, String> cellData) {
        return new SimpleStringProperty(cellData.getValue().getEndTimeMS());
    }

	private static ObservableValue endTimeMsCellValue(TableColumn.CellDataFeatures cellData) {
		return new SimpleStringProperty(((APLEscRun) cellData.getValue()).getEndTimeMS());
	}

    private static ObservableValue<String> escRunDetailDurationCellValue(
            TableColumn.CellDataFeatures<APLEscRun, String> cellData) {
        return new SimpleStringProperty(cellData.getValue().getDuration());
    }

	private static ObservableValue durationCellValue(TableColumn.CellDataFeatures cellData) {
		return new SimpleStringProperty(((APLEscRun) cellData.getValue()).getDuration());
	}

    private static ObservableValue<String> escRunDetailNoteCellValue(
            TableColumn.CellDataFeatures<APLEscRun, String> cellData) {
        return new SimpleStringProperty(cellData.getValue().getNote());
    }

	private static ObservableValue noteCellValue(TableColumn.CellDataFeatures cellData) {
		return new SimpleStringProperty(((APLEscRun) cellData.getValue()).getNote());
	}

    private static ObservableValue<String> stringConverterOldValueCellValue(
            TableColumn.CellDataFeatures<APLStringConverterID, String> cellData) {
        return new SimpleStringProperty(cellData.getValue().getOldValue());
    }

	/********************************************************************************************************
	 * String Converter Table Column
	 *********************************************************************************************************/

	private static ObservableValue converterOldValueCellValue(TableColumn.CellDataFeatures cellData) {
		return new SimpleStringProperty(((APLStringConverterID) cellData.getValue()).getOldValue());
	}

    private static ObservableValue<String> stringConverterNewValueCellValue(
            TableColumn.CellDataFeatures<APLStringConverterID, String> cellData) {
        return new SimpleStringProperty(cellData.getValue().getNewValue());
    }

	private static ObservableValue converterNewValueCellValue(TableColumn.CellDataFeatures cellData) {
		return new SimpleStringProperty(((APLStringConverterID) cellData.getValue()).getNewValue());
	}

    /**
     * For tables whose rows are plain strings, the row itself is the cell value.
     *
     * Used for tables whose items are plain Strings. The item itself becomes the cell value.
     */
    private static ObservableValue<String> stringCellValue(
            TableColumn.CellDataFeatures<String, String> cellData) {
        return new SimpleStringProperty(cellData.getValue());
    }

    /**
     * Runs the conversion off the FX thread in phases: validate the input, build the old/new map,
     * collect form and field metadata, query matching entries, then rewrite values and merge them
     * in bulk transactions. The controls are read from this thread, and all UI updates go through
     * Platform.runLater. Cancellation is checked per form, field, entry and diary item, and pause
     * is polled every 100 ms.
     *
     * Inner rather than static, so each task holds a reference to its enclosing controller and
     * keeps it reachable while the task lives.
     *
     * Background task for the string converter. The Simple*Property fields hold per-form and
     * overall counts and progress, so UI controls can bind to them. The counts start at 0 and the
     * progress at 0.0.
     *
     * Background worker that replaces old login IDs with new ones across the chosen forms: it
     * collects field metadata, queries the matching entries, then merges the changed entries back
     * in bulk transactions. The pause flag and cancellation are polled between units of work.
     */
    class StringConverterTask extends Task<Void> {
        /**
         * These properties are only changed through Platform.runLater, so anything bound to them
         * is updated on the FX thread.
         *
         * These properties are written only through Platform.runLater, so bindings on the FX
         * thread see the updates on that thread.
         *
         * Fields are final so any binding or listener attached to them stays attached for the life
         * of the task; swapping in a new property would leave the old one bound.
         */
        final SimpleStringProperty currentFormName = new SimpleStringProperty();
        /**
         * A ProgressBar bound to this reads 0 as empty and 1 as full, so 0.75 fills three
         * quarters; a negative value shows it as indeterminate.
         */
        final SimpleDoubleProperty currentFormProgressBar = new SimpleDoubleProperty(0);
        final SimpleIntegerProperty currentFormRemainingEntries = new SimpleIntegerProperty(0);
        final SimpleIntegerProperty currentFormTotalEntries = new SimpleIntegerProperty(0);
        final SimpleDoubleProperty overallProgressBar = new SimpleDoubleProperty(0);
        /**
         * All counts and progress values start at 0, so bound controls show an empty state before
         * any work is reported.
         */
        final SimpleIntegerProperty overallRemainingEntries = new SimpleIntegerProperty(0);
        final SimpleIntegerProperty overallTotalEntries = new SimpleIntegerProperty(0);
        /**
         * Read by the polling loops. While true, the task waits in 100 ms steps at the next check.
         *
         * Pause flag, set through changePause() on the FX thread; volatile, so the task sees it.
         *
         * While true, every loop below spins in 100 ms sleeps at its next check point instead of
         * doing work.
         */
        private volatile boolean pause = false;

        /**
         * Runs in three phases: field metadata collection, entry retrieval and entry update.
         * Validation errors are written to the log list and end the task before any server call is
         * made.
         */
        @Override
        protected Void call() throws Exception {
            StringBuilder sb = new StringBuilder();
            if (stringConverterUpdateTypeSingleRadioButton.isSelected()) {
                // Both messages can appear together, for instance when both IDs are empty and
                // therefore equal.
                // In single mode both IDs must be filled in and must differ. Two empty boxes fail
                // both checks, so both messages appear.
                if (stringConverterOldLoginID.getText().isEmpty() || stringConverterNewLoginID.getText().isEmpty()) {
                    sb.append("Must provide at least one set of Old/New ID's to convert");
                }
                if (stringConverterOldLoginID.getText().equals(stringConverterNewLoginID.getText())) {
                    if (sb.length() > 0) {
                        sb.append(System.lineSeparator());
                    }
                    sb.append("Old/New ID's must be different");
                }
            } else if (stringConverterUpdateTypeMultipleRadioButton.isSelected()) {
                ObservableList<APLStringConverterID> oldNewIDList = stringConverterOldNewIDTable.getItems();
                // A null item list skips this check instead of failing it.
                // A null item list skips this check, but the loop that builds oldNewMap would then
                // fail on it.
                if (oldNewIDList != null && oldNewIDList.size() == 0) {
                    if (sb.length() > 0) {
                        sb.append(System.lineSeparator());
                    }
                    sb.append("Must provide at least one set of Old/New ID's to convert");
                }
            }
            if (stringConverterFormSelectionSpecifiedRadioButton.isSelected()) {
                if (stringConverterFormTable.getItems().size() == 0) {
                    if (sb.length() > 0) {
                        sb.append(System.lineSeparator());
                    }
                    sb.append("If specifying forms, at least one must be selected");
                }
            }
            // Any validation message ends the task before a single server call is made.
            // All validation messages are joined with line separators and reported together as one
            // log entry.
            if (sb.toString().length() > 0) {
                logger.error(sb.toString());
                Platform.runLater(() -> stringConverterLogDetailsListView.getItems().add(ToolboxFunctions.getNow() + " - " + sb.toString()));
                return null;
            }

            // A duplicate old value in the table keeps only the new value of the later row.
            Map<String, String> oldNewMap = new HashMap<>();
            // The table is used whenever single mode is not selected, including when neither radio
            // button is set.
            // The map is keyed by old value, so a repeated old ID in the table keeps only the last
            // new value given for it.
            if (!stringConverterUpdateTypeSingleRadioButton.isSelected()) {
                for (APLStringConverterID aplStringConverterValue : stringConverterOldNewIDTable.getItems()) {
                    oldNewMap.put(aplStringConverterValue.getOldValue(), aplStringConverterValue.getNewValue());
                }
            } else {
                oldNewMap.put(stringConverterOldLoginID.getText(), stringConverterNewLoginID.getText());
            }

            // Initialize potential Forms to be processed
            List<String> potentialFormNameList = new ArrayList<String>();
            // With neither form option selected the list stays empty, so nothing is queried or
            // updated.
            // If neither form radio button is selected, the list stays empty and no form is
            // processed.
            if (stringConverterFormSelectionAllRadioButton.isSelected()) {
                potentialFormNameList.addAll(regularFormNameList);
            } else if (stringConverterFormSelectionSpecifiedRadioButton.isSelected()) {
                potentialFormNameList.addAll(stringConverterFormTable.getItems());
            }
            // Metadata Collection
            String startMessage = "Starting Form/Field metadata collection";
            long metaStart = ToolboxFunctions.startTimer();
            logger.info(startMessage);
            Platform.runLater(() -> stringConverterLogDetailsListView.getItems().add(ToolboxFunctions.getNow() + " - " + startMessage));
            FieldCriteria fieldCriteria = new FieldCriteria();
            // Only name, data type, option and limit are fetched. Diary, status-history and length
            // checks on the field use these properties.
            fieldCriteria.setPropertiesToRetrieve(FieldCriteria.NAME | FieldCriteria.DATATYPE | FieldCriteria.OPTION | FieldCriteria.LIMIT);
            List<APLStringConverterForm> formNameList = new ArrayList<APLStringConverterForm>();
            // With neither field option selected no form is collected, and the later phases only
            // log zero totals.
            // "All fields" asks each form for its field list. "Specified fields" instead asks, for
            // each field ID, which forms contain it.
            if (stringConverterFieldSelectionAllRadioButton.isSelected()) {
                for (String formName : potentialFormNameList) {
                    if (isCancelled()) {
                        return null;
                    }
                    // The body runs once and breaks. The loop only exists to wait in 100 ms steps
                    // while paused.
                    while (true) {
                        if (!pause) {
                            APLStringConverterForm aplStringConverterForm = new APLStringConverterForm(formName);
                            List<Field> fieldList = null;
                            try {
                                // The 1 and 0 passed here are the field type and change-time arguments of
                                // getListFieldObjects.
                                fieldList = selectedConnection.getConn().getListFieldObjects(formName, 1,
                                        0L, fieldCriteria);
                            } catch (ARException e) {
                                String exception = "Error getting field List for form '" + formName + "': " + e.getMessage();
                                logger.error(exception);
                                Platform.runLater(() -> stringConverterLogDetailsListView.getItems().add(ToolboxFunctions.getNow() + " - " + exception));
                                // A form whose field list cannot be read is skipped. The loop
                                // moves on to the next form.
                                break;
                            }
                            // A form is kept only if at least one of its fields passes
                            // stringConverterIWantThisField, so forms with nothing to convert never get
                            // queried.
                            for (Field field : fieldList) {
                                if (stringConverterIWantThisField(field, stringConverterScopeDiaryCheckBox.isSelected(),
                                        stringConverterScopeStatusHistoryCheckBox.isSelected())) {
                                    aplStringConverterForm.addField(field);
                                }
                            }
                            // In all-fields mode, forms without any qualifying field are dropped.
                            if (aplStringConverterForm.getFieldMap().size() > 0) {
                                formNameList.add(aplStringConverterForm);
                            }
                            break;
                        } else {
                            try {
                                Thread.sleep(100);
                            } catch (Exception ignored) {
                            }
                        }
                    }
                }
            } else if (stringConverterFieldSelectionSpecfiedRadioButton.isSelected()) {
                List<Integer> fieldIDList = new ArrayList<Integer>();
                String fieldIDListString = stringConverterFieldSelectionTextField.getText();
                // Any run of non-digits becomes a separator. For example, "101, 536870913;abc 7"
                // becomes "101 536870913 7" after collapsing spaces, which gives IDs 101,
                // 536870913 and 7, and then 6 is appended. A leading non-digit leaves an empty
                // first token that fails to parse. That token stays 0 and is dropped, as are
                // numbers too large for an int.
                // Any non-digit counts as a separator, so "536870913, 7;8" becomes the IDs
                // 536870913, 7 and 8.
                fieldIDListString = fieldIDListString.replaceAll("[^0-9]", " ");
                // Runs of spaces are collapsed so that split(" ") gives no empty tokens in the
                // middle. A leading separator still yields one empty first token.
                while (fieldIDListString.contains("  ")) {
                    fieldIDListString = fieldIDListString.replace("  ", " ");
                }
                String[] fieldIDArray = fieldIDListString.split(" ");
                for (String fieldIDS : fieldIDArray) {
                    int fieldID = 0;
                    try {
                        // Empty or overflowing tokens leave fieldID at 0 and are dropped by the
                        // check that follows.
                        fieldID = Integer.valueOf(fieldIDS);
                    } catch (Exception ignored) {
                    }
                    if (fieldID > 0) {
                        fieldIDList.add(fieldID);
                    }
                }
                // Field 6 is always fetched so its value can be copied into each merged entry.
                // Always include field 6
                if (!(fieldIDList.contains(6))) {
                    // The update phase copies field 6 from the original entry into every merged
                    // entry, so it has to be retrieved.
                    fieldIDList.add(6);
                }
                for (int fieldID : fieldIDList) {
                    if (isCancelled()) {
                        return null;
                    }
                    while (true) {
                        if (!pause) {
                            int[] curFieldIDArray = {fieldID};
                            List<String> fieldFormNameList = null;
                            try {
                                // getListForm returns only forms that contain this field ID. Forms the
                                // user did not choose are filtered out below.
                                fieldFormNameList = selectedConnection.getConn().getListForm(0L, 1025, null, curFieldIDArray);
                            } catch (ARException e) {
                                String message = "Error retrieving Form list for field " + fieldID + ": " + e.getMessage();
                                logger.error(message);
                                Platform.runLater(() -> stringConverterLogDetailsListView.getItems().add(ToolboxFunctions.getNow() + " - " + message));
                                break;
                            }
                            if (fieldFormNameList != null) {
                                for (String formName : fieldFormNameList) {
                                    // Only forms in the chosen scope (all regular forms or the
                                    // table) are kept, even if the server lists more.
                                    if (potentialFormNameList.contains(formName)) {
                                        APLStringConverterForm aplStringConverterForm = new APLStringConverterForm(formName);
                                        // When indexOf finds an equal form already collected for
                                        // an earlier field ID, that instance gets the field.
                                        // Otherwise the new form is appended below.
                                        // indexOf depends on APLStringConverterForm equality, so one form
                                        // object collects all the requested fields that it contains.
                                        int index = formNameList.indexOf(aplStringConverterForm);
                                        if (index >= 0) {
                                            aplStringConverterForm = formNameList.get(index);
                                        }
                                        if (!(aplStringConverterForm.getFieldIDList().contains(fieldID))) {
                                            Field field = null;
                                            try {
                                                field = selectedConnection.getConn().getField(formName, fieldID);
                                            } catch (ARException e) {
                                                String message = "Error retrieving Field for Form/Field " + formName + "/" + fieldID + ": " + e.getMessage();
                                                logger.error(message);
                                                Platform.runLater(() -> stringConverterLogDetailsListView.getItems().add(ToolboxFunctions.getNow() + " - " + message));
                                                // A failed field lookup skips this form for this
                                                // field ID only.
                                                // This continue moves on to the next form name for the
                                                // same field, not to the next field.
                                                continue;
                                            }
                                            if (field != null && stringConverterIWantThisField(field, stringConverterScopeDiaryCheckBox.isSelected(),
                                                    stringConverterScopeStatusHistoryCheckBox.isSelected())) {
                                                aplStringConverterForm.addField(field);
                                            }
                                        }
                                        // The form is appended even when its field did not pass
                                        // the filter.
                                        // Only a newly created form object is added, so each form appears
                                        // at most once in formNameList.
                                        if (index < 0) {
                                            formNameList.add(aplStringConverterForm);
                                        }
                                    }
                                }
                            }
                            break;
                        } else {
                            try {
                                Thread.sleep(100);
                            } catch (Exception ignored) {
                            }
                        }
                    }
                }
            }
            String metaFinish = "Finished Form/Field metadata collection";
            logger.info(metaFinish);
            Platform.runLater(() -> stringConverterLogDetailsListView.getItems().add(ToolboxFunctions.getNow() + " - " + metaFinish));
            Platform.runLater(() -> stringConverterLogDetailsListView.getItems().add(ToolboxFunctions.getNow() + " - " + ToolboxFunctions.stopTimer(metaStart,
                    "Form/Field Metadata")));
            // Sorting fixes the order in which forms are queried and then updated.
            // Entry Retrieval
            Collections.sort(formNameList, APLStringConverterForm.name);
            String entryStart = "Getting entry totals for forms...  This can take a little while...";
            logger.info(entryStart);
            Platform.runLater(() -> stringConverterLogDetailsListView.getItems().add(ToolboxFunctions.getNow() + " - " + entryStart));
            long entriesStart = ToolboxFunctions.startTimer();
            // Qualifier matching all records, used when quotes or separators are matched
            QualifierInfo allQual = null;
            // The match-quotes and match-separators options need every record read, because quoted
            // or separated matches cannot be expressed as a server-side qualifier.
            if (stringConverterMatchQuotesCheckBox.isSelected() || stringConverterMatchSeparatorsCheckBox.isSelected() || stringConverterMatchAnywhereCheckBox.isSelected()) {
                // Qualifier that matches every entry (field 1 compared with itself)
                // Both operands are the same value compared with relational operation 1, which
                // gives a qualifier that is true for every record.
                ArithmeticOrRelationalOperand operand = new ArithmeticOrRelationalOperand(1);
                RelationalOperationInfo relOpInfo = new RelationalOperationInfo(1, operand, operand);
                allQual = new QualifierInfo(relOpInfo);
            }
            OutputInteger oi = new OutputInteger();
            // A property is used as a mutable counter because a local int could not be changed and
            // still be read inside the runLater lambdas. The lambdas read the value when they run,
            // not when they are posted.
            // First, retrieve total number of entries to be processed for both overall and individual forms
            SimpleIntegerProperty allFormEntriesCount = new SimpleIntegerProperty(0);
            formLoop:
            // The iterator is used so that forms with no matching entries can be removed while
            // iterating.
            for (Iterator<APLStringConverterForm> iterator = formNameList.iterator(); iterator.hasNext(); ) {
                // qual is reset for each form because it is built from that form's own fields.
                QualifierInfo qual = null;
                if (isCancelled()) {
                    return null;
                }
                while (true) {
                    if (!pause) {
                        // next() runs only once per form. Every way out of the active branch
                        // either continues formLoop or returns.
                        APLStringConverterForm aplStringConverterForm = iterator.next();
                        String formName = aplStringConverterForm.getFormName();
                        String starting = "\tQuerying form '" + formName + "'";
                        logger.info(starting);
                        Platform.runLater(() -> stringConverterLogDetailsListView.getItems().add(ToolboxFunctions.getNow() + " - " + starting));
                        List<Integer> fieldIDList = aplStringConverterForm.getFieldIDList();
                        List<Entry> totalEntryList = new ArrayList<Entry>();
                        int firstRetrieve = 0;
                        int totalEntries = 0;
                        // Only these field IDs are retrieved, so each entry holds just the fields
                        // that can be converted.
                        int fieldIDArray[] = new int[fieldIDList.size()];
                        for (int i = 0; i < fieldIDList.size(); i++) {
                            // These IDs are the only fields retrieved, so any change can only touch these
                            // fields.
                            fieldIDArray[i] = fieldIDList.get(i);
                        }
                        // Build the qualifier to query
                        List<Value> valueList = new ArrayList<Value>();
                        for (Iterator<String> keyIterator = oldNewMap.keySet().iterator(); keyIterator.hasNext(); ) {
                            String value = keyIterator.next();
                            valueList.add(new Value(value));
                        }
                        // Without pattern matching, only query entries whose fields hold one of the old values
                        if (!(stringConverterMatchQuotesCheckBox.isSelected() || stringConverterMatchSeparatorsCheckBox.isSelected() || stringConverterMatchAnywhereCheckBox.isSelected())) {
                            // Create qualifier to retrieve records that contain OLD value in appropriate fields
                            for (int fieldID : fieldIDList) {
                                // Field 1 is not searched
                                if (fieldID == 1) {
                                    continue;
                                }
                                FieldLimit fieldLimit = aplStringConverterForm.getFieldMap().get(fieldID).getFieldLimit();
                                // Fields 15, data type 5 and unlimited-length character fields get
                                // one term per old value, with the value wrapped in '%' on both
                                // sides. Every other field gets a single term against the whole
                                // list of old values.
                                // Fields that are unlimited in length or long text use a LIKE "%old%" term
                                // per old value. All other fields use one operation-8 term against the
                                // whole value list.
                                if (fieldID == 15 || aplStringConverterForm.getFieldMap().get(fieldID).getDataType() == DataType.DIARY.toInt() ||
                                        (fieldLimit != null && fieldLimit instanceof CharacterFieldLimit && ((CharacterFieldLimit) fieldLimit).getMaxLength() == 0)) {
                                    // Field 15, Diary fields (data type 5) and character fields with a max length of 0 (unlimited)
                                    // are searched with LIKE '%value%'
                                    for (String s : oldNewMap.keySet()) {
                                        Value value = new Value("%" + s + "%");
                                        ArithmeticOrRelationalOperand leftOperand = new ArithmeticOrRelationalOperand(fieldID);
                                        ArithmeticOrRelationalOperand rightOperand = new ArithmeticOrRelationalOperand(value);
                                        RelationalOperationInfo relationalOperationInfo = new RelationalOperationInfo(7, leftOperand, rightOperand);
                                        QualifierInfo localQual = new QualifierInfo(relationalOperationInfo);
                                        if (qual == null) {
                                            qual = localQual;
                                        } else {
                                            // Joining with logical operation 2 means a record matches if
                                            // any of the field terms matches.
                                            qual = new QualifierInfo(2, qual, localQual);
                                        }
                                    }
                                } else {
                                    // Fields 1 and 6 never add a term. They are only retrieved.
                                    // Field 6 is only carried along for the merge, so it adds no search
                                    // term.
                                    if (fieldID != 6) {
                                        ArithmeticOrRelationalOperand leftOperand = new ArithmeticOrRelationalOperand(fieldID);
                                        ArithmeticOrRelationalOperand rightOperand = new ArithmeticOrRelationalOperand(valueList);
                                        RelationalOperationInfo relationalOperationInfo = new RelationalOperationInfo(8, leftOperand, rightOperand);
                                        QualifierInfo localQual = new QualifierInfo(relationalOperationInfo);
                                        if (qual == null) {
                                            qual = localQual;
                                        } else {
                                            qual = new QualifierInfo(2, qual, localQual);
                                        }
                                    }
                                }
                            }
                        }
                        while (!isCancelled()) {
                            while (true) {
                                if (!pause) {
                                    try {
                                        // The slider value is used as a delay in milliseconds
                                        // before every page query. Fractions are dropped.
                                        Thread.sleep((int) stringConverterDelaySlider.getValue());
                                    } catch (Exception ignored) {
                                    }
                                    List<Entry> curEntryList = null;
                                    // qual is still null when no field produced a term. It then
                                    // takes allQual, which is itself null unless a match option is
                                    // set.
                                    // With no search term, such as when only fields 1 and 6 are selected or the
                                    // match options are on, the all-records qualifier is used. That qualifier is
                                    // null if neither match option is selected.
                                    if (qual == null) {
                                        qual = allQual;
                                    }
                                    query:
                                    {
                                        // Only the first page passes oi to get the total match
                                        // count. Later pages pass null and keep paging from
                                        // firstRetrieve until the collected count reaches that
                                        // total.
                                        // The total count from oi is read only on the first call. Later calls page
                                        // onward from firstRetrieve until that total is reached.
                                        if (totalEntries == 0) {
                                            try {
                                                curEntryList = selectedConnection.getConn().getListEntryObjects(formName, qual, firstRetrieve, 0, null, fieldIDArray, false, oi);
                                            } catch (ARException e) {
                                                // It may be too complex of a query if we kept it.  Go without it
                                                // On failure, retry with the all-records qualifier
                                                qual = allQual;
                                                try {
                                                    curEntryList = selectedConnection.getConn().getListEntryObjects(formName, qual, firstRetrieve, 0, null, fieldIDArray, false, oi);
                                                } catch (ARException e1) {
                                                    String exception = "\tUnable to Query entries for '" + formName + "': " + e.getMessage();
                                                    logger.error(exception);
                                                    Platform.runLater(() -> stringConverterLogDetailsListView.getItems().add(ToolboxFunctions.getNow() + " - " + exception));
                                                    // Leaving the labeled block skips adding results.
                                                    // curEntryList stays null and firstRetrieve does not
                                                    // advance.
                                                    break query;
                                                }
                                            }
                                            totalEntries = oi.intValue();
                                        } else {
                                            try {
                                                curEntryList = selectedConnection.getConn().getListEntryObjects(formName, qual, firstRetrieve, 0, null, fieldIDArray,
                                                        false, null);
                                            } catch (ARException e) {
                                                // It may be too complex of a query if we kept it.  Go without it
                                                // On failure, retry with the all-records qualifier
                                                qual = allQual;
                                                try {
                                                    curEntryList = selectedConnection.getConn().getListEntryObjects(formName, qual, firstRetrieve, 0, null,
                                                            fieldIDArray, false, null);
                                                } catch (ARException e1) {
                                                    String exception = "\tUnable to Query entries for '" + formName + "': " + e.getMessage();
                                                    logger.error(exception);
                                                    Platform.runLater(() -> stringConverterLogDetailsListView.getItems().add(ToolboxFunctions.getNow() + " - " + exception));
                                                    break query;
                                                }
                                            }
                                        }
                                        if (curEntryList != null) {
                                            totalEntryList.addAll(curEntryList);
                                            firstRetrieve = totalEntryList.size();
                                        }
                                    }
                                    // When the first query fails, both counts stay 0. The form is
                                    // then removed as if it had no entries.
                                    // Paging ends once as many entries as the first reported total have been
                                    // gathered, or when a page fails or comes back empty (entries deleted
                                    // meanwhile). If the total is 0, or the first query fails, the loop ends
                                    // at once.
                                    if (totalEntryList.size() >= totalEntries || curEntryList == null || curEntryList.isEmpty()) {
                                        if (totalEntryList.size() > 0) {
                                            aplStringConverterForm.setEntryList(totalEntryList);
                                        } else {
                                            // Removing the form here keeps empty forms out of the
                                            // update phase. It also means every remaining form has
                                            // at least one entry, so the per-form progress
                                            // division has a non-zero total.
                                            // Forms with no entries are dropped, so the update phase sees only forms that
                                            // have data.
                                            iterator.remove();
                                        }
                                        String message = "\t\t" + totalEntryList.size() + " entries";
                                        logger.info(message);
                                        Platform.runLater(() -> stringConverterLogDetailsListView.getItems().add(ToolboxFunctions.getNow() + " - " + message));
                                        // A property is used because the running total is read later inside runLater
                                        // lambdas, and those can capture only effectively final locals.
                                        allFormEntriesCount.set(allFormEntriesCount.intValue() + totalEntryList.size());
                                        // The form is complete. This jumps straight to the next
                                        // form from inside the nested loops.
                                        continue formLoop;
                                    }
                                    break;
                                } else {
                                    try {
                                        Thread.sleep(100);
                                    } catch (Exception ignored) {
                                    }
                                }
                            }
                        }
                        // Reached only when the task is cancelled while a form is being paged. The
                        // whole task ends here without the summary.
                        return null;
                    } else {
                        try {
                            Thread.sleep(100);
                        } catch (Exception ignored) {
                        }
                    }
                }
            }
            String totEntries = "Total Entries: " + allFormEntriesCount.intValue();
            logger.info(totEntries);
            Platform.runLater(() -> stringConverterLogDetailsListView.getItems().add(ToolboxFunctions.getNow() + " - " + totEntries));
            Platform.runLater(() -> stringConverterLogDetailsListView.getItems().add(ToolboxFunctions.getNow() + " - " + ToolboxFunctions.stopTimer(entriesStart,
                    "Query Entries")));
            // Platform.runLater runs actions in the order they are posted. The total is therefore
            // set before any later progress action reads it.
            Platform.runLater(() -> overallTotalEntries.setValue(allFormEntriesCount.intValue()));
            String message = "Finished get of form entries";
            logger.info(message);
            Platform.runLater(() -> stringConverterLogDetailsListView.getItems().add(ToolboxFunctions.getNow() + " - " + message));
            String startingData = "Starting Form Data Processing";
            logger.info(startingData);
            Platform.runLater(() -> stringConverterLogDetailsListView.getItems().add(ToolboxFunctions.getNow() + " - " + startingData));
            long updateStart = ToolboxFunctions.startTimer();
            // Defaults to 100 when the field is empty. Text that is not a number makes parseInt
            // throw, which fails the whole task at this point.
            // Now process all of the Entry records from all of the Forms
            int chunk = 100;
            if (stringConverterUpdateChunkSizeTextField.getText() != null && !stringConverterUpdateChunkSizeTextField.getText().isEmpty()) {
                // A non-numeric value throws NumberFormatException here and fails the whole task
                // after all entries have been read.
                chunk = Integer.parseInt(stringConverterUpdateChunkSizeTextField.getText());
            }
            logger.info("Update Chunk used: " + chunk);
            // Same mutable-holder reason as above for these counters.
            // These counters are properties for the same lambda-capture reason. They are changed
            // only on this worker thread.
            SimpleIntegerProperty totalRecordsUpdated = new SimpleIntegerProperty(0);
            SimpleIntegerProperty allFormEntriesProcessed = new SimpleIntegerProperty(0);
            for (APLStringConverterForm aplStringConverterForm : formNameList) {
                SimpleIntegerProperty curFormEntriesProcessed = new SimpleIntegerProperty(0);
                String formName = aplStringConverterForm.getFormName();
                List<Entry> entryList = aplStringConverterForm.getEntryList();
                List<Entry> updatedEntryList = new ArrayList<Entry>();
                Map<Integer, Field> fieldMap = aplStringConverterForm.getFieldMap();
                String checkingForm = "\tUpdating " + formName;
                logger.info(checkingForm);
                Platform.runLater(() -> stringConverterLogDetailsListView.getItems().add(ToolboxFunctions.getNow() + " - " + checkingForm));
                Platform.runLater(() -> currentFormName.setValue(formName));
                Platform.runLater(() -> currentFormTotalEntries.setValue(entryList.size()));
                for (Entry entry : entryList) {
                    boolean updated = false;
                    // updatedEntry collects only changed field values, plus the keys that are
                    // added after the field loop.
                    Entry updatedEntry = new Entry();
                    for (int fieldID : entry.keySet()) {
                        if (isCancelled()) {
                            return null;
                        }
                        while (true) {
                            if (!pause) {
                                Value fieldValue = entry.get(fieldID);
                                Field field = fieldMap.get(fieldID);
                                // NULL values are left alone.
                                // Only CHAR (4) and DIARY (5) values are examined. Any other data type is
                                // left unchanged.
                                if (fieldValue.getDataType() != DataType.NULL) {
                                    // Only codes 4 and 5 are converted. The code handles 4 as
                                    // character data and 5 as diary data, and leaves every other
                                    // type untouched.
                                    switch (fieldValue.getDataType().toInt()) {
                                        case 4:
                                            if (fieldValue.getDataType() == DataType.CHAR) {
                                                // Field 15 is decoded as status history rather than
                                                // compared as text.
                                                // Field 15 holds encoded status history. Each item whose
                                                // user equals an old ID is replaced with the new ID, and
                                                // its timestamp is kept.
                                                if (field != null && field.getFieldID() == 15) {
                                                    try {
                                                        StatusHistoryValue shValue;
                                                        boolean updateStatusHistory = false;
                                                        shValue = StatusHistoryValue.decode(fieldValue.getValue().toString());
                                                        if (shValue != null) {
                                                            for (int i = 0; i < shValue.size(); i++) {
                                                                if (shValue.get(i) != null) {
                                                                    for (Iterator<String> iterator = oldNewMap.keySet().iterator(); iterator.hasNext(); ) {
                                                                        String oldName = iterator.next();
                                                                        // User names are compared exactly. The
                                                                        // case-insensitive option does not apply to status
                                                                        // history.
                                                                        if (shValue.get(i).getUser().equals(oldName)) {
                                                                            StatusHistoryItem statusHistoryItem = new StatusHistoryItem(oldNewMap.get(oldName),
                                                                                    shValue.get(i).getTimestamp());
                                                                            shValue.set(i, statusHistoryItem);
                                                                            updateStatusHistory = true;
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                            // The field is re-encoded and sent only when at
                                                            // least one item changed.
                                                            if (updateStatusHistory) {
                                                                updatedEntry.put(fieldID, new Value(shValue.encode()));
                                                                updated = true;
                                                            }
                                                        }
                                                    } catch (ARException e) {
                                                        String exception = "Error decoding Status History Entry ID - " + entry.getEntryId() + " - Field Name - " + field.getName() +
                                                                " - Field ID - " + fieldID + ": " + e.getMessage();
                                                        logger.error(exception);
                                                        Platform.runLater(() -> stringConverterLogDetailsListView.getItems().add(ToolboxFunctions.getNow() + " - " +
                                                                exception));
                                                    // A decode failure skips this field only. Other
                                                    // fields of the same entry are still checked.
                                                    }
                                                } else {
                                                    for (String oldValue : oldNewMap.keySet()) {
                                                        if (fieldValue.toString().equals(oldValue) || (stringConverterCaseInsensitiveUpdateCheckBox.isSelected() &&
                                                                fieldValue.toString().equalsIgnoreCase(oldValue))) {
                                                            // fieldValue is reassigned, so later old values are
                                                            // tested against the converted text. Because HashMap
                                                            // order is not defined, with a mapping like a->b and
                                                            // b->c, whether "a" ends up as "b" or "c" depends on
                                                            // iteration order.
                                                            Value newVal = new Value(oldNewMap.get(oldValue));
                                                            updatedEntry.put(fieldID, newVal);
                                                            fieldValue = newVal;
                                                            updated = true;
                                                        } else {
                                                            if (stringConverterMatchSeparatorsCheckBox.isSelected()) {
                                                                // Example with old "old1" and new "new1": "to: old1,
                                                                // x" splits into "to: ", "old1" and ", x" and
                                                                // becomes "to: new1, x". The start or end of the text
                                                                // also counts as a separator. The old value is quoted,
                                                                // so it is matched as plain text.
                                                                // Word separators are defined as whitespace, comma, period, pipe, semi-colon, colon, less than, greater than, dash
                                                                String patternString = "(?s)(^|.*?[\\s,.|;:<>-])("
                                                                        + Pattern.quote(oldValue)
                                                                        + ")(?=[\\s,.|;:<>-]|$)";
                                                                if (stringConverterCaseInsensitiveUpdateCheckBox.isSelected()) {
                                                                    patternString = "(?i)" + patternString;
                                                                }
                                                                // One pass rewrites every separated occurrence. The
                                                                // separator after each one is only looked at, so the
                                                                // next occurrence still finds it. The new text is not
                                                                // searched again, so a new value that holds the old
                                                                // one is not replaced again.
                                                                if (Pattern.compile(patternString).matcher(fieldValue.toString()).find()) {
                                                                    Pattern pattern = Pattern.compile(patternString, Pattern.DOTALL);
                                                                    Matcher matcher = pattern.matcher(fieldValue.toString());
                                                                    StringBuffer stringBuffer = new StringBuffer();
                                                                    while (matcher.find()) {
                                                                        // appendReplacement treats '$' and '\' in the
                                                                        // replacement text as group references and escapes.
                                                                        matcher.appendReplacement(stringBuffer, Matcher.quoteReplacement(matcher.group(1) +
                                                                                oldNewMap.get(oldValue)));
                                                                    }
                                                                    matcher.appendTail(stringBuffer);
                                                                    // A pass that changes nothing (new value equal to the match) updates nothing
                                                                    if (!stringBuffer.toString().equals(fieldValue.toString())) {
                                                                        Value newVal = new Value(stringBuffer.toString());
                                                                        updatedEntry.put(fieldID, newVal);
                                                                        // The rewritten value is fed into the later checks,
                                                                        // so the quote match and any further old IDs work on
                                                                        // the already replaced text.
                                                                        fieldValue = newVal;
                                                                        updated = true;
                                                                    }
                                                                }
                                                            }
                                                            if (stringConverterMatchQuotesCheckBox.isSelected()) {
                                                                // Example: "assigned to 'old1' today" becomes
                                                                // "assigned to 'new1' today". Any single or double
                                                                // quote counts on either side, so the two quotes do
                                                                // not have to be the same kind.
                                                                // This pattern needs a quote on both sides. Example:
                                                                // say 'jdoe' becomes say 'jsmith'.
                                                                String patternString = "(?s)(.*?['\"])("
                                                                        + Pattern.quote(oldValue)
                                                                        + ")(['\"].*)";
                                                                if (stringConverterCaseInsensitiveUpdateCheckBox.isSelected()) {
                                                                    patternString = "(?i)" + patternString;
                                                                }
                                                                while (fieldValue.toString().matches(patternString)) {
                                                                    Pattern pattern = Pattern.compile(patternString);
                                                                    Matcher matcher = pattern.matcher(fieldValue.toString());
                                                                    StringBuffer stringBuffer = new StringBuffer();
                                                                    while (matcher.find()) {
                                                                        matcher.appendReplacement(stringBuffer, Matcher.quoteReplacement(matcher.group(1) +
                                                                                oldNewMap.get(oldValue) + matcher.group(3)));
                                                                    }
                                                                    matcher.appendTail(stringBuffer);
                                                                    // A pass that changes nothing (new value equal to the match) ends the loop
                                                                    if (stringBuffer.toString().equals(fieldValue.toString())) {
                                                                        break;
                                                                    }
                                                                    Value newVal = new Value(stringBuffer.toString());
                                                                    updatedEntry.put(fieldID, newVal);
                                                                    fieldValue = newVal;
                                                                    updated = true;
                                                                }
                                                            }
                                                            if (stringConverterMatchAnywhereCheckBox.isSelected()) {
                                                                // The case-insensitive option does not apply here,
                                                                // because contains is case-sensitive.
                                                                if (fieldValue.toString().contains(oldValue)) {
                                                                    String value = fieldValue.toString();
                                                                    // Both values are quoted, so replaceAll treats them as plain text
                                                                    value = value.replaceAll(Pattern.quote(oldValue), Matcher.quoteReplacement(oldNewMap.get(oldValue)));
                                                                    Value newVal = new Value(value);
                                                                    updatedEntry.put(fieldID, newVal);
                                                                    fieldValue = newVal;
                                                                    updated = true;
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                            break;
                                        case 5:
                                            // Diary items are replaced in place, and the whole
                                            // list is written back as the new field value.
                                            // Every diary item is checked in two ways: the author is
                                            // renamed, and the text is rewritten by the quote and
                                            // separator options.
                                            DiaryListValue diaryListValue = (DiaryListValue) fieldValue.getValue();
                                            if (diaryListValue != null) {
                                                for (int iter = 0; iter < diaryListValue.size(); iter++) {
                                                    if (isCancelled()) {
                                                        return null;
                                                    }
                                                    // Pause and cancel are checked per diary item,
                                                    // because one diary can hold many items.
                                                    while (pause) {
                                                        try {
                                                            Thread.sleep(100);
                                                        } catch (Exception ignored) {
                                                        }
                                                    }
                                                    if (diaryListValue.get(iter) != null) {
                                                        for (String searchName : oldNewMap.keySet()) {
                                                            String newUserName = null;
                                                            String newText = diaryListValue.get(iter).getText();
                                                            // Exact comparison here too. The case-insensitive
                                                            // option only affects character text.
                                                            // The author is compared exactly, with no trimming
                                                            // or case folding.
                                                            if (diaryListValue.get(iter).getUser().equals(searchName)) {
                                                                newUserName = oldNewMap.get(searchName);
                                                                updated = true;
                                                            }
                                                            if (stringConverterMatchQuotesCheckBox.isSelected()) {
                                                                // Unlike the character-field patterns, these have no
                                                                // DOTALL. '.' stops at line breaks, so only
                                                                // single-line diary text can match the whole
                                                                // pattern.
                                                                String patternString = "((^.*?['\"])("+Pattern.quote(searchName)+")(['\"].*?$))";
                                                                if (newText.matches(patternString)) {
                                                                    Pattern pattern = Pattern.compile(patternString);
                                                                    Matcher matcher = pattern.matcher(newText);
                                                                    StringBuffer stringBuffer = new StringBuffer();
                                                                    while (matcher.find()) {
                                                                        matcher.appendReplacement(stringBuffer,Matcher.quoteReplacement(matcher.group(2)+oldNewMap.get(matcher.group(3))+matcher.group(4)));
                                                                    }
                                                                    matcher.appendTail(stringBuffer);
                                                                    newText = stringBuffer.toString();
                                                                    updated = true;
                                                                }
                                                            }
                                                            if (stringConverterMatchSeparatorsCheckBox.isSelected()) {
                                                                // This pattern also accepts the start or end of the
                                                                // text in place of a separator, as the
                                                                // character-field pattern does.
                                                                String patternString = "((^|.*?[\\s,.|;:<>-])("+Pattern.quote(searchName)+")([\\s,.|;:<>-].*?|$))";
                                                                if (newText.matches(patternString)) {
                                                                    Pattern pattern = Pattern.compile(patternString);
                                                                    Matcher matcher = pattern.matcher(newText);
                                                                    StringBuffer stringBuffer = new StringBuffer();
                                                                    while (matcher.find()) {
                                                                        matcher.appendReplacement(stringBuffer,Matcher.quoteReplacement(matcher.group(2)+oldNewMap.get(matcher.group(3))+matcher.group(4)));
                                                                    }
                                                                    matcher.appendTail(stringBuffer);
                                                                    newText = stringBuffer.toString();
                                                                    updated = true;
                                                                }
                                                            }
                                                            // updated is entry-wide and is never reset, so once
                                                            // any change is found every later item is rebuilt as
                                                            // well. Each rebuilt item keeps its own values and
                                                            // timestamp.
                                                            if (updated) {
                                                                DiaryItem newDiaryItem = null;
                                                                // The original user is kept unless this search name
                                                                // matched the item's user.
                                                                if (newUserName == null) {
                                                                    // The new DiaryItem keeps the old Diary Item timestamp
                                                                    newDiaryItem = new DiaryItem(diaryListValue.get(iter).getUser(), newText, diaryListValue.get(iter).getTimestamp());
                                                                } else {
                                                                    newDiaryItem = new DiaryItem(oldNewMap.get(searchName), newText, diaryListValue.get(iter).getTimestamp());
                                                                }
                                                                diaryListValue.set(iter, newDiaryItem);
                                                                // The whole changed diary list is stored, since a
                                                                // merge writes back the complete field value.
                                                                updatedEntry.put(fieldID, new Value(diaryListValue));
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                            break;
                                    }
                                }
                                break;
                            } else {
                                try {
                                    Thread.sleep(100);
                                } catch (Exception ignored) {
                                }
                            }
                        }
                    }
                    // Every merged entry carries its entry ID and field 6 from the original entry.
                    // If field 5 was not converted, field 5 is copied unchanged and field 0 gets
                    // the marker "x", so the log below can tell a copied field 5 from a converted
                    // one.
                    if (updated) {
                        // Fields 6 and 5 are copied from the original entry. Field 0 with "x"
                        // marks that field 5 was added only for the merge, and the logging loop
                        // below uses that mark to leave field 5 out.
                        updatedEntry.setEntryId(entry.getEntryId());
                        // Carry fields 6 and 5 over from the original entry for the merge
                        updatedEntry.put(6, entry.get(6));
                        if (!updatedEntry.containsKey(5)) {
                            updatedEntry.put(0, new Value("x"));
                            updatedEntry.put(5, entry.get(5));
                        }
                        updatedEntryList.add(updatedEntry);
                    } else {
                        // Entries with no change count as processed right away. Changed entries
                        // are counted in the update loop.
                        curFormEntriesProcessed.set(curFormEntriesProcessed.intValue() + 1);
                        allFormEntriesProcessed.set(allFormEntriesProcessed.intValue() + 1);
                        // Entries that need no change count as processed at once. Changed entries
                        // are counted only when they are merged below.
                        Platform.runLater(() -> currentFormRemainingEntries.set(currentFormTotalEntries.intValue() - curFormEntriesProcessed.intValue()));
                        Platform.runLater(() -> overallRemainingEntries.set(overallTotalEntries.intValue() - allFormEntriesProcessed.intValue()));
                        Platform.runLater(() -> currentFormProgressBar.set(curFormEntriesProcessed.doubleValue() / currentFormTotalEntries.doubleValue()));
                        Platform.runLater(() -> overallProgressBar.set(allFormEntriesProcessed.doubleValue() / overallTotalEntries.doubleValue()));
                    }
                }
                String entriesToUpdate = "\t\tEntries to update: " + updatedEntryList.size();
                logger.info(entriesToUpdate);
                Platform.runLater(() -> stringConverterLogDetailsListView.getItems().add(ToolboxFunctions.getNow() + " - " + entriesToUpdate));
                if (updatedEntryList.size() > 0) {
                    List<BulkEntryReturn> bulkEntryReturnList = null;
                    try {
                        int current = 0;
                        // In simulation no transaction is opened and no merge is sent. The counts
                        // and log lines are still produced.
                        if (!stringConverterSimulationCheckBox.isSelected()) {
                            try {
                                // If beginning fails, any open transaction is ended with code 2
                                // and a new one is begun. A second failure propagates to the
                                // ARException handler below.
                                selectedConnection.getConn().beginBulkEntryTransaction();
                            } catch (ARException e) {
                                // If a transaction cannot be started, end the open one and start again
                                selectedConnection.getConn().endBulkEntryTransaction(2);
                                selectedConnection.getConn().beginBulkEntryTransaction();
                            }
                        }
                        int recordsInQueue = 0;
                        for (Entry entry : updatedEntryList) {
                            String match = "\t\tChanging Entry ID - " + entry.getEntryId();
                            logger.info(match);
                            Platform.runLater(() -> stringConverterLogDetailsListView.getItems().add(ToolboxFunctions.getNow() + " - " + match));
                            for (int fieldID : entry.keySet()) {
                                // Skips the fields added only for the merge (1, 6, 0, and 5 when
                                // the marker in 0 is present), so only converted fields are
                                // listed.
                                // Keys 1, 6, 0 and a carried-over 5 are left out of the change log
                                // because they are not converted values.
                                if (fieldID != 1 &&
                                        fieldID != 6 &&
                                        (fieldID != 5 || !entry.containsKey(0)) &&
                                        fieldID != 0) {
                                    Field field = fieldMap.get(fieldID);
                                    String detail = "\t\t\t" + field.getName() + " (" + fieldID + ") = " + entry.get(fieldID);
                                    logger.info(detail);
                                    Platform.runLater(() -> stringConverterLogDetailsListView.getItems().add(ToolboxFunctions.getNow() + " - " + detail));
                                }
                            }
                            // A cancel ends the open transaction with code 2 before returning.
                            // Merges queued since the last chunk boundary are not committed with
                            // code 1.
                            if (isCancelled()) {
                                // On cancel, the open transaction is ended with action 2 before
                                // returning.
                                if (!stringConverterSimulationCheckBox.isSelected()) {
                                    selectedConnection.getConn().endBulkEntryTransaction(2);
                                }
                                return null;
                            }
                            while (true) {
                                if (!pause) {
                                    // In simulation nothing is sent, but the counters and progress
                                    // still advance as if each entry were merged.
                                    if (!stringConverterSimulationCheckBox.isSelected()) {
                                        try {
                                            Thread.sleep((int) stringConverterDelaySlider.getValue());
                                        } catch (Exception ignored) {
                                        }
                                        // The delay is applied before every merge, and only when
                                        // really updating.
                                        // 15364 is the merge option value passed to mergeEntry. The delay
                                        // slider throttles the rate of merges.
                                        selectedConnection.getConn().mergeEntry(formName, entry, 15364);
                                        recordsInQueue++;
                                    }
                                    curFormEntriesProcessed.set(curFormEntriesProcessed.intValue() + 1);
                                    allFormEntriesProcessed.set(allFormEntriesProcessed.intValue() + 1);
                                    totalRecordsUpdated.set(totalRecordsUpdated.intValue() + 1);
                                    Platform.runLater(() -> currentFormRemainingEntries.set(currentFormTotalEntries.intValue() - curFormEntriesProcessed.intValue()));
                                    Platform.runLater(() -> overallRemainingEntries.set(overallTotalEntries.intValue() - allFormEntriesProcessed.intValue()));
                                    Platform.runLater(() -> currentFormProgressBar.set(curFormEntriesProcessed.doubleValue() / currentFormTotalEntries.doubleValue()));
                                    Platform.runLater(() -> overallProgressBar.set(allFormEntriesProcessed.doubleValue() / overallTotalEntries.doubleValue()));
                                    current++;
                                    // Example with chunk 100 and 250 updates: transactions are
                                    // closed after the 100th and 200th merge, and the last 50 are
                                    // closed after the loop. A chunk of 0 or less never equals
                                    // current, so everything stays in one transaction.
                                    // Every chunk merges the transaction is committed with action 1, a new
                                    // one is begun, and the per-record errors returned are logged.
                                    if (current == chunk) {
                                        if (!stringConverterSimulationCheckBox.isSelected()) {
                                            bulkEntryReturnList = selectedConnection.getConn().endBulkEntryTransaction(1);
                                            if (bulkEntryReturnList != null) {
                                                for (BulkEntryReturn bulkEntryReturn : bulkEntryReturnList) {
                                                    List<StatusInfo> statusList = bulkEntryReturn.getStatusList();
                                                    for (StatusInfo status : statusList) {
                                                        // Statuses with message type 0 are not logged. Any
                                                        // other type is reported as an error for that
                                                        // record.
                                                        // Any status message type other than 0 is logged as
                                                        // an error. The run continues with the other
                                                        // records.
                                                        if (status.getMessageType() != 0) {
                                                            String error = "Error updating Record: " + status.getMessageNum() + ": " + status.getMessageText();
                                                            logger.error(error);
                                                            Platform.runLater(() -> stringConverterLogDetailsListView.getItems().add(ToolboxFunctions.getNow() + " - " + error));
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                        current = 0;
                                        if (!stringConverterSimulationCheckBox.isSelected()) {
                                            selectedConnection.getConn().beginBulkEntryTransaction();
                                        }
                                    }
                                    break;
                                } else {
                                    try {
                                        Thread.sleep(100);
                                    } catch (Exception ignored) {
                                    }
                                }
                            }
                        }
                        // Closes the transaction still open after the loop. Code 1 with results
                        // read is used when this form queued any merge, and code 2 otherwise. In
                        // simulation no transaction was ever opened.
                        // The final commit happens only if merges were queued. A chunk boundary
                        // that was reached exactly still leaves recordsInQueue above 0 and commits
                        // an empty transaction.
                        if (!stringConverterSimulationCheckBox.isSelected() && recordsInQueue > 0) {
                            bulkEntryReturnList = selectedConnection.getConn().endBulkEntryTransaction(1);
                            if (bulkEntryReturnList != null) {
                                for (BulkEntryReturn bulkEntryReturn : bulkEntryReturnList) {
                                    List<StatusInfo> statusList = bulkEntryReturn.getStatusList();
                                    for (StatusInfo status : statusList) {
                                        if (status.getMessageType() != 0) {
                                            String error = "Error updating Record: " + status.getMessageNum() + ": " + status.getMessageText();
                                            logger.error(error);
                                            Platform.runLater(() -> stringConverterLogDetailsListView.getItems().add(ToolboxFunctions.getNow() + " - " + error));
                                        }
                                    }
                                }
                            }
                        } else if (!stringConverterSimulationCheckBox.isSelected()) {
                            // When nothing was queued, the open transaction is ended with
                            // action 2.
                            selectedConnection.getConn().endBulkEntryTransaction(2);
                        }
                        String s = "\tTotal '" + formName + "' Updates";
                        if (stringConverterSimulationCheckBox.isSelected()) {
                            s += " Simulated";
                        }
                        s += ": " + updatedEntryList.size();
                        // A separate final copy is needed because s is reassigned and so cannot be
                        // captured by the lambda.
                        String totalFormUpdates = s;
                        logger.info(totalFormUpdates);
                        Platform.runLater(() -> stringConverterLogDetailsListView.getItems().add(ToolboxFunctions.getNow() + " - " + totalFormUpdates));
                    } catch (ARException e) {
                        String exception = "Error updating Records: " + e.getMessage();
                        logger.error(exception);
                        Platform.runLater(() -> stringConverterLogDetailsListView.getItems().add(ToolboxFunctions.getNow() + " - " + exception));
                        e.printStackTrace();
                    }
                }
            }
            String s = "Total Updates";
            if (stringConverterSimulationCheckBox.isSelected()) {
                s += " Simulated";
            }
            s += ": " + totalRecordsUpdated.intValue();
            logger.info(s);
            // Same reason: s is reassigned, so the lambda captures this copy.
            String totalUpdates = s;
            Platform.runLater(() -> stringConverterLogDetailsListView.getItems().add(ToolboxFunctions.getNow() + " - " + totalUpdates));
            Platform.runLater(() -> stringConverterLogDetailsListView.getItems().add(ToolboxFunctions.getNow() + " - " + ToolboxFunctions.stopTimer(updateStart,
                    "Update")));
            // Void has no instances, so null is the only value call can return.
            return null;
        }

        /**
         * Takes effect at the next pause check. Work already started on the current item is not
         * interrupted.
         */
        public void changePause(boolean pause) {
            this.pause = pause;
        }
    }
}
