/* Stand-in for the AR server API, written for this project; backed by the PostgreSQL database of stubs/arserver. */
package com.bmc.arsys.api;

import java.util.HashMap;

/** Object properties by property id (60024 escalation pool, 90015 overlay property, 90016 overlay group). */
public class ObjectPropertyMap extends HashMap<Integer, Value> {
	private static final long serialVersionUID = 1L;
}
