/* Stand-in for the AR server API, written for this project; backed by the PostgreSQL database of stubs/arserver. */
package com.bmc.arsys.api;

import java.util.BitSet;

/**
 * Runs at the given minute of the marked hours on the marked week days (bit 0 = Sunday) and month
 * days (bit 0 = the 1st). The getters return fresh BitSets.
 */
public class EscalationTime extends EscalationTimeCriteria {
	private static final long serialVersionUID = 1L;
	private final int weekDays;
	private final int monthDayMask;
	private final int hours;
	private final int minute;

	EscalationTime(int weekDays, int monthDayMask, int hours, int minute) {
		this.weekDays = weekDays;
		this.monthDayMask = monthDayMask;
		this.hours = hours;
		this.minute = minute;
	}

	private static BitSet bits(int mask, int count) {
		BitSet set = new BitSet(count);
		for (int i = 0; i < count; i++) {
			set.set(i, (mask >>> i & 1) == 1);
		}
		return set;
	}

	/** Bits 0-6, Sunday to Saturday */
	public BitSet getWeekDays() {
		return bits(weekDays, 7);
	}

	/** The 32 bits of the month day mask (bit 31 set when the mask is negative) */
	public BitSet getMonthDays() {
		return bits(monthDayMask, 32);
	}

	public int getMonthDayMask() {
		return monthDayMask;
	}

	/** Bits 0-23 */
	public BitSet getHours() {
		return bits(hours, 24);
	}

	public int getMinute() {
		return minute;
	}
}
