/* Stand-in for the AR server API, written for this project; backed by the PostgreSQL database of stubs/arserver. */
package com.bmc.arsys.api;

public class Image extends ARObject {
	Image(String name, Timestamp lastUpdateTime, ObjectPropertyMap properties) {
		super(name, lastUpdateTime, properties);
	}

	public ObjectPropertyMap getProperties() {
		return properties;
	}
}
