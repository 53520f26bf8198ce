/*
 * Holds one waypoint: a timestamp as six bytes with the year counted from 2000, coordinates in
 * degrees, and a name. It can be built from explicit values (as PthHandler does), from a 24-byte
 * record, or from the current clock. getPthPointStream writes the same 24-byte layout that the
 * byte-array constructor reads back. The string getters turn the stored bytes into printable date
 * and time forms.
 */
package com.gardenia.gpsmaster.PathManager;

import java.util.Calendar;

public class PthPoint {

    private byte year;
    private byte month;
    private byte day;
    private byte hour;
    private byte minute;
    private byte second;
    private double longitude;
    private double latitude;
    private String name = "";

    public PthPoint(byte year, byte month, byte day, byte hour, byte minute, byte second, double longitude, double latitude, String name) {
        this.year = year;
        this.month = month;
        this.day = day;
        this.hour = hour;
        this.minute = minute;
        this.second = second;
        this.longitude = longitude;
        this.latitude = latitude;
        this.name = name;
    }

    /**
     * Reads bytes 0 to 23 of the record: latitude at 0, longitude at 4, date and time at 8 to 13,
     * and a 10-byte name at 14. The name is decoded with the platform default charset.
     */
    public PthPoint(byte[] bytes) {
        this.year = bytes[8];
        this.month = bytes[9];
        this.day = bytes[10];
        this.hour = bytes[11];
        this.minute = bytes[12];
        this.second = bytes[13];
        this.latitude = getInt(bytes, 0, 4) / 10000000.0;
        this.longitude = getInt(bytes, 4, 4) / 10000000.0;
        byte[] nameStr = new byte[10];
        System.arraycopy(bytes, 14, nameStr, 0, 10);
        String nameString = new String(nameStr);
        // The name ends at the first NUL byte. A name of the full 10 bytes has none.
        if (nameString.indexOf(0) >= 0) {
            name = nameString.substring(0, nameString.indexOf(0));
        } else {
            name = nameString;
        }

    }

    public PthPoint(double longitude, double latitude, String name) {
        // The year is stored as an offset from 2000, so 2024 becomes 24. The month gets 1 added
        // because Calendar months start at 0.
        Calendar cal = Calendar.getInstance();
        this.year = (byte) (cal.get(Calendar.YEAR) - 2000);
        this.month = (byte) (cal.get(Calendar.MONTH) + 1);
        this.day = (byte) cal.get(Calendar.DAY_OF_MONTH);
        this.hour = (byte) cal.get(Calendar.HOUR_OF_DAY);
        this.minute = (byte) cal.get(Calendar.MINUTE);
        this.second = (byte) cal.get(Calendar.SECOND);
        this.longitude = longitude;
        this.latitude = latitude;
        this.name = name;
    }


    public String getTKLDateTimeString() {                    //in TKL format
        // For example, year 23, month 9, day 15 and 08:30:05 give "20230915083005".
        return String.format("%04d%02d%02d%02d%02d%02d", year + 2000, month, day, hour, minute, second);
    }

    public String getDateString() {
        return String.format("%04d-%02d-%02d", year + 2000, month, day);
    }

    public String getTimeString() {
        return String.format("%02d:%02d:%02d", hour, minute, second);
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public byte getYear() {
        return year;
    }

    public byte getMonth() {
        return month;
    }

    public byte getDay() {
        return day;
    }

    public byte getHour() {
        return hour;
    }

    public byte getMinute() {
        return minute;
    }

    public byte getSecond() {
        return second;
    }

    public String getName() {
        return name;
    }

    public void setName(String newName) {
        this.name = newName;
    }

    /**
     * Same little-endian decoding as in PthHandler: the byte at position + i is weighted by 256 to
     * the power i.
     */
    private int getInt(byte[] input, int position, int length) {
        int value = 0;
        for (int i = 0; i < length; i++) {
            value += (input[position+i] & 0xFF) << (8 * i);
        }
        return value;
    }

    public byte[] getPthPointStream() {
        byte[] pthPointStream = new byte[24];
        // The cast truncates toward zero, so 22.34567891 becomes 223456789. An int holds up to
        // about 214.7 degrees in this unit, which covers every valid coordinate.
        int latitudeInt = (int) (latitude * 10000000);                              //in 1/10000000 degree
        int longitudeInt = (int) (longitude * 10000000);                            //in 1/10000000 degree
        pthPointStream[0] = (byte) (latitudeInt & 0xFF);
        pthPointStream[1] = (byte) ((latitudeInt >> 8) & 0xFF);
        pthPointStream[2] = (byte) ((latitudeInt >> 16) & 0xFF);
        pthPointStream[3] = (byte) ((latitudeInt >> 24) & 0xFF);
        pthPointStream[4] = (byte) (longitudeInt & 0xFF);
        pthPointStream[5] = (byte) ((longitudeInt >> 8) & 0xFF);
        pthPointStream[6] = (byte) ((longitudeInt >> 16) & 0xFF);
        pthPointStream[7] = (byte) ((longitudeInt >> 24) & 0xFF);
        pthPointStream[8] = year;
        pthPointStream[9] = month;
        pthPointStream[10] = day;
        pthPointStream[11] = hour;
        pthPointStream[12] = minute;
        pthPointStream[13] = second;
        // At most 10 bytes are copied, and the remaining bytes stay zero, so the byte-array
        // constructor's NUL search recovers a shorter name. The count comes from name.length() in
        // characters, which equals the byte count only when each character encodes to one byte.
        System.arraycopy(name.getBytes(), 0, pthPointStream, 14, name.length() > 10 ? 10 : name.length());
        return pthPointStream;
    }
}
