/* Stand-in for the AR server API, written for this project; backed by the PostgreSQL database of stubs/arserver. */
package com.bmc.arsys.api;

import java.util.ArrayList;
import java.util.List;

public class Escalation extends ARObject {
	private final ArrayList<String> formList;
	private final boolean enable;
	private final EscalationTimeCriteria escalationTm;
	private final QualifierInfo qualifier;

	Escalation(String name, Timestamp lastUpdateTime, ObjectPropertyMap properties, ArrayList<String> formList,
			boolean enable, EscalationTimeCriteria escalationTm, QualifierInfo qualifier) {
		super(name, lastUpdateTime, properties);
		this.formList = formList;
		this.enable = enable;
		this.escalationTm = escalationTm;
		this.qualifier = qualifier;
	}

	/** The first form of the form list */
	public String getPrimaryForm() {
		return formList.isEmpty() ? null : formList.get(0);
	}

	/** The forms the escalation runs on (a mutable, serializable list) */
	public List<String> getFormList() {
		return formList;
	}

	public boolean isEnable() {
		return enable;
	}

	public EscalationTimeCriteria getEscalationTm() {
		return escalationTm;
	}

	/** null when the escalation has no qualification */
	public QualifierInfo getQualifier() {
		return qualifier;
	}

	public ObjectPropertyMap getProperties() {
		return properties;
	}
}
