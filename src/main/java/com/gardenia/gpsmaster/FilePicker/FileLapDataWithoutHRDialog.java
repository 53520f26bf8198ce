/*
 * Shows the lap table without a heart-rate column, using the same dialog layout and rendering as
 * FileLapDataDialog but with eight lap columns instead of nine. LapDataTableModel copies each lap
 * in Global.lapList into display strings when the constructor creates it. The constructor then
 * sets the header renderer, the cell renderer and the fixed column widths in that order.
 * MaxMinTableModel holds up to three track points from Global.pointList across eight columns, also
 * leaving heart rate out.
 */
package com.gardenia.gpsmaster.FilePicker;

import com.gardenia.divemaster.core.Global;
import com.gardenia.gpsmaster.Render.MultiLineHeaderRenderer;
import com.gardenia.gpsmaster.tkl.TKLLapStructure;
import com.gardenia.gpsmaster.tkl.TKLTrackPoint;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Enumeration;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

public class FileLapDataWithoutHRDialog extends JDialog{
    public FileLapDataWithoutHRDialog (Frame parent, boolean modal) {
        super(parent, modal);

        // Single-cell grid: fill BOTH with weights of 1 makes the scroll pane grow with the
        // dialog.
        setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.BOTH;
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 1;
        c.weighty = 1;
        c.gridwidth = 1;
        c.gridheight = 3;

        // The minimum width of 620 covers the 600 pixels of preferred column widths set below
        // (30+120+75+65+60+70+70+110).
        setMinimumSize(new Dimension(620, 500));
        setPreferredSize(new Dimension(1024, 768));
        GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
        // Centers within the maximum window bounds; a 1080-high area and a 768-high dialog give y
        // = (1080 - 768) / 2 = 156.
        int x = (ge.getMaximumWindowBounds().width - getWidth()) / 2;
        int y = (ge.getMaximumWindowBounds().height - getHeight()) / 2;
        setLocation(x, y);

        // Lap rows are captured once, here, from Global.lapList.
        LapDataTableModel lapTableModel = new LapDataTableModel();
        JTable      upperTable;
        upperTable = new JTable(lapTableModel);
        upperTable.setRowSelectionAllowed(true);
        // The table fills the whole viewport height even when there are only a few laps, so the
        // area below the rows is painted as table background.
        upperTable.setFillsViewportHeight(true);

        MultiLineHeaderRenderer  renderer = new MultiLineHeaderRenderer();
        Enumeration   header = upperTable.getColumnModel().getColumns();

        // Every column shares one header renderer, which receives header strings that carry a "\n"
        // between the label and the unit.
        while (header.hasMoreElements()) {
          ((TableColumn)header.nextElement()).setHeaderRenderer(renderer);
        }

    // Table rows text Center
        DefaultTableCellRenderer centerRenderer = new DefaultTableCellRenderer();
        centerRenderer.setHorizontalAlignment( JLabel.CENTER );
        // A single centered renderer serves all eight columns.
        for (int i=0;i<upperTable.getColumnCount();i++)
          upperTable.getColumnModel().getColumn(i).setCellRenderer(centerRenderer);

        JScrollPane dataScrollPane = new JScrollPane(upperTable);
            //Create the scroll pane and add the table to it.
        add(dataScrollPane,c);

        // Auto-resize off keeps the widths below fixed and lets the scroll pane scroll sideways
        // when the dialog is narrower than their sum.
        upperTable.setAutoResizeMode( JTable.AUTO_RESIZE_OFF );

        // Index order matches LapDataTableModel: 0 lap, 1 lap time, 2 lap distance, 3 lap speed, 4
        // pace, 5 elapsed time, 6 total distance, 7 overall speed; any further column would keep
        // the default width.
        for (int i=0;i<upperTable.getColumnCount();i++){
            TableColumn column = upperTable.getColumnModel().getColumn(i);
            if (i==0)
                column.setPreferredWidth(30);
            else if (i==1)
                column.setPreferredWidth(120);
            else if (i==2)
                column.setPreferredWidth(75);
            else if (i==3)
                column.setPreferredWidth(65);
            else if (i==4)
                column.setPreferredWidth(60);
            else if (i==5)
                column.setPreferredWidth(70);
            else if (i==6)
                column.setPreferredWidth(70);
            else if (i==7)
                column.setPreferredWidth(110);
        }
    }

    /**
     * Read-only model over the laps, with eight preformatted columns per row, filled once in the
     * constructor.
     */
    class LapDataTableModel extends AbstractTableModel {
    /**
     * The header text, including the unit labels from Global.settings, is fixed when the model is
     * created.
     */
    private String[] columnNamesIsMetric =
                                           {Global.resourceBundle.getString("TABLE_LAP"), 
                                            Global.resourceBundle.getString("VIEW_LAP_TIME"),
                                            Global.resourceBundle.getString("VIEW_LAP_DISTANCE")+"\n"
                                           + Global.settings.getUnitDistance(true),
                                            Global.resourceBundle.getString("TABLE_LAP_SPEED")+"\n"
                                           + Global.settings.getUnitSpeed(true),
                                            Global.resourceBundle.getString("COMBO_PACE")+"\n"
                                           + Global.settings.getUnitPace(true),
                                            Global.resourceBundle.getString("TABLE_ELAPSE_TIME"),
                                            Global.resourceBundle.getString("COMBO_DISTANCE")+"\n"
                                           + Global.settings.getUnitDistance(true),
                                            Global.resourceBundle.getString("TABLE_OVERALL_SPEED")+"\n"
                                           + Global.settings.getUnitSpeed(true)};
    /**
     * This array is sized after columnNamesIsMetric because initializers run in declaration order;
     * an empty lap list yields zero rows.
     */
    private Object[][] data = new Object [Global.lapList.size()][columnNamesIsMetric.length];
    /**
     * Running total of getLapTime across all laps, built in the constructor.
     */
    long totalTime=0;

    public LapDataTableModel(){
        for(int i=0;i<Global.lapList.size();i++){
            TKLLapStructure lap = Global.lapList.get(i);

            totalTime = totalTime + lap.getLapTime();

            data[i][0] = i+1;
            data[i][1] = lap.getLapTimeString();
            data[i][2] = lap.getDistanceString(3);
            data[i][3] = lap.getSpeedString(1);
            data[i][4] = lap.getPaceString();
            // Heart rate is skipped, so elapsed time moves to column 5 and every later column
            // shifts left by one compared with the heart-rate dialog.
            data[i][5] = lap.getTimeString();
            data[i][6] = lap.getTotalDistanceString(3);
            data[i][7] = lap.getAverageSpeedString(1);
        }
    }

    public String getColumnName(int col) {
        return columnNamesIsMetric[col].toString();
    }

    public int getRowCount() {
        return data.length;
    }

    public int getColumnCount() {
        return columnNamesIsMetric.length;
    }

    public Object getValueAt(int row, int col) {
        return data[row][col];
    }

    /**
     * No cell is editable by the user; setValueAt is reached only from code.
     */
    public boolean isCellEditable(int row, int col) {
        return false;
    }

    public void setValueAt(Object value, int row, int col) {
        data[row][col] = value;
        // Fires an update for that one cell, so only it is repainted.
        fireTableCellUpdated(row, col);
    }
    }
    /**
     * Three fixed rows filled from the first points of Global.pointList, with eight columns of
     * hard-coded English headers and no heart rate.
     */
    class MaxMinTableModel extends AbstractTableModel {
    private String[] columnNames = {"Item",
                                    "SV",
                                    "Speed(km/h)",
                                    "Altitude(m)",
                                    "Heading(deg)",
                                    "2Pt. distance(km)",
                                    "Longitude",
                                    "Latitude"};

    private Object[][] data = new Object [3][columnNames.length];

    public MaxMinTableModel(){
        // The loop stops at the smaller bound: with one point only row 0 is filled, and rows 1 and
        // 2 stay null and show as blank.
        for(int i=0;i < Math.min(data.length, Global.pointList.size());i++) {
            TKLTrackPoint trackPoint = Global.pointList.get(i);

            data[i][0] = i+1;
            data[i][1] = trackPoint.getSatelliteNumber();
            // Speed sits in column 2 here, since heart rate is left out.
            data[i][2] = trackPoint.getSpeed();
            data[i][3] = trackPoint.getAltitude(false);
            data[i][4] = trackPoint.getHeading();
            data[i][5] = trackPoint.getDistance();
            data[i][6] = trackPoint.getLongitude();
            data[i][7] = trackPoint.getLatitude();
        }
    }

    public String getColumnName(int col) {
        return columnNames[col].toString();
    }

    public int getRowCount() {
        return data.length;
    }

    public int getColumnCount() {
        return columnNames.length;
    }

    public Object getValueAt(int row, int col) {
        return data[row][col];
    }

    public boolean isCellEditable(int row, int col) {
        return false;
    }

    public void setValueAt(Object value, int row, int col) {
        data[row][col] = value;
        fireTableCellUpdated(row, col);
    }
    }
}
