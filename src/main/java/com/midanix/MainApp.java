/*
 * Starts the JavaFX program. The main window is built from MainOverview.fxml, this application
 * object is handed to the window's controller, and the window is shown under a fixed title.
 * Closing the window shuts down the FX platform and then the JVM.
 */
package com.midanix;

import com.midanix.view.MainOverviewController;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.stage.Stage;

import org.apache.log4j.Logger;

public class MainApp extends Application {
	private static Logger logger = Logger.getLogger(MainApp.class);

	public static void main(String[] args) {
		launch(args);
	}

	@Override
	public void start(Stage primaryStage) throws Exception {
		FXMLLoader loader = new FXMLLoader(MainApp.class.getResource("view/MainOverview.fxml"));
		Parent root = loader.load();
		MainOverviewController controller = loader.getController();
		// This must come after load, because the loader creates the controller only while loading
		// the FXML and getController returns null before that.
		controller.setMainApp(this);
		primaryStage.setScene(new Scene(root));
		primaryStage.setTitle("Midanix Toolbox");
		// Worker threads are not daemons, so closing the window ends the whole program.
		primaryStage.setOnCloseRequest(event -> {
			Platform.exit();
			System.exit(0);
		});
		primaryStage.show();
		logger.info("Main window opened");
	}
}
