/*
 * Checks a start with a user already stored in the preferences. The login dialog is skipped, the
 * stored split position is applied, and the close handling writes the current split positions,
 * window location and window size back to the preferences.
 */
package com.gardenia.divemaster;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.gardenia.divemaster.DiveMasterUser.LoginDialog;
import com.gardenia.divemaster.core.Constants;
import com.gardenia.divemaster.core.DiveMaster;
import com.gardenia.divemaster.core.Global;
import com.gardenia.gpsmaster.Preference.PreferenceSettings;

import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;

import javax.swing.JFrame;

import org.junit.jupiter.api.Test;

/** A later start with a stored user goes straight to the main window; closing stores the layout. */
class LaterStartTest {

	@Test
	void storedUserStartsStraightToTheMainWindowAndClosingStoresTheLayout() throws Exception {
		Ui.freshHome();
		// The stored user gets a log folder before the program starts.
		new File(Constants.GPS_MASTER_LOG_PATH, "bob").mkdirs();
		// The preferences are written before main runs, so the start reads them.
		PreferenceSettings stored = new PreferenceSettings();
		stored.setWorkoutUser("bob");
		stored.setApplicationSplit(333);

		DiveMaster.main(new String[0]);
		JFrame frame = Ui.mainFrame();
		assertNull(Ui.window(LoginDialog.class));
		assertEquals("Diver Master - bob", frame.getTitle());
		assertEquals(333, (int) Ui.onEdt(() -> Global.splitPane.getDividerLocation()));

		Ui.onEdt(() -> {
			Global.splitPane.setDividerLocation(420);
			Global.leftUpperPanel.setDividerLocation(150);
			frame.setLocation(10, 20);
			// Runs the close handling by calling every window listener's windowClosing directly,
			// in place of a real close of the window.
			for (WindowListener l : frame.getWindowListeners())
				l.windowClosing(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
			return null;
		});
		// A new PreferenceSettings, refreshed from storage, shows what the close handling wrote.
		PreferenceSettings reread = new PreferenceSettings();
		reread.RefreshUserSettings();
		assertEquals(420, reread.getApplicationSplit());
		assertEquals(150, reread.getApplicationLeftUpperSplit());
		assertEquals(frame.getLocation(), reread.getApplicationOrigin());
		assertEquals(frame.getSize(), reread.getApplicationSize());
	}
}
