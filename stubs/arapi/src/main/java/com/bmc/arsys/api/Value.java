/* Stand-in for the AR server API, written for this project; backed by the PostgreSQL database of stubs/arserver. */
package com.bmc.arsys.api;

import java.math.BigDecimal;

/** A typed value: CHAR holds a String, INTEGER/ENUM/TIME a Number, DIARY a DiaryListValue. */
public class Value {
	private final DataType dataType;
	private final Object value;

	public Value(String value) {
		this(value == null ? DataType.NULL : DataType.CHAR, value);
	}

	public Value(DiaryListValue value) {
		this(value == null ? DataType.NULL : DataType.DIARY, value);
	}

	Value(DataType dataType, Object value) {
		this.dataType = value == null ? DataType.NULL : dataType;
		this.value = value;
	}

	public DataType getDataType() {
		return dataType;
	}

	public Object getValue() {
		return value;
	}

	/** The value as int; numeric text is converted, anything else gives 0. */
	public int getIntValue() {
		if (value instanceof Number) {
			return ((Number) value).intValue();
		}
		if (value instanceof String) {
			try {
				return new BigDecimal(((String) value).trim()).intValue();
			} catch (NumberFormatException e) {
				return 0;
			}
		}
		return 0;
	}

	/** The plain value text; a diary gives its items as "user: text", an empty value "". */
	@Override
	public String toString() {
		if (value instanceof DiaryListValue) {
			StringBuilder sb = new StringBuilder();
			for (DiaryItem item : (DiaryListValue) value) {
				sb.append(sb.length() > 0 ? "; " : "").append(item.getUser()).append(": ").append(item.getText());
			}
			return sb.toString();
		}
		return value == null ? "" : value.toString();
	}
}
