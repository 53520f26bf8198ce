package com.gardenia.divemaster;

import com.gardenia.divemaster.core.Global;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import javafx.application.Platform;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

/**
 * Test helpers: a fresh home for the program, and driving its windows from the test thread.
 * Each test class runs in its own JVM (surefire reuseForks=false), so the program's static state
 * starts anew.
 */
public final class Ui {

	private Ui() {
	}

	/** Points the home folder and the preferences at a new temporary folder. */
	public static Path freshHome() throws IOException {
		Path home = Files.createTempDirectory("divemaster");
		System.setProperty("user.home", home.toString());
		System.setProperty("java.util.prefs.userRoot", home.resolve("prefs").toString());
		return home;
	}

	/** Polls until the call answers non-null (and not false), for up to 120 s. */
	public static <T> T waitFor(Callable<T> call) throws Exception {
		long end = System.currentTimeMillis() + 120000;
		while (System.currentTimeMillis() < end) {
			T value = onEdt(call);
			if (value != null && !Boolean.FALSE.equals(value))
				return value;
			Thread.sleep(100);
		}
		throw new AssertionError("timed out waiting");
	}

	/**
	 * Waits for the main window to show and for the JavaFX thread to have built the map page's
	 * web view, so the test's JVM does not exit while the web view starts (which can abort it).
	 */
	public static JFrame mainFrame() throws Exception {
		JFrame frame = waitFor(() -> Global.mainFrame != null && Global.mainFrame.isShowing() ? Global.mainFrame : null);
		CountDownLatch built = new CountDownLatch(1);
		Platform.runLater(built::countDown);
		built.await();
		return frame;
	}

	public static <T> T onEdt(Callable<T> call) throws Exception {
		AtomicReference<T> result = new AtomicReference<T>();
		AtomicReference<Exception> error = new AtomicReference<Exception>();
		SwingUtilities.invokeAndWait(() -> {
			try {
				result.set(call.call());
			} catch (Exception e) {
				error.set(e);
			}
		});
		if (error.get() != null)
			throw error.get();
		return result.get();
	}

	/** The showing window of that class, or null. */
	public static <T extends Window> T window(Class<T> type) {
		for (Window w : Window.getWindows())
			if (type.isInstance(w) && w.isShowing())
				return type.cast(w);
		return null;
	}

	/** The first component of that type inside the container (depth first), or null. */
	public static <T extends Component> T find(Container root, Class<T> type) {
		for (Component c : root.getComponents()) {
			if (type.isInstance(c))
				return type.cast(c);
			if (c instanceof Container) {
				T found = find((Container) c, type);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/** Every component of that type inside the container, depth first. */
	public static <T extends Component> java.util.List<T> findAll(Container root, Class<T> type) {
		java.util.List<T> found = new java.util.ArrayList<T>();
		for (Component c : root.getComponents()) {
			if (type.isInstance(c))
				found.add(type.cast(c));
			else if (c instanceof Container)
				found.addAll(findAll((Container) c, type));
		}
		return found;
	}

	public static AbstractButton button(Container root, String text) {
		for (Component c : root.getComponents()) {
			if (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText()))
				return (AbstractButton) c;
			if (c instanceof Container) {
				AbstractButton found = button((Container) c, text);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/** Clicks later on the event thread, so a modal dialog it opens does not block the test. */
	public static void click(Container root, String text) throws Exception {
		AbstractButton b = waitFor(() -> button(root, text));
		SwingUtilities.invokeLater(b::doClick);
	}

	/** Clicks the item of the main window's menu later on the event thread. */
	public static void menu(javax.swing.JFrame frame, String menu, String item) throws Exception {
		JMenuItem found = onEdt(() -> {
			for (int i = 0; i < frame.getJMenuBar().getMenuCount(); i++)
				if (frame.getJMenuBar().getMenu(i).getText().equals(menu))
					for (Component c : frame.getJMenuBar().getMenu(i).getMenuComponents())
						if (c instanceof JMenuItem && ((JMenuItem) c).getText().equals(item))
							return (JMenuItem) c;
			return null;
		});
		SwingUtilities.invokeLater(found::doClick);
	}

	/** The first component of that type in a showing dialog, or null. */
	public static <T extends Component> T inDialog(Class<T> type) {
		for (Window w : Window.getWindows())
			if (w instanceof JDialog && w.isShowing() && find((Container) w, type) != null)
				return find((Container) w, type);
		return null;
	}

	/** Runs a command (a stand-in's start or stop) and returns its exit code. */
	public static int run(String... command) throws Exception {
		return new ProcessBuilder(command).inheritIO().start().waitFor();
	}

	/** Waits for a message or question box, answers it with the button and returns its message. */
	public static String answer(String buttonText) throws Exception {
		JOptionPane pane = waitFor(() -> inDialog(JOptionPane.class));
		String message = String.valueOf(pane.getMessage());
		AbstractButton b = button(pane, buttonText);
		SwingUtilities.invokeLater(b::doClick);
		waitFor(() -> !pane.isShowing());
		return message;
	}

	/** Waits for a file chooser and approves the file, under the filter with that description if given. */
	public static void choose(java.io.File file, String filterDescription) throws Exception {
		JFileChooser chooser = waitFor(() -> inDialog(JFileChooser.class));
		onEdt(() -> {
			if (filterDescription != null)
				for (FileFilter f : chooser.getChoosableFileFilters())
					if (f.getDescription().equals(filterDescription))
						chooser.setFileFilter(f);
			chooser.setSelectedFile(file);
			return null;
		});
		SwingUtilities.invokeLater(chooser::approveSelection);
	}
}
