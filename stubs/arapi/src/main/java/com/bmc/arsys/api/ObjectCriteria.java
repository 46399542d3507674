/* Stand-in for the AR server API, written for this project; backed by the PostgreSQL database of stubs/arserver. */
package com.bmc.arsys.api;

/** Which properties of an object to retrieve (the stand-in always reads all of them). */
abstract class ObjectCriteria {
	int propertiesToRetrieve;

	public void setPropertiesToRetrieve(int propertiesToRetrieve) {
		this.propertiesToRetrieve = propertiesToRetrieve;
	}
}
