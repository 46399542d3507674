package com.midanix.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ListView;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.midanix.connection.model.APLConnection;

/** String Converter against the stand-in's SAMPLE:Ticket (T100); the rows it changes are restored. */
class StringConverterTest extends ViewTestBase {
	private static final String COLUMNS = "c1, c536870913, c536870914, c536870917, c15";
	private final List<Object[]> saved = new ArrayList<>();

	private static Connection db() throws Exception {
		return DriverManager.getConnection("jdbc:postgresql://localhost:5432/arsystem", "aradmin", "arpass");
	}

	private static List<Object[]> rows() throws Exception {
		List<Object[]> rows = new ArrayList<>();
		try (Connection c = db(); ResultSet rs = c.createStatement().executeQuery("select " + COLUMNS + " from T100 order by c1")) {
			while (rs.next()) {
				rows.add(new Object[] { rs.getString(1), rs.getString(2), rs.getString(3), rs.getString(4), rs.getString(5) });
			}
		}
		return rows;
	}

	private static String text(List<Object[]> rows) {
		return String.valueOf(rows.stream().map(Arrays::toString).toList());
	}

	private static String value(String column, String entryId) throws Exception {
		try (Connection c = db(); PreparedStatement ps = c.prepareStatement("select " + column + " from T100 where c1 = ?")) {
			ps.setString(1, entryId);
			ResultSet rs = ps.executeQuery();
			rs.next();
			return rs.getString(1);
		}
	}

	@BeforeEach
	void selectStandIn() throws Exception {
		saved.addAll(rows());
		TableView<APLConnection> table = get("connectionTable");
		ChoiceBox<String> servers = get("serverChoiceBox");
		TreeView<String> tree = get("leftTreeView");
		TreeItem<String> item = get("stringConverterTreeItem");
		fx(() -> {
			table.getItems().add(0, standIn("arpass"));
			servers.getItems().add("standin");
			servers.getSelectionModel().select("standin");
			tree.getSelectionModel().select(item);
			return null;
		});
	}

	@AfterEach
	void restore() throws Exception {
		try (Connection c = db(); PreparedStatement ps = c.prepareStatement(
				"update T100 set c536870913 = ?, c536870914 = ?, c536870917 = ?, c15 = ? where c1 = ?")) {
			for (Object[] row : saved) {
				ps.setObject(1, row[1]);
				ps.setObject(2, row[2]);
				ps.setObject(3, row[3]);
				ps.setObject(4, row[4]);
				ps.setObject(5, row[0]);
				ps.executeUpdate();
			}
		}
	}

	/** Single pair on the Ticket form, given field ids, through the tab's own handlers. */
	private void setUp(String oldValue, String newValue, String fieldIds) throws Exception {
		ComboBox<String> forms = get("stringConverterFormListComboBox");
		TextField fields = get("stringConverterFieldSelectionTextField");
		RadioButton specificForms = get("stringConverterFormSelectionSpecifiedRadioButton");
		RadioButton specificFields = get("stringConverterFieldSelectionSpecfiedRadioButton");
		TextField oldId = get("stringConverterOldLoginID");
		TextField newId = get("stringConverterNewLoginID");
		fx(() -> {
			oldId.setText(oldValue);
			newId.setText(newValue);
			specificForms.setSelected(true);
			specificFields.setSelected(true);
			return null;
		});
		call("handleStringConverterFormSelection");
		call("handleStringConverterFieldSelection");
		fx(() -> {
			forms.getSelectionModel().select("SAMPLE:Ticket");
			fields.setText(fieldIds);
			return null;
		});
		call("handleStringConverterAddForm");
	}

	private List<String> run() throws Exception {
		ListView<String> log = get("stringConverterLogDetailsListView");
		Button start = get("stringConverterStartButton");
		call("handleStringConverterStart");
		waitFor(() -> !start.isDisabled(), 60000);
		return fx(() -> new ArrayList<>(log.getItems()));
	}

	@Test
	void convertsCharacterAndDiaryFieldsAndSimulationChangesNothing() throws Exception {
		setUp("jsmith", "jdoe", "536870913, 536870914");
		CheckBox diary = get("stringConverterScopeDiaryCheckBox");
		CheckBox simulation = get("stringConverterSimulationCheckBox");
		fx(() -> {
			diary.setSelected(true);
			simulation.setSelected(true);
			return null;
		});
		List<String> log = run();
		assertTrue(log.stream().anyMatch(l -> l.endsWith("Total Updates Simulated: 3")), String.join("\n", log));
		assertEquals(text(saved), text(rows()));

		fx(() -> {
			simulation.setSelected(false);
			return null;
		});
		log = run();
		assertTrue(log.stream().anyMatch(l -> l.endsWith("Total Updates: 3")), String.join("\n", log));
		assertEquals("jdoe", value("c536870913", "000000000000001"));
		assertEquals("jdoe", value("c536870913", "000000000000002"));
		assertEquals("jsmithers", value("c536870913", "000000000000003"));
		assertTrue(value("c536870914", "000000000000001").startsWith("1700000100\u0004jdoe\u0004Called jsmith"));
		assertTrue(value("c536870914", "000000000000004").startsWith("1700260000\u0004jdoe\u0004"));
		assertTrue(value("c536870914", "000000000000002").startsWith("1700086500\u0004mjones\u0004"));
	}

	@Test
	void separatorsReplaceEverySeparatedWordAlsoWhenTheNewValueHoldsTheOld() throws Exception {
		setUp("mjones", "mjones.corp", "536870917");
		CheckBox separators = get("stringConverterMatchSeparatorsCheckBox");
		fx(() -> {
			separators.setSelected(true);
			return null;
		});
		run();
		assertEquals("Assigned to 'jsmith', cc mjones.corp; see ticket 42", value("c536870917", "000000000000001"));
		assertEquals("Backup from mjones.corp|jsmith", value("c536870917", "000000000000004"));
	}

	@Test
	void multiplePairsConvertCaseInsensitiveTextAndExactStatusHistoryUsers() throws Exception {
		setUp("JSMITH", "jdoe", "536870913, 15");
		RadioButton multiple = get("stringConverterUpdateTypeMultipleRadioButton");
		TextField oldId = get("stringConverterOldLoginID");
		TextField newId = get("stringConverterNewLoginID");
		fx(() -> {
			multiple.setSelected(true);
			((CheckBox) get("stringConverterScopeStatusHistoryCheckBox")).setSelected(true);
			((CheckBox) get("stringConverterMatchSeparatorsCheckBox")).setSelected(true);
			((CheckBox) get("stringConverterCaseInsensitiveUpdateCheckBox")).setSelected(true);
			return null;
		});
		call("handleStringConverterUpdateType");
		call("handleStringConverterAddLoginID");
		fx(() -> {
			oldId.setText("mjones");
			newId.setText("mlee");
			return null;
		});
		call("handleStringConverterAddLoginID");
		List<String> log = run();
		assertTrue(log.stream().anyMatch(l -> l.endsWith("Total Updates: 3")), String.join("\n", log));
		assertEquals("jdoe jsmithers mlee", value("c536870913", "000000000000001") + " " + value("c536870913", "000000000000003")
				+ " " + value("c536870913", "000000000000004"));
		assertEquals("1700000000\u0004jsmith\u00031700003600\u0004mlee\u0003", value("c15", "000000000000001"));
		assertEquals("1700086400\u0004mlee\u0003", value("c15", "000000000000002"));
		assertEquals("1700259200\u0004mlee\u0003\u0003\u0003\u00031700300000\u0004jsmith\u0003", value("c15", "000000000000004"));
	}

	@Test
	void emptyOrEqualValuesAndNoFormGiveMessagesAndChangeNothing() throws Exception {
		RadioButton specificForms = get("stringConverterFormSelectionSpecifiedRadioButton");
		fx(() -> {
			specificForms.setSelected(true);
			return null;
		});
		List<String> log = run();
		assertTrue(log.get(0).endsWith("Must provide at least one set of Old/New ID's to convert" + System.lineSeparator()
				+ "Old/New ID's must be different" + System.lineSeparator() + "If specifying forms, at least one must be selected"), log.get(0));
		assertEquals(text(saved), text(rows()));
	}
}
