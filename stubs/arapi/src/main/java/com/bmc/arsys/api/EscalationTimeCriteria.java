/* Stand-in for the AR server API, written for this project; backed by the PostgreSQL database of stubs/arserver. */
package com.bmc.arsys.api;

import java.io.Serializable;

/** When an escalation runs: an EscalationTime or an EscalationInterval. */
public abstract class EscalationTimeCriteria implements Serializable {
	private static final long serialVersionUID = 1L;
}
