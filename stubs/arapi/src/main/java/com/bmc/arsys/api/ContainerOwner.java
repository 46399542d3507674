/* Stand-in for the AR server API, written for this project; backed by the PostgreSQL database of stubs/arserver. */
package com.bmc.arsys.api;

/** Owner of a container; type 2 = form. */
public class ContainerOwner {
	private final int type;
	private final String name;

	ContainerOwner(int type, String name) {
		this.type = type;
		this.name = name;
	}

	public int getType() {
		return type;
	}

	public String getName() {
		return name;
	}
}
