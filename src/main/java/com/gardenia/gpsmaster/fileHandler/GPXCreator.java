/*
 * Writes the shared point list as a GPX 1.1 document holding a single track with one segment,
 * named after the first point's date and time. Only points with at least three satellites become
 * track points, and a heart rate above zero adds a TrackPointExtension element. An empty list
 * returns before any file is created.
 */
package com.gardenia.gpsmaster.fileHandler;

import com.gardenia.divemaster.core.Global;
import com.gardenia.gpsmaster.tkl.TKLTrackPoint;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.Locale;

public class GPXCreator {

  public void CreateFile(String gpxFile) throws IOException {
    if (Global.pointList.size() <= 0) {
      return;
    }
    BufferedWriter bw;
    // Coordinates get exactly seven fraction digits with a dot, so 25.1 prints as "25.1000000";
    // altitude gets at most one, so 12.34 prints as "12.3" and 12.0 prints as "12".
    NumberFormat nf = NumberFormat.getInstance(Locale.US);
    nf.setMaximumFractionDigits(7);
    nf.setMinimumFractionDigits(7);
    nf.setGroupingUsed(false);
    NumberFormat nfAltitude = NumberFormat.getInstance(Locale.US);
    nfAltitude.setMaximumFractionDigits(1);
    nfAltitude.setMinimumFractionDigits(0);
    nfAltitude.setGroupingUsed(false);
//http://www.topografix.com/GPX/1/1/gpx.xsd
    bw = new BufferedWriter(new FileWriter(gpxFile));
    bw.write("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>\n"
            + "<gpx xmlns=\"http://www.topografix.com/GPX/1/1\" creator=\""
            + Global.resourceBundle.getString("GPS_MASTER") + "\" version=\"1.1\"\n"
            + "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\n"
            + "xsi:schemaLocation=\"http://www.topografix.com/GPX/1/1 http://www.topografix.com/GPX/1/1/gpx.xsd\"\n"
            + "xmlns:gpxtpx=\"http://www.garmin.com/xmlschemas/TrackPointExtension/v1\">\n"
            + "<trk>\n");
    // The track name comes from the first point even when that point is later skipped for having
    // too few satellites.
    bw.write("<name>" + Global.pointList.get(0).getDateTimeString() + "</name>\n");
    bw.write("<number>" + "1" + "</number>\n");
    bw.write("<trkseg>\n");
    for (TKLTrackPoint i : Global.pointList) {
      if (i.getSatelliteNumber() >= 3) {
        // Points without a heart rate close their trkpt on the same line; the other branch inserts
        // the extensions element before closing.
        if (i.getHeartRate() <= 0) {
          bw.write("<trkpt lat=\"" + nf.format(i.getLatitude()) + "\" lon=\"" + nf.format(i.getLongitude()) + "\""
                  + "><ele>" + nfAltitude.format(i.getAltitude(true)) + "</ele>"
                  + "<time>" + i.getGPXDateTimeString() + "</time>"
                  + "</trkpt>\n");
        } else {
          bw.write("<trkpt lat=\"" + nf.format(i.getLatitude()) + "\" lon=\"" + nf.format(i.getLongitude()) + "\""
                  + "><ele>" + nfAltitude.format(i.getAltitude(true)) + "</ele>"
                  + "<time>" + i.getGPXDateTimeString() + "</time>\n");
          //extension for heart rate
          bw.write("<extensions><gpxtpx:TrackPointExtension><gpxtpx:hr>" + i.getHeartRate() + "</gpxtpx:hr></gpxtpx:TrackPointExtension></extensions>\n");
          bw.write("</trkpt>");
        }
      }
    }
    bw.write("</trkseg>\n</trk>\n</gpx>");

    bw.close();
  }
}
