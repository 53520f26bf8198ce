/*
 * Builds the application's main menu bar and wires each item to the action it starts. The
 * constructor creates six menus, adds their items with labels from Global.resourceBundle, and then
 * attaches listeners that mostly open dialogs or views against Global.mainFrame. The Import item
 * copies a chosen dive file into the current user's dated folder and redraws every view from the
 * copy. The Exit item saves the window layout into Global.settings and then ends the process.
 * ReadDebugIniFile is called once from the constructor, before the listeners are attached; whether
 * the optional watch-info item is shown depends on the flag it fills in WatchInfo.
 */
package com.gardenia.divemaster.menu;

import com.gardenia.divemaster.DiveMasterUser.AddUserDialog;
import com.gardenia.divemaster.DiveMasterUser.LoginDialog;
import com.gardenia.divemaster.core.Constants;
import com.gardenia.divemaster.core.Global;
import com.gardenia.divemaster.core.SettingOptionView;
import com.gardenia.divemaster.divedata.DiveHandler;
import com.gardenia.divemaster.divedata.tagDive;
import com.gardenia.gpsmaster.fileHandler.DiverMasterExportFile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.apache.commons.io.FileUtils;

public class DiverMasterMenuBar extends JMenuBar
{
	/**
	 * Shared timer for SelectFileTask; the task's run cancels this whole timer after its first
	 * run, so the timer cannot schedule anything afterwards.
	 */
	Timer				timer	=	new Timer ();
	
	/*
	 * JMenuItems which need to decide if you need.
	 */
	JMenuItem itemSettingWatchInfo;
	
	/*
	 * Debug flag.
	 */
	public tagDebugIni WatchInfo = new tagDebugIni ();
	
	public DiverMasterMenuBar()
	{
		/*
		 * Menu category.
		 */
		JMenu menuFile = new JMenu (Global.resourceBundle.getString ("MENU_CATEGORY_FILE"));
		add (menuFile);
		JMenu menuView = new JMenu (Global.resourceBundle.getString ("MENU_CATEGORY_VIEW"));
		add (menuView);
		JMenu menuUser = new JMenu (Global.resourceBundle.getString ("MENU_CATEGORY_USER"));
		add (menuUser);
		JMenu menuDataTransfer = new JMenu (Global.resourceBundle.getString ("MENU_CATEGORY_DATA_TRANSFER"));
		add (menuDataTransfer);
		JMenu menuSetting = new JMenu (Global.resourceBundle.getString ("MENU_CATEGORY_SETTING"));
		add (menuSetting);
		JMenu menuHelp = new JMenu (Global.resourceBundle.getString ("MENU_CATEGORY_HELP"));
		add (menuHelp);

		/*
		 * Menu category file.
		 */
		JMenuItem itemFileImport = new JMenuItem (Global.resourceBundle.getString ("MENU_ITEM_FILE_IMPORT"));
		menuFile.add (itemFileImport);
		JMenuItem itemFileExport = new JMenuItem (Global.resourceBundle.getString ("MENU_ITEM_FILE_EXPORT"));
		menuFile.add (itemFileExport);
		
		menuFile.addSeparator();

		JMenuItem itemFilePrint = new JMenuItem (Global.resourceBundle.getString ("MENU_ITEM_FILE_PRINT"));
		menuFile.add (itemFilePrint);
		
		menuFile.addSeparator();
		
		JMenuItem itemFileExit = new JMenuItem (Global.resourceBundle.getString ("MENU_ITEM_FILE_EXIT"));
		menuFile.add (itemFileExit);
		
		
		/*
		 * Menu category View.
		 */
		JMenuItem itemViewRefresh = new JMenuItem (Global.resourceBundle.getString ("MENU_ITEM_VIEW_REFRESH"));
		menuView.add (itemViewRefresh);
		
		
		/*
		 * Menu category user.
		 */
		JMenuItem itemUserNew = new JMenuItem (Global.resourceBundle.getString ("MENU_ITEM_USER_ADD_USER"));
		menuUser.add (itemUserNew);
		JMenuItem itemUserSwitch = new JMenuItem (Global.resourceBundle.getString ("MENU_ITEM_USER_SWITCH_USER"));
		menuUser.add (itemUserSwitch);

		
		/*
		 * Menu category data transfer.
		 */
		JMenuItem itemDataWatch = new JMenuItem (Global.resourceBundle.getString ("MENU_ITEM_DATA_TRANSFER_RECEIVE_WATCH_DATA"));
		menuDataTransfer.add (itemDataWatch);
		
		
		/*
		 * Menu category setting.
		 */
		JMenuItem itemSettingConfiguration = new JMenuItem (Global.resourceBundle.getString ("MENU_ITEM_SETTING_WATCH_CONFIGURATION"));
		menuSetting.add (itemSettingConfiguration);
		JMenuItem itemSettingFirmware = new JMenuItem (Global.resourceBundle.getString ("MENU_ITEM_SETTING_WATCH_FIRMWARE_UPDATE"));
		menuSetting.add (itemSettingFirmware);
		
		// An os.name value starting with "Window" selects the Windows debug file path; any other
		// value, macOS or Linux included, gets the Mac path. ReadDebugIniFile repeats the same
		// choice on its own.
		String OSName=System.getProperty("os.name");
		String DebugIniPath="";
		if(OSName.startsWith("Window")){
			DebugIniPath = Constants.DEBUG_INI_FILE_WINDOW;
		}else{
			DebugIniPath = Constants.DEBUG_INI_FILE_MAC;
		}
		
		File DebugIniFile=new File(DebugIniPath);
		// The watch-info item is added only when the debug file exists, reads without error, and
		// sets ShowWatchInfoDlg; any exception is swallowed, so the rest of the menu is still
		// built without the item.
		if(DebugIniFile.exists()){
			try{
				if(ReadDebugIniFile()){
					if(WatchInfo.ShowWatchInfoDlg){
						itemSettingWatchInfo = new JMenuItem (Global.resourceBundle.getString ("MENU_ITEM_SETTING_WATCH_INFO"));
						menuSetting.add (itemSettingWatchInfo);
					}
				}
			}catch(Exception e){
				
			}
		}
		
		// Placed after the optional watch-info item, so the separator always sits right above
		// Option whether or not that item was added.
		menuSetting.addSeparator();
		
		JMenuItem itemSettingOption = new JMenuItem (Global.resourceBundle.getString ("MENU_ITEM_SETTING_OPTION"));
		menuSetting.add (itemSettingOption);
		
		/*
		 * Menu category Help.
		 */
		JMenuItem itemHelpSoftware = new JMenuItem (Global.resourceBundle.getString ("MENU_ITEM_HELP_SOFTWARE_UPDATE"));
		menuHelp.add (itemHelpSoftware);
		
		menuHelp.addSeparator();
		
		JMenuItem itemHelpAbout = new JMenuItem (Global.resourceBundle.getString ("MENU_ITEM_ABOUT"));
		menuHelp.add (itemHelpAbout);
		
		
		itemFileImport.addActionListener (
			new ActionListener ()
			{
				@Override
				public void actionPerformed (ActionEvent ae)
				{
					// The note record and selection index are saved and reset before the chooser
					// opens, so this happens even if the user then cancels.
					Global.summaryTable.SaveLastActivateNoteRecord ();
					Global.summaryTable.ResetLastSelectionIndex ();
					
					String newFilePath = "";
					String newTreeFileName = "";
					JFileChooser fileChooser = new JFileChooser ();
					// With the accept-all filter turned off, the chooser only lists files ending
					// in .dive.
					fileChooser.setAcceptAllFileFilterUsed (false);
					FileNameExtensionFilter filter = new FileNameExtensionFilter (Global.resourceBundle.getString ("FILE_CHOOSER_DIVE_COMMENT"), "dive");
			     /* add types supported */
					fileChooser.setFileFilter (filter);
					
					int returnVal = fileChooser.showOpenDialog (Global.mainFrame);
					
					if (returnVal == JFileChooser.APPROVE_OPTION) 
					{
						
						try
						{
							File file = fileChooser.getSelectedFile();
							System.out.println ("Opening: " + file.getName ());
							
							final ArrayList<tagDive>	pdiveList = new ArrayList<tagDive> ();

							String strPath = file.getAbsolutePath ();
							// Global.diveHandler points at the source file only while its start
							// time is read; after the copy it is replaced by a handler for the
							// copied file.
							Global.diveHandler = new DiveHandler (strPath);
							Global.diveHandler.ReadDiveFile (strPath, pdiveList);
							
							// The file name comes from the first dive's start time, and the year
							// is stored as an offset from 2000. Example: SttYY 23, MM 5, DD 7,
							// 14:03:09 gives 20230507140309.dive in the folder <user
							// path>/2023/05. An empty dive list throws here, which shows the
							// import error, and newFilePath stays empty, so the redraw is skipped.
							int iYear	= pdiveList.get (0).sSummary.SttYY + 2000;
							int iMonth	= pdiveList.get (0).sSummary.SttMM;
							int iDay	= pdiveList.get (0).sSummary.SttDD;
							int iHour	= pdiveList.get (0).sSummary.Stthh;
							int iMinute = pdiveList.get (0).sSummary.Sttmm;
							int iSecond = pdiveList.get (0).sSummary.Sttss;
							
							String newFileName = String.format ("%04d%02d%02d%02d%02d%02d.dive", iYear, iMonth, iDay, iHour, iMinute, iSecond);
							newFilePath = Global.settings.getWorkoutUserPath (true) + File.separatorChar + String.format ("%04d", iYear) + File.separatorChar + String.format ("%02d", iMonth);
							newTreeFileName = String.format ("%04d/%02d/%02d", iYear, iMonth, iDay);
							
					        File root = new File (newFilePath);
					        
					        // mkdirs creates both the year and month folders when either is
					        // missing.
					        if (!root.exists ())
					        {
					            root.mkdirs();
					        }
							
							newFilePath += File.separatorChar + newFileName;
							File dest = new File (newFilePath);
							File source = new File (strPath);
							
					        // A copy failure is only printed, with no message to the user. The
					        // redraw below still runs, but it finds nothing to load unless the
					        // destination file already exists.
					        try
					        {
					            FileUtils.copyFile (source, dest);
					            JOptionPane.showMessageDialog (DiverMasterMenuBar.this.getParent(), Global.resourceBundle.getString ("MESSAGE_IMPORT_DONE"));
					        } 
					        catch (IOException e) 
					        {
					            e.printStackTrace();
					        }
						}
						catch (Exception ex)
						{
							JOptionPane.showMessageDialog (DiverMasterMenuBar.this.getParent(), Global.resourceBundle.getString ("MESSAGE_IMPORT_ERROR"));
						}
						
						/*
						 * Re-draw the new imported file.
						 */
			            if (newFilePath != "")
			            {
			                File testFile = new File (newFilePath);
			                
			                if(testFile.exists())
			                {
			                	// A new handler is built for the copied file and its own pdiveList
			                	// is filled, so the views show the stored copy rather than the
			                	// file that was picked.
			                	Global.diveHandler = new DiveHandler (newFilePath);
			    
			                    ArrayList<tagDive>	pdiveList = Global.diveHandler.pdiveList;
			                    System.out.println ("pdiveList size = " + pdiveList.size ());
			                    
			                    Global.diveHandler.ReadDiveFile (newFilePath, pdiveList);
			                    
			                    
			                    if (pdiveList.size () > 0)
			                    {
				    				// The file tree is collapsed first and then re-expanded only
				    				// at the new file's node, at the end of this block.
				    				Global.filePickerView.tree.collapseRow (0);
				    	
				    				Calendar startCalendar = Calendar.getInstance ();
				    	
				    				// Calendar months are zero-based, so the stored month is
				    				// reduced by one; the other fields are used as stored.
				    				startCalendar.set (	2000 + pdiveList.get (0).sSummary.SttYY, 
				    									pdiveList.get (0).sSummary.SttMM - 1, 
				    									pdiveList.get (0).sSummary.SttDD, 
				    									pdiveList.get (0).sSummary.Stthh, 
				    									pdiveList.get (0).sSummary.Sttmm, 
				    									pdiveList.get (0).sSummary.Sttss);
				    				
				    	
				    				Global.datePickerView.ShowSelectedFileDate (startCalendar.getTimeInMillis ());
				    				
				    				Global.summaryTable.reloadData (pdiveList);
				    				
				    				Global.dailyGraphView.UpdateLabelsValue (pdiveList);
				    				Global.dailyGraphView.UpdateGraphCurves (pdiveList);
				    				// Both individual-graph calls use index 0, so the first dive
				    				// is shown; ResetTableSelectionRow follows so that the table
				    				// selection matches it.
				    				Global.individualGraphView.UpdateLabelsValue (pdiveList, 0);
				    				Global.individualGraphView.UpdateGraphCurves (pdiveList, 0);
				    				Global.summaryTable.ResetTableSelectionRow ();
				    				Global.filePickerView.ExpandThisTreeNode(newFilePath);
			                    }
			                    // Set whenever the copied file exists, even if it held no dives,
			                    // so Export will accept it afterwards.
			                    Global.filePickerSelectedFile = newFilePath;
			                    
			                }
			            }
					}
					else
					{
			                System.out.println ("Open command cancelled by user.");
					}
				}
			}
		);
		
		itemFileExport.addActionListener (
			new ActionListener ()
			{
				@Override
				public void actionPerformed (ActionEvent ae)
				{
					// Export starts only if a file was last picked and its name ends in .dive;
					// otherwise an information message asks the user to select one first.
					if ((null != Global.filePickerSelectedFile) && (Global.filePickerSelectedFile.endsWith (".dive")))
					{
						new DiverMasterExportFile ();
					}
					else
					{
						JOptionPane.showMessageDialog (DiverMasterMenuBar.this.getParent(), Global.resourceBundle.getString ("DIALOG_SELECET_FIRST"), Global.resourceBundle.getString ("DIALOG_MESSAGE"), JOptionPane.INFORMATION_MESSAGE);
					}
				}
			}
		);
		
		itemFilePrint.addActionListener (
				new ActionListener ()
				{
					@Override
					public void actionPerformed (ActionEvent ae)
					{
						new DiverMasterPrintUIDialog();
					}
				}
		);
		
		itemFileExit.addActionListener (
			new ActionListener ()
			{
				@Override
				public void actionPerformed (ActionEvent ae)
				{
					// The window's location, size and divider positions are written to settings
					// before System.exit, because nothing is saved after the process ends.
					Global.settings.setApplicationOrigin (Global.mainFrame.getLocation ());
					Global.settings.setApplicationSize (Global.mainFrame.getSize ());
					Global.settings.setApplicationSplit (Global.splitPane.getDividerLocation ());
					
					// The right split is saved as half the window height, not as a divider
					// position read from a pane.
					Global.settings.setApplicationRightSplit (Global.mainFrame.getHeight () / 2);
					Global.settings.setApplicationLeftUpperSplit (Global.leftUpperPanel.getDividerLocation ());
					Global.settings.setApplicationLeftLowerSplit (Global.leftPanel.getDividerLocation ());

					
					System.exit (0);
				}
			}
		);
		
		itemViewRefresh.addActionListener (
			new ActionListener ()
			{
				@Override
				public void actionPerformed (ActionEvent ae)
				{
				}
			}
		);

		
		itemUserNew.addActionListener (
			new ActionListener(){
				@Override
				public void actionPerformed(ActionEvent ae){
					new AddUserDialog(Global.mainFrame,true,new File(Global.settings.getWorkoutPath())).setVisible(true);
				}
			}
		);
		itemUserSwitch.addActionListener (
			new ActionListener(){
				@Override
				public void actionPerformed(ActionEvent ae){
					// The current user is read before and after LoginDialog. If the name changed,
					// Global.restart is set, and the dialog's result is seen only through
					// settings.
					String previousUser = Global.settings.getWorkoutUser();
					new LoginDialog(Global.mainFrame,true).setVisible(true);
					String nowuser = Global.settings.getWorkoutUser();
					if(!previousUser.equals(nowuser)){
						Global.restart = true;
					}
				}
			}
		);
		
		itemDataWatch.addActionListener (
				new ActionListener(){
					@Override
					public void actionPerformed(ActionEvent ae){
						new DownloadView(Global.mainFrame);
					}
				}
			);
		
		itemSettingConfiguration.addActionListener (
				new ActionListener (){
					@Override
					public void actionPerformed (ActionEvent ae){
						new DiverMasterWatchConfigurationView(Global.mainFrame).setVisible (true);
					}
				}
			);
		
		itemSettingFirmware.addActionListener (
			new ActionListener (){
				@Override
				public void actionPerformed (ActionEvent ae){
					new WatchFirmwareUpdateDialog(Global.mainFrame, true).setVisible (true);
				}
			}
		);
		
		// A listener is attached only when the item was actually created above; without the debug
		// file, itemSettingWatchInfo stays null.
		if(WatchInfo.ShowWatchInfoDlg && itemSettingWatchInfo != null)
		{
			itemSettingWatchInfo.addActionListener (
				new ActionListener (){
					@Override
					public void actionPerformed (ActionEvent ae){
						new WatchInformationDialog(Global.mainFrame, true,WatchInfo).setVisible (true);
					}
				}
			);
		}
		
		itemSettingOption.addActionListener (
			new ActionListener (){
				@Override
				public void actionPerformed (ActionEvent ae)
				{
					new SettingOptionView (Global.mainFrame, true).setVisible (true);
				}
			}
		);
		
		itemHelpSoftware.addActionListener (
			new ActionListener ()
			{
				@Override
				public void actionPerformed (ActionEvent ae)
				{
					new WatchSoftwareUpdateDialog (Global.mainFrame, true).setVisible (true);
				}
			}
		);

		itemHelpAbout.addActionListener (
			new ActionListener ()
			{
				@Override
				public void actionPerformed (ActionEvent ae)
				{
					new AboutBoxView (Global.mainFrame, true).setVisible (true);
				}
			}
		);

	}
	
	/**
	 * Selects a given file in the file picker when the shared timer fires. Any exception from the
	 * picker is ignored, and in that case the timer is not cancelled.
	 */
	private class SelectFileTask extends TimerTask 
	{
		String selectedFile;
		public SelectFileTask (String file)
		{
			selectedFile = file;
		}
		@Override
		public void run ()
		{
			try
			{
				
				Global.filePickerView.setSelectedFile (selectedFile);

				timer.cancel ();
			}
			catch (Exception e)
			{
				
			}
		}
	}
	
	/**
	 * Returns false without reading anything when the debug file is missing, and true once it has
	 * been read, even if none of the keys were found. It first skips lines up to a line containing
	 * "[Firmware Debug]", then searches for FirmwareName, WatchInfo and FirmwareVer, in that
	 * order. Each search continues from where the previous one stopped, so if a key is missing or
	 * out of order, its search reads to the end of the file and the keys after it are never found.
	 */
	public boolean ReadDebugIniFile() throws IOException{
		String OSName=System.getProperty("os.name");
		String DebugIniPath="";
		if(OSName.startsWith("Window")){
			DebugIniPath = Constants.DEBUG_INI_FILE_WINDOW;
		}else{
			DebugIniPath = Constants.DEBUG_INI_FILE_MAC;
		}
		
		File DebugIniFile=new File(DebugIniPath);
		if(DebugIniFile.exists()){
			FileInputStream fstream=new FileInputStream(DebugIniFile);
			DataInputStream in = new DataInputStream (fstream);
			BufferedReader br = new BufferedReader (new InputStreamReader (in));
			String strLine;
			do{
				strLine=br.readLine();
			}while((strLine != null)&&!(strLine.contains("[Firmware Debug]")));
			do{
				strLine=br.readLine();
				if(strLine == null){
					break;
				}
				String strHeader="FirmwareName=";
				int PositionOfHeader=strLine.indexOf("FirmwareName=");
				int CheckComment=strLine.indexOf("//");
				// A line where "//" comes before the key counts as commented out: the value is
				// cleared and this search ends. Example: for "//FirmwareName=x", the comment is
				// found at 0 and the key at 2. When the key is absent its index is -1, so this
				// test never matches, and lines with neither key nor comment are skipped.
				if((CheckComment>=0)&&(CheckComment<=PositionOfHeader)){
					WatchInfo.DefaultFirmwareFileName="";
					break;
				}
				if(strLine.contains("FirmwareName=")){
					// The value is everything after the key's length counted from the start of the
					// line, so the key is expected at column 0.
					String strFirmwarename=strLine.substring("FirmwareName=".length(),strLine.length());
					WatchInfo.DefaultFirmwareFileName=strFirmwarename;
					break;
				}
			}while(strLine != null);
			
			do{
				strLine=br.readLine();
				if(strLine == null){
					break;
				}
				String strHeader="WatchInfo=";
				int PositionOfHeader=strLine.indexOf("WatchInfo=");
				int CheckComment=strLine.indexOf("//");
				if((CheckComment>=0)&&(CheckComment<=PositionOfHeader)){
					WatchInfo.ShowWatchInfoDlg=false;
					break;
				}
				if(strLine.contains("WatchInfo=")){
					String strShowWatchInfo=strLine.substring("WatchInfo=".length(),strLine.length());
					// Only the exact text "1" turns the watch-info dialog on; "0", " 1", or any
					// other value turns it off.
					if(strShowWatchInfo.compareTo("1")==0){
						WatchInfo.ShowWatchInfoDlg=true;
					}
					else{
						WatchInfo.ShowWatchInfoDlg=false;
					}
					break;
				}
			}while(strLine != null);
			
			do{
				strLine=br.readLine();
				if(strLine == null){
					break;
				}
				String strHeader="FirmwareVer=";
				int PositionOfHeader=strLine.indexOf("FirmwareVer=");
				int CheckComment=strLine.indexOf("//");
				if((CheckComment>=0)&&(CheckComment<=PositionOfHeader)){
					WatchInfo.DefaultFirmwareVersion="";
					break;
				}
				if(strLine.contains("FirmwareVer=")){
					String strFirmwareVer=strLine.substring("FirmwareVer=".length(),strLine.length());
					WatchInfo.DefaultFirmwareVersion=strFirmwareVer;
					break;
				}
			}while(strLine != null);
    		
    		
    		// Close the input stream
    		br.close();
    		in.close();
    		fstream.close();
    		
    		
    		// Reaching here means the file was opened and read, even if every key search ran out
    		// of lines.
    		return true;
			
		}
		return false;
	}
	
	
};
