/*
 * Keeps a table's column order fixed: a listener on the table's column list puts the given columns
 * back whenever a change replaces columns.
 */
package com.midanix.functions;

import com.midanix.connection.model.APLConnection;

import java.util.List;

import javafx.collections.ListChangeListener;
import javafx.scene.control.TableView;

public class ConnectionFunctions {
	
	public static <S, T> void columnReorder(TableView<APLConnection> table, List columns) {
		  table.getColumns().addListener(new ListChangeListener() {
		      public boolean suspended;

		      @Override
		      public void onChanged(Change change) {
		        change.next();
		        if (change.wasReplaced() && !suspended) {
		          // The flag stops the setAll below, which changes the list again, from
		          // re-entering this branch.
		          this.suspended = true;
		          table.getColumns().setAll(columns);
		          this.suspended = false;
		        }
		      }
		    });
	}

}
