package com.midanix.functions;

import javafx.application.Platform;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TablePosition;
import javafx.scene.control.TableView;
import javafx.scene.text.Text;

/**
 * Static helpers for TableView sizing, editing and keyboard selection.
 */
public class JavaFXFunctions {
	// Room for the cell padding and the header's sort arrow.
	private static final double COLUMN_PADDING = 25;

	/**
	 * Sets each column's width to its widest text, header included. Columns with no text in any
	 * row (button columns) keep their width. Safe to call from a worker thread: the work is then
	 * passed to the FX thread.
	 */
	public static void resizeColumns(TableView<?> t) {
		if (!Platform.isFxApplicationThread()) {
			Platform.runLater(() -> resizeColumns(t));
			return;
		}
		// One Text node is reused to measure every string. It uses its own default font, not the
		// table's styled font.
		Text text = new Text();
		for (TableColumn<?, ?> column : t.getVisibleLeafColumns()) {
			double width = 0;
			boolean hasData = false;
			for (int i = 0; i < t.getItems().size(); i++) {
				Object data = column.getCellData(i);
				if (data != null) {
					hasData = true;
					text.setText(data.toString());
					width = Math.max(width, text.getLayoutBounds().getWidth());
				}
			}
			if (hasData) {
				// The header is measured only for columns that have data, so button columns keep
				// their width.
				text.setText(column.getText() == null ? "" : column.getText());
				width = Math.max(width, text.getLayoutBounds().getWidth());
				column.setPrefWidth(width + COLUMN_PADDING);
			}
		}
	}

	/**
	 * Starts editing the cell that has the focus.
	 */
	public static <S> void editFocusedCell(TableView<S> t) {
		// getFocusedCell is declared with a raw TablePosition.
		@SuppressWarnings("unchecked")
		TablePosition<S, ?> focusedCell = t.getFocusModel().getFocusedCell();
		if (focusedCell != null && focusedCell.getTableColumn() != null) {
			t.edit(focusedCell.getRow(), focusedCell.getTableColumn());
		}
	}

	/**
	 * The reverse of the selection model's selectNext: selects the cell to the left, or the last
	 * visible column of the row above when the first column is selected.
	 */
	public static <S> void selectPrevious(TableView<S> t) {
		if (t.getSelectionModel().isCellSelectionEnabled()) {
			// getFocusedCell is declared with a raw TablePosition.
			@SuppressWarnings("unchecked")
			TablePosition<S, ?> focusedCell = t.getFocusModel().getFocusedCell();
			int columnIndex = t.getVisibleLeafIndex(focusedCell.getTableColumn());
			if (columnIndex > 0) {
				t.getSelectionModel().select(focusedCell.getRow(), t.getVisibleLeafColumn(columnIndex - 1));
			} else if (focusedCell.getRow() > 0) {
				// At the first column of row 0 nothing is selected, so the selection stays where
				// it is.
				t.getSelectionModel().select(focusedCell.getRow() - 1, t.getVisibleLeafColumn(t.getVisibleLeafColumns().size() - 1));
			}
		} else {
			// Without cell selection this moves one row up.
			t.getSelectionModel().selectPrevious();
		}
	}
}
