/*
 * Runs the program in its test mode with no watch attached, and checks two cases: no serial port,
 * and a port where nothing answers. A connection worker is created on the event thread, which
 * opens the transfer dialog. The test then executes the worker and reads the message it leaves. In
 * both cases the worker must end with false after the user confirms the message.
 */
package com.gardenia.divemaster.menu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.gardenia.divemaster.Ui;
import com.gardenia.divemaster.core.Constants;
import com.gardenia.divemaster.core.DiveMaster;
import com.gardenia.divemaster.core.Global;
import com.gardenia.gpsmaster.WatchCommunication.WatchConnectionSwingWorker;

import java.io.File;

import javax.swing.JDialog;
import javax.swing.JProgressBar;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.jupiter.api.Test;

/** Started with the argument "test" and no watch on any port. */
class NoWatchTest {

	@Test
	void testModeShowsTheTransferLogAndNoWatchEndsAfterItsMessage() throws Exception {
		// Killing the pty processes removes any serial port left from earlier tests.
		Ui.run("pkill", "socat");
		Ui.freshHome();
		new File(Constants.GPS_MASTER_LOG_PATH, "eve").mkdirs();
		Global.settings.setWorkoutUser("eve");
		// The "test" argument switches on TEST_MODE, which in turn selects the Tiny look and feel.
		DiveMaster.main(new String[] {"test"});
		Ui.mainFrame();
		assertTrue(Constants.TEST_MODE);
		assertEquals("Tiny", UIManager.getLookAndFeel().getName());
		Ui.waitFor(() -> !new File("/dev/ttyUSB0").exists());

		// The worker must be built on the event thread, because its constructor shows the transfer
		// dialog. That dialog is found through the window holding its progress bar.
		WatchConnectionSwingWorker worker = Ui.onEdt(() -> new WatchConnectionSwingWorker(Global.mainFrame, WatchConnectionSwingWorker.TransferType.SESSIONS));
		JDialog transfer = (JDialog) SwingUtilities.getWindowAncestor(Ui.waitFor(() -> Ui.inDialog(JProgressBar.class)));
		// In test mode the transfer dialog also carries a text area for the transfer log.
		assertNotNull(Ui.find(transfer, JTextArea.class));
		worker.execute();
		assertEquals("No watch found. Connect the watch to a USB port.", Ui.answer("OK"));
		assertEquals(Boolean.FALSE, worker.get());
		// After the message, the worker returns false and its transfer dialog is closed.
		assertFalse(transfer.isShowing());

		// A pty pair is linked to the port path, but nothing answers on it. A present but silent
		// port must give the same message as a missing one.
		Process silentLine = new ProcessBuilder("socat", "pty,link=/dev/ttyUSB0,raw,echo=0", "pty,raw,echo=0").start();
		Ui.waitFor(() -> new File("/dev/ttyUSB0").exists());
		WatchConnectionSwingWorker silent = Ui.onEdt(() -> new WatchConnectionSwingWorker(Global.mainFrame, WatchConnectionSwingWorker.TransferType.SESSIONS));
		silent.execute();
		assertEquals("No watch found. Connect the watch to a USB port.", Ui.answer("OK"));
		assertEquals(Boolean.FALSE, silent.get());
		silentLine.destroy();
	}
}
