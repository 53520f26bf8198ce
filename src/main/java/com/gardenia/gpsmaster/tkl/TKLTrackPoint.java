/*
 * Holds one recorded track point: satellite count, separate date and time fields plus a
 * millisecond timestamp, fixed-point coordinates, altitude, speed, distances and heart rate. It
 * renders these as strings for display and for NMEA- and GPX-style output. Unit conversions read
 * scale factors from Global.settings on every call, so results follow the current settings.
 * Display times add the raw offset of Global.defaultTimeZone to the timestamp.
 * getGPXDateTimeString depends on state set by setDSTTime; until that is called it prints the
 * stored date fields directly.
 */
package com.gardenia.gpsmaster.tkl;

import com.gardenia.divemaster.core.Global;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class TKLTrackPoint {
	/**
	 * Raw values exactly as passed to the constructor; getters apply scaling and unit conversion
	 * when read.
	 */
	private int satNumber, year, month, day, hour, minute, second, longitude, latitude, altitude;
	/**
	 * The initializer on bearing is overwritten by the constructor's heading argument.
	 */
	private int bearing = 0, speed, distance, heartRate;
	/**
	 * Treated as milliseconds wherever it is passed to Calendar.setTimeInMillis.
	 */
	private long dateTime;
	private float totalDistance;
	
	/**
	 * Stores every argument unchanged, with no range checks; the calendar fields and the time
	 * argument are kept independently, so they need not agree.
	 */
	public TKLTrackPoint(int sat_no, int year, int month, int day, int hour, 
			             int minute, int second, long time, int longitude, 
			             int latitude, int altitude, int heading, int speed, 
			             int distance, int hr, float total) {
		satNumber = sat_no;
		dateTime = time;
		this.year = year;
		this.month = month;
		this.day = day;
		this.hour = hour;
		this.minute = minute;
		this.second = second;
		this.longitude = longitude;
		this.latitude = latitude;
		this.altitude = altitude;
		this.bearing = heading;
		this.speed = speed;
		this.distance = distance;
		this.heartRate = hr;
		this.totalDistance = total;
	}
	
	
	/**
	 * Time_Zone is a half-hour step code, where 24 means no shift and 255 disables the shifting
	 * path; Time_DST equal to 1 removes one more hour; Support_DST selects the branch in
	 * getGPXDateTimeString.
	 */
	private int Time_Zone=0;
	private int Time_DST=0;
	private boolean Support_DST=false;
	
	/**
	 * Support_DST is on only when new_version is 1 and Timezone is not 255; the zone and DST
	 * values are stored either way.
	 */
	public void setDSTTime(int new_version, int Timezone, int DST) {
		if(new_version==1) {
			Support_DST=true;
		}  
		else {
			Support_DST=false;
		}
		this.Time_Zone=Timezone;
		this.Time_DST=DST;
		
		// This check runs after the version test, so a zone code of 255 overrides new_version 1.
		if(Time_Zone==255)
			Support_DST=false;
	}
	
	
	
	public int getSatelliteNumber() {
		return satNumber;
	}
	
	public long getDateTime() {
		return dateTime;
	}
	
	/**
	 * Loads the millisecond difference into a Calendar and reads its hour, minute and second
	 * fields, so the hour field wraps at 24.
	 */
	public String getDurationString(long startTime) {
		long duration = getDateTime() - startTime;
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(duration);
		return String.format("%02d:%02d:%02d",
				             calendar.get(Calendar.HOUR_OF_DAY), 
        			         calendar.get(Calendar.MINUTE),
        			         calendar.get(Calendar.SECOND));
	}
	
	public String getDateTimeString() {
		Calendar calendar = Calendar.getInstance();
		// The raw offset ignores daylight saving; the Calendar then reads fields in the JVM
		// default zone.
		calendar.setTimeInMillis(dateTime+Global.defaultTimeZone.getRawOffset());
		// Calendar.MONTH is zero-based, hence the added 1.
		return String.format("%04d-%02d-%02d %02d:%02d:%02d",
				             calendar.get(Calendar.YEAR),
				             1+calendar.get(Calendar.MONTH),
				             calendar.get(Calendar.DAY_OF_MONTH),
				             calendar.get(Calendar.HOUR_OF_DAY),
				             calendar.get(Calendar.MINUTE),
				             calendar.get(Calendar.SECOND));
	}
	
	public String getTimeString() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(dateTime+Global.defaultTimeZone.getRawOffset());
		return String.format("%02d:%02d:%02d",
				             calendar.get(Calendar.HOUR_OF_DAY),
				             calendar.get(Calendar.MINUTE),
				             calendar.get(Calendar.SECOND));
	}
	
	/**
	 * Uses the stored fields rather than dateTime, so no time-zone offset is applied.
	 */
	public String getNMEATimeString() {
		return String.format("%02d%02d%02d", hour, minute, second);
	}
	
	public String getNMEADateString() {
		// Day, month, year order; year is printed as stored, which the GPX branch treats as years
		// after 2000.
		return String.format("%02d%02d%02d", day, month, year);
	}
	
	/**
	 * With Support_DST set, this shifts the offset-adjusted timestamp; otherwise it formats the
	 * stored fields as they are.
	 */
	public String getGPXDateTimeString() {
		if(Support_DST) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(dateTime+Global.defaultTimeZone.getRawOffset());
			
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			
			// Each code step is half an hour, and the shift equals (24 - code) / 2 hours. For
			// example, code 40 subtracts 8 hours, code 3 adds 10 hours 30 minutes, and code 24
			// adds nothing.
			switch(Time_Zone)
			{
			case 0:
			{
				calendar.add(Calendar.HOUR_OF_DAY, 12);//-12
				calendar.add(Calendar.MINUTE, 0);
				break;
			}
			case 1:
			{
				calendar.add(Calendar.HOUR_OF_DAY, 11);//-11.5
				calendar.add(Calendar.MINUTE, 30);
				break;
			}
			case 2:
			{
				calendar.add(Calendar.HOUR_OF_DAY, 11);//-11
				calendar.add(Calendar.MINUTE, 0);
				break;
			}
			case 3:
			{
				calendar.add(Calendar.HOUR_OF_DAY, 10);//-10.5
				calendar.add(Calendar.MINUTE, 30);
				break;
			}
			case 4:
			{
				calendar.add(Calendar.HOUR_OF_DAY, 10);//-10
				calendar.add(Calendar.MINUTE, 0);
				break;
			}
			case 5:
			{
				calendar.add(Calendar.HOUR_OF_DAY, 9);//-9.5
				calendar.add(Calendar.MINUTE, 30);
				break;
			}
			case 6:
			{
				calendar.add(Calendar.HOUR_OF_DAY, 9);//-9
				calendar.add(Calendar.MINUTE, 0);
				break;
			}
			case 7:
			{
				calendar.add(Calendar.HOUR_OF_DAY, 8);//-8.5
				calendar.add(Calendar.MINUTE, 30);
				break;
			}
			case 8:
			{
				calendar.add(Calendar.HOUR_OF_DAY, 8);//-8
				calendar.add(Calendar.MINUTE, 0);
				break;
			}
			case 9:
			{
				calendar.add(Calendar.HOUR_OF_DAY, 7);//-7.5
				calendar.add(Calendar.MINUTE, 30);
				break;
			}
			case 10:
			{
				calendar.add(Calendar.HOUR_OF_DAY, 7);//-7
				calendar.add(Calendar.MINUTE, 0);
				break;
			}
			case 11:
			{
				calendar.add(Calendar.HOUR_OF_DAY, 6);//-6.5
				calendar.add(Calendar.MINUTE, 30);
				break;
			}
			case 12:
			{
				calendar.add(Calendar.HOUR_OF_DAY, 6);//-6
				calendar.add(Calendar.MINUTE, 0);
				break;
			}
			case 13:
			{
				calendar.add(Calendar.HOUR_OF_DAY, 5);//-5.5
				calendar.add(Calendar.MINUTE, 30);
				break;
			}
			case 14:
			{
				calendar.add(Calendar.HOUR_OF_DAY, 5);//-5
				calendar.add(Calendar.MINUTE, 0);
				break;
			}
			case 15:
			{
				calendar.add(Calendar.HOUR_OF_DAY, 4);//-4.5
				calendar.add(Calendar.MINUTE, 30);
				break;
			}
			case 16:
			{
				calendar.add(Calendar.HOUR_OF_DAY, 4);//-4
				calendar.add(Calendar.MINUTE, 0);
				break;
			}
			case 17:
			{
				calendar.add(Calendar.HOUR_OF_DAY, 3);//-3.5
				calendar.add(Calendar.MINUTE, 30);
				break;
			}
			case 18:
			{
				calendar.add(Calendar.HOUR_OF_DAY, 3);//-3
				calendar.add(Calendar.MINUTE, 0);
				break;
			}
			case 19:
			{
				calendar.add(Calendar.HOUR_OF_DAY, 2);//-2.5
				calendar.add(Calendar.MINUTE, 30);
				break;
			}
			case 20:
			{
				calendar.add(Calendar.HOUR_OF_DAY, 2);//-2
				calendar.add(Calendar.MINUTE, 0);
				break;
			}
			case 21:
			{
				calendar.add(Calendar.HOUR_OF_DAY, 1);//-1.5
				calendar.add(Calendar.MINUTE, 30);
				break;
			}
			case 22:
			{
				calendar.add(Calendar.HOUR_OF_DAY, 1);//-1
				calendar.add(Calendar.MINUTE, 0);
				break;
			}
			case 23:
			{
				// With zero hours, only the minute add carries the half-hour shift.
				calendar.add(Calendar.HOUR_OF_DAY, 0);//-0.5  
				calendar.add(Calendar.MINUTE, 30);
				break;
			}
			case 24:
			{
				calendar.add(Calendar.HOUR_OF_DAY, 0);//  0  
				calendar.add(Calendar.MINUTE, 0);
				break;
			}
			case 25:
			{
				calendar.add(Calendar.HOUR_OF_DAY, 0);//0.5  
				calendar.add(Calendar.MINUTE, -30);
				break;
			}
			case 26:
			{
				calendar.add(Calendar.HOUR_OF_DAY, -1);//1
				calendar.add(Calendar.MINUTE, 0);
				break;
			}
			case 27:
			{
				calendar.add(Calendar.HOUR_OF_DAY, -1);//1.5
				calendar.add(Calendar.MINUTE, -30);
				break;
			}
			case 28:
			{
				calendar.add(Calendar.HOUR_OF_DAY, -2);//2
				calendar.add(Calendar.MINUTE, 0);
				break;
			}
			case 29:
			{
				calendar.add(Calendar.HOUR_OF_DAY, -2);//2.5
				calendar.add(Calendar.MINUTE, -30);
				break;
			}
			case 30:
			{
				calendar.add(Calendar.HOUR_OF_DAY, -3);//3
				calendar.add(Calendar.MINUTE, 0);
				break;
			}
			case 31:
			{
				calendar.add(Calendar.HOUR_OF_DAY, -3);//3.5
				calendar.add(Calendar.MINUTE, -30);
				break;
			}
			case 32:
			{
				calendar.add(Calendar.HOUR_OF_DAY, -4);//4
				calendar.add(Calendar.MINUTE, 0);
				break;
			}
			case 33:
			{
				calendar.add(Calendar.HOUR_OF_DAY, -4);//4.5
				calendar.add(Calendar.MINUTE, -30);
				break;
			}
			case 34:
			{
				calendar.add(Calendar.HOUR_OF_DAY, -5);//5
				calendar.add(Calendar.MINUTE, 0);
				break;
			}
			case 35:
			{
				calendar.add(Calendar.HOUR_OF_DAY, -5);//5.5
				calendar.add(Calendar.MINUTE, -30);
				break;
			}
			case 36:
			{
				calendar.add(Calendar.HOUR_OF_DAY, -6);//6
				calendar.add(Calendar.MINUTE, 0);
				break;
			}
			case 37:
			{
				calendar.add(Calendar.HOUR_OF_DAY, -6);//6.5
				calendar.add(Calendar.MINUTE, -30);
				break;
			}
			case 38:
			{
				calendar.add(Calendar.HOUR_OF_DAY, -7);//7
				calendar.add(Calendar.MINUTE, 0);
				break;
			}
			case 39:
			{
				calendar.add(Calendar.HOUR_OF_DAY, -7);//7.5
				calendar.add(Calendar.MINUTE, -30);
				break;
			}
			case 40:
			{
				calendar.add(Calendar.HOUR_OF_DAY, -8);//8
				calendar.add(Calendar.MINUTE, 0);
				break;
			}
			case 41:
			{
				calendar.add(Calendar.HOUR_OF_DAY, -8);//8.5
				calendar.add(Calendar.MINUTE, -30);
				break;
			}
			case 42:
			{
				calendar.add(Calendar.HOUR_OF_DAY, -9);//9
				calendar.add(Calendar.MINUTE, 0);
				break;
			}
			case 43:
			{
				calendar.add(Calendar.HOUR_OF_DAY, -9);//9.5
				calendar.add(Calendar.MINUTE, -30);
				break;
			}
			case 44:
			{
				calendar.add(Calendar.HOUR_OF_DAY, -10);//10
				calendar.add(Calendar.MINUTE, 0);
				break;
			}
			case 45:
			{
				calendar.add(Calendar.HOUR_OF_DAY, -10);//10.5
				calendar.add(Calendar.MINUTE, -30);
				break;
			}
			case 46:
			{
				calendar.add(Calendar.HOUR_OF_DAY, -11);//11
				calendar.add(Calendar.MINUTE, 0);
				break;
			}
			case 47:
			{
				calendar.add(Calendar.HOUR_OF_DAY, -11);//11.5
				calendar.add(Calendar.MINUTE, -30);
				break;
			}
			case 48:
			{
				calendar.add(Calendar.HOUR_OF_DAY, -12);//12
				calendar.add(Calendar.MINUTE, 0);
				break;
			}
			// Codes outside 0 to 48 leave the time unshifted, though the DST hour below still
			// applies.
			default:
				break;
			}
			// Applied after the zone shift, so code 40 with DST 1 subtracts 9 hours in total.
			if(Time_DST==1) {
				calendar.add(Calendar.HOUR_OF_DAY, -1);
			}

			// Calendar.add rolls into the day, month and year, so shifts across midnight change
			// the printed date.
			return String.format("%04d-%02d-%02dT%02d:%02d:%02dZ",
					calendar.get(Calendar.YEAR),
					1+calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH),
					calendar.get(Calendar.HOUR_OF_DAY),
					calendar.get(Calendar.MINUTE),
					calendar.get(Calendar.SECOND));
		}
		else {
			// Adds 2000 to the stored year; for example, year 23, month 5, day 1 at 07:08:09 gives
			// 2023-05-01T07:08:09Z.
			return String.format("%04d-%02d-%02dT%02d:%02d:%02dZ",
					             year+2000, month, day, hour, minute, second);
		}
	}
	
	public int getHeartRate() {
		return heartRate;
	}
	
	/**
	 * Only values from 31 to 239 are shown; anything outside that range, including 0, gives "---".
	 */
	public String getHeartRateString() {
		String retVal = "---";
		if ((heartRate>30) && (heartRate<240)) {
			retVal = String.valueOf(heartRate);
		}
		return retVal;
	}
	
	public int getDistance() {
		return distance;
	}
	
	public int getHeading() {
		return bearing;
	}
	
	/**
	 * Coordinates are stored as integers scaled by 10^7, so 225000000 returns 22.5.
	 */
	public double getLatitude() {
		return latitude / 1E7;
	}
	
	public double getLongitude() {
		return longitude / 1E7;
	}
	
	/**
	 * The altitude factor is applied and the result is truncated toward zero by the int cast.
	 */
	public int getAltitude(boolean inMeter) {
		if(inMeter) {
			return altitude;
		}
		else {
			return (int)(altitude * Global.settings.getAltitudeUnit());
		}
	}
	
	public float getKnots() {
		// Built on getSpeed, so the result depends on the current distance unit setting.
		return getSpeed() * 0.54f;
	}
	
	/**
	 * Minimum and maximum fraction digits are both set, so the output always has exactly digit
	 * decimals, in the default locale's format.
	 */
	public String getSpeedString(int digit) {
		NumberFormat nf = NumberFormat.getInstance();
		nf.setMaximumFractionDigits(digit);
		nf.setMinimumFractionDigits(digit);
		return nf.format(getSpeed());
	}
	
	public float getSpeed() {
		// Scales the raw value by 10 and then divides by the distance unit; for example, a raw 120
		// with unit 100 gives 12.0.
		return (float)(speed * 10) / (float)(Global.settings.getDistanceUnit());
	}
	
	/**
	 * Returns 0 for zero or negative speed, which avoids dividing by zero; a speed of 12 gives 5.
	 */
	public float getPace() {
		float spd = getSpeed();
		if(spd<=0)
			return 0;
		else
			return 60 / spd;
	}
	
	public String getPaceString() {
		if (getSpeed() <= 0)
			return "00:00:00";
		
		// Seconds per unit of distance; a speed of 12 gives 300 seconds, which prints as "05:00",
		// while 0.5 gives 7200, which prints as "02:00:00".
		float pace = 3600 / getSpeed();
		int paceHr = (int)(pace / 3600);
		int paceMin = (int)((pace % 3600) / 60);
		int paceSec = (int)(pace % 60);
		
		if(paceHr <= 0)
			return String.format("%02d:%02d", paceMin, paceSec);
		else
			return String.format("%02d:%02d:%02d", paceHr, paceMin, paceSec);
	}
	
	public float getTotalDistance() {
		// Rounds to one decimal place; 12.345 becomes 123.45, rounds to 123, and returns 12.3.
		return (float)(Math.round(totalDistance*10f))/10f;
	}
	
	public String getDistanceString(int digit) {
		NumberFormat nf = NumberFormat.getInstance();
		nf.setMaximumFractionDigits(digit);
		nf.setMinimumFractionDigits(digit);
		// The per-point distance is divided by ten times the unit, whereas the total distance
		// below is divided by the unit alone.
		return nf.format(((double)distance) / (10.0 * Global.settings.getDistanceUnit()));
	}
	
	public String getTotalDistanceString(int digit) {
		NumberFormat nf = NumberFormat.getInstance();
		nf.setMaximumFractionDigits(digit);
		nf.setMinimumFractionDigits(digit);
		return nf.format(totalDistance/Global.settings.getDistanceUnit());
	}
	
	/**
	 * Writes the lowest byte first; for example, 0x1234 with size 2 gives {0x34, 0x12}.
	 */
	private static byte[] integerToByteArray(int s, int size) {
        byte[] bytes = new byte[size];
        for (int i = 0; i < size; i++) {
           bytes[i] = (byte)((s >> 8*i) & 0xFF);
       }
       return bytes;
   }
	
	/**
	 * These getters narrow the values to a byte, so values above 127 come back negative.
	 */
	public byte getYear() {
		return (byte)year;
	}
	
	public byte getMonth() {
		return (byte)month;
	}
	
	public byte getDay() {
		return (byte)day;
	}
	
	public byte getHour() {
		return (byte)hour;
	}
	
	public byte getMinute() {
		return (byte)minute;
	}
	
	public byte getSecond() {
		return (byte)second;
	}
	
	
}
