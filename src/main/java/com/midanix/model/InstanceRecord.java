/*
 * Wraps any object with a key from ToolboxFunctions.randomString and the time it was constructed,
 * and orders records by that time, oldest first.
 */
package com.midanix.model;

import com.midanix.functions.ToolboxFunctions;

import java.io.Serializable;
import java.util.Date;

public class InstanceRecord implements Comparable<InstanceRecord>,Serializable{
	private static final long serialVersionUID = 8395474147429448L;
	private String key = ToolboxFunctions.randomString();
	private Date date = new Date();
	private Object o;

	public InstanceRecord(Object o) {
		this.o = o;
	}

	public Date getDate() {
		return date;
	}

	public String getFormattedDate() {
		return APLToolboxConstants.sdFormatYMDHMS.format(date);
	}

	public Object getO() {
		return o;
	}

	public String getKey() {
		return key;
	}

	@Override
	public int compareTo(InstanceRecord o) {
		// Records created in the same millisecond compare as 0.
		return this.getDate().getTime() < o.getDate().getTime() ? -1 : (this.getDate().getTime() > o.getDate().getTime() ? 1 : 0);
	}
}
