/*
 * Exercises the main window's work on .dive files in one started program for user ann. The tests
 * run in order and share the program's Global state and files. Setup writes two days of dives
 * under the user's year/month folders and sets a flag on one dive of the second day. It sets the
 * units before main. The tests then cover nothing selected, import, opening days from the tree and
 * the calendar, files changed outside, picking dives, notes, chart tools, details, export, the
 * share string and deletion. Later tests rely on the open day, the notes and the files left by
 * earlier ones.
 */
package com.gardenia.divemaster.core;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.gardenia.divemaster.Ui;
import com.gardenia.divemaster.divedata.Dives;
import com.gardenia.divemaster.divedata.tagDive;
import com.gardenia.gpsmaster.FilePicker.DiveDetailsDialog;
import com.gardenia.gpsmaster.FilePicker.DiverMasterDeleteRecordPopup;
import com.gardenia.gpsmaster.FilePicker.FilePickerPopup;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.tree.DefaultMutableTreeNode;

import org.jfree.chart.ChartPanel;
import org.jfree.data.Range;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The main window's jobs on .dive files, run in order in one started program: user "ann" with two
 * days of dives in March 2025, depth in meters and temperature in Fahrenheit.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class DiveViewsTest {

	/**
	 * Day files sit at year/month under the user folder, named year, month, day, hour, minute and
	 * second. For example, 20250307090000 is 7 March 2025 at 09:00:00.
	 */
	static File user, march7, march9;
	static JFrame frame;

	@BeforeAll
	static void start() throws Exception {
		Ui.freshHome();
		user = new File(Constants.GPS_MASTER_LOG_PATH, "ann");
		march7 = new File(user, "2025/03/20250307090000.dive");
		march9 = new File(user, "2025/03/20250309140000.dive");
		// March 7 holds three dives and March 9 holds two, the second of which is the flagged
		// wreck.
		Dives.write(march7, Dives.dive(25, 3, 7, 9, 0, 0, 0, 800, 1200, 800, 0), Dives.dive(25, 3, 7, 10, 0, 0, 0, 1500, 2000, 1500, 0),
				Dives.dive(25, 3, 7, 11, 0, 0, 0, 600, 900, 600, 0));
		tagDive wreck = Dives.dive(25, 3, 9, 15, 0, 0, 0, 2500, 0);
		wreck.sSummary.ucFlag = 2;
		Dives.write(march9, Dives.dive(25, 3, 9, 14, 0, 0, 0, 1000, 0), wreck);
		Global.settings.setWorkoutUser("ann");
		Global.settings.setUnitPreference(true, false, true);
		// The settings are written before main, so the first views already use ann and these
		// units.
		DiveMaster.main(new String[0]);
		frame = Ui.mainFrame();
	}

	static JTable table() throws Exception {
		// The table is looked up inside the summary panel on the event thread each time it is
		// needed.
		return Ui.onEdt(() -> Ui.find(Global.summaryTable, JTable.class));
	}

	/** Selects the day in the tree, again if a tree rebuilt by the file watcher missed it. */
	static void openDay(String day, File file) throws Exception {
		// Up to 50 tries 200 ms apart, about 10 s in all. Each try clears the selection first, so
		// selecting the same day again is a fresh selection.
		for (int i = 0; i < 50 && !file.getPath().equals(Global.filePickerSelectedFile); i++) {
			Ui.onEdt(() -> {
				Global.filePickerView.tree.clearSelection();
				Global.filePickerView.setSelectedFile(day);
				return null;
			});
			Thread.sleep(200);
		}
		assertEquals(file.getPath(), Global.filePickerSelectedFile);
	}

	static void pressRow(int row, int button) throws Exception {
		Ui.onEdt(() -> {
			JTable t = Ui.find(Global.summaryTable, JTable.class);
			// The press goes to column 1 of the row, 2 pixels inside the cell's top-left corner.
			// The button's mask tells a left press from a right press.
			Rectangle r = t.getCellRect(row, 1, true);
			t.dispatchEvent(new MouseEvent(t, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), InputEvent.getMaskForButton(button), r.x + 2, r.y + 2, 1, false, button));
			return null;
		});
	}

	@Test
	@Order(1)
	void showDataAndADoubleClickOnTheChartsWaitForADay() throws Exception {
		// The show-data button of the dive panel is found by its icon description, which ends in
		// showdata_u.png.
		CustomButton showData = Ui.onEdt(() -> Ui.findAll(Global.individualGraphView, CustomButton.class).stream()
				.filter(b -> ((ImageIcon) b.getIcon()).getDescription().endsWith("showdata_u.png")).findFirst().get());
		// Two clicks, a double click on the daily chart and a draw into an off-screen image all
		// run with no day open. None of them may throw, and the dive trace setting ends true.
		Ui.onEdt(() -> {
			showData.doClick();
			showData.doClick();
			DailyGraphView daily = Global.dailyGraphView;
			daily.chartPanel.dispatchEvent(new MouseEvent(daily.chartPanel, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 100, 100, 2, false, MouseEvent.BUTTON1));
			daily.chart.draw(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB).createGraphics(), new Rectangle(400, 300));
			return null;
		});
		assertTrue(Global.settings.getIndividualTraceAxis());
	}

	/**
	 * This test shares order 1 with the test above, since both need only that no day is open yet.
	 */
	@Test
	@Order(1)
	void exportAndPrintWithNothingSelectedAskToSelectFirst() throws Exception {
		Ui.menu(frame, "File", "Export...");
		assertEquals("Please select a day first.", Ui.answer("OK"));
		Ui.menu(frame, "File", "Print...");
		assertEquals("Please select a day first.", Ui.answer("OK"));
	}

	@Test
	@Order(2)
	void importCopiesTheFileIntoItsDatedFolderAndOpensIt() throws Exception {
		// A file from outside holds one dive of 2 April 2025 at 10:00, which decides the copy's
		// path, 2025/04/20250402100000.dive. The copy must equal the picked file byte for byte and
		// become the open day.
		File outside = Files.createTempFile("picked", ".dive").toFile();
		Dives.write(outside, Dives.dive(25, 4, 2, 10, 0, 0, 0, 700, 0));
		Ui.menu(frame, "File", "Import...");
		Ui.choose(outside, null);
		assertEquals("Import done.", Ui.answer("OK"));
		File copied = new File(user, "2025/04/20250402100000.dive");
		assertArrayEquals(Files.readAllBytes(outside.toPath()), Files.readAllBytes(copied.toPath()));
		Ui.waitFor(() -> copied.getPath().equals(Global.filePickerSelectedFile));
		assertEquals(1, Global.diveHandler.pdiveList.size());

		// An empty file is refused with a message.
		File empty = Files.createTempFile("empty", ".dive").toFile();
		Ui.menu(frame, "File", "Import...");
		Ui.choose(empty, null);
		assertEquals("The file could not be imported.", Ui.answer("OK"));
	}

	@Test
	@Order(3)
	void openingADayFromTheTreeFillsTableDailyAndDivePanels() throws Exception {
		openDay("2025/03/07", march7);
		JTable t = table();
		// The daily maximum matches the second dive's 20.00 m shown in row 1. The dive panel still
		// shows the first dive, at 12.00 m.
		Ui.waitFor(() -> "20.00 m".equals(t.getValueAt(1, 4)));
		assertEquals("1", Ui.onEdt(() -> String.valueOf(t.getValueAt(0, 0))));
		assertEquals("3", Global.dailyGraphView.IDC_TOTDIVES_VAL.getText());
		assertEquals("20.00 m", Global.dailyGraphView.IDC_MAXDEPTH_VAL.getText());
		assertEquals("12.00 m", Global.individualGraphView.IDC_MAXDEPTH_VAL.getText());
		// The right-hand axis label carries the Fahrenheit sign set in setup.
		assertEquals("Temperature (\u2109)", Global.dailyGraphView.plot.getRangeAxis(1).getLabel());
		org.jfree.chart.plot.XYPlot daily = Global.dailyGraphView.plot;
		// Dataset 15 of the daily plot holds 15 items. The domain axis ends, within 1, at item 14
		// of dataset 0, its last point.
		assertEquals(15, daily.getDataset(15).getItemCount(0));
		assertEquals(daily.getDataset(0).getXValue(0, 14), daily.getDomainAxis().getUpperBound(), 1);
	}

	@Test
	@Order(4)
	void theCalendarMarksDaysWithDivesOpensThemAndTurnsMonths() throws Exception {
		RecordsCalendarDatePicker calendar = Global.datePickerView;
		Ui.onEdt(() -> {
			calendar.ShowSelectedFileDate(new java.util.GregorianCalendar(2025, 2, 7).getTimeInMillis());
			return null;
		});
		// March 2025 starts on a Saturday: day d sits at index 5 + d
		assertEquals(Color.lightGray, calendar.button[5 + 9].getBackground());
		// Day 9 has a file and is marked light gray, while day 8 has none.
		assertNotEquals(Color.lightGray, calendar.button[5 + 8].getBackground());
		Ui.onEdt(() -> {
			// Clicking a marked day opens its file.
			calendar.button[5 + 9].doClick();
			return null;
		});
		Ui.waitFor(() -> march9.getPath().equals(Global.filePickerSelectedFile));
		// The calendar shows March, month 3 counted from 1. "<" moves it to 2, February, and ">"
		// back to 3.
		Ui.click(calendar, "<");
		Ui.waitFor(() -> calendar.getSelectedMonth() == 2);
		Ui.click(calendar, ">");
		Ui.waitFor(() -> calendar.getSelectedMonth() == 3);
	}

	@Test
	@Order(5)
	void treeAndCalendarFollowFilesAddedAndRemovedOutside() throws Exception {
		// A file written outside the program must appear as node 2025/05/10 and vanish once it is
		// deleted. waitFor polls because the file watcher updates the tree on its own thread.
		File may = new File(user, "2025/05/20250510080000.dive");
		Dives.write(may, Dives.dive(25, 5, 10, 8, 0, 0, 0, 500, 0));
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) Global.filePickerView.tree.getModel().getRoot();
		Ui.waitFor(() -> Global.filePickerView.find((DefaultMutableTreeNode) Global.filePickerView.tree.getModel().getRoot(), "2025/05/10") != null);
		assertTrue(may.delete());
		Ui.waitFor(() -> Global.filePickerView.find((DefaultMutableTreeNode) Global.filePickerView.tree.getModel().getRoot(), "2025/05/10") == null);
		assertNotNull(root);
	}

	@Test
	@Order(6)
	void choosingADiveInTheTableOrOnTheDailyChartShowsItAndTakesItsNote() throws Exception {
		openDay("2025/03/07", march7);
		Ui.waitFor(() -> "9.00 m".equals(Ui.find(Global.summaryTable, JTable.class).getValueAt(2, 4)));
		// A left press on row 2 shows the third dive, at 9.00 m, in the dive panel.
		pressRow(2, MouseEvent.BUTTON1);
		Ui.waitFor(() -> "9.00 m".equals(Global.individualGraphView.IDC_MAXDEPTH_VAL.getText()));

		// Maps x = 10000 in data units to the screen, 1 pixel below the top of the data area. x is
		// scaled over the axis range into the area's width and then shifted by the panel's screen
		// position. For example, if the axis shows 0 to 40000 over a 400-pixel area starting at
		// 50, x is 50 + 10000 / 40000 * 400 = 150.
		java.awt.Point firstOfDive2 = Ui.onEdt(() -> {
			ChartPanel panel = Global.dailyGraphView.chartPanel;
			Rectangle r = panel.getScreenDataArea().getBounds();
			Range shown = Global.dailyGraphView.plot.getDomainAxis().getRange();
			int x = (int) Math.round(r.x + (10000 - shown.getLowerBound()) / shown.getLength() * r.width);
			return new java.awt.Point(x + panel.getLocationOnScreen().x, r.y + 1 + panel.getLocationOnScreen().y);
		});
		Robot robot = new Robot();
		robot.mouseMove(firstOfDive2.x, firstOfDive2.y);
		// Two real press-release pairs make a double click. It picks the dive under the point, and
		// the table selection follows to row 1.
		for (int i = 0; i < 2; i++) {
			robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
			robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		}
		Ui.waitFor(() -> "20.00 m".equals(Global.individualGraphView.IDC_MAXDEPTH_VAL.getText()));
		assertEquals(1, table().getSelectedRow());
		Ui.onEdt(() -> {
			Global.individualGraphView.sDiveNote.setText("Reef");
			return null;
		});
		// Moving to another row stores the typed note in the day's .note file. The test reads it
		// from byte 512 as UTF-16LE, at 2 bytes a character, so "Reef" takes 8 bytes.
		pressRow(0, MouseEvent.BUTTON1);
		byte[] notes = Files.readAllBytes(new File(march7.getPath().replace(".dive", ".note")).toPath());
		assertEquals("Reef", new String(notes, 512, 8, StandardCharsets.UTF_16LE));
	}

	@Test
	@Order(7)
	void chartToolsShowDataChooseCurvesAndZoom() throws Exception {
		DailyGraphView daily = Global.dailyGraphView;
		// Buttons are used in their order in the daily view: 0 toggles the trace axis, 1 opens the
		// chart options, 2 zooms in, 3 zooms out and 4 restores the full range.
		boolean trace = Global.settings.getDailyTraceAxis();
		CustomButton[] buttons = Ui.onEdt(() -> Ui.findAll(daily, CustomButton.class).toArray(new CustomButton[0]));
		Ui.onEdt(() -> {
			buttons[0].doClick();
			return null;
		});
		assertEquals(!trace, Global.settings.getDailyTraceAxis());
		assertEquals(!trace, daily.chartPanel.getHorizontalAxisTrace());
		assertEquals(!trace, buttons[0].isSelected());

		// The button is clicked later because the options dialog is modal. Clearing its first
		// check box turns the temperature curve off and hides range axis 1.
		javax.swing.SwingUtilities.invokeLater(buttons[1]::doClick);
		ChartOptionView options = Ui.waitFor(() -> Ui.window(ChartOptionView.class));
		Ui.onEdt(() -> {
			Ui.find(options, JCheckBox.class).setSelected(false);
			Ui.button(options, "OK").doClick();
			return null;
		});
		assertFalse(Global.settings.getDiverMasterGraphData(com.gardenia.gpsmaster.Preference.PreferenceSettings.DiverMasterGraphData.DAILY_TEMPERATURE));
		assertFalse(daily.plot.getRangeAxis(1).isVisible());

		Range full = daily.plot.getDomainAxis().getRange();
		Ui.onEdt(() -> {
			buttons[2].doClick();
			return null;
		});
		// Zooming in halves the range length. One more zoom in followed by a zoom out returns it
		// to half, and reset restores the full length, each within 1.
		assertEquals(full.getLength() / 2, daily.plot.getDomainAxis().getRange().getLength(), 1);
		Ui.onEdt(() -> {
			buttons[2].doClick();
			buttons[3].doClick();
			return null;
		});
		assertEquals(full.getLength() / 2, daily.plot.getDomainAxis().getRange().getLength(), 1);
		Ui.onEdt(() -> {
			buttons[4].doClick();
			return null;
		});
		assertEquals(full.getLength(), daily.plot.getDomainAxis().getRange().getLength(), 1);
	}


	@Test
	@Order(8)
	void aNoteIsKeptInTheNoteFileAndShownAgain() throws Exception {
		openDay("2025/03/09", march9);
		// Row 1 of March 9 is the 25 m wreck dive.
		Ui.waitFor(() -> "25.00 m".equals(Ui.find(Global.summaryTable, JTable.class).getValueAt(1, 4)));
		pressRow(1, MouseEvent.BUTTON1);
		org.jfree.chart.plot.XYPlot dive = Global.individualGraphView.plot;
		Ui.waitFor(() -> "25.00 m".equals(Global.individualGraphView.IDC_MAXDEPTH_VAL.getText()));
		// The dive chart's axis ends, within 1, at the x value of item 2 of dataset 0.
		assertEquals(dive.getDataset(0).getXValue(0, 2), dive.getDomainAxis().getUpperBound(), 1);
		Ui.onEdt(() -> {
			Global.individualGraphView.sDiveNote.setText("Wreck, 25 m");
			return null;
		});
		// Leaving the row saves the note. Row 0 has no note, so the box shows empty, and coming
		// back reloads the saved text. "Wreck, 25 m" is 11 characters, so 22 bytes in UTF-16LE.
		pressRow(0, MouseEvent.BUTTON1);
		Ui.waitFor(() -> "".equals(Global.individualGraphView.sDiveNote.getText()));
		pressRow(1, MouseEvent.BUTTON1);
		Ui.waitFor(() -> "Wreck, 25 m".equals(Global.individualGraphView.sDiveNote.getText()));
		byte[] notes = Files.readAllBytes(new File(march9.getPath().replace(".dive", ".note")).toPath());
		assertEquals("Wreck, 25 m", new String(notes, 512, 22, StandardCharsets.UTF_16LE));
	}

	@Test
	@Order(9)
	void detailsShowTheDaySummaryDivesAndSamples() throws Exception {
		// The popup is built directly rather than by a right click, and it acts on the day that is
		// open. March 9 has 2 dives, which shows in the summary table.
		FilePickerPopup popup = Ui.onEdt(FilePickerPopup::new);
		Ui.click(popup, "Dive details");
		DiveDetailsDialog details = Ui.waitFor(() -> Ui.window(DiveDetailsDialog.class));
		java.util.List<JTable> tables = Ui.onEdt(() -> Ui.findAll(details, JTable.class));
		assertEquals("2", String.valueOf(tables.get(0).getValueAt(0, 1)));
		assertEquals("10.00", String.valueOf(tables.get(2).getValueAt(1, 2)));
		// Clearing the selection in the dives table leaves the samples table as it was.
		Ui.onEdt(() -> {
			tables.get(1).clearSelection();
			return null;
		});
		assertEquals("10.00", String.valueOf(tables.get(2).getValueAt(1, 2)));
		Ui.click(details, "OK");
		Ui.waitFor(() -> !details.isShowing());
	}


	@Test
	@Order(10)
	void exportWritesACopyOrACsvOfTheOpenDay() throws Exception {
		File dir = Files.createTempDirectory("export").toFile();
		Ui.menu(frame, "File", "Export...");
		// The chosen filter decides the format, and a name given without a suffix gets .dive or
		// .csv. The .dive export must equal the day file byte for byte.
		Ui.choose(new File(dir, "copy"), "Dive files (*.dive)");
		File copy = new File(dir, "copy.dive");
		Ui.waitFor(() -> copy.length() == march9.length());
		assertArrayEquals(Files.readAllBytes(march9.toPath()), Files.readAllBytes(copy.toPath()));

		Ui.menu(frame, "File", "Export...");
		Ui.choose(new File(dir, "day"), "CSV files (*.csv)");
		File csv = new File(dir, "day.csv");
		// The CSV is UTF-16LE, starts with a byte order mark and separates fields with tabs. The
		// date reads day/month/year.
		Ui.waitFor(() -> csv.exists() && new String(Files.readAllBytes(csv.toPath()), StandardCharsets.UTF_16LE).contains("Dive\t2"));
		String text = new String(Files.readAllBytes(csv.toPath()), StandardCharsets.UTF_16LE);
		assertTrue(text.startsWith("\ufeffDate\t09/03/2025"));
		assertTrue(text.contains("Maximum depth\t25.00 m"));
	}

	@Test
	@Order(11)
	void shareAddressIsBuiltFromTheDiveShown() throws Exception {
		// The share string is built from the dive shown: the date, the start time in 12-hour form,
		// the duration, the maximum depth and the note. The note is form-encoded, so 15:00 reads
		// 03:00:00PM, the comma becomes %2C and spaces become +.
		pressRow(1, MouseEvent.BUTTON1);
		Ui.waitFor(() -> Global.individualGraphView.FaceBookMsg.startsWith("start_date=2025-03-09&start_time=03:00:00PM&dive_time=00:00:06"));
		assertTrue(Global.individualGraphView.FaceBookMsg.contains("&max_depth=25.00m&"));
		assertTrue(Global.individualGraphView.FaceBookMsg.endsWith("&des=Wreck%2C+25+m"));
	}

	@Test
	@Order(12)
	void deletingTheRightClickedDiveAndThenTheDayRewritesAndRemovesTheFiles() throws Exception {
		// A note typed now must still show once the other dive is deleted.
		Ui.onEdt(() -> {
			Global.individualGraphView.sDiveNote.setText("Wreck, 25 m, cold");
			return null;
		});
		// A right press on row 0 opens the delete popup in the frame's layered pane. Deleting that
		// dive leaves the wreck as the only dive and rewrites the day file.
		pressRow(0, MouseEvent.BUTTON3);
		Ui.click(Ui.waitFor(() -> Ui.find(frame.getLayeredPane(), DiverMasterDeleteRecordPopup.class)), "Delete dive");
		Ui.waitFor(() -> Global.diveHandler.pdiveList.size() == 1);
		assertEquals(34 + 3 * 5, march9.length());
		assertEquals("25.00 m", Global.individualGraphView.IDC_MAXDEPTH_VAL.getText());
		assertEquals("Wreck, 25 m, cold", Global.individualGraphView.sDiveNote.getText());

		// Deleting the day asks for confirmation. Yes removes both the .dive and the .note file,
		// and the daily total falls back to "---".
		FilePickerPopup dayPopup = Ui.onEdt(FilePickerPopup::new);
		Ui.click(dayPopup, "Delete day");
		Ui.answer("Yes");
		assertFalse(march9.exists());
		assertFalse(new File(march9.getPath().replace(".dive", ".note")).exists());
		Ui.waitFor(() -> "---".equals(Global.dailyGraphView.IDC_TOTDIVES_VAL.getText()));
	}
}
