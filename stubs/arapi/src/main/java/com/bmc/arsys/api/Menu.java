/* Stand-in for the AR server API, written for this project; backed by the PostgreSQL database of stubs/arserver. */
package com.bmc.arsys.api;

public class Menu extends ARObject {
	private final int menuType;

	Menu(String name, Timestamp lastUpdateTime, ObjectPropertyMap properties, int menuType) {
		super(name, lastUpdateTime, properties);
		this.menuType = menuType;
	}

	/** 1 character, 2 search, 3 file, 4 SQL, 5 SS, 6 data dictionary */
	public int getMenuType() {
		return menuType;
	}

	public ObjectPropertyMap getProperties() {
		return properties;
	}
}
