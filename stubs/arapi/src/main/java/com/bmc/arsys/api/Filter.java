/* Stand-in for the AR server API, written for this project; backed by the PostgreSQL database of stubs/arserver. */
package com.bmc.arsys.api;

public class Filter extends ARObject {
	private final String primaryForm;

	Filter(String name, Timestamp lastUpdateTime, ObjectPropertyMap properties, String primaryForm) {
		super(name, lastUpdateTime, properties);
		this.primaryForm = primaryForm;
	}

	public String getPrimaryForm() {
		return primaryForm;
	}

	public ObjectPropertyMap getProperties() {
		return properties;
	}
}
