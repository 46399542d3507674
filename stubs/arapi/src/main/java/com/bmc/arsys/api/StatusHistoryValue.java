/* Stand-in for the AR server API, written for this project; backed by the PostgreSQL database of stubs/arserver. */
package com.bmc.arsys.api;

import java.util.ArrayList;

/**
 * The status history of an entry (field 15), one item per status index, null where the entry never
 * had that status. Text form: per index "<epoch seconds> 0x04 <user> 0x03", or 0x03 alone.
 */
public class StatusHistoryValue extends ArrayList<StatusHistoryItem> {
	private static final long serialVersionUID = 1L;

	public static StatusHistoryValue decode(String text) throws ARException {
		StatusHistoryValue value = new StatusHistoryValue();
		if (text == null || text.isEmpty()) {
			return value;
		}
		if (!text.endsWith("\u0003")) {
			throw new ARException("Malformed status history: " + text);
		}
		for (String item : text.substring(0, text.length() - 1).split("\u0003", -1)) {
			if (item.isEmpty()) {
				value.add(null);
				continue;
			}
			String[] parts = item.split("\u0004", 2);
			try {
				if (parts.length != 2) {
					throw new NumberFormatException();
				}
				value.add(new StatusHistoryItem(parts[1], new Timestamp(Long.parseLong(parts[0]))));
			} catch (NumberFormatException e) {
				throw new ARException("Malformed status history item: " + item);
			}
		}
		return value;
	}

	public String encode() {
		StringBuilder sb = new StringBuilder();
		for (StatusHistoryItem item : this) {
			if (item != null) {
				sb.append(item.getTimestamp().getValue()).append('\u0004').append(item.getUser());
			}
			sb.append('\u0003');
		}
		return sb.toString();
	}
}
