/*
 * Writes path points to a temporary KML file and opens it in Google Earth. CreateFile emits one
 * LineString tracing the whole path, then one placemark per point with a localized description and
 * camera view, closes the file, and picks a launch route from GoogleEarthCheck: the found
 * executable, the Windows file association, or, failing both, a prompt to visit the download page.
 */
package com.gardenia.gpsmaster.fileHandler;

import com.gardenia.divemaster.core.Global;
import com.gardenia.gpsmaster.FilePicker.RecordsTKLFilePicker;
import com.gardenia.gpsmaster.PathManager.PthPoint;

import java.awt.Desktop;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

public class PathToKMLCreator {

    /**
     * May be null; CreateFile then falls back to the first point's date-time string, which also
     * becomes the KML document name.
     */
    private String filename;

    public PathToKMLCreator(String FUN) {
        this.filename = FUN;

    }

    public void CreateFile(ArrayList<PthPoint> points) throws IOException {


        /*<?xml version="1.0" encoding="UTF-8"?>
  <kml xmlns="http://www.opengis.net/kml/2.2">
  <Document>
     <Placemark>
        <LineString>
        <coordinates>
        102.595626 14.996729 200 102.595750 14.996582 200 102.595874 14.996434 200 
		102.596626 14.996209 200 102.597374 14.995959 200 102.597374 14.995959 200 
		</coordinates></LineString></Placemark>
		</Document>
		</kml> */
        if (points.size() <= 0) {
            // An empty list produces no file and opens nothing.
            return;
        }


        if (filename == null)
            filename = points.get(0).getTKLDateTimeString();

        File temp = new File(System.getProperty("java.io.tmpdir"), filename + ".kml");


        temp.createNewFile();
        // The file is deleted when the JVM exits, so the viewer must read it during this session.
        temp.deleteOnExit();

        Writer bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(temp), "UTF8"));


        // descriptionFormat uses the default locale and only feeds the human-readable description.
        NumberFormat descriptionFormat = NumberFormat.getInstance();
        descriptionFormat.setMaximumFractionDigits(7);
        descriptionFormat.setGroupingUsed(false);
        // KML coordinates need a dot as decimal separator and no grouping, so every coordinates
        // element uses this US-locale format with at most 7 fraction digits.
        NumberFormat nf = NumberFormat.getInstance(Locale.US);
        nf.setMaximumFractionDigits(7);
        nf.setGroupingUsed(false);


        bw.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<kml xmlns=\"http://www.opengis.net/kml/2.2\" "
                + "xmlns:gx=\"http://www.google.com/kml/ext/2.2\" "
                + "xmlns:kml=\"http://www.opengis.net/kml/2.2\" "
                + "xmlns:atom=\"http://www.w3.org/2005/Atom\">"
                + "<Document><name>" + filename + "</name>\n");

        bw.write("<Style id=\"NoFromTo_PushPin\"><IconStyle><color>ff00ffff</color></IconStyle>\n"
                + "<LabelStyle><color>ff00ffff</color></LabelStyle>\n<BalloonStyle><text>$[description]</text></BalloonStyle></Style>\n");

        //start line path
        bw.write("<Placemark><styleUrl>#lineStyle</styleUrl><LineString><tessellate>1</tessellate><coordinates>\n");



        int len = points.size();

        for (int i = 0; i < len; i++) {
            // Each KML tuple is ordered longitude, latitude, altitude, with altitude fixed at 0.
            bw.write(nf.format(points.get(i).getLongitude()) + "," + nf.format(points.get(i).getLatitude()) + ",0 \n");
        }

        //end line path
        bw.write("</coordinates></LineString></Placemark>\n");



        String title;

        for (int i = 0; i < len; i++) {
            bw.write("<Placemark>\n");

            // The first point is labeled start and the last finish; a one-point path gets only the
            // start label because that branch is tested first, and middle points stay unnamed.
            if (i <= 0) {
                title = Global.resourceBundle.getString("MAP_START");
                bw.write("<name>" + title + "</name>\n");
            } else if (i >= len - 1) {
                title = Global.resourceBundle.getString("MAP_FINISH");
                bw.write("<name>" + title + "</name>\n");
            }

            bw.write("<description><![CDATA[" + Global.resourceBundle.getString("CALENDAR_DATE") + " : " + points.get(i).getDateString() + "<br>"
                    + Global.resourceBundle.getString("UNIT_TIME") + " : " + points.get(i).getTimeString() + "<br>"
                    + Global.resourceBundle.getString("DIALOG_LATITUDE") + " : " + descriptionFormat.format(points.get(i).getLatitude()) + "<br>"
                    + Global.resourceBundle.getString("DIALOG_LONGITUDE") + " : " + descriptionFormat.format(points.get(i).getLongitude()) + "<br>]]>"
                    + "</description>\n<LookAt>");

            // LookAt values use Double's own text form rather than nf, which is locale-independent
            // but may show more than 7 fraction digits.
            bw.write("<longitude>" + points.get(i).getLongitude() + "</longitude>\n");
            bw.write("<latitude>" + points.get(i).getLatitude() + "</latitude>\n");
            bw.write("<altitude>0</altitude>\n");
            bw.write("<heading>0</heading>\n");
            bw.write("<tilt>0</tilt>\n");
            bw.write("<range>637</range>\n");
            bw.write("<gx:altitudeMode>relativeToSeaFloor</gx:altitudeMode>\n");
            bw.write("</LookAt>\n");

            bw.write("<styleUrl>#NoFromTo_PushPin</styleUrl>\n");
            bw.write("<Point>\n");
            bw.write("<coordinates>" + nf.format(points.get(i).getLongitude()) + "," + nf.format(points.get(i).getLatitude()) + ",0</coordinates>\n");
            bw.write("</Point>\n");
            bw.write("</Placemark>\n");
        }

        bw.write("</Document>\n</kml>");

        bw.close();

        GoogleEarthCheck ge = new GoogleEarthCheck();
        String google = ge.getInstallationPath();

        // The installed executable is preferred: on Windows it is run with the file as its
        // argument, elsewhere the system open command launches the file with that application.
        if (google != null && new File(google).exists()) {

            if (System.getProperty("os.name").toLowerCase().indexOf("win") >= 0) {
                String[] commands = {google, temp.toString()};
                Runtime.getRuntime().exec(commands);

                System.out.println("temp file" + temp.toString());

            } else {
                String[] commands = {"open", temp.toString(), "-a", google};
                Runtime.getRuntime().exec(commands);
            }
        } else if (System.getProperty("os.name").toLowerCase().indexOf("win") >= 0 && ge.isInstalled()) {


            // With no executable path but Google Earth reported as installed, cmd /C hands the
            // file to whatever program Windows associates with .kml.
            String[] winCommands = {"cmd.exe", "/C", temp.toString()};
            Runtime.getRuntime().exec(winCommands);


        } else {

            // Without Google Earth the user is asked whether to open the download page; choosing
            // No leaves the temp file unopened.
            int dialogResult = JOptionPane.showConfirmDialog(Global.mainFrame, Global.resourceBundle.getString("MESSAGE_NO_GOOGLE_EARTH"),
                    null, JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);


            if (dialogResult == JOptionPane.YES_OPTION) {

                try {
                    // An IOException from browse propagates out of CreateFile; only a malformed
                    // URI is logged here.
                    Desktop.getDesktop().browse(new URI("http://www.google.com/earth/index.html"));

                } catch (URISyntaxException ex) {


                    Logger.getLogger(RecordsTKLFilePicker.class.getName()).log(Level.SEVERE, null, ex);
                }
            }



        }
    }
}
