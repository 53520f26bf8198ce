/*
 * Runs six ordered tests against a single program started for user bob: adding users and the names
 * it refuses, switching users, removing a user, saving the options, the About box with and without
 * history files, and the debug ini. All tests share the started program, its Global state, the
 * home folder and the preferences, so each depends on the ones before. carol is added in test 1
 * and logged in as in test 2. bob is removed in test 3, and the tests after that run as carol.
 */
package com.gardenia.divemaster;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.gardenia.divemaster.DiveMasterUser.AddUserDialog;
import com.gardenia.divemaster.DiveMasterUser.LoginDialog;
import com.gardenia.divemaster.core.Constants;
import com.gardenia.divemaster.core.DiveMaster;
import com.gardenia.divemaster.core.Global;
import com.gardenia.divemaster.core.SettingOptionView;
import com.gardenia.divemaster.menu.AboutBoxView;
import com.gardenia.divemaster.menu.DiverMasterMenuBar;
import com.gardenia.gpsmaster.Preference.PreferenceSettings.DiverMasterGraphData;

import java.awt.Component;
import java.io.File;
import java.nio.file.Files;
import java.util.prefs.Preferences;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Users, options, about and the debug ini, in one started program with user "bob". */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class UsersTest {

	/**
	 * The main window of the one program start, shared by every test.
	 */
	static JFrame frame;

	@BeforeAll
	static void start() throws Exception {
		Ui.freshHome();
		new File(Constants.GPS_MASTER_LOG_PATH, "bob").mkdirs();
		// These values go through Global.settings before main, so the program starts as bob with a
		// split of 321 without showing a login.
		Global.settings.setWorkoutUser("bob");
		Global.settings.setApplicationSplit(321);
		DiveMaster.main(new String[0]);
		frame = Ui.mainFrame();
	}

	/**
	 * Fills in the name and clicks OK later, so the message box that OK raises does not block the
	 * test thread. It then confirms that box and returns its text. The add dialog stays open
	 * afterwards, which lets the next try reuse it.
	 */
	static String addUser(String name) throws Exception {
		AddUserDialog add = Ui.waitFor(() -> Ui.window(AddUserDialog.class));
		Ui.onEdt(() -> {
			Ui.find(add, JTextField.class).setText(name);
			return null;
		});
		Ui.click(add, "OK");
		return Ui.answer("OK");
	}

	@Test
	@Order(1)
	void addUserRefusesAnEmptyOrTakenNameAndCreatesTheFolder() throws Exception {
		Ui.menu(frame, "User", "Add user...");
		// A name of a single space is refused as empty, and a name whose folder already exists is
		// refused as taken.
		assertEquals("Please enter a user name.", addUser(" "));
		assertEquals("That name already exists.", addUser("bob"));
		AddUserDialog add = Ui.window(AddUserDialog.class);
		// This try clicks OK inside onEdt because a valid name raises no message box.
		Ui.onEdt(() -> {
			Ui.find(add, JTextField.class).setText("carol");
			Ui.button(add, "OK").doClick();
			return null;
		});
		assertTrue(new File(Constants.GPS_MASTER_LOG_PATH, "carol").isDirectory());
		// Global.newuser keeps the name just added.
		assertEquals("carol", Global.newuser);
	}

	@Test
	@Order(2)
	void switchingToTheNewUserGivesItTheNewUserDefaults() throws Exception {
		Ui.menu(frame, "User", "Switch user...");
		LoginDialog login = Ui.waitFor(() -> Ui.window(LoginDialog.class));
		Ui.onEdt(() -> {
			Ui.find(login, JComboBox.class).setSelectedItem("carol");
			return null;
		});
		// Login is clicked later because it closes the modal login dialog. The new title shows
		// that the switch took place.
		Ui.click(login, "Login");
		Ui.waitFor(() -> frame.getTitle().equals("Diver Master - carol"));
		// A newly switched-to user starts with the daily heart rate curve on and auto start on.
		// Auto start also writes an executable start script and the plist file.
		assertTrue(Global.settings.getDiverMasterGraphData(DiverMasterGraphData.DAILY_HEARTRATE));
		assertTrue(Global.settings.getApplicationAutoStart());
		assertTrue(new File(Constants.DIVERMASTER_AUTOSTART_SCRIPT_FILE).canExecute());
		assertTrue(new File(Constants.DIVERMASTER_PLIST_FILE).isFile());
	}

	@Test
	@Order(3)
	void removingAUserDropsOnlyThatUsersFolderAndPreferences() throws Exception {
		Ui.menu(frame, "User", "Switch user...");
		LoginDialog login = Ui.waitFor(() -> Ui.window(LoginDialog.class));
		// carol is the user in use, so this first remove is refused with a message.
		Ui.click(login, "Remove user");
		assertEquals("The user in use cannot be removed.", Ui.answer("OK"));

		Ui.onEdt(() -> {
			Ui.find(login, JComboBox.class).setSelectedItem("bob");
			return null;
		});
		Ui.click(login, "Remove user");
		// Yes confirms removing bob. Only bob's folder and preferences node may go: carol's stored
		// auto start stays true, and she stays the workout user.
		Ui.answer("Yes");
		assertFalse(new File(Constants.GPS_MASTER_LOG_PATH, "bob").exists());
		Preferences root = Preferences.userRoot().node("DiverMaster");
		assertFalse(root.nodeExists("bob"));
		assertTrue(root.node("carol").getBoolean("SETTING_APPLICATION_AUTO_STARTUP", false));
		assertEquals("carol", Global.settings.getWorkoutUser());
		// Logging in closes the dialog, so the tests after this one find the main window free.
		Ui.click(login, "Login");
		Ui.waitFor(() -> !login.isShowing());
	}

	@Test
	@Order(4)
	void optionsStoreTheWorkoutFolderAndTurnRunAtLoginOffAndOn() throws Exception {
		// A new temporary folder serves as a workout path that no earlier step has set.
		File other = Files.createTempDirectory("workouts").toFile();
		Ui.menu(frame, "Setting", "Option...");
		SettingOptionView options = Ui.waitFor(() -> Ui.window(SettingOptionView.class));
		// The "..." button opens the folder chooser. After the choice, the label whose text starts
		// with "/" shows the chosen path.
		Ui.click(options, "...");
		Ui.choose(other, null);
		Ui.waitFor(() -> other.getPath().equals(Ui.findAll(options, JLabel.class).stream().map(JLabel::getText).filter(t -> t.startsWith("/")).findFirst().orElse("")));
		Ui.onEdt(() -> {
			// Clearing the first check box turns run at login off. Saving then stores the path and
			// writes an executable remove-autostart script.
			Ui.find(options, JCheckBox.class).setSelected(false);
			return null;
		});
		Ui.click(options, "Save and exit");
		Ui.waitFor(() -> !options.isShowing());
		assertEquals(other.getPath(), Global.settings.getWorkoutPath());
		assertFalse(Global.settings.getApplicationAutoStart());
		assertTrue(new File(Constants.DIVERMASTER_REMOVE_AUTOSTART_SCRIPT_FILE).canExecute());

		Ui.menu(frame, "Setting", "Option...");
		SettingOptionView again = Ui.waitFor(() -> Ui.window(SettingOptionView.class));
		// On reopening, the check box shows the stored off state before it is turned back on and
		// saved.
		assertFalse(Ui.onEdt(() -> Ui.find(again, JCheckBox.class).isSelected()));
		Ui.onEdt(() -> {
			Ui.find(again, JCheckBox.class).setSelected(true);
			return null;
		});
		Ui.click(again, "Save and exit");
		Ui.waitFor(() -> !again.isShowing());
		assertTrue(Global.settings.getApplicationAutoStart());
	}

	@Test
	@Order(5)
	void aboutShowsNameVersionAndTheStoredHistories() throws Exception {
		Ui.menu(frame, "Help", "About");
		AboutBoxView about = Ui.waitFor(() -> Ui.window(AboutBoxView.class));
		// With no history files the text area is empty, while a label shows the name and version.
		assertEquals("", Ui.onEdt(() -> Ui.find(about, JTextArea.class).getText()));
		assertTrue(Ui.findAll(about, JLabel.class).stream().anyMatch(l -> l.getText().contains("Diver Master<br>1.0.0.0")));
		Ui.click(about, "OK");
		Ui.waitFor(() -> !about.isShowing());

		// The firmware history and the software history are joined in that order in the text area,
		// as the assert below expects.
		Files.writeString(new File(Constants.FIRMWARE_HISTORY_INI_FILE_MAC).toPath(), "V1.20 new alarms\n");
		Files.writeString(new File(Constants.SOFTWARE_HISTORY_INI_FILE_MAC).toPath(), "V1.0.0.1 faster\n");
		Ui.menu(frame, "Help", "About");
		AboutBoxView withHistory = Ui.waitFor(() -> Ui.window(AboutBoxView.class));
		assertEquals("V1.20 new alarms\nV1.0.0.1 faster\n", Ui.onEdt(() -> Ui.find(withHistory, JTextArea.class).getText()));
		Ui.click(withHistory, "OK");
	}

	@Test
	@Order(6)
	void theDebugIniAddsTheWatchInfoItem() throws Exception {
		// The ini sets a firmware name, WatchInfo=1 and a firmware version. A new menu bar reads
		// the ini while it is being built.
		Files.writeString(new File(Constants.DEBUG_INI_FILE_MAC).toPath(), "[Firmware Debug]\nFirmwareName=x\nWatchInfo=1\nFirmwareVer=1.20\n");
		DiverMasterMenuBar bar = Ui.onEdt(DiverMasterMenuBar::new);
		assertEquals("1.20", bar.WatchInfo.getFirmwareVersion());
		boolean shown = false;
		// Menu 4 is Setting in the menu order checked at first start. With WatchInfo set, it holds
		// the watch info item.
		for (Component c : bar.getMenu(4).getMenuComponents())
			shown |= c instanceof JMenuItem && ((JMenuItem) c).getText().equals("Watch info...");
		assertTrue(shown);
	}
}
