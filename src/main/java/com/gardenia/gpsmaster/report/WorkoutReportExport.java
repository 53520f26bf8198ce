/*
 * Writes workout summaries for a week, a month or a year to a tab-separated text file in UTF-16LE
 * that the user picks in a save dialog. Each export method first calls ShowExportDialog to get a
 * target and confirm any overwrite. It then writes a localized header, one row per day from
 * WorkoutReport.getDayData, and a closing row from the matching week, month or year summary. Days
 * are walked with a separate Calendar, so the caller's Calendar is only read. IOExceptions are
 * logged rather than thrown, and once the writer is open it is closed on every path.
 */
package com.gardenia.gpsmaster.report;

import com.gardenia.divemaster.core.Global;
import com.gardenia.gpsmaster.tkl.TKLSessionSummary;

import java.awt.Component;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import org.apache.commons.io.Charsets;

/**
 * Keeps the dialog owner and shares one file-selection step among the three exports; each call
 * opens, fills and closes its own writer, so no file state survives between calls.
 */
public class WorkoutReportExport {
    /**
     * Owner component passed to both the save dialog and the overwrite confirmation.
     */
    private Component parent;

    public WorkoutReportExport(Component dlg) {
        parent = dlg;
    }

    /**
     * Exports the days from cal's date onward plus a weekly total; nothing is written when the
     * dialog is cancelled or an overwrite is declined.
     */
    public void ExportWeekReport(JFileChooser fc, Calendar cal) {
        if (ShowExportDialog(fc)) {
            BufferedWriter bw = null;

            try {
                // Strips every ".csv" from the chosen path and appends one, so "runs" and
                // "runs.csv" both become "runs.csv"; ShowExportDialog builds the name the same
                // way, so the file checked for overwrite is the file written here.
                bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(new File(fc.getSelectedFile().toString().replace(".csv", "") + ".csv")), Charsets.UTF_16LE));
                // Writes U+FEFF first, which UTF-16LE encodes as the byte order mark FF FE at the
                // start of the file.
                bw.write(0xfeff);
                // The header has twelve tab-separated columns; distance, speed and pace titles get
                // the user's unit suffix, so the figures in each row are expected in those same
                // units.
                bw.write(Global.resourceBundle.getString("CALENDAR_DATE") + "\t"
                        + Global.resourceBundle.getString("UNIT_TIME") + "\t"
                        + Global.resourceBundle.getString("VIEW_WORKOUT_TIME") + "\t"
                        + Global.resourceBundle.getString("COMBO_DISTANCE") + Global.settings.getUnitDistance(true) + "\t"
                        + Global.resourceBundle.getString("SUMMARY_AVG_SPEED") + Global.settings.getUnitSpeed(true) + "\t"
                        + Global.resourceBundle.getString("SUMMARY_MAX_SPEED") + Global.settings.getUnitSpeed(true) + "\t"
                        + Global.resourceBundle.getString("VIEW_PACE_AVG") + Global.settings.getUnitPace(true) + "\t"
                        + Global.resourceBundle.getString("VIEW_PACE_MAX") + Global.settings.getUnitPace(true) + "\t"
                        + Global.resourceBundle.getString("SUMMARY_MIN_HR") + "\t"
                        + Global.resourceBundle.getString("SUMMARY_AVG_HR") + "\t"
                        + Global.resourceBundle.getString("SUMMARY_MAX_HR") + "\t"
                        + Global.resourceBundle.getString("VIEW_CALORIE") + "\n");


                // Copying cal's time into a fresh Calendar lets the loop advance day by day
                // without moving the caller's Calendar.
                Calendar day = Calendar.getInstance();
                day.setTime(cal.getTime());

                // With the Gregorian calendar this is 7, so the week begins at cal's exact date
                // and the caller must pass the first day wanted.
                int len = cal.getActualMaximum(Calendar.DAY_OF_WEEK);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd, EEE");
                for (int i = 0; i < len; i++) {
                    TKLSessionSummary summary = new WorkoutReport().getDayData(day);
                    // Each day row fills all twelve header columns, starting with a date such as
                    // the year, month and day followed by the short weekday name.
                    if (summary != null) {
                        bw.write(sdf.format(day.getTime()) + "\t"
                                + summary.getStartTimeString() + "\t"
                                + summary.getWorkoutTimeString() + "\t"
                                + summary.getDistanceString(2) + "\t"
                                + summary.getAverageSpeed() + "\t"
                                + summary.getMaxSpeed() + "\t"
                                + summary.getPaceString() + "\t"
                                + summary.getMaxPaceString() + "\t"
                                + summary.getMinHRString() + "\t"
                                + summary.getHeartRateString() + "\t"
                                + summary.getMaxHRString() + "\t"
                                + summary.getCalories() + "\n");
                    }
                    else {
                        // Days without data still get a row holding only the date, so a week file
                        // always lists every day.
                        bw.write(sdf.format(day.getTime()) + "\t" + "\n");
                    }
                    // Adding to DAY_OF_YEAR rolls correctly across month and year ends, e.g. the
                    // last day of a month moves to the 1st of the next.
                    day.add(Calendar.DAY_OF_YEAR, 1);
                }

                // week summary
                TKLSessionSummary summary = new WorkoutReport().getWeekData(cal);
                // The total row is written only when getWeekData finds data for the week.
                if (summary != null) {
                    // The two tabs leave the time-of-day column empty, so the totals line up under
                    // the same headers as the day rows.
                    bw.write(Global.resourceBundle.getString("UM_WEEKLY") + "\t" + "\t" 
                            + summary.getWorkoutTimeString() + "\t"
                            + summary.getDistanceString(2) + "\t"
                            + summary.getAverageSpeed() + "\t"
                            + summary.getMaxSpeed() + "\t"
                            + summary.getPaceString() + "\t"
                            + summary.getMaxPaceString() + "\t"
                            + summary.getMinHRString() + "\t"
                            + summary.getHeartRateString() + "\t"
                            + summary.getMaxHRString() + "\t"
                            + summary.getCalories() + "\n");
                }
            }
            catch (IOException ex) {
                // The error is logged and the method returns normally; any rows already buffered
                // are still flushed by the close below.
                Logger.getLogger(WorkoutReportExport.class.getName()).log(Level.SEVERE, null, ex);
            }
            finally {
                // Closing the BufferedWriter flushes its buffer; if it were skipped, the last rows
                // could be lost and the file handle kept open.
                try {
                    if (bw != null) {
                        bw.close();
                    }
                }
                catch (IOException ex) {
                    Logger.getLogger(WorkoutReportExport.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
    }

    /**
     * Exports every day of cal's month plus a month total; unlike the week export, days with no
     * data produce no row.
     */
    public void ExportMonthReport(JFileChooser fc, Calendar cal) {
        if (ShowExportDialog(fc)) {
            BufferedWriter bw = null;

            try {
                bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(new File(fc.getSelectedFile().toString().replace(".csv", "") + ".csv")), Charsets.UTF_16LE));
                bw.write(0xfeff);
                bw.write(Global.resourceBundle.getString("CALENDAR_DATE") + "\t"
                        + Global.resourceBundle.getString("UNIT_TIME") + "\t"
                        + Global.resourceBundle.getString("VIEW_WORKOUT_TIME") + "\t"
                        + Global.resourceBundle.getString("COMBO_DISTANCE") + Global.settings.getUnitDistance(true) + "\t"
                        + Global.resourceBundle.getString("SUMMARY_AVG_SPEED") + Global.settings.getUnitSpeed(true) + "\t"
                        + Global.resourceBundle.getString("SUMMARY_MAX_SPEED") + Global.settings.getUnitSpeed(true) + "\t"
                        + Global.resourceBundle.getString("VIEW_PACE_AVG") + Global.settings.getUnitPace(true) + "\t"
                        + Global.resourceBundle.getString("VIEW_PACE_MAX") + Global.settings.getUnitPace(true) + "\t"
                        + Global.resourceBundle.getString("SUMMARY_MIN_HR") + "\t"
                        + Global.resourceBundle.getString("SUMMARY_AVG_HR") + "\t"
                        + Global.resourceBundle.getString("SUMMARY_MAX_HR") + "\t"
                        + Global.resourceBundle.getString("VIEW_CALORIE") + "\n");

                Calendar day = Calendar.getInstance();
                // Starts at day 1 of cal's month, whatever day cal itself holds; the time of day
                // stays at the moment of the call.
                day.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), 1);

                // The length of cal's month, 28 to 31, e.g. 30 for a 30-day month, so the loop
                // ends on the month's last day.
                int len = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd, EEE");

                for (int i = 0; i < len; i++) {
                    TKLSessionSummary summary = new WorkoutReport().getDayData(day);
                    // A null summary skips the day completely, so the file only lists days that
                    // have data.
                    if (summary != null) {
                        bw.write(sdf.format(day.getTime()) + "\t"
                                + summary.getStartTimeString() + "\t"
                                + summary.getWorkoutTimeString() + "\t"
                                + summary.getDistanceString(2) + "\t"
                                + summary.getAverageSpeed() + "\t"
                                + summary.getMaxSpeed() + "\t"
                                + summary.getPaceString() + "\t"
                                + summary.getMaxPaceString() + "\t"
                                + summary.getMinHRString() + "\t"
                                + summary.getHeartRateString() + "\t"
                                + summary.getMaxHRString() + "\t"
                                + summary.getCalories() + "\n");
                    }
                    // Advancing by day of year lets the loop reach the month's last day without
                    // any month arithmetic.
                    day.add(Calendar.DAY_OF_YEAR, 1);
                }
                // Labels the total row with cal's year and short month name, formatted in the
                // default locale.
                SimpleDateFormat sdfMonth = new SimpleDateFormat("yyyy-MMM");
                TKLSessionSummary summary = new WorkoutReport().getMonthData(cal);
                if (summary != null) {
                    // As in the day rows, the second column is left empty so the totals line up
                    // under the header.
                    bw.write(sdfMonth.format(cal.getTime()) + "\t" + "\t"
                            + summary.getWorkoutTimeString() + "\t"
                            + summary.getDistanceString(2) + "\t"
                            + summary.getAverageSpeed() + "\t"
                            + summary.getMaxSpeed() + "\t"
                            + summary.getPaceString() + "\t"
                            + summary.getMaxPaceString() + "\t"
                            + summary.getMinHRString() + "\t"
                            + summary.getHeartRateString() + "\t"
                            + summary.getMaxHRString() + "\t"
                            + summary.getCalories() + "\n");
                }
                // Prints the number of days in cal's year to standard output; nothing from it goes
                // into the file.
                System.out.println(cal.getActualMaximum(Calendar.DAY_OF_YEAR));
            }
            catch (IOException ex) {
                Logger.getLogger(WorkoutReportExport.class.getName()).log(Level.SEVERE, null, ex);
            }
            finally {
                try {
                    if (bw != null) {
                        bw.close();
                    }
                }
                catch (IOException ex) {
                    Logger.getLogger(WorkoutReportExport.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
    }

    /**
     * Exports every day of cal's year with data, then a year total. It returns false only when
     * writing throws an IOException, so a cancelled dialog or a declined overwrite still returns
     * true.
     */
    public boolean ExportYearReport(JFileChooser fc, Calendar cal) {
        if (ShowExportDialog(fc)) {
            BufferedWriter bw = null;

            try {
                bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(new File(fc.getSelectedFile().toString().replace(".csv", "") + ".csv")), Charsets.UTF_16LE));
                bw.write(0xfeff);
                bw.write(Global.resourceBundle.getString("CALENDAR_DATE") + "\t"
                        + Global.resourceBundle.getString("UNIT_TIME") + "\t"
                        + Global.resourceBundle.getString("VIEW_WORKOUT_TIME") + "\t"
                        + Global.resourceBundle.getString("COMBO_DISTANCE") + Global.settings.getUnitDistance(true) + "\t"
                        + Global.resourceBundle.getString("SUMMARY_AVG_SPEED") + Global.settings.getUnitSpeed(true) + "\t"
                        + Global.resourceBundle.getString("SUMMARY_MAX_SPEED") + Global.settings.getUnitSpeed(true) + "\t"
                        + Global.resourceBundle.getString("VIEW_PACE_AVG") + Global.settings.getUnitPace(true) + "\t"
                        + Global.resourceBundle.getString("VIEW_PACE_MAX") + Global.settings.getUnitPace(true) + "\t"
                        + Global.resourceBundle.getString("SUMMARY_MIN_HR") + "\t"
                        + Global.resourceBundle.getString("SUMMARY_AVG_HR") + "\t"
                        + Global.resourceBundle.getString("SUMMARY_MAX_HR") + "\t"
                        + Global.resourceBundle.getString("VIEW_CALORIE") + "\n");

                Calendar day = Calendar.getInstance();
                // Starts at January 1 of cal's year, whatever month or day cal holds.
                day.set(cal.get(Calendar.YEAR), Calendar.JANUARY, 1);

                // 365 or 366, so the loop covers the whole year including a leap day.
                int len = cal.getActualMaximum(Calendar.DAY_OF_YEAR);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd, EEE");
                for (int i = 0; i < len; i++) {
                    // Prints each visited date to standard output; this is separate from the
                    // report rows.
                    System.out.println(day.getTime().toString());
                    TKLSessionSummary summary = new WorkoutReport().getDayData(day);
                    if (summary != null) {
                        bw.write(sdf.format(day.getTime()) + "\t"
                                + summary.getStartTimeString() + "\t"
                                + summary.getWorkoutTimeString() + "\t"
                                + summary.getDistanceString(2) + "\t"
                                + summary.getAverageSpeed() + "\t"
                                + summary.getMaxSpeed() + "\t"
                                + summary.getPaceString() + "\t"
                                + summary.getMaxPaceString() + "\t"
                                + summary.getMinHRString() + "\t"
                                + summary.getHeartRateString() + "\t"
                                + summary.getMaxHRString() + "\t"
                                + summary.getCalories() + "\n");
                    }
                    // Moves the same Calendar forward, so the next getDayData call sees the next
                    // date.
                    day.add(Calendar.DAY_OF_YEAR, 1);

                }

                // year summary
                TKLSessionSummary summary = new WorkoutReport().getYearData(cal);
                if (summary != null) {
                    // The total row is labelled with the localized summary title instead of a
                    // date, followed by an empty time column.
                    bw.write(Global.resourceBundle.getString("SCREEN_SUMMARY") + "\t" + "\t"
                            + summary.getWorkoutTimeString() + "\t"
                            + summary.getDistanceString(2) + "\t"
                            + summary.getAverageSpeed() + "\t"
                            + summary.getMaxSpeed() + "\t"
                            + summary.getPaceString() + "\t"
                            + summary.getMaxPaceString() + "\t"
                            + summary.getMinHRString() + "\t"
                            + summary.getHeartRateString() + "\t"
                            + summary.getMaxHRString() + "\t"
                            + summary.getCalories() + "\n");
                }
                System.out.println(cal.getActualMaximum(Calendar.DAY_OF_YEAR));

            }
            catch (IOException ex) {
                Logger.getLogger(WorkoutReportExport.class.getName()).log(Level.SEVERE, null, ex);
                // The finally block below still closes the writer before this false value reaches
                // the caller.
                return (false);
            }
            finally {
                try {
                    if (bw != null) {
                        bw.close();
                    }
                }
                catch (IOException ex) {
                    Logger.getLogger(WorkoutReportExport.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
        // Reached after a successful export and also when ShowExportDialog returned false.
        return (true);
    }

    /**
     * Returns true only when the user approves the save dialog and the target file is new or the
     * overwrite is confirmed with Yes.
     */
    private Boolean ShowExportDialog(JFileChooser fc) {
        Boolean valid = true;
        // Shows a modal save dialog owned by parent; the chosen file stays in fc, where the export
        // methods read it again.
        int returnVal = fc.showSaveDialog(parent);

        if (returnVal == JFileChooser.APPROVE_OPTION) {
            // Uses the same ".csv" normalisation as the writers, so the existence check matches
            // the file that would be written.
            File file = new File(fc.getSelectedFile().toString().replace(".csv", "") + ".csv");
            if (file.exists()) {
                int response = JOptionPane.showConfirmDialog(parent,
                        Global.resourceBundle.getString("MESSAGE_OVERWRITE_FILE"),
                        Global.resourceBundle.getString("MESSAGE_FILE_EXIST"), JOptionPane.YES_NO_OPTION,
                        JOptionPane.WARNING_MESSAGE);

                // Any answer other than Yes, including closing the confirmation window, cancels
                // the export.
                if (response != JOptionPane.YES_OPTION) {
                    valid = false;
                }
            }
        }
        else {
            // A cancelled or failed save dialog also cancels the export.
            valid = false;
        }

        return (valid);
    }
}
