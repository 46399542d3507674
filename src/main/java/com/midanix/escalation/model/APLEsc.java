/*
 * Wraps an AR System Escalation for display: its name, pool, forms, enabled flag, schedule type
 * and the runs recorded against it. The Escalation constructor copies these values from the API
 * object once. The second constructor sets only the name and pool, so forms stay empty and the
 * modification time stays 0. Identity is by name, and most of the static comparators order by pool
 * first, then by name or by a run date.
 */
package com.midanix.escalation.model;

import com.midanix.MainApp;
import com.midanix.functions.ARSysFunctions;
import com.midanix.functions.ToolboxFunctions;
import com.bmc.arsys.api.DataType;
import com.bmc.arsys.api.Escalation;
import com.bmc.arsys.api.EscalationInterval;
import com.bmc.arsys.api.EscalationTime;
import com.bmc.arsys.api.EscalationTimeCriteria;
import com.bmc.arsys.api.ObjectPropertyMap;
import com.bmc.arsys.api.Value;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

public class APLEsc implements Serializable {

	private static final long serialVersionUID = -8806568811232187030L;

	private static Logger logger = Logger.getLogger(MainApp.class);
	private String name;
	private String type;
	private String typeString;
	private String qual;
	private String primaryForm;
	/**
	 * Random per-instance string that does not depend on the name, so two equal escalations still
	 * have different keys.
	 */
	private String key = ToolboxFunctions.randomString();
	private int pool;
	private boolean enabled;
	private long lastModified;
	private Date lastRun;
	private Date nextRun;
	private SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
	private List<String> formList = new ArrayList<String>();
	private EscalationTimeCriteria escTimeCriteria;
	private List<APLEscRun> aplEscRunList = new ArrayList<APLEscRun>();

	public APLEsc(Escalation esc) {
		name = esc.getName();
		setType(esc.getEscalationTm());
		primaryForm = esc.getPrimaryForm();
		formList = esc.getFormList();
		lastModified = esc.getLastUpdateTime().getValue();
		enabled = esc.isEnable();
		ObjectPropertyMap opm = esc.getProperties();
		// Pool defaults to 1 and is replaced only when property 60024 is present and holds an
		// integer value.
		pool = 1;
		if ((opm != null) && (opm.containsKey(60024))) {
			Value value = opm.get(60024);
			if ((value != null) && (value.getDataType() != DataType.NULL) && (value.getDataType() == DataType.INTEGER)) {
				pool = value.getIntValue();
			}
		}

	}

	public APLEsc(String name, int pool) {
		this.name = name;
		this.pool = pool;
	}
	public void addRun(APLEscRun aplEscRun) {
		// Relies on APLEscRun.equals, so a second run with the same name, pool and start time is
		// ignored.
		if (!aplEscRunList.contains(aplEscRun)){
			aplEscRunList.add(aplEscRun);
		}
	}

	public String getKey() {
		return key;
	}

	public String getName() {
		return name;
	}

	public int getPool() {
		return pool;
	}

	public String getLastRun() {
		if (lastRun != null) {
			return outputFormat.format(lastRun);
		}
		return "No Previous Run";
	}

	public void setLastRun(Date lastRun) {
		this.lastRun = lastRun;
	}

	public String getNextRun() {
		if (nextRun != null) {
			return outputFormat.format(nextRun);
		}
		return "No Scheduled Run";
	}

	public void setNextRun(Date nextRun) {
		this.nextRun = nextRun;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public List<String> getFormList() {
		// Sorts the stored list in place and returns that same list, so callers see the field
		// itself.
		Collections.sort(formList);
		return formList;
	}

	public String getPrimaryForm() {
		return primaryForm;
	}

	public String getType() {
		return type;
	}

	/**
	 * Only interval and time criteria set type and typeString. Any other kind stores the criteria
	 * but leaves both unchanged. For example, an interval of 1 day, 2 hours and 0 minutes gives "1
	 * Days, 2 Hours, 0 Minutes".
	 */
	public void setType(EscalationTimeCriteria escTimeCriteria) {
		this.escTimeCriteria = escTimeCriteria;
		if (escTimeCriteria instanceof EscalationInterval) {
			EscalationInterval interval = (EscalationInterval) escTimeCriteria;
			type = "Interval";
			setTypeString(interval.getDays() + " Days, " + interval.getHours() + " Hours, " + interval.getMinutes() + " Minutes");
		} else if (escTimeCriteria instanceof EscalationTime) {
			EscalationTime time = (EscalationTime) escTimeCriteria;
			type = "Time";
			setTypeString(ARSysFunctions.enumEscalationTime(time));
		}
	}

	public EscalationTimeCriteria getEscTimeCriteria() {
		return escTimeCriteria;
	}

	public String getTypeString() {
		return typeString;
	}

	public void setTypeString(String typeString) {
		this.typeString = typeString;
	}

	public String getQual() {
		return qual;
	}

	public void setQual(String qual) {
		this.qual = qual;
	}

	public long getLastModified() {
		return lastModified;
	}
	@Override
	public boolean equals(Object o) {
		if (o == this)
			return true;
		if ( !(o instanceof APLEsc))
			return false;

		APLEsc esc = (APLEsc) o;

		// Equality depends on the name alone and ignores pool and schedule. hashCode uses the same
		// field so the two stay consistent.
		return esc.getName().equals(name);
	}

	@Override
	public int hashCode() {
		return name.hashCode();
	}

	public static Comparator<APLEsc> sortName = new Comparator<APLEsc>() {

		public int compare(APLEsc o1, APLEsc o2) {
			// The pool is padded to two digits and put in front of the name. So pool 2 "Zeta"
			// ("02Zeta") sorts before pool 10 "Alpha" ("10Alpha").
			return new StringBuilder(String.format("%02d", o1.getPool())).append(o1.name).toString().compareTo(new StringBuilder(String.format("%02d", o2.getPool())).append(o2.name).toString());
		}
	};
	public static Comparator<APLEsc> sortNextRun = new Comparator<APLEsc>() {

		public int compare(APLEsc o1, APLEsc o2) {
			return new StringBuilder(String.format("%02d", o1.getPool())).append(o1.getNextRun()).append(o1.name).toString().compareTo(new StringBuilder(String.format("%02d", o2.getPool())).append(o2.getNextRun()).append(o2.name).toString());
		}
	};
	public static Comparator<APLEsc> sortLastRun = new Comparator<APLEsc>() {

		public int compare(APLEsc o1, APLEsc o2) {
			// Dates in yyyy/MM/dd HH:mm:ss form compare chronologically as text. "No Previous Run"
			// starts with a letter, so within a pool, escalations without a date sort after dated
			// ones.
			return new StringBuilder(String.format("%02d", o1.getPool())).append(o1.getLastRun()).append(o1.name).toString().compareTo(new StringBuilder(String.format("%02d", o2.getPool())).append(o2.getLastRun()).append(o2.name).toString());
		}
	};
	public static Comparator<APLEsc> sortLastModified = new Comparator<APLEsc>() {
		
		public int compare(APLEsc o1, APLEsc o2) {
			// Compares the values explicitly instead of subtracting, because the difference of two
			// longs cast to int could overflow.
			return (o1.getLastModified() < o2.getLastModified() ? -1 : (o1.getLastModified() > o2.getLastModified() ? 1 : 0));
		}
	};
}
