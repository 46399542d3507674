/* Stand-in for the AR server API, written for this project; backed by the PostgreSQL database of stubs/arserver. */
package com.bmc.arsys.api;

public class Field extends ARObject {
	private final int fieldId;
	private final int dataType;
	private final int fieldOption;
	private final FieldLimit fieldLimit;

	Field(String name, Timestamp lastUpdateTime, ObjectPropertyMap properties, int fieldId, int dataType,
			int fieldOption, FieldLimit fieldLimit) {
		super(name, lastUpdateTime, properties);
		this.fieldId = fieldId;
		this.dataType = dataType;
		this.fieldOption = fieldOption;
		this.fieldLimit = fieldLimit;
	}

	public int getFieldID() {
		return fieldId;
	}

	/** The DataType code (2 integer, 4 character, 5 diary, ...), 31 and up for display-only kinds */
	public int getDataType() {
		return dataType;
	}

	/** 1 required, 2 optional, 3 system, 4 display-only */
	public int getFieldOption() {
		return fieldOption;
	}

	public FieldLimit getFieldLimit() {
		return fieldLimit;
	}

	public ObjectPropertyMap getObjectProperty() {
		return properties;
	}
}
