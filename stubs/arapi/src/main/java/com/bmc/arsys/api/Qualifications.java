/* Stand-in for the AR server API, written for this project; backed by the PostgreSQL database of stubs/arserver. */
package com.bmc.arsys.api;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Qualification text ('<field id or name>' op "text" or number, with AND, OR, NOT, parentheses),
 * its display form and its SQL WHERE form over the columns c<field id>.
 */
final class Qualifications {
	private static final String[] SYMBOLS = { "", "=", ">", ">=", "<", "<=", "!=", "LIKE", "IN" };

	private final List<String> tokens;
	private final Map<String, Integer> fieldIds;
	private final String text;
	private int pos = 0;

	private Qualifications(String text, Map<String, Integer> fieldIds) throws ARException {
		this.text = text;
		this.fieldIds = fieldIds;
		this.tokens = tokenize(text);
	}

	/** Parses the text; field names are looked up in fieldIds. Empty text gives null. */
	static QualifierInfo parse(String text, Map<String, Integer> fieldIds) throws ARException {
		Qualifications p = new Qualifications(text == null ? "" : text, fieldIds);
		if (p.tokens.isEmpty()) {
			return null;
		}
		QualifierInfo q = p.or();
		if (p.pos < p.tokens.size()) {
			throw p.error();
		}
		return q;
	}

	// Tokens: 'field, "string, #number, or the operator, parenthesis or upper-cased keyword itself
	private static List<String> tokenize(String s) throws ARException {
		List<String> list = new ArrayList<String>();
		int i = 0;
		while (i < s.length()) {
			char c = s.charAt(i);
			if (Character.isWhitespace(c)) {
				i++;
			} else if (c == '\'' || c == '"') {
				StringBuilder sb = new StringBuilder().append(c);
				int j = i + 1;
				while (true) {
					if (j >= s.length()) {
						throw new ARException("Unterminated quote in qualification: " + s);
					}
					char d = s.charAt(j++);
					if (d != c) {
						sb.append(d);
					} else if (j < s.length() && s.charAt(j) == c) {
						sb.append(c);
						j++;
					} else {
						break;
					}
				}
				list.add(sb.toString());
				i = j;
			} else if (Character.isDigit(c) || (c == '-' && i + 1 < s.length() && Character.isDigit(s.charAt(i + 1)))) {
				int j = i + 1;
				while (j < s.length() && Character.isDigit(s.charAt(j))) {
					j++;
				}
				list.add("#" + s.substring(i, j));
				i = j;
			} else if (Character.isLetter(c)) {
				int j = i;
				while (j < s.length() && Character.isLetter(s.charAt(j))) {
					j++;
				}
				list.add(s.substring(i, j).toUpperCase());
				i = j;
			} else if ("<>!".indexOf(c) >= 0 && i + 1 < s.length() && s.charAt(i + 1) == '=') {
				list.add(s.substring(i, i + 2));
				i += 2;
			} else if ("=<>()".indexOf(c) >= 0) {
				list.add(String.valueOf(c));
				i++;
			} else {
				// Any character outside quotes, digits, letters, whitespace, comparison operators
				// and parentheses ends the parse with an error in this stub, so keywords written
				// with dollar signs such as $NULL$ are rejected, unlike AR System qualifications,
				// which accept them.
				throw new ARException("Unexpected character '" + c + "' in qualification: " + s);
			}
		}
		return list;
	}

	private ARException error() {
		return new ARException("Syntax error in qualification at token " + (pos + 1) + ": " + text);
	}

	private boolean accept(String token) {
		if (pos < tokens.size() && tokens.get(pos).equals(token)) {
			pos++;
			return true;
		}
		return false;
	}

	private String next() throws ARException {
		if (pos >= tokens.size()) {
			throw error();
		}
		return tokens.get(pos++);
	}

	private QualifierInfo or() throws ARException {
		QualifierInfo q = and();
		while (accept("OR")) {
			q = new QualifierInfo(QualifierInfo.OR, q, and());
		}
		return q;
	}

	private QualifierInfo and() throws ARException {
		QualifierInfo q = not();
		while (accept("AND")) {
			q = new QualifierInfo(QualifierInfo.AND, q, not());
		}
		return q;
	}

	private QualifierInfo not() throws ARException {
		if (accept("NOT")) {
			return new QualifierInfo(QualifierInfo.NOT, not(), null);
		}
		if (accept("(")) {
			QualifierInfo q = or();
			if (!accept(")")) {
				throw error();
			}
			return q;
		}
		ArithmeticOrRelationalOperand left = operand();
		String symbol = next();
		int op = 0;
		for (int i = 1; i < 8; i++) {
			if (SYMBOLS[i].equals(symbol)) {
				op = i;
			}
		}
		if (op == 0) {
			pos--;
			throw error();
		}
		return new QualifierInfo(new RelationalOperationInfo(op, left, operand()));
	}

	private ArithmeticOrRelationalOperand operand() throws ARException {
		String t = next();
		String body = t.substring(1);
		if (t.startsWith("'")) {
			if (body.matches("\\d+")) {
				return new ArithmeticOrRelationalOperand(Integer.parseInt(body));
			}
			Integer id = fieldIds.get(body);
			if (id == null) {
				throw new ARException("Field '" + body + "' does not exist on the form");
			}
			return new ArithmeticOrRelationalOperand(id);
		}
		if (t.startsWith("\"")) {
			return new ArithmeticOrRelationalOperand(new Value(body));
		}
		if (t.startsWith("#")) {
			return new ArithmeticOrRelationalOperand(new Value(DataType.INTEGER, Integer.valueOf(body)));
		}
		pos--;
		throw error();
	}

	/** Display text, with field names where names has them. */
	static String format(QualifierInfo q, Map<Integer, String> names) {
		if (q == null) {
			return "";
		}
		switch (q.operation) {
		case QualifierInfo.AND:
		case QualifierInfo.OR:
			return part(q.left, q.operation, names) + (q.operation == QualifierInfo.AND ? " AND " : " OR ")
					+ part(q.right, q.operation, names);
		case QualifierInfo.NOT:
			return "NOT " + part(q.left, QualifierInfo.NOT, names);
		default:
			RelationalOperationInfo r = q.relOp;
			return format(r.left, names) + " " + SYMBOLS[r.operation] + " " + format(r.right, names);
		}
	}

	private static String part(QualifierInfo q, int parentOperation, Map<Integer, String> names) {
		String s = format(q, names);
		return q.operation == QualifierInfo.REL_OP || q.operation == QualifierInfo.NOT || q.operation == parentOperation ? s
				: "(" + s + ")";
	}

	private static String format(ArithmeticOrRelationalOperand o, Map<Integer, String> names) {
		if (o.fieldId != null) {
			String name = names.get(o.fieldId);
			return "'" + (name == null ? o.fieldId.toString() : name) + "'";
		}
		if (o.value != null) {
			return format(o.value);
		}
		StringBuilder sb = new StringBuilder();
		for (Value v : o.valueSet) {
			sb.append(sb.length() > 0 ? ", " : "").append(format(v));
		}
		return "(" + sb + ")";
	}

	private static String format(Value v) {
		if (v.getDataType() == DataType.NULL) {
			return "$NULL$";
		}
		return v.getDataType() == DataType.CHAR ? "\"" + v.toString().replace("\"", "\"\"") + "\"" : v.toString();
	}

	/** SQL condition over the columns c<field id>; dataTypes holds the form's fields. */
	static String toSql(QualifierInfo q, Map<Integer, Integer> dataTypes, List<Object> params) throws ARException {
		switch (q.operation) {
		case QualifierInfo.AND:
		case QualifierInfo.OR:
			return "(" + toSql(q.left, dataTypes, params) + (q.operation == QualifierInfo.AND ? ") AND (" : ") OR (")
					+ toSql(q.right, dataTypes, params) + ")";
		case QualifierInfo.NOT:
			return "NOT (" + toSql(q.left, dataTypes, params) + ")";
		case QualifierInfo.REL_OP:
			break;
		default:
			throw new ARException("Unknown qualification operation " + q.operation);
		}
		RelationalOperationInfo r = q.relOp;
		if (r.operation < 1 || r.operation > 8) {
			throw new ARException("Unknown relational operation " + r.operation);
		}
		Integer leftType = typeOf(r.left, dataTypes);
		Integer rightType = typeOf(r.right, dataTypes);
		boolean like = r.operation == RelationalOperationInfo.LIKE;
		// LIKE compares text, so its values are bound as text
		String left = sqlOperand(r.left, like ? Integer.valueOf(4) : rightType, params);
		if (r.operation == RelationalOperationInfo.IN) {
			if (r.right.valueSet == null) {
				throw new ARException("IN needs a set of values");
			}
			if (r.right.valueSet.isEmpty()) {
				return "FALSE";
			}
			StringBuilder sb = new StringBuilder(left).append(" IN (");
			for (int i = 0; i < r.right.valueSet.size(); i++) {
				sb.append(i > 0 ? ", ?" : "?");
				params.add(bind(r.right.valueSet.get(i), leftType));
			}
			return sb.append(")").toString();
		}
		String right = sqlOperand(r.right, like ? Integer.valueOf(4) : leftType, params);
		if (like) {
			return asText(left, leftType) + " LIKE " + asText(right, rightType) + " ESCAPE ''";
		}
		return left + " " + SYMBOLS[r.operation] + " " + right;
	}

	static boolean hasColumn(int dataType) {
		return dataType == 2 || dataType == 4 || dataType == 5 || dataType == 6 || dataType == 7;
	}

	static boolean isNumeric(int dataType) {
		return dataType == 2 || dataType == 6 || dataType == 7;
	}

	private static Integer typeOf(ArithmeticOrRelationalOperand o, Map<Integer, Integer> dataTypes) throws ARException {
		if (o.fieldId == null) {
			return null;
		}
		Integer type = dataTypes.get(o.fieldId);
		if (type == null || !hasColumn(type)) {
			throw new ARException("Field " + o.fieldId + " is not a data field of the form");
		}
		return type;
	}

	private static String asText(String sql, Integer type) {
		return type != null && isNumeric(type) ? "CAST(" + sql + " AS text)" : sql;
	}

	private static String sqlOperand(ArithmeticOrRelationalOperand o, Integer otherType, List<Object> params)
			throws ARException {
		if (o.fieldId != null) {
			return "c" + o.fieldId;
		}
		if (o.value == null) {
			throw new ARException("A set of values is only allowed with IN");
		}
		params.add(bind(o.value, otherType));
		return "?";
	}

	/** The JDBC parameter for a value compared with (or stored in) a field of the given type (null: no field) */
	static Object bind(Value v, Integer fieldType) throws ARException {
		if (v.getDataType() == DataType.NULL) {
			return null;
		}
		if (fieldType == null) {
			return v.getValue() instanceof Number ? v.getValue() : v.toString();
		}
		if (!isNumeric(fieldType)) {
			return v.toString();
		}
		if (v.getValue() instanceof Number) {
			return ((Number) v.getValue()).intValue();
		}
		try {
			return Integer.valueOf(v.toString().trim());
		} catch (NumberFormatException e) {
			throw new ARException("'" + v + "' is not a number");
		}
	}
}
