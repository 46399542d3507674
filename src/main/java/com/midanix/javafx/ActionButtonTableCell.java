/*
 * A cell factory for table columns whose cells each hold a single button. The button is styled
 * with the given class. Pressing it passes the item of the row the cell shows at that moment to
 * the function. The function's result is not used.
 */
package com.midanix.javafx;

import java.util.function.Function;

import javafx.scene.control.Button;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.util.Callback;

/**
 * A table cell holding one button. Pressing it applies the function to the row's item; empty
 * rows show no button.
 */
public class ActionButtonTableCell<S> extends TableCell<S, Button> {
	private final Button actionButton;

	private ActionButtonTableCell(String label, Function<S, S> function, String styleClass) {
		actionButton = new Button(label);
		actionButton.getStyleClass().add(styleClass);
		// The item is looked up by getIndex when the button is pressed, not when the cell is
		// built. Cells are reused for other rows while scrolling, so the button always acts on the
		// row it currently shows.
		actionButton.setOnAction(event -> function.apply(getTableView().getItems().get(getIndex())));
	}

	public static <S> Callback<TableColumn<S, Button>, TableCell<S, Button>> forTableColumn(String label,
			Function<S, S> function, String styleClass) {
		return column -> new ActionButtonTableCell<S>(label, function, styleClass);
	}

	@Override
	protected void updateItem(Button item, boolean empty) {
		super.updateItem(item, empty);
		if (empty) {
			setGraphic(null);
		} else {
			setGraphic(actionButton);
		}
	}
}
