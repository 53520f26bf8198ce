/*
 * Exercises DiveHandler on dive files written by the Dives helper. It covers reading back every
 * field, and skipping a dive cut off at the end of the file. It also covers deleting a dive
 * together with its 512-byte note slot, the day summary built across dives, and value text that
 * follows the unit settings. All tests share one fresh home and one selected user.
 */
package com.gardenia.divemaster.divedata;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.gardenia.divemaster.Ui;
import com.gardenia.divemaster.core.Global;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DiveHandlerTest {

	/**
	 * Each test gets its own empty folder, so the files never collide.
	 */
	@TempDir
	File dir;

	/**
	 * DiveHandler reads its settings from Global.settings, so a home and a user are set up once
	 * before any test.
	 */
	@BeforeAll
	static void user() throws Exception {
		Ui.freshHome();
		Global.settings.setWorkoutUser("tester");
	}

	/**
	 * Builds a handler on the file and lets ReadDiveFile append every complete dive it finds to a
	 * new list.
	 */
	private ArrayList<tagDive> read(File file) {
		ArrayList<tagDive> list = new ArrayList<tagDive>();
		new DiveHandler(file.getPath()).ReadDiveFile(file.getPath(), list);
		return list;
	}

	@Test
	void writtenDivesReadBackWithEveryFieldAndACutDiveIsLeftOut() throws Exception {
		File file = new File(dir, "day.dive");
		// Three samples and a second dive with two give five samples in all. The sample values
		// pushed to -12 and 200 check signed and unsigned storage.
		tagDive cold = Dives.dive(26, 1, 5, 9, 30, 15, 0, 1500, 3000);
		cold.parr_DiveLogList.get(2).siTemp = -12;
		cold.parr_DiveLogList.get(2).ucHR = (byte) 200;
		Dives.write(file, cold, Dives.dive(26, 1, 5, 11, 0, 0, 500, 900));
		// Two dives with 3 + 2 samples: the expected 2 × 34 + 5 × 5 = 93 bytes means 34 bytes per
		// summary and 5 per sample.
		assertEquals(2 * 34 + 5 * 5, file.length());

		ArrayList<tagDive> list = read(file);
		assertEquals(2, list.size());
		tagSummary s = list.get(0).sSummary;
		assertEquals(26, s.SttYY); assertEquals(5, s.SttDD); assertEquals(15, s.Sttss);
		assertEquals(3000, s.wMaxDepth); assertEquals(100000, s.dwCalorie); assertEquals(1, s.ucFlag);
		assertEquals(-12, list.get(0).parr_DiveLogList.get(2).siTemp);
		// Masking with 0xFF reads the stored byte as 200 and not as -56.
		assertEquals(200, list.get(0).parr_DiveLogList.get(2).ucHR & 0xFF);
		assertEquals(900, list.get(1).parr_DiveLogList.get(1).wDepth);

		byte[] whole = Files.readAllBytes(file.toPath());
		// Removing the last byte cuts off the second dive's final sample, so only the first dive
		// may be read back.
		Files.write(file.toPath(), Arrays.copyOf(whole, whole.length - 1));
		assertEquals(1, read(file).size());
	}

	@Test
	void deletingADiveRewritesTheFileAndShiftsTheLaterNotes() throws Exception {
		File file = new File(dir, "20260105093015.dive");
		Dives.write(file, Dives.dive(26, 1, 5, 9, 0, 0, 100), Dives.dive(26, 1, 5, 10, 0, 0, 200), Dives.dive(26, 1, 5, 11, 0, 0, 300));
		File note = new File(dir, "20260105093015.note");
		// Three 512-byte note slots, each starting with "noteN" as 10 bytes of UTF-16LE (5 chars ×
		// 2).
		byte[] notes = new byte[3 * 512];
		for (int i = 0; i < 3; i++)
			System.arraycopy(("note" + i).getBytes(StandardCharsets.UTF_16LE), 0, notes, i * 512, 10);
		Files.write(note.toPath(), notes);

		DiveHandler handler = new DiveHandler(file.getPath());
		// The dive and its note are deleted separately, at the same index, so the later dives and
		// notes stay lined up.
		handler.DeleteSingleDiveRecord(file.getPath(), 1);
		handler.DeleteSingleNoteRecord(file.getPath(), 1);

		ArrayList<tagDive> left = read(file);
		assertEquals(2, left.size());
		assertEquals(300, left.get(1).sSummary.wMaxDepth);
		byte[] kept = Files.readAllBytes(note.toPath());
		assertEquals(1024, kept.length);
		// The third note has moved into slot 1, at offset 512.
		assertEquals("note2", new String(kept, 512, 10, StandardCharsets.UTF_16LE));

		// An index beyond the last dive leaves the file as it was.
		handler.DeleteSingleDiveRecord(file.getPath(), 5);
		assertEquals(2, read(file).size());
		handler.DeleteSingleDiveRecord(file.getPath(), 0);
		handler.DeleteSingleDiveRecord(file.getPath(), 0);
		// Deleting the last remaining dive removes the file itself.
		assertFalse(file.exists());
	}

	@Test
	void dailySummaryAddsTimesTakesExtremesAndSkipsDivesWithoutHeartRate() {
		// Durations are 2 s per sample, so a, b and c last 6, 4 and 2 s: total 12, average 4,
		// maximum 6. Surface time is 10 min each, plus b's extra hour, which gives 01:30:00.
		tagDive a = Dives.dive(26, 1, 5, 9, 0, 0, 1000, 2000, 1000);
		tagDive b = Dives.dive(26, 1, 5, 10, 0, 0, 4000, 500);
		b.sSummary.siMaxTemp = 280;
		b.sSummary.SurfaceTimeHH = 1;
		tagDive c = Dives.dive(26, 1, 5, 12, 0, 0, 600);
		c.sSummary.ucMinHR = c.sSummary.ucMaxHR = c.sSummary.ucAvgHR = 0;
		DiveHandler handler = new DiveHandler("");
		tagDailySummary day = handler.Cal_Daily_Summary(new ArrayList<tagDive>(Arrays.asList(a, b, c)));

		assertEquals("3", day.getNoOfDives());
		assertEquals("00:00:12", day.getTotalDiveTime(true));
		assertEquals("01:30:00", day.getTotalSurfaceTime(true));
		assertEquals("01:30:12", day.getTotalTime(true));
		assertEquals("00:00:04", day.getAvgDiveTime(true));
		assertEquals("00:00:06", day.getMaxDiveTime(true));
		assertEquals(4000, day.wMaxDepth);
		assertEquals((2000 + 4000 + 600) / 3, day.wAvgDepth);
		// The lowest minimum temperature is b's, 250 − 4000/100 = 210. The heart-rate extremes,
		// 100 and 102, come from a alone, since c has zero rates and is skipped.
		assertEquals(210, day.siMinTemp);
		assertEquals(280, day.siMaxTemp);
		assertEquals(300000, day.dwCalorie);
		assertEquals(100, day.ucMinHR);
		assertEquals(102, day.ucMaxHR);
		// The result is also kept on the handler as sDailySummary.
		assertEquals(day, handler.sDailySummary);
	}

	@Test
	void valuesFollowTheUnitSettings() {
		DiveHandler handler = new DiveHandler("");
		// The first setting gives meters and Celsius, and the second gives feet and Fahrenheit.
		// Each call changes the global settings for the later lines.
		Global.settings.setUnitPreference(false, false, true);
		assertEquals("12.34 m", handler.ShowDepth_0_01m_String((short) 1234, true));
		assertEquals("-1.5 \u00b0C", handler.ShowTemp_0_1C_String((short) -15, true));
		Global.settings.setUnitPreference(true, true, true);
		// 1000 hundredths of a meter is 10 m, which is 32.81 ft; passing false leaves off the
		// unit.
		assertEquals("32.81", handler.ShowDepth_0_01m_String((short) 1000, false));
		assertEquals("ft", handler.ShowDepthUnit());
		// 200 tenths is 20.0 °C, which becomes 68.0 °F.
		assertEquals("68.0 \u00b0F", handler.ShowTemp_0_1C_String((short) 200, true));
		// 12345 thousandths is shown to one decimal as 12.3.
		assertEquals("12.3", handler.ShowCalorie_0_001_String(12345));
		assertEquals("---", handler.getMaxHR((byte) 0));
		assertEquals("200", handler.getMinHR((byte) 200));
		assertEquals(5, handler.GetDiveSampleTime((byte) 2));
		// 7507 s is 2 h (7200 s), then 5 min (300 s), then 7 s. Each later call is given the parts
		// already taken.
		assertArrayEquals(new byte[] {2, 5, 7}, new byte[] {handler.ConvertDuration_toHH(7507), handler.ConvertDuration_toMM(7507, (byte) 2), handler.ConvertDuration_toSS(7507, (byte) 2, (byte) 5)});
	}
}
