/*
 * Drives the Escalation Runtime tab from a generated escalator log. Each test writes or names a
 * file under a temporary directory, puts its path in the tab's location field and invokes the
 * controller's process handler through the ViewTestBase reflection helpers. The first test checks
 * every parsed run in the default Start order, then turns on the zero-record filter and the
 * duration sort and checks the new order. The second names a file that does not exist and checks
 * that the table stays empty and that the error reaches a log4j appender attached to the MainApp
 * logger.
 */
package com.midanix.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.midanix.MainApp;
import com.midanix.escalation.model.APLEscRun;

import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import javafx.scene.control.CheckBox;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;

import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EscalationRuntimeTest extends ViewTestBase {

	/**
	 * Builds one log line in the layout the parser reads: fixed thread and user tags carrying the
	 * pool number, a timestamp in which only the time of day varies, then the event text; the
	 * trailing newline lets lines be concatenated into a file.
	 */
	private static String line(int pool, String time, String detail) {
		return "<ESCL> <TID: 0000000100> <USER: AR_ESCALATOR (Pool " + pool + ")> /* Tue Mar 05 2024 " + time + ".0000 */ " + detail + "\n";
	}

	/**
	 * Turns each table row into one pipe-joined string, read on the JavaFX thread, so a whole
	 * table compares as a list of strings; a null note prints as "null".
	 */
	private List<String> rows(TableView<APLEscRun> table) throws Exception {
		return fx(() -> table.getItems().stream().map(r -> r.getName() + "|" + r.getPool() + "|" + r.getForm() + "|" + r.getRecords()
				+ "|" + r.getRate() + "|" + r.getStartTimeMS() + "|" + r.getEndTimeMS() + "|" + r.getDuration() + "|" + r.getNote())
				.collect(Collectors.toList()));
	}

	/**
	 * Because call waits for the handler to return, the table is already filled when process
	 * returns.
	 */
	private void process(String path) throws Exception {
		TextField location = get("escRuntimeFileLocation");
		fx(() -> { location.setText(path); return null; });
		call("handleEscRuntimeProcessLog");
	}

	@Test
	void logIsParsedFilteredAndSorted(@TempDir Path dir) throws Exception {
		Path log = dir.resolve("esc.log");
		// The runs cover a normal finish, an error on one entry followed by an unprefixed ERROR
		// line, a pool-1 run cut off when another pool-1 run starts, an on-demand run, and a run
		// with no finish line before the end of the file.
		Files.writeString(log, line(1, "10:00:00", "Escalation \"Ticket-Daily-1000\" (enabled) is ready to fire now on \"SAMPLE:Ticket\"")
				+ line(1, "10:00:01", "0 : Set Fields on entry 000000000000001")
				+ line(1, "10:00:01", "0 : Set Fields on entry 000000000000002")
				+ line(1, "10:00:02", "\"Ticket-Daily-1000\" completed on \"SAMPLE:Ticket\" (Elapsed time: 2.0 seconds)")
				+ line(2, "10:30:00", "Escalation \"Asset-Weekly\" (enabled) is ready to fire now on \"SAMPLE:Asset\"")
				+ line(2, "10:30:01", "0 : Set Fields on entry 000000000000001")
				+ line(2, "10:30:02", "Error while performing escalation action Asset-Weekly on form SAMPLE:Asset for entry 000000000000002")
				+ "ERROR (326): Required field cannot be blank.\n"
				+ line(2, "10:30:04", "\"Asset-Weekly\" completed on \"SAMPLE:Asset\" (Elapsed time: 4.0 seconds)")
				+ line(1, "11:00:00", "Escalation \"Ticket-Hourly\" (enabled) is ready to fire now on \"SAMPLE:Ticket\"")
				+ line(1, "11:00:03", "0 : Set Fields on entry 000000000000003")
				+ line(1, "11:00:10", "\"CUSTOM:Ticket-Every-2d5h10m\" : running on demand on \"SAMPLE:Ticket\"")
				+ line(1, "11:00:11", "\"CUSTOM:Ticket-Every-2d5h10m\" completed on \"SAMPLE:Ticket\" (Elapsed time: 1.0 seconds)")
				+ line(2, "11:30:00", "Escalation \"Asset-HalfHourly\" (enabled) is ready to fire now on \"SAMPLE:Asset\"")
				+ line(2, "11:30:02", "0 : Set Fields on entry 000000000000003"));
		process(log.toString());
		TableView<APLEscRun> table = get("escRuntimeTable");
		// The view selects the Start sort.
		assertEquals(List.of(
				"Ticket-Daily-1000|1|SAMPLE:Ticket|2|1|2024/03/05 10:00:00.000|2024/03/05 10:00:02.000|2|null",
				"Asset-Weekly|2|SAMPLE:Asset|1|0.25|2024/03/05 10:30:00.000|2024/03/05 10:30:04.000|4|"
						+ "Error Occurred, Error Occurred: 000000000000002",
				"Ticket-Hourly|1|SAMPLE:Ticket|1|0.1|2024/03/05 11:00:00.000|2024/03/05 11:00:10.000|10|Interrupted",
				"CUSTOM:Ticket-Every-2d5h10m|1|SAMPLE:Ticket|0|0|2024/03/05 11:00:10.000|2024/03/05 11:00:11.000|1|null",
				"Asset-HalfHourly|2|SAMPLE:Asset|1|0.5|2024/03/05 11:30:00.000|2024/03/05 11:30:02.000|2|"
						+ "Didn't catch Finish, End Time Inaccurate, Record count incomplete"), rows(table));

		CheckBox filterZero = get("escRuntimeFilterZeroCheckBox");
		RadioButton duration = get("escRuntimeSortDurationRadioButton");
		fx(() -> { filterZero.setSelected(true); duration.setSelected(true); return null; });
		// The filter runs before the sort; it drops the on-demand run with 0 records, and the
		// remaining durations then sort longest first as 10, 4, 2, 2 seconds.
		call("handleEscRuntimeFilter");
		call("handleEscRuntimeSort");
		assertEquals(List.of("Ticket-Hourly", "Asset-Weekly", "Asset-HalfHourly", "Ticket-Daily-1000"),
				rows(table).stream().map(r -> r.substring(0, r.indexOf('|'))).collect(Collectors.toList()));
	}

	@Test
	void missingFileGivesEmptyTableAndLogsTheError(@TempDir Path dir) throws Exception {
		StringWriter log = new StringWriter();
		// Captures what the handler logs into a StringWriter; the appender is removed in finally
		// so it does not outlive this test.
		WriterAppender appender = new WriterAppender(new SimpleLayout(), log);
		Logger.getLogger(MainApp.class).addAppender(appender);
		try {
			process(dir.resolve("missing.log").toString());
		} finally {
			Logger.getLogger(MainApp.class).removeAppender(appender);
		}
		assertTrue(((TableView<?>) get("escRuntimeTable")).getItems().isEmpty());
		// The expected text is the file name followed by the operating system's message for a
		// missing path.
		assertTrue(log.toString().contains("missing.log (No such file or directory)"), log.toString());
	}
}
