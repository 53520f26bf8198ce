/*
 * Parses a TKL recording read whole into a byte array: a header with the session totals, then
 * 16-byte lap records from offset 256, then 32-byte track point records after the last lap.
 * getSessionSummary reads the header and also stores the lap and track point counts. getLapList
 * and getTrackPointList read those counts from the header themselves while they are still zero, so
 * the three can be called in any order. getTrackPointList also widens the latitude and longitude
 * bounds and the valid point count that the min, max and getValidPointSize getters report.
 */
package com.gardenia.gpsmaster.tkl;

import com.gardenia.divemaster.core.Global;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

public class TKLHandler
{
	byte[] input;
	FileInputStream fis;
	
	private int noOfTrackPoints;
	private int noOfLaps;
	
	/**
	 * Bounds start at the opposite extremes, in units of 1e-7 degrees, so the first accepted point
	 * sets both ends; until getTrackPointList runs, the getters return these inverted values, e.g.
	 * getMinLatitude gives 90.0.
	 */
	private int minLatitude = 90*10000000;
	private int maxLatitude = -90*10000000;
	private int minLongitude = 180*10000000;
	private int maxLongitude = -180*10000000;
	private int validPointSize = 0;
	
	public TKLHandler(String filename)
    {
        try
        {
        	System.out.println(filename);
            fis = new FileInputStream(filename);
            // The whole file goes into input with one read sized by available(); if opening fails,
            // input stays null and the list methods return empty lists.
            input = new byte[fis.available()];
            fis.read(input);
        } catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            try
            {
                if (fis != null)
                    fis.close();
            } catch (IOException e)
            {
                e.printStackTrace();
            }
        }
	}
	
	public TKLSessionSummary getSessionSummary()
	{	
		Calendar startCalendar;
		startCalendar = Calendar.getInstance();
		// Date bytes run in reverse, year at 216 down to second at 211; the year is an offset from
		// 2000 and the month is one-based, so Calendar's zero-based month needs the minus one.
		startCalendar.set(2000+getInt(216), getInt(215)-1, getInt(214), getInt(213), getInt(212), getInt(211));

		// Kept in fields so getLapList and getTrackPointList skip re-reading the header.
		noOfTrackPoints = getInt(192, 4);
		noOfLaps = getInt(210);
		
		long totalDistance = getInt(224, 4);
		int averageSpeed = getInt(228, 2);
		int maxSpeed = getInt(230, 2);
		
		int heartRate = getInt(236);
		int maxHR = getInt(237);
		int minHR = getInt(238);
		
		long calories = getInt(240, 4);
		
		// Each zone time is three bytes, seconds first, so the hour comes from the highest offset,
		// e.g. bytes 252..254 holding 5, 30, 1 print 01:30:05.
		String belowZoneTime = String.format("%02d:%02d:%02d", getInt(254), getInt(253), getInt(252));
		String inZoneTime = String.format("%02d:%02d:%02d", getInt(250), getInt(249), getInt(248));
		String aboveZoneTime = String.format("%02d:%02d:%02d", getInt(246), getInt(245), getInt(244));		
		
		// Duration in seconds from the hour, minute and second bytes at 219, 218, 217, e.g. 1, 2,
		// 5 gives 3725.
		return new TKLSessionSummary(noOfTrackPoints, noOfLaps, startCalendar.getTimeInMillis(), 
				getInt(219)*3600 + getInt(218)*60 + getInt(217), totalDistance, averageSpeed, maxSpeed,
				heartRate, maxHR, minHR, calories, belowZoneTime, inZoneTime, aboveZoneTime);
	}
	
	public ArrayList<TKLLapStructure> getLapList()
	{
		ArrayList<TKLLapStructure> list = new ArrayList<TKLLapStructure>();
		float totalDistance = 0;
		if (noOfLaps == 0 && input != null)
			noOfLaps = getInt(210);
		long lapTime = 0;
		
		for (int i=0; i<noOfLaps; ++i)
		{
			// TKL lap structures start at 256, each is 16 bytes
			int baseAddress = 256 + (16 * i);
			// Stops early when the file ends before a full lap record, so a short file yields
			// fewer laps than the header count.
			if (input == null || baseAddress + 14 > input.length)
				break;
			int h = getInt(baseAddress+0);
			int m = getInt(baseAddress+1);
			int s = getInt(baseAddress+2);
			int ms = getInt(baseAddress+3);
			int hr = getInt(baseAddress+4);
			long dist = getInt(baseAddress+8,4);
			int spd = getInt(baseAddress+12,2);
			totalDistance += (dist/10.f);
			
			// Passing the previous lap's cumulative split lets the lap compute its own duration as
			// the difference; lapTime then advances to this lap's split.
			TKLLapStructure newLap = new TKLLapStructure(h, m, s, ms, hr, dist, spd, totalDistance, lapTime);
			list.add(newLap);
			lapTime = newLap.getTime();
		}
		
		return list;
	}
	
	public ArrayList<TKLTrackPoint> getTrackPointList()
	{
		Calendar calendar = Calendar.getInstance();
		ArrayList<TKLTrackPoint> list = new ArrayList<TKLTrackPoint>();

		if (noOfLaps == 0 && input != null)
			noOfLaps = getInt(210);
		
		if (noOfTrackPoints == 0 && input != null)
			noOfTrackPoints = getInt(192, 4);

		if (Global.restart == true)
		{
			Global.mapView.renew(true);
		}
		System.out.println("Number Of TP " + noOfTrackPoints);
		System.out.println("Number Of Lap " + noOfLaps);

		// Track point is after the end of TKL lap structure
		float totalDist = 0;
		int satNo, lon, lat;
		for (int i=0; i<noOfTrackPoints; ++i)
		{
			// Each track point is 32 bytes
			int baseAddress = 256 + (16 * noOfLaps) + (32 * i);
			if (input == null || baseAddress + 25 > input.length)
				break;

			// Satellite count is the low nibble of byte 1.
			satNo = getInt(baseAddress+1) & 0xF;
			lon = getInt(baseAddress+8,4);
			lat = getInt(baseAddress+12,4);
			
			// Only points with at least three satellites and in-range coordinates widen the bounds
			// and count as valid; every point is still added to the list.
			if ((satNo >= 3) &&
					(Math.abs(lat) < 90*10000000) && (Math.abs(lon) < 180*10000000))
			{
				if (lon < minLongitude)
					minLongitude = lon;
				if (lon > maxLongitude)
					maxLongitude = lon;
				if (lat < minLatitude)
					minLatitude = lat;
				if (lat > maxLatitude)
					maxLatitude = lat;
				
				++validPointSize;
			}
			
			
			// The cast to short makes altitude signed, e.g. raw 0xFFF6 becomes -10.
			short alt = (short)getInt(baseAddress+16,2);
			int heading = getInt(baseAddress+18,2);
			int spd = getInt(baseAddress+20,2);
			int dist = getInt(baseAddress+22,2);
			int hr = getInt(baseAddress+24);
			
			totalDist += (dist/10.f);

			// One Calendar is reused; its time is captured with getTimeInMillis before the next
			// point overwrites the fields.
			calendar.set(2000+getInt(baseAddress+2), getInt(baseAddress+3)-1, getInt(baseAddress+4), 
					getInt(baseAddress+5), getInt(baseAddress+6), getInt(baseAddress+7));
			
			list.add(new TKLTrackPoint(satNo, getInt(baseAddress+2), getInt(baseAddress+3), getInt(baseAddress+4), 
					getInt(baseAddress+5), getInt(baseAddress+6), getInt(baseAddress+7), calendar.getTimeInMillis(), 
					lon, lat, alt, heading, spd, dist, hr, totalDist));
			// Every point gets the same DST values from header bytes 160 to 162.
			list.get(list.size()-1).setDSTTime(getInt(160), getInt(161), getInt(162));
		}
		return list;
	}	
	
	public double getMinLatitude()
	{
		return minLatitude / 10000000.0;
	}
	
	public double getMaxLatitude()
	{
		return maxLatitude / 10000000.0;
	}
	
	public double getMinLongitude()
	{
		return minLongitude / 10000000.0;
	}
	
	public double getMaxLongitude()
	{
		return maxLongitude / 10000000.0;
	}
	
	public int getValidPointSize()
	{
		return validPointSize;
	}
	
    private int getInt(int position)
    {
    	// Masking undoes Java's signed byte, giving 0..255.
    	return (input[position] & 0xFF);
    }
    
    // Little-endian unsigned read of size bytes
    private int getInt(int position, int size)
    {
    	int value = 0;
    	for (int i=0; i<size; ++i)
    	{
    		// Byte i is shifted by 8*i, e.g. bytes 0x10 0x27 give 0x2710 = 10000.
    		value += ((input[position+i] & 0xFF) << (8*i));
    	}
    	
    	return value;
    }
}
