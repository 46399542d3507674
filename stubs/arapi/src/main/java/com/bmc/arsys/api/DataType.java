/* Stand-in for the AR server API, written for this project; backed by the PostgreSQL database of stubs/arserver. */
package com.bmc.arsys.api;

/** Value types with their codes (the same codes as Field.getDataType()). */
public enum DataType {
	/**
	 * The AR API also has other types, such as REAL and DECIMAL.
	 */
	NULL(0), INTEGER(2), CHAR(4), DIARY(5), ENUM(6), TIME(7);

	private final int code;

	DataType(int code) {
		this.code = code;
	}

	public int toInt() {
		return code;
	}
}
