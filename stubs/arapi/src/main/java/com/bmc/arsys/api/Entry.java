/* Stand-in for the AR server API, written for this project; backed by the PostgreSQL database of stubs/arserver. */
package com.bmc.arsys.api;

import java.util.TreeMap;

/** One entry of a form: values by field id. */
public class Entry extends TreeMap<Integer, Value> {
	private static final long serialVersionUID = 1L;
	private String entryId;

	public Entry() {
	}

	public String getEntryId() {
		return entryId;
	}

	public void setEntryId(String entryId) {
		this.entryId = entryId;
	}
}
