/*
 * Pop-up menu offering dive details, export and delete for the file selected in the file picker.
 * Each menu item carries an action command from DiveMaster_Commands. actionPerformed matches that
 * command string to open DiveDetailsDialog, start DiverMasterExportFile, or run the delete
 * confirmation. Deletion works on the path held in Global.filePickerSelectedFile and then
 * refreshes the summary table and both graph views.
 */
package com.gardenia.gpsmaster.FilePicker;

import com.gardenia.divemaster.core.Global;
import com.gardenia.gpsmaster.fileHandler.DiverMasterExportFile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

public class FilePickerPopup extends JPopupMenu implements ActionListener
{
    String[] Commands = new String [] {
                        "showGps",      //0
                        "showLap",      //1
                        "savePath",     //2
                        "export",       //3
                        "moveActivity", //4
                        "deleteFile"};  //5
    String[] DiveMaster_Commands = new String [] {
                        "ShowDetail",      //0
                        "DiveExport",      //1
                        "deleteFile"};     //2   

    public FilePickerPopup() {
        JMenuItem mi;

        // Items are added in the order of DiveMaster_Commands, and each item's action command is
        // the string that actionPerformed compares against.
        mi = new JMenuItem(Global.resourceBundle.getString("FILE_TREE_POPUP_DIVE_DETAILS"));
        mi.addActionListener(this);
        mi.setActionCommand(DiveMaster_Commands[0]);
        add(mi);

        mi = new JMenuItem(Global.resourceBundle.getString("FILE_TREE_POPUP_EXPORT"));
        mi.addActionListener(this);
        mi.setActionCommand(DiveMaster_Commands[1]);
        add(mi);

        addSeparator();
        mi = new JMenuItem(Global.resourceBundle.getString("FILE_TREE_POPUP_DELETE_FILE"));
        mi.addActionListener(this);
        mi.setActionCommand(DiveMaster_Commands[2]);
        add(mi);

        setOpaque(true);
        // The pop-up is painted as a lightweight component inside the owning window rather than in
        // a separate heavyweight window.
        setLightWeightPopupEnabled(true);
    }

    public void actionPerformed(ActionEvent ae) {
        String actionCommand = ae.getActionCommand();

        // Commands are compared with equals on the string taken from the same array, so changing
        // an entry in DiveMaster_Commands changes both the menu item and its branch together.
        if(actionCommand.equals(DiveMaster_Commands[0])) {
            new DiveDetailsDialog(Global.mainFrame,true);
        } else
        if(actionCommand.equals(DiveMaster_Commands[1])) {
            new DiverMasterExportFile();
        } else
        if(actionCommand.equals(DiveMaster_Commands[2])) {
            DeleteWorkoutDialog();
        }
    }

    /**
     * Expects Global.filePickerSelectedFile to hold a path; if it is null, new File throws
     * NullPointerException.
     */
    private void DeleteWorkoutDialog() {
        int response = JOptionPane.showConfirmDialog(
                                   this.getParent(),
                                   Global.resourceBundle.getString("MESSAGE_CONFIRM_DELETE"),
                                   "Message",
                                   JOptionPane.YES_NO_OPTION,
                                   JOptionPane.WARNING_MESSAGE);

        // Any answer other than YES, including closing the dialog, leaves the files and the views
        // untouched.
        if (response == JOptionPane.YES_OPTION){
            File file = new File(Global.filePickerSelectedFile);
            if (file.exists())
                file.delete();
            
            //check if note exist then remove it
            String NoteFile  = Global.filePickerSelectedFile.replace(".dive", ".note");
            File notefile = new File(NoteFile);
            if (notefile.exists())
                notefile.delete();
            
            // Clears the selection first, then empties all three views before reloading any of
            // them, so each view rebuilds its list after the files are gone.
            Global.filePickerSelectedFile = null;
            Global.summaryTable.ClearDiveList();
            Global.dailyGraphView.ClearDiveList();
            Global.individualGraphView.ClearDiveList();
            
            Global.summaryTable.ReloadAll();
            Global.dailyGraphView.ReloadAll();
            Global.individualGraphView.ReloadAll();
        }
    }
}
