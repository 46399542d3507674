/* Stand-in for the AR server API, written for this project; backed by the PostgreSQL database of stubs/arserver. */
package com.bmc.arsys.api;

/** Name, last change and object properties shared by the server objects. */
abstract class ARObject {
	private final String name;
	private final Timestamp lastUpdateTime;
	final ObjectPropertyMap properties;

	ARObject(String name, Timestamp lastUpdateTime, ObjectPropertyMap properties) {
		this.name = name;
		this.lastUpdateTime = lastUpdateTime;
		this.properties = properties;
	}

	public String getName() {
		return name;
	}

	public Timestamp getLastUpdateTime() {
		return lastUpdateTime;
	}
}
