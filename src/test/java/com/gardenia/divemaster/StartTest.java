/*
 * Drives a first start in a fresh home folder. The login dialog appears, and the log folder
 * already exists. Logging in with no user keeps the dialog open. A user is added through the add
 * dialog, a remove question is answered No, and logging in then opens the main window. The test
 * finally checks the title, the menu bar in its order, the views held in Global, and the status
 * labels.
 */
package com.gardenia.divemaster;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.gardenia.divemaster.DiveMasterUser.AddUserDialog;
import com.gardenia.divemaster.DiveMasterUser.LoginDialog;
import com.gardenia.divemaster.core.Constants;
import com.gardenia.divemaster.core.DiveMaster;
import com.gardenia.divemaster.core.Global;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

/** First start: new home, no preferences; the user is added and logged in through the dialogs. */
class StartTest {

	@Test
	void firstStartCreatesTheFolderAndLogsANewUserIntoTheMainWindow() throws Exception {
		Ui.freshHome();
		DiveMaster.main(new String[0]);

		LoginDialog login = Ui.waitFor(() -> Ui.window(LoginDialog.class));
		assertTrue(new File(Constants.GPS_MASTER_LOG_PATH).isDirectory());
		// doClick runs inside onEdt here because this login is expected to open no modal box.
		// Ui.click is used further down, where a click may open one and would otherwise block the
		// test thread.
		Ui.onEdt(() -> {
			Ui.button(login, "Login").doClick();
			return null;
		});
		// The dialog is still showing, so an empty login does not get through.
		assertTrue(login.isShowing());

		Ui.click(login, "Add user");
		AddUserDialog add = Ui.waitFor(() -> Ui.window(AddUserDialog.class));
		Ui.onEdt(() -> {
			Ui.find(add, JTextField.class).setText("alice");
			Ui.button(add, "OK").doClick();
			return null;
		});
		// Adding a user creates a folder of that name under the log path.
		assertTrue(new File(Constants.GPS_MASTER_LOG_PATH, "alice").isDirectory());
		Ui.click(login, "Remove user");
		// Answering No must keep alice, so the login that follows still uses her.
		Ui.answer("No");
		Ui.click(login, "Login");

		JFrame frame = Ui.mainFrame();
		assertEquals("Diver Master - alice", frame.getTitle());
		List<String> menus = Ui.onEdt(() -> {
			JMenuBar bar = frame.getJMenuBar();
			List<String> names = new ArrayList<String>();
			for (int i = 0; i < bar.getMenuCount(); i++)
				names.add(bar.getMenu(i).getText());
			return names;
		});
		// The menus are compared in order. Other tests pick menus by these texts, and one picks a
		// menu by its index.
		assertEquals(List.of("File", "View", "User", "Data transfer", "Setting", "Help"), menus);
		assertNotNull(Global.datePickerView);
		assertNotNull(Global.filePickerView);
		assertNotNull(Global.summaryTable);
		assertNotNull(Global.dailyGraphView);
		assertNotNull(Global.individualGraphView);
		assertEquals("Ready", Global.statusLbs[0].getText());
		// The fifth status label starts with the watch memory text.
		assertTrue(Global.statusLbs[4].getText().startsWith("Watch memory used"));
	}
}
