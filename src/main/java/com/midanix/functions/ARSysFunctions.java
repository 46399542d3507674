package com.midanix.functions;

import com.midanix.MainApp;
import com.midanix.model.ConnectionSuccess;
import com.bmc.arsys.api.ARException;
import com.bmc.arsys.api.ARServerUser;
import com.bmc.arsys.api.EscalationTime;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

import org.apache.log4j.Logger;

public class ARSysFunctions {
	private static Logger logger = Logger.getLogger(MainApp.class);

	/**
	 * Index 0 is Sunday, matching bit 0 of the week-day mask as EscTimelineTask reads it.
	 */
	private static final String[] WEEK_DAYS = {"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};

	/**
	 * Logs in to the server to verify the settings. A failed login sets check to not connected
	 * with the error text as its message; the ARServerUser is returned either way.
	 */
	public static ARServerUser getConnection(String name, String hostName, String userName, String password, int tcpPort,
			ConnectionSuccess check) {
		ARServerUser conn = new ARServerUser(userName, password, null, hostName, tcpPort);
		try {
			conn.login();
		} catch (ARException e) {
			logger.error("Unable to connect to '" + name + "': " + e.getMessage());
			// check is only changed on failure. On success it keeps whatever state it had.
			check.setConnected(false);
			check.setMessage(e.getMessage());
		}
		return conn;
	}

	/**
	 * Describes a time-based escalation schedule, for example
	 * "Weekdays: Mon, Wed; Month Days: 1, 15; Hours: 10, 14; Minute: 30". Week days and month
	 * days are left out when none is set.
	 */
	public static String enumEscalationTime(EscalationTime time) {
		BitSet weekDays = time.getWeekDays();
		// The clone is edited, so the BitSet from getMonthDays is left as it was.
		BitSet monthDays = (BitSet) time.getMonthDays().clone();
		BitSet hours = time.getHours();
		// Read as EscTimelineTask reads it, so the text matches the timeline: when bit 31 is set,
		// it is cleared and the low bits are rebuilt from the binary form of the negated mask.
		if (monthDays.get(31)) {
			monthDays.set(31, false);
			String negMask = Integer.toBinaryString(time.getMonthDayMask() * -1);
			for (int i = 0; i < negMask.length(); i++) {
				monthDays.set(i, negMask.charAt(negMask.length() - 1 - i) == '1');
			}
		}
		List<String> parts = new ArrayList<String>();
		List<String> days = new ArrayList<String>();
		for (int i = 0; i < 7; i++) {
			if (weekDays.get(i)) {
				days.add(WEEK_DAYS[i]);
			}
		}
		if (!days.isEmpty()) {
			parts.add("Weekdays: " + String.join(", ", days));
		}
		days.clear();
		// Bits 0 to 30 stand for days 1 to 31. Bit 31 is not a day.
		for (int i = 0; i < 31; i++) {
			if (monthDays.get(i)) {
				days.add(String.valueOf(i + 1));
			}
		}
		if (!days.isEmpty()) {
			parts.add("Month Days: " + String.join(", ", days));
		}
		List<String> hourList = new ArrayList<String>();
		for (int i = 0; i < 24; i++) {
			if (hours.get(i)) {
				hourList.add(String.valueOf(i));
			}
		}
		// Hours is always included and shows nothing after the colon when no hour is set.
		parts.add("Hours: " + String.join(", ", hourList));
		parts.add("Minute: " + time.getMinute());
		return String.join("; ", parts);
	}
}
