/* Stand-in for the AR server API, written for this project; backed by the PostgreSQL database of stubs/arserver. */
package com.bmc.arsys.api;

public class ArchiveInfo {
	private final boolean enable;
	private final String archiveFrom;

	ArchiveInfo(boolean enable, String archiveFrom) {
		this.enable = enable;
		this.archiveFrom = archiveFrom;
	}

	public boolean isEnable() {
		return enable;
	}

	public String getArchiveFrom() {
		return archiveFrom;
	}
}
