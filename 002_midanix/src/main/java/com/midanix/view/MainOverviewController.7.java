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
	
	//****************************************************************************************
	//										LOGGING
	//****************************************************************************************
		
	private static Logger logger = Logger.getLogger(MainApp.class);
	
	//****************************************************************************************
	//									MainOverviewController
	//****************************************************************************************

	private APLConnection selectedConnection;

	private List<String> regularFormNameList = new ArrayList<String>();
	
	//****************************************************************************************
	//										String Converter Tab
	//****************************************************************************************
		
	@FXML
	private RadioButton stringConverterUpdateTypeSingleRadioButton = new RadioButton();;
	
	@FXML
	private RadioButton stringConverterUpdateTypeMultipleRadioButton = new RadioButton();;
	
    @FXML
    private TextField stringConverterOldLoginID = new TextField();
    
    @FXML
    private TextField stringConverterNewLoginID = new TextField();
    
    @FXML
    private TableView<APLStringConverterID> stringConverterOldNewIDTable = new TableView<APLStringConverterID>();
    
    @FXML
    private RadioButton stringConverterFormSelectionAllRadioButton = new RadioButton();;
    
    @FXML
    private RadioButton stringConverterFormSelectionSpecifiedRadioButton = new RadioButton();;
    
    @FXML
    private TableView<String> stringConverterFormTable = new TableView<String>();
    
    @FXML
    private RadioButton stringConverterFieldSelectionAllRadioButton = new RadioButton();;

    @FXML
    private RadioButton stringConverterFieldSelectionSpecfiedRadioButton = new RadioButton();;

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

    @FXML
    private TextField stringConverterUpdateChunkSizeTextField = new TextField();
    
    @FXML
    private CheckBox stringConverterSimulationCheckBox = new CheckBox();

	@FXML
	private Slider stringConverterDelaySlider = new Slider();

    @FXML
    private ListView<String> stringConverterLogDetailsListView = new ListView<String>();
        
    /**
     * Background worker that replaces old login IDs with new ones across the chosen forms: it
     * collects field metadata, queries the matching entries, then merges the changed entries back
     * in bulk transactions. The pause flag and cancellation are polled between units of work.
     */
    class StringConverterTask extends Task<Void> {

    	/**
    	 * While true, every loop below spins in 100 ms sleeps at its next check point instead of
    	 * doing work.
    	 */
    	private boolean pause = false;

        /**
         * These properties are written only through Platform.runLater, so bindings on the FX
         * thread see the updates on that thread.
         */
        final SimpleStringProperty currentFormName;
        final SimpleIntegerProperty currentFormTotalEntries;
        final SimpleIntegerProperty currentFormRemainingEntries;
        final SimpleDoubleProperty currentFormProgressBar;
        final SimpleIntegerProperty overallTotalEntries;
        final SimpleIntegerProperty overallRemainingEntries;
        final SimpleDoubleProperty overallProgressBar;
        
        StringConverterTask() {
            this.currentFormName = new SimpleStringProperty();
            this.currentFormTotalEntries = new SimpleIntegerProperty(0);
            this.currentFormRemainingEntries = new SimpleIntegerProperty(0);
            this.currentFormProgressBar = new SimpleDoubleProperty(0);
            this.overallTotalEntries = new SimpleIntegerProperty(0);
            this.overallRemainingEntries = new SimpleIntegerProperty(0);
            this.overallProgressBar = new SimpleDoubleProperty(0);
        }
        
        /**
         * Runs in three phases: field metadata collection, entry retrieval and entry update.
         * Validation errors are written to the log list and end the task before any server call is
         * made.
         */
        protected Void call() throws Exception {
        	
    		StringBuilder sb = new StringBuilder();
    		
    		if (stringConverterUpdateTypeSingleRadioButton.isSelected()) {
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
        		// A null item list skips this check, but the loop that builds oldNewMap would then
        		// fail on it.
        		if (oldNewIDList != null && oldNewIDList.size() == 0) {
        			if (sb.length() > 0) {
        				sb.append(System.lineSeparator());
        			}
        			sb.append("Must provide at least one set of Old/New ID's to convert");
        		}
    		}

    		if (stringConverterFormSelectionSpecifiedRadioButton.isSelected() && stringConverterFormTable.getItems().size() == 0) {
    			if (sb.length() > 0) {
    				sb.append(System.lineSeparator());
    			}
    			sb.append("If specifying forms, at least one must be selected");
    		}
			// All validation messages are joined with line separators and reported together as one
			// log entry.
			if (sb.toString().length() > 0) {
	    		logger.error(sb.toString());
	    		Platform.runLater(() -> (stringConverterLogDetailsListView.getItems()).add(ToolboxFunctions.getNow() + " - " + sb.toString()));        								
	    		return null;
			}
			
    		Map<String, String> oldNewMap = new HashMap<String, String>();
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
    		Platform.runLater(() -> (stringConverterLogDetailsListView.getItems()).add(ToolboxFunctions.getNow() + " - " + startMessage));        								

    		FieldCriteria fieldCriteria = new FieldCriteria();
			// Only name, data type, option and limit are fetched. Diary, status-history and length
			// checks on the field use these properties.
			fieldCriteria.setPropertiesToRetrieve(FieldCriteria.NAME | FieldCriteria.DATATYPE | FieldCriteria.OPTION | FieldCriteria.LIMIT);
			
			List<APLStringConverterForm> formNameList = new ArrayList<APLStringConverterForm>();

			// "All fields" asks each form for its field list. "Specified fields" instead asks, for
			// each field ID, which forms contain it.
			if (stringConverterFieldSelectionAllRadioButton.isSelected()) {
	
				for (String formName : potentialFormNameList) {
					if (isCancelled()) {
						return null;
					}
					while (true) {
						if (!pause) {
							break;
						} else {
		        			try {
		        				Thread.sleep(100);
		        			} catch (Exception e) {}
						}
					}
	
					APLStringConverterForm aplStringConverterForm = new APLStringConverterForm(formName);
	
					List<Field> fieldList = null;
					
					try {
						// The 1 and 0 passed here are the field type and change-time arguments of
						// getListFieldObjects.
						fieldList = selectedConnection.getConn().getListFieldObjects(formName, 1, 0, fieldCriteria);
					} catch (ARException e) {
						String exception = "Error getting field List for form '" + formName + "': "+ e.getMessage();
						logger.error(exception);
			    		Platform.runLater(() -> (stringConverterLogDetailsListView.getItems()).add(ToolboxFunctions.getNow() + " - " + exception));
						continue;
					}
					
					// A form is kept only if at least one of its fields passes
					// stringConverterIWantThisField, so forms with nothing to convert never get
					// queried.
					for (Field f : fieldList) {
			        	if (stringConverterIWantThisField(f, stringConverterScopeDiaryCheckBox.isSelected(), stringConverterScopeStatusHistoryCheckBox.isSelected())) {
							aplStringConverterForm.addField(f);
			        	}
					}
					if (aplStringConverterForm.getFieldMap().size() > 0) {
						formNameList.add(aplStringConverterForm);
					}
				}
				
			} else if (stringConverterFieldSelectionSpecfiedRadioButton.isSelected()) {
				
				List<Integer> fieldIDList = new ArrayList<Integer>();
				String fieldIDListString = stringConverterFieldSelectionTextField.getText();
				// Any non-digit counts as a separator, so "536870913, 7;8" becomes the IDs
				// 536870913, 7 and 8.
				fieldIDListString = fieldIDListString.replaceAll("[^0-9]", " ");
				
				// Runs of spaces are collapsed so that split(" ") gives no empty tokens in the
				// middle. A leading separator still yields one empty first token.
				while (true) {
					if (fieldIDListString.contains("  ")) {
						fieldIDListString = fieldIDListString.replace("  ", " ");
					} else {
						break;
					}
				}

				String[] fieldIDArray = fieldIDListString.split(" ");
				for (String fieldIDS : fieldIDArray) {
					int fieldID = 0;
					try {
						// Empty or overflowing tokens leave fieldID at 0 and are dropped by the
						// check that follows.
						fieldID = Integer.valueOf(fieldIDS);
					} catch (Exception e) {}
					if (fieldID > 0) {
						fieldIDList.add(fieldID);
					}
				}
				
				// Always include field 6
				
				if (!fieldIDList.contains(6)) {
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
							break;
						} else {
		        			try {
		        				Thread.sleep(100);
		        			} catch (Exception e) {}
						}
					}
					
					int[] curFieldIDArray = {fieldID};
					List<String> fieldFormNameList = null;
					
					try {
						// getListForm returns only forms that contain this field ID. Forms the
						// user did not choose are filtered out below.
						fieldFormNameList = selectedConnection.getConn().getListForm(0, 1025, null, curFieldIDArray);
					} catch (ARException e) {
						String message = "Error retrieving Form list for field " + fieldID +": " + e.getMessage();
						logger.error(message);
			    		Platform.runLater(() -> (stringConverterLogDetailsListView.getItems()).add(ToolboxFunctions.getNow() + " - " + message));
						continue;
					}
					
					if (fieldFormNameList != null) {
						for (String formName : fieldFormNameList) {
							if (potentialFormNameList.contains(formName)) {
								APLStringConverterForm aplStringConverterForm = new APLStringConverterForm(formName);
								// indexOf depends on APLStringConverterForm equality, so one form
								// object collects all the requested fields that it contains.
								int index = formNameList.indexOf(aplStringConverterForm);
								if (index >= 0) {
									aplStringConverterForm = formNameList.get(index);
								}
								if (!aplStringConverterForm.getFieldIDList().contains(fieldID)) {
									Field f = null;
									try {
										f = selectedConnection.getConn().getField(formName, fieldID);
									} catch (ARException e) {
										String message = "Error retrieving Field for Form/Field " + formName + "/" + fieldID + ": " + e.getMessage();
										logger.error(message);
							    		Platform.runLater(() -> (stringConverterLogDetailsListView.getItems()).add(ToolboxFunctions.getNow() + " - " + message));
										// This continue moves on to the next form name for the
										// same field, not to the next field.
										continue;
									}
									if (f != null && stringConverterIWantThisField(f, stringConverterScopeDiaryCheckBox.isSelected(), stringConverterScopeStatusHistoryCheckBox.isSelected())) {
							        	aplStringConverterForm.addField(f);
									}
								}
								// Only a newly created form object is added, so each form appears
								// at most once in formNameList.
								if (index < 0) {
									formNameList.add(aplStringConverterForm);
								}
							}
						}
					}
				}
				
			}
			
			String metaFinish = "Finished Form/Field metadata collection";
			logger.info(metaFinish);
    		Platform.runLater(() -> (stringConverterLogDetailsListView.getItems()).add(ToolboxFunctions.getNow() + " - " + metaFinish));        								
			Platform.runLater(() -> (stringConverterLogDetailsListView.getItems()).add(ToolboxFunctions.getNow() + " - " + ToolboxFunctions.stopTimer(metaStart, "Form/Field Metadata")));        								

        	// Entry Retrieval
			
			Collections.sort(formNameList, APLStringConverterForm.name);
			
			String entryStart = "Getting entry totals for forms...  This can take a little while...";
			logger.info(entryStart);
    		Platform.runLater(() -> (stringConverterLogDetailsListView.getItems()).add(ToolboxFunctions.getNow() + " - " + entryStart));        								

			long entriesStart = ToolboxFunctions.startTimer();

			// Qualifier matching all records, used when quotes or separators are matched
			QualifierInfo allQual = null;
			// The match-quotes and match-separators options need every record read, because quoted
			// or separated matches cannot be expressed as a server-side qualifier.
			if (stringConverterMatchQuotesCheckBox.isSelected() || stringConverterMatchSeparatorsCheckBox.isSelected()) {
				// Both operands are the same value compared with relational operation 1, which
				// gives a qualifier that is true for every record.
				ArithmeticOrRelationalOperand operand = new ArithmeticOrRelationalOperand(1);
				RelationalOperationInfo relOpInfo = new RelationalOperationInfo(1, operand, operand);
				allQual = new QualifierInfo(relOpInfo);
			}

			OutputInteger oi = new OutputInteger();
			
			// First, retrieve total number of entries to be processed for both overall and individual forms
			SimpleIntegerProperty allFormEntriesCount = new SimpleIntegerProperty(0);
			// The iterator is used so that forms with no matching entries can be removed while
			// iterating.
			for (Iterator<APLStringConverterForm> it = formNameList.iterator(); it.hasNext();) {
				// qual is reset for each form because it is built from that form's own fields.
				QualifierInfo qual = null;
				if (isCancelled()) {
					return null;
				}
				while (true) {
					if (!pause) {
						break;
					} else {
	        			try {
	        				Thread.sleep(100);
	        			} catch (Exception e) {}
					}
				}
				
				APLStringConverterForm aplStringConverterForm = (APLStringConverterForm) it.next();
				String formName = aplStringConverterForm.getFormName();

				String starting = "\tQuerying form '" + formName + "'";
				logger.info(starting);
	    		Platform.runLater(() -> (stringConverterLogDetailsListView.getItems()).add(ToolboxFunctions.getNow() + " - " + starting));        								

				List<Integer> fieldIDList = aplStringConverterForm.getFieldIDList();							
				
				List<Entry> totalEntryList = new ArrayList<Entry>();
				int firstRetrieve = 0;
				int totalEntries = 0;

				int[] fieldIDArray = new int[fieldIDList.size()];
				for (int i = 0; i < fieldIDList.size(); i++) {
					// These IDs are the only fields retrieved, so any change can only touch these
					// fields.
					fieldIDArray[i] = (fieldIDList.get(i));
				}
				
				// Build the qualifier to query
				List<Value> valueList = new ArrayList<Value>();
				for (Iterator<String> it2 = oldNewMap.keySet().iterator(); it2.hasNext();) {
					String value = (String) it2.next();
					valueList.add(new Value(value));
				}

				if (stringConverterMatchQuotesCheckBox.isSelected() || stringConverterMatchSeparatorsCheckBox.isSelected()) {
					// The above 2 options look for characters that cannot be searched for, requiring extra processing.
					// We'll do this when processing the actual entries
				} else {
					// Create qualifier to retrieve records that contain OLD value in appropriate fields
					for (int fieldID : fieldIDList) {
						// Field 1 is not searched
						if (fieldID == 1) {
							continue;
						}
						FieldLimit fieldLimit = aplStringConverterForm.getFieldMap().get(fieldID).getFieldLimit();
						// Fields that are unlimited in length or long text use a LIKE "%old%" term
						// per old value. All other fields use one operation-8 term against the
						// whole value list.
						if (fieldID == 15
								|| aplStringConverterForm.getFieldMap().get(fieldID).getDataType() == 5
								|| (fieldLimit != null && fieldLimit instanceof CharacterFieldLimit && ((CharacterFieldLimit) fieldLimit).getMaxLength() == 0)
								) {
							// Field 15, Diary fields (data type 5) and character fields with a max length of 0 (unlimited)
							// are searched with LIKE '%value%'
							for (String s : oldNewMap.keySet()) {
								Value value = new Value("%"+s+"%");
								ArithmeticOrRelationalOperand leftOperand = new ArithmeticOrRelationalOperand(fieldID);
								ArithmeticOrRelationalOperand rightOperand = new ArithmeticOrRelationalOperand(value);
								RelationalOperationInfo relationalOperationInfo = new RelationalOperationInfo(7,
										leftOperand, rightOperand);
								QualifierInfo localQual = new QualifierInfo(relationalOperationInfo);
								if (qual == null) {
									qual = localQual;
								} else {
									// Joining with logical operation 2 means a record matches if
									// any of the field terms matches.
									qual = new QualifierInfo(2, qual, localQual);	
								}
							}
						} else if (fieldID == 6) {
							// Field 6 is only carried along for the merge, so it adds no search
							// term.
							continue;
						} else {
							ArithmeticOrRelationalOperand leftOperand = new ArithmeticOrRelationalOperand(fieldID);
							ArithmeticOrRelationalOperand rightOperand = new ArithmeticOrRelationalOperand(valueList);
							RelationalOperationInfo relationalOperationInfo = new RelationalOperationInfo(8,
									leftOperand, rightOperand);
							QualifierInfo localQual = new QualifierInfo(relationalOperationInfo);
							if (qual == null) {
								qual = localQual;
							} else {
								qual = new QualifierInfo(2, qual, localQual);	
							}
						}
					}
				}

				while (true) {
					if (isCancelled()) {
						return null;
					}

					while (true) {
						if (!pause) {
							break;
						} else {
		        			try {
		        				Thread.sleep(100);
		        			} catch (Exception e) {}
						}
					}

			    	try {
						Thread.sleep((int) stringConverterDelaySlider.getValue());
			    	} catch (Exception e) {}

					List<Entry> curEntryList = null;
					// With no search term, such as when only fields 1 and 6 are selected or the
					// match options are on, the all-records qualifier is used. That qualifier is
					// null if neither match option is selected.
					if (qual == null) {
						qual = allQual;
					}
					query: {
		        		// The total count from oi is read only on the first call. Later calls page
		        		// onward from firstRetrieve until that total is reached.
		        		if (totalEntries == 0) {
		            		try {
		            			curEntryList = selectedConnection.getConn().getListEntryObjects(formName, qual, firstRetrieve, 0, null, fieldIDArray, false, oi);
		            		} catch (ARException e) {
		            			// On failure, retry with the all-records qualifier
		            			qual = allQual;
		            			try {
		            				curEntryList = selectedConnection.getConn().getListEntryObjects(formName, qual, firstRetrieve, 0, null, fieldIDArray, false, oi);
			        				} catch (ARException e1) {
			        					String exception = "\tUnable to Query entries for '" + formName + "': " + e.getMessage();
			        					logger.error(exception);
			    		    			Platform.runLater(() -> (stringConverterLogDetailsListView.getItems()).add(ToolboxFunctions.getNow() + " - " + exception));        								
			        					// Leaving the labeled block skips adding results.
			        					// curEntryList stays null and firstRetrieve does not
			        					// advance.
			        					break query;
			        				}
		            		}
		        			totalEntries = oi.intValue();
		        		} else {
		            		try {
		            			curEntryList = selectedConnection.getConn().getListEntryObjects(formName, qual, firstRetrieve, 0, null, fieldIDArray, false, null);
		            		} catch (ARException e) {
		            			// On failure, retry with the all-records qualifier
		            			qual = allQual;
		            			try {
		            				curEntryList = selectedConnection.getConn().getListEntryObjects(formName, qual, firstRetrieve, 0, null, fieldIDArray, false, null);
			        				} catch (ARException e1) {
			        					String exception = "\tUnable to Query entries for '" + formName + "': " + e.getMessage();
			        					logger.error(exception);
			    		    			Platform.runLater(() -> (stringConverterLogDetailsListView.getItems()).add(ToolboxFunctions.getNow() + " - " + exception));        								
			        					break query;
			        				}
		            		}
		        		}
		    			if (curEntryList != null) {
		    				totalEntryList.addAll(curEntryList);
		        			firstRetrieve = totalEntryList.size();
		    			}
					}
					// Paging ends once as many entries as the first reported total have been
					// gathered. If the total is 0, or the first query fails, the loop ends at
					// once.
					if (totalEntryList.size() >= totalEntries) {
						break;
					}
				}
				
				if (totalEntryList.size() > 0) {
					aplStringConverterForm.setEntryList(totalEntryList);
				} else {
					// Forms with no entries are dropped, so the update phase sees only forms that
					// have data.
					it.remove();
				}

				String message = "\t\t" + totalEntryList.size() + " entries";
				logger.info(message);
	    		Platform.runLater(() -> (stringConverterLogDetailsListView.getItems()).add(ToolboxFunctions.getNow() + " - " + message));        								

	    		// A property is used because the running total is read later inside runLater
	    		// lambdas, and those can capture only effectively final locals.
	    		allFormEntriesCount.set(allFormEntriesCount.intValue()+totalEntryList.size());
			}
			
			String totEntries = "Total Entries: " + allFormEntriesCount.intValue();
			logger.info(totEntries);
    		Platform.runLater(() -> (stringConverterLogDetailsListView.getItems()).add(ToolboxFunctions.getNow() + " - " + totEntries));        								
			Platform.runLater(() -> (stringConverterLogDetailsListView.getItems()).add(ToolboxFunctions.getNow() + " - " + ToolboxFunctions.stopTimer(entriesStart, "Query Entries")));        								
			Platform.runLater(() -> overallTotalEntries.setValue(allFormEntriesCount.intValue()));
			
			String message = "Finished get of form entries";
			logger.info(message);
    		Platform.runLater(() -> (stringConverterLogDetailsListView.getItems()).add(ToolboxFunctions.getNow() + " - " + message));            				

    		String startingData = "Starting Form Data Processing";
			logger.info(startingData);
    		Platform.runLater(() -> (stringConverterLogDetailsListView.getItems()).add(ToolboxFunctions.getNow() + " - " + startingData));

			long updateStart = ToolboxFunctions.startTimer();
			
			// Now process all of the Entry records from all of the Forms
			
        	int chunk = 100;
        	if (stringConverterUpdateChunkSizeTextField.getText() != null && !stringConverterUpdateChunkSizeTextField.getText().isEmpty()) {
        		// A non-numeric value throws NumberFormatException here and fails the whole task
        		// after all entries have been read.
        		chunk = Integer.parseInt(stringConverterUpdateChunkSizeTextField.getText());
        	}
        	logger.info("Update Chunk used: " + chunk);

        	// These counters are properties for the same lambda-capture reason. They are changed
        	// only on this worker thread.
        	SimpleIntegerProperty totalRecordsUpdated = new SimpleIntegerProperty(0);
        	SimpleIntegerProperty allFormEntriesProcessed = new SimpleIntegerProperty(0);
        	
			for (Iterator<APLStringConverterForm> it = formNameList.iterator(); it.hasNext();) {

				APLStringConverterForm aplStringConverterForm = (APLStringConverterForm) it.next();

				SimpleIntegerProperty curFormEntriesProcessed = new SimpleIntegerProperty(0);

				String formName = aplStringConverterForm.getFormName();
				List<Entry> entryList = aplStringConverterForm.getEntryList();
				List<Entry> updatedEntryList = new ArrayList<Entry>();
	    		
				Map<Integer, Field> fieldMap = aplStringConverterForm.getFieldMap();

	    		String checkingForm = "\tUpdating "+formName;
				logger.info(checkingForm);
	    		Platform.runLater(() -> (stringConverterLogDetailsListView.getItems()).add(ToolboxFunctions.getNow() + " - " + checkingForm));        								

	    		Platform.runLater(() -> currentFormName.setValue(formName));
	    		Platform.runLater(() -> currentFormTotalEntries.setValue(entryList.size()));
	    		
				for (Iterator<Entry> it2 = entryList.iterator(); it2.hasNext();) {
					Entry entry = (Entry) it2.next();
					boolean updated = false;
					// updatedEntry collects only changed field values, plus the keys that are
					// added after the field loop.
					Entry updatedEntry = new Entry();
					for (Iterator<Integer> it3 = entry.keySet().iterator(); it3.hasNext();) {
						int fieldID = (int) it3.next();
						
						if (isCancelled()) {
							return null;
						}
						while (true) {
							if (!pause) {
								break;
							} else {
			        			try {
			        				Thread.sleep(100);
			        			} catch (Exception e) {}
							}
						}
				        	
	    				Value fieldValue = entry.get(fieldID);
	    				Field field = fieldMap.get(fieldID);

						// Only CHAR (4) and DIARY (5) values are examined. Any other data type is
						// left unchanged.
						if (fieldValue.getDataType() != DataType.NULL) {
							switch (fieldValue.getDataType().toInt()) {
								case 4 :	// CHAR
									if (fieldValue.getDataType() == DataType.CHAR) {
										// Field 15 holds encoded status history. Each item whose
										// user equals an old ID is replaced with the new ID, and
										// its timestamp is kept.
										if (field != null && field.getFieldID() == 15) {
											try {
												boolean updateStatusHistory = false;
												StatusHistoryValue shValue = StatusHistoryValue.decode(fieldValue.getValue().toString());
												if (shValue != null) {
													for (int i = 0; i < shValue.size(); i++) {
														if (shValue.get(i) == null) {
															continue;
														}
										                for (Iterator<String> it4 = oldNewMap.keySet().iterator(); it4.hasNext();) {
										                	String oldName = (String) it4.next();
															if (shValue.get(i).getUser().equals(oldName)) {
																StatusHistoryItem statusHistoryItem = new StatusHistoryItem(oldNewMap.get(oldName), shValue.get(i).getTimestamp());
																shValue.set(i, statusHistoryItem);
																updateStatusHistory = true;
															}
														}
													}
										            if (updateStatusHistory) {
										            	updatedEntry.put(fieldID, new Value(shValue.encode()));
										            	updated = true;
									            	}
												}
											} catch (ARException e) {
	            								String exception = "Error decoding Status History Entry ID - " + entry.getEntryId() + " - Field Name - " + field.getName() + " - Field ID - " + fieldID+ ": " + e.getMessage();
	            								logger.error(exception);
	            					    		Platform.runLater(() -> (stringConverterLogDetailsListView.getItems()).add(ToolboxFunctions.getNow() + " - " + exception));        												            								
												// A decode failure skips this field only. Other
												// fields of the same entry are still checked.
												break;
											}
										} else {
		        	            			{	// Process any other CHAR field
												for (Iterator<String> it4 = oldNewMap.keySet().iterator(); it4.hasNext();) {
													String s = (String) it4.next();
													// An exact match of the whole value replaces it. The
													// continue skips the separator check, but the quote
													// check below still runs on the original value.
													if (fieldValue.toString().equals(s)) {
														updatedEntry.put(fieldID, new Value(oldNewMap.get(s)));
														updated = true;
														continue;
													} else if (stringConverterMatchSeparatorsCheckBox.isSelected()) {
									            		// Word separators are defined as whitespace, comma, period, pipe, semi-colon, colon, less than, greater than, dash
									            		String patternString = "((^|.*?[\\s,.|;:<>-])(" + Pattern.quote(s) + ")([\\s,.|;:<>-].*?|$))";
									            		if (fieldValue.toString().matches(patternString)) {
															Pattern pattern = Pattern.compile(patternString);
															Matcher matcher = pattern.matcher(fieldValue.toString());
															StringBuffer stringBuffer = new StringBuffer();
															while (matcher.find()) {
																matcher.appendReplacement(stringBuffer,Matcher.quoteReplacement(matcher.group(2)+oldNewMap.get(matcher.group(3))+matcher.group(4)));
															}
															matcher.appendTail(stringBuffer);
															Value newVal = new Value(stringBuffer.toString());
															updatedEntry.put(fieldID, newVal);
															// The rewritten value is fed into the later checks,
															// so the quote match and any further old IDs work on
															// the already replaced text.
															fieldValue = newVal;
															updated = true;
									            		}
														
													}
													if (stringConverterMatchQuotesCheckBox.isSelected()) {
									            		// This pattern needs a quote on both sides. Example:
									            		// say 'jdoe' becomes say 'jsmith'.
									            		String patternString = "((^.*?['\"])("+Pattern.quote(s)+")(['\"].*?$))";
									            		if (fieldValue.toString().matches(patternString)) {
															Pattern pattern = Pattern.compile(patternString);
															Matcher matcher = pattern.matcher(fieldValue.toString());
															StringBuffer stringBuffer = new StringBuffer();
															while (matcher.find()) {
																matcher.appendReplacement(stringBuffer,Matcher.quoteReplacement(matcher.group(2)+oldNewMap.get(matcher.group(3))+matcher.group(4)));
															}
															matcher.appendTail(stringBuffer);
															// The quote step starts from fieldValue, so an
															// earlier exact match in the same pass can be
															// overwritten by this result.
															updatedEntry.put(fieldID, new Value(stringBuffer.toString()));
															updated = true;
									            		}
													}
												}
		        	            			}
										}
									}
									break;
				                				
								case 5 :	// DIARY
									// Every diary item is checked in two ways: the author is
									// renamed, and the text is rewritten by the quote and
									// separator options.
									DiaryListValue diaryListValue = (DiaryListValue) fieldValue.getValue();
									if (diaryListValue != null) {
										for (int iter = 0; iter < diaryListValue.size(); iter++) {
											if (isCancelled()) {
												return null;
											}
							            	while (true) {
												if (pause) {
								        			try {
								        				Thread.sleep(100);
								        			} catch (Exception e) {}
												} else {
													break;
												}
											}
											if (diaryListValue.get(iter) == null) {
												continue;
											}
											for (Iterator<String> it5 = oldNewMap.keySet().iterator(); it5.hasNext();) {
												String searchName = (String) it5.next();
												String newUserName = null, newText = diaryListValue.get(iter).getText();
												// The author is compared exactly, with no trimming
												// or case folding.
												if (diaryListValue.get(iter).getUser().equals(searchName)) {
													newUserName = oldNewMap.get(searchName);
										    		updated = true;
												}
												if (stringConverterMatchQuotesCheckBox.isSelected()) {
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
									    			// The new DiaryItem keeps the old Diary Item timestamp
									    			DiaryItem newDiaryItem = new DiaryItem(newUserName == null ? diaryListValue.get(iter).getUser() : oldNewMap.get(searchName), newText, diaryListValue.get(iter).getTimestamp());
									    			diaryListValue.set(iter, newDiaryItem);
									    			// The whole changed diary list is stored, since a
									    			// merge writes back the complete field value.
									    			updatedEntry.put(fieldID, new Value(diaryListValue));
									    		}
											}
										}
									}
									break;
								default :
									break;
							}
						}
					}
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
						curFormEntriesProcessed.set(curFormEntriesProcessed.intValue()+1);
						allFormEntriesProcessed.set(allFormEntriesProcessed.intValue()+1);
						Platform.runLater(() -> currentFormRemainingEntries.set(currentFormTotalEntries.intValue()-curFormEntriesProcessed.intValue()));
						Platform.runLater(() -> overallRemainingEntries.set(overallTotalEntries.intValue()-allFormEntriesProcessed.intValue()));
						
						Platform.runLater(() -> currentFormProgressBar.set((double) curFormEntriesProcessed.doubleValue()/currentFormTotalEntries.doubleValue()));
						Platform.runLater(() -> overallProgressBar.set((double) allFormEntriesProcessed.doubleValue()/overallTotalEntries.doubleValue()));
					}
				}
				
				String entriesToUpdate = "\t\tEntries to update: "+updatedEntryList.size();
				logger.info(entriesToUpdate);
	    		Platform.runLater(() -> (stringConverterLogDetailsListView.getItems()).add(ToolboxFunctions.getNow() + " - " + entriesToUpdate));        								

				if (updatedEntryList.size() > 0) {
					List<BulkEntryReturn> bulkEntryReturnList = null;
					try {
						int current = 0;
						// In simulation no transaction is opened and no merge is sent. The counts
						// and log lines are still produced.
						if (!stringConverterSimulationCheckBox.isSelected()) {
							try {
								selectedConnection.getConn().beginBulkEntryTransaction();
							} catch (ARException e) {
								// If a transaction cannot be started, end the open one and start again
								selectedConnection.getConn().endBulkEntryTransaction(2);
								selectedConnection.getConn().beginBulkEntryTransaction();
							}
						}
						int recordsInQueue = 0;
						for (Iterator<Entry> it3 = updatedEntryList.iterator(); it3.hasNext();) {
							Entry entry = it3.next();
    						String match = "\t\tChanging Entry ID - "+entry.getEntryId();
							logger.info(match);
				    		Platform.runLater(() -> (stringConverterLogDetailsListView.getItems()).add(ToolboxFunctions.getNow() + " - " + match));        								
							for (Iterator<Integer> it4 = entry.keySet().iterator(); it4.hasNext();) {
								Integer fieldID = (Integer) it4.next();        									
								// Keys 1, 6, 0 and a carried-over 5 are left out of the change log
								// because they are not converted values.
								if (fieldID == 1
										|| fieldID == 6
										|| (fieldID == 5 && entry.containsKey(0))
										|| fieldID == 0) {
									continue;
								}
								Field field = fieldMap.get(fieldID);
	    						String detail = "\t\t\t"+ field.getName() + " (" + fieldID + ") = " + entry.get(fieldID);
	    						logger.info(detail);
	    			    		Platform.runLater(() -> (stringConverterLogDetailsListView.getItems()).add(ToolboxFunctions.getNow() + " - " + detail));        								
							}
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
									break;
								} else {
				        			try {
				        				Thread.sleep(100);
				        			} catch (Exception e) {}
								}
							}
							if (!stringConverterSimulationCheckBox.isSelected()) {
				            	try {
				    				Thread.sleep((int) stringConverterDelaySlider.getValue());
				            	} catch (Exception e) {}
					    		// 15364 is the merge option value passed to mergeEntry. The delay
					    		// slider throttles the rate of merges.
					    		selectedConnection.getConn().mergeEntry(formName, entry, 15364);
					    		recordsInQueue++;
				            }
		            		curFormEntriesProcessed.set(curFormEntriesProcessed.intValue()+1);
		            		allFormEntriesProcessed.set(allFormEntriesProcessed.intValue()+1);
		            		totalRecordsUpdated.set(totalRecordsUpdated.intValue()+1);
		            		Platform.runLater(() -> currentFormRemainingEntries.set(currentFormTotalEntries.intValue()-curFormEntriesProcessed.intValue()));
		            		Platform.runLater(() -> overallRemainingEntries.set(overallTotalEntries.intValue()-allFormEntriesProcessed.intValue()));
							Platform.runLater(() -> currentFormProgressBar.set((double)curFormEntriesProcessed.doubleValue()/currentFormTotalEntries.doubleValue()));
							Platform.runLater(() -> overallProgressBar.set((double)allFormEntriesProcessed.doubleValue()/overallTotalEntries.doubleValue()));

		            		current++;
		            		// Every chunk merges the transaction is committed with action 1, a new
		            		// one is begun, and the per-record errors returned are logged.
		            		if (current == chunk) {
		            			if (!stringConverterSimulationCheckBox.isSelected()) {
			            			bulkEntryReturnList = selectedConnection.getConn().endBulkEntryTransaction(1);
			            			if (bulkEntryReturnList != null) {
				            			for (BulkEntryReturn bulkEntryReturn : bulkEntryReturnList) {
				            				List<StatusInfo> statusList = bulkEntryReturn.getStatusList();
				            				for (StatusInfo status : statusList) {
				            					// Any status message type other than 0 is logged as
				            					// an error. The run continues with the other
				            					// records.
				            					if (status.getMessageType() != 0) {
				            						String error = "Error updating Record: " + status.getMessageNum() + ": " + status.getMessageText();
				            						logger.error(error);
				            			    		Platform.runLater(() -> (stringConverterLogDetailsListView.getItems()).add(ToolboxFunctions.getNow() + " - " + error));        												            						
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
						}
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
								    		Platform.runLater(() -> (stringConverterLogDetailsListView.getItems()).add(ToolboxFunctions.getNow() + " - " + error));        												            			
										}
									}
								}
			    			}
						} else {
			    			if (!stringConverterSimulationCheckBox.isSelected()) {
				    			// When nothing was queued, the open transaction is ended with
				    			// action 2.
				    			bulkEntryReturnList = selectedConnection.getConn().endBulkEntryTransaction(2);
			    			}
						}
						String formUpdates = "\tTotal '"+formName+"' Updates";
						if (stringConverterSimulationCheckBox.isSelected()) {
							formUpdates += " Simulated";
						}
						formUpdates += ": "+updatedEntryList.size();
						String totalFormUpdates = formUpdates;
						logger.info(totalFormUpdates);
			    		Platform.runLater(() -> (stringConverterLogDetailsListView.getItems()).add(ToolboxFunctions.getNow() + " - " + totalFormUpdates));        								
					} catch (ARException e) {
						String exception = "Error updating Records: "+e.getMessage();
						logger.error(exception);
			    		Platform.runLater(() -> (stringConverterLogDetailsListView.getItems()).add(ToolboxFunctions.getNow() + " - " + exception));        								
						e.printStackTrace();
					}
				}
			}
			
			String updates = "Total Updates";
			if (stringConverterSimulationCheckBox.isSelected()) {
				updates += " Simulated";
			}
			updates += ": " + totalRecordsUpdated.intValue();
			logger.info(updates);
			String totalUpdates = updates;
    		Platform.runLater(() -> (stringConverterLogDetailsListView.getItems()).add(ToolboxFunctions.getNow() + " - " + totalUpdates));        								
			Platform.runLater(() -> (stringConverterLogDetailsListView.getItems()).add(ToolboxFunctions.getNow() + " - " + ToolboxFunctions.stopTimer(updateStart, "Update")));        								

			return null;
        }
    }

}
