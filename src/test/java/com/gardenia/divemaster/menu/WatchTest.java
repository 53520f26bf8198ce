/*
 * Drives the dive-watch menu jobs end to end through their Swing dialogs against a watch process
 * started before the tests, checking dialog messages, saved dive files, the status label and the
 * watch log. @Order fixes the run order and the tests share state: test 1 reads the dives and test
 * 2 erases them, so each later test depends on the earlier ones. Each job opens its dialog with
 * invokeLater, waits for its window, changes controls on the event thread, then waits for the
 * transfer to end before going on.
 */
package com.gardenia.divemaster.menu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.gardenia.divemaster.Ui;
import com.gardenia.divemaster.core.Constants;
import com.gardenia.divemaster.core.Global;
import com.gardenia.divemaster.divedata.DiveHandler;
import com.gardenia.divemaster.divedata.tagDive;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The watch jobs against the stand-in watch (stubs/watch, started here on /dev/ttyUSB0 as a
 * project-15001 watch), with the menu's dialogs over a plain main frame.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class WatchTest {

	/**
	 * The tests search this file for lines recording what the watch was sent, such as ERASED,
	 * UNITS and CLOCK.
	 */
	static final Path LOG = Path.of("/tmp/watch.log");
	static File user;

	@BeforeAll
	static void start() throws Exception {
		// Calling stop first kills any watch or socat processes left from a previous run, so the
		// port is free before start.sh runs.
		stop();
		// start.sh must exit with 0; both arguments are passed to it unchanged.
		assertEquals(0, Ui.run("bash", "stubs/watch/start.sh", "15001", "DM10.70.15001.01"));
		Ui.freshHome();
		// dives() reads files under this user folder, and setWorkoutUser names the same user, so
		// downloaded dives land where the tests look.
		user = new File(Constants.GPS_MASTER_LOG_PATH, "dan");
		user.mkdirs();
		Global.settings.setWorkoutUser("dan");
		// All three units start false, so test 3 can see the read from the watch turn them true.
		Global.settings.setUnitPreference(false, false, false);
		// The dialogs take mainFrame as their parent, and the download writes the memory use into
		// statusLbs[4], so both must exist before any test runs.
		Ui.onEdt(() -> {
			Global.mainFrame = new JFrame("main");
			Global.statusLbs[4] = new JLabel();
			return null;
		});
	}

	@AfterAll
	static void stop() throws Exception {
		Ui.run("pkill", "-f", "WatchStandIn");
		Ui.run("pkill", "socat");
	}

	/** Waits until the last transfer has ended and let go of the port. */
	static String answered(String message) throws Exception {
		Ui.waitFor(() -> Ui.inDialog(javax.swing.JProgressBar.class) == null);
		Thread.sleep(500);
		// The message passes through unchanged, so a caller can wrap Ui.answer and assert on its
		// text only after the wait.
		return message;
	}

	static void receive(boolean erase) throws Exception {
		SwingUtilities.invokeLater(() -> new DownloadView(Global.mainFrame));
		DownloadView view = Ui.waitFor(() -> Ui.window(DownloadView.class));
		Ui.onEdt(() -> {
			// The checkbox selects whether the watch is erased after the download.
			Ui.find(view, JCheckBox.class).setSelected(erase);
			return null;
		});
		Ui.click(view, "OK");
		assertEquals("Transfer completed.", answered(Ui.answer("OK")));
	}

	static int dives(String path) {
		ArrayList<tagDive> list = new ArrayList<tagDive>();
		// The path is resolved under the user folder; the result is the number of dives parsed,
		// for example 2.
		new DiveHandler(path).ReadDiveFile(new File(user, path).getPath(), list);
		return list.size();
	}

	@Test
	@Order(1)
	void receivingSavesTheWatchDivesOneFileADayAndShowsTheMemoryUsed() throws Exception {
		receive(false);
		// Dives from different days go to separate files, each holding two dives here.
		assertEquals(2, dives("2026/11/20261114091500.dive"));
		assertEquals(2, dives("2026/11/20261115080530.dive"));
		assertEquals("Watch memory used: 1%", Global.statusLbs[4].getText());
		assertTrue(new File(System.getProperty("user.home"), "DiverMaster/diver.bin").isFile());
	}

	@Test
	@Order(2)
	void receivingWithEraseEmptiesTheWatchAndKeepsEachDiveOnce() throws Exception {
		receive(true);
		assertTrue(Files.readString(LOG).contains("ERASED dives"));
		assertEquals("Watch memory used: 0%", Global.statusLbs[4].getText());
		// After the erase the file still holds 2 dives, so the download did not add duplicates;
		// the next receive finds an empty watch.
		assertEquals(2, dives("2026/11/20261115080530.dive"));
		receive(false);
		assertEquals("Watch memory used: 0%", Global.statusLbs[4].getText());
	}

	@Test
	@Order(3)
	void configurationWritesReadsUnitsAndSetsTheClock() throws Exception {
		SwingUtilities.invokeLater(() -> new DiverMasterWatchConfigurationView(Global.mainFrame).setVisible(true));
		DiverMasterWatchConfigurationView view = Ui.waitFor(() -> Ui.window(DiverMasterWatchConfigurationView.class));
		Ui.onEdt(() -> {
			for (JComboBox<?> box : Ui.findAll(view, JComboBox.class))
				box.setSelectedIndex(1);
			return null;
		});
		Ui.click(view, "<html>Write setting<br />to watch</html>");
		assertEquals("Settings written to the watch.", answered(Ui.answer("OK")));
		assertTrue(Files.readString(LOG).contains("UNITS depth=1 temperature=1 time=1"));

		// Resetting to false means only the read that follows can make all three true.
		Global.settings.setUnitPreference(false, false, false);
		Ui.click(view, "<html>Read setting<br />from watch</html>");
		assertEquals("Settings read from the watch.", answered(Ui.answer("OK")));
		assertTrue(Global.settings.getDepthUnit() && Global.settings.getTemperatureUnit() && Global.settings.getTimeFormat());

		Ui.click(view, "<html>Sync PC time<br />to watch</html>");
		assertEquals("The watch time is synchronised with the PC.", answered(Ui.answer("OK")));
		assertTrue(Files.readString(LOG).contains("CLOCK " + LocalDate.now()));
		Ui.click(view, "Cancel");
	}

	@Test
	@Order(4)
	void watchInfoIsWrittenAndReadBackWhole() throws Exception {
		String history = "Serviced 2026-10-01: battery replaced, pressure sensor calibrated";
		SwingUtilities.invokeLater(() -> new WatchInformationDialog(Global.mainFrame, true, new tagDebugIni()).setVisible(true));
		WatchInformationDialog dialog = Ui.waitFor(() -> Ui.window(WatchInformationDialog.class));
		Ui.onEdt(() -> {
			// The name is 32 characters long, and the clearing below forces Read to refill every
			// field from the watch.
			Global.ComputerNameText.setText("Reef Explorer 2026 Limited Edit.");
			Global.SerialNumberText.setText("SN-000123");
			Global.WatchHistoryText.setText(history);
			return null;
		});
		Ui.click(dialog, "Update");
		// Update asks for confirmation first, so Yes comes before the OK message.
		Ui.answer("Yes");
		assertEquals("Watch information written.", answered(Ui.answer("OK")));

		Ui.onEdt(() -> {
			Global.ComputerNameText.setText("");
			Global.SerialNumberText.setText("");
			Global.WatchHistoryText.setText("");
			return null;
		});
		Ui.click(dialog, "Read");
		assertEquals("Watch information read.", answered(Ui.answer("OK")));
		assertEquals("Reef Explorer 2026 Limited Edit.", Global.ComputerNameText.getText());
		assertEquals("SN-000123", Global.SerialNumberText.getText());
		assertEquals(history, Global.WatchHistoryText.getText());
		Ui.onEdt(() -> {
			Global.WatchHistoryText.setText("line\n".repeat(20));
			return null;
		});
		// Twenty lines must push the history area above 150 pixels, which shows it grows with its
		// text.
		assertTrue(Ui.onEdt(() -> Global.WatchHistoryText.getPreferredSize().height > 150));
	}
}
