/* Stand-in for the AR server API, written for this project; backed by the PostgreSQL database of stubs/arserver. */
package com.bmc.arsys.api;

import java.util.List;

public class SQLResult {
	private final List<List<Value>> contents;
	private final int totalNumberOfMatches;

	SQLResult(List<List<Value>> contents, int totalNumberOfMatches) {
		this.contents = contents;
		this.totalNumberOfMatches = totalNumberOfMatches;
	}

	public List<List<Value>> getContents() {
		return contents;
	}

	public int getTotalNumberOfMatches() {
		return totalNumberOfMatches;
	}
}
