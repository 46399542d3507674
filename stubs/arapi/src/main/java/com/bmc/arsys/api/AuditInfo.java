/* Stand-in for the AR server API, written for this project; backed by the PostgreSQL database of stubs/arserver. */
package com.bmc.arsys.api;

public class AuditInfo {
	private final boolean enable;
	private final String auditFrom;

	AuditInfo(boolean enable, String auditFrom) {
		this.enable = enable;
		this.auditFrom = auditFrom;
	}

	public boolean isEnable() {
		return enable;
	}

	public String getAuditFrom() {
		return auditFrom;
	}
}
