/* Stand-in for the AR server API, written for this project; backed by the PostgreSQL database of stubs/arserver. */
package com.bmc.arsys.api;

public class FormCriteria extends ObjectCriteria {
	public static final int NAME = 1;
	public static final int SCHEMA_TYPE = 2;
	public static final int TIMESTAMP = 4;
	public static final int PROPERTY_LIST = 8;
	public static final int AUDIT_INFO = 16;
	public static final int ARCHIVE_INFO = 32;

	public FormCriteria() {
	}
}
