package com.midanix.model;

/**
 * The outcome of a connection check. A null message after a successful check means the
 * connection is verified.
 */
public class ConnectionSuccess {
	/**
	 * Set by the constructor. The message stays null until setMessage is called.
	 */
	private boolean connected;
	private String message = null;

	public ConnectionSuccess(boolean connected) {
		this.connected = connected;
	}

	public boolean isConnected() {
		return connected;
	}

	public void setConnected(boolean connected) {
		this.connected = connected;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
