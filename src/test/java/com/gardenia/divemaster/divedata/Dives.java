package com.gardenia.divemaster.divedata;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

/** Test data: dives made here and written through DiveHandler. */
public final class Dives {

	private Dives() {
	}

	/**
	 * A dive of 2-second samples starting at the given time; each depth (0.01 m) gets the
	 * temperature 250 - depth / 100 (0.1 C) and the heart rate 100 + sample number.
	 */
	public static tagDive dive(int yy, int mm, int dd, int hh, int mi, int ss, int... depths) {
		tagDive dive = new tagDive();
		tagSummary s = dive.sSummary;
		s.SttYY = (byte) yy; s.SttMM = (byte) mm; s.SttDD = (byte) dd;
		s.Stthh = (byte) hh; s.Sttmm = (byte) mi; s.Sttss = (byte) ss;
		dive.parr_DiveLogList = new ArrayList<tagDiveLog>();
		for (int i = 0; i < depths.length; i++) {
			tagDiveLog log = new tagDiveLog();
			log.wDepth = (short) depths[i];
			log.siTemp = (short) (250 - depths[i] / 100);
			log.ucHR = (byte) (100 + i);
			dive.parr_DiveLogList.add(log);
		}
		int seconds = depths.length * 2;
		s.divetimeMM = (byte) (seconds / 60); s.divetimeSS = (byte) (seconds % 60);
		s.SurfaceTimeMM = 10;
		s.wMaxDepth = (short) Arrays.stream(depths).max().getAsInt();
		s.siMinTemp = (short) (250 - s.wMaxDepth / 100);
		s.siMaxTemp = 250;
		s.dwCalorie = 100000;
		s.ucMinHR = 100; s.ucMaxHR = (byte) (99 + depths.length); s.ucAvgHR = 110;
		s.ucFlag = 1;
		return dive;
	}

	public static void write(File file, tagDive... dives) throws IOException {
		new DiveHandler("").WriteDiveFile(file, new ArrayList<tagDive>(Arrays.asList(dives)));
	}
}
