/*
 * Moves a connection one row up or down in a table by swapping its sort order with its
 * neighbour's, then re-sorting and refreshing the table.
 */
package com.midanix.functions;

import com.midanix.MainApp;
import com.midanix.connection.model.APLConnection;

import javafx.scene.control.TableView;

import org.apache.log4j.Logger;

public class ConnectionSetupFunctions {
	private static Logger logger = Logger.getLogger(MainApp.class);

	public static void moveConnection(TableView<APLConnection> connectionTable, APLConnection connection, String direction) {
		int currentRowIndex = connection.getSortOrder();
		int rowMax = connectionTable.getItems().size();
		// A sort order equal to the item count marks the last row.
		if((currentRowIndex == rowMax && direction.equals("Down"))
				|| (currentRowIndex == 1 && direction.equals("Up"))) {
			logger.debug("Not Moving " + connection.getName());
			return;
		}
		APLConnection affectedRow;
		if(direction.equals("Down")) {
			// Sort orders are 1-based, so row n sits at index n-1: for order 3, Down takes index 3
			// (order 4) and Up takes index 1 (order 2); any direction other than Down is treated
			// as Up.
			affectedRow = connectionTable.getItems().get(currentRowIndex);
		}else {
			affectedRow = connectionTable.getItems().get(currentRowIndex - 2);
		}
		int newRowIndex = affectedRow.getSortOrder();
		logger.debug("Moving " + connection.getName() + " " + direction);
		connection.setSortOrder(newRowIndex);
		affectedRow.setSortOrder(currentRowIndex);
		connectionTable.sort();
		connectionTable.refresh();
	}

}
