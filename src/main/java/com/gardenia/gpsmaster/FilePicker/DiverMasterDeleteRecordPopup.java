/*
 * Deletes one dive record and its note, at the table row the popup was opened on, from the file
 * chosen in the file picker. A click saves the open note, deletes both records, then rereads the
 * shared dive list from that file. It then refreshes the summary table and both graph views, or
 * clears them if no dive is left.
 */
package com.gardenia.gpsmaster.FilePicker;

import com.gardenia.divemaster.core.Global;
import com.gardenia.divemaster.divedata.tagDive;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class DiverMasterDeleteRecordPopup extends JPopupMenu implements ActionListener {

	String[] DiveMaster_Commands = {"deleteFile"};
	/** The table row the popup was opened on. */
	private final int row;
	
	/**
	 * The row is fixed here, so each popup deletes only the row it was built for. The item's
	 * action command routes its click back to actionPerformed.
	 */
	public DiverMasterDeleteRecordPopup(int row) {
        
		this.row = row;
		JMenuItem mi = new JMenuItem(Global.resourceBundle.getString("FILE_TREE_POPUP_DELETE_SINGLE_RECORD"));
		
        mi.addActionListener(this);
		mi.setActionCommand(DiveMaster_Commands[0]);
        add(mi);
        
        setOpaque(true);
        setLightWeightPopupEnabled(true);        
    }

    public void actionPerformed(ActionEvent ae) {
        String actionCommand = ae.getActionCommand();

		if( actionCommand.equals(DiveMaster_Commands[0])){
			// The note typed for the dive shown goes to its own slot before the slots move up.
			Global.summaryTable.SaveLastActivateNoteRecord();
			// Delete the dive record
			Global.diveHandler.DeleteSingleDiveRecord(Global.filePickerSelectedFile, row);
			// The note is deleted at the same row index as the dive, so the two record lists stay
			// aligned.
			Global.diveHandler.DeleteSingleNoteRecord(Global.filePickerSelectedFile, row);
			
			// Reload dive list from the file
			Global.diveHandler.pdiveList.clear();
			// The shared list is emptied and refilled from the file so the views below see the
			// records left after the deletion.
			Global.diveHandler.ReadDiveFile(Global.filePickerSelectedFile, Global.diveHandler.pdiveList);
			ArrayList<tagDive> dive_list = Global.diveHandler.pdiveList;
			
			// Refresh UI with current dive list
			if(dive_list.size() > 0){
				Global.summaryTable.reloadData(dive_list);
				Global.dailyGraphView.UpdateLabelsValue(dive_list);	
				Global.dailyGraphView.UpdateGraphCurves(dive_list);
				// Index 0 is shown because the table selection is reset to the first dive just
				// after.
				Global.individualGraphView.UpdateLabelsValue(dive_list, 0);
				Global.individualGraphView.UpdateGraphCurves(dive_list, 0);
				
				Global.summaryTable.ResetTableSelectionRow();
				Global.summaryTable.lastSelectedIndex = 0;
			}
			else if(dive_list.size() == 0){

				// With no dive left, each view is cleared and reloaded rather than handed an empty
				// list.
				Global.summaryTable.ClearDiveList();
				Global.summaryTable.ReloadAll();
				Global.dailyGraphView.ClearDiveList();
				Global.dailyGraphView.ReloadAll();
				Global.individualGraphView.ClearDiveList();
				Global.individualGraphView.ReloadAll();
			}
		}
	}

}
