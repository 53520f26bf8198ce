/*
 * Modal dialog that lists waypoints in a table and saves them as a path under a description the
 * user types. Only the name column can be edited, and edits are written straight into the PthPoint
 * objects of the list the caller passed in. On save, PathCreator writes the file either to the
 * path library or to a slot in the watch-path array held in Global.settings. When the destination
 * already exists, the user is asked before anything is deleted or written. The setting argument
 * chooses the slot used when the destination is not yet among the watch paths.
 */
package com.gardenia.gpsmaster.PathManager;

import com.gardenia.divemaster.core.Global;
import com.gardenia.gpsmaster.fileHandler.PathCreator;

import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

public class SavePathDialog extends JDialog {

    private ArrayList<PthPoint> waypoints;
    private JButton cancelButton;
    private JRadioButton currentPathButton;
    private JScrollPane waypointsScrollPane;
    private JLabel pathDescriptionText;
    private JTextField pathDescriptionValue;
    private JRadioButton pathLibraryButton;
    private ButtonGroup saveLocationGroup;
    private JPanel saveLocationPanel;
    private JButton saveExitButton;
    private JTable waypointsTable;

    /**
     * pthpts is kept by reference, not copied, and setting is an index into the watch-path array.
     */
    public SavePathDialog(JDialog parent, boolean modal, ArrayList<PthPoint> pthpts, final int setting) {
        super(parent, modal);
        this.waypoints = pthpts;
        initComponents(setting);
        // Centering works only because initComponents has already called pack. Before pack, the
        // width and height are 0, and the dialog would be offset from the centre.
        final GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
        final int x = (ge.getMaximumWindowBounds().width - this.getWidth()) / 2;
        final int y = (ge.getMaximumWindowBounds().height - this.getHeight()) / 2;
        this.setLocation(x, y);
    }

    private void initComponents(final int setting) {
        waypointsScrollPane = new JScrollPane();
        waypointsTable = new JTable();
        pathDescriptionText = new JLabel();
        pathDescriptionValue = new JTextField();
        saveLocationPanel = new JPanel();
        pathLibraryButton = new JRadioButton();
        currentPathButton = new JRadioButton();
        cancelButton = new JButton();
        saveExitButton = new JButton();
        // The button group makes the two locations mutually exclusive. The library button starts
        // selected, so one of the save branches is chosen from the start.
        saveLocationGroup = new ButtonGroup();
        saveLocationGroup.add(pathLibraryButton);
        saveLocationGroup.add(currentPathButton);
        pathLibraryButton.setSelected(true);
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        // The model wraps the same list this dialog received, so renames in the table change the
        // caller's PthPoints, and PathCreator later receives that list.
        final WayPointTableModel waypointModel = new WayPointTableModel(waypoints);
        waypointsTable.setModel(waypointModel);
        waypointsScrollPane.setViewportView(waypointsTable);
        pathDescriptionText.setHorizontalAlignment(SwingConstants.CENTER);
        pathDescriptionText.setText(Global.resourceBundle.getString("DIALOG_PATH_DESCRIPTION"));
        saveLocationPanel.setBorder(BorderFactory.createTitledBorder(Global.resourceBundle.getString("DIALOG_SAVE_LOCATION")));
        pathLibraryButton.setText(Global.resourceBundle.getString("DIALOG_PATH_LIBRARY"));
        currentPathButton.setText(Global.resourceBundle.getString("DIALOG_CURRENT_PATH"));
        final GroupLayout saveLocationPanelLayout = new GroupLayout(saveLocationPanel);
        saveLocationPanel.setLayout(saveLocationPanelLayout);
        // Places both radio buttons on one row with a stretching gap between them and a fixed
        // 124-pixel gap after the second button.
        saveLocationPanelLayout.setHorizontalGroup(
            saveLocationPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(saveLocationPanelLayout.createSequentialGroup()
            .addContainerGap()
            .add(pathLibraryButton)
            .addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .add(currentPathButton)
            .add(124, 124, 124))
            );
        saveLocationPanelLayout.setVerticalGroup(
            saveLocationPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(saveLocationPanelLayout.createSequentialGroup()
            .add(saveLocationPanelLayout.createParallelGroup(GroupLayout.BASELINE)
            .add(pathLibraryButton)
            .add(currentPathButton))
            .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
            );
        cancelButton.setText(Global.resourceBundle.getString("DIALOG_OPTION_CANCEL"));
        saveExitButton.setText(Global.resourceBundle.getString("SETTING_SAVE_EXIT"));
        // Cancel only hides the dialog. Any names already edited in the table stay changed in the
        // caller's list.
        cancelButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent evt) {
                SavePathDialog.this.setVisible(false);
            }
        });
        saveExitButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(final ActionEvent evt) {
                final String pathDescription = pathDescriptionValue.getText();
                // An empty description shows a message and leaves the dialog open. Any other text
                // passes straight to PathCreator to form the destination path.
                if (pathDescription.length() > 0) {
                    if (pathLibraryButton.isSelected()) {
                        final PathCreator pathCreator = new PathCreator(true, null, pathDescription);
                        final File destFile = new File(pathCreator.getDestinationPath());
                        if (destFile.exists()) {
                            final int response = JOptionPane.showConfirmDialog(SavePathDialog.this, Global.resourceBundle.getString("MESSAGE_OVERWRITE_FILE"), null, JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
                            // 0 is JOptionPane.YES_OPTION. Answering No or closing the prompt
                            // writes nothing, yet the dialog still hides at the end of the
                            // handler.
                            if (response == 0) {
                                destFile.delete();
                                pathCreator.createPathStream(waypointModel.getWaypoints());
                            }
                        } else {
                            pathCreator.createPathStream(waypointModel.getWaypoints());
                        }
                    } else if (currentPathButton.isSelected()) {
                        final PathCreator pathCreator = new PathCreator(false, null, pathDescription);
                        // Arrays.asList returns a view backed by paths, so later writes to
                        // paths[slot] are also seen through pathList. The array is handed back to
                        // the settings with setWatchPaths.
                        final String[] paths = Global.settings.getWatchPaths();
                        final List<String> pathList = Arrays.asList(paths);
                        // contains uses String.equals, so only an exact match of the destination
                        // path counts as already watched.
                        if (pathList.contains(pathCreator.getDestinationPath())) {
                            final int response = JOptionPane.showConfirmDialog(SavePathDialog.this, Global.resourceBundle.getString("MESSAGE_OVERWRITE_FILE"), null, JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
                            if (response == 0) {
                                final int slot = pathList.indexOf(pathCreator.getDestinationPath());
                                final File destFile = new File(pathCreator.getDestinationPath());
                                if (destFile.exists()) {
                                    // The slot that held this path is blanked and the array stored
                                    // before the old file is deleted, then refilled once the new
                                    // file is written.
                                    paths[slot] = "";
                                    Global.settings.setWatchPaths(paths);
                                    destFile.delete();
                                }
                                // The slot is refilled after writing in every case. It was blanked
                                // only if the old file existed.
                                pathCreator.createPathStream(waypointModel.getWaypoints());
                                paths[slot] = pathCreator.getDestinationPath();
                                Global.settings.setWatchPaths(paths);
                            }
                        } else {
                            // setting must be a valid index into paths, or this throws
                            // ArrayIndexOutOfBoundsException. Whatever path that slot held is
                            // replaced without a prompt. The new array is stored only after the
                            // file has been written.
                            paths[setting] = pathCreator.getDestinationPath();
                            pathCreator.createPathStream(waypointModel.getWaypoints());
                            Global.settings.setWatchPaths(paths);
                        }
                    }
                    // Reached for both locations, including when the user declined to overwrite.
                    SavePathDialog.this.setVisible(false);
                } else {
                    JOptionPane.showMessageDialog(SavePathDialog.this, Global.resourceBundle.getString("DIALOG_ENTER_PATH_DESCRIPTION"));
                }
            }
        });
        final GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // One column: the table, then the description label and field side by side at fixed widths
        // of 238 and 244, then the location panel, then the two buttons.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
            .addContainerGap()
            .add(layout.createParallelGroup(GroupLayout.LEADING)
            .add(saveLocationPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .add(layout.createSequentialGroup()
            .add(pathDescriptionText, GroupLayout.PREFERRED_SIZE, 238, GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(LayoutStyle.RELATED)
            .add(pathDescriptionValue, GroupLayout.PREFERRED_SIZE, 244, GroupLayout.PREFERRED_SIZE))
            .add(GroupLayout.TRAILING, layout.createSequentialGroup()
            .add(saveExitButton, GroupLayout.PREFERRED_SIZE, 241, GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(LayoutStyle.RELATED)
            .add(cancelButton, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
            .add(GroupLayout.TRAILING, waypointsScrollPane))
            .addContainerGap())
            );
        // The table's scroll pane prefers a height of 410 with no maximum, so it takes any extra
        // height while the other rows keep their preferred sizes.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
            .addContainerGap()
            .add(waypointsScrollPane, GroupLayout.DEFAULT_SIZE, 410, Short.MAX_VALUE)
            .addPreferredGap(LayoutStyle.RELATED)
            .add(layout.createParallelGroup(GroupLayout.LEADING, false)
            .add(pathDescriptionValue)
            .add(pathDescriptionText, GroupLayout.PREFERRED_SIZE, 28, GroupLayout.PREFERRED_SIZE))
            .addPreferredGap(LayoutStyle.RELATED)
            .add(saveLocationPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(LayoutStyle.RELATED)
            .add(layout.createParallelGroup(GroupLayout.BASELINE)
            .add(cancelButton)
            .add(saveExitButton))
            .addContainerGap())
            );
        pack();
    }

    /**
     * Builds the displayed text for every cell once, at construction. Afterwards only the name
     * column changes, through setValueAt.
     */
    private static class WayPointTableModel extends AbstractTableModel {

        private final String[] columnNames;
        private ArrayList<PthPoint> waypoints;
        Object[][] data;

        {
            // An instance initializer runs before the constructor body, so columnNames is already
            // set when the constructor sizes data from its length.
            columnNames = new String[]{Global.resourceBundle.getString("DIALOG_ITEM"), Global.resourceBundle.getString("DIALOG_PATH_NAME"), Global.resourceBundle.getString("DIALOG_LONGITUDE"), Global.resourceBundle.getString("DIALOG_LATITUDE")};
        }

        private WayPointTableModel(final ArrayList<PthPoint> pthpts) {
            super();
            this.waypoints = pthpts;
            final int waypointNumber = pthpts.size();
            data = new Object[waypointNumber][columnNames.length];
            for (int i = 0; i < waypointNumber; i++) {
                final PthPoint point = waypoints.get(i);
                // Items are numbered from 1. An unnamed point is shown with a generated name, for
                // example "Waypt03" for the third row. That name is for display only; the PthPoint
                // keeps its empty name unless the user edits it.
                data[i][0] = i+1;
                if (point.getName() != null && !point.getName().equals("")) {
                    data[i][1] = point.getName();
                } else {
                    data[i][1] = new StringBuilder("Waypt").append(String.format("%02d", i+1)).toString();
                }
                // Seven decimals match the 1/10000000-degree resolution of the file format. The
                // default locale decides the decimal separator, which is a comma in some locales.
                data[i][2] = String.format(Locale.getDefault(), "%.7f", point.getLongitude());
                data[i][3] = String.format(Locale.getDefault(), "%.7f", point.getLatitude());
            }
        }

        @Override
        public int getRowCount() {
            // The row count follows the live list size, while the cell text comes from the data
            // array built at construction.
            return waypoints.size();
        }

        @Override
        public int getColumnCount() {
            return columnNames.length;
        }

        @Override
        public String getColumnName(final int columnIndex) {
            return columnNames[columnIndex];
        }

        @Override
        public boolean isCellEditable(final int rowIndex, final int columnIndex) {
            // Only column 1, the waypoint name, can be edited.
            if (columnIndex == 1) {
                return true;
            } else {
                return false;
            }
        }

        @Override
        public void setValueAt(Object aValue, final int rowIndex, final int columnIndex) {
            // The value is cast to String, which is what the table's default text editor supplies.
            // Names are cut to 10 characters to fit the 10-byte name field written by
            // getPthPointStream, so "Harbour Entrance" becomes "Harbour En".
            String wpName = (String) aValue;
            if (wpName.length() > 10) {
                wpName = wpName.substring(0, 10);
            }
            data[rowIndex][columnIndex] = wpName;
            // Updating the shared PthPoint as well as the display array is what carries the new
            // name into the saved file.
            waypoints.get(rowIndex).setName(wpName);
        }

        @Override
        public Object getValueAt(final int rowIndex, final int columnIndex) {
            return data[rowIndex][columnIndex];
        }

        private ArrayList<PthPoint> getWaypoints() {
            return waypoints;
        }
    }
}
