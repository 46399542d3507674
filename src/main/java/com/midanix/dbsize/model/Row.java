/*
 * Read-only record of a name with its row count and reserved amount, all fixed by the constructor.
 */
package com.midanix.dbsize.model;

public class Row {
	
	private String name;
	private int rows;
	private int reserved;
	
	public Row(String name, int rows, int reserved) {
		this.name = name;
		this.rows = rows;
		this.reserved = reserved;
	}
	
	public String getName() {
		return name;
	}
	
	public int getRows() {
		return rows;
	}
	
	public int getReserved() {
		return reserved;
	}

}
