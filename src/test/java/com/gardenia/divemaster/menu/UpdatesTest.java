/*
 * Runs firmware and software update checks against a local update server and a simulated watch,
 * all in one program started once. The tests run in a fixed order and build on each other's state.
 * The firmware flashed in step 2 and the history stored by steps 2–3 are read later, and the
 * server is restarted or stopped near the end. The offer helper answers each update window and
 * returns its text. The checkNow helper opens an update dialog through the menus only when it is
 * not already showing.
 */
package com.gardenia.divemaster.menu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.gardenia.divemaster.Ui;
import com.gardenia.divemaster.core.Constants;
import com.gardenia.divemaster.core.DiveMaster;
import com.gardenia.divemaster.core.FirmwareAutoCheckView;
import com.gardenia.divemaster.core.Global;
import com.gardenia.gpsmaster.WatchCommunication.WatchConnectionSwingWorker;

import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Collectors;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * Firmware and software updates from the stand-in update server (stubs/ftp, reached through
 * stubs/ftp/hosts) onto the stand-in watch (stubs/watch, version DM10.70.12050.01), in one started
 * program.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class UpdatesTest {

	/**
	 * The simulated watch appends its commands here. Flashing, clock and settings writes are
	 * checked by reading this file.
	 */
	static final Path WATCH_LOG = Path.of("/tmp/watch.log");
	/**
	 * The main window, shared by all tests for menu access.
	 */
	static JFrame frame;

	@BeforeAll
	static void start() throws Exception {
		// This makes the JDK resolve host names from the given hosts file, so update-server names
		// reach the local server. It must be set before any name lookup.
		System.setProperty("jdk.net.hosts.file", "stubs/ftp/hosts");
		// Stops leftovers from earlier runs before starting a fresh watch and server.
		Ui.run("pkill", "-f", "WatchStandIn");
		Ui.run("pkill", "socat");
		Ui.run("pkill", "-f", "stubs/ftp/server.py");
		Ui.run("bash", "stubs/watch/start.sh");
		Ui.run("bash", "stubs/ftp/start.sh");
		Ui.freshHome();
		new File(Constants.GPS_MASTER_LOG_PATH, "fay").mkdirs();
		Global.settings.setWorkoutUser("fay");
		DiveMaster.main(new String[0]);
		frame = Ui.mainFrame();
	}

	@AfterAll
	static void stop() throws Exception {
		Ui.run("pkill", "-f", "WatchStandIn");
		Ui.run("pkill", "socat");
		Ui.run("pkill", "-f", "stubs/ftp/server.py");
	}

	/** Waits for the offer of an update, answers it and returns its message and history. */
	static String offer(String button) throws Exception {
		FirmwareAutoCheckView view = Ui.waitFor(() -> Ui.window(FirmwareAutoCheckView.class));
		// All label texts are joined, followed by " | " and the history text area, so one string
		// covers both the question and the release notes.
		String text = Ui.onEdt(() -> Ui.findAll(view, JLabel.class).stream().map(JLabel::getText).collect(Collectors.joining()) + " | " + Ui.find(view, JTextArea.class).getText());
		Ui.click(view, button);
		// Waiting until the window is gone keeps the next waitFor from finding this same window
		// again.
		Ui.waitFor(() -> !view.isShowing());
		return text;
	}

	/** Opens the update dialog if it is not on show, and clicks its Check now. */
	static void checkNow(Class<? extends java.awt.Window> dialog, String menu, String item) throws Exception {
		if (Ui.window(dialog) == null)
			Ui.menu(frame, menu, item);
		java.awt.Window window = Ui.waitFor(() -> Ui.window(dialog));
		Ui.click((java.awt.Container) window, "Check now");
	}

	@Test
	@Order(1)
	void theStartChecksFirmwareThenSoftwareByItself() throws Exception {
		// The first offer at startup is firmware and the second is software.
		assertTrue(offer("No").startsWith("A new firmware version DM10.71.12050.01 is available"));
		assertTrue(offer("No").contains("A new software version 1.0.1.0 is available. Download it now? | 1.0.1.0: faster download"));
	}

	@Test
	@Order(2)
	void firmwareUpdateFlashesEverySectorAndRestoresTimeAndSettings() throws Exception {
		checkNow(WatchFirmwareUpdateDialog.class, "Setting", "Watch firmware update...");
		assertTrue(offer("Yes").contains("DM10.71.12050.01: longer battery life"));
		Ui.answer("Yes");
		assertEquals("Completed.", Ui.answer("OK"));
		String log = Files.readString(WATCH_LOG);
		assertTrue(log.contains("UPDATE MODE"));
		// Splitting on the sector pattern and subtracting one counts the matches. Here 32 sectors
		// must be reported as programmed.
		assertEquals(32, log.split("PROGRAM sector \\d+ ok").length - 1);
		assertTrue(log.contains("VERSION DM10.71.12050.01"));
		// The clock and settings must be written after the new version line, so they are restored
		// once flashing is done.
		assertTrue(log.substring(log.indexOf("VERSION")).contains("CLOCK"));
		assertTrue(log.substring(log.indexOf("VERSION")).contains("SETTINGS"));

		// Asking again after the update must report that the firmware is already current.
		checkNow(WatchFirmwareUpdateDialog.class, "Setting", "Watch firmware update...");
		assertEquals("The watch has the latest firmware.", Ui.answer("OK"));
	}

	@Test
	@Order(3)
	void softwareUpdateDownloadsTheNewerInstallerAndChecksItsSize() throws Exception {
		checkNow(WatchSoftwareUpdateDialog.class, "Help", "Software update...");
		offer("Yes");
		assertEquals("Software version 1.0.1.0 has been downloaded. Install it now?", Ui.answer("No"));
		File installer = new File(Constants.DIVERMASTER_SOFTWARE_DOWNLOAD_PATH, "DiverMaster-1.0.1.0.sh");
		// The downloaded installer must be exactly the size of the file the server holds.
		assertEquals(Files.size(Path.of("stubs/ftp/root/software/divermaster/DiverMaster-1.0.1.0.sh")), installer.length());

		assertTrue(installer.delete());
		checkNow(WatchSoftwareUpdateDialog.class, "Help", "Software update...");
		FirmwareAutoCheckView closed = Ui.waitFor(() -> Ui.window(FirmwareAutoCheckView.class));
		// Closing the offer window, without answering it, must not download anything.
		SwingUtilities.invokeLater(() -> closed.dispatchEvent(new WindowEvent(closed, WindowEvent.WINDOW_CLOSING)));
		Ui.waitFor(() -> !closed.isShowing());
		checkNow(WatchSoftwareUpdateDialog.class, "Help", "Software update...");
		// Answering No must also leave the deleted installer absent.
		offer("No");
		assertFalse(installer.exists());
	}

	@Test
	@Order(4)
	void aboutShowsTheStoredFirmwareAndSoftwareHistory() throws Exception {
		// The About box is created and shown on the event thread. Its text area holds the stored
		// update history.
		SwingUtilities.invokeLater(() -> new AboutBoxView(frame, true).setVisible(true));
		AboutBoxView about = Ui.waitFor(() -> Ui.window(AboutBoxView.class));
		assertEquals("DM10.71.12050.01: longer battery life, new depth alarm\n1.0.1.0: faster download from the watch\n",
				Ui.onEdt(() -> Ui.find(about, JTextArea.class).getText()));
		Ui.click(about, "OK");
	}

	@Test
	@Order(5)
	void theSameSoftwareVersionIsReportedAsTheLatest() throws Exception {
		Ui.run("pkill", "-f", "stubs/ftp/server.py");
		Ui.run("bash", "stubs/ftp/start.sh", "--firmware", "10.72", "--software", "1.0.0.0");
		checkNow(WatchSoftwareUpdateDialog.class, "Help", "Software update...");
		assertEquals("You have the latest version of the software.", Ui.answer("OK"));
	}

	@Test
	@Order(6)
	void theDebugIniFirmwareIsFlashed() throws Exception {
		// The firmware file is copied under the name that the written debug ini gives. That ini
		// then drives the DEBUGINI_FIRMWARE_UPDATE transfer.
		Files.copy(Path.of("stubs/ftp/root/firmware/12050/DM1072.fw2"), Path.of(Constants.GPS_MASTER_PATH, "DiverFWV1_DM10.72.fw2"), StandardCopyOption.REPLACE_EXISTING);
		Files.writeString(Path.of(Constants.DEBUG_INI_FILE_MAC), "[Firmware Debug]\nFirmwareName=DiverFWV1_DM10.72.fw2\nWatchInfo=0\nFirmwareVer=\n");
		WatchConnectionSwingWorker closed = Ui.onEdt(() -> new WatchConnectionSwingWorker(frame, WatchConnectionSwingWorker.TransferType.DEBUGINI_FIRMWARE_UPDATE));
		closed.execute();
		java.awt.Window connectUsb = SwingUtilities.getWindowAncestor(Ui.waitFor(() -> Ui.inDialog(javax.swing.JOptionPane.class)));
		// Closing the USB prompt must end the first run with false within 120 s.
		SwingUtilities.invokeLater(() -> connectUsb.dispatchEvent(new WindowEvent(connectUsb, WindowEvent.WINDOW_CLOSING)));
		assertEquals(Boolean.FALSE, closed.get(120, java.util.concurrent.TimeUnit.SECONDS));
		Ui.waitFor(() -> Ui.inDialog(javax.swing.JProgressBar.class) == null);
		// The test waits until the first run's progress dialog is gone, and pauses a moment before
		// starting a second run.
		Thread.sleep(500);
		Ui.onEdt(() -> new WatchConnectionSwingWorker(frame, WatchConnectionSwingWorker.TransferType.DEBUGINI_FIRMWARE_UPDATE)).execute();
		Ui.answer("Yes");
		assertEquals("Completed.", Ui.answer("OK"));
		// The second run confirms the prompt and must flash the version that the ini names.
		assertTrue(Files.readString(WATCH_LOG).contains("VERSION DM10.72.12050.01"));
	}

	@Test
	@Order(7)
	void anUnreachableServerIsReported() throws Exception {
		// With the server stopped, the check must report that the server cannot be reached.
		Ui.run("pkill", "-f", "stubs/ftp/server.py");
		checkNow(WatchSoftwareUpdateDialog.class, "Help", "Software update...");
		assertEquals("The update server cannot be reached. Check the Internet connection.", Ui.answer("OK"));
	}
}
