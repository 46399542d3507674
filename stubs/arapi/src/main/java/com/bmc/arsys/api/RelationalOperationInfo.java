/* Stand-in for the AR server API, written for this project; backed by the PostgreSQL database of stubs/arserver. */
package com.bmc.arsys.api;

/** A comparison: 1 =, 2 >, 3 >=, 4 <, 5 <=, 6 !=, 7 LIKE, 8 IN (value set on the right). */
public class RelationalOperationInfo {
	static final int EQUAL = 1, GREATER = 2, GREATER_EQUAL = 3, LESS = 4, LESS_EQUAL = 5, NOT_EQUAL = 6, LIKE = 7,
			IN = 8;

	final int operation;
	final ArithmeticOrRelationalOperand left;
	final ArithmeticOrRelationalOperand right;

	public RelationalOperationInfo(int operation, ArithmeticOrRelationalOperand left,
			ArithmeticOrRelationalOperand right) {
		this.operation = operation;
		this.left = left;
		this.right = right;
	}
}
