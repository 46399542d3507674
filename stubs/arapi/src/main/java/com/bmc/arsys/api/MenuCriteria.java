/* Stand-in for the AR server API, written for this project; backed by the PostgreSQL database of stubs/arserver. */
package com.bmc.arsys.api;

public class MenuCriteria extends ObjectCriteria {
	public static final int TIMESTAMP = 1;
	public static final int PROPERTY_LIST = 2;

	public MenuCriteria() {
	}
}
