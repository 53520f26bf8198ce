/*
 * Lets the user pick one .actj file from the activity library folder in a Swing open dialog.
 */
package com.gardenia.gpsmaster.fileHandler;

import com.gardenia.divemaster.core.Constants;
import com.gardenia.divemaster.core.Global;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

public class actjReader {
	private Component parent;
	
	public actjReader(Component parent){
		this.parent = parent;
	}
	
	/**
	 * Returns the chosen file, or a File with an empty path when the dialog is cancelled or
	 * closed, so callers must check for that case.
	 */
	public static File readfile() {
		
		File selectedFile = new File("");
		
		JFileChooser chooser = new JFileChooser(Global.settings.getWorkoutUserPath(false)+Constants.GPS_MASTER_ACTIVITY_LIBRARY_FOLDER);			
	    // Only the actj filter is offered, so files of any other type are hidden.
	    chooser.setAcceptAllFileFilterUsed(false);
		
		FileNameExtensionFilter filter = new FileNameExtensionFilter(
			    Global.resourceBundle.getString("FILE_CHOOSER_ACT_COMMENT"), "actj");		    
		    
		chooser.setFileFilter(filter);
		
	    int returnVal = chooser.showOpenDialog(Global.mainFrame);
	    if (returnVal == JFileChooser.APPROVE_OPTION) {
	      	
	    	selectedFile = chooser.getSelectedFile();
	       }
	    
	    System.out.println(selectedFile);
		return selectedFile;
		
	}
	
	
}
