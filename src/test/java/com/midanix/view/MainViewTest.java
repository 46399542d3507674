/*
 * Checks the navigation tree and the help button: Instructions is selected when the view loads,
 * selecting each listed tree item selects the matching tab in the main tab pane, and the help
 * dialog's text starts with the item's name, except for Instructions, whose text is not checked.
 */
package com.midanix.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;

import org.junit.jupiter.api.Test;

class MainViewTest extends ViewTestBase {

	@Test
	void eachTreeItemSelectsItsTabAndHelpAnswers() throws Exception {
		TreeView<String> tree = get("leftTreeView");
		TabPane tabs = get("mainTabPane");
		assertEquals("Instructions", fx(() -> tree.getSelectionModel().getSelectedItem().getValue()));
		String[][] items = { { "Connection Setup", "connectionSetupTab" }, { "Customization Finder", "customizationFinderTab" },
				{ "DB Size", "dbSizeTab" }, { "Escalation Runtime", "escalationRuntimeTab" },
				{ "String Converter", "stringConverterTab" }, { "Instructions", "instructionsTab" } };
		for (String[] item : items) {
			Tab tab = get(item[1]);
			fx(() -> {
				// Same visible-row walk as in EscalationTimelineTest, so only items in expanded
				// branches can be selected.
				for (TreeItem<String> t = tree.getRoot(); t != null; t = tree.getTreeItem(tree.getRow(t) + 1)) {
					if (item[0].equals(t.getValue())) {
						tree.getSelectionModel().select(t);
					}
				}
				return null;
			});
			assertEquals(tab, fx(() -> tabs.getSelectionModel().getSelectedItem()), item[0]);
			// callWithAlert presses OK, so the next item starts with no dialog open.
			String help = callWithAlert("handleHelpButton");
			assertTrue(help.startsWith(item[0]) || item[0].equals("Instructions"), help);
		}
	}
}
