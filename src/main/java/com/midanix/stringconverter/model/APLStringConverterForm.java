/*
 * Holds one named form's fields and its entries, keyed by field ID, with a separate list that
 * keeps the order in which IDs were added. Forms compare equal by name alone.
 */
package com.midanix.stringconverter.model;

import com.bmc.arsys.api.Entry;
import com.bmc.arsys.api.Field;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class APLStringConverterForm {
	private String formName;
	private int totalEntries;
	private Map<Integer, Field> fieldMap = new HashMap<Integer, Field>();
	private List<Integer> fieldIDList = new ArrayList<Integer>();
	private List<Entry> entryList;

	public APLStringConverterForm(String formName) {
		this.formName = formName;
	}

	public String getFormName() {
		return formName;
	}

	/**
	 * Adding the same ID twice replaces its map entry but appends the ID to the list again, so the
	 * list can hold duplicates.
	 */
	public void addField(Field field) {
		fieldMap.put(field.getFieldID(), field);
		fieldIDList.add(field.getFieldID());
	}

	public List<Field> getFieldList() {
		// The order follows the HashMap, not insertion; use getFieldIDList for the order in which
		// fields were added.
		return new ArrayList<Field>(fieldMap.values());
	}

	public Map<Integer, Field> getFieldMap() {
		return fieldMap;
	}

	public List<Integer> getFieldIDList() {
		return fieldIDList;
	}

	public List<Entry> getEntryList() {
		return entryList;
	}

	public void setEntryList(List<Entry> entryList) {
		this.entryList = entryList;
		// The count is taken once here, so later changes to the list are not reflected.
		this.totalEntries = entryList.size();
	}

	public int getTotalEntries() {
		return totalEntries;
	}

	@Override
	public boolean equals(Object o) {
		APLStringConverterForm other = (APLStringConverterForm) o;
		if (other.getFormName().equals(getFormName())) {
			return true;
		}
		return false;
	}
	
	public static Comparator<APLStringConverterForm> name = new Comparator<APLStringConverterForm>() {
		@Override
		public int compare(APLStringConverterForm o1, APLStringConverterForm o2) {
			return o1.getFormName().compareTo(o2.getFormName());
		}
	};
}
