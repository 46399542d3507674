/* Stand-in for the AR server API, written for this project; backed by the PostgreSQL database of stubs/arserver. */
package com.bmc.arsys.api;

public class Form extends ARObject {
	private final int formType;
	private final AuditInfo auditInfo;
	private final ArchiveInfo archiveInfo;

	Form(String name, Timestamp lastUpdateTime, ObjectPropertyMap properties, int formType, AuditInfo auditInfo,
			ArchiveInfo archiveInfo) {
		super(name, lastUpdateTime, properties);
		this.formType = formType;
		this.auditInfo = auditInfo;
		this.archiveInfo = archiveInfo;
	}

	/** 1 regular, 2 join, 3 view, 4 display-only, 5 vendor */
	public int getFormType() {
		return formType;
	}

	public ObjectPropertyMap getProperties() {
		return properties;
	}

	public AuditInfo getAuditInfo() {
		return auditInfo;
	}

	public ArchiveInfo getArchiveInfo() {
		return archiveInfo;
	}
}
