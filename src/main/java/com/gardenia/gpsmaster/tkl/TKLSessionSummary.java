/*
 * Holds the totals of one recorded session and formats them for display, keeping distance and
 * speed multiplied by 10 and calories by 100. The 14-argument constructor takes the values
 * TKLHandler.getSessionSummary reads from a TKL header, and the 9-argument constructor takes plain
 * values and scales some of them itself. getLapStructureStream writes the totals back as one
 * 16-byte record in the layout TKLHandler.getLapList reads. Unit conversions divide by
 * Global.settings.getDistanceUnit(), and the start time format follows
 * Global.settings.getTimeFormat().
 */
package com.gardenia.gpsmaster.tkl;

import com.gardenia.divemaster.core.Global;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class TKLSessionSummary
{
	private int noOfTrackPoints=0;
	private int noOfLaps=1;
	private long activityStartTime=System.currentTimeMillis();
	private long activityDuration=0;
	private float totalDistance=0;  // x10
	private float averageSpeed=0;   // x10
	private float maxSpeed=0;       // x10

	private int heartRate=0;
	private int maxHeartRate=0;
	private int minHeartRate=255;

	private float calories=0;       // x100

	private String belowZoneTime;
	private String inZoneTime;
	private String aboveZoneTime;

    /**
     * Keeps every field at its default: start time is construction time, one lap, zero totals,
     * minimum heart rate 255 and null zone strings; no argument is read.
     */
    public TKLSessionSummary(ArrayList<TKLTrackPoint> points, long dur, long distance, long cal)
    {}

	/**
	 * Distance, average speed and calories are stored as given, while maximum speed is multiplied
	 * by 10.
	 */
	public TKLSessionSummary (int noOfTP, int noOfLaps, long startTime, long duration, long distance, int averageSpd,
			int maxSpd, int averageHR, int maxHR, int minHR, long cal, String belowTime, String inTime, String aboveTime)
	{
		this.noOfTrackPoints = noOfTP;
		this.noOfLaps = noOfLaps;

		activityStartTime = startTime;
		activityDuration = duration;
		totalDistance = (float)distance;
		averageSpeed = (float)averageSpd;
		maxSpeed = maxSpd*10;

		heartRate = averageHR;
		maxHeartRate = maxHR;
		minHeartRate = minHR;

		calories = cal;

		belowZoneTime = belowTime;
		inZoneTime = inTime;
		aboveZoneTime = aboveTime;
	}

	/**
	 * Distance and average speed are multiplied by 10 and calories by 100; maximum speed is kept
	 * as given, counts are zero and the zone strings null.
	 */
	public TKLSessionSummary (long startTime, long duration, float distance,
			float averageSpd, float maxSpd, int averageHR, int maxHR,
			int minHR, float cal)
	{
		this.noOfTrackPoints = 0;
		this.noOfLaps = 0;

		activityStartTime = startTime;
		activityDuration = duration;

		totalDistance = distance * 10;
		averageSpeed = averageSpd * 10;
		maxSpeed = maxSpd;

		heartRate = averageHR;
		maxHeartRate = maxHR;
		minHeartRate = minHR;

		calories = cal * 100;

		belowZoneTime = null;
		inZoneTime = null;
		aboveZoneTime = null;
	}

	public ByteArrayOutputStream getLapStructureStream()
	{
		ByteArrayOutputStream byteStream = new ByteArrayOutputStream(16);
		// The try is needed because write(byte[]) is inherited from OutputStream, which declares
		// IOException.
		try
		{
			Calendar durationCalendar = Calendar.getInstance();

			// Reads activityDuration as seconds, as getWorkoutTimeString does. Subtracting the zone
			// offset makes the clock fields show elapsed time, which wraps after 24 hours.
			durationCalendar.setTimeInMillis(activityDuration*1000-durationCalendar.get(Calendar.ZONE_OFFSET));

			// Bytes follow the lap record getLapList reads: hour, minute, second, millisecond and
			// heart rate at 0..4, padding at 5..7, distance at 8..11, speed at 12..13, 16 bytes in
			// all.
			byteStream.write((byte)(durationCalendar.get(Calendar.HOUR_OF_DAY)));
			byteStream.write((byte)(durationCalendar.get(Calendar.MINUTE)));
			byteStream.write((byte)(durationCalendar.get(Calendar.SECOND)));
			byteStream.write(0);  // Millisecond
			byteStream.write((byte)heartRate);      // HR
			// Padding so distance lands at offset 8.
			byteStream.write(new byte[3]);
			byteStream.write(integerToByteArray((int)totalDistance, 4));
			byteStream.write(integerToByteArray((int)averageSpeed, 2));
			byteStream.write(new byte[2]);          // Reserved
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		return byteStream;
	}

	private static byte[] integerToByteArray(int s, int size)
	{
		byte[] bytes = new byte[size];
		for (int i=0; i<size; ++i)
		{
			// Low byte first, with bytes beyond size dropped, e.g. 1000 with size 2 gives 0xE8,
			// 0x03.
			bytes[i] = (byte)((s >> (i*8)) & 0xFF);
		}
		return bytes;
	}

	public long getStartTime()
	{
		return activityStartTime;
	}
	
	public String getStartTimeString()
	{
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(activityStartTime);

		// false selects 12-hour time with AM/PM, true 24-hour time.
		if (!Global.settings.getTimeFormat())
		{
			SimpleDateFormat sdf = new SimpleDateFormat("hh:mm:ss aa");
			return sdf.format(calendar.getTime());
		}
		else
		{
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
			return sdf.format(calendar.getTime());
		}
	}
	
	public long getWorkoutTime()
	{
		return activityDuration;
	}
	
	public int getNumberOfLaps()
	{
		return noOfLaps;
	}

	public String getPaceString()
	{
		if (averageSpeed <= 0)
		{
			return "00:00:00";
		}
		else
		{
			// Convert to seconds per distance unit
			float pace = (float)(3600*10.0*Global.settings.getDistanceUnit())/(averageSpeed*1000);
			int paceHr = (int)(pace / 3600.f);
			int paceMin = (int)((pace % 3600.f) / 60.f);
			int paceSec = (int)(pace % 60.f);
			return String.format("%02d:%02d:%02d", paceHr, paceMin, paceSec);
		}
	}

	public String getMaxPaceString()
	{
		if (maxSpeed <= 0)
		{
			return "00:00:00";
		}
		else
		{
			// Convert to seconds per distance unit
			float pace = (float)(3600*10.0*Global.settings.getDistanceUnit())/(maxSpeed*100);
			int paceHr = (int)(pace / 3600.f);
			int paceMin = (int)((pace % 3600.f) / 60.f);
			int paceSec = (int)(pace % 60.f);
			return String.format("%02d:%02d:%02d", paceHr, paceMin, paceSec);
		}
	}

	public String getAverageSpeedString(int digit)
	{
		NumberFormat nf = NumberFormat.getInstance();
		nf.setMaximumFractionDigits(digit);
		nf.setMinimumFractionDigits(digit);
		nf.setRoundingMode(RoundingMode.HALF_UP);

		return nf.format(getAverageSpeed());
	}

	public String getMaxSpeedString(int digit)
	{
		NumberFormat nf = NumberFormat.getInstance();
		nf.setMaximumFractionDigits(digit);
		nf.setMinimumFractionDigits(digit);
		nf.setRoundingMode(RoundingMode.HALF_UP);

		return nf.format(getMaxSpeed());
	}

	public float getAverageSpeed()
	{
		// Rounds to one decimal in the chosen unit, e.g. stored 125 with unit 1000 gives 12.5.
		return Math.round(averageSpeed*1000/(float)Global.settings.getDistanceUnit())/(float)10;
	}

	public float getMaxSpeed()
	{
		return Math.round(maxSpeed*100/(float)Global.settings.getDistanceUnit())/(float)10;
	}

	public float getDistance()
	{
		return totalDistance/10;
	}

	public String getDistanceString(int digit)
	{
		NumberFormat nf = NumberFormat.getInstance();
		nf.setMaximumFractionDigits(digit);
		nf.setMinimumFractionDigits(digit);
		nf.setRoundingMode(RoundingMode.HALF_UP);

		return nf.format(totalDistance/(10.0*Global.settings.getDistanceUnit()));
	}

	public String getCaloriesString(int digit)
	{
		NumberFormat nf = NumberFormat.getInstance();
		nf.setMaximumFractionDigits(digit);
		nf.setMinimumFractionDigits(digit);
		nf.setRoundingMode(RoundingMode.HALF_UP);

		return nf.format(getCalories());
	}
	
	public float getCalories()
	{
		// Rounds the x100 value then divides, keeping two decimals, e.g. 12345.6 gives 123.46.
		return Math.round(calories)/(float)100;
	}
	
	public boolean isHeartRateValid()
	{
		// Reads the heart rate of Global.sessionSummary, not of this instance, and accepts 30..240
		// inclusive, whereas the string methods show values only in 31..239.
		if ((Global.sessionSummary.getHeartRate() >= 30) && (Global.sessionSummary.getHeartRate() <= 240))
			return true;
		else
			return false;
	}
	
	public int getHeartRate()
	{
		return heartRate;
	}

	public int getMaxHR()
	{
		return maxHeartRate;
	}

	public int getMinHR()
	{
		return minHeartRate;
	}

	public String getHeartRateString()
	{
		String retVal = "---";
		if ((heartRate > 30) && (heartRate < 240))
		{
			retVal = (String.valueOf(heartRate));
		}
		return retVal;
	}

	/**
	 * The max and min strings are both gated by the average heart rate, not by their own values.
	 */
	public String getMaxHRString()
	{
		String retVal = "---";
		if ((heartRate > 30) && (heartRate < 240))
		{
			retVal = (String.valueOf(maxHeartRate));
		}
		return retVal;
	}

	public String getMinHRString()
	{
		String retVal = "---";
		if ((heartRate > 30) && (heartRate < 240))
		{
			retVal = (String.valueOf(minHeartRate));
		}
		return retVal;
	}

	public long getDuration()
	{
		return activityDuration;
	}

	public String getWorkoutTimeString()
	{
		long duration = activityDuration;
		// Hours do not wrap at 24, e.g. 90061 seconds prints 25:01:01.
		int durationHr = (int)(duration / 3600);
		int durationMin = (int)((duration % 3600) / 60);
		int durationSec = (int)(duration % 60);
		return String.format("%02d:%02d:%02d", durationHr, durationMin, durationSec);
	}

	/**
	 * Returns null for summaries built by the 9-argument constructor.
	 */
	public String getAboveZoneTime()
	{
		return aboveZoneTime;
	}

	public String getInZoneTime()
	{
		return inZoneTime;
	}

	public String getBelowZoneTime()
	{
		return belowZoneTime;
	}
}
