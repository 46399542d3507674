package com.midanix.escalation.model;

import com.midanix.MainApp;
import com.midanix.connection.model.APLConnection;
import com.midanix.functions.DBFunctions;
import com.midanix.functions.JavaFXFunctions;
import com.midanix.model.APLToolboxConstants;
import com.midanix.view.MainOverviewController;
import com.bmc.arsys.api.ARException;
import com.bmc.arsys.api.Escalation;
import com.bmc.arsys.api.EscalationCriteria;
import com.bmc.arsys.api.EscalationInterval;
import com.bmc.arsys.api.EscalationTime;
import com.bmc.arsys.api.Field;
import com.bmc.arsys.api.QualifierInfo;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;
import javafx.scene.control.ComboBox;
import javafx.scene.control.RadioButton;

import org.apache.log4j.Logger;

/**
 * Extends Task class.  Gets a list from the server and populates a TableView.  
 * This is configured via <code>action</code> variable, which currently can be "getEsc" or "generateList"
 * @see Task
 */
public class EscTimelineTask extends Task<Void>{
  /**
   * The logger is registered under MainApp's class, not this one, so output appears under that
   * category.
   */
  private static Logger logger = Logger.getLogger(MainApp.class);

  private MainOverviewController controller;
  private APLConnection connection;
  private List<APLEsc> aplEscList;
  private ComboBox<String> escTimelineFormChoiceBox;
  private String action;

  /**
   * Task to Retrieve the list of Escalations from the server.  Listing of parameters required depending on the action
   * @param connection Connection to use to get the list of Escalations
   * @param controller Controller associated with MainOverview JavaFX screen
   * @param aplEscList	Master list of escalation objects
   * @param escTimelineFormChoiceBox	Form selection list
   * @param action Action to perform (valid values: getEsc, generateList)
   */
  public EscTimelineTask(MainOverviewController controller, APLConnection connection,List<APLEsc> aplEscList,ComboBox<String> escTimelineFormChoiceBox,  String action){
    this.controller=controller;
    this.connection=connection;
    this.aplEscList=aplEscList;
    this.escTimelineFormChoiceBox=escTimelineFormChoiceBox;
    this.action=action;

  }
  /**
   * Task to Regenerate the list
   * @param controller Controller associated with MainOverview JavaFX screen
   * @param action Action to perform (valid values: getEsc, generateList)
   */
  public EscTimelineTask(MainOverviewController controller, String action){
    this.controller=controller;
    this.action=action;

  }
  @Override
  protected Void call() throws Exception {
    // Any other action string makes the task finish without doing anything.
    if (action.equals("getEsc")){
      getServerList();
    }else if (action.equals("generateList")){
      populateTable();
    }
    return null;
  }
  /**
   * Get list of Escalations from the server
   */
  private void getServerList(){
    List<String> escNameList=new ArrayList<String>();
    List<Escalation>escList=new ArrayList<Escalation>();


    long lastChanged=0l;
    try {
      updateMessage("Getting list of all Escalation Names on server","Debug");
      escNameList=connection.getConn().getListEscalation();
      updateMessage("List Retrieved","Debug");
    } catch (ARException e1) {
      updateMessage("Error retrieving complete list of Escalations: "+e1.getMessage(),"Error");
      return;
    }
    updateMessage("Retrieving cached escalations","Debug");
    // Only rows for this connection's key are read. Any quote in the key is doubled by sqlText
    // before it goes into the SQL literal.
    List<Map<String,Object>> oList=DBFunctions.query("Value","Object","type='APLEsc' and connectionkey='"+sqlText(connection.getKey())+"'");
    updateMessage("List Retrieved "+oList.size()+" record(s)","Debug");

    updateMessage("Processing cached entries","Debug");
    if (oList!=null){
      for (Map<String,Object> map : oList){
        try {
          APLEsc aplEsc=(APLEsc) DBFunctions.deserializeObject(map.get("Value").toString());
          // A cached escalation whose name no longer appears in the server list is deleted from
          // the cache and left out of aplEscList.
          if (!escNameList.contains(aplEsc.getName())){
            //this escalation doesn't exist on the server, remove it.
            updateMessage("Escalation '"+aplEsc.getName()+"' found in local cache, but not on server, removing from cache","Debug");
            DBFunctions.execute("delete from object where type='APLEsc' and connectionkey='"+sqlText(connection.getKey())+"' and objectKey='"+sqlText(aplEsc.getKey())+"'");
          }else{
            //this escalation still exists on the server, keep the cached copy
            aplEscList.add(aplEsc);
          }
        } catch (Exception e) {
          //this object could not be retrieved from the database.  Trash it.
          StringBuilder sb = new StringBuilder();
          for (StackTraceElement element : e.getStackTrace()) {
            sb.append(element.toString() + System.lineSeparator());
          }
          updateMessage("Error retrieving Escalation Record from DB, removing: "+sb.toString() +": " + e.getCause() + ": " + e.getMessage(),"Error");
          // An unreadable row has no usable objectKey, so it is deleted by matching its raw stored
          // value.
          DBFunctions.execute("delete from Object where type='APLEsc' and connectionkey='"+sqlText(connection.getKey())+"' and value='"+sqlText(map.get("value").toString())+"'");
        }
      }
      if (aplEscList.size()>0){
        //figure out the most recently edited escalation
        Collections.sort(aplEscList,APLEsc.sortLastModified);
        //get the last one in the set, which should be the most recently edited one.
        lastChanged=aplEscList.get(aplEscList.size()-1).getLastModified();
        // The timestamp is in seconds. For example, 1,700,000,000 is multiplied by 1000 to get the
        // milliseconds that Date expects.
        updateMessage("Cached Escalation last modify: "+new Date(lastChanged*1000l),"Debug");
      }

    }
    updateMessage("Processing completed","Debug");
    EscalationCriteria ec=new EscalationCriteria();
    ec.setPropertiesToRetrieve(EscalationCriteria.ENABLE
        |EscalationCriteria.NAME
        |EscalationCriteria.PROPERTY_LIST
        |EscalationCriteria.WORKFLOW_CONNECT
        |EscalationCriteria.ESCALATION_TIME
        |EscalationCriteria.QUERY
        |EscalationCriteria.TIMESTAMP
        );

    //get any escalations from the server that are newer than what we currently have in cache
    updateMessage("Getting new or changed escalations from server","Debug");
    try {
      // When nothing is cached, lastChanged stays 0 and every escalation on the server is fetched.
      escList=connection.getConn().getListEscalationObjects(escNameList,lastChanged, ec);

      updateMessage("List Retrieved ("+escList.size()+" Escalation(s))","Debug");
    } catch (ARException e) {
      updateMessage("Error retrieving changed Escalation List: "+e.getMessage(),"Error");
      return;
    }
    Map<String,List<Field>> fieldMap=new HashMap<String,List<Field>>();
    List<String> sqlList=new ArrayList<String>();
    //process any new escalations and add them to the db
    if(escList!=null){
      for (Escalation esc:escList){
        APLEsc aplEsc=new APLEsc(esc);
        //get the qualification and do what we can to make it readable
        QualifierInfo qual=esc.getQualifier();
        String primaryForm=aplEsc.getPrimaryForm();
        // Field lists are fetched once per primary form and reused. If a fetch fails, no entry is
        // stored, so the next escalation on that form tries again and formatQualification receives
        // null fields.
        if (!fieldMap.containsKey(primaryForm)){
          try {
            fieldMap.put(primaryForm,connection.getConn().getListFieldObjects(primaryForm));
          } catch (ARException e) {
            updateMessage("Error retrieving list of fields for '"+primaryForm+"'","Error");
          }  
        }
        try {
          aplEsc.setQual(connection.getConn().formatQualification(qual, fieldMap.get(primaryForm), null,0, true));
        } catch (ARException e) {
          updateMessage("Error getting qualification for escalation '"+aplEsc.getName()+"'","Error");
        }
        try {
          // Both contains and indexOf rely on APLEsc equality, so the fresh server copy replaces
          // the cached one in place instead of being added twice. The row is found by the cached
          // copy's key and takes the fresh copy's key, which its stored value carries.
          if (aplEscList.contains(aplEsc)){
            sqlList.add("update object set value='"+sqlText(DBFunctions.serializeObject(aplEsc))+"', objectKey='"+sqlText(aplEsc.getKey())+"' where type='APLEsc' and connectionkey='"+sqlText(connection.getKey())+"' and objectKey='"+sqlText(aplEscList.get(aplEscList.indexOf(aplEsc)).getKey())+"'");
            aplEscList.set(aplEscList.indexOf(aplEsc), aplEsc);
          }else{
            sqlList.add("insert into object (type,connectionkey,objectkey,value) values ('APLEsc','"+sqlText(connection.getKey())+"','"+sqlText(aplEsc.getKey())+"','"+sqlText(DBFunctions.serializeObject(aplEsc))+"')");
            aplEscList.add(aplEsc);
          }
        } catch (Exception e) {
          updateMessage("Error Serializing Escalation Record: "+e.getMessage(),"Error");
        }
      }
    }
    if (sqlList.size()>0){
      updateMessage("Updating Escalation cache","Debug");
      // All updates and inserts are collected first and sent as one batch, and only when there is
      // at least one.
      DBFunctions.execute(sqlList);
      updateMessage("Updating complete","Debug");
    }
    //update controller with new escList
    controller.aplEscList=aplEscList;
    //add all known form names to escTimelineFormChoiceBox
    if (aplEscList.size()>0){
      // The choice box is only rebuilt when some escalation is known. Only forms of enabled
      // escalations are listed, each form once. The new list replaces the items (on the FX
      // thread), which the form filter may have wrapped in a read-only filtered list.
      List<String> formNameList=new ArrayList<String>();
      for (APLEsc aplEsc:aplEscList){
        if (aplEsc.isEnabled()){
          //put all form names in this enabled esc in a list
          for (String formName:aplEsc.getFormList()){
            if (!formNameList.contains(formName)){
              formNameList.add(formName);
            }
          }
        }
      }

      ObservableList<String> nameList=FXCollections.observableArrayList();
      Collections.sort(formNameList);
      //put the word "All" at the front of the list
      nameList.add("All");
      for (String formName:formNameList){
        nameList.add(formName);
      }
      Platform.runLater(() -> escTimelineFormChoiceBox.setItems(nameList));
      populateTable();

    }

  }

  private void populateTable(){

    List<APLEscRun> escRunList=new ArrayList<APLEscRun>();

    updateMessage("Generating list based on selection criteria","Debug");


    // Without both dates the table is left untouched and only a message is shown.
    if (controller.escTimelineFromDateTime.getValue()==null || controller.escTimelineToDateTime.getValue()==null){
      updateMessage("From and To dates are required","Debug");
    }else{
      String formSelected=controller.escTimelineFormChoiceBox.getSelectionModel().getSelectedItem();
      if (formSelected==null || formSelected.equals(""))
        formSelected="All";
      if (!formSelected.equals("All"))
        updateMessage("Showing only Escalations on form "+formSelected,"Debug");

      // This text is compared literally against "Both", "Time" and "Interval".
      String radioSelected=((RadioButton)controller.escTimelineToggleGroup.getSelectedToggle()).getText();

      if (!radioSelected.equals("Both"))
        updateMessage("Showing only "+radioSelected+" escalations","Debug");

      int filterPool=0;
      if (controller.escTimelinePoolText.getText()!=null && ! controller.escTimelinePoolText.getText().isEmpty()){
        // Non-numeric text throws NumberFormatException here, which ends the task. An empty box
        // means no pool filter.
        filterPool=Integer.parseInt(controller.escTimelinePoolText.getText());
      }
      if (filterPool>0)
        updateMessage("Showing only Escalations in pool "+filterPool,"Debug");

      Calendar cal = new GregorianCalendar();
      Date startDate=null;
      Date endDate=null;
      int curIncrement=0;
      try {
        // The date is formatted to text and parsed again, which gives a Date at midnight of the
        // chosen day.
        startDate=APLToolboxConstants.sdFormatYMD.parse(controller.escTimelineFromDateTime.getValue().format(APLToolboxConstants.dtformatYMD));
      } catch (ParseException e1) {
        updateMessage("Error parsing 'From Date' value.  Please ensure that it's in the format yyyy/MM/dd: "+e1.getMessage(),"Error");
        return;
      }
      try {
        endDate=APLToolboxConstants.sdFormatYMD.parse(controller.escTimelineToDateTime.getValue().format(APLToolboxConstants.dtformatYMD));
      } catch (ParseException e1) {
        updateMessage("Error parsing 'To Date' value.  Please ensure that it's in the format yyyy/MM/dd: "+e1.getMessage(),"Error");
        return;
      }
      // Equal dates are accepted. They give a duration of 0, so time-based escalations produce no
      // runs.
      if (endDate.getTime()<startDate.getTime()){
        updateMessage("To Date must be after From Date","Error");
        return;
      }
      updateMessage("Showing Escalation runs between "+APLToolboxConstants.sdFormatYMD.format(startDate)+" and "+APLToolboxConstants.sdFormatYMD.format(endDate));
      if (controller.escTimelineHasConflictCheckBox.isSelected())
        updateMessage("Showing only Escalations with the same start time","Debug");
      updateMessage("Starting Escalation Timeline generation","Debug");
      //this is how many times we have to run thru the loop, based on the difference in time between the dates.
      int duration=(int)((endDate.getTime()-startDate.getTime()) /(1000 * 60 * 60));

      for(APLEsc curAPLEsc : controller.aplEscList){

        if (curAPLEsc.isEnabled()){
          // A pool value of 0 means every pool is included.
          if (filterPool == 0 || (filterPool > 0 && filterPool == curAPLEsc.getPool()) ){
            if (curAPLEsc.getType().equals("Time")){
              EscalationTime et=(EscalationTime)curAPLEsc.getEscTimeCriteria();

              if (radioSelected.equals("Both") || radioSelected.equals("Time")){
                //time based escalations
                BitSet weekDays=et.getWeekDays();
                BitSet monthDays=et.getMonthDays();

                BitSet hours=et.getHours();
                int minute=et.getMinute();
                // When bit 31 is set, bits 0 and up are rebuilt from the binary form of the
                // negated month-day mask. For example, a mask of -6 negates to 6, binary "110", so
                // bits 1 and 2 are set and bit 0 is cleared.
                if (monthDays.get(31)){
                  //month day mask includes all, instead set each month number as true so it can be used more easily.
                  monthDays.set(31, false);
                  //get the binary mask of the negated month day mask
                  String negMask=Integer.toBinaryString(et.getMonthDayMask()*-1);
                  int curLoc=0;
                  //parse each char of binary mask and set the appropriate bit for month day based on existance of 1 or 0.
                  while (negMask.length()>0){
                    // The binary string is read from its last character, so curLoc 0 is the lowest
                    // bit.
                    String curChar=negMask.substring(negMask.length()-1);
                    //set the bit appropriately, if character is 1, set to true
                    if (curChar.equalsIgnoreCase("1"))
                      monthDays.set(curLoc, true);
                    else
                      monthDays.set(curLoc, false);
                    //shorten the str so we can get the next lowest bit value and move the location where we'll set the bit
                    negMask=negMask.substring(0,negMask.length()-1);
                    curLoc++;
                  }
                }
                //loop thru the number of hours between the start date given (00:00) and the end date given (00:00)
                for (curIncrement=0; curIncrement<duration;curIncrement++){
                  // The calendar is reset on every pass because the inner loop below overwrites
                  // its hour and minute.
                  cal.setTime(startDate);
                  //increase the hour to the current hour we're on
                  cal.add(Calendar.HOUR_OF_DAY, curIncrement);

                  // DAY_OF_WEEK runs 1 to 7 with Sunday as 1, and DAY_OF_MONTH runs 1 to 31.
                  // Subtracting 1 turns both into 0-based bit indexes.
                  if (weekDays.get(cal.get(Calendar.DAY_OF_WEEK)-1) || monthDays.get(cal.get(Calendar.DAY_OF_MONTH)-1)){
                    //If a currently selected weekday is equal to the current day of this loop or a currently selected monthday is equal to the current day of this loop
                    //loop thru all 24 hours of the day since we don't know which hour range we need
                    for (int hour=0;hour<=23;hour++){

                      // Every hour increment inside a matching day produces the same set of run
                      // times for that day.
                      if (hours.get(hour)){
                        //add hour of day to trigger this event.
                        cal.set(Calendar.HOUR_OF_DAY, hour);
                        //add minute to trigger this event at.
                        cal.set(Calendar.MINUTE, minute);
                        // A clone is stored because cal is reused on the next iteration.
                        APLEscRun escRun=new APLEscRun((Calendar)cal.clone(),curAPLEsc);
                        // The duplicate check, which depends on APLEscRun equality, keeps the 24
                        // hourly passes over the same day from adding each run 24 times.
                        if (!escRunList.contains(escRun)){
                          escRunList.add(escRun);
                        }
                      }
                    }
                  }

                }
              }
            }else if (curAPLEsc.getType().equals("Interval")){
              EscalationInterval ei=(EscalationInterval) curAPLEsc.getEscTimeCriteria();
              if (radioSelected.equals("Both") || radioSelected.equals("Interval")){
                //interval based escalation
                cal.setTime(startDate);
                //make a copy so we can work on when the escalation should fire
                Calendar curcal=(Calendar)cal.clone();
                //this calendar object is the end date itself, starting with where we are currently in the loop so we can increment it the duration.
                Calendar endcal=(Calendar)curcal.clone();
                endcal.add(Calendar.HOUR_OF_DAY,duration);
                int escInterval=(int) ei.getValue();
                // The interval is in seconds. The first run is start plus one interval, and at
                // least one run is always added. The last run can fall at or after the end time.
                // For example, with a 3600 interval over 24 hours the runs are 01:00 through
                // 24:00.
                do{
                  curcal.add(Calendar.SECOND, escInterval);
                  escRunList.add(new APLEscRun((Calendar)curcal.clone(),curAPLEsc));
                  //run this until we've gone past the end time.
                }while (curcal.before(endcal));

              }
            }else{
              updateMessage("Error: "+curAPLEsc+" is not of a known escalation type","Error");
            }
          }
        }
      }
      // Runs are sorted into execution order so that runs in the same pool with equal start times
      // end up next to each other. The loop below only compares neighbours.
      Collections.sort(escRunList,APLEscRun.executionOrder);
      APLEscRun prevEscRun=null;
      List<APLEscRun> shownList=new ArrayList<APLEscRun>();
      for (APLEscRun curEscRun:escRunList){

        // The first run only seeds prevEscRun, since there is nothing before it to compare
        // against.
        if (prevEscRun==null){
          prevEscRun=curEscRun;
          continue;
        }
        if (prevEscRun != null)
          if (prevEscRun.getPool()==curEscRun.getPool() && prevEscRun.getStartTime().compareTo(curEscRun.getStartTime())==0){
            prevEscRun.setConflict(true);
            curEscRun.setConflict(true);
          }
        prevEscRun=curEscRun;
      }
      updateMessage(escRunList.size()+" Escalation Run Events","Debug");
      // The form and conflict filters are applied after conflicts are marked. A conflict with an
      // escalation on another form still flags this run.
      for(APLEscRun aplEscRun:escRunList){
        if (formSelected.equals("All") || aplEscRun.getAPLEsc().getFormList().contains(formSelected)){
          if (controller.escTimelineHasConflictCheckBox.isSelected()){
            //only show entries that have a conflict
            if (aplEscRun.hasConflict()){
              shownList.add(aplEscRun);
            }
          }else{
            shownList.add(aplEscRun);
          }
        }
      }

      // The table is filled and sorted on the FX thread, which draws it. The sort uses whatever
      // sort order the table columns currently have.
      Platform.runLater(() -> {
        controller.escTimelineTable.getItems().setAll(shownList);
        controller.escTimelineTable.sort();
      });
      JavaFXFunctions.resizeColumns(controller.escTimelineTable);
      updateMessage("Ready",null);
    }

  }
  /**
   * Single quotes are doubled for SQL string literals. A null value becomes the text "null".
   */
  private static String sqlText(Object value){
    return String.valueOf(value).replace("'", "''");
  }
  /**
   * Every message updates the task message. Only the levels "Debug", "Info" and "Error" are also
   * logged. A null or unrecognised level is not logged.
   */
  private void updateMessage(String message, String level){
    updateMessage(message);
    if (level!=null){
      switch (level){
      case "Debug":
        logger.debug(message);
        break;
      case "Info":
        logger.info(message);
        break;
      case "Error":
        logger.error(message);
        break;
      }
    }
  }
}
