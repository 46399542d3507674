package com.midanix.customizationFinder.model;

import com.bmc.arsys.api.Timestamp;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * One overlaid or custom object found by the Customization Finder. Rows are saved inside an
 * InstanceRecord, so only plain serializable fields are kept.
 */
public class CustomizationFinderRow implements Serializable {
	private static final long serialVersionUID = 1L;

	private String objectType;
	private String name;
	private String customizationType;
	private String meta;
	private String lastUpdate;
	/**
	 * This is the index the caller assigns in the order rows are found, starting at 0.
	 */
	private int row;

	/**
	 * The AR timestamp is in epoch seconds. It is turned into text here, in the pattern
	 * ComparatorDateString parses, so the Last Update column sorts by date.
	 */
	public CustomizationFinderRow(String objectType, String name, String customizationType, String meta,
			Timestamp lastUpdate, int row) {
		this.objectType = objectType;
		this.name = name;
		this.customizationType = customizationType;
		this.meta = meta;
		// Seconds are scaled by 1000 because Date takes milliseconds. The default locale and time
		// zone are used, and hh with aa gives a 12-hour clock. A null timestamp throws here.
		this.lastUpdate = new SimpleDateFormat("MMM dd yyyy hh:mm:ss aa").format(new Date(lastUpdate.getValue() * 1000));
		this.row = row;
	}

	public String getObjectType() {
		return objectType;
	}

	public String getName() {
		return name;
	}

	public String getCustomizationType() {
		return customizationType;
	}

	public String getMeta() {
		return meta;
	}

	public String getLastUpdate() {
		return lastUpdate;
	}

	public int getRow() {
		return row;
	}
}
