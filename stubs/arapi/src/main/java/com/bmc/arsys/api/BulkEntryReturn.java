/* Stand-in for the AR server API, written for this project; backed by the PostgreSQL database of stubs/arserver. */
package com.bmc.arsys.api;

import java.util.List;

/** The result of one operation of a bulk transaction; an empty status list means success. */
public class BulkEntryReturn {
	private final List<StatusInfo> statusList;

	BulkEntryReturn(List<StatusInfo> statusList) {
		this.statusList = statusList;
	}

	public List<StatusInfo> getStatusList() {
		return statusList;
	}
}
