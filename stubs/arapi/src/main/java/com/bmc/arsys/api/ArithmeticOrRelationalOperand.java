/* Stand-in for the AR server API, written for this project; backed by the PostgreSQL database of stubs/arserver. */
package com.bmc.arsys.api;

import java.util.List;

/** An operand: a field reference, a constant value or a set of values. */
public class ArithmeticOrRelationalOperand {
	final Integer fieldId;
	final Value value;
	final List<Value> valueSet;

	public ArithmeticOrRelationalOperand(int fieldId) {
		this(fieldId, null, null);
	}

	public ArithmeticOrRelationalOperand(Value value) {
		this(null, value, null);
	}

	public ArithmeticOrRelationalOperand(List<Value> valueSet) {
		this(null, null, valueSet);
	}

	private ArithmeticOrRelationalOperand(Integer fieldId, Value value, List<Value> valueSet) {
		this.fieldId = fieldId;
		this.value = value;
		this.valueSet = valueSet;
	}
}
