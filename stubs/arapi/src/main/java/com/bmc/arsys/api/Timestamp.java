/* Stand-in for the AR server API, written for this project; backed by the PostgreSQL database of stubs/arserver. */
package com.bmc.arsys.api;

import java.io.Serializable;

/** A point in time in epoch seconds. */
public class Timestamp implements Serializable {
	private static final long serialVersionUID = 1L;
	private final long value;

	public Timestamp(long value) {
		this.value = value;
	}

	public long getValue() {
		return value;
	}
}
