package com.midanix.functions;

import com.midanix.MainApp;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.log4j.Logger;

/**
 * The local store: an embedded H2 database file holding one table,
 * Object(type, connectionkey, objectkey, value), where value is a serialized object. The file is
 * the system property midanix.store, or ~/.midanix/toolbox. Calls come from the FX thread and
 * from worker threads, so every method is synchronized on the class.
 */
public class DBFunctions {
	private static Logger logger = Logger.getLogger(MainApp.class);

	/**
	 * One connection is shared by every caller and is reopened if found closed.
	 */
	private static Connection connection;

	/**
	 * Opens the store on first use and creates the table if it is not there yet.
	 */
	private static Connection getConnection() throws SQLException {
		if (connection == null || connection.isClosed()) {
			String path = System.getProperty("midanix.store", System.getProperty("user.home") + "/.midanix/toolbox");
			// H2 refuses paths that are implicitly relative to the working directory.
			path = new File(path).getAbsolutePath();
			// NON_KEYWORDS=VALUE lets the column be named value, which H2 otherwise treats as a
			// keyword.
			connection = DriverManager.getConnection("jdbc:h2:" + path + ";NON_KEYWORDS=VALUE");
			try (Statement statement = connection.createStatement()) {
				// No key or unique constraint is declared, so the table itself does not prevent
				// duplicate objectkey rows.
				statement.execute("create table if not exists Object (type varchar(255) not null, connectionkey varchar(255), "
						+ "objectkey varchar(255), value clob)");
			}
		}
		return connection;
	}

	/**
	 * Runs "select columns from table where where". Each row is a map whose keys ignore case, so
	 * get("Value") and get("value") both work. Text columns come back as String. On an error the
	 * list is empty, never null.
	 */
	public static synchronized List<Map<String, Object>> query(String columns, String table, String where) {
		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
		// The where text is inserted as is, so callers must quote and escape any literal
		// themselves.
		String sql = "select " + columns + " from " + table + " where " + where;
		try (Statement statement = getConnection().createStatement(); ResultSet rs = statement.executeQuery(sql)) {
			ResultSetMetaData meta = rs.getMetaData();
			while (rs.next()) {
				Map<String, Object> row = new TreeMap<String, Object>(String.CASE_INSENSITIVE_ORDER);
				for (int i = 1; i <= meta.getColumnCount(); i++) {
					Object value = rs.getObject(i);
					if (value instanceof Clob) {
						Clob clob = (Clob) value;
						// Clob positions start at 1, and the length is narrowed to int.
						value = clob.getSubString(1, (int) clob.length());
					}
					// H2 returns unquoted column names in upper case, which is why rows use a
					// case-insensitive map.
					row.put(meta.getColumnLabel(i), value);
				}
				result.add(row);
			}
		} catch (SQLException e) {
			logger.error("Error querying local store: " + e.getMessage());
		}
		return result;
	}

	/**
	 * Runs one statement; an error is logged, not thrown.
	 */
	public static synchronized void execute(String sql) {
		try (Statement statement = getConnection().createStatement()) {
			statement.execute(sql);
		} catch (SQLException e) {
			logger.error("Error updating local store: " + e.getMessage());
		}
	}

	/**
	 * Runs each statement in turn, skipping empty ones. A failing statement is logged and the
	 * rest still run.
	 */
	public static synchronized void execute(List<String> sqls) {
		for (String sql : sqls) {
			if (sql != null && !sql.isEmpty()) {
				// With the default auto-commit each statement commits on its own, so earlier ones
				// stay applied when a later one fails.
				execute(sql);
			}
		}
	}

	/**
	 * Java serialization followed by Base64, so the text holds no quote and can go into a SQL
	 * literal as is.
	 */
	public static String serializeObject(Object o) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(o);
		}
		return Base64.getEncoder().encodeToString(bytes.toByteArray());
	}

	/**
	 * Text that is not valid Base64 throws IllegalArgumentException rather than IOException, so
	 * callers must catch more than the declared exceptions.
	 */
	public static Object deserializeObject(String s) throws IOException, ClassNotFoundException {
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(s)))) {
			return in.readObject();
		}
	}
}
