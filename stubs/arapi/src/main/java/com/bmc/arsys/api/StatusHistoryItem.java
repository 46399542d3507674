/* Stand-in for the AR server API, written for this project; backed by the PostgreSQL database of stubs/arserver. */
package com.bmc.arsys.api;

public class StatusHistoryItem {
	private final String user;
	private final Timestamp timestamp;

	public StatusHistoryItem(String user, Timestamp timestamp) {
		this.user = user;
		this.timestamp = timestamp;
	}

	public String getUser() {
		return user;
	}

	public Timestamp getTimestamp() {
		return timestamp;
	}
}
