/*
 * Thins the current track into waypoints and exports them as a ".pth" path file. The constructor
 * keeps the points of Global.pointList with more than three satellites in validPoints and, when
 * there are more than two, splits the final one off as lastPoint. Two sliders then drive
 * getSizeByMinDistance, which rebuilds waypointList on every call. The distance slider sets the
 * minimum spacing directly, while the waypoint slider searches in steps of 0.05 for the smallest
 * spacing giving no more waypoints than requested. The OK button hands the current waypointList to
 * PathCreator, targeting either the source file's folder or, when defaultPath is set, the path
 * library folder under the workout user path.
 */
package com.gardenia.gpsmaster.FilePicker;

import com.gardenia.divemaster.core.Constants;
import com.gardenia.divemaster.core.Global;
import com.gardenia.gpsmaster.fileHandler.PathCreator;
import com.gardenia.gpsmaster.tkl.TKLTrackPoint;

import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

public class PathExportDialog extends JDialog {

    /**
     * Track points with more than three satellites, minus lastPoint once it is split off;
     * getSizeByMinDistance only reads it.
     */
    private ArrayList<TKLTrackPoint> validPoints = new ArrayList<TKLTrackPoint>();
    /**
     * Output of the latest getSizeByMinDistance call, and the list the OK button exports.
     */
    private ArrayList<TKLTrackPoint> waypointList = new ArrayList<TKLTrackPoint>();
    /**
     * Spacing threshold shown in minDistanceValue; getSizeByMinDistance multiplies it by
     * getDistanceUnit() before comparing.
     */
    private float minDistance;
    /**
     * One step is one distance-slider tick: ticks are minDistance*20, and 1/0.05 is 20.
     */
    private static final float distanceStep = 0.05f;
    /**
     * Null unless more than two valid points exist; when set it is appended as the final waypoint
     * on every rebuild.
     */
    private TKLTrackPoint lastPoint;

    public PathExportDialog(Frame parent, boolean sModal, boolean defaultPath, String filePath) {
        super(parent, sModal);
        initComponents(defaultPath, filePath);        
        GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
        int x = (ge.getMaximumWindowBounds().width - this.getWidth()) / 2;
        int y = (ge.getMaximumWindowBounds().height - this.getHeight()) / 2;
        this.setLocation(x, y);

        minDistance = distanceStep;

        for (TKLTrackPoint i : Global.pointList) {
            if (i.getSatelliteNumber() > 3) {
                validPoints.add(i);
            }
        }

        if(validPoints.size()>2) {
            distanceSlider.setEnabled(true);
            // Removing the final point keeps the spacing loop from ever reaching it, so it is
            // added once, at the end, by getSizeByMinDistance.
            lastPoint = validPoints.get(validPoints.size()-1);
            validPoints.remove(lastPoint);
            
            // Starts from the first spacing giving at most 99 waypoints; if 0.05 gives 150 points
            // and 0.10 gives 95, minDistance ends at 0.10.
            while(getSizeByMinDistance(minDistance) > 99) {
                minDistance += distanceStep;
            }
            distanceSlider.setMinimum((int) (minDistance*20));
            // The maximum tick comes from the last point's total distance: a total of 12.5 after
            // dividing by getDistanceUnit() gives 250 ticks.
            distanceSlider.setMaximum((int) (lastPoint.getTotalDistance()*20.0F/Global.settings.getDistanceUnit()));
            distanceSlider.setValue((int) (minDistance*20));
            // These set calls run before the listeners below are attached, so they trigger no
            // recomputation; the waypoint slider spans 3 up to the count just computed.
            waypointSlider.setMinimum(3);
            waypointSlider.setMaximum(waypointList.size());
            waypointSlider.setValue(waypointList.size());
            minDistanceValue.setText(String.format("%.2f", minDistance));
            numberOfWaypointValue.setText(String.format("%d", waypointList.size()));
        } else {
            // With two or fewer points the count is fixed: the call copies validPoints into
            // waypointList and both slider bounds are set to that size.
            getSizeByMinDistance(minDistance);
            waypointSlider.setMaximum(validPoints.size());
            waypointSlider.setMinimum(validPoints.size());
            distanceSlider.setEnabled(false);
            minDistanceValue.setText("--");
        }

        
        waypointSlider.addChangeListener( new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                numberOfWaypointValue.setText(String.format("%d", waypointSlider.getValue()));
                
                // Restarts the search from the smallest step each time, so the result is the
                // smallest spacing whose count does not exceed the request, at the cost of one
                // full pass over the points per step.
                minDistance = distanceStep;
                while(getSizeByMinDistance(minDistance) > waypointSlider.getValue()) {
                    minDistance += distanceStep;
                }
                minDistanceValue.setText(String.format("%.2f", minDistance));

                // Snaps the slider to the count actually reached, which can be below the request
                // since counts jump: asking for 40 when 0.30 gives 45 and 0.35 gives 37 leaves the
                // slider at 37. The event this fires repeats the search and lands on the same
                // spacing, after which the value no longer changes and no further event fires.
                waypointSlider.setValue(waypointList.size());
                System.out.println("waypointList size = " + waypointList.size());
            }
        });

        distanceSlider.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                // Ticks are twentieths of a unit, so tick 7 gives a spacing of 0.35.
                minDistance = distanceSlider.getValue()/20f;
                minDistanceValue.setText(String.format("%.2f", minDistance));
                getSizeByMinDistance(minDistance);
                // If this changes the waypoint slider, its listener runs and may replace
                // minDistance and waypointList with the smallest spacing that gives the same
                // count; the value is also clamped to that slider's current range.
                waypointSlider.setValue(waypointList.size());
                numberOfWaypointValue.setText(String.format("%d", waypointSlider.getValue()));
            }
        });
    }

    private void initComponents(final boolean defaultPath, final String filePath) {
        workoutTitleLabel = new JLabel(Global.resourceBundle.getString("DIALOG_WORKOUT"));
        workoutTitleValue = new JTextField();
        pathDescriptionLabel = new JLabel(Global.resourceBundle.getString("DIALOG_PATH_DESCRIPTION"));
        pathDescriptionValue = new JTextField();
        borderPanel = new JPanel();
        distanceSlider = new JSlider();
        sliderDistanceLabel = new JLabel(Global.resourceBundle.getString("DIALOG_MIN_WP_DISTANCE"));
        minDistanceValue = new JTextField();
        unitLabel = new JLabel();
        sliderWaypointLabel = new JLabel(Global.resourceBundle.getString("DIALOG_WP_NUMBER"));
        waypointSlider = new JSlider();
        numberOfWaypointValue = new JTextField();
        okButton = new JButton(Global.resourceBundle.getString("DIALOG_OPTION_OK"));
        cancelButton = new JButton(Global.resourceBundle.getString("DIALOG_OPTION_CANCEL"));

        workoutTitleValue.setEditable(false);
        Global.tklHandler.getValidPointSize();

        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

        borderPanel.setBorder(BorderFactory.createTitledBorder(""));

        unitLabel.setText(Global.settings.getSpeedUnit() == 0 ? Global.resourceBundle.getString("UNIT_KM") : Global.resourceBundle.getString("UNIT_MILE"));
        
        File file = new File(filePath);
        // Strips ".tkl" and ".pth" from the file name, so "ride.tkl" becomes "ride", which
        // prefills both the title and the editable description.
        String title = file.getName().replace(".tkl", "").replace(".pth", "");
        workoutTitleValue.setText(title);
        pathDescriptionValue.setText(title);
        numberOfWaypointValue.setEditable(false);
        minDistanceValue.setEditable(false);
        
        GroupLayout jPanel1Layout = new GroupLayout(borderPanel);
        borderPanel.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
                jPanel1Layout.createParallelGroup(GroupLayout.LEADING).add(jPanel1Layout.createSequentialGroup().addContainerGap().add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING).add(sliderDistanceLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(jPanel1Layout.createSequentialGroup().add(distanceSlider, GroupLayout.DEFAULT_SIZE, 410, Short.MAX_VALUE).addPreferredGap(LayoutStyle.RELATED).add(minDistanceValue, GroupLayout.PREFERRED_SIZE, 65, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED).add(unitLabel).addContainerGap()).add(sliderWaypointLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(jPanel1Layout.createSequentialGroup().add(waypointSlider, GroupLayout.PREFERRED_SIZE, 410, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED).add(numberOfWaypointValue, GroupLayout.PREFERRED_SIZE, 65, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED))).addContainerGap()));
        jPanel1Layout.setVerticalGroup(
                jPanel1Layout.createParallelGroup(GroupLayout.LEADING).add(jPanel1Layout.createSequentialGroup().add(7, 7, 7).add(sliderDistanceLabel).addPreferredGap(LayoutStyle.RELATED).add(jPanel1Layout.createParallelGroup(GroupLayout.TRAILING).add(distanceSlider, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).add(jPanel1Layout.createParallelGroup(GroupLayout.BASELINE).add(minDistanceValue, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).add(unitLabel))).add(18, 18, 18).add(sliderWaypointLabel).addPreferredGap(LayoutStyle.RELATED).add(jPanel1Layout.createParallelGroup(GroupLayout.TRAILING).add(waypointSlider, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).add(jPanel1Layout.createParallelGroup(GroupLayout.BASELINE).add(numberOfWaypointValue, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))).addContainerGap(29, Short.MAX_VALUE)));
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.LEADING).add(layout.createSequentialGroup().addContainerGap().add(layout.createParallelGroup(GroupLayout.LEADING).add(pathDescriptionValue).add(pathDescriptionLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(workoutTitleValue).add(GroupLayout.TRAILING, workoutTitleLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(borderPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(layout.createSequentialGroup().add(okButton, GroupLayout.PREFERRED_SIZE, 160, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(cancelButton, GroupLayout.PREFERRED_SIZE, 160, GroupLayout.PREFERRED_SIZE))).addContainerGap()));
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.LEADING).add(layout.createSequentialGroup().addContainerGap().add(workoutTitleLabel).addPreferredGap(LayoutStyle.RELATED).add(workoutTitleValue, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.UNRELATED).add(pathDescriptionLabel).addPreferredGap(LayoutStyle.RELATED).add(pathDescriptionValue, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).add(18, 18, 18).add(borderPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(layout.createParallelGroup(GroupLayout.BASELINE).add(okButton).add(cancelButton)).addContainerGap()));
        okButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // An empty description blocks export; the check is on length only, so spaces pass.
                if (pathDescriptionValue.getText().length() <= 0) {
                    JOptionPane.showMessageDialog(PathExportDialog.this, Global.resourceBundle.getString("DIALOG_ENTER_PATH_DESCRIPTION"), Global.resourceBundle.getString("DIALOG_MESSAGE"), JOptionPane.INFORMATION_MESSAGE);
                } else {
                    File file = new File(filePath);
                    String exportPath = null;
                    File pathFile = null;

                    // For the default location exportPath stays null and is passed to PathCreator
                    // that way; pathFile is built here only for the overwrite check, e.g.
                    // "ride.tkl" yields "ride.pth" under the library folder.
                    if(defaultPath) {
                        exportPath = null;
                        pathFile = new File(Global.settings.getWorkoutUserPath(false) + Constants.GPS_MASTER_PATH_LIBRARY_FOLDER + file.getName().replace(".tkl", ".pth"));
                    } else {
                        // Otherwise the path file goes beside the source, with a trailing
                        // separator added to the parent folder.
                        exportPath = file.getParent() + File.separatorChar;
                        pathFile = new File(exportPath + file.getName().replace(".tkl", ".pth"));
                    }

                    if(pathFile.exists()) {
                        int response = JOptionPane.showConfirmDialog( PathExportDialog.this,
                                Global.resourceBundle.getString("MESSAGE_OVERWRITE_FILE"),
                                null,
                                JOptionPane.YES_NO_OPTION,
                                JOptionPane.WARNING_MESSAGE);

                        // Yes deletes the old file before creating the new one; No exports
                        // nothing, yet the dialog still hides below.
                        if(response == JOptionPane.YES_OPTION) {
                            pathFile.delete();
                            new PathCreator(true, exportPath, pathDescriptionValue.getText()).createPathByTrackPoints(waypointList);
                        }
                    } else {
                        new PathCreator(true, exportPath, pathDescriptionValue.getText()).createPathByTrackPoints(waypointList);
                    }
                    PathExportDialog.this.setVisible(false);
                }
            }
        });
        cancelButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                PathExportDialog.this.setVisible(false);
            }
        });
        pack();
    }

    // Fills waypointList with points spaced more than dist apart and returns its size.
    private int getSizeByMinDistance(float dist) {
        // Clearing first means each call replaces the previous result that the OK button would
        // export.
        waypointList.clear();
        // A copy, not validPoints itself, so the next clear() leaves validPoints whole.
        if(validPoints.size() <= 2) {
            waypointList.addAll(validPoints);
            // When lastPoint is set this branch is reached with three starting points: two remain
            // after the split and all three are returned whatever dist is.
            if(lastPoint != null)
                waypointList.add(lastPoint);
            return waypointList.size();
        }

        // The threshold is scaled by getDistanceUnit(), and each point below contributes
        // getDistance()/10 to the running sum it is compared with.
        float unitDistance = (float)(dist * Global.settings.getDistanceUnit());
        waypointList.add(validPoints.get(0));

        TKLTrackPoint currentPoint;
        float pointDistance = 0;
        // The loop stops before the final element of validPoints, so the list ends with lastPoint
        // alone.
        for(int i=1; i<validPoints.size()-1; i++) {
            currentPoint = validPoints.get(i);
            // Distance accumulates since the last kept point: with a threshold of 100 and 30 per
            // point the sums run 30, 60, 90, 120, so the fourth point is kept and the sum resets
            // to 0.
            pointDistance += currentPoint.getDistance()/10.0F;
            // Strict comparison: a sum exactly equal to the threshold does not keep the point.
            if (pointDistance > unitDistance) {
                waypointList.add(currentPoint);
                pointDistance = 0;
            }
        }

        if(lastPoint != null)
            waypointList.add(lastPoint);

        System.out.println("size = " + waypointList.size());
        return waypointList.size();
    }

    private JButton okButton;
    private JButton cancelButton;
    private JLabel workoutTitleLabel;
    private JLabel pathDescriptionLabel;
    private JLabel sliderDistanceLabel;
    private JLabel unitLabel;
    private JLabel sliderWaypointLabel;
    private JPanel borderPanel;
    private JSlider distanceSlider;
    private JSlider waypointSlider;
    private JTextField workoutTitleValue;
    private JTextField pathDescriptionValue;
    private JTextField minDistanceValue;
    private JTextField numberOfWaypointValue;
}
