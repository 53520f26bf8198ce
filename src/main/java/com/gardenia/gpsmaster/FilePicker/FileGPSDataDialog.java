/*
 * Shows the track points of Global.pointList in a dialog as a read-only, scrollable table of
 * eleven columns, heart rate among them. GPSDataTableModel builds all rows once, in its
 * constructor, from the point list as it is then; points after the first that report zero
 * satellites get no row. The model uses the dialog's public count field first to tally skipped
 * points and then as the next free row index. The field initializer has set count to 0 before the
 * model is built. Column headers come from the resource bundle and the settings units, and are
 * drawn by a multi-line header renderer.
 */
package com.gardenia.gpsmaster.FilePicker;

import com.gardenia.divemaster.core.Global;
import com.gardenia.gpsmaster.Render.MultiLineHeaderRenderer;
import com.gardenia.gpsmaster.tkl.TKLTrackPoint;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Enumeration;
import java.util.Locale;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

public class FileGPSDataDialog extends JDialog {
    /**
     * The bool argument is passed to JDialog as its modality flag. Every column gets the shared
     * multi-line header renderer and a centering cell renderer before the table goes into a scroll
     * pane that fills the dialog.
     */
    public FileGPSDataDialog(Frame frame, boolean bool) {
        super(frame, bool);
        this.setLayout(new GridBagLayout());
        // Fill BOTH with weights of 1 lets the single scroll pane grow and shrink with the dialog.
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.weightx = 1;
        gridBagConstraints.weighty = 1;
        gridBagConstraints.gridwidth = 1;
        gridBagConstraints.gridheight = 3;
        // The model copies Global.pointList here, so later changes to the list are not shown until
        // a new dialog is made.
        GPSDataTableModel dataTableModel = new GPSDataTableModel();
        JTable upperTable = new JTable(dataTableModel);
        upperTable.setRowSelectionAllowed(true);
        upperTable.setFillsViewportHeight(true);

        MultiLineHeaderRenderer renderer = new MultiLineHeaderRenderer();
        // Header renderers are set on each column so the "\n" in the header labels breaks them
        // over lines.
        Enumeration en = upperTable.getColumnModel().getColumns();
        
        while (en.hasMoreElements()) {
        	((TableColumn) en.nextElement()).setHeaderRenderer(renderer);
       }
        DefaultTableCellRenderer centerRenderer = new DefaultTableCellRenderer();
        centerRenderer.setHorizontalAlignment(SwingConstants.CENTER);

        for (int i = 0; i < upperTable.getColumnCount(); ++i)
            upperTable.getColumnModel().getColumn(i).setCellRenderer(centerRenderer);

        JScrollPane dataScrollPane = new JScrollPane(upperTable);
        this.add(dataScrollPane, gridBagConstraints);

        this.setMinimumSize(new Dimension(800, 600));
       
        System.out.println(upperTable.getWidth());
        this.setPreferredSize(new Dimension(1024, 768));

        GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
        // Each offset is half the difference between the usable screen bounds and the dialog's
        // current size.
        int x = (ge.getMaximumWindowBounds().width - this.getWidth()) / 2;
        int y = (ge.getMaximumWindowBounds().height - this.getHeight()) / 2;
        this.setLocation(x, y);

        // With auto-resize off, the preferred widths below are kept as set, and the table scrolls
        // sideways when it is wider than the viewport.
        upperTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

        for (int columnIndex = 0; columnIndex < upperTable.getColumnCount(); ++columnIndex) {
            TableColumn column = upperTable.getColumnModel().getColumn(columnIndex);

            // Widths follow the header order of GPSDataTableModel, from index 0 item to index 10
            // latitude. They add up to 770 pixels, under the 800-pixel minimum width.
            if (columnIndex == 0)
                column.setPreferredWidth(30);
            else if (columnIndex == 1)
                column.setPreferredWidth(135);
            else if (columnIndex == 2)
                column.setPreferredWidth(50);
            else if (columnIndex == 3)
                column.setPreferredWidth(60);
            else if (columnIndex == 4)
                column.setPreferredWidth(50);
            else if (columnIndex == 5)
                column.setPreferredWidth(50);
            else if (columnIndex == 6)
                column.setPreferredWidth(55);
            else if (columnIndex == 7)
                column.setPreferredWidth(80);
            else if (columnIndex == 8)
                column.setPreferredWidth(60);
            else if (columnIndex == 9)
                column.setPreferredWidth(100);
            else if (columnIndex == 10)
                column.setPreferredWidth(100);
        }
    }

    /**
     * Written by GPSDataTableModel's constructor; once it finishes, count equals the number of
     * rows built.
     */
    public int count = 0;

    /**
     * Holds three fixed rows filled with the raw values of the first points of Global.pointList.
     * With fewer than three points the remaining rows stay null; for example, two points leave the
     * third row empty.
     */
    class MaxMinTableModel extends AbstractTableModel {
        private String[] columnNames = {"Item", "SV", "Heart rate", "Speed(km/h)", "Altitude(m)", "Heading(deg)", "2Pt. distance(km)", "Longitude", "Latitude"};
        private Object[][] data = new Object[3][columnNames.length];

        public MaxMinTableModel() {
            for (int i = 0; i < Math.min(data.length, Global.pointList.size()); ++i) {
                TKLTrackPoint trackPoint = Global.pointList.get(i);
                data[i][0] = i + 1;
                data[i][1] = trackPoint.getSatelliteNumber();
                data[i][2] = trackPoint.getHeartRate();
                data[i][3] = trackPoint.getSpeed();
                data[i][4] = trackPoint.getAltitude(false);
                data[i][5] = trackPoint.getHeading();
                data[i][6] = trackPoint.getDistanceString(3);
                data[i][7] = trackPoint.getLongitude();
                data[i][8] = trackPoint.getLatitude();
            }
        }

        @Override
        public String getColumnName(int col) {
            return columnNames[col];
        }

        @Override
        public int getRowCount() {
            return data.length;
        }

        @Override
        public int getColumnCount() {
            return columnNames.length;
        }

        @Override
        public Object getValueAt(int row, int col) {
            return data[row][col];
        }

        @Override
        public boolean isCellEditable(int row, int col) {
            return false;
        }

        /**
         * Cells can still be set from code: the value is stored and the table is told that one
         * cell changed, even though isCellEditable refuses user edits.
         */
        @Override
        public void setValueAt(Object value, int row, int col) {
            data[row][col] = value;
            fireTableCellUpdated(row, col);
        }
    }

    class GPSDataTableModel extends AbstractTableModel {
        /**
         * Labels must stay in the same order as the data columns filled below. Units from settings
         * follow after a "\n", and the two-point distance label is split over three lines.
         */
        private String[] columnNamesIsMetric = {
        		Global.resourceBundle.getString("DIALOG_ITEM"),
        		Global.resourceBundle.getString("DIALOG_DATE_TIME"),
        		Global.resourceBundle.getString("DIALOG_SV"),
        		Global.resourceBundle.getString("COMBO_HEART_RATE"),
        		Global.resourceBundle.getString("COMBO_SPEED") + "\n" + Global.settings.getUnitSpeed(true),
        		Global.resourceBundle.getString("COMBO_ALTITUDE") + "\n" + Global.settings.getUnitAltitude(true),
        		Global.resourceBundle.getString("VIEW_HEADING"),
        		"2Pt. \n" + Global.resourceBundle.getString("COMBO_DISTANCE") + "\n" + Global.settings.getUnitDistance(true),
        		Global.resourceBundle.getString("COMBO_DISTANCE") + "\n" + Global.settings.getUnitDistance(true),
                Global.resourceBundle.getString("DIALOG_LONGITUDE"),
                Global.resourceBundle.getString("DIALOG_LATITUDE"),
        };
        /**
         * This first array, one row per point, is replaced in the constructor once the row count
         * is known.
         */
        private Object[][] data = new Object[Global.pointList.size()][columnNamesIsMetric.length];

        public GPSDataTableModel() {
            // The first pass counts the points that get no row: those with zero satellites after
            // the first.
            for (int i = 0; i < Global.pointList.size(); ++i) {
                TKLTrackPoint trackPoint = Global.pointList.get(i);
                if (trackPoint.getSatelliteNumber() == 0 && i != 0) count++;
            }
            // There is one row for the first point and one per later point with satellites.
            // Example: 10 points, 3 with zero satellites including the first, gives 10 - 2 = 8
            // rows, which hold the first point and the 7 with satellites.
            data = new Object[Global.pointList.size()-count][columnNamesIsMetric.length];
            // Reset so the same field now marks the next row to fill.
            count = 0;

            // Skip points without satellites, except the first one
            for (int i = 0; i < Global.pointList.size(); ++i) {
                TKLTrackPoint trackPoint = Global.pointList.get(i);
                // This test must match the first pass exactly, or the rows would either not fill
                // the array or overrun it.
                if (trackPoint.getSatelliteNumber() == 0 && i != 0) continue;

                // Item numbers count rows from 1, not point positions, so a skipped point leaves
                // no gap in the numbering.
                data[count][0] = count+1;
                data[count][1] = trackPoint.getDateTimeString();
                data[count][2] = trackPoint.getSatelliteNumber();
                data[count][3] = trackPoint.getHeartRateString();
                data[count][4] = trackPoint.getSpeedString(2);
                data[count][5] = trackPoint.getAltitude(false);
                data[count][6] = trackPoint.getHeading();
                data[count][7] = trackPoint.getDistanceString(3);
                data[count][8] = trackPoint.getTotalDistanceString(3);
                // Any coordinate above 180 is shown as "--"; others are printed with six decimals
                // in the default locale, whose decimal separator may be a comma. Latitude uses the
                // same 180 limit.
                data[count][9] = (trackPoint.getLongitude() > 180)?"--":(String.format(Locale.getDefault(), "%f", trackPoint.getLongitude()));
                data[count][10] = (trackPoint.getLatitude() > 180)?"--":(String.format(Locale.getDefault(), "%f", trackPoint.getLatitude()));

                count++;
            }
        }

        @Override
        public String getColumnName(int col) {
            return columnNamesIsMetric[col];
        }

        @Override
        public int getRowCount() {
            return data.length;
        }

        @Override
        public int getColumnCount() {
            return columnNamesIsMetric.length ;
        }

        @Override
        public Object getValueAt(int row, int col) {
            return data[row][col];
        }

        @Override
        public boolean isCellEditable(int row, int col) {
            return false;
        }

        @Override
        public void setValueAt(Object value, int row, int col) {
            data[row][col] = value;
            // fireTableCellUpdated makes a JTable on this model repaint just that cell.
            fireTableCellUpdated(row, col);
        }
    }
}
