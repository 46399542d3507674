/*
 * Shared UI and parsing helpers for the toolbox. Connections and instance records are loaded from
 * the Object table through DBFunctions, deserialized and pushed into JavaFX tables and choice
 * boxes, and rows that fail to deserialize are deleted. The largest routine reads an escalation
 * log line by line, tracking one open run per pool, and returns the finished, leftover and
 * interrupted runs with notes about what it could not observe. Smaller helpers parse log
 * timestamps, generate random strings, show error alerts and format elapsed times.
 */
package com.midanix.functions;

import com.midanix.MainApp;
import com.midanix.connection.model.APLConnection;
import com.midanix.escalation.model.APLEscRun;
import com.midanix.model.APLToolboxConstants;
import com.midanix.model.InstanceRecord;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.control.Alert;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.TableView;

import org.apache.log4j.Logger;

public class ToolboxFunctions {
	private static Logger logger = Logger.getLogger(MainApp.class);
	
	/**
	 * Replaces the table's items with every stored connection in sort order, then rebuilds the
	 * server choice box from the new items.
	 */
	public static void populateConnectionsTable (TableView<APLConnection> connectionTable, ChoiceBox<String> serverChoiceBox) {
		List<Map<String, Object>> connectionMapList = DBFunctions.query("Value", "Object", "type='APLConnection'");
		ObservableList<APLConnection> connectionList = FXCollections.observableArrayList();
		for(Map<String, Object> connectionMap : connectionMapList) {
			try {
				APLConnection connection = (APLConnection) DBFunctions.deserializeObject(connectionMap.get("Value").toString());
				if(connection != null) {
					// A connection saved without an order is placed after those kept so far: with
					// two already kept it gets 3.
					if(connection.getSortOrder() == 0) {
						connection.setSortOrder(connectionList.size() + 1);
					}
					connectionList.add(connection);
				}
			} catch (Exception e) {
				logger.error("Error retrieving APLConnection from DB, removing");
				// A row that cannot be deserialized is deleted by matching its stored value, so it
				// is not read again on the next load.
				DBFunctions.execute("delete from Object where type = 'APLConnection' and value='" + connectionMap.get("Value").toString() + "'");
			}
		}
		Comparator<APLConnection> comparator = Comparator.comparingInt(APLConnection::getSortOrder);
		FXCollections.sort(connectionList, comparator);
		connectionTable.getItems().clear();
		connectionTable.getItems().addAll(connectionList);
		connectionTable.refresh();
		populateConnectionChoiceBox(serverChoiceBox, connectionTable);
	}
	
	/**
	 * Lists every connection name in table order; if several are marked default, the last one is
	 * used.
	 */
	public static void populateConnectionChoiceBox(ChoiceBox<String> serverChoiceBox, TableView<APLConnection> connectionTable) {
		String defaultConnection = null;
		ObservableList<String> nameList = FXCollections.observableArrayList();
		for(APLConnection connection : connectionTable.getItems()) {
			nameList.add(connection.getName());
			if(connection.isDefaultRecord()) {
				defaultConnection = connection.getName();
			}
		}
		String selected = null;
		if(serverChoiceBox.getSelectionModel() != null) {
			selected = serverChoiceBox.getSelectionModel().getSelectedItem();
		}
		serverChoiceBox.setItems(nameList);
		// The selection read before setItems (which clears it) is re-selected; otherwise the
		// default connection is selected, or null when no connection is marked as default.
		if(selected != null) {
			serverChoiceBox.getSelectionModel().select(selected);
		}else {
			serverChoiceBox.getSelectionModel().select(defaultConnection);
		}
	}
	
	/**
	 * Fills irList, which is cleared first and belongs to the caller, with the instance records of
	 * the given type for the connection, sorted by their natural order, and shows each one's
	 * formatted date in the choice box. A null connection leaves both lists untouched.
	 */
	public static void populateInstanceChoiceBox(APLConnection connection, ChoiceBox<String> choiceBox, Date selected, 
			List<InstanceRecord> irList, String type) {
		if(connection != null) {
			irList.clear();
			choiceBox.getItems().clear();
			List<Map<String, Object>> dbResults = DBFunctions.query(
					"value", "Object", "type='" + type + "' and connectionkey='" + connection.getKey() + "'");
			for(Map<String, Object> instance : dbResults) {
				try {
					InstanceRecord ir = (InstanceRecord) DBFunctions.deserializeObject(instance.get("value").toString());
					irList.add(ir);
				} catch (Exception e) {
					logger.error("Error retrieving Instance Record from DB, removing");
					DBFunctions.execute("delete from Object where type='" + type + "' and connectionkey='" + connection.getKey() + 
							"' and value='" + instance.get("value").toString() + "'");
				}
			}
			Collections.sort(irList);
			for(InstanceRecord ir : irList) {
				if(ir != null) {
					choiceBox.getItems().add(ir.getFormattedDate());
					if(selected != null 
							&& APLToolboxConstants.sdFormatYMDHMS.format(selected).equals(ir.getFormattedDate())) {
						// An entry is selected when the selected date, formatted with
						// sdFormatYMDHMS, equals its label.
						choiceBox.getSelectionModel().select(ir.getFormattedDate());
					}
				}
			}
		}
	}
	
	/**
	 * Builds a 30-character string of ASCII letters and digits.
	 */
	public static String randomString() {
		int leftLimit = 48; // numeral '0'
		int rightLimit = 122; // letter 'z'
		int targetStringLength = 30;
		Random random = new Random();
		// Draws code points 48 to 122 and drops 58 to 64 and 91 to 96, the punctuation lying
		// between digits, upper-case and lower-case letters.
		StringBuilder buffer = random.ints(leftLimit, rightLimit + 1)
				.filter(i -> (i <= 57 || i >= 65) && (i <= 90 || i >= 97))
				.limit(targetStringLength)
				.collect(
						StringBuilder::new, 
						StringBuilder::appendCodePoint, 
						StringBuilder::append);
		return buffer.toString();
	}
	
	public static void openAlert(String content) {
		Alert alert = new Alert(Alert.AlertType.ERROR);
		alert.setContentText(content);
		alert.showAndWait();
	}
	
	/**
	 * Parses an escalation log into runs. Each pool has at most one open run in activePoolMap: a
	 * start line opens one, a completion line moves it to the result list, and a new start with a
	 * different name moves the open run to interruptedList. Runs still open at the end are kept
	 * only if they counted records. An IOException is logged, and whatever was collected still
	 * goes through the steps after the read.
	 */
	public static List<APLEscRun> populateEscRunTable(String escRuntimeFileLocation) {
		logger.debug("Starting log file parse");
		List<APLEscRun> aplEscRunList = new ArrayList<APLEscRun>();
		Date firstDate = null;
		Date latestDate = null;
		BufferedReader input;
		try {
			input = new BufferedReader(new FileReader(escRuntimeFileLocation));
			try {
				String line = null;
				Map<Integer, APLEscRun> activePoolMap = new HashMap<Integer, APLEscRun>();
				List<APLEscRun> interruptedList = new ArrayList<APLEscRun>();
				int i = 0;
				while ((line = input.readLine()) != null) {
					i++;
					// formatting
					if (line.startsWith("<ESC")) {
						// Delimiters are rewritten to || so the line splits into tokens; the
						// second-to-last token holds the timestamp and the last the message
						// detail.
						line = line.replace("<ESCL> <", "");
						line = line.replace("> <", "||");
						line = line.replace("> /* ", "||");
						line = line.replace("/* ", "||");
						line = line.replace(">    ", "||");
						line = line.replace(" */", "||");
						String[] tokens = line.split("\\|\\|");
						String user = "";
						String detail = "";
						Date currentDate = null;
						for(String s : tokens) {
							if(s.startsWith("USER")) {
								user = s.split(":")[1].trim();
								break;
							}
						}
						// An unparsable timestamp leaves currentDate null, which leaves the first
						// and latest dates unchanged.
						try {
							currentDate = formatStringToDate(tokens[tokens.length - 2].trim());
						} catch (Exception e) {
						}
						detail = tokens[tokens.length - 1].trim();
						if(currentDate != null) {
							if(latestDate == null || currentDate.getTime() > latestDate.getTime()) {
								latestDate = currentDate;
							}
							if(firstDate == null || currentDate.getTime() < firstDate.getTime() ) {
								firstDate = currentDate;
							}
						}
						// Lines without a pool user go to pool 1. For a user such as 'X (Pool 3)'
						// the number starts six characters after the parenthesis, past '(Pool ',
						// and ends before the closing one, giving 3.
						int pool = 1;
						if(user.contains("Pool")) {
							pool = Integer.valueOf(user.substring(user.indexOf("(") + 6, user.length() - 1));
						}
						APLEscRun poolAPLEscRun = activePoolMap.get(pool);
						// A line for a pool with no open run gets an unnamed placeholder, so
						// counts and errors seen before any start line are still kept.
						if(poolAPLEscRun == null) {
							poolAPLEscRun = new APLEscRun();
							poolAPLEscRun.setPool(pool);
							poolAPLEscRun.setLineNumber(i);
							activePoolMap.put(pool, poolAPLEscRun);
						}
						// Start of an escalation: "ready to fire now" or "running on demand"
						if(detail.contains("ready to fire now") || detail.contains("running on demand")) {
							String escName = null;
							String escFormName = null;
							if(detail.contains("ready to fire now")) {
								// For 'ready to fire now' the name runs from after the first space
								// to ' (enabled)', and the form follows 'fire now on ', 12
								// characters long.
								int firstSpace = detail.indexOf(" ") + 1;
								int index = detail.indexOf(" (enabled)", firstSpace);
								escName = detail.substring(firstSpace, index).replace("\"", "");
								if(escName.contains(" (Overlay Group")) {
									escName = escName.substring(0, escName.indexOf(" (Overlay Group"));
								}
								index = detail.indexOf("fire now on ");
								escFormName = detail.substring(index + 12).replace("\"", "");
							}else if(detail.contains("running on demand")) {
								// For 'running on demand' the name lies between the first quote
								// and ' : running', and the form follows 'on demand on ', 13
								// characters long.
								int firstIndex = detail.indexOf("\"") + 1;
								int secondIndex = detail.indexOf(" : running", firstIndex);
								escName = detail.substring(firstIndex, secondIndex).replace("\"", "");
								if(escName.contains(" (Overlay Group")) {
									escName = escName.substring(0, escName.indexOf(" (Overlay Group"));
								}
								secondIndex = detail.indexOf("on demand on ");
								escFormName = detail.substring(secondIndex + 13).replace("\"", "");
							}
							// A repeated start of the same escalation opens no new run and falls
							// through to the checks below; an unnamed placeholder is replaced
							// without being kept.
							if((poolAPLEscRun.getName() == null || !poolAPLEscRun.getName().equals(escName)) && escName != null && escFormName != null) {
								// Process what currently is inside to list
								if(poolAPLEscRun.getName() != null && !poolAPLEscRun.getName().isEmpty()) {
									poolAPLEscRun.setEndTime(currentDate);
									interruptedList.add(poolAPLEscRun);
									activePoolMap.remove(pool);
								}
								// Add in new entry
								APLEscRun aplEscRun = new APLEscRun();
								aplEscRun.setName(escName);
								aplEscRun.setForm(escFormName);
								aplEscRun.setStartTime(currentDate);
								aplEscRun.setPool(pool);
								aplEscRun.setLineNumber(i);
								activePoolMap.put(pool, aplEscRun);
								continue;
							}
						}
						// if a record succeeded, count it
						if(detail.startsWith("0 : ") || detail.startsWith("0: ")) {
							// Each line whose detail begins with '0 : ' or '0: ' adds one to the
							// open run's record count.
							poolAPLEscRun.incrementCount();
						}
						// Grab the name and form when the start of the escalation wasn't caught
						if(detail.startsWith("Error while performing escalation action")) {
							poolAPLEscRun.setNote("Error Occurred");
							
							if(poolAPLEscRun.getName() == null) {
								// The offsets 17 and 8 skip 'escalation action' and 'on form ',
								// leaving the name and form text.
								int firstIndex = detail.indexOf("escalation action");
								int secondIndex = detail.indexOf(" on form");
								if(firstIndex > 0 && secondIndex > 0) {
									String escName = detail.substring(firstIndex + 17, secondIndex).trim();
									if(escName.contains(" (Overlay Group")) {
										escName = escName.substring(0, escName.indexOf(" (Overlay Group"));
									}
									poolAPLEscRun.setName(escName);
								}
								firstIndex = detail.indexOf("on form ");
								secondIndex = detail.indexOf("for entry");
								if(firstIndex > 0 && secondIndex > 0) {
									String escForm = detail.substring(firstIndex + 8, secondIndex).trim();
									poolAPLEscRun.setForm(escForm);
								}
							}
							
							int index = detail.indexOf("for entry");
							String errorRecord = null;
							if(index > 0) {
								errorRecord = detail.substring(index + 9).trim();
							}
							// The error text is on the following line, which is read here so the
							// loop does not parse it as an entry.
							String errorLine = input.readLine();
							if(errorRecord != null && errorLine != null) {
								poolAPLEscRun.addError(errorRecord, errorLine);
							}
						}
						// complete
						if(poolAPLEscRun.getName() == null && detail.contains("Elapsed time:")) {
							// A completion for a run whose start was missed recovers the name and
							// form from the line and derives the start by subtracting the elapsed
							// seconds: a line at 12:00:10.000 reporting 2.5 seconds gives
							// 12:00:07.500.
							String escName = detail.substring(0, detail.indexOf("\" completed"));
							if(escName.contains("(Overlay Group")) {
								escName = escName.substring(0, escName.indexOf("(Overlay Group"));
							}
							escName = escName.replace("\"", "");
							poolAPLEscRun.setName(escName.trim());
							poolAPLEscRun.setForm(detail.substring(detail.indexOf(" on \"")+5, detail.indexOf("\" (Elapsed time")));
							int startIndex = detail.indexOf("Elapsed time:") + 14;
							int endIndex = detail.indexOf("seconds)");
							long escStartLong = (long) ((currentDate.getTime() - (Double.parseDouble(detail.substring(startIndex, endIndex)) * 1000)));
							poolAPLEscRun.setStartTime(new Date(escStartLong));
							poolAPLEscRun.setNote("Didn't catch Start");
							
							poolAPLEscRun.setNote("Record count incomplete");
						}
						
						// A run ends when the detail names its escalation and form with an elapsed
						// time, or ends with ' completed'; it then leaves the pool map and joins
						// the results.
						if(poolAPLEscRun.getName() != null && !poolAPLEscRun.getName().isEmpty() 
								&& ((detail.contains(poolAPLEscRun.getName()) && detail.contains(poolAPLEscRun.getForm()) && detail.contains("Elapsed time:"))
									|| detail.endsWith(" completed"))) {
							poolAPLEscRun.setEndTime(currentDate);
							poolAPLEscRun.setPool(pool);
							activePoolMap.remove(pool);
							aplEscRunList.add(poolAPLEscRun);
						}
					}
				}
				logger.debug("Cleaning up leftover Escalations");
				// Runs still open are kept only if they counted at least one record; their end is
				// the latest timestamp seen in the file, and unnamed ones are labelled Unknown.
				if(!activePoolMap.isEmpty()) {
					for(APLEscRun aplEscRun : activePoolMap.values()) {
						if(aplEscRun.getRecords() > 0) {
							if(aplEscRun.getName() == null || aplEscRun.getName().isEmpty()) {
								aplEscRun.setName("Unknown");
								aplEscRun.setForm("Unknown");
							}
							aplEscRun.setEndTime(latestDate);
							aplEscRun.setNote("Didn't catch Finish");
							aplEscRun.setNote("End Time Inaccurate");
							aplEscRun.setNote("Record count incomplete");
							aplEscRunList.add(aplEscRun);
							logger.debug("Unknown Esc: " + aplEscRun.getLineNumber());
						}
					}
					activePoolMap.clear();
				}
				// Interrupted runs join the results too, marked as such.
				for(APLEscRun aplEscRun : interruptedList) {
					aplEscRun.setNote("Interrupted");
					aplEscRunList.add(aplEscRun);
				}
				interruptedList.clear();
			} finally {
				input.close();
			}
		} catch (IOException e) {
			logger.error("IOException: " + e.getMessage());
		}
		// Any run without a start, including leftovers opened by a placeholder, takes the earliest
		// timestamp in the file.
		for(APLEscRun aplEscRun : aplEscRunList) {
			if(aplEscRun.getStartTime() == null) {
				aplEscRun.setNote("Didn't catch Start");
				aplEscRun.setNote("Start Time Inaccurate");
				aplEscRun.setNote("Record count incomplete");
				aplEscRun.setStartTime(firstDate);
			}
		}
		// Sort List
		Collections.sort(aplEscRunList, APLEscRun.poolExecutionOrder);
		APLEscRun prevAPLEscRun = null;
		for(APLEscRun aplEscRun : aplEscRunList) {
			// Each run is compared with the run before it on the same pool.
			if(prevAPLEscRun != null && prevAPLEscRun.getPool() == aplEscRun.getPool()) {
				int msRange = 50;
				if(prevAPLEscRun.getEndTime().getTimeInMillis() >= aplEscRun.getStartTime().getTimeInMillis()
						&& prevAPLEscRun.getEndTime().getTimeInMillis() < (aplEscRun.getStartTime().getTimeInMillis() - msRange)) {
					aplEscRun.setNote("Possily Queued");
				}
			}
			// Each failed record adds its own note naming the record.
			Map<String, String> errorMap = aplEscRun.getErrorMap();
			if(!errorMap.isEmpty()) {
				for(String errorRecord : errorMap.keySet()) {
					aplEscRun.setNote("Error Occurred: " + errorRecord);
				}
			}
			prevAPLEscRun = aplEscRun;
		}
		logger.debug("Finished log file parse");
		return aplEscRunList;
	}
	
	/**
	 * Returns null for null input. A fractional part of four digits after the first dot loses its
	 * last digit before parsing with escDateFormat: '10:15:30.1234' becomes '10:15:30.123'.
	 */
	public static Date formatStringToDate(String s) throws ParseException {
		if(s != null) {
			String ms = s.substring(s.indexOf(".") + 1);
			if(ms.length() == 4) {
				s = s.substring(0, s.length()-1);
			}
			SimpleDateFormat formatter = new SimpleDateFormat(APLToolboxConstants.escDateFormat, new Locale(APLToolboxConstants.locale));
			return formatter.parse(s);
		}
		return null;
	}
	
	/**
	 * Formats the current time, to the millisecond, in the default time zone.
	 */
	public static String getNow() {
		Date now = new Date();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		return format.format(now);
	}
	
	public static long startTimer() {
		return System.currentTimeMillis();
	}
	
	/**
	 * Reports the time since start as whole hours plus remaining minutes and seconds: 3,725,000 ms
	 * gives '1 hr, 2 min, 5 sec', prefixed by the timer name and a space when one is given.
	 */
	public static String stopTimer(long start, String timer) {
		long end = System.currentTimeMillis();
		long difference = end-start;
		return ((timer != null ? timer + " " : "") + "Elapsed time: " + String.format("%d hr, %d min, %d sec",
			TimeUnit.MILLISECONDS.toHours(difference),
			TimeUnit.MILLISECONDS.toMinutes(difference) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(difference)),
			TimeUnit.MILLISECONDS.toSeconds(difference) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(difference))));
	}
}
