/*
 * Records one execution of an escalation: its start and end times, records processed, per-record
 * errors, notes and a conflict flag. When the run is linked to an APLEsc, its name and pool come
 * from there; otherwise the locally set values are used. Each change of start or end time
 * recomputes duration and rate. Equality by name, pool and start time lets the owning APLEsc skip
 * duplicate runs.
 */
package com.midanix.escalation.model;

import com.midanix.model.APLToolboxConstants;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class APLEscRun {
	private String name;
	private String form;
	private String note;
	private int pool;
	private int records;
	private int lineNumber;
	private double duration = 0;
	private double rate = 0;
	private Calendar startTime = null;
	private Calendar endTime = null;
	private boolean conflict = false;
	private APLEsc aplEsc;
	/**
	 * Shows up to four decimals without trailing zeros, so one third prints as 0.3333 and 2.5
	 * prints as 2.5.
	 */
	private DecimalFormat df = new DecimalFormat("#.####");
	private Map<String, String> errorMap = new TreeMap<String, String>();
	public APLEscRun() {

	}
	public APLEscRun(Calendar time, APLEsc aplEsc) {
		this.startTime = time;
		// End starts as a separate copy of the start, so later changes to one calendar do not move
		// the other. aplEsc is set before addRun because equals and hashCode read the name and
		// pool through it.
		this.endTime = (Calendar)time.clone();
		this.aplEsc = aplEsc;
		this.form = aplEsc.getPrimaryForm();
		aplEsc.addRun(this);
	}
	public APLEsc getAPLEsc() {
		return aplEsc;
	}
	public String getName() {
		if (aplEsc!=null) return aplEsc.getName();
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getPool() {
		if (aplEsc!=null) return aplEsc.getPool();
		return pool;
	}

	public String getPoolS() {
		if (aplEsc!=null) return String.valueOf(aplEsc.getPool());
		return String.valueOf(pool);
	}

	public void setPool(int pool) {
		this.pool = pool;
	}

	public Calendar getStartTime() {
		return startTime;
	}

	public String getStartTimeS() {
		// A null startTime raises an exception here, which is caught and turned into an empty
		// string.
		try {
			return APLToolboxConstants.sdFormatYMDHM.format(startTime.getTime());
		} catch (Exception e) {
			return "";
		}
	}

	public String getStartTimeMS() {
		try {
			return APLToolboxConstants.sdFormatYMDHMSMS.format(startTime.getTime());
		} catch (Exception e) {
			return "";
		}
	}

	public void setStartTime(Date startDate) {
		startTime = Calendar.getInstance();
		startTime.setTime(startDate);
		setDurationRate();
	}

	public Calendar getEndTime() {
		return endTime;
	}

	public void setEndTime(Date endDate) {
		endTime = Calendar.getInstance();
		endTime.setTime(endDate);
		setDurationRate();
	}

	public String getEndTimeS() {
		try {
			return APLToolboxConstants.sdFormatYMDHM.format(endTime.getTime());
		} catch (Exception e) {
			return "";
		}
	}

	public String getEndTimeMS() {
		try {
			return APLToolboxConstants.sdFormatYMDHMSMS.format(endTime.getTime());
		} catch (Exception e) {
			return "";
		}
	}

	public String getDuration() {
		return df.format(duration);
	}

	private void setDurationRate() {
		// Duration is in seconds and changes only when end is strictly after start; otherwise the
		// previous value stays. For example, 10:00:00.000 to 10:00:02.500 gives 2.5. Rate uses the
		// record count at this moment, so 10 records give 4.0, and incrementCount alone does not
		// update it.
		if (startTime != null && endTime != null && endTime.getTimeInMillis() > startTime.getTimeInMillis()) {
			duration = (double) (endTime.getTimeInMillis() - startTime.getTimeInMillis()) / 1000;
		}
		if (duration > 0 && records > 0) {
			rate = records / duration;
		}

	}

	public boolean hasConflict() {
		return conflict;
	}

	public String hasConflictS() {
		return String.valueOf(conflict);
	}

	public void setConflict(boolean conflict) {
		this.conflict = conflict;
	}

	public String getForm() {
		return form;
	}

	public int getRecords() {
		return records;
	}

	public void incrementCount() {
		this.records += 1;
	}

	public void setForm(String form) {
		this.form = form;
	}

	public String getRecordsS() {
		return String.valueOf(records);
	}

	public String getRate() {
		return df.format(rate);
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		if (this.note==null) {
			this.note = note;
		} else {
			// Appends only text not already contained. Note "A" plus "B" gives "A, B", and adding
			// "A" again leaves it unchanged.
			if (!this.note.contains(note)) this.note = this.note + ", " + note;
		}
	}

	
	
	public Map<String, String> getErrorMap() {
		return errorMap;
	}

	/**
	 * The TreeMap keeps errors sorted by record, and a second error for the same record replaces
	 * the first.
	 */
	public void addError(String record, String error) {
		this.errorMap.put(record, error);
	}

	@Override
	public boolean equals(Object o) {
		if (o == this)
			return true;

		if (!(o instanceof APLEscRun))
			return false;

		APLEscRun esc = (APLEscRun) o;

		if (esc.getName().equals(this.getName()) && esc.getPool()==(this.getPool())&& esc.getStartTime().getTimeInMillis()==(this.startTime.getTimeInMillis())){
			return true;
		} else {
			return false;
		}
		

	}

	@Override
	public int hashCode() {
		return Objects.hash(getName(), getPool(), startTime.getTimeInMillis());
	}

	public int getLineNumber() {
		return lineNumber;
	}

	public void setLineNumber(int lineNumber) {
		this.lineNumber = lineNumber;
	}

	public static Comparator<APLEscRun> executionOrder = new Comparator<APLEscRun>() {
		public int compare(APLEscRun o1, APLEscRun o2) {
			// The long and the int are added as numbers before the name is appended. So start 1000
			// ms, pool 2 and name "E" give "1002E", and the keys are compared as strings.
			return (o1.startTime.getTimeInMillis() + o1.getPool() + o1.getName()).compareTo(o2.startTime.getTimeInMillis() + o2.getPool() + o2.getName());
		}
	};
	public static Comparator<APLEscRun> poolExecutionOrder = new Comparator<APLEscRun>() {
		// Within one pool, start times are compared as decimal text after the dash.
		public int compare(APLEscRun o1, APLEscRun o2) {
			// The pool is zero-padded to two digits so that pool 2 sorts before pool 10.
			return (String.format("%02d", o1.getPool()) + "-" + o1.startTime.getTimeInMillis()).compareTo(String.format("%02d", o2.getPool()) + "-" + o2.startTime.getTimeInMillis());
		}
	};
}
