package com.midanix.view;

import com.midanix.MainApp;
import com.midanix.connection.model.APLConnection;
import com.midanix.customizationFinder.model.CustomizationFinderRow;
import com.midanix.dbsize.model.APLDBSizeForm;
import com.midanix.escalation.model.APLEsc;
import com.midanix.escalation.model.APLEscRun;
import com.midanix.functions.DBFunctions;
import com.midanix.functions.ToolboxFunctions;
import com.midanix.model.InstanceRecord;
import com.midanix.stringconverter.model.APLStringConverterID;
import com.bmc.arsys.api.ARException;
import com.bmc.arsys.api.Form;
import com.bmc.arsys.api.FormCriteria;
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
	 * The logger is keyed to MainApp, so this class logs under MainApp's category, not its own.
	 */
	private static Logger logger = Logger.getLogger(MainApp.class);
	public List<APLEsc> aplEscList = new ArrayList<APLEsc>();
	
	private List<APLEscRun> aplEscRunList;
	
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
	@FXML
	private Tab connectionSetupTab = new Tab();
	/**
	 * Tree items are created here rather than injected, and the string passed in is the item's
	 * value.
	 */
	private TreeItem<String> connectionSetupTreeItem = new TreeItem<String>("Connection Setup");
	@FXML
	private TableColumn<APLConnection, Button> connectionSortMoveDownColumn = new TableColumn<APLConnection, Button>();
	@FXML
	private TableColumn<APLConnection, Button> connectionSortMoveUpColumn = new TableColumn<APLConnection, Button>();
	@FXML
	private TableColumn<APLConnection, Integer> connectionSortOrderColumn = new TableColumn<APLConnection, Integer>();
	@FXML
	private TableView<APLConnection> connectionTable = new TableView<APLConnection>();
	@FXML
	private TableColumn<APLConnection, String> connectionTCPPortColumn = new TableColumn<APLConnection, String>();
	@FXML
	private TableColumn<APLConnection, Boolean> connectionTCPVerifiedColumn = new TableColumn<APLConnection, Boolean>();
	@FXML
	private TableColumn<APLConnection, String> connectionUserNameColumn = new TableColumn<APLConnection, String>();
	private List<InstanceRecord> irList = new ArrayList<InstanceRecord>();
		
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
	@FXML
	private TableView<CustomizationFinderRow> customizationFinderResultsTable = new TableView<CustomizationFinderRow>();
	@FXML
	private TableColumn<CustomizationFinderRow, Integer> customizationFinderRowNumberColumn = new TableColumn<CustomizationFinderRow, Integer>();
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
	private Label dbSizeRefreshLabel = new Label();
	@FXML
	private TableView<APLDBSizeForm> dbSizeResultsTable = new TableView<APLDBSizeForm>();
	@FXML
	private Tab dbSizeTab = new Tab();
	private TreeItem<String> dbSizeTreeItem = new TreeItem<String>("DB Size");
	private boolean errorOccurred = false;
	@FXML
	private Tab escalationReportTab= new Tab();
	@FXML
	private Tab escalationRuntimeTab = new Tab();
	private TreeItem<String> escalationRuntimeTreeItem = new TreeItem<String>("Escalation Runtime");
	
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
	@FXML
	private TableColumn<APLEscRun, String> escRuntimeEscNameColumn = new TableColumn<APLEscRun, String>();
	@FXML
	private TextField escRuntimeFileLocation = new TextField();
	

	@FXML
	private CheckBox escRuntimeFilterZeroCheckBox = new CheckBox();

	@FXML
	private TableColumn<APLEscRun, String> escRuntimeFormColumn = new TableColumn<APLEscRun, String>();
	@FXML
	private ComboBox<String> escRuntimeLocaleComboBox = new ComboBox<String>();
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
	
	
	
	
	@FXML
	public ComboBox<String> escTimelineFormChoiceBox = new ComboBox<String>();
	
	@FXML
	public DatePicker escTimelineFromDateTime= new DatePicker();
	
	@FXML
	public CheckBox escTimelineHasConflictCheckBox = new CheckBox();
	
	@FXML
	public TextField escTimelinePoolText= new TextField();
	
	@FXML
	public TableView<APLEscRun> escTimelineTable= new TableView<APLEscRun>();
	
	@FXML
	public DatePicker escTimelineToDateTime= new DatePicker();
	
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
	@FXML
	private Tab instructionsTab	 = new Tab();
	private TreeItem<String> instructionsTreeItem = new TreeItem<String>("Instructions");
	
	@FXML
	private TreeView<String> leftTreeView = new TreeView<String>();
	@FXML
	private TabPane mainTabPane = new TabPane();
	private List<String> regularFormNameList = new ArrayList<String>();
	@FXML
	private TableColumn<APLDBSizeForm, String> sCountColumn = new TableColumn<APLDBSizeForm, String>();
	private APLConnection selectedConnection;
	private InstanceRecord selectedInstance;	
	@FXML
	private ChoiceBox<String> serverChoiceBox = new ChoiceBox<String>();
	private Map<String, String> sortedLocale;
	@FXML
	private TableColumn<APLDBSizeForm, String> sSizeColumn = new TableColumn<APLDBSizeForm, String>();
	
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
	private RadioButton stringConverterFormSelectionAllRadioButton= new RadioButton();
	@FXML
	private RadioButton stringConverterFormSelectionSpecifiedRadioButton= new RadioButton();
	@FXML
	private ToggleGroup stringConverterFormSelectionToggle = new ToggleGroup();
	
	
	@FXML
	private VBox stringConverterFormSelectionVBox = new VBox();
	@FXML
	private TableView<String> stringConverterFormTable = new TableView<String>();
	@FXML
	private Button stringConverterHideOptionsButton = new Button();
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
	@FXML
	private Tab stringConverterTab	 = new Tab();
	private StringConverterTask stringConverterTask;
	
	private TreeItem<String> stringConverterTreeItem = new TreeItem<String>("String Converter");
	@FXML
	private TextField stringConverterUpdateChunkSizeTextField= new TextField();
	@FXML
	private RadioButton stringConverterUpdateTypeMultipleRadioButton = new RadioButton();
	@FXML
	private VBox stringConverterUpdateTypeMultipleVBox = new VBox();
	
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
	 */
	private boolean connectionSelected(boolean returnError){
		if(serverChoiceBox.getSelectionModel().getSelectedItem()!=null){
			String selected = serverChoiceBox.getSelectionModel().getSelectedItem();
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
	 * Appends to formList the names of forms on the selected connection that pass isRegular. The
	 * list is not cleared first, so existing entries stay and each name is added at most once.
	 */
	private void getForm(List<String> formList, int[] fieldArray){
		// With no connection selected the user gets an alert and formList is left untouched.
		if(connectionSelected(true)){
			FormCriteria fc = new FormCriteria();
			// Audit and archive properties are requested together, as one bitmask, with each form
			// object.
			fc.setPropertiesToRetrieve(FormCriteria.AUDIT_INFO | FormCriteria.ARCHIVE_INFO);
			List<Form> curList = null ;
			try {
				// The first argument 0L sets no lower limit on change time, so every form is
				// listed; fieldArray is passed through unchanged.
				curList= selectedConnection.getConn().getListFormObjects(0L, 1025, null, fieldArray, fc);
				// A null result is treated as no forms rather than as an error.
				if(curList !=null){
					for(Form form:curList){
						// The duplicate check runs before isRegular, so a name already in formList
						// is not tested again.
						if(!formList.contains(form.getName()) && isRegular(form)){
							formList.add(form.getName());
						}
					}
				}
			} catch (ARException e) {
				// Failures are reported on the status bar and not rethrown, so callers cannot tell
				// a failed lookup from one that found nothing by looking at the list alone.
				updateStatusText("Error retrieving Regular Form Name List: " + e.getMessage(),"Error");	
			}	
		}
	}
	@FXML
	private void handleAddConnection(){
		// The new connection goes in as a blank row to be filled in the table, then
		// reorderConnectionTable is run over all rows.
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
				DBFunctions.execute("delete from Object where type='CustomizationFinderResult' and connectionkey='" + selectedConnection.getKey() + "' and objectkey='" + selectedInstance.getKey() + "'");
				// The choice box is rebuilt after the delete, not before, so it is refilled once
				// the rows are gone; irList is handed over with it.
				ToolboxFunctions.populateInstanceChoiceBox(selectedConnection, customizationFinderInstanceChoiceBox, null, irList, "CustomizationFinderResult");
				// The rows on screen belonged to the deleted instance, so they are cleared rather
				// than left showing.
				customizationFinderResultsTable.getItems().clear();
			} else {
				ToolboxFunctions.openAlert("Please select instance first");
			}
		}
	}
}
