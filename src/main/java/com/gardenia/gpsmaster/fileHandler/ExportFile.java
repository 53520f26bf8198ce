/*
 * Exports the loaded track to a file in a format the user picks in a save dialog. Constructing the
 * class does all the work. The constructor fills a file chooser with one filter per format, shows
 * it over the main frame, and maps the chosen filter's description back to one of the create
 * methods. Each create method forces its own extension onto the chosen name and asks before
 * overwriting an existing file. CSV and NMEA write rows from the shared global point list
 * themselves, TKL copies the currently selected source file, and GPX, KML and PTH hand the target
 * path to other classes.
 */
package com.gardenia.gpsmaster.fileHandler;

import com.gardenia.divemaster.core.Global;
import com.gardenia.gpsmaster.FilePicker.PathExportDialog;
import com.gardenia.gpsmaster.tkl.TKLTrackPoint;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.text.NumberFormat;
import java.util.Locale;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.apache.commons.io.Charsets;
import org.apache.commons.io.FileUtils;

public final class ExportFile {

  public ExportFile() {
    JFileChooser fc = new JFileChooser();
    // With the all-files filter turned off, every selection carries one of the six descriptions
    // below, so the dispatch after the dialog has a format to match.
    fc.setAcceptAllFileFilterUsed(false);
    addFilterToFileChooser(fc, Global.resourceBundle.getString("FILE_CHOOSER_TKL_COMMENT"), "tkl");
    addFilterToFileChooser(fc, Global.resourceBundle.getString("FILE_CHOOSER_PTH_COMMENT"), "pth");
    addFilterToFileChooser(fc, Global.resourceBundle.getString("FILE_CHOOSER_KML_COMMENT"), "kml");
    addFilterToFileChooser(fc, Global.resourceBundle.getString("FILE_CHOOSER_GPX_COMMENT"), "gpx");
    addFilterToFileChooser(fc, Global.resourceBundle.getString("FILE_CHOOSER_NMEA_COMMENT"), "nmea");
    addFilterToFileChooser(fc, Global.resourceBundle.getString("FILE_CHOOSER_CSV_COMMENT"), "csv");

    // Suggests the current source name with ".tkl" removed, so the user starts from the same base
    // name and each create method adds the new extension.
    fc.setSelectedFile(new File(Global.filePickerSelectedFile.replace(".tkl", "")));
    int returnVal = fc.showSaveDialog(Global.mainFrame);

    if (returnVal == JFileChooser.APPROVE_OPTION) {

      File file = fc.getSelectedFile();

      FileFilter filter = fc.getFileFilter();
      // The description is the only link back to the format. It is compared, ignoring case,
      // against the same resource strings the filters were built from, in the order listed, and a
      // selection that matches none writes nothing.
      String filterDescription = filter.getDescription();
      if (filterDescription.equalsIgnoreCase(Global.resourceBundle.getString("FILE_CHOOSER_TKL_COMMENT")) == true) {
        createTKLFile(fc, file.toString());
      } else if (filterDescription.equalsIgnoreCase(Global.resourceBundle.getString("FILE_CHOOSER_PTH_COMMENT")) == true) {
        createPthFile(fc, file.toString());
      } else if (filterDescription.equalsIgnoreCase(Global.resourceBundle.getString("FILE_CHOOSER_KML_COMMENT")) == true) {
        createKMLFile(fc, file.toString());
      } else if (filterDescription.equalsIgnoreCase(Global.resourceBundle.getString("FILE_CHOOSER_GPX_COMMENT")) == true) {
        createGPXFile(fc, file.toString());
      } else if (filterDescription.equalsIgnoreCase(Global.resourceBundle.getString("FILE_CHOOSER_NMEA_COMMENT")) == true) {
        createNMEAFile(fc, file.toString());
      } else if (filterDescription.equalsIgnoreCase(Global.resourceBundle.getString("FILE_CHOOSER_CSV_COMMENT")) == true) {
        createCSVFile(fc, file.toString());
      }
      System.out.println("Opening: " + file.getName());
    } else {
      System.out.println("Open command cancelled by user.");
    }
  }

  public boolean createTKLFile(JComponent parentComponent, String filename) {
    boolean success = false;

    // Removing every ".tkl" and then appending one leaves a single extension: "track.tkl" and
    // "track" both become "track.tkl", while "my.tkl.bak" becomes "my.bak.tkl" because replace
    // drops the text anywhere in the name. The other create methods do the same with their own
    // extension.
    File file = new File(filename.replace(".tkl", "") + ".tkl");
    if (file.exists() == true) {
      int response = JOptionPane.showConfirmDialog(parentComponent, Global.resourceBundle.getString("MESSAGE_OVERWRITE_FILE"), null, JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
      // Any answer but yes, including closing the dialog, leaves the existing file untouched.
      if (response != JOptionPane.YES_OPTION) {
        return false;
      }
    }

    File source = new File(Global.filePickerSelectedFile);
    try {
      // The export is a byte copy of the file currently selected in the picker, not a rewrite from
      // the point list; a failed copy is only printed.
      FileUtils.copyFile(source, file);
    } catch (IOException ex) {
      ex.printStackTrace();
    }
    return success;
  }

  public boolean createCSVFile(JComponent parentComponent, String filename) {
    // UTF-16LE together with the byte order mark written first lets readers detect the encoding of
    // the localized, tab-separated text.
    final Charset UTF_16 = Charsets.UTF_16LE;

    boolean success = false;
    File file = new File(filename.replace(".csv", "") + ".csv");
    if (file.exists() == true) {
      int response = JOptionPane.showConfirmDialog(parentComponent, Global.resourceBundle.getString("MESSAGE_OVERWRITE_FILE"), null, JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
      if (response != JOptionPane.YES_OPTION) {
        return false;
      }
    }

    try {
      BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), UTF_16));
      bw.write('\ufeff');           //write BOM
      // Header row of localized column names, with unit labels from the settings appended to
      // speed, altitude and distance so the values below carry no units.
      bw.write(Global.resourceBundle.getString("DIALOG_ITEM") + "\t"
              + Global.resourceBundle.getString("UNIT_TIME") + "\t"
              + Global.resourceBundle.getString("DIALOG_SV") + "\t"
              + Global.resourceBundle.getString("COMBO_HEART_RATE") + "\t"
              + Global.resourceBundle.getString("COMBO_SPEED") + Global.settings.getUnitSpeed(true) + "\t"
              + Global.resourceBundle.getString("DIALOG_LONGITUDE") + "\t"
              + Global.resourceBundle.getString("DIALOG_LATITUDE") + "\t"
              + Global.resourceBundle.getString("COMBO_ALTITUDE") + Global.settings.getUnitAltitude(true) + "\t"
              + Global.resourceBundle.getString("VIEW_HEADING") + "\t"
              + Global.resourceBundle.getString("VIEW_DISTANCE") + Global.settings.getUnitDistance(true) + "\t\n");

      for (int i = 0; i < Global.pointList.size(); i++) {
        TKLTrackPoint point = Global.pointList.get(i);
        String longitude = String.format("%.7f", point.getLongitude());
        String latitude = String.format("%.7f", point.getLatitude());
        // Points with fewer than three satellites still get a row, but their coordinates show as
        // "--", using the same three-satellite threshold the NMEA and GPX exports use to skip
        // points.
        if (point.getSatelliteNumber() < 3) {
          latitude = "--";
          longitude = "--";
        }
        // Columns follow the header order; the item number is 1-based and right-aligned to five
        // characters, so the first point shows as "    1".
        bw.write(String.format("%5d", (i + 1)) + "\t"
                + point.getDateTimeString() + "\t"
                + point.getSatelliteNumber() + "\t"
                + point.getHeartRateString() + "\t"
                + point.getSpeedString(2) + "\t"
                + longitude + "\t"
                + latitude + "\t"
                + point.getAltitude(false) + "\t"
                + point.getHeading() + "\t"
                + point.getTotalDistanceString(3) + "\n");
      }
      bw.close();
      // Success is reported only after close has flushed the buffered text; any IOException falls
      // through and returns false.
      success = true;
    } catch (IOException ex) {
    }
    return success;
  }

  public boolean createNMEAFile(JComponent parentComponent, String filename) {
    boolean success = false;
    File file = new File(filename.replace(".nmea", "") + ".nmea");
    if (file.exists() == true) {
      int response = JOptionPane.showConfirmDialog(parentComponent, Global.resourceBundle.getString("MESSAGE_OVERWRITE_FILE"), null, JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
      if (response != JOptionPane.YES_OPTION) {
        return false;
      }
    }
    try {
      // Writes two sentences per point with at least three satellites, a GGA fix line then an RMC
      // line, and skips the other points entirely.
      BufferedWriter bw = new BufferedWriter(new FileWriter(file.toString()));
      for (int i = 0; i < Global.pointList.size(); i++) {
        TKLTrackPoint point = Global.pointList.get(i);
        // The US locale forces a dot decimal separator, and grouping is off, so numbers fit NMEA
        // fields; at most five fraction digits are kept and trailing zeros are dropped.
        NumberFormat nf = NumberFormat.getInstance(Locale.US);
        nf.setMaximumFractionDigits(5);
        nf.setGroupingUsed(false);
        if (point.getSatelliteNumber() >= 3) {
          // NMEA writes the size of each coordinate and its hemisphere letter apart, so each
          // string below is the degrees-and-minutes of the size followed by its letter.
          double longitude = Math.abs(point.getLongitude());
          double latitude = Math.abs(point.getLatitude());
          // degrees to NMEA degrees-and-minutes
          String longitudeString = nf.format((int) longitude * 100 + (longitude - (int) longitude) * 60)
                  + (point.getLongitude() < 0 ? ",W," : ",E,");
          String latitudeString = nf.format((int) latitude * 100 + (latitude - (int) latitude) * 60)
                  + (point.getLatitude() < 0 ? ",S," : ",N,");
          // GGA fields after time and position: fix quality 1, the satellite count, a fixed 0.00
          // dilution value, the altitude marked with unit M, and empty geoid fields.
          String sentenceGGA = "GPGGA,"
                  + point.getNMEATimeString() + ","
                  + latitudeString
                  + longitudeString
                  + "1,"
                  + point.getSatelliteNumber() + ","
                  + "0.00,"
                  + nf.format(point.getAltitude(true)) + ".0,M,,,,";
          //calculate NMEA checksum
          int checkSum = 0;
          // The checksum is the XOR of every character between "$" and "*", which is why it runs
          // over the body before "$" is added; for a body "AB" it is 0x41 ^ 0x42 = 0x03, written
          // "03".
          for (int j = 0; j < sentenceGGA.length(); j++) {
            char c = sentenceGGA.charAt(j);
            checkSum = checkSum ^ c;
          }
          // Masking keeps only the low byte, so the value prints as two hex digits.
          bw.write("$" + sentenceGGA + "*" + String.format("%02X", checkSum & 0xFF) + "\n");
          // RMC repeats time and position with status A, then speed in knots, heading with ".0"
          // appended, the date, empty magnetic variation fields and mode A.
          String sentenceRMC = "GPRMC,"
                  + point.getNMEATimeString() + ",A,"
                  + latitudeString
                  + longitudeString
                  + point.getKnots() + ","
                  + point.getHeading() + ".0,"
                  + point.getNMEADateString() + ",,,A";
          //calculate NMEA checksum
          checkSum = 0;
          for (int j = 0; j < sentenceRMC.length(); j++) {
            char c = sentenceRMC.charAt(j);
            checkSum = checkSum ^ c;
          }
          bw.write("$" + sentenceRMC + "*" + String.format("%02X", checkSum & 0xFF) + "\n");
        }
      }
      bw.close();
      // Any exception while writing is swallowed and shows only as a false return.
      success = true;
    } catch (Exception ex) {
    }
    return success;
  }

  public boolean createGPXFile(JComponent parentComponent, String filename) {
    boolean success = false;
    File file = new File(filename.replace(".gpx", "") + ".gpx");
    if (file.exists() == true) {
      int response = JOptionPane.showConfirmDialog(parentComponent, Global.resourceBundle.getString("MESSAGE_OVERWRITE_FILE"), null, JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
      if (response != JOptionPane.YES_OPTION) {
        return false;
      }
    }
    try {
      // Writing is left to GPXCreator; any exception it throws is swallowed here.
      GPXCreator gpx = new GPXCreator();
      gpx.CreateFile(file.toString());
    } catch (Exception ex) {
    }

    return success;
  }

  public boolean createKMLFile(JComponent parentComponent, String filename) {
    boolean success = false;
    File file = new File(filename.replace(".kml", "") + ".kml");
    if (file.exists() == true) {
      int response = JOptionPane.showConfirmDialog(parentComponent, Global.resourceBundle.getString("MESSAGE_OVERWRITE_FILE"), null, JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
      if (response != JOptionPane.YES_OPTION) {
        return false;
      }
    }
    try {
      // KMLCreator receives both the full path and the bare file name; its exceptions are
      // swallowed here.
      KMLCreator kml = new KMLCreator();
      kml.CreateFile(file.toString(), file.getName());
    } catch (Exception ex) {
    }
    return success;
  }

  private void createPthFile(JComponent parentComponent, String filename) {
    // No overwrite prompt happens in this method; the dialog is given the absolute path ending in
    // ".pth".
    File fileToConvert = new File(filename.replace(".pth", "") + ".pth");
    PathExportDialog pathDialog = new PathExportDialog(Global.mainFrame, true, false, fileToConvert.getAbsolutePath());
    pathDialog.setVisible(true);
  }

  /**
   * Wraps an extension filter so the chooser lists directories and files whose extension matches,
   * ignoring case, while getDescription returns exactly the string the constructor compares
   * against.
   */
  public void addFilterToFileChooser(JFileChooser fc, String description, String fileextension) {
    final String myDescription = description;
    final FileNameExtensionFilter filter = new FileNameExtensionFilter(description, fileextension);
    fc.addChoosableFileFilter(new FileFilter() {
      @Override
      public boolean accept(File f) {
        return filter.accept(f);
      }

      @Override
      public String getDescription() {
        return myDescription;
      }
    });
  }
}
