package com.midanix.dbsize.model;

import java.util.Comparator;

/**
 * Comparing a null string, or one that is not a number once its commas are removed, throws an
 * exception.
 */
public class StringComparator implements Comparator<String>{
	@Override
	public int compare(String o1, String o2) {
		// Strings are grouped numbers such as "1,234,567"; the separators are removed and the
		// values compared as numbers, so "10,000" sorts after "9,999".
		Double d1 = Double.valueOf(o1.replace(",", ""));
		Double d2 = Double.valueOf(o2.replace(",", ""));
		return Double.compare(d1,d2);
	}
}
