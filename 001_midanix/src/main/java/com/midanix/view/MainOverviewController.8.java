package com.midanix.view;

import com.midanix.MainApp;
import com.midanix.connection.model.APLConnection;
import com.midanix.functions.ToolboxFunctions;
import com.midanix.stringconverter.model.APLStringConverterForm;
import com.midanix.stringconverter.model.APLStringConverterID;
import com.bmc.arsys.api.ARException;
import com.bmc.arsys.api.ArithmeticOrRelationalOperand;
import com.bmc.arsys.api.BulkEntryReturn;
import com.bmc.arsys.api.CharacterFieldLimit;
import com.bmc.arsys.api.DataType;
import com.bmc.arsys.api.DiaryItem;
import com.bmc.arsys.api.DiaryListValue;
import com.bmc.arsys.api.Entry;
import com.bmc.arsys.api.Field;
import com.bmc.arsys.api.FieldCriteria;
import com.bmc.arsys.api.FieldLimit;
import com.bmc.arsys.api.OutputInteger;
import com.bmc.arsys.api.QualifierInfo;
import com.bmc.arsys.api.RelationalOperationInfo;
import com.bmc.arsys.api.StatusHistoryItem;
import com.bmc.arsys.api.StatusHistoryValue;
import com.bmc.arsys.api.StatusInfo;
import com.bmc.arsys.api.Value;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javafx.application.Platform;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;
import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ListView;
import javafx.scene.control.RadioButton;
import javafx.scene.control.Slider;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;

import org.apache.log4j.Logger;

public class MainOverviewController {
    private static Logger logger = Logger.getLogger(MainApp.class);
    /**
     * Source of form names when all forms are selected.
     */
    private List<String> regularFormNameList = new ArrayList<String>();
    /**
     * Every server call in the task goes through this connection.
     */
    private APLConnection selectedConnection;
    @FXML
    private CheckBox stringConverterCaseInsensitiveUpdateCheckBox = new CheckBox();
    @FXML
    private Slider stringConverterDelaySlider = new Slider();
    @FXML
    private RadioButton stringConverterFieldSelectionAllRadioButton = new RadioButton();
    @FXML
    private RadioButton stringConverterFieldSelectionSpecfiedRadioButton = new RadioButton();
    @FXML
    private TextField stringConverterFieldSelectionTextField = new TextField();
    @FXML
    private RadioButton stringConverterFormSelectionAllRadioButton = new RadioButton();
    @FXML
    private RadioButton stringConverterFormSelectionSpecifiedRadioButton = new RadioButton();
    @FXML
    private TableView<String> stringConverterFormTable = new TableView();
    @FXML
    private ListView<String> stringConverterLogDetailsListView = new ListView();
    @FXML
    private CheckBox stringConverterMatchAnywhereCheckBox = new CheckBox();
    @FXML
    private CheckBox stringConverterMatchQuotesCheckBox = new CheckBox();
    @FXML
    private CheckBox stringConverterMatchSeparatorsCheckBox = new CheckBox();
    @FXML
    private TextField stringConverterNewLoginID = new TextField();
    @FXML
    private TextField stringConverterOldLoginID = new TextField();
    @FXML
    private TableView<APLStringConverterID> stringConverterOldNewIDTable = new TableView();
    @FXML
    private CheckBox stringConverterScopeDiaryCheckBox = new CheckBox();
    @FXML
    private CheckBox stringConverterScopeStatusHistoryCheckBox = new CheckBox();
    @FXML
    private CheckBox stringConverterSimulationCheckBox = new CheckBox();
    @FXML
    private TextField stringConverterUpdateChunkSizeTextField = new TextField();
    @FXML
    private RadioButton stringConverterUpdateTypeMultipleRadioButton = new RadioButton();
    @FXML
    private RadioButton stringConverterUpdateTypeSingleRadioButton = new RadioButton();

    /**
     * Runs the conversion off the FX thread in phases: validate the input, build the old/new map,
     * collect form and field metadata, query matching entries, then rewrite values and merge them
     * in bulk transactions. The controls are read from this thread, and all UI updates go through
     * Platform.runLater. Cancellation is checked per form, field, entry and diary item, and pause
     * is polled every 100 ms.
     */
    class StringConverterTask extends Task<Void> {
        /**
         * These properties are only changed through Platform.runLater, so anything bound to them
         * is updated on the FX thread.
         */
        final SimpleStringProperty currentFormName = new SimpleStringProperty();
        final SimpleDoubleProperty currentFormProgressBar = new SimpleDoubleProperty(0);
        final SimpleIntegerProperty currentFormRemainingEntries = new SimpleIntegerProperty(0);
        final SimpleIntegerProperty currentFormTotalEntries = new SimpleIntegerProperty(0);
        final SimpleDoubleProperty overallProgressBar = new SimpleDoubleProperty(0);
        final SimpleIntegerProperty overallRemainingEntries = new SimpleIntegerProperty(0);
        final SimpleIntegerProperty overallTotalEntries = new SimpleIntegerProperty(0);
        /**
         * Read by the polling loops. While true, the task waits in 100 ms steps at the next check.
         */
        private boolean pause = false;

        @Override
        protected Void call() throws Exception {
            StringBuilder sb = new StringBuilder();
            if (stringConverterUpdateTypeSingleRadioButton.isSelected()) {
                // Both messages can appear together, for instance when both IDs are empty and
                // therefore equal.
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
            if (sb.toString().length() > 0) {
                logger.error(sb.toString());
                Platform.runLater(() -> stringConverterLogDetailsListView.getItems().add(ToolboxFunctions.getNow() + " - " + sb.toString()));
                return null;
            }

            // A duplicate old value in the table keeps only the new value of the later row.
            Map<String, String> oldNewMap = new HashMap<>();
            // The table is used whenever single mode is not selected, including when neither radio
            // button is set.
            if (!stringConverterUpdateTypeSingleRadioButton.isSelected()) {
                for (APLStringConverterID aplStringConverterValue : stringConverterOldNewIDTable.getItems()) {
                    oldNewMap.put(aplStringConverterValue.getOldValue(), aplStringConverterValue.getNewValue());
                }
            } else {
                oldNewMap.put(stringConverterOldLoginID.getText(), stringConverterNewLoginID.getText());
            }

            List<String> potentialFormNameList = new ArrayList<String>();
            // With neither form option selected the list stays empty, so nothing is queried or
            // updated.
            if (stringConverterFormSelectionAllRadioButton.isSelected()) {
                potentialFormNameList.addAll(regularFormNameList);
            } else if (stringConverterFormSelectionSpecifiedRadioButton.isSelected()) {
                potentialFormNameList.addAll(stringConverterFormTable.getItems());
            }
            String startMessage = "Starting Form/Field metadata collection";
            long metaStart = ToolboxFunctions.startTimer();
            logger.info(startMessage);
            Platform.runLater(() -> stringConverterLogDetailsListView.getItems().add(ToolboxFunctions.getNow() + " - " + startMessage));
            FieldCriteria fieldCriteria = new FieldCriteria();
            fieldCriteria.setPropertiesToRetrieve(FieldCriteria.NAME | FieldCriteria.DATATYPE | FieldCriteria.OPTION | FieldCriteria.LIMIT);
            List<APLStringConverterForm> formNameList = new ArrayList<APLStringConverterForm>();
            // With neither field option selected no form is collected, and the later phases only
            // log zero totals.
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
                fieldIDListString = fieldIDListString.replaceAll("[^0-9]", " ");
                while (true) {
                    if (!(fieldIDListString.contains("  "))) break;
                    fieldIDListString = fieldIDListString.replace("  ", " ");
                }
                String[] fieldIDArray = fieldIDListString.split(" ");
                for (String fieldIDS : fieldIDArray) {
                    int fieldID = 0;
                    try {
                        fieldID = Integer.valueOf(fieldIDS);
                    } catch (Exception ignored) {
                    }
                    if (fieldID > 0) {
                        fieldIDList.add(fieldID);
                    }
                }
                // Field 6 is always fetched so its value can be copied into each merged entry.
                if (!(fieldIDList.contains(6))) {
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
                                                continue;
                                            }
                                            if (field != null && stringConverterIWantThisField(field, stringConverterScopeDiaryCheckBox.isSelected(),
                                                    stringConverterScopeStatusHistoryCheckBox.isSelected())) {
                                                aplStringConverterForm.addField(field);
                                            }
                                        }
                                        // The form is appended even when its field did not pass
                                        // the filter.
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
            Collections.sort(formNameList, APLStringConverterForm.name);
            String entryStart = "Getting entry totals for forms...  This can take a little while...";
            logger.info(entryStart);
            Platform.runLater(() -> stringConverterLogDetailsListView.getItems().add(ToolboxFunctions.getNow() + " - " + entryStart));
            long entriesStart = ToolboxFunctions.startTimer();
            QualifierInfo allQual = null;
            if (stringConverterMatchQuotesCheckBox.isSelected() || stringConverterMatchSeparatorsCheckBox.isSelected() || stringConverterMatchAnywhereCheckBox.isSelected()) {
                // Qualifier that matches every entry (field 1 compared with itself)
                ArithmeticOrRelationalOperand operand = new ArithmeticOrRelationalOperand(1);
                RelationalOperationInfo relOpInfo = new RelationalOperationInfo(1, operand, operand);
                allQual = new QualifierInfo(relOpInfo);
            }
            OutputInteger oi = new OutputInteger();
            // A property is used as a mutable counter because a local int could not be changed and
            // still be read inside the runLater lambdas. The lambdas read the value when they run,
            // not when they are posted.
            SimpleIntegerProperty allFormEntriesCount = new SimpleIntegerProperty(0);
            formLoop:
            for (Iterator iterator = formNameList.iterator(); iterator.hasNext(); ) {
                QualifierInfo qual = null;
                if (isCancelled()) {
                    return null;
                }
                while (true) {
                    if (!pause) {
                        // next() runs only once per form. Every way out of the active branch
                        // either continues formLoop or returns.
                        APLStringConverterForm aplStringConverterForm = (APLStringConverterForm) iterator.next();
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
                            fieldIDArray[i] = fieldIDList.get(i);
                        }
                        List<Value> valueList = new ArrayList<Value>();
                        for (Iterator iterator1 = oldNewMap.keySet().iterator(); iterator1.hasNext(); ) {
                            String value = (String) iterator1.next();
                            valueList.add(new Value(value));
                        }
                        // Without pattern matching, only query entries whose fields hold one of the old values
                        if (!(stringConverterMatchQuotesCheckBox.isSelected() || stringConverterMatchSeparatorsCheckBox.isSelected() || stringConverterMatchAnywhereCheckBox.isSelected())) {
                            for (int fieldID : fieldIDList) {
                                if (fieldID == 1) {
                                    continue;
                                }
                                FieldLimit fieldLimit = aplStringConverterForm.getFieldMap().get(fieldID).getFieldLimit();
                                // Fields 15, data type 5 and unlimited-length character fields get
                                // one term per old value, with the value wrapped in '%' on both
                                // sides. Every other field gets a single term against the whole
                                // list of old values.
                                if (fieldID == 15 || aplStringConverterForm.getFieldMap().get(fieldID).getDataType() == 5 ||
                                        (fieldLimit != null && fieldLimit instanceof CharacterFieldLimit && ((CharacterFieldLimit) fieldLimit).getMaxLength() == 0)) {
                                    for (String s : oldNewMap.keySet()) {
                                        Value value = new Value("%" + s + "%");
                                        ArithmeticOrRelationalOperand leftOperand = new ArithmeticOrRelationalOperand(fieldID);
                                        ArithmeticOrRelationalOperand rightOperand = new ArithmeticOrRelationalOperand(value);
                                        RelationalOperationInfo relationalOperationInfo = new RelationalOperationInfo(7, leftOperand, rightOperand);
                                        QualifierInfo localQual = new QualifierInfo(relationalOperationInfo);
                                        if (qual == null) {
                                            qual = localQual;
                                        } else {
                                            qual = new QualifierInfo(2, qual, localQual);
                                        }
                                    }
                                } else {
                                    // Fields 1 and 6 never add a term. They are only retrieved.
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
                                    if (qual == null) {
                                        qual = allQual;
                                    }
                                    query:
                                    {
                                        // Only the first page passes oi to get the total match
                                        // count. Later pages pass null and keep paging from
                                        // firstRetrieve until the collected count reaches that
                                        // total.
                                        if (totalEntries == 0) {
                                            try {
                                                curEntryList = selectedConnection.getConn().getListEntryObjects(formName, qual, firstRetrieve, 0, null, fieldIDArray, false, oi);
                                            } catch (ARException e) {
                                                // It may be too complex of a query if we kept it.  Go without it
                                                qual = allQual;
                                                try {
                                                    curEntryList = selectedConnection.getConn().getListEntryObjects(formName, qual, firstRetrieve, 0, null, fieldIDArray, false, oi);
                                                } catch (ARException e1) {
                                                    String exception = "\tUnable to Query entries for '" + formName + "': " + e.getMessage();
                                                    logger.error(exception);
                                                    Platform.runLater(() -> stringConverterLogDetailsListView.getItems().add(ToolboxFunctions.getNow() + " - " + exception));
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
                                    if (totalEntryList.size() >= totalEntries) {
                                        if (totalEntryList.size() > 0) {
                                            aplStringConverterForm.setEntryList(totalEntryList);
                                        } else {
                                            // Removing the form here keeps empty forms out of the
                                            // update phase. It also means every remaining form has
                                            // at least one entry, so the per-form progress
                                            // division has a non-zero total.
                                            iterator.remove();
                                        }
                                        String message = "\t\t" + totalEntryList.size() + " entries";
                                        logger.info(message);
                                        Platform.runLater(() -> stringConverterLogDetailsListView.getItems().add(ToolboxFunctions.getNow() + " - " + message));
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
            int chunk = 100;
            if (stringConverterUpdateChunkSizeTextField.getText() != null && !stringConverterUpdateChunkSizeTextField.getText().isEmpty()) {
                chunk = Integer.parseInt(stringConverterUpdateChunkSizeTextField.getText());
            }
            logger.info("Update Chunk used: " + chunk);
            // Same mutable-holder reason as above for these counters.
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
                                if (fieldValue.getDataType() != DataType.NULL) {
                                    // Only codes 4 and 5 are converted. The code handles 4 as
                                    // character data and 5 as diary data, and leaves every other
                                    // type untouched.
                                    switch (fieldValue.getDataType().toInt()) {
                                        case 4:
                                            if (fieldValue.getDataType() == DataType.CHAR) {
                                                // Field 15 is decoded as status history rather than
                                                // compared as text.
                                                if (field != null && field.getFieldID() == 15) {
                                                    try {
                                                        StatusHistoryValue shValue;
                                                        boolean updateStatusHistory = false;
                                                        shValue = StatusHistoryValue.decode(fieldValue.getValue().toString());
                                                        if (shValue != null) {
                                                            for (int i = 0; i < shValue.size(); i++) {
                                                                if (shValue.get(i) != null) {
                                                                    for (Iterator iterator = oldNewMap.keySet().iterator(); iterator.hasNext(); ) {
                                                                        String oldName = (String) iterator.next();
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
                                                                // becomes "to: new1, x". A separator is needed on
                                                                // both sides, so an old value at the very start or
                                                                // end of the text is not matched here. The old value
                                                                // goes into the pattern as a regular expression.
                                                                String patternString = "(?s)(.*?[\\s,.|;:<>-])("
                                                                        + oldValue
                                                                        + ")([\\s,.|;:<>-].*)";
                                                                if (stringConverterCaseInsensitiveUpdateCheckBox.isSelected()) {
                                                                    patternString = "(?i)" + patternString;
                                                                }
                                                                // Each pass rewrites the first separated occurrence.
                                                                // The loop repeats until the whole value no longer
                                                                // matches, which handles several occurrences in one
                                                                // field.
                                                                while (fieldValue.toString().matches(patternString)) {
                                                                    Pattern pattern = Pattern.compile(patternString, Pattern.DOTALL);
                                                                    Matcher matcher = pattern.matcher(fieldValue.toString());
                                                                    StringBuffer stringBuffer = new StringBuffer();
                                                                    while (matcher.find()) {
                                                                        // Group 3 runs to the end of the text, so one match
                                                                        // covers the whole value and nothing follows it.
                                                                        // appendReplacement treats '$' and '\' in the
                                                                        // replacement text as group references and escapes.
                                                                        matcher.appendReplacement(stringBuffer, matcher.group(1) +
                                                                                oldNewMap.get(matcher.group(2)) + matcher.group(3));
                                                                    }
                                                                    Value newVal = new Value(stringBuffer.toString());
                                                                    updatedEntry.put(fieldID, newVal);
                                                                    fieldValue = newVal;
                                                                    updated = true;
                                                                }
                                                            }
                                                            if (stringConverterMatchQuotesCheckBox.isSelected()) {
                                                                // Example: "assigned to 'old1' today" becomes
                                                                // "assigned to 'new1' today". Any single or double
                                                                // quote counts on either side, so the two quotes do
                                                                // not have to be the same kind.
                                                                String patternString = "(?s)(.*?['\"])("
                                                                        + oldValue
                                                                        + ")(['\"].*)";
                                                                if (stringConverterCaseInsensitiveUpdateCheckBox.isSelected()) {
                                                                    patternString = "(?i)" + patternString;
                                                                }
                                                                while (fieldValue.toString().matches(patternString)) {
                                                                    Pattern pattern = Pattern.compile(patternString);
                                                                    Matcher matcher = pattern.matcher(fieldValue.toString());
                                                                    StringBuffer stringBuffer = new StringBuffer();
                                                                    while (matcher.find()) {
                                                                        matcher.appendReplacement(stringBuffer, matcher.group(1) +
                                                                                oldNewMap.get(matcher.group(2)) + matcher.group(3));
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
                                                                    // replaceAll treats the old value as a regular expression
                                                                    value = value.replaceAll(oldValue, oldNewMap.get(oldValue));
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
                                                            if (diaryListValue.get(iter).getUser().equals(searchName)) {
                                                                newUserName = oldNewMap.get(searchName);
                                                                updated = true;
                                                            }
                                                            if (stringConverterMatchQuotesCheckBox.isSelected()) {
                                                                // Unlike the character-field patterns, these have no
                                                                // DOTALL. '.' stops at line breaks, so only
                                                                // single-line diary text can match the whole
                                                                // pattern.
                                                                String patternString = "((^.*?['\"])(" + searchName + ")(['\"].*?$))";
                                                                if (newText.matches(patternString)) {
                                                                    Pattern pattern = Pattern.compile(patternString);
                                                                    Matcher matcher = pattern.matcher(newText);
                                                                    StringBuffer stringBuffer = new StringBuffer();
                                                                    while (matcher.find()) {
                                                                        matcher.appendReplacement(stringBuffer, matcher.group(2) +
                                                                                oldNewMap.get(matcher.group(3)) + matcher.group(4));
                                                                    }
                                                                    newText = stringBuffer.toString();
                                                                    updated = true;
                                                                }
                                                            }
                                                            if (stringConverterMatchSeparatorsCheckBox.isSelected()) {
                                                                // This pattern also accepts the start or end of the
                                                                // text in place of a separator, which the
                                                                // character-field pattern does not.
                                                                String patternString = "((^|.*?[\\s,.|;:<>-])(" + searchName + ")([\\s,.|;:<>-].*?|$))";
                                                                if (newText.matches(patternString)) {
                                                                    Pattern pattern = Pattern.compile(patternString);
                                                                    Matcher matcher = pattern.matcher(newText);
                                                                    StringBuffer stringBuffer = new StringBuffer();
                                                                    while (matcher.find()) {
                                                                        matcher.appendReplacement(stringBuffer, matcher.group(2) +
                                                                                oldNewMap.get(matcher.group(3)) + matcher.group(4));
                                                                    }
                                                                    newText = stringBuffer.toString();
                                                                    updated = true;
                                                                }
                                                            }
                                                            if (updated) {
                                                                DiaryItem newDiaryItem = null;
                                                                // The original user is kept unless this search name
                                                                // matched the item's user.
                                                                if (newUserName == null) {
                                                                    newDiaryItem = new DiaryItem(diaryListValue.get(iter).getUser(), newText, diaryListValue.get(iter).getTimestamp());
                                                                } else {
                                                                    newDiaryItem = new DiaryItem(oldNewMap.get(searchName), newText, diaryListValue.get(iter).getTimestamp());
                                                                }
                                                                diaryListValue.set(iter, newDiaryItem);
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
                        updatedEntry.setEntryId(entry.getEntryId());
                        updatedEntry.put(6, entry.get(6));
                        if (!updatedEntry.containsKey(5)) {
                            updatedEntry.put(0, new Value("x"));
                            updatedEntry.put(5, entry.get(5));
                        }
                        updatedEntryList.add(updatedEntry);
                    } else {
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
                        if (!stringConverterSimulationCheckBox.isSelected()) {
                            try {
                                // If beginning fails, any open transaction is ended with code 2
                                // and a new one is begun. A second failure propagates to the
                                // ARException handler below.
                                selectedConnection.getConn().beginBulkEntryTransaction();
                            } catch (ARException e) {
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
                            selectedConnection.getConn().endBulkEntryTransaction(2);
                        }
                        String s = "\tTotal '" + formName + "' Updates";
                        if (stringConverterSimulationCheckBox.isSelected()) {
                            s += " Simulated";
                        }
                        s += ": " + updatedEntryList.size();
                        // A separate final copy is needed because s is reassigned and so cannot be
                        // captured by the lambda.
                        String totalFormUpdates = new String(s);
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
            String totalUpdates = new String(s);
            Platform.runLater(() -> stringConverterLogDetailsListView.getItems().add(ToolboxFunctions.getNow() + " - " + totalUpdates));
            Platform.runLater(() -> stringConverterLogDetailsListView.getItems().add(ToolboxFunctions.getNow() + " - " + ToolboxFunctions.stopTimer(updateStart,
                    "Update")));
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
