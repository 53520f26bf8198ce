/*
 * Parses a binary path file into a path name and a list of waypoints. The constructor reads the
 * whole file into the shared byte array `input` and decodes the name from a fixed header field.
 * getPointList later walks the same array, building one PthPoint per fixed-size record. The
 * constructor must have read the file successfully before getPointList is called.
 */
package com.gardenia.gpsmaster.PathManager;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.commons.io.Charsets;

public class PthHandler {

    FileInputStream fis;
    byte[] input;
    private String pathName;
    private int noOfPoints;

    /**
     * The file is read in one call into an array sized by available(), and all decoding then works
     * on that in-memory copy. On a missing file only a message is printed, and input and pathName
     * stay null.
     */
    public PthHandler(String pthFile) {
        try {
            fis = new FileInputStream(pthFile);
            input = new byte[fis.available()];
            fis.read(input);
            byte[] pathNameStream = new byte[64];
            // Bytes 64 to 127 hold the path name as 32 UTF-16LE characters; unused characters are
            // NUL, and the next step removes them.
            System.arraycopy(input, 64, pathNameStream, 0, 64);
            pathName = new String(pathNameStream, Charsets.UTF_16LE);
            pathName = pathName.replace(new String(new char[1]), "");        //convert all null characters to empty
        } catch (FileNotFoundException e) {
            System.out.println(pthFile + " does not exists!");
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException e) {
            }
        }
    }

    public ArrayList<PthPoint> getPointList() {                     //read in waypoints from file byte stream
        ArrayList<PthPoint> pthPointList = new ArrayList<PthPoint>();
        // The point count is a little-endian int at offset 48. Records start at offset 128 and are
        // 48 bytes each, so point 2 starts at 128 + 2 * 48 = 224.
        noOfPoints = getInt(48, 4);
        for (int i = 0; i < noOfPoints; i++) {
            final int startByteAddress = 128 + (i * 48);
            // Coordinates are signed ints in units of 1/10000000 degree; a raw value of 1213456789
            // becomes 121.3456789. Here longitude comes before latitude, the reverse of PthPoint's
            // 24-byte layout.
            double longitude = getInt(startByteAddress, 4) / 10000000.0;
            double latitude = getInt(startByteAddress + 4, 4) / 10000000.0;
            byte year = input[startByteAddress + 8];
            byte month = input[startByteAddress + 9];
            byte day = input[startByteAddress + 10];
            byte hour = input[startByteAddress + 11];
            byte minute = input[startByteAddress + 12];
            byte second = input[startByteAddress + 13];
            byte[] waypointNameStream = new byte[26];
            // The 26 name bytes hold 13 UTF-16LE characters; NUL padding is stripped as for the
            // path name.
            System.arraycopy(input, startByteAddress + 14, waypointNameStream, 0, 26);
            String waypointName = new String(waypointNameStream, Charsets.UTF_16LE);
            waypointName = waypointName.replace(new String(new char[1]), "");        //convert all null characters to empty
            PthPoint pthPoint = new PthPoint(year, month, day, hour, minute, second, longitude, latitude, waypointName);
            pthPointList.add(pthPoint);
        }
        return pthPointList;
    }

    public String getPathName() {
        return pathName;
    }

    private int getInt(int position) {
        return input[position] & 0xFF;
    }

    /**
     * Decodes little-endian: bytes 01 02 00 00 give 1 + 2 * 256 = 513. With length 4, the last
     * byte lands in the sign bit, so a top byte of 0x80 or more yields a negative value, as west
     * or south coordinates need.
     */
    private int getInt(int position, int length) {
        int value = 0;
        for (int i = 0; i < length; i++) {
            value += (input[position + i] & 0xFF) << (8 * i);
        }
        return value;
    }
}
