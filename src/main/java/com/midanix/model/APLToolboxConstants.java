/*
 * Shared slash-separated date patterns, a locale code, and a JavaFX converter between LocalDate
 * values and "yyyy/MM/dd" text for date pickers, built on the shared dtformatYMD formatter.
 */
package com.midanix.model;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import javafx.util.StringConverter;

public class APLToolboxConstants {
	public static final SimpleDateFormat sdFormatYMDHM = new SimpleDateFormat("yyyy/MM/dd HH:mm");
	public static final SimpleDateFormat sdFormatYMDHMS = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
	public static final SimpleDateFormat sdFormatYMDHMSMS = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS");
	public static final SimpleDateFormat sdFormatYMD = new SimpleDateFormat("yyyy/MM/dd");
	public static String escDateFormat = "EEE MMM dd yyyy HH:mm:ss.SSS";
	/*** LOCALE ****/
	public static String locale = "en";

	// DATEPICKER FORMAT
	final static public DateTimeFormatter dtformatYMD = DateTimeFormatter.ofPattern("yyyy/MM/dd");

	/**
	 * A null date shows as an empty string, and empty or null text gives back null, so a cleared
	 * field stays cleared.
	 */
	public static final StringConverter<LocalDate> converter = new StringConverter<LocalDate>() {
		@Override
		public String toString(LocalDate date) {
			if (date != null) {
				return dtformatYMD.format(date);
			} else {
				return "";
			}
		}

		@Override
		public LocalDate fromString(String string) {
			// Text that does not match yyyy/MM/dd makes LocalDate.parse throw
			// DateTimeParseException.
			if (string != null && !string.isEmpty()) {
				return LocalDate.parse(string, dtformatYMD);
			} else {
				return null;
			}
		}
	};
}
