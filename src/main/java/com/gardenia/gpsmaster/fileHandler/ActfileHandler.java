/*
 * Saves and restores one of five data-view preference slots as a ".actj" file in the activity
 * library folder. actfilecreate builds a 64-byte header and appends the chosen slot's preference
 * bytes. It names the file after the matching row of WatchConfigurationDialog.activityTable and
 * asks before overwriting. actfileread takes a file from actjReader.readfile() and copies 9 bytes
 * from offset 64 back into the slot. It then puts the file-name prefix into the same table row, so
 * the column argument must mean the same slot and row in both methods.
 */
package com.gardenia.gpsmaster.fileHandler;

import com.gardenia.divemaster.core.Constants;
import com.gardenia.divemaster.core.Global;
import com.gardenia.divemaster.menu.WatchConfigurationDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

public class ActfileHandler {
	
	
	/**
	 * Writes the header plus the preference of slot column (0 to 4) to "<row
	 * name>_customerset.actj"; the header's offset byte tells readers where the data view begins.
	 */
	public static void actfilecreate(int column){
		 
		  // Starts at 0, which equals JOptionPane.YES_OPTION, so when the target file does not
		  // exist no dialog is shown and the write goes ahead.
		  int response = 0;
		  
		  System.out.println("File Write");
			File dir = new File(Global.settings.getWorkoutUserPath(false) + Constants.GPS_MASTER_ACTIVITY_LIBRARY_FOLDER); // file path
			// Creates the folder and any missing parents so the FileOutputStream below has a
			// directory to write into.
			if (dir.exists() == false) dir.mkdirs();
			System.out.println(dir);
		
		//write header of activity file
       	ByteArrayOutputStream byteStream = new ByteArrayOutputStream(128);
       	
       	try
		{
			//header name
			String actHeader = Constants.ACT_FILE_HEADER;
			byteStream.write(actHeader.getBytes());
			
			//pad header name to 48 bytes
			byteStream.write(new byte[48 - actHeader.length()]);
			
			// After the name is padded to 48 bytes, these 4 zero bytes fill offsets 48 to 51. The
			// offset byte 64 then sits at 52, and 11 zero bytes fill 53 to 63, giving 48+4+1+11 =
			// 64 header bytes.
			byteStream.write(new byte[4]);
			
			//offset where the data view starts
			byteStream.write(64);
			
			
			//padding up to the 64-byte header end
			
			byteStream.write(new byte[11]);
			
			//Data view
			switch (column) {
			// Only the selected slot's preference is appended at offset 64; actfileread later
			// copies exactly 9 bytes from there.
			case 0:byteStream.write(Global.settings.getDataViewPreference(
					Global.settings.ID_DATAVIEW_1));break;
			case 1:byteStream.write(Global.settings.getDataViewPreference(
					Global.settings.ID_DATAVIEW_2));break;
			case 2:byteStream.write(Global.settings.getDataViewPreference(
					Global.settings.ID_DATAVIEW_3));break;
			case 3:byteStream.write(Global.settings.getDataViewPreference(
					Global.settings.ID_DATAVIEW_4));break;
			case 4:byteStream.write(Global.settings.getDataViewPreference(
					Global.settings.ID_DATAVIEW_5));break;
			}
			
			
		} catch (Exception e)
		{
			// Errors are only printed; the method still goes on to write whatever the buffer
			// holds.
			e.printStackTrace();
		}
       	
       	//create file
       	
       	File fout = new File("");

		// The name comes from column 0 of the table row equal to column. For example, a row named
		// "Run" gives "Run_customerset.actj" inside the activity library folder.
		switch (column) {
		case 0:fout = new File(Global.settings.getWorkoutUserPath(false) + Constants.GPS_MASTER_ACTIVITY_LIBRARY_FOLDER+WatchConfigurationDialog.activityTable.getValueAt(0, 0).toString() + "_customerset.actj");break;
		case 1:fout = new File(Global.settings.getWorkoutUserPath(false) + Constants.GPS_MASTER_ACTIVITY_LIBRARY_FOLDER+WatchConfigurationDialog.activityTable.getValueAt(1, 0).toString() + "_customerset.actj");break;
		case 2:fout = new File(Global.settings.getWorkoutUserPath(false) + Constants.GPS_MASTER_ACTIVITY_LIBRARY_FOLDER+WatchConfigurationDialog.activityTable.getValueAt(2, 0).toString() + "_customerset.actj");break;
		case 3:fout = new File(Global.settings.getWorkoutUserPath(false) + Constants.GPS_MASTER_ACTIVITY_LIBRARY_FOLDER+WatchConfigurationDialog.activityTable.getValueAt(3, 0).toString() + "_customerset.actj");break;
		case 4:fout = new File(Global.settings.getWorkoutUserPath(false) + Constants.GPS_MASTER_ACTIVITY_LIBRARY_FOLDER+WatchConfigurationDialog.activityTable.getValueAt(4, 0).toString() + "_customerset.actj");break;
		}
		
		
		
		if (fout.exists())
		{
			// Only an existing file triggers the prompt; any answer other than Yes, including
			// closing the dialog, returns without writing.
			response = JOptionPane.showConfirmDialog(Global.mainFrame,
					fout + "\n" + Global.resourceBundle.getString("MESSAGE_OVERWRITE_FILE"), null, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
		}
		
		if (response != JOptionPane.YES_OPTION)
			return;

		try
		{
			FileOutputStream fos = new FileOutputStream(fout);
			fos.write(byteStream.toByteArray());
			fos.close();
		} catch (Exception ex)
		{
			// Write failures are logged at SEVERE under the logger named for PathCreator, not this
			// class.
			Logger.getLogger(PathCreator.class.getName()).log(Level.SEVERE, null, ex);
		}

		
		return;
	  }
	  
	
	/**
	 * Loads a file chosen through actjReader.readfile() into slot column, updating both the stored
	 * preference and the table row label.
	 */
	public static void actfileread(int column){
		
		//input the actj file
		//read the file and extract the data view stored after the 64-byte header
		
		 File activityFile = actjReader.readfile();
		try
		{
			FileInputStream fis = new FileInputStream(activityFile);
			// file read
			byte input[] = new byte[fis.available()];
			fis.read(input);
			
			// Holds the 9 bytes at offset 64, just past the header actfilecreate writes, so the
			// file needs at least 64 + 9 = 73 bytes.
			byte form[] = new byte[9];
			
			//Data view extraction
			
			System.arraycopy(input, 64, form, 0, 9);
			
			
			fis.close();
			
			
					
			
			//data view assignment
			String activityName = "";
			// Takes the text before the first '_', undoing actfilecreate's naming:
			// "Run_customerset.actj" gives "Run". A name that itself contains '_' is cut at its
			// first underscore.
			activityName = activityFile.getName().substring(0, activityFile.getName().indexOf("_"));//activity name
			// The same column picks both the preference slot and the table row, keeping each data
			// view paired with its label.
			switch (column) {
			case 0:Global.settings.setDataViewPreference(Global.settings.ID_DATAVIEW_1,form);WatchConfigurationDialog.activityTable.setValueAt(activityName,0,0);break;//data view
			case 1:Global.settings.setDataViewPreference(Global.settings.ID_DATAVIEW_2,form);WatchConfigurationDialog.activityTable.setValueAt(activityName,1,0);break;
			case 2:Global.settings.setDataViewPreference(Global.settings.ID_DATAVIEW_3,form);WatchConfigurationDialog.activityTable.setValueAt(activityName,2,0);break;
			case 3:Global.settings.setDataViewPreference(Global.settings.ID_DATAVIEW_4,form);WatchConfigurationDialog.activityTable.setValueAt(activityName,3,0);break;
			case 4:Global.settings.setDataViewPreference(Global.settings.ID_DATAVIEW_5,form);WatchConfigurationDialog.activityTable.setValueAt(activityName,4,0);break;
			}
			
				
			
		} catch (FileNotFoundException e)
		{
			// A missing file only prints this message; settings and the table stay unchanged.
			System.out.println(" does not exists!");
		} catch (IOException e)
		{
			e.printStackTrace();
		}
		 
		 
	}
}
