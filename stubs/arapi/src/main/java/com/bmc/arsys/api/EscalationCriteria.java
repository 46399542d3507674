/* Stand-in for the AR server API, written for this project; backed by the PostgreSQL database of stubs/arserver. */
package com.bmc.arsys.api;

public class EscalationCriteria extends ObjectCriteria {
	public static final int NAME = 1;
	public static final int TIMESTAMP = 2;
	public static final int ENABLE = 4;
	public static final int WORKFLOW_CONNECT = 8;
	public static final int ESCALATION_TIME = 16;
	public static final int QUERY = 32;
	public static final int PROPERTY_LIST = 64;

	public EscalationCriteria() {
	}
}
