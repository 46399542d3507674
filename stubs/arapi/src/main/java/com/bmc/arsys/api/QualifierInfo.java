/* Stand-in for the AR server API, written for this project; backed by the PostgreSQL database of stubs/arserver. */
package com.bmc.arsys.api;

/** A qualification: a relational operation, or AND (1) / OR (2) of two, or NOT (3) of one. */
public class QualifierInfo {
	static final int AND = 1, OR = 2, NOT = 3, REL_OP = 4;

	final int operation;
	final QualifierInfo left;
	final QualifierInfo right;
	final RelationalOperationInfo relOp;

	public QualifierInfo(RelationalOperationInfo relOp) {
		this.operation = REL_OP;
		this.left = null;
		this.right = null;
		this.relOp = relOp;
	}

	public QualifierInfo(int operation, QualifierInfo left, QualifierInfo right) {
		this.operation = operation;
		this.left = left;
		this.right = right;
		this.relOp = null;
	}
}
