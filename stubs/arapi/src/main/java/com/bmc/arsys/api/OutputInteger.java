/* Stand-in for the AR server API, written for this project; backed by the PostgreSQL database of stubs/arserver. */
package com.bmc.arsys.api;

public class OutputInteger {
	private int value;

	public OutputInteger() {
	}

	void setValue(int value) {
		this.value = value;
	}

	public int intValue() {
		return value;
	}
}
