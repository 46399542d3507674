/* Stand-in for the AR server API, written for this project; backed by the PostgreSQL database of stubs/arserver. */
package com.bmc.arsys.api;

import java.util.ArrayList;

/**
 * The items of a diary field. Stored in the column as "<epoch seconds> 0x04 <user> 0x04 <text> 0x03"
 * per item.
 */
public class DiaryListValue extends ArrayList<DiaryItem> {
	private static final long serialVersionUID = 1L;

	static DiaryListValue decode(String text) throws ARException {
		DiaryListValue list = new DiaryListValue();
		if (text == null || text.isEmpty()) {
			return list;
		}
		for (String item : text.split("\u0003")) {
			String[] parts = item.split("\u0004", 3);
			if (parts.length != 3) {
				throw new ARException("Malformed diary item: " + item);
			}
			try {
				list.add(new DiaryItem(parts[1], parts[2], new Timestamp(Long.parseLong(parts[0]))));
			} catch (NumberFormatException e) {
				throw new ARException("Malformed diary time: " + parts[0]);
			}
		}
		return list;
	}

	String encode() {
		StringBuilder sb = new StringBuilder();
		for (DiaryItem item : this) {
			sb.append(item.getTimestamp().getValue()).append('\u0004').append(item.getUser()).append('\u0004')
					.append(item.getText()).append('\u0003');
		}
		return sb.toString();
	}
}
