/* Stand-in for the AR server API, written for this project; backed by the PostgreSQL database of stubs/arserver. */
package com.bmc.arsys.api;

public class ARException extends Exception {
	private static final long serialVersionUID = 1L;

	/**
	 * Holds only a message; the real ARException carries a list of StatusInfo.
	 */
	public ARException(String message) {
		super(message);
	}
}
