/* Stand-in for the AR server API, written for this project; backed by the PostgreSQL database of stubs/arserver. */
package com.bmc.arsys.api;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A user session on the AR server. The stand-in holds one JDBC connection to the PostgreSQL
 * database "arsystem" on the server's host and reads forms, fields, workflow objects and entries
 * from its tables (see stubs/arserver/schema.sql); entries live in T<schemaid> with a column
 * c<fieldid> per data field.
 */
public class ARServerUser {
	private final String user;
	private final String password;
	private final String server;
	private final int port;
	private Connection connection;
	private int timeoutSeconds = 0;
	// Kept for the session; the stand-in lists objects of every overlay group
	private String overlayGroup;
	private String designOverlayGroup;
	private int rpcQueue;
	// Merges queued by mergeEntry since beginBulkEntryTransaction: {form name, Entry}; null when no
	// transaction is open
	private List<Object[]> bulkQueue;

	private interface RowReader<T> {
		T read(ResultSet rs) throws SQLException, ARException;
	}

	/** port 0 means the database's default port 5432 */
	public ARServerUser(String user, String password, String locale, String server, int port) {
		// The locale is not kept in this stub, unlike the real API, which uses it for server
		// messages.
		this.user = user;
		this.password = password;
		this.server = server;
		this.port = port;
	}

	public String getServer() {
		return server;
	}

	public String getUser() {
		return user;
	}

	/** Opens the database connection (kept while it is valid). */
	public synchronized void login() throws ARException {
		try {
			if (connection != null && connection.isValid(5)) {
				return;
			}
			// The real API reaches the AR server over its RPC interface; this stub opens a JDBC
			// connection to PostgreSQL on that host instead, so port is a database port.
			connection = DriverManager.getConnection("jdbc:postgresql://" + server + ":" + (port == 0 ? 5432 : port)
					+ "/arsystem", user, password);
		} catch (SQLException e) {
			throw new ARException(e.getMessage());
		}
	}

	public void setTimeoutLong(int seconds) {
		this.timeoutSeconds = seconds;
	}

	public void setOverlayGroup(String overlayGroup) {
		this.overlayGroup = overlayGroup;
	}

	public void setDesignOverlayGroup(String designOverlayGroup) {
		this.designOverlayGroup = designOverlayGroup;
	}

	public void usePrivateRpcQueue(int rpcQueue) throws ARException {
		// The queue number is only stored and never read in this stub, whereas the real API routes
		// later calls through that private queue.
		this.rpcQueue = rpcQueue;
	}

	// ---------------------------------------------------------------- database helpers

	private Connection db() throws ARException {
		if (connection == null) {
			login();
		}
		return connection;
	}

	private <T> List<T> query(String sql, RowReader<T> reader, Object... params) throws ARException {
		try (PreparedStatement ps = db().prepareStatement(sql)) {
			ps.setQueryTimeout(timeoutSeconds);
			for (int i = 0; i < params.length; i++) {
				ps.setObject(i + 1, params[i]);
			}
			List<T> list = new ArrayList<T>();
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					list.add(reader.read(rs));
				}
			}
			return list;
		} catch (SQLException e) {
			throw new ARException(e.getMessage());
		}
	}

	private int update(String sql, List<Object> params) throws ARException {
		try (PreparedStatement ps = db().prepareStatement(sql)) {
			ps.setQueryTimeout(timeoutSeconds);
			for (int i = 0; i < params.size(); i++) {
				ps.setObject(i + 1, params.get(i));
			}
			return ps.executeUpdate();
		} catch (SQLException e) {
			throw new ARException(e.getMessage());
		}
	}

	private java.sql.Array array(String type, Object[] values) throws ARException {
		try {
			return db().createArrayOf(type, values);
		} catch (SQLException e) {
			throw new ARException(e.getMessage());
		}
	}

	// Object properties: 90015 overlay property, 90016 overlay group (when set)
	private static ObjectPropertyMap properties(ResultSet rs) throws SQLException {
		ObjectPropertyMap map = new ObjectPropertyMap();
		map.put(90015, new Value(DataType.INTEGER, rs.getInt("overlayprop")));
		String group = rs.getString("overlaygroup");
		if (group != null) {
			map.put(90016, new Value(group));
		}
		return map;
	}

	private static Timestamp timestamp(ResultSet rs) throws SQLException {
		return new Timestamp(rs.getLong("timestamp"));
	}

	private int schemaId(String form) throws ARException {
		List<Integer> ids = query("select schemaid from arschema where name = ?", rs -> rs.getInt(1), form);
		if (ids.isEmpty()) {
			throw new ARException("Form does not exist on server: " + form);
		}
		return ids.get(0);
	}

	// Data type by field id of the form's fields
	private Map<Integer, Integer> dataTypes(int schemaId) throws ARException {
		Map<Integer, Integer> map = new HashMap<Integer, Integer>();
		for (int[] f : query("select fieldid, datatype from field where schemaid = ?",
				rs -> new int[] { rs.getInt(1), rs.getInt(2) }, schemaId)) {
			map.put(f[0], f[1]);
		}
		return map;
	}

	private Map<String, Integer> fieldIds(String form) throws ARException {
		Map<String, Integer> map = new HashMap<String, Integer>();
		for (Object[] f : query("select fieldname, fieldid from field where schemaid = ?",
				rs -> new Object[] { rs.getString(1), rs.getInt(2) }, schemaId(form))) {
			map.put((String) f[0], (Integer) f[1]);
		}
		return map;
	}

	// ---------------------------------------------------------------- server information and SQL

	/** Id 1 = the database type (the product name the database reports). */
	public synchronized ServerInfoMap getServerInfo(int[] ids) throws ARException {
		ServerInfoMap map = new ServerInfoMap();
		for (int id : ids) {
			// Only id 1 is answered here; any other id is left out of the map, unlike a real
			// server, which reports many settings.
			if (id == 1) {
				try {
					map.put(1, new Value(db().getMetaData().getDatabaseProductName()));
				} catch (SQLException e) {
					throw new ARException(e.getMessage());
				}
			}
		}
		return map;
	}

	/**
	 * Runs the SQL as given. maxRetrieve 0 = all rows; the total is the number of rows the query
	 * gave (filled when retrieveTotal). Numbers come as INTEGER when whole and in int range, else
	 * as their CHAR text; SQL nulls as NULL values.
	 */
	public synchronized SQLResult getListSQL(String sql, int maxRetrieve, boolean retrieveTotal) throws ARException {
		List<List<Value>> rows = new ArrayList<List<Value>>();
		int total = 0;
		try (Statement st = db().createStatement()) {
			st.setQueryTimeout(timeoutSeconds);
			if (st.execute(sql)) {
				try (ResultSet rs = st.getResultSet()) {
					int columns = rs.getMetaData().getColumnCount();
					while (rs.next()) {
						total++;
						if (maxRetrieve > 0 && rows.size() >= maxRetrieve) {
							continue;
						}
						List<Value> row = new ArrayList<Value>();
						for (int c = 1; c <= columns; c++) {
							row.add(sqlValue(rs.getObject(c)));
						}
						rows.add(row);
					}
				}
			}
		} catch (SQLException e) {
			throw new ARException(e.getMessage());
		}
		return new SQLResult(rows, retrieveTotal ? total : 0);
	}

	private static Value sqlValue(Object o) {
		if (o instanceof Number) {
			BigDecimal number = new BigDecimal(o.toString());
			try {
				return new Value(DataType.INTEGER, number.intValueExact());
			} catch (ArithmeticException e) {
				return new Value(number.toPlainString());
			}
		}
		return o == null ? new Value(DataType.NULL, null) : new Value(o.toString());
	}

	// ---------------------------------------------------------------- forms, views, fields

	// formType: 0 all, else the schema type; +1024 (hidden forms too) is accepted, the stand-in has
	// no hidden forms. fieldIds: only forms holding all of these fields.
	private List<Form> forms(long changedSince, int formType, int[] fieldIds) throws ARException {
		StringBuilder sql = new StringBuilder("select * from arschema a where timestamp > ?");
		List<Object> params = new ArrayList<Object>();
		params.add(changedSince);
		if (formType % 1024 != 0) {
			sql.append(" and schematype = ?");
			params.add(formType % 1024);
		}
		if (fieldIds != null) {
			for (int id : fieldIds) {
				sql.append(" and exists (select 1 from field f where f.schemaid = a.schemaid and f.fieldid = ?)");
				params.add(id);
			}
		}
		return query(sql.append(" order by name").toString(),
				rs -> new Form(rs.getString("name"), timestamp(rs), properties(rs), rs.getInt("schematype"),
						new AuditInfo(rs.getInt("auditenable") != 0, rs.getString("auditfrom")),
						new ArchiveInfo(rs.getInt("archiveenable") != 0, rs.getString("archivefrom"))),
				params.toArray());
	}

	private static List<String> names(List<Form> forms) {
		List<String> names = new ArrayList<String>();
		for (Form form : forms) {
			names.add(form.getName());
		}
		return names;
	}

	/** Names of the forms of the type changed after changedSince (0 = all). */
	public synchronized List<String> getListForm(long changedSince, int formType) throws ARException {
		return names(forms(changedSince, formType, null));
	}

	/** Names of the forms of the type that hold all the fields (referencedForm is unused). */
	public synchronized List<String> getListForm(long changedSince, int formType, String referencedForm,
			int[] fieldIds) throws ARException {
		return names(forms(changedSince, formType, fieldIds));
	}

	/** The forms of the type that hold all the fields (null = any); referencedForm is unused. */
	public synchronized List<Form> getListFormObjects(long changedSince, int formType, String referencedForm,
			int[] fieldIds, FormCriteria criteria) throws ARException {
		return forms(changedSince, formType, fieldIds);
	}

	public synchronized List<View> getListViewObjects(String form, long changedSince, ViewCriteria criteria)
			throws ARException {
		return query("select * from ar_view where schemaid = ? and timestamp > ? order by vuiid",
				rs -> new View(rs.getString("name"), timestamp(rs), properties(rs), rs.getInt("vuiid")),
				schemaId(form), changedSince);
	}

	private List<Field> fields(String form, String condition, Object... params) throws ARException {
		List<Object> all = new ArrayList<Object>();
		all.add(schemaId(form));
		all.addAll(Arrays.asList(params));
		return query("select * from field where schemaid = ?" + condition + " order by fieldid", rs -> {
			int dataType = rs.getInt("datatype");
			return new Field(rs.getString("fieldname"), timestamp(rs), properties(rs), rs.getInt("fieldid"), dataType,
					rs.getInt("foption"), dataType == 4 ? new CharacterFieldLimit(rs.getInt("maxlength")) : null);
		}, all.toArray());
	}

	public synchronized List<Field> getListFieldObjects(String form) throws ARException {
		return fields(form, "");
	}

	/** fieldIds null = all fields */
	public synchronized List<Field> getListFieldObjects(String form, int[] fieldIds, FieldCriteria criteria)
			throws ARException {
		if (fieldIds == null) {
			return fields(form, "");
		}
		Integer[] ids = Arrays.stream(fieldIds).boxed().toArray(Integer[]::new);
		return fields(form, " and fieldid = any(?)", array("integer", ids));
	}

	/** fieldType: bit 1 = data fields, other bits = display-only kinds; changedSince 0 = all */
	public synchronized List<Field> getListFieldObjects(String form, int fieldType, long changedSince,
			FieldCriteria criteria) throws ARException {
		return fields(form, " and ((? and datatype < 30) or (? and datatype >= 30)) and timestamp > ?",
				(fieldType & 1) != 0, (fieldType & ~1) != 0, changedSince);
	}

	public synchronized Field getField(String form, int fieldId) throws ARException {
		List<Field> list = fields(form, " and fieldid = ?", fieldId);
		if (list.isEmpty()) {
			throw new ARException("Field " + fieldId + " does not exist on form " + form);
		}
		return list.get(0);
	}

	// ---------------------------------------------------------------- workflow and other objects

	/** form null = all */
	public synchronized List<ActiveLink> getListActiveLinkObjects(String form, ActiveLinkCriteria criteria)
			throws ARException {
		return query("select * from ar_actlink where (cast(? as varchar) is null or primaryform = ?) order by name",
				rs -> new ActiveLink(rs.getString("name"), timestamp(rs), properties(rs), rs.getString("primaryform")),
				form, form);
	}

	/** form null = all */
	public synchronized List<Filter> getListFilterObjects(String form, FilterCriteria criteria) throws ARException {
		return query("select * from ar_filter where (cast(? as varchar) is null or primaryform = ?) order by name",
				rs -> new Filter(rs.getString("name"), timestamp(rs), properties(rs), rs.getString("primaryform")),
				form, form);
	}

	public synchronized List<String> getListEscalation() throws ARException {
		return query("select name from ar_escalation order by name", rs -> rs.getString(1));
	}

	/** The named escalations (null = all) changed after changedSince (epoch seconds, 0 = all). */
	public synchronized List<Escalation> getListEscalationObjects(List<String> names, long changedSince,
			EscalationCriteria criteria) throws ARException {
		String sql = "select * from ar_escalation where timestamp > ?" + (names == null ? "" : " and name = any(?)");
		Object[] params = names == null ? new Object[] { changedSince }
				: new Object[] { changedSince, array("varchar", names.toArray()) };
		return query(sql + " order by name", rs -> {
			ObjectPropertyMap properties = properties(rs);
			if (rs.getObject("pool") != null) {
				properties.put(60024, new Value(DataType.INTEGER, rs.getInt("pool")));
			}
			ArrayList<String> forms = new ArrayList<String>(Arrays.asList((String[]) rs.getArray("forms").getArray()));
			EscalationTimeCriteria time = rs.getInt("esctype") == 1
					? new EscalationTime(rs.getInt("weekdays"), rs.getInt("monthdays"), rs.getInt("hours"), rs.getInt("minute"))
					: new EscalationInterval(rs.getLong("intervalsec"));
			String qualification = rs.getString("qualification");
			QualifierInfo qualifier = qualification.trim().isEmpty() ? null
					: Qualifications.parse(qualification, fieldIds(forms.get(0)));
			return new Escalation(rs.getString("name"), timestamp(rs), properties, forms, rs.getInt("enable") != 0, time,
					qualifier);
		}, params);
	}

	/**
	 * Containers of the given types (0 = all) changed after changedSince, with their owners; the
	 * stand-in has no hidden containers and ignores the two lists.
	 */
	public synchronized List<Container> getListContainerObjects(long changedSince, int[] types, boolean hidden,
			List<?> owners, List<?> propertiesToSearch, ContainerCriteria criteria) throws ARException {
		boolean all = types == null || Arrays.stream(types).anyMatch(t -> t == 0);
		Integer[] typeArray = all ? new Integer[0] : Arrays.stream(types).boxed().toArray(Integer[]::new);
		return query("select * from ar_container where timestamp > ? and (? or containertype = any(?)) order by name",
				rs -> {
					String name = rs.getString("name");
					List<ContainerOwner> ownerList = query("select ownertype, ownername from ar_container_owner"
							+ " where container = ? order by ownertype, ownername",
							o -> new ContainerOwner(o.getInt(1), o.getString(2)), name);
					return new Container(name, timestamp(rs), properties(rs), rs.getInt("containertype"), ownerList);
				}, changedSince, all, array("integer", typeArray));
	}

	/** Menus changed after changedSince (0 = all); the list is unused. */
	public synchronized List<Menu> getListMenuObjects(long changedSince, List<?> referencedForms, MenuCriteria criteria)
			throws ARException {
		return query("select * from ar_menu where timestamp > ? order by name",
				rs -> new Menu(rs.getString("name"), timestamp(rs), properties(rs), rs.getInt("menutype")), changedSince);
	}

	/** All images; the list is unused. */
	public synchronized List<Image> getListImageObjects(List<?> names, ImageCriteria criteria) throws ARException {
		return query("select * from ar_image order by name",
				rs -> new Image(rs.getString("name"), timestamp(rs), properties(rs)));
	}

	/** All associations; the list is unused. */
	public synchronized List<Association> getListAssociationObjects(List<?> names, AssociationCriteria criteria)
			throws ARException {
		return query("select * from ar_association order by name",
				rs -> new Association(rs.getString("name"), timestamp(rs), properties(rs), rs.getString("primaryform"),
						rs.getString("secondaryform")));
	}

	// ---------------------------------------------------------------- qualifications

	/** Parses '<field id or name>' op "text" or number, with AND, OR, NOT and parentheses. */
	public synchronized QualifierInfo parseQualification(String form, String qualification) throws ARException {
		return Qualifications.parse(qualification, fieldIds(form));
	}

	/** The qualification as text, with the names of the given fields (null = field ids); the rest is unused. */
	public String formatQualification(QualifierInfo qualifier, List<Field> fields, List<?> arithmeticFields,
			int mode, boolean quoteNames) throws ARException {
		Map<Integer, String> names = new HashMap<Integer, String>();
		if (fields != null) {
			for (Field field : fields) {
				names.put(field.getFieldID(), field.getName());
			}
		}
		return Qualifications.format(qualifier, names);
	}

	// ---------------------------------------------------------------- entries

	/**
	 * Entries of the form matching the qualifier (null = all), ordered by entry id, from
	 * firstRetrieve on, at most maxRetrieve (0 = all). Each entry holds the requested fields (null =
	 * all data fields), a NULL value where empty. nMatches (if given) receives the total number of
	 * matches. The sort list is unused.
	 */
	public synchronized List<Entry> getListEntryObjects(String form, QualifierInfo qualifier, int firstRetrieve,
			int maxRetrieve, List<?> sortList, int[] fieldIds, boolean useLocale, OutputInteger nMatches)
			throws ARException {
		int schemaId = schemaId(form);
		Map<Integer, Integer> types = dataTypes(schemaId);
		List<Integer> ids = new ArrayList<Integer>();
		if (fieldIds == null) {
			for (Map.Entry<Integer, Integer> type : types.entrySet()) {
				if (Qualifications.hasColumn(type.getValue())) {
					ids.add(type.getKey());
				}
			}
		} else {
			for (int id : fieldIds) {
				if (!types.containsKey(id)) {
					throw new ARException("Field " + id + " does not exist on form " + form);
				}
				ids.add(id);
			}
		}
		List<Object> params = new ArrayList<Object>();
		String where = qualifier == null ? "" : " where " + Qualifications.toSql(qualifier, types, params);
		if (nMatches != null) {
			nMatches.setValue(query("select count(*) from T" + schemaId + where, rs -> rs.getInt(1), params.toArray())
					.get(0));
		}
		StringBuilder columns = new StringBuilder("c1");
		for (int id : ids) {
			if (id != 1 && Qualifications.hasColumn(types.get(id))) {
				columns.append(", c").append(id);
			}
		}
		params.add(firstRetrieve);
		String sql = "select " + columns + " from T" + schemaId + where + " order by c1 offset ?";
		if (maxRetrieve > 0) {
			sql += " limit ?";
			params.add(maxRetrieve);
		}
		return query(sql, rs -> {
			Entry entry = new Entry();
			entry.setEntryId(rs.getString("c1"));
			for (int id : ids) {
				entry.put(id, columnValue(rs, id, types.get(id)));
			}
			return entry;
		}, params.toArray());
	}

	private static Value columnValue(ResultSet rs, int id, int dataType) throws SQLException, ARException {
		if (!Qualifications.hasColumn(dataType)) {
			return new Value(DataType.NULL, null);
		}
		Object o = rs.getObject("c" + id);
		switch (dataType) {
		case 4:
			return new Value((String) o);
		case 5:
			return o == null ? new Value(DataType.NULL, null) : new Value(DiaryListValue.decode((String) o));
		case 6:
			return new Value(DataType.ENUM, o);
		case 7:
			return new Value(DataType.TIME, o);
		default:
			return new Value(DataType.INTEGER, o);
		}
	}

	/**
	 * Sets the given fields of the entry (id from getEntryId(), else field 1), or creates it when no
	 * entry has that id (a new id when none is given). Field 0 and null values are skipped; a NULL
	 * value empties the field. Inside a bulk transaction the merge is queued until its end. The merge
	 * type is not looked at. Returns the entry id (null when queued without one).
	 */
	public synchronized String mergeEntry(String form, Entry entry, int mergeType) throws ARException {
		if (bulkQueue != null) {
			bulkQueue.add(new Object[] { form, entry });
			return entry.getEntryId();
		}
		return merge(form, entry);
	}

	private String merge(String form, Entry entry) throws ARException {
		int schemaId = schemaId(form);
		Map<Integer, Integer> types = dataTypes(schemaId);
		String id = entry.getEntryId();
		if (id == null && entry.get(1) != null && entry.get(1).getDataType() != DataType.NULL) {
			id = entry.get(1).toString();
		}
		List<String> columns = new ArrayList<String>();
		List<Object> values = new ArrayList<Object>();
		for (Map.Entry<Integer, Value> field : entry.entrySet()) {
			int fieldId = field.getKey();
			Value value = field.getValue();
			if (fieldId == 0 || fieldId == 1 || value == null) {
				continue;
			}
			Integer type = types.get(fieldId);
			if (type == null || !Qualifications.hasColumn(type)) {
				throw new ARException("Field " + fieldId + " is not a data field of form " + form);
			}
			columns.add("c" + fieldId);
			values.add(type == 5 && value.getValue() instanceof DiaryListValue
					? ((DiaryListValue) value.getValue()).encode()
					: Qualifications.bind(value, type));
		}
		if (id == null) {
			long next = query("select coalesce(max(cast(c1 as bigint)), 0) + 1 from T" + schemaId, rs -> rs.getLong(1))
					.get(0);
			id = String.format("%015d", next);
		} else {
			List<Object> params = new ArrayList<Object>(values);
			params.add(id);
			String set = columns.isEmpty() ? "c1 = c1" : String.join(" = ?, ", columns) + " = ?";
			if (update("update T" + schemaId + " set " + set + " where c1 = ?", params) > 0) {
				return id;
			}
		}
		List<Object> params = new ArrayList<Object>(values);
		params.add(0, id);
		update("insert into T" + schemaId + " (c1" + (columns.isEmpty() ? "" : ", " + String.join(", ", columns))
				+ ") values (?" + ", ?".repeat(columns.size()) + ")", params);
		return id;
	}

	/** Fails when a bulk transaction is already open. */
	public synchronized void beginBulkEntryTransaction() throws ARException {
		if (bulkQueue != null) {
			throw new ARException("A bulk entry transaction is already in progress");
		}
		bulkQueue = new ArrayList<Object[]>();
	}

	/**
	 * 1: applies the queued merges in one database transaction and returns one result per merge
	 * (an error status for a merge that failed, which is left out); 2: drops them.
	 */
	public synchronized List<BulkEntryReturn> endBulkEntryTransaction(int actionType) throws ARException {
		if (bulkQueue == null) {
			throw new ARException("No bulk entry transaction is in progress");
		}
		List<Object[]> queue = bulkQueue;
		bulkQueue = null;
		List<BulkEntryReturn> results = new ArrayList<BulkEntryReturn>();
		if (actionType != 1 || queue.isEmpty()) {
			return results;
		}
		Connection c = db();
		try {
			c.setAutoCommit(false);
			for (Object[] merge : queue) {
				List<StatusInfo> status = new ArrayList<StatusInfo>();
				Savepoint savepoint = c.setSavepoint();
				try {
					merge((String) merge[0], (Entry) merge[1]);
					c.releaseSavepoint(savepoint);
				} catch (ARException e) {
					c.rollback(savepoint);
					status.add(new StatusInfo(2, 0, e.getMessage()));
				}
				results.add(new BulkEntryReturn(status));
			}
			c.commit();
		} catch (SQLException e) {
			try {
				c.rollback();
			} catch (SQLException ignored) {
			}
			throw new ARException(e.getMessage());
		} finally {
			try {
				c.setAutoCommit(true);
			} catch (SQLException ignored) {
			}
		}
		return results;
	}
}
