/* Stand-in for the AR server API, written for this project; backed by the PostgreSQL database of stubs/arserver. */
package com.bmc.arsys.api;

public class ContainerCriteria extends ObjectCriteria {
	public static final int TIMESTAMP = 1;
	public static final int CONTAINER_TYPE = 2;
	public static final int CONTAINER_OWNER = 4;
	public static final int PROPERTY_LIST = 8;

	public ContainerCriteria() {
	}
}
