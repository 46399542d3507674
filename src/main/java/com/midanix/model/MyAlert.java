/*
 * JavaFX Alert preset with an empty header and a resizable dialog whose minimum height follows its
 * preferred height, so long content text is not cut off.
 */
package com.midanix.model;

import javafx.scene.control.Alert;
import javafx.scene.layout.Region;

public class MyAlert extends Alert {
	public MyAlert(AlertType alertType) {
		super(alertType);
		setHeaderText("");
		setResizable(true);
		getDialogPane().setMinHeight(Region.USE_PREF_SIZE);
	}

	public MyAlert(AlertType type, String title, String content) {
		super(type);
		setHeaderText("");
		setResizable(true);
		getDialogPane().setMinHeight(Region.USE_PREF_SIZE);
		setTitle(title);
		setContentText(content);
	}

	public void setW(double width) {
		getDialogPane().setMinWidth(width);
	}
}
