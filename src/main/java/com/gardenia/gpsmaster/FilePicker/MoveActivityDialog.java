/*
 * Lets the user pick a destination from a one-column table of the subfolders ending in ".act"
 * under the workout user path, headed by a default entry when a last activity is set, and moves
 * the file named by Global.filePickerSelectedFile there with File.renameTo. The table model builds
 * its rows once, at construction, from a directory listing. The move listener indexes that same
 * array with the selected row, so row order and array order must match. The constructor centres
 * the dialog only after initComponents has run pack(). Success or cancel hides the dialog; a
 * failed rename keeps it open with an error message.
 */
package com.gardenia.gpsmaster.FilePicker;

import com.gardenia.divemaster.core.Global;

import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileFilter;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

public class MoveActivityDialog extends JDialog {
    /**
     * getWidth and getHeight are zero until pack() inside initComponents has sized the dialog, so
     * centring must follow it; a 400x300 dialog on a 1920x1040 usable area lands at (760, 370).
     */
    public MoveActivityDialog(Frame parent, boolean sModal) {
        super(parent, sModal);
        initComponents();
        GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
        int x = (ge.getMaximumWindowBounds().width-this.getWidth())/2;
        int y = (ge.getMaximumWindowBounds().height-this.getHeight())/2;
        this.setLocation(x, y);
    }
    
    private void initComponents() {
        destinationLabel = new JLabel();
        activityScrollPane = new JScrollPane();
        activityTable = new JTable();
        moveButton = new JButton();
        cancelButton = new JButton();

        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

        destinationLabel.setText(Global.resourceBundle.getString("MESSAGE_DESTINATION_ACTIVITY"));

        // The model reads the folder listing in its field initializers; the local stays
        // effectively final so the move listener below can capture it.
        ActivityTableModel tableModel = new ActivityTableModel();
        activityTable.setModel(tableModel);
        activityScrollPane.setViewportView(activityTable);
        // Single selection makes getSelectedRow name the one destination the move listener uses.
        activityTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        moveButton.setText(Global.resourceBundle.getString("MESSAGE_MOVE_ACTIVITY"));

        cancelButton.setText(Global.resourceBundle.getString("DIALOG_OPTION_CANCEL"));

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                    .add(GroupLayout.TRAILING, activityScrollPane, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE)
                    .add(GroupLayout.TRAILING, destinationLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(layout.createSequentialGroup()
                        .add(moveButton)
                        .addPreferredGap(LayoutStyle.RELATED, 102, Short.MAX_VALUE)
                        .add(cancelButton)))
                .addContainerGap())
        );
        // The table keeps a fixed height of 211 while the gap above it absorbs any extra vertical
        // space.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(destinationLabel)
                .addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(activityScrollPane, GroupLayout.PREFERRED_SIZE, 211, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(moveButton)
                    .add(cancelButton))
                .addContainerGap())
        );
        moveButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                // A row must be selected; getSelectedRow() returns -1 when none is.
                if (activityTable.getSelectedRow() < 0)
                    return;
                // No row sorter is installed, so the view row equals the index into activityList,
                // the array the model's rows were copied from.
                String destination = tableModel.activityList[activityTable.getSelectedRow()];
                File file = new File(Global.filePickerSelectedFile);
                // The default entry puts the file straight under the workout root: its absolute
                // path with every occurrence of the getWorkoutUserPath(true) string removed,
                // appended after a separator.
                if(destination.equals("<" + Global.resourceBundle.getString("CONFIGURATION_VIEW_DEFAULT") + ">")) {
                    destination = Global.settings.getWorkoutUserPath(false) + "/" + file.getAbsolutePath().replace(Global.settings.getWorkoutUserPath(true), "");
                } else {
                    // A named entry adds its folder: base "/w", pick "bike" and remainder "/x.tkl"
                    // give "/w/bike.act//x.tkl".
                    destination = Global.settings.getWorkoutUserPath(false) + "/" + destination + ".act" + "/" + file.getAbsolutePath().replace(Global.settings.getWorkoutUserPath(true), "");
                }

                // Collapses the doubled separators left by the concatenation, so the example above
                // becomes "/w/bike.act/x.tkl".
                destination = destination.replace("//", "/");                
                // renameTo does not create directories, so the destination's parent is made first;
                // if mkdirs fails, renameTo returns false and the error message shows.
                File output = new File(destination).getParentFile();
                System.out.println(output.getAbsolutePath() );
                if(!output.exists()) 
                    output.mkdirs();
                
                // renameTo reports failure by returning false rather than throwing, so this branch
                // is the only error handling for the move.
                if(file.renameTo(new File(destination))) {
                    JOptionPane.showMessageDialog(MoveActivityDialog.this, Global.resourceBundle.getString("MESSAGE_PROCESS_COMPLETED"), Global.resourceBundle.getString("DIALOG_MESSAGE"), JOptionPane.INFORMATION_MESSAGE);
                    MoveActivityDialog.this.setVisible(false);
                } else {
                    JOptionPane.showMessageDialog(MoveActivityDialog.this, Global.resourceBundle.getString("MESSAGE_MOVE_FILE_ERROR"), Global.resourceBundle.getString("DIALOG_MESSAGE"), JOptionPane.INFORMATION_MESSAGE);                                    
                }
            }
        });
        
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                MoveActivityDialog.this.setVisible(false);
            }
        });
        pack();
    }
    
    /**
     * Read-only single-column model whose rows are the names from getActivityList, fixed when the
     * model is created; nothing here rescans the folder later.
     */
    class ActivityTableModel extends AbstractTableModel {
        private String[] columnNames = {Global.resourceBundle.getString("BUTTON_ACTIVITY"),
                                         };
        
        /**
         * Field initializers run in textual order, so activityList must stay above data, which
         * sizes itself from activityList.length; the constructor then copies each name into column
         * 0.
         */
        String[] activityList = getActivityList();        

        private Object[][] data = new Object[activityList.length][1];
                
        public ActivityTableModel() {
            for(int i=0; i<activityList.length; i++) {
                data[i][0] = activityList[i];
            }
        }

        public String getColumnName(int col) {
            return columnNames[col];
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
        
        private String[] getActivityList() {
            File root = new File(Global.settings.getWorkoutUserPath(false));
            // Keeps only directories whose absolute path ends in ".act"; listFiles gives no
            // particular order, so row order follows the file system.
            File[] userFolders = root.listFiles(new FileFilter() {
                public boolean accept(File file) {
                    if(file.isDirectory() && file.getAbsolutePath().endsWith(".act"))
                        return true;
                    else return false;
                }
            });
            // Sized to the number of folders. When a last activity is set, slot 0 holds the
            // default entry and the other folders fill from slot 1. That activity's own folder is
            // skipped, and the list is cut to the entries filled.
            String[] activityList = new String[userFolders.length];
            String activity = Global.settings.getLastActivity();
            if(!activity.equals("")) {
                activityList = new String[userFolders.length + 1];
                activityList[0] = "<" + Global.resourceBundle.getString("CONFIGURATION_VIEW_DEFAULT") + ">";

                // j is the index of the last filled slot: for folders run.act, bike.act and
                // swim.act with last activity "bike.act", the array has 4 slots, run and swim fill
                // slots 1 and 2, j ends at 2 and copyOf keeps 3 entries.
                int j = 0;
                String act;
                for(int i=0; i<userFolders.length; i++) {
                    act = userFolders[i].getName();
                    // The comparison is against the full folder name, ".act" included, so only a
                    // folder whose name equals the setting exactly is left out.
                    if(!activity.equals(act)) {
                        j ++;
                        activityList[j] = act.replace(".act", "");
                    }
                }

                return java.util.Arrays.copyOf(activityList, j + 1);

            } else {
                // Without a last activity there is no default entry, and each folder fills its own
                // slot in listing order.
                for(int i=0; i<userFolders.length; i++) {
                    activityList[i] = userFolders[i].getName().replace(".act", "");
                }
                return activityList;
            }       
        }                
    }

    private JTable activityTable;
    private JButton cancelButton;
    private JLabel destinationLabel;
    private JScrollPane activityScrollPane;
    private JButton moveButton;
}
