/*
 * Orders timestamp strings by the instant they parse to, using a 12-hour pattern with an AM/PM
 * marker, so "01:00:00 PM" sorts after "11:00:00 AM" on the same day.
 */
package com.midanix.model;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;

public class ComparatorDateString implements Comparator<String> {
	private SimpleDateFormat format = new SimpleDateFormat("MMM dd yyyy hh:mm:ss aa");
	@Override
	public int compare(String o1, String o2) {
		// A string that does not parse sorts before every date.
		long l1 = Long.MIN_VALUE;
		long l2 = Long.MIN_VALUE;
		try {
			l1 = format.parse(o1).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		try {
			l2 = format.parse(o2).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Two unparseable strings compare equal.
		return Long.compare(l1, l2);
	}
}
