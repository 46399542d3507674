/* Stand-in for the AR server API, written for this project; backed by the PostgreSQL database of stubs/arserver. */
package com.bmc.arsys.api;

public class View extends ARObject {
	private final int vuiId;

	View(String name, Timestamp lastUpdateTime, ObjectPropertyMap properties, int vuiId) {
		super(name, lastUpdateTime, properties);
		this.vuiId = vuiId;
	}

	public int getVUIId() {
		return vuiId;
	}

	public ObjectPropertyMap getObjectProperties() {
		return properties;
	}
}
