/* Stand-in for the AR server API, written for this project; backed by the PostgreSQL database of stubs/arserver. */
package com.bmc.arsys.api;

public class FieldCriteria extends ObjectCriteria {
	public static final int NAME = 1;
	public static final int DATATYPE = 2;
	public static final int OPTION = 4;
	public static final int LIMIT = 8;
	public static final int TIMESTAMP = 16;
	public static final int OBEJCT_PROPERTY_LIST = 32;

	public FieldCriteria() {
	}
}
