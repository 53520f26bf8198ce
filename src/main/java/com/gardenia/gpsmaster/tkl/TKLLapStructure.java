/*
 * Holds one lap decoded from a 16-byte TKL lap record and formats it for display. The record's
 * time is a cumulative split; the constructor subtracts the previous lap's split to get this lap's
 * own duration, while getTime keeps the cumulative value. Raw distance is in tenths, and the
 * distance, speed and pace strings divide by Global.settings.getDistanceUnit() to convert into the
 * chosen unit.
 */
package com.gardenia.gpsmaster.tkl;

import com.gardenia.divemaster.core.Global;

import java.text.NumberFormat;

public class TKLLapStructure
{
	private int splitTimeHour=0;
	private int splitTimeMinute=0;
	private int splitTimeSecond=0;
	private int splitTimeMillis=0;
	private int heartRate=0;
	private long distance=0;
	private int avgSpeed=0;
	
	private float totalDistance = 0;
	private long lapTime = 0;
	
	public TKLLapStructure(int h, int m, int s, int ms, int hr
			,long dist, int spd, float totalD, long lastLapTime)
	{
		splitTimeHour = h & 0xFF;
		splitTimeMinute = m & 0xFF;
		splitTimeSecond = s & 0xFF;
		// The byte holds two decimal digits, tenths in the high nibble and hundredths in the low
		// one, e.g. 0x45 gives 400 + 50 = 450.
		splitTimeMillis = ((ms & 0xF0) >> 4)*100 + (ms & 0x0F)*10;
		heartRate = hr & 0xFF;
		distance = dist & 0xFFFFFFFF;
		avgSpeed = spd & 0xFFFF;
		
		totalDistance = totalD;
		// Example: previous split 330000 ms and this split 00:11:00.0 = 660000 ms give a lapTime
		// of 330000.
		lapTime = (splitTimeHour*3600)*1000 + splitTimeMinute*60*1000 + splitTimeSecond*1000 + splitTimeMillis - lastLapTime;
	}
	
    public long getLapTime()
    {
    	return lapTime;
    }
	
    public String getLapTimeString()
    {
		int paceHr = (int)(lapTime / (1000*3600));
		int paceMin = (int)((lapTime % (1000*3600)) / (1000*60));
		int paceSec = (int)(lapTime % (1000*60)) / 1000;
		
		// Hundredths form the last field, e.g. lapTime 330450 prints 00:05:30.45.
		return String.format("%02d:%02d:%02d.%02d", paceHr, paceMin, paceSec, (lapTime % 1000)/10);
    }
    
	public long getTime()
	{
		return splitTimeHour*3600*1000 + splitTimeMinute*60*1000 + splitTimeSecond*1000 + splitTimeMillis;
	}
	
	public String convertTimeToString(long millis)
	{
		int hr = (int)(millis / 3600000);
		int min = (int)(millis % 3600000/60000);
		int sec = (int)(millis % 60000/1000);
		int ms = (int)(millis % 1000);
		return String.format("%02d:%02d:%02d.%02d", hr, min, sec, ms/10);
	}
	
	public String getTimeString()
	{
		return String.format("%02d:%02d:%02d.%02d", splitTimeHour, splitTimeMinute, splitTimeSecond, splitTimeMillis/10);
	}

	public float getDistance()
	{
		return distance/10.f;
	}
	
	public float getTotalDistance()
	{
		// Rounds to one decimal, e.g. 12.36 becomes 12.4.
		return (float)Math.round(totalDistance*10)/10;
	}
	
	public String getDistanceString(int digit)
	{
		NumberFormat nf = NumberFormat.getInstance();
		nf.setMaximumFractionDigits(digit);
		nf.setMinimumFractionDigits(digit);

		// Raw tenths are divided by 10 and by the distance unit before formatting.
		return nf.format(distance/(10.0*Global.settings.getDistanceUnit()));
	}
	
	public String getTotalDistanceString(int digit)
	{
		NumberFormat nf = NumberFormat.getInstance();
		nf.setMaximumFractionDigits(digit);
		nf.setMinimumFractionDigits(digit);

		return nf.format(totalDistance/Global.settings.getDistanceUnit());
	}

	/**
	 * Uses the cumulative distance and cumulative split time, so this is the average from the
	 * start up to this lap, not the lap alone.
	 */
	public String getAverageSpeedString(int digit)
	{
		NumberFormat nf = NumberFormat.getInstance();
		nf.setMaximumFractionDigits(digit);
		nf.setMinimumFractionDigits(digit);
		
		// Speed in distance unit per hour
		return nf.format((getTotalDistance()*(1000*3600))/(Global.settings.getDistanceUnit()*getTime()));
	}

    public String getSpeedString(int digit)
    {
		NumberFormat nf = NumberFormat.getInstance();
		nf.setMaximumFractionDigits(digit);
		nf.setMinimumFractionDigits(digit);
		
		// Speed in distance unit per hour
		return nf.format(getSpeed());
    }
    
	public float getSpeed()
	{
		// Convert raw speed to distance unit per hour
		return (float)(avgSpeed * 100) / (float)Global.settings.getDistanceUnit();
	}
	
	public int getHeartRate()
	{
		return heartRate;
	}

	public String getHeartRateString()
	{
		String retVal = "---";
		// Values outside 31..239 show as ---.
		if ((heartRate > 30) && (heartRate < 240))
		{
			retVal = (String.valueOf(heartRate));
		}
		return retVal;
	}

	
	// Return mins per distance unit
	public float getPace()
	{
		float spd = getSpeed();
		// Returns 0 instead of dividing when speed is zero or negative; otherwise 60/speed gives
		// minutes per unit, e.g. 12 per hour gives 5.
		if (spd <= 0)
			return 0;
		else
			return 60 / spd;		
	}
	
    public String getPaceString()
    {
    	if (getSpeed() <= 0)
    	{
    		return "00:00:00";
    	}
    	else
    	{
    		// Convert to seconds per distance unit
    		float pace = (float)3600 / getSpeed();
    		// Example: speed 12 gives a pace of 300 s, printed 00:05:00.
    		int paceHr = (int)(pace / 3600.f);
    		int paceMin = (int)((pace % 3600.f) / 60.f);
    		int paceSec = (int)(pace % 60.f);
    		return String.format("%02d:%02d:%02d", paceHr, paceMin, paceSec);
    	}
    }	
    
    /**
     * Packs each pair of hex digits into one byte, first digit as the high nibble; the array
     * length comes from size, not from the string length.
     */
    private static byte[] hexStringToByteArray(String s, int size)
    {
    	int len = s.length();
    	byte[] data = new byte[size];
    	for (int i = 0; i < len; i += 2)
    	{
    		data[i / 2] =(byte)((Character.digit(s.charAt(i), 16) << 4) 
    							+ Character.digit(s.charAt(i+1), 16));
    	}
    	return data;
    }	    
}
