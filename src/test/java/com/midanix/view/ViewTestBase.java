/*
 * Starts the JavaFX platform once per JVM, loads a fresh main view and controller before each
 * test, and gives tests helpers that run work on the JavaFX thread and reach the controller by
 * name. fx queues a job on that thread and blocks for its result; get and call use reflection on
 * the controller's private fields and no-argument handlers. callWithAlert and closeAlert post a
 * handler, poll for a shown DialogPane window, read its text and press OK, and waitFor polls any
 * condition until a deadline.
 */
package com.midanix.view;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.midanix.MainApp;
import com.midanix.connection.model.APLConnection;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

import javafx.application.Platform;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.BeforeEach;

/**
 * Loads the main view as MainApp does and gives the tests access to the controller's handlers and
 * controls, on the JavaFX thread.
 */
public abstract class ViewTestBase {
	static {
		// Platform.startup throws if called twice in a JVM; the static block runs once when
		// ViewTestBase is initialized and serves every subclass. Turning off implicit exit keeps
		// the platform running after a test's last window closes.
		Platform.startup(() -> {});
		Platform.setImplicitExit(false);
	}

	protected MainOverviewController controller;

	@BeforeEach
	void loadView() throws Exception {
		controller = fx(() -> {
			FXMLLoader loader = new FXMLLoader(MainApp.class.getResource("view/MainOverview.fxml"));
			Parent root = loader.load();
			MainOverviewController c = loader.getController();
			c.setMainApp(null);
			Stage stage = new Stage();
			stage.setScene(new Scene(root));
			stage.show();
			return c;
		});
	}

	protected static <T> T fx(Callable<T> job) throws Exception {
		CompletableFuture<T> result = new CompletableFuture<>();
		// Any Throwable, Errors included, completes the future exceptionally and surfaces from get
		// wrapped in an ExecutionException; get gives up after 60 seconds with a TimeoutException.
		// Calling fx from the JavaFX thread would block that thread on a job queued behind it.
		Platform.runLater(() -> {
			try {
				result.complete(job.call());
			} catch (Throwable t) {
				result.completeExceptionally(t);
			}
		});
		return result.get(60, TimeUnit.SECONDS);
	}

	@SuppressWarnings("unchecked")
	protected <T> T get(String name) throws Exception {
		// getDeclaredField finds only fields declared on MainOverviewController itself; the cast
		// is unchecked, so a wrong type fails at the caller's assignment.
		Field f = MainOverviewController.class.getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(controller);
	}

	/** Runs a no-argument handler on the JavaFX thread and waits for it. */
	protected void call(String handler) throws Exception {
		// Only a declared method with no parameters is found; an exception inside the handler
		// arrives as an InvocationTargetException wrapped in ExecutionException.
		Method m = MainOverviewController.class.getDeclaredMethod(handler);
		m.setAccessible(true);
		fx(() -> m.invoke(controller));
	}

	/** Runs a handler that opens a dialog, and returns the dialog's text after pressing OK. */
	protected String callWithAlert(String handler) throws Exception {
		Method m = MainOverviewController.class.getDeclaredMethod(handler);
		m.setAccessible(true);
		// Posted without waiting so this thread can go on to find and close the dialog; an
		// exception from the handler is thrown on the JavaFX thread, and closeAlert then fails by
		// timing out.
		Platform.runLater(() -> {
			try {
				m.invoke(controller);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		return closeAlert();
	}

	protected static String closeAlert() throws Exception {
		return closeAlert(DialogPane::getContentText);
	}

	/** Reads the open dialog with read, then presses OK. */
	protected static String closeAlert(Function<DialogPane, String> read) throws Exception {
		DialogPane[] pane = new DialogPane[1];
		// The lambda stores the found pane through a one-element array because it can capture only
		// effectively final locals.
		waitFor(() -> (pane[0] = dialog()) != null, 60000);
		return fx(() -> {
			String text = read.apply(pane[0]);
			((Button) pane[0].lookupButton(ButtonType.OK)).fire();
			return text;
		});
	}

	private static DialogPane dialog() {
		try {
			return fx(() -> {
				for (Window w : Window.getWindows()) {
					// The first showing window whose scene root is a DialogPane is returned, so
					// with several dialogs open the order of Window.getWindows decides.
					if (w.isShowing() && w.getScene() != null && w.getScene().getRoot() instanceof DialogPane) {
						return (DialogPane) w.getScene().getRoot();
					}
				}
				return null;
			});
		} catch (Exception e) {
			// Any failure, including a timeout in fx, counts as no dialog yet, so waitFor keeps
			// polling.
			return null;
		}
	}

	protected static void waitFor(BooleanSupplier condition, long millis) throws Exception {
		// The condition is checked before any sleep, so a condition already true returns at once;
		// after the deadline assertTrue fails the test with "timed out".
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean()) {
			assertTrue(System.currentTimeMillis() < end, "timed out");
			Thread.sleep(100);
		}
	}

	/** A connection to the AR server stand-in that stubs/arserver/start runs. */
	protected static APLConnection standIn(String password) {
		// Only alias, host name, user name and password are set; every other field keeps its
		// APLConnection default.
		APLConnection connection = new APLConnection();
		connection.setAlias("standin");
		connection.setHostName("localhost");
		connection.setUserName("aradmin");
		connection.setPassword(password);
		return connection;
	}
}
