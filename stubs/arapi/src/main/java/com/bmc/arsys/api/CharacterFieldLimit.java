/* Stand-in for the AR server API, written for this project; backed by the PostgreSQL database of stubs/arserver. */
package com.bmc.arsys.api;

public class CharacterFieldLimit extends FieldLimit {
	private final int maxLength;

	CharacterFieldLimit(int maxLength) {
		this.maxLength = maxLength;
	}

	/** 0 = unlimited */
	public int getMaxLength() {
		return maxLength;
	}
}
