package com.midanix.dbsize.model;

import com.midanix.MainApp;
import com.midanix.view.MainOverviewController;
import com.bmc.arsys.api.ARException;
import com.bmc.arsys.api.ARServerUser;
import com.bmc.arsys.api.DataType;
import com.bmc.arsys.api.SQLResult;
import com.bmc.arsys.api.ServerInfoMap;
import com.bmc.arsys.api.Value;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;

import org.apache.log4j.Logger;

/**
 * A JavaFX background task that either logs in and gathers table sizes for every form, or gathers
 * date ranges for one form's T table.
 */
public class DBCommands extends Task<Void> {
	// Get log file
	private static Logger logger = Logger.getLogger(MainApp.class);
	// Form to get details for
	private String formName = "";
	private int formID = 0;
	// The MainOverview Controller
	private MainOverviewController controller;
	// Server Connection
	private ARServerUser conn;
	// Holders for the DB type of the server
	private boolean oracle = false;
	private boolean sqlServer = false;
	private boolean postgres = false;
	// To determine if this will be a connect thread or a get details thread
	private boolean initialConnect;
	private SQLResult sqlResult;
	
	/**
	 * Constructor for initial Connect Thread
	 * 
	 * @param controller
	 */
	public DBCommands(MainOverviewController controller, ARServerUser conn) {
		// Only the connect task reports this starting message.
		updateMessage("Starting Connection Process");
		this.initialConnect = true;
		this.controller = controller;
		this.conn = conn;
	}
	
	/**
	 * Constructor for individual form information retrieval threads
	 * 
	 * @param controller
	 */
	public DBCommands(MainOverviewController controller, ARServerUser conn, String formName, int formID) {
		this.initialConnect = false;
		this.controller = controller;
		this.conn = conn;
		this.formName = formName;
		this.formID = formID;
	}
	
	/** 
	 * Handles getting the information for the initial connection.
	 * 
	 * @return	ObservableList of APLDBSizeForms
	 */
	public ObservableList<APLDBSizeForm> getCounts() {
		// The type flags are reset because the same object can be asked for counts more than once.
		this.oracle = false;
		this.sqlServer = false;
		this.postgres = false;
		// The return list
		ObservableList<APLDBSizeForm> recordList = FXCollections.observableArrayList();
		// Int array containing the entries to get from ServerInfo (1 = DB Type)
		int[] siArray = { 1 };
		// Get ServerInfo Map
		ServerInfoMap siMap = null;
		try {
			// The database type chooses which dialect of the size query is used; any failure here
			// ends the whole refresh with null.
			siMap = conn.getServerInfo(siArray);
		} catch (ARException e) {
			logger.error("Unable to get ServerInfo: " + e.getMessage());
			return null;
		}
		// Ensure a returned ServerInfoMap
		if (siMap != null && siMap.size() > 0) {
			// Key 1 is the database type entry requested in siArray.
			String dbType = siMap.get(1).toString();
			// Use the DB Type to determine which version of the getField statement will be used
			if (dbType.contains("SQL Server")) {
				sqlServer = true;
				logger.info("Connected to AR Server on SQL Server");
			} else if (dbType.contains("Oracle")) {
				oracle = true;
				logger.info("Connected to AR Server on Oracle");
			} else if (dbType.contains("PostgreSQL")) {
				postgres = true;
				logger.info("Connected to AR Server on PostgreSQL");
			} else {
				// Only SQL Server, Oracle and PostgreSQL are supported; any other type returns
				// null.
				logger.info("Connected to AR Server on Unknown DB Type: " + dbType);
				return null;
			}
			
			// Get the list of forms (names only)
			List<String> formNameList = null;
			try {
				logger.info("Retrieving list of Forms from the server");
				// Forms are listed from the server API, independent of the SQL metadata fetched
				// below.
				formNameList = conn.getListForm(0, 1025);
				logger.info("List retrieved (" + formNameList.size() + " forms)");
			} catch (ARException e) {
				logger.error("Error retrieving a list of forms: " + e.getMessage());
				return null;
			}
			
			// Get the form metadata
			logger.info("Getting Form Metadata");
			String selectSQL = "select distinct name, schemaid from arschema where schemaType = 1";
			String addendumSQL = "";
			Map<String, Integer> formNameIDMap = new HashMap<String, Integer>();
			int chunkStart = 0;
			int chunkSize = 0;
			int dupCount = 0;
			int totalResults = 0;
			// Using a Do/While statement to get all forms even if they are not "on-chunk" boundaries
			do {
				try {
					String totalSQL = selectSQL + addendumSQL;
					// This may need to be updated later to handle chunking in a smarter way
					SQLResult sqlResult = conn.getListSQL(totalSQL, 0, true);
					totalResults = sqlResult.getTotalNumberOfMatches();
					List<List<Value>> contents = sqlResult.getContents();
					// The size of the first returned chunk is treated as the chunk size for all
					// later passes.
					if (chunkSize == 0) {
						chunkSize = contents.size();
					}
					chunkStart += chunkSize;
					for (List<Value> valueList : contents) {
						String schemaName = valueList.get(0).toString();
						int schemaID = valueList.get(1).getIntValue();
						if (!formNameIDMap.containsKey(schemaName)) {
							formNameIDMap.put(schemaName, schemaID);
						} else {
							dupCount++;
						}
					}
					// Names seen more than once are counted in dupCount, so that map size plus
					// duplicates can reach totalResults and end the loop.
					if (formNameIDMap.size() + dupCount < totalResults) {
						StringBuffer sb = new StringBuffer();
						for (int schemaID : formNameIDMap.values()) {
							sb.append(",'" + schemaID + "'");
						}
						// substring(1) drops the leading comma; for ids 10 and 12 this gives " and
						// schemaid not in ('10','12')".
						addendumSQL = " and schemaid not in (" + sb.toString().substring(1) + ")";
					}
				} catch (ARException e) {
					logger.error("ARException getting Form Metadata: " + e.getMessage());
					return null;
				}
			} while (formNameIDMap.size() + dupCount < totalResults);
			logger.info("Form Metadata Retrieved: " + formNameIDMap.size());
			
			// Get the field metadata
			logger.info("Getting Field Metadata");
			Map<Integer, List<Integer>> formFieldIDMap = new HashMap<Integer, List<Integer>>();
			// Get all relevant fields to be used in looking up column names
			String query = "select distinct a.schemaid, f.fieldID from arschema a inner join field f on a.schemaid = f.schemaId inner join field_attach fa on a.schemaId = fa.schemaId and f.fieldId = fa.fieldId "
					+ "where f.fOption < 4 REPLACEME"
					+ "order by a.schemaid, f.fieldID";
			sqlResult = null;
			// Using a Do/While statement here to Chunk requests
			List<List<Value>> resultValueList = null;
			do {
				// Execute statement
				try {
					boolean first = true;
					// After the first pass, every schema/field pair already collected is excluded,
					// giving "AND NOT ((a.schemaid=S AND (f.fieldID=F1 OR f.fieldID=F2)) OR ...)".
					if (sqlResult != null) {
						String replacement = "AND NOT (";
						for (int schemaID : formFieldIDMap.keySet()) {
							boolean firstField = true;
							if (first) {
								replacement += "(a.schemaid=" + schemaID;
								first = false;
							} else {
								replacement += " OR (a.schemaid=" + schemaID;
							}
							List<Integer> fieldIDList = formFieldIDMap.get(schemaID);
							for (int fieldID : fieldIDList) {
								if (firstField) {
									replacement += " AND (f.fieldID=" + fieldID;
									firstField = false;
								} else {
									replacement += " OR f.fieldID=" + fieldID;
								}
							}
							replacement += "))";
						}
						replacement += ")";
						// REPLACEME sits just before "order by", so the exclusion clause lands
						// inside the WHERE clause.
						String execQuery = query.replaceAll("REPLACEME", replacement);
						logger.debug("SQL: " + execQuery);
						sqlResult = conn.getListSQL(execQuery, 0, true);
					} else {
						String execQuery = query.replaceAll("REPLACEME", "");
						logger.debug("SQL: " + execQuery);
						sqlResult = conn.getListSQL(execQuery, 0, true);
					}
				} catch (ARException e) {
					logger.error("ARException getting Field Metadata: " + e.getMessage());
					return null;
				}
				// Add it to the Map
				if (sqlResult != null) {
					// Update transit List of Values
					resultValueList = sqlResult.getContents();
					// Process list of field metadata
					for (List<Value> rowResults : resultValueList) {
						// No sanity checking is done here as it is expected
						// to be done by the driver/server/database.  If any
						// of these throw errors, go check those systems.
						int schemaID = rowResults.get(0).getIntValue();
						int fieldID = rowResults.get(1).getIntValue();
						// Only process if the fieldID is not already added
						List<Integer> fieldIDList = formFieldIDMap.get(schemaID);
						if (fieldIDList == null) {
							fieldIDList = new ArrayList<Integer>();
						}
						// A field id is added only once per schema, even if a later chunk returns
						// it again.
						if (!fieldIDList.contains(fieldID)) { 
							fieldIDList.add(fieldID);
						}
						formFieldIDMap.put(schemaID, fieldIDList);
					}
				}
			} while (resultValueList.size() > 0);
			logger.info("Field Metadata Retrieved");
			
			// Prepare for querying the DB for information
			logger.info("Getting table counts");
			Map<String, Row> rowMap = new HashMap<String, Row>();
			// The default block size is 8 (KB); it is used unless Oracle reports its own block
			// size.
			int blockSize = 8;
			
			// Prepare the query and query parameters for MS SQL Server
			if (sqlServer) {
				query = "SELECT t.[Name] AS TableName, p.[rows] AS [RowCount], " +
						"SUM(a.total_pages) " +
						"FROM sys.tables t " +
						"INNER JOIN sys.indexes i ON t.OBJECT_ID = i.object_id " +
						"INNER JOIN sys.partitions p ON i.object_id = p.OBJECT_ID AND i.index_id = p.index_id " +
						"INNER JOIN sys.allocation_units a ON p.partition_id = a.container_id " +
						"WHERE t.is_ms_shipped = 0 " +
						"AND i.OBJECT_ID > 255\t" +
						"AND (t.NAME LIKE 'T%' OR t.NAME LIKE 'S%' OR t.NAME LIKE 'H%' OR t.NAME LIKE 'B%')\t" +
						"AND (p.rows > 0 OR a.total_pages > 0) REPLACEME " +
						"GROUP BY t.[Name], p.[Rows]";
			// Prepare the query and query parameters for Oracle
			} else if (oracle) {
				// Get DB Block size for Oracle
				logger.debug("Getting Oracle blocks");
				query = "select distinct bytes/blocks from user_segments";
				try {
					sqlResult = conn.getListSQL(query, 0, false);
					resultValueList = sqlResult.getContents();
					if (resultValueList != null && resultValueList.size() > 0) {
						List<Value> blockValueList = resultValueList.get(0);
						if (blockValueList != null && blockValueList.size() > 0) {
							Value blockValue = blockValueList.get(0);
							if (blockValue != null  && blockValue.getDataType() != DataType.NULL) {
								try {
									// bytes/blocks is the block size in bytes; dividing by 1024
									// gives KB, so 8192 becomes 8.
									blockSize = Integer.parseInt(blockValue.toString().trim())/1024;
									logger.debug("Oracle Block size: " + blockSize);
								} catch (NumberFormatException e) {
									logger.error("Error converting '" + blockValue.toString() + "' to Integer, using default Block Size");
								}
							}
						}
					}
				} catch (ARException e) {
					logger.error("ARException getting DB Block Size: " + e.getMessage());
					return null;
				}
				// Get the connected user
				String owner = null;
				String tablespace = null;
				// If the schema or tablespace lookup fails, owner or tablespace stays null and
				// that filter is left out of the query.
				try {
					sqlResult = conn.getListSQL("select sys_context('userenv','current_schema') from dual", 0, false);
					resultValueList = sqlResult.getContents();
					for (List<Value> resultRowValues : resultValueList) {
						if (resultRowValues.size() > 0) {
							owner = resultRowValues.get(0).toString().trim();
						}
					}
					
					// Get the connected user's default tablespace
					sqlResult = conn.getListSQL("select default_tablespace from user_users", 0, false);
					resultValueList = sqlResult.getContents();
					for (List<Value> resultRowValues : resultValueList) {
						if (resultRowValues.size() > 0) {
							tablespace = resultRowValues.get(0).toString().trim();
						}
					}
				} catch (ARException e) {
					// Do nothing, this is not an end of the world scenario, it will be treated as null
				}
				// Prepare query
				query = "SELECT table_name, num_rows, blocks FROM all_tables WHERE " +
						"(table_name LIKE 'T%' OR table_name LIKE 'S%' OR table_name LIKE 'H%' OR table_name LIKE 'B%') " +
						"AND (num_rows > 0 OR blocks > 0)";
				if (owner != null) {
					query += " AND OWNER = '" + owner + "'";
				}
				if (tablespace != null) {
					query += " AND TABLESPACE_NAME = '" + tablespace + "'";
				}
				query += " REPLACEME";
			// Prepare the query and query parameters for PostgreSQL
			} else if (postgres) {
				query = "select t.table_name, sum(s.n_live_tup), sum(pg_total_relation_size(quote_ident(table_name))) from information_schema.tables t " +
						"inner join pg_stat_user_tables s on t.table_name = s.relname " +
						"where table_schema = 'public'\t" +
						"and (table_type = 'BASE TABLE') " +
						"and (table_name like 't%' or table_name like 'b%' or table_name like 'h%' or table_name like 's%') REPLACEME " +
						"GROUP BY t.table_name";
			}
						
			/**
			 * Do/While loop chunks the returned results.
			 * Each loop iteration performs a query and gathers the
			 * table name, row count and reserved spce (if applicable).
			 * 
			 * The resultValueList size will be updated each iteration,
			 * once it reaches 0 the loop is exited.
			 */
			do {
				// Initialize list
				String executeQuery = "";
				try {
					logger.debug("rowMap Size: " + rowMap.size());
					// After the first pass, tables already in rowMap are excluded so the next
					// query returns only new rows.
					if (rowMap.size() != 0) {
						// Chunking
						List<String> tableNameList = new ArrayList<String>();
						StringBuffer sb = new StringBuffer();
						boolean firstRow = true;
						int count = 0;
						for (String row : rowMap.keySet()) {
							if (firstRow) {
								sb = sb.append("'" + row + "'");
								logger.debug("Append First Row: " + row);
								firstRow = false;
								count++;
							} else if (count < 999) {
								sb = sb.append(",'" + row + "'");
								logger.debug("Append Row: " + row);
								count++;
							} else {
								sb = sb.append(",'" + row + "'");
								logger.debug("Append Row: " + row);
								String tableName = sb.toString();
								logger.debug("TableName: " + tableName);
								tableNameList.add(tableName);
								sb = new StringBuffer();
								count = 0;
								firstRow = true;
							}
						}
						// Pick up anything on the end
						String tableName = sb.toString();
						logger.debug("TableName: " + tableName);
						tableNameList.add(tableName);
						sb.setLength(0);
						// Append tables to be excluded to query
						if (sqlServer) {
							for (String list : tableNameList) {
								sb.append(" AND t.name not in (" + list + ")");
								logger.debug("NOT IN: " + tableName);
							}
						} else if (oracle) {
							for (String list : tableNameList) {
								sb.append(" AND table_name not in (" + list + ")");
								logger.debug("NOT IN: " + tableName);
							}
						} else if (postgres) {
							for (String list : tableNameList) {
								sb.append(" AND t.table_name not in (" + list + ")");
								logger.debug("NOT IN: " + tableName);
							}
						}
						// Execute statement with the NOT IN for the returned table names
						// This statement will be somewhat customized for each DB Type
						executeQuery = query.replace("REPLACEME", sb.toString());
						logger.debug("SQL Being Executed: " + executeQuery);
						sqlResult = conn.getListSQL(executeQuery, 0, false);
						logger.debug("SQL Executed '" + sqlResult.getContents().size() + "' records returned");
					} else {
						executeQuery = query.replaceAll("REPLACEME", "");
						logger.debug("SQL Being Executed: " + executeQuery);
						sqlResult = conn.getListSQL(executeQuery, 0, false);
						logger.debug("SQL Executed '" + sqlResult.getContents().size() + "' records returned");
						
					}
				} catch (ARException e) {
					logger.error("ARException getting space information: " + e.getMessage());
					logger.error("Query Attempted: " + executeQuery);
					return null;
				}
				logger.debug("Processing returned results");
				if (sqlResult != null) {
					// Update transit List of Values
					resultValueList = sqlResult.getContents();
					// Process list of table sizes
					for (List<Value> resultRowValues : resultValueList) {
						if (resultRowValues.size() > 0) {
							String name = resultRowValues.get(0).toString().trim();
							// No sanity checking is done here as it is expected
							// to be done by the above query.  If this does not
							// work a check against that field should be performed.
							int rows = 0;
							if (resultRowValues.size() > 1) {
								Value rowsValue = resultRowValues.get(1);
								if (rowsValue != null && rowsValue.getDataType() != DataType.NULL) {
									rows = rowsValue.getIntValue();
								}
							}
							int reserved = 0;
							if (resultRowValues.size() > 2) {
								Value reservedValue = resultRowValues.get(2);
								logger.debug("Reserved Value: " + name + ": " + reservedValue);
								if (reservedValue != null && reservedValue.getDataType() != DataType.NULL) {
									if (postgres) {
										// PostgreSQL reports bytes, so two divisions by 1024 give
										// MB; 10485760 becomes 10.
										reserved = reservedValue.getIntValue()/1024/1024;
									} else {
										// SQL Server and Oracle report blocks or pages, so count
										// times block size in KB, divided by 1024, gives MB; 2560
										// pages at 8 KB becomes 20.
										reserved = (reservedValue.getIntValue() * blockSize)/1024;
									}
									logger.debug("Adding reserved: " + name + ": " + reserved);
								}
							}
							logger.debug("Table:Rows:Reserved - " + name + ":" + rows + ":" + reserved);
							// Put it all together
							rowMap.put(name,new Row(name,rows,reserved));
						}
					}
				}
			} while (resultValueList.size() > 0);
			
			// Iterate over the form name list
			for (String formName : formNameList) {
				// The name list contains only those forms that are present in
				// the database, so it is safe to create a new APLDBSizeForm
				// object for this one.
				if (formNameIDMap.containsKey(formName)) {
					APLDBSizeForm form = new APLDBSizeForm(formName, formNameIDMap.get(formName));
					// Obtain the T Counts, Sizes for that object
					if (rowMap.containsKey("T" + form.getId()) || rowMap.containsKey("t" + form.getId())) {
						Row row = rowMap.get("T" + form.getId());
						if (row == null) row = rowMap.get("t" + form.getId());
						form.setTCount(row.getRows());
						form.setTSize(row.getReserved());
					}
					// Obtain the S Counts, Sizes for that object
					if (rowMap.containsKey("S" + form.getId()) || rowMap.containsKey("s" + form.getId())) {
						Row row = rowMap.get("S" + form.getId());
						if (row == null) row = rowMap.get("s" + form.getId());
						form.setSCount(row.getRows());
						form.setSSize(row.getReserved());
					}
					// Obtain the H Counts, Sizes for that object
					if (rowMap.containsKey("H" + form.getId()) || rowMap.containsKey("h" + form.getId())) {
						Row row = rowMap.get("H" + form.getId());
						if (row == null) row = rowMap.get("h" + form.getId());
						form.setHCount(row.getRows());
						form.setHSize(row.getReserved());
					}
					// Obtain the B Counts, Sizes for that object
					if (rowMap.containsKey("B" + form.getId()) || rowMap.containsKey("b" + form.getId())) {
						Row row = rowMap.get("B" + form.getId());
						if (row == null) row = rowMap.get("b" + form.getId());
						form.setBCount(row.getRows());
						form.setBSize(row.getReserved());
					}
					// Obtain the BCC Counts, Sizes for that object
					List<Integer> fidList = formFieldIDMap.get(form.getId());
					if (fidList != null && fidList.size() > 0) {
						for (int fid : fidList) {
							// Per-field B...C tables are looked up using the field ids gathered
							// for this form's schema id.
							if (rowMap.containsKey("B" + form.getId() + "C" + fid) || rowMap.containsKey("b" + form.getId() + "c" + fid)) {
								Row row = rowMap.get("B" + form.getId() + "C" + fid);
								if (row == null) row = rowMap.get("b" + form.getId() + "c" + fid);
								form.setBCCount(row.getRows());
								form.setBSize(row.getReserved());
							}
						}
					}
					recordList.add(form);
				}
			}
			logger.info("Form Data Retrieved");
		} else {
			logger.error("Eror retrieving DB Type");
			return null;
		}
		return recordList;
	}
	
	/**
	 * Main call that is handled by the long running thread factory.
	 * If the initialConnect is set, connect to the user specified
	 * ARServer and retrieve the list of forms and their respective
	 * table sizes.
	 * 
	 * Otherwise, get some stats (min/max) for a particular table that
	 * was entered at call time.
	 */
	@Override
	protected Void call() throws Exception {
		// Initial connect
		if (initialConnect) {
			try {
				//perform connection
				updateMessage("Starting server connection process");
				logger.info("Connecting to server '" + conn.getServer() + "'");
				conn.login();
				// A long timeout is set because the size queries can scan many tables.
				conn.setTimeoutLong(3600);
				updateMessage("Logged in, gathering table data");
				// Call the handler to add the forms
				controller.handleDBSizeTableRefresh(getCounts());
			} catch (ARException e) {
				String message = "Error Connecting to Remedy Server: " + e.getMessage();
				updateMessage(message);
				logger.error(message);
			}
		} else {

			String message = "Getting Table Details (this may take some time)";
			logger.debug(message);
			updateMessage(message);
			Map<String, String> formMap = new HashMap<String, String>();
			formMap.put("FormName", formName);
			formMap.put("FormID", String.valueOf(formID));
			// Create date (c3) and modify date (c6) ranges of the form's T table
			String sql = "select min(c3), max(c3), min(c6), max(c6) from T" + formID;
			try {
				sqlResult = conn.getListSQL(sql, 0, false);
			} catch (ARException e) {
				logger.error("Error getting form Details: " + e.getMessage());
				// The dialog is still opened on failure, showing only the name and id.
				controller.openDBSizeFormDetailAlert(formMap);
				return null;
			}
			logger.debug("SQL Executed '" + sqlResult.getContents().size() + "' record(s) returned");
			List<List<Value>> resultList = sqlResult.getContents();
			// Convert into usable deliverable
			SimpleDateFormat format = new SimpleDateFormat("MMM dd yyyy hh:mm:ss aa");
			// MIN CreateDate
			Value minValue = resultList.get(0).get(0);
			if (minValue.getDataType() != DataType.NULL) {
				// Appending "000" turns epoch seconds into milliseconds; 1500000000 becomes
				// 1500000000000.
				Date min = new Date(Long.parseLong(minValue.getIntValue() + "000"));
				formMap.put("Min", format.format(min));
			}
			// MAX CreateDate
			Value maxValue = resultList.get(0).get(1);
			if (maxValue.getDataType() != DataType.NULL) {
				Date max = new Date(Long.parseLong(maxValue.getIntValue() + "000"));
				formMap.put("Max", format.format(max));
			}
			// MIN ModifyDate
			Value minModifyValue = resultList.get(0).get(2);
			if (minModifyValue.getDataType() != DataType.NULL) {
				Date min = new Date(Long.parseLong(minModifyValue.getIntValue() + "000"));
				formMap.put("MinM", format.format(min));
			}
			// MAX ModifyDate
			Value maxModifyValue = resultList.get(0).get(3);
			if (maxModifyValue.getDataType() != DataType.NULL) {
				Date max = new Date(Long.parseLong(maxModifyValue.getIntValue() + "000"));
				formMap.put("MaxM", format.format(max));
			}
			// Load the Dialog
			controller.openDBSizeFormDetailAlert(formMap);
		}
		updateMessage("Ready");
		return null;
	}
	
	/**
	 * Returns stats (form count, total size) for cropped APLDBSizeForm list
	 * 
	 * @param formList - List of APLDBSizeForm objects
	 * @return String - String containing the formatted data
	 */
	public static String getStats(List<?> formList) {
		// Every element must be an APLDBSizeForm, or the cast throws ClassCastException; an empty
		// list gives count 0 and size 0.
		int total = 0;
		for (Object o : formList) {
			APLDBSizeForm form = (APLDBSizeForm) o;
			total += form.getTotalSize();
		}
		return "Form Count: " + APLDBSizeForm.formatInt(formList.size()) + "  DB Size: " + APLDBSizeForm.formatInt(total) + " MB";
	}
}
