/*
 * Pairs an old ID with its new replacement value.
 */
package com.midanix.stringconverter.model;

import com.midanix.MainApp;

import org.apache.log4j.Logger;

public class APLStringConverterID {
	private static Logger logger = Logger.getLogger(MainApp.class);
	private String oldID;
	private String newID;

	public APLStringConverterID(String oldID, String newID) {
		this.oldID = oldID;
		this.newID = newID;
	}

	public String getOldValue() {
		return oldID;
	}

	public String getNewValue() {
		return newID;
	}

	@Override
	public boolean equals(Object o) {
		APLStringConverterID id = (APLStringConverterID) o;
		// A shared value counts on either side: (A,B) equals (A,C), (C,B) and (B,C), but not
		// (C,D).
		if (id.getOldValue().equals(getOldValue()) || id.getNewValue().equals(getNewValue())
				|| id.getOldValue().equals(getNewValue()) || id.getNewValue().equals(getOldValue())) {
			return true;
		}
		return false;
	}
}
