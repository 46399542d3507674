/*
 * Orders numeric strings by their parsed double value, so "9" sorts before "10".
 */
package com.midanix.model;

import java.util.Comparator;

public class ComparatorDouble implements Comparator<String>{
	@Override
	public int compare(String o1, String o2) {
		Double d1 = Double.valueOf(o1);
		Double d2 = Double.valueOf(o2);
		return Double.compare(d1,d2);
	}
}
