/* Stand-in for the AR server API, written for this project; backed by the PostgreSQL database of stubs/arserver. */
package com.bmc.arsys.api;

import java.util.HashMap;

/** Server information by id (1 = database type). */
public class ServerInfoMap extends HashMap<Integer, Value> {
	private static final long serialVersionUID = 1L;
}
