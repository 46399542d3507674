/* Stand-in for the AR server API, written for this project; backed by the PostgreSQL database of stubs/arserver. */
package com.bmc.arsys.api;

/** A message about one operation; message type 0 = OK, 2 = error. */
public class StatusInfo {
	private final int messageType;
	private final long messageNum;
	private final String messageText;

	StatusInfo(int messageType, long messageNum, String messageText) {
		this.messageType = messageType;
		this.messageNum = messageNum;
		this.messageText = messageText;
	}

	public int getMessageType() {
		return messageType;
	}

	public long getMessageNum() {
		return messageNum;
	}

	public String getMessageText() {
		return messageText;
	}
}
