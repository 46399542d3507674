/*
 * Holds counts and sizes for four categories (t, s, h and b) plus a separate bcCount, each stored
 * as an int. Every value has one getter for the raw number and one that returns it as a
 * US-formatted string through formatInt. Most setters overwrite their field, but the b and bc
 * setters add to it, so a caller can feed those in several pieces.
 */
package com.midanix.dbsize.model;

import java.io.Serializable;
import java.text.NumberFormat;
import java.util.Locale;

public class APLDBSizeForm implements Serializable {

	private static final long serialVersionUID = 4569434320317188630L;
	private String name;
	private int id;
	
	public APLDBSizeForm(String name, int id) {
		this.name = name;
		this.id = id;
	}

	
	private int tCount = 0;
	private int tSize = 0;
	
	private int sCount = 0;
	private int sSize = 0;
	
	private int hCount = 0;
	private int hSize = 0;
	
	private int bCount = 0;
	private int bSize = 0;
	
	private int bcCount = 0;
	
	

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	
	/**
	 * Counts, including bcCount, are left out of the total. For example, sizes 10, 20, 30 and 40
	 * give 100.
	 */
	public int getTotalSize() {
		return tSize + hSize + bSize + sSize ;
	}
	
	public String getTotalSizeS() {
		return formatInt(tSize + hSize + bSize + sSize );
	}
	
	public int getTCountInt() {
		return tCount;
	}
	
	public int getTSizeInt() {
		return tSize;
	}
	
	public int getSCountInt() {
		return sCount;
	}
	
	public int getSSizeInt() {
		return sSize;
	}
	
	public int getHCountInt() {
		return hCount;
	}
	
	public int getHSizeInt() {
		return hSize;
	}
	
	public int getBCountInt() {
		return bCount;
	}
	
	public int getBSizeInt() {
		return bSize;
	}
	
	public int getBCCountInt() {
		return bcCount;
	}
	
	public String getTCount() {
		
		
		return formatInt(tCount);
	}
	public void setTCount(int tCount) {
		this.tCount = tCount;
	}
	public String getTSize() {
		return formatInt(tSize);
	}
	public void setTSize(int tSize) {
		this.tSize = tSize;
	}
	public String getSCount() {
		return formatInt(sCount);
	}
	public void setSCount(int sCount) {
		this.sCount = sCount;
	}
	public String getSSize() {
		return formatInt(sSize);
	}
	public void setSSize(int sSize) {
		this.sSize = sSize;
	}
	public String getHCount() {
		return formatInt(hCount);
	}
	public void setHCount(int hCount) {
		this.hCount = hCount;
	}
	public String getHSize() {
		
		return formatInt(hSize);
	}
	public void setHSize(int hSize) {
		this.hSize = hSize;
	}
	public String getBCount() {
		return formatInt(bCount);
	}
	/**
	 * Adds to the running value instead of replacing it, so calling with 3 and then 4 leaves
	 * bCount at 7. setBSize and setBCCount behave the same way.
	 */
	public void setBCount(int bCount) {
		this.bCount += bCount;
	}
	public String getBSize() {
		return formatInt(bSize);
	}
	public void setBSize(int bSize) {
		this.bSize += bSize;
	}
	public String getBCCount() {
		
		
		return formatInt(bcCount);
	}
	public void setBCCount(int bcCount) {
		this.bcCount += bcCount;
	}
	/**
	 * Formats with US grouping separators, so 1234567 becomes "1,234,567". A new formatter is
	 * built on each call, and int arguments are autoboxed to Integer.
	 */
	public static String formatInt(Integer i) {
		NumberFormat numberFormat = NumberFormat.getNumberInstance(Locale.US);
		return numberFormat.format(i);
		
	}

	
}
