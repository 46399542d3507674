/* Stand-in for the AR server API, written for this project; backed by the PostgreSQL database of stubs/arserver. */
package com.bmc.arsys.api;

import java.util.List;

public class Container extends ARObject {
	private final int type;
	private final List<ContainerOwner> containerOwner;

	Container(String name, Timestamp lastUpdateTime, ObjectPropertyMap properties, int type,
			List<ContainerOwner> containerOwner) {
		super(name, lastUpdateTime, properties);
		this.type = type;
		this.containerOwner = containerOwner;
	}

	/** 1 active link guide, 2 application, 3 packing list, 4 filter guide, 5 web service */
	public int getType() {
		return type;
	}

	public List<ContainerOwner> getContainerOwner() {
		return containerOwner;
	}

	public ObjectPropertyMap getProperties() {
		return properties;
	}
}
