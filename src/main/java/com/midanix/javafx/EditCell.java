package com.midanix.javafx;

import java.util.Objects;

import javafx.event.Event;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableColumn.CellEditEvent;
import javafx.scene.control.TablePosition;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.util.StringConverter;
import javafx.util.converter.DefaultStringConverter;

/**
 * A table cell edited in a TextField. Enter and leaving the cell (focus loss, clicking another
 * cell, scrolling) commit the typed text through the column's onEditCommit; Escape cancels. An
 * unchanged value is not committed.
 */
public class EditCell<S, T> extends TableCell<S, T> {
	private final TextField textField = new TextField();
	private final StringConverter<T> converter;
	// Where the current edit started. The cell may show another row by the time the edit ends.
	private TablePosition<S, T> editPosition;
	private T editStartItem;
	private boolean escapePressed = false;

	private EditCell(StringConverter<T> converter) {
		this.converter = converter;
		// The text field is set as graphic once. Switching the content display shows or hides it
		// without replacing nodes.
		setGraphic(textField);
		setContentDisplay(ContentDisplay.TEXT_ONLY);
		textField.setOnAction(event -> {
			commitEdit(converter.fromString(textField.getText()));
			// Consumed so the Enter key does not reach the table and start a new edit.
			event.consume();
		});
		// Losing focus while editing commits the typed text, the same as Enter.
		textField.focusedProperty().addListener((observable, wasFocused, isFocused) -> {
			if (!isFocused && isEditing()) {
				commitEdit(converter.fromString(textField.getText()));
			}
		});
		// This is an event filter, so the flag is set before cancelEdit reads it. Escape then
		// discards the text instead of committing it.
		textField.addEventFilter(KeyEvent.KEY_PRESSED, event -> {
			if (event.getCode() == KeyCode.ESCAPE) {
				escapePressed = true;
				cancelEdit();
				event.consume();
			}
		});
	}

	/**
	 * Factory for String columns. It is passed as a cell factory through a lambda or method
	 * reference.
	 */
	public static <S> EditCell<S, String> createStringEditCell() {
		return new EditCell<S, String>(new DefaultStringConverter());
	}

	@Override
	public void startEdit() {
		super.startEdit();
		// super.startEdit may refuse, for example on a read-only table or column. Setup happens
		// only when editing really began.
		if (isEditing()) {
			escapePressed = false;
			// The position is saved now because the cell's index may point at another row by the
			// time cancelEdit runs.
			editPosition = new TablePosition<S, T>(getTableView(), getIndex(), getTableColumn());
			editStartItem = getItem();
			textField.setText(converter.toString(getItem()));
			setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
			textField.selectAll();
			textField.requestFocus();
		}
	}

	@Override
	public void commitEdit(T newValue) {
		if (!isEditing()) {
			return;
		}
		if (Objects.equals(newValue, editStartItem)) {
			// Nothing changed, so the edit just ends.
			escapePressed = true;
			cancelEdit();
		} else {
			super.commitEdit(newValue);
			setContentDisplay(ContentDisplay.TEXT_ONLY);
		}
	}

	/**
	 * The table ends an edit by cancelling it when another cell is clicked or the cell is reused
	 * while scrolling. Unless Escape was pressed, the typed text is committed then too, at the
	 * position where the edit started.
	 */
	@Override
	public void cancelEdit() {
		if (!isEditing()) {
			return;
		}
		// Flag and text are read before super.cancelEdit ends the edit and the cell can be reused.
		boolean keepText = !escapePressed;
		T newValue = converter.fromString(textField.getText());
		super.cancelEdit();
		setContentDisplay(ContentDisplay.TEXT_ONLY);
		if (keepText && !Objects.equals(newValue, editStartItem)) {
			TableView<S> table = editPosition.getTableView();
			TableColumn<S, T> column = editPosition.getTableColumn();
			if (table != null && column != null && editPosition.getRow() >= 0
					&& editPosition.getRow() < table.getItems().size()) {
				// super.commitEdit has no effect once editing has ended, so the commit event is
				// fired on the column directly. This reaches its onEditCommit handler with the
				// saved position.
				Event.fireEvent(column, new CellEditEvent<S, T>(table, editPosition, TableColumn.editCommitEvent(), newValue));
			}
		}
	}

	@Override
	protected void updateItem(T item, boolean empty) {
		super.updateItem(item, empty);
		if (empty) {
			setText(null);
			setContentDisplay(ContentDisplay.TEXT_ONLY);
		} else {
			setText(converter.toString(item));
		}
	}
}
