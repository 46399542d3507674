/*
 * Gathers per-form database size figures from an AR server on a JavaFX background Task and hands
 * the results to the main view controller. The constructor chosen fixes one of three modes that
 * call() dispatches on: a first connection that logs in and loads every form, a refresh that
 * recomputes one form, or a detail lookup that reads the create and modify date ranges of one
 * form's T table. getCounts finds the database type from server info and pages through arschema
 * for form ids and through the field tables for attached field ids. It then pages through the
 * database catalog for row counts and reserved sizes of T, S, H and B tables and folds them into
 * APLDBSizeForm objects. The database-type flags and the sqlResult field are shared by call() and
 * getCounts and overwritten on each run. getStats turns a finished list into a one-line summary.
 */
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
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;

import org.apache.log4j.Logger;

public class DBCommands extends Task<Void> {

	/**
	 * Uses MainApp's logger name rather than this class's, so these messages follow that logger's
	 * configuration.
	 */
	private static Logger logger = Logger.getLogger(MainApp.class);

	/**
	 * AR server session. call() logs it in only in the initial-connect mode; the other modes run
	 * queries on it directly, so it must already be logged in.
	 */
	private ARServerUser conn = null;
	/**
	 * Receives every result: the full table, a one-form replacement list, or the detail map for
	 * the alert.
	 */
	private MainOverviewController controller = null;

	/**
	 * Sums getTotalSize over the list and formats the count and the total. For example, three
	 * forms of 10, 20 and 5 MB give "Form Count: 3" and "DB Size: 35 MB". Each element must be an
	 * APLDBSizeForm or the cast throws ClassCastException. An empty list gives counts of 0.
	 */
	public static String getStats(List<?> recList) {
		int reserved = 0;

		for (Object obj : recList) {
			APLDBSizeForm form = (APLDBSizeForm) obj;

			reserved += form.getTotalSize();
		}

		return "Form Count: " + APLDBSizeForm.formatInt(recList.size())
				+ "  DB Size: " + APLDBSizeForm.formatInt(reserved) + " MB";
	}

	/*
	 * Used when working on a single selected Form
	 */
	private int formID = 0;
	/**
	 * Together with formID, names the one form used by the refresh and detail modes.
	 * getCounts(false) takes them as its only form, and formID picks its tables by name prefix.
	 */
	private String formName = "";

	/**
	 * Database-type flags. getCounts clears all three and sets at most one from the server's DB
	 * type string. The later query building, NOT IN syntax and size conversion branch on them.
	 */
	private boolean oracle = false;
	private boolean sqlServer = false;
	private boolean postgres = false;

	/**
	 * Mode flags. initialConnect is checked before refreshForm in call(), and with both false
	 * call() runs the detail lookup.
	 */
	private boolean initialConnect = false;
	private boolean refreshForm = false;

	/**
	 * Last SQL result, overwritten by every query in call() and getCounts. In the field-metadata
	 * loops its null state marks the first pass.
	 */
	private SQLResult sqlResult = null;

	/**
	 * Initial-connect mode: call() will log in and load all forms.
	 */
	public DBCommands(MainOverviewController controller, ARServerUser conn) {
		// Task.updateMessage may be called from any thread; the message property itself is updated
		// on the JavaFX thread.
		updateMessage("Starting Connection Process");
		this.initialConnect = true;
		this.controller = controller;
		this.conn = conn;
	}

	/**
	 * Single-form mode. With refresh true, call() recomputes this form's sizes; with false it runs
	 * the detail lookup, the same as the four-argument constructor.
	 */
	public DBCommands(MainOverviewController controller, ARServerUser conn,
			String formName, int formID, boolean refresh) {
		this.initialConnect = false;
		this.controller = controller;
		this.conn = conn;
		this.formName = formName;
		this.formID = formID;
		this.refreshForm = refresh;
	}

	/**
	 * Constructor for individual form information retrieval threads
	 * 
	 * @param controller
	 */
	public DBCommands(MainOverviewController controller, ARServerUser conn, String formName, int formID) {
		// refreshForm keeps its default of false, so this constructor always selects the detail
		// lookup.
		this.initialConnect = false;
		this.controller = controller;
		this.conn = conn;
		this.formName = formName;
		this.formID = formID;
	}

	@Override
	protected Void call() throws Exception {
		// Modes are tested in this order, so a true initialConnect ignores refreshForm.
		if (initialConnect) {
			try {
				updateMessage("Starting server connection process");
	
				logger.info("Connecting to server '" + conn.getServer() + "'");
				// An ARException from login or setTimeoutLong ends the task with the error text as
				// its message. getCounts catches its own ARExceptions and returns null instead.
				conn.login();
	
				// Sets the session's long timeout to 3600 before the long catalog queries in
				// getCounts.
				conn.setTimeoutLong(3600);

				updateMessage("Logged in, gathering table data");

				// getCounts(true) loads every form. Its result goes straight to the controller,
				// and that result is null on any failure inside it.
				controller.handleDBSizeTableRefresh(getCounts(true));
				
			} catch (ARException e) {
				// This path returns before the final "Ready" message, so the error text stays as
				// the task's message.
				final String message = "Error Connecting to Remedy Server: "
						+ e.getMessage();
				updateMessage(message);

				logger.error(message);
				return null;
			}
		}

		else if (refreshForm) {
			// getCounts(false) limits every query to formID and returns a one-form list, or null
			// on failure, for the controller to put in place of the selected row.
			controller.handleDBSizeReplaceSelected(getCounts(false));
		} else {
			// Info for Job Details Window
			final String message = "Getting Table Details (this may take some time)";
			logger.debug(message);
			updateMessage(message);
			
			// The map always carries FormName and FormID. Min, Max, MinM and MaxM are added only
			// for non-NULL results, so the alert gets only the keys that have values.
			Map<String, String> fMap = new HashMap<String, String>();
			fMap.put("FormName", formName);
			fMap.put("FormID", String.valueOf(formID));

			// For example, form id 42 gives table T42.
			String tableName = "T" + formID;
			// Create date (c3) and modify date (c6) ranges of the form's T table
			String query = "select min(c3), max(c3), min(c6), max(c6) from " + tableName;
			try {
				sqlResult = conn.getListSQL(query, 0, false);
			} catch (ARException e) {
				logger.error("Error getting form Details: " + e.getMessage());
				// On failure the alert still opens with only the name and id, and the task returns
				// before "Ready".
				controller.openDBSizeFormDetailAlert(fMap);
				return null;
			}

			logger.debug("SQL Executed '" + sqlResult.getContents().size()
					+ "' record(s) returned");

			List<List<Value>> returnList = sqlResult.getContents();
			// hh with aa gives a 12-hour clock with an AM/PM marker, using the default time zone
			// and locale.
			SimpleDateFormat sdf = new SimpleDateFormat("MMM dd yyyy hh:mm:ss aa");

			// An aggregate without GROUP BY returns exactly one row; column 0 is min(c3), column 1
			// is max(c3), columns 2 and 3 are min(c6) and max(c6).
			Value minValue = returnList.get(0).get(0);
			if (minValue.getDataType() != DataType.NULL) {
				// The value is treated as epoch seconds. Appending "000" to its digits multiplies
				// it by 1000 into milliseconds, so 86400 becomes 86400000.
				java.util.Date date = new java.util.Date(Long.parseLong(minValue
						.getIntValue() + "000"));
				fMap.put("Min", sdf.format(date));
			}

			Value maxValue = returnList.get(0).get(1);
			if (maxValue.getDataType() != DataType.NULL) {
				java.util.Date date = new java.util.Date(Long.parseLong(maxValue
						.getIntValue() + "000"));
				fMap.put("Max", sdf.format(date));
			}

			// Columns 2 and 3 get the same seconds-to-milliseconds conversion as the create dates.
			Value minModifyValue = returnList.get(0).get(2);
			if (minModifyValue.getDataType() != DataType.NULL) {
				java.util.Date date = new java.util.Date(Long.parseLong(minModifyValue
						.getIntValue() + "000"));
				fMap.put("MinM", sdf.format(date));
			}

			Value maxModifyValue = returnList.get(0).get(3);
			if (maxModifyValue.getDataType() != DataType.NULL) {
				java.util.Date date = new java.util.Date(Long.parseLong(maxModifyValue
						.getIntValue() + "000"));
				fMap.put("MaxM", sdf.format(date));
			}
			
			// Called on the thread running call(), with whatever keys were filled above.
			controller.openDBSizeFormDetailAlert(fMap);
		}

		// Reached after a successful initial load, after a refresh, and after a successful detail
		// lookup.
		updateMessage("Ready");
		
		return null;
	}

	@SuppressWarnings("unchecked")
	public ObservableList<APLDBSizeForm> getCounts(boolean getAll) {
		// Cleared first so a type found by an earlier call on this instance cannot carry over into
		// this one.
		oracle = false;
		sqlServer = false;
		postgres = false;

		ObservableList<APLDBSizeForm> recordList = FXCollections.observableArrayList();

		// nameList sets the output order, nameIdMap maps form names to schema ids, and
		// formFieldIdMap maps schema ids to field ids that are later tried as B<id>C<field> table
		// names.
		List<String> nameList = new ArrayList<String>();
		Map<String, Integer> nameIdMap = new HashMap<String, Integer>();
		Map<Integer, List<Integer>> formFieldIdMap = new HashMap<Integer, List<Integer>>();

		ServerInfoMap siMap = null;

		/*
		 * 1 - DB Type
		 */
		int[] serverInfoIds = new int[1];
		serverInfoIds[0] = 1;

		try {
			siMap = conn.getServerInfo(serverInfoIds);
		} catch (ARException e) {
			logger.error("Unable to get ServerInfo: " + e.getMessage());
			return null;
		}

		if (siMap != null && siMap.size() > 0) {
			// The type string is matched by substring in this order. Any other type returns null
			// before any form work.
			String dbType = siMap.get(1).toString();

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
				logger.info("Connected to AR Server on Unknown DB Type: "
						+ dbType);
				return null;
			}

			/*
			 * Get form Metadata from AR
			 */
			if (getAll) {
				try {
					logger.info("Retrieving list of Forms from the server");

					// The order of these names becomes the order of the output list. Names with no
					// arschema match are dropped at the end.
					nameList = conn.getListForm(0, 1025);

					logger.info("List retrieved (" + nameList.size()
							+ " forms)");

				} catch (ARException e) {
					logger.error("Error retrieving a list of forms: "
							+ e.getMessage());
					return null;
				}

				logger.info("Getting Form Metadata");

				boolean done = false;
				// distinct collapses repeated name and id pairs. The addendum is appended after
				// the WHERE clause on later passes.
				String query = "select distinct name, schemaid from arschema where schemaType = 1";
				String addendum = "";
				int chunkOffset = 0;
				int totalCount = 0;
				int recordNum = 0;
				// Counts names that appear more than once in the arschema
				// table
				int dupNum = 0;

				// Pages through arschema until the names kept plus the duplicates seen reach the
				// largest total match count reported. For example, with 2500 matches and 2000 rows
				// per pass, the first pass leaves 2000 < 2500 and adds a NOT IN of those 2000 ids.
				// The second pass returns the other 500, and 2500 ends the loop.
				do {
					try {
						SQLResult result = conn.getListSQL(query + addendum, 0,
								true);

						// Later passes exclude the ids already seen, so only the first pass counts every match.
						totalCount = Math.max(totalCount, result.getTotalNumberOfMatches());

						List<List<Value>> resultList = result.getContents();

						if (chunkOffset == 0) {
							// The size of the first chunk is used as the
							// chunk size
							recordNum = resultList.size();
						}

						chunkOffset += recordNum;

						for (List<Value> rList : resultList) {
							String formName = rList.get(0).toString();
							int formId = rList.get(1).getIntValue();

							// A name seen again keeps its first schema id. The extra row only
							// raises dupNum, so the end test can still reach the total.
							if (!nameIdMap.containsKey(formName)) {
								nameIdMap.put(formName, formId);
							} else {
								dupNum++;
							}
						}

						if ((nameIdMap.size() + dupNum) >= totalCount) {
							done = true;
						} else {
							// If All rows have not been retrieved try again,
							// but exclude the previous returned rows
							StringBuffer excludedIds = new StringBuffer();

							// Every kept id is excluded, quoted as a string literal. substring(1)
							// drops the leading comma, so ids 5 and 7 give "and schemaid not in
							// ('5','7')".
							for (Integer nameID : nameIdMap.values()) {
								excludedIds.append(",'" + nameID + "'");
							}

							addendum = " and schemaid not in ("
									+ excludedIds.toString().substring(1) + ")";
						}

					} catch (ARException e) {
						logger.error("ARException getting Form Metadata: "
								+ e.getMessage());
						return null;
					}
				} while (!done);

				logger.info("Form Metadata Retrieved: " + nameIdMap.size());

			} else {
				// Refresh of a single form, the Name and ID have already been
				// set
				nameIdMap.put(formName, formID);
				// With getAll false no server lookup runs here. The output will hold just this
				// form, using the name and id given to the constructor.
				nameList.add(formName);
			}

			/*
			 * Field Metadata
			 */
			logger.info("Getting Field Metadata");

			// Lists each schema id and field id pair that has a field_attach row and fOption below
			// 4. The REPLACEME token is later replaced by the schema filter and by the exclusion
			// of pairs already read.
			String query = "select distinct a.schemaid, f.fieldID from arschema a"
					+ " inner join field f on a.schemaid = f.schemaId"
					+ " inner join field_attach fa on a.schemaId = fa.schemaId and f.fieldId = fa.fieldId"
					+ " where f.fOption < 4 REPLACEME order by a.schemaid, f.fieldID";

			// Reset so the first pass runs the plain query. A leftover result from an earlier
			// query would make the first pass build "AND NOT ()" from the still-empty map.
			sqlResult = null;
			List<List<Value>> resultList = null;

			/*
			 * Repeat until no more fields are returned, excluding the fields
			 * already retrieved on each further call
			 */
			do {
				try {
					boolean first = true;
					if (sqlResult != null) {
						/*
						 * Exclude the fields already retrieved for each schema
						 */
						String fieldReplacement = "AND NOT (";

						// Builds, for schema 5 with fields 1 and 2 and schema 7 with field 3: AND
						// NOT ((a.schemaid=5 AND (f.fieldID=1 OR f.fieldID=2)) OR (a.schemaid=7
						// AND (f.fieldID=3))). A map entry is only created when a field is added,
						// so each group has at least one field and closes with "))".
						Iterator<Integer> itA = formFieldIdMap.keySet()
								.iterator();

						while (itA.hasNext()) {
							// Get the schemaID
							int sID = itA.next();
							boolean firstField = true;

							if (first) {
								fieldReplacement += "(a.schemaid=" + sID;
								first = false;
							} else {
								fieldReplacement += " OR (a.schemaid=" + sID;
							}

							// Add the fields already retrieved for this
							// schemaID
							List<Integer> recFieldIDList = formFieldIdMap
									.get(sID);

							Iterator<Integer> itB = recFieldIDList.iterator();

							while (itB.hasNext()) {
								String fieldClause = "";
								int fID = itB.next();

								if (firstField) {
									fieldClause = " AND (f.fieldID="
											+ fID;

									firstField = false;
								} else {
									fieldClause = " OR f.fieldID=" + fID;
								}

								fieldReplacement = fieldReplacement + fieldClause;
							}

							fieldReplacement = fieldReplacement + "))";
						}

						fieldReplacement = fieldReplacement + ")";

						String queryExec = "";

						// For a single form the schema filter comes before the exclusion, for
						// example "AND a.schemaid = 42 AND NOT (...)".
						if (getAll) {
							queryExec = query.replaceAll("REPLACEME",
									fieldReplacement);
						} else {
							queryExec = query.replaceAll("REPLACEME",
									"AND a.schemaid = " + formID + " "
											+ fieldReplacement);
						}

						logger.debug("SQL: " + queryExec);

						sqlResult = conn.getListSQL(queryExec, 0, true);
					} else {
						String queryExec = "";

						if (getAll) {
							queryExec = query.replaceAll("REPLACEME", "");
						} else {
							queryExec = query.replaceAll("REPLACEME",
									"AND a.schemaid = " + formID);
						}

						logger.debug("SQL: " + queryExec);

						sqlResult = conn.getListSQL(queryExec, 0, true);
					}

				} catch (ARException e) {
					logger.error("ARException getting Field Metadata: "
							+ e.getMessage());
					return null;
				}

				if (sqlResult != null) {
					resultList = sqlResult.getContents();

					for (List<Value> fieldList : resultList) {
						int schemaID = fieldList.get(0).getIntValue();
						int fieldID = fieldList.get(1).getIntValue();

						// Field lists are per schema id. contains() keeps each field id once
						// across passes, so a repeated row cannot grow the exclusion clause.
						List<Integer> recFieldIDList = formFieldIdMap.get(schemaID);

						if (recFieldIDList == null) {
							recFieldIDList = new ArrayList<Integer>();
						}

						if (!recFieldIDList.contains(fieldID)) {
							recFieldIDList.add(fieldID);
						}

						formFieldIdMap.put(schemaID, recFieldIDList);
					}
				}

			} while (resultList.size() > 0);

			logger.info("Field Metadata Retrieved");
			/*
			 * Table Info
			 */
			logger.info("Getting table counts");

			// Keyed by table name exactly as the database returns it, trimmed. It gathers every
			// table seen across the paging passes.
			Map<String, Row> rowMap = new HashMap<String, Row>();

			// Kilobytes per block or page. SQL Server keeps 8, Oracle replaces it from
			// user_segments, and PostgreSQL sizes do not use it.
			int blockSize = 8; // in KB Reasonable Default

			/*
			 * Create the Query for each type of DB
			 */
			if (sqlServer) {
				// Sums allocation-unit pages per table name and row count. REPLACEME takes the NOT
				// IN clauses before the GROUP BY, and each page is later counted as blockSize KB.
				query = "SELECT t.[Name] AS TableName, p.[rows] AS [RowCount], SUM(a.total_pages) FROM sys.tables t"
						+ " INNER JOIN sys.indexes i ON t.OBJECT_ID = i.object_id"
						+ " INNER JOIN sys.partitions p ON i.object_id = p.OBJECT_ID AND i.index_id = p.index_id"
						+ " INNER JOIN sys.allocation_units a ON p.partition_id = a.container_id"
						+ " WHERE t.is_ms_shipped = 0 AND i.OBJECT_ID > 255";
				if (getAll) {
					query += "\tAND (t.NAME LIKE 'T%' OR t.NAME LIKE 'S%' OR t.NAME LIKE 'H%' OR t.NAME LIKE 'B%')";
				} else {
					// A single form's tables are matched by prefix, so form 42 matches names
					// starting with T42, S42, H42 or B42.
					query += "\tAND (t.NAME LIKE 'T" + formID
							+ "%' OR t.NAME LIKE 'S" + formID
							+ "%' OR t.NAME LIKE 'H" + formID
							+ "%' OR t.NAME LIKE 'B" + formID + "%')";
				}
				query += "\tAND (p.rows > 0 OR a.total_pages > 0) REPLACEME GROUP BY t.[Name], p.[Rows]";

			} else if (oracle) {
				logger.debug("Getting Oracle blocks");
				// bytes/blocks gives bytes per block. Only the first row is read, and dividing by
				// 1024 gives KB, so 8192 gives 8.
				query = "select distinct bytes/blocks from user_segments";

				try {
					sqlResult = conn.getListSQL(query, 0, false);

					resultList = sqlResult.getContents();

					if (resultList != null && resultList.size() > 0) {
						List<Value> valueList = resultList.get(0);

						if (valueList != null && valueList.size() > 0) {
							Value value = valueList.get(0);

							if (value != null
									&& value.getDataType() != DataType.NULL) {
								try {
									blockSize = Integer.parseInt(value
											.toString().trim()) / 1024;
									logger.debug("Oracle Block size: "
											+ blockSize);
								} catch (NumberFormatException e) {
									// A value that does not parse as an integer, such as a
									// fractional quotient, leaves blockSize at 8.
									logger.error("Error converting '"
											+ value.toString()
											+ "' to Integer, using default Block Size");
								}
							}
						}
					}
				} catch (ARException e) {
					logger.error("ARException getting DB Block Size: "
							+ e.getMessage());
					return null;
				}

				// owner and tableSpace narrow all_tables to the session's current schema and
				// default tablespace. Any lookup that fails or is not reached leaves its value
				// null, and that filter is then left out.
				String owner = null;
				String tableSpace = null;

				try {
					sqlResult = conn
							.getListSQL(
									"select sys_context('userenv','current_schema') from dual",
									0, false);

					resultList = sqlResult.getContents();

					// If several rows come back, the last one wins.
					for (List<Value> valueList : resultList) {
						if (valueList.size() > 0) {
							owner = valueList.get(0).toString().trim();
						}
					}

					sqlResult = conn
							.getListSQL(
									"select default_tablespace from user_users",
									0, false);

					resultList = sqlResult.getContents();

					for (List<Value> valueList : resultList) {
						if (valueList.size() > 0) {
							tableSpace = valueList.get(0).toString().trim();
						}
					}

				} catch (ARException e) {

				}

				// num_rows and blocks in all_tables are optimizer statistics, so they reflect the
				// last statistics gathering.
				query = "SELECT table_name, num_rows, blocks FROM all_tables WHERE ";

				if (getAll) {
					query += "(table_name LIKE 'T%'"
							+ " OR table_name LIKE 'S%'"
							+ " OR table_name LIKE 'H%'"
							+ " OR table_name LIKE 'B%')";
				} else {
					query += "(table_name LIKE 'T" + formID + "%'"
							+ " OR table_name LIKE 'S" + formID + "%'"
							+ " OR table_name LIKE 'H" + formID + "%'"
							+ " OR table_name LIKE 'B" + formID + "%')";
				}

				query += " AND (num_rows > 0 OR blocks > 0)";

				if (owner != null) {
					query += " AND OWNER = '" + owner + "'";
				}

				if (tableSpace != null) {
					query += " AND TABLESPACE_NAME = '" + tableSpace + "'";
				}

				query += " REPLACEME";

			} else if (postgres) {
				// Use ANALYZE <tablename> to get updated statistics
				query = "select t.table_name, sum(s.n_live_tup), sum(pg_total_relation_size(quote_ident(table_name)))"
						+ " from information_schema.tables t"
						+ " inner join pg_stat_user_tables s on t.table_name = s.relname"
						+ " where table_schema = 'public'"
						+ "\tand (table_type = 'BASE TABLE')"
						+ " and ";

				// PostgreSQL table names are selected in lower case. pg_total_relation_size
				// returns bytes including indexes and TOAST data, which are converted to MB below.
				if (getAll) {
					query += "(table_name like 't%' or table_name like 'b%' or table_name like 'h%' or table_name like 's%')";
				} else {
					query += "(table_name like 't" + formID + "%' or table_name like 'b" + formID
							+ "%' or table_name like 'h" + formID + "%' or table_name like 's" + formID + "%')";
				}

				// GROUP BY sums the statistics rows for each name into one row.
				query += " REPLACEME GROUP BY t.table_name";
			}

			/*
			 * The work of the SQL Query
			 */
			boolean done = false;
			// Holds the last query text so the error log can show it.
			String exec = "";
			// Pages through the catalog. The first pass runs the query unfiltered, each later pass
			// excludes every table already in rowMap, and the loop stops once a pass returns no
			// rows.
			do {
				try {
					
					if (logger.isDebugEnabled()) {
						logger.debug("rowMap Size: " + rowMap.size());
					}
					
					// Splits the known names into groups of 1000 quoted names. The first name sets
					// recCount to 1, and the else-if branch appends until recCount reaches 999.
					// The next name, the 1000th, closes the group. For example, 2500 names make
					// groups of 1000, 1000 and 500, which become three NOT IN clauses joined by
					// AND.
					if (rowMap.size() != 0) {
						List<String> nameNotInList = new ArrayList<String>();

						StringBuffer sb = new StringBuffer();
						boolean firstRec = true;
						int recCount = 0;
						for (String tableName : rowMap.keySet()) {

							if (firstRec) {
								sb.append("'" + tableName + "'");

								if (logger.isDebugEnabled()) {
									logger.debug("Append First Row: " + tableName);
								}

								firstRec = false;
								recCount++;

							} else if (recCount < 999) {
								sb.append(",'" + tableName + "'");

								if (logger.isDebugEnabled()) {
									logger.debug("Append Row: " + tableName);
								}

								recCount++;

							} else {
								sb.append(",'" + tableName + "'");

								if (logger.isDebugEnabled()) {
									logger.debug("Append Row: " + tableName);
								}

								String val = sb.toString();

								if (logger.isDebugEnabled()) {
									logger.debug("TableName: " + val);
								}

								nameNotInList.add(val);

								sb = new StringBuffer();
								recCount = 0;
								firstRec = true;
							}
						}

						String val = sb.toString();

						if (logger.isDebugEnabled()) {
							logger.debug("TableName: " + val);
						}

						// An exact multiple of 1000 leaves nothing over
						if (sb.length() > 0) {
							nameNotInList.add(val);
						}

						// Reused to build the AND ... not in (...) clauses, with column names that
						// fit each database's query.
						sb.setLength(0);

						// The IN clause has a 1,000 item limit so split it up if
						// needed
						if (sqlServer) {
							for (String subItem : nameNotInList) {
								sb.append(" AND t.name not in (" + subItem
										+ ")");

								if (logger.isDebugEnabled()) {
									logger.debug("NOT IN: " + val);
								}
							}
						} else if (oracle) {
							for (String subItem : nameNotInList) {
								sb.append(" AND table_name not in ("
										+ subItem + ")");

								if (logger.isDebugEnabled()) {
									logger.debug("NOT IN: " + val);
								}
							}
						} else if (postgres) {
							for (String subItem : nameNotInList) {
								sb.append(" AND t.table_name not in ("
										+ subItem + ")");

								if (logger.isDebugEnabled()) {
									logger.debug("NOT IN: " + val);
								}
							}
						}

						// Every database-specific query keeps the REPLACEME token in its WHERE
						// clause, so the exclusions land before any GROUP BY.
						exec = query.replace("REPLACEME", sb.toString());

						logger.debug("SQL Being Executed: " + exec);

						sqlResult = conn.getListSQL(exec, 0, false);

						logger.debug("SQL Executed '"
								+ sqlResult.getContents().size()
								+ "' records returned");
					} else {
						// First pass: the token is removed and the whole filtered catalog list is
						// read.
						exec = query.replaceAll("REPLACEME", "");

						logger.debug("SQL Being Executed: " + exec);

						sqlResult = conn.getListSQL(exec, 0, false);

						logger.debug("SQL Executed '"
								+ sqlResult.getContents().size()
								+ "' records returned");
					}

				} catch (ARException e) {
					logger.error("ARException getting space information: "
							+ e.getMessage());
					logger.error("Query Attempted: " + exec);
					return null;
				}

				logger.debug("Processing returned results");
				if (sqlResult != null) {
					resultList = sqlResult.getContents();

					if (resultList == null || resultList.size() <= 0) {
						done = true;
						logger.debug("No Results to process");
					} else {
						// Each row is name, row count and size. A missing or NULL column leaves
						// that value at 0.
						for (List<Value> row : resultList) {
							if (row.size() > 0) {
								String table = row.get(0).toString().trim();

								int rowCount = 0;

								if (row.size() > 1) {
									Value rowCountVal = row.get(1);

									if (rowCountVal != null
											&& rowCountVal.getDataType() != DataType.NULL) {
										rowCount = rowCountVal.getIntValue();
									}
								}

								int reserved = 0;

								if (row.size() > 2) {
									Value sizeVal = row.get(2);

									if (logger.isDebugEnabled()) {
										logger.debug("Space Reserved Value: " + table + ": " + sizeVal);
									}

									if (sizeVal != null
											&& sizeVal.getDataType() != DataType.NULL) {
										//Postgres is calculated in bytes
										if (postgres) {
											// PostgreSQL sizes are bytes, so two divisions by 1024
											// give whole MB; for example, 5242880 gives 5. The
											// long is narrowed to int only after dividing.
											reserved = (int) (Long.parseLong(sizeVal.toString().trim())
												/ 1024 / 1024);
										} else {
											// Other databases give blocks or pages, which are
											// multiplied by blockSize KB and divided by 1024. For
											// example, 2560 pages × 8 / 1024 = 20 MB. Integer
											// division rounds down, so 100 pages give 0.
											reserved = sizeVal.getIntValue()
													* blockSize / 1024;
										}	

										if (logger.isDebugEnabled()) {
                                            logger.debug("Adding Space Reserved: " + table + ": " + reserved);
                                        }
									}
								}

								if (logger.isDebugEnabled()) {
									logger.debug("Table:Rows:Reserved - "
											+ table + ":" + rowCount + ":"
											+ reserved);
								}

								// A table returned again replaces its earlier entry.
								rowMap.put(table, new Row(table, rowCount,
										reserved));
							}
						}
					}
				} else {
					done = true;
					logger.debug("No Results to process");
				}
			} while (!done);

			// Output follows nameList order and includes only names that have a schema id. A form
			// with no matching table keeps the values its constructor sets.
			for (String formFldName : nameList) {
				if (nameIdMap.containsKey(formFldName)) {
					APLDBSizeForm form = new APLDBSizeForm(formFldName,
							nameIdMap.get(formFldName));

					// Both spellings are tried because the PostgreSQL query selects lower-case
					// names and the others use upper-case patterns. The upper-case entry is looked
					// up first.
					if (rowMap.containsKey("T" + form.getId())
							|| rowMap.containsKey("t" + form.getId())) {
						Row row = rowMap.get("T" + form.getId());

						if (row == null)
							row = rowMap.get("t" + form.getId());

						form.setTCount(row.getRows());
						form.setTSize(row.getReserved());
					}

					if (rowMap.containsKey("S" + form.getId())
							|| rowMap.containsKey("s" + form.getId())) {
						Row row = rowMap.get("S" + form.getId());

						if (row == null)
							row = rowMap.get("s" + form.getId());

						form.setSCount(row.getRows());
						form.setSSize(row.getReserved());
					}

					if (rowMap.containsKey("H" + form.getId())
							|| rowMap.containsKey("h" + form.getId())) {
						Row row = rowMap.get("H" + form.getId());

						if (row == null)
							row = rowMap.get("h" + form.getId());

						form.setHCount(row.getRows());
						form.setHSize(row.getReserved());
					}

					if (rowMap.containsKey("B" + form.getId())
							|| rowMap.containsKey("b" + form.getId())) {
						Row row = rowMap.get("B" + form.getId());

						if (row == null)
							row = rowMap.get("b" + form.getId());

						form.setBCount(row.getRows());
						form.setBSize(row.getReserved());
					}

					// Field ids from the field metadata give candidate table names, such as B42C7
					// for form 42 and field 7.
					List<Integer> fidList = formFieldIdMap.get(form.getId());

					if (fidList != null && fidList.size() > 0) {
						for (int fid : fidList) {
							if (rowMap.containsKey("B" + form.getId() + "C"
									+ fid)
									|| rowMap.containsKey("b" + form.getId()
											+ "c" + fid)) {
								Row row = rowMap.get("B" + form.getId() + "C"
										+ fid);

								if (row == null)
									row = rowMap.get("b" + form.getId() + "c"
											+ fid);

								form.setBCCount(row.getRows());
								form.setBSize(row.getReserved());
							}
						}
					}

					recordList.add(form);
				}
			}

			logger.info("Form Data Retrieved");

			// Non-null only on this path; every failure above returns null.
			return recordList;

		} else {
			// Reached when getServerInfo returns null or an empty map.
			logger.error("Eror retrieving DB Type");

			return null;
		}
	}

	/** 
	 * Handles getting the information for the initial connection.
	 * 
	 * @return	ObservableList of APLDBSizeForms
	 */
	public ObservableList<APLDBSizeForm> getCounts() {
		// Follows the same steps as getCounts(true) for every form, with its own local maps. Only
		// the DB-type flags and sqlResult are shared with the rest of the class, so the flags are
		// cleared first.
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
			siMap = conn.getServerInfo(siArray);
		} catch (ARException e) {
			logger.error("Unable to get ServerInfo: " + e.getMessage());
			return null;
		}
		// Ensure a returned ServerInfoMap
		if (siMap != null && siMap.size() > 0) {
			// Matched in the same order as getCounts(boolean). An unknown type returns null.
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
				logger.info("Connected to AR Server on Unknown DB Type: " + dbType);
				return null;
			}
			
			// Get the list of forms (names only)
			List<String> formNameList = null;
			try {
				logger.info("Retrieving list of Forms from the server");
				// The order of these names becomes the order of the output list.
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
					// Later passes exclude the ids already seen, so only the first pass counts every match.
					totalResults = Math.max(totalResults, sqlResult.getTotalNumberOfMatches());
					List<List<Value>> contents = sqlResult.getContents();
					if (chunkSize == 0) {
						chunkSize = contents.size();
					}
					chunkStart += chunkSize;
					for (List<Value> valueList : contents) {
						String schemaName = valueList.get(0).toString();
						int schemaID = valueList.get(1).getIntValue();
						// A duplicate name keeps its first id and adds to dupCount, so the end
						// test can reach totalResults.
						if (!formNameIDMap.containsKey(schemaName)) {
							formNameIDMap.put(schemaName, schemaID);
						} else {
							dupCount++;
						}
					}
					// The exclusion is rebuilt only while rows remain. It lists every kept id, for
					// example "and schemaid not in ('5','7')".
					if (formNameIDMap.size() + dupCount < totalResults) {
						StringBuffer sb = new StringBuffer();
						for (int schemaID : formNameIDMap.values()) {
							sb.append(",'" + schemaID + "'");
						}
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
			// Maps each schema id to the field ids used to look for B<id>C<field> tables.
			Map<Integer, List<Integer>> formFieldIDMap = new HashMap<Integer, List<Integer>>();
			// Get all relevant fields to be used in looking up column names
			String query = "select distinct a.schemaid, f.fieldID from arschema a inner join field f on a.schemaid = f.schemaId inner join field_attach fa on a.schemaId = fa.schemaId and f.fieldId = fa.fieldId "
					+ "where f.fOption < 4 REPLACEME"
					+ "order by a.schemaid, f.fieldID";
			// Cleared so the first pass runs the query without an exclusion clause.
			sqlResult = null;
			// Using a Do/While statement here to Chunk requests
			List<List<Value>> resultValueList = null;
			do {
				// Execute statement
				try {
					boolean first = true;
					if (sqlResult != null) {
						// Same shape as in getCounts(boolean): one (a.schemaid=N AND
						// (f.fieldID=... OR ...)) group per schema, all inside AND NOT (...).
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
						// A schema's list is created with its first field and stored back into the
						// map below.
						if (fieldIDList == null) {
							fieldIDList = new ArrayList<Integer>();
						}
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
			// Filled across the paging passes and keyed by trimmed table name.
			Map<String, Row> rowMap = new HashMap<String, Row>();
			// KB per block; only the Oracle branch changes it.
			int blockSize = 8;
			
			// Prepare the query and query parameters for MS SQL Server
			if (sqlServer) {
				// Same catalog query as getCounts(true), over every T, S, H and B table. Pages are
				// converted using blockSize 8.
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
									// Bytes per block over 1024 gives KB, so 8192 gives 8. A value
									// that is not an integer keeps the default of 8.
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
				// Each filter is added only if its lookup succeeded.
				if (owner != null) {
					query += " AND OWNER = '" + owner + "'";
				}
				if (tablespace != null) {
					query += " AND TABLESPACE_NAME = '" + tablespace + "'";
				}
				query += " REPLACEME";
			// Prepare the query and query parameters for PostgreSQL
			} else if (postgres) {
				// Names are matched in lower case, and sizes come back in bytes.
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
					// Groups close on the 1000th name: count reaches 999 after 999 names, and the
					// next name flushes the group. So 1500 names give groups of 1000 and 500.
					if (rowMap.size() != 0) {
						// Chunking
						List<String> tableNameList = new ArrayList<String>();
						StringBuffer sb = new StringBuffer();
						boolean firstRow = true;
						int count = 0;
						for (String row : rowMap.keySet()) {
							if (firstRow) {
								sb.append("'" + row + "'");
								logger.debug("Append First Row: " + row);
								firstRow = false;
								count++;
							} else if (count < 999) {
								sb.append(",'" + row + "'");
								logger.debug("Append Row: " + row);
								count++;
							} else {
								sb.append(",'" + row + "'");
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
						if (sb.length() > 0) {
							tableNameList.add(tableName);
						}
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
						// First pass: the token is removed and the whole filtered catalog list is
						// read.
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
										// Bytes to whole MB, so 3145728 gives 3.
										reserved = (int) (Long.parseLong(reservedValue.toString().trim())/1024/1024);
									} else {
										// Blocks or pages times KB per block, over 1024, rounded
										// down. For example, 1280 × 8 / 1024 = 10.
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
					// A form whose name has no schema id is skipped. One with no matching tables
					// keeps its constructor's values.
					APLDBSizeForm form = new APLDBSizeForm(formName, formNameIDMap.get(formName));
					// Obtain the T Counts, Sizes for that object
					if (rowMap.containsKey("T" + form.getId()) || rowMap.containsKey("t" + form.getId())) {
						// Upper case is tried first, and the lower-case lookup covers PostgreSQL
						// names.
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
							// Looks for one table per attached field, named B<form id>C<field id>
							// or its lower-case form.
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
		// Reached only after the list is built, since the failure paths above have already
		// returned null.
		return recordList;
	}

}
