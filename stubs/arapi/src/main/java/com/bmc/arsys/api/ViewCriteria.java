/* Stand-in for the AR server API, written for this project; backed by the PostgreSQL database of stubs/arserver. */
package com.bmc.arsys.api;

public class ViewCriteria extends ObjectCriteria {
	public static final int NAME = 1;
	public static final int TIMESTAMP = 2;
	public static final int OBJ_PROPERTY_LIST = 4;

	public ViewCriteria() {
	}
}
