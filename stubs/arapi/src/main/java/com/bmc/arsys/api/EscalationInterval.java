/* Stand-in for the AR server API, written for this project; backed by the PostgreSQL database of stubs/arserver. */
package com.bmc.arsys.api;

/** Runs every given number of seconds. */
public class EscalationInterval extends EscalationTimeCriteria {
	private static final long serialVersionUID = 1L;
	private final long value;

	EscalationInterval(long value) {
		this.value = value;
	}

	/** The interval in seconds */
	public long getValue() {
		return value;
	}

	public int getDays() {
		return (int) (value / 86400);
	}

	public int getHours() {
		return (int) (value % 86400 / 3600);
	}

	public int getMinutes() {
		return (int) (value % 3600 / 60);
	}
}
