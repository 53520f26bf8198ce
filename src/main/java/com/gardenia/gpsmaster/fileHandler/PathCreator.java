/*
 * Encodes a list of path points as a binary .pth file: the constructor fixes the target path, and
 * createPathStream builds a 128-byte header plus one 48-byte record per point in memory before
 * writing it to disk. createPathByTrackPoints turns timestamped track points into path points
 * named Waypt01, Waypt02 and so on, then calls createPathStream.
 */
package com.gardenia.gpsmaster.fileHandler;

import com.gardenia.divemaster.core.Constants;
import com.gardenia.divemaster.core.Global;
import com.gardenia.gpsmaster.PathManager.PthPoint;
import com.gardenia.gpsmaster.tkl.TKLTrackPoint;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.Charsets;

public class PathCreator {

    private String destination, filename;
    private boolean isPathLibrary;

    /**
     * A null destinationPath puts the file in the workout user folder, inside the library
     * subfolder when pathLibrary is true; otherwise destinationPath is joined to fname as is, so
     * it must already end with a separator.
     */
    public PathCreator(boolean pathLibrary, String destinationPath, String fname) {


        this.filename = fname;
        this.isPathLibrary = pathLibrary;

        if (destinationPath == null) {

            this.destination = Global.settings.getWorkoutUserPath(false) + (isPathLibrary ? Constants.GPS_MASTER_PATH_LIBRARY_FOLDER : File.separatorChar) + fname + ".pth";


        } else {

            this.destination = destinationPath + fname + ".pth";
        }

        System.out.println("Destination " + destination);
    }

    public String getDestinationPath() {

        return destination;
    }

    public boolean createPathStream(ArrayList<PthPoint> pthPoints) {
        // This is the exact output size: a 128-byte header plus 48 bytes per point, so 10 points
        // give 608 bytes.
        int LEN = 128 + 48 * pthPoints.size();
        ByteArrayOutputStream baos = new ByteArrayOutputStream(LEN);

        int year, month, day, hour, minute, second;

        int len = pthPoints.size();


        try {
            String pathfiletop = Constants.PATH_FILE_HEADER;

            baos.write(pathfiletop.getBytes());
            baos.write(new byte[48 - pathfiletop.length()]);


            // write(int) keeps only the low 8 bits, so the point count is stored modulo 256.
            baos.write((byte) len);

            //trip wpt count
            baos.write(new byte[3]);
            baos.write(64);
            baos.write(new byte[11]);
            // The title fills a fixed 64-byte UTF-16LE field, cut or zero-padded; with the 64
            // bytes written before it (48+1+3+1+11) this completes the 128-byte header.
            if (filename.getBytes(Charsets.UTF_16LE).length >= 64) {
                baos.write(filename.getBytes(Charsets.UTF_16LE), 0, 64);
            } else {
                baos.write(filename.getBytes(Charsets.UTF_16LE));
                baos.write(new byte[64 - filename.getBytes(Charsets.UTF_16LE).length]);
            }

            for (int i = 0; i < len; i++) {

                PthPoint wp = pthPoints.get(i);


                // Degrees are scaled by 10E6, which is ten million, and truncated, so 22.5 becomes
                // 225000000, stored as 4 little-endian bytes.
                int lat = (int) (wp.getLatitude() * 10E6),
                        lon = (int) (wp.getLongitude() * 10E6);


                baos.write(integerToByteArray(lat, 4));
                baos.write(integerToByteArray(lon, 4));


                year = wp.getYear();
                month = wp.getMonth();
                day = wp.getDay();

                hour = wp.getHour();
                minute = wp.getMinute();
                second = wp.getSecond();


                // Each date and time field takes a single byte, so the year must be a small offset
                // such as 23, as createPathByTrackPoints supplies.
                baos.write(year);
                baos.write(month);
                baos.write(day);

                baos.write(hour);
                baos.write(minute);

                baos.write(second);

                String wpt = wp.getName();

                // Same fixed-field rule as the title: the name takes 20 bytes, 10 UTF-16LE
                // characters, truncated or zero-padded.
                if (wpt.getBytes(Charsets.UTF_16LE).length >= 20) {
                    baos.write(wpt.getBytes(Charsets.UTF_16LE), 0, 20);
                } else {
                    baos.write(wpt.getBytes(Charsets.UTF_16LE));
                    baos.write(new byte[20 - wpt.getBytes(Charsets.UTF_16LE).length]);
                }


                // Zero padding completes the 48-byte record: 4+4+6+20+14.
                baos.write(new byte[14]);


            }


        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        try {
            // FileOutputStream does not create missing parent folders, so the library folder is
            // made first.
            if (isPathLibrary) {
                File libraryFolderPath = new File(Global.settings.getWorkoutUserPath(false) + Constants.GPS_MASTER_PATH_LIBRARY_FOLDER);

                if (!libraryFolderPath.exists()) {
                    libraryFolderPath.mkdirs();
                }

            }

            FileOutputStream fos = new FileOutputStream(destination);
            fos.write(baos.toByteArray());


            fos.close();



        } catch (Exception ex) {
            Logger.getLogger(PathCreator.class.getName()).log(Level.SEVERE, null, ex);
            return false;
        }



        return true;


    }

    public boolean createPathByTrackPoints(ArrayList<TKLTrackPoint> trackPoints) {
        ArrayList<PthPoint> pthPoints = new ArrayList<PthPoint>();

        int count = 1;
        for (TKLTrackPoint trackPoint : trackPoints) {

            Calendar cal = Calendar.getInstance();
            // Adds the configured zone's raw offset, which ignores daylight saving; Calendar
            // months start at 0, hence the +1, and years are stored minus 2000, so 2023 becomes
            // 23.
            cal.setTimeInMillis(trackPoint.getDateTime() + Global.defaultTimeZone.getRawOffset());
            pthPoints.add(new PthPoint((byte) (cal.get(Calendar.YEAR) - 2000), (byte) (cal.get(Calendar.MONTH) + 1), (byte) cal.get(Calendar.DATE), (byte) cal.get(Calendar.HOUR_OF_DAY), (byte) cal.get(Calendar.MINUTE), (byte) cal.get(Calendar.SECOND), trackPoint.getLongitude(), trackPoint.getLatitude(), String.format("Waypt%02d", count++)));
        }

        return createPathStream(pthPoints);
    }

    /**
     * Least significant byte first: 0x01020304 with len 4 gives 04 03 02 01, and negative values
     * come out in two's complement.
     */
    private static byte[] integerToByteArray(int s, int len) {
        byte[] buffer = new byte[len];

        for (int i = 0; i < len; i++) {
            buffer[i] = (byte) (s >> (i * 8) & 0xFF);
        }
        return buffer;
    }
}
