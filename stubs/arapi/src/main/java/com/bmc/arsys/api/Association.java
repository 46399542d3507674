/* Stand-in for the AR server API, written for this project; backed by the PostgreSQL database of stubs/arserver. */
package com.bmc.arsys.api;

public class Association extends ARObject {
	private final String primaryFormName;
	private final String secondaryFormName;

	Association(String name, Timestamp lastUpdateTime, ObjectPropertyMap properties, String primaryFormName,
			String secondaryFormName) {
		super(name, lastUpdateTime, properties);
		this.primaryFormName = primaryFormName;
		this.secondaryFormName = secondaryFormName;
	}

	public String getPrimaryFormName() {
		return primaryFormName;
	}

	public String getSecondaryFormName() {
		return secondaryFormName;
	}

	public ObjectPropertyMap getProperties() {
		return properties;
	}
}
