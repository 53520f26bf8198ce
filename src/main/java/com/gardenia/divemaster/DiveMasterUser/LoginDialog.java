/*
 * Runs the login dialog, where a user picks a data directory and then one of its subdirectories,
 * each of which counts as a user. The dialog lists those folders sorted by name and lets the user
 * add or delete one, and the static field using keeps the user who was selected when the dialog
 * opened. Login replaces Global.settings with a new settings object holding the chosen path and
 * user. If that user matches Global.newuser, login also sets default graph options and writes and
 * runs the launch agent files. It then retitles, resizes and reloads the main frame and its views
 * when they exist, and hides the dialog.
 */
package com.gardenia.divemaster.DiveMasterUser;

import com.gardenia.divemaster.core.Constants;
import com.gardenia.divemaster.core.Global;
import com.gardenia.gpsmaster.Preference.PreferenceSettings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.Arrays;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * This dialog lets the user choose the data path and the user to log in as.
 * For a new user, the default configuration is set up first.
 */
public class LoginDialog extends javax.swing.JDialog {
	
	/**
	 * Set once in the constructor and shared by every instance because it is static; the remove
	 * handler refuses to delete this user and points the settings back to it after deleting
	 * another.
	 */
	public static String using;

	/**
	 * Constructor
	 * 
	 * @param parent parent frame
	 * @param modal modality
	 */
	public LoginDialog(java.awt.Frame parent, boolean modal) {
		// initComponents must run before initComponentActions, because the listeners are attached
		// to buttons that initComponents creates.
		super (parent, modal);
		
		initComponents ();
		initComponentActions ();
		
		java.awt.GraphicsEnvironment ge = java.awt.GraphicsEnvironment.getLocalGraphicsEnvironment ();
		// Centers the dialog in the usable screen area; for example, with a maximum width of 1440
		// and a packed width of 600, x = (1440 - 600) / 2 = 420.
		int x = (ge.getMaximumWindowBounds().width - getWidth ()) / 2;
		int y = (ge.getMaximumWindowBounds().height - getHeight ()) / 2;
		setLocation (x, y);
		// When the path holds no user folders, the selected item is null and toString throws, so
		// the exception is caught and using keeps whatever value it already had.
		try {
		 using =userListComboBox.getSelectedItem ().toString ();
		 }catch(Exception e) { }
	}

	/**
	 * Initialize the component actions
	 */
	private void initComponentActions () {
		//for changing data path, we need to determine if the user selects a different directory
		browseButton.addActionListener (new ActionListener () {
			public void actionPerformed (ActionEvent ae) {
				// The chooser opens at the current data path and accepts only directories.
				JFileChooser fileChooser = new JFileChooser (new File (pathField.getText ()));
				fileChooser.setFileSelectionMode (JFileChooser.DIRECTORIES_ONLY);
				int returnVal = fileChooser.showOpenDialog (fileChooser);
				// On cancel, the path, the stored setting and the user list all stay as they were.
				if (returnVal == JFileChooser.APPROVE_OPTION) {
					File file = fileChooser.getSelectedFile ();
					pathField.setText (file.getAbsolutePath ());
					
					//store the new path and reload the user list
					Global.settings.setWorkoutPath (file.getAbsolutePath ());
					// A DefaultComboBoxModel built from a non-empty array selects its first entry,
					// so the previous selection is lost after a path change.
					userListComboBox.setModel (new DefaultComboBoxModel (getUserList ()));
				}
			}
		});
		resetDefaultPathButton.addActionListener (new ActionListener () {
			public void actionPerformed (ActionEvent event) {
				// The field and the stored setting both get the default constant, so the reloaded
				// list and any later login use the same directory.
				pathField.setText (Constants.GPS_MASTER_LOG_PATH);
				Global.settings.setWorkoutPath (Constants.GPS_MASTER_LOG_PATH);
				System.out.println("ResetDefaultPath="+Global.settings.getWorkoutPath ());
				userListComboBox.setModel (new DefaultComboBoxModel (getUserList ()));
			}
		});
		
		addUserButton.addActionListener (new ActionListener () {
			public void actionPerformed (ActionEvent ae) {
				// AddUserDialog is modal, so setVisible blocks until it closes and the list is
				// reloaded only afterwards.
				new AddUserDialog (Global.mainFrame, true, new File (pathField.getText ())).setVisible (true);
				userListComboBox.setModel (new DefaultComboBoxModel (getUserList ()));
				// The combo box is not editable, so if Global.newuser is not among the folders the
				// selection stays on the first entry.
				userListComboBox.setSelectedItem (Global.newuser);
			}
		});

		removeUserButton.addActionListener (new ActionListener () {
			public void actionPerformed (ActionEvent ae) {
				//check if we are removing the current user or not
				if (!userListComboBox.getSelectedItem ().toString ().equals (using)) {
					// The warning must be confirmed with Yes before any user settings or data are
					// deleted.
					int response = JOptionPane.showConfirmDialog (null,Global.resourceBundle.getString ("USER_DELETE_ALL_DATA"),null,JOptionPane.YES_NO_OPTION,JOptionPane.WARNING_MESSAGE);
					if (response == JOptionPane.YES_OPTION) {
						//remove the selected user's settings
						Global.settings.setWorkoutUser (userListComboBox.getSelectedItem ().toString ());
						// The user is switched first so that RemoveUserSettings acts on the
						// selected user rather than the active one; any exception it throws is
						// ignored.
						try { Global.settings.RemoveUserSettings (); } catch (Exception e) { }
						
						//remove user data
						File deletePath = new File (pathField.getText () + File.separatorChar + userListComboBox.getSelectedItem ().toString ());
						removeDirectory(deletePath);
						userListComboBox.setModel (new DefaultComboBoxModel (getUserList ()));
						Global.settings.setWorkoutUser (using);  //here we should set user
					}
				} else {
					// Reached when the selection equals using, so the active user's data is never
					// deleted.
					JOptionPane.showMessageDialog (null,Global.resourceBundle.getString ("USER_USING"), "", JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		loginButton.addActionListener (new ActionListener () {
			public void actionPerformed (ActionEvent ae) {
			    // With no user folder under the path there is no one to log in.
			    if (userListComboBox.getSelectedItem () == null)
				return;
			// User has made some changes to main frame, store those info to preference
			    if (Global.settings != null&&Global.mainFrame!=null) {
				// Records the current frame geometry into the outgoing settings object before it
				// is replaced; the right split is stored as half the frame height, so a frame 900
				// high stores 450.
				Global.settings.setApplicationOrigin (Global.mainFrame.getLocation ());
				Global.settings.setApplicationSize (Global.mainFrame.getSize ());
				Global.settings.setApplicationSplit (Global.splitPane.getDividerLocation ());
				Global.settings.setApplicationRightSplit (Global.mainFrame.getHeight ()/2);
				Global.settings.setApplicationLeftUpperSplit (Global.leftUpperPanel.getDividerLocation ());
				Global.settings.setApplicationLeftLowerSplit (Global.leftPanel.getDividerLocation ());
				System.out.println ("Set Location = " + Global.mainFrame.getLocation ().x + "," + Global.mainFrame.getLocation ().y);
				System.out.println ("Set Size = " + Global.mainFrame.getSize ().width + "," + Global.mainFrame.getSize ().height);
				}

				//this is user configuration data save
				Global.settings = new PreferenceSettings ();
				// A fresh settings object replaces the previous one, and the data path and user
				// are taken from the dialog rather than from the old object.
				Global.settings.setWorkoutPath (pathField.getText ());
				Global.settings.setWorkoutUser (userListComboBox.getSelectedItem ().toString ());
				String newuser = Global.settings.getWorkoutUser ();
				// Runs only when the selected user equals Global.newuser: four graph data flags
				// are enabled and both trace axes are set to false.
				if (newuser.contentEquals(Global.newuser)) {
					Global.settings.putDiverMasterGraphData (PreferenceSettings.DiverMasterGraphData.DAILY_TEMPERATURE,true);
					Global.settings.putDiverMasterGraphData (PreferenceSettings.DiverMasterGraphData.DAILY_HEARTRATE,true);
					Global.settings.putDiverMasterGraphData (PreferenceSettings.DiverMasterGraphData.INDIVIDUAL_TEMPERATURE,true);
					Global.settings.putDiverMasterGraphData (PreferenceSettings.DiverMasterGraphData.INDIVIDUAL_HEARTRATE,true);
					Global.settings.setDailyTraceAxis (false);
					Global.settings.setIndividualTraceAxis (false);
				try {
				    	 // The plist is written before the script that copies it into
				    	 // LaunchAgents. Each writer returns early if its file already exists, so
				    	 // neither file is overwritten.
				    	 WritePlistFile ();
					 WriteAutoStartScript ();
					 String strScriptFile = Constants.DIVERMASTER_AUTOSTART_SCRIPT_FILE;
					 File scriptFile = new File (strScriptFile);
					  // The script is started with ProcessBuilder only if it exists, and the
					  // autostart setting is set to true in both branches. An exception in any
					  // earlier step skips the rest of this block without notice.
					  if (scriptFile.exists ()) {
					       new ProcessBuilder (strScriptFile).start ();
					      Global.settings.setApplicationAutoStart (true);
					      } else {
						  Global.settings.setApplicationAutoStart (true);
					          }
				     } catch (Exception e) {
					   }
				}
				// All frame updates below need a main frame, so they are skipped when the dialog
				// runs before one exists.
				if (Global.mainFrame!=null) {
					// The title becomes the localized GPS_MASTER text, a dash, and the user now
					// stored in the settings.
					Global.mainFrame.setTitle(Global.resourceBundle.getString("GPS_MASTER")+" - "+Global.settings.getWorkoutUser ());
				
			// Each view is cleared before it reloads, so dives of the previous user do not remain;
			// then the watched directory is refreshed for the new path.
			if (Global.filePickerView!=null) {
				Global.summaryTable.ClearDiveList ();
				Global.summaryTable.ReloadAll ();
				
				Global.dailyGraphView.ClearDiveList ();
				Global.dailyGraphView.ReloadAll ();
				
				Global.individualGraphView.ClearDiveList ();
				Global.individualGraphView.ReloadAll ();
				
				Global.filePickerView.refreshWatchDirectory ();
			}
			if (Global.filePickerView!=null) {
				Global.filePickerView.refreshActivityType ();
				Global.filePickerView.refreshTree ();
			}
		    //determine main frame size, falling back to the screen size
		    java.awt.Toolkit toolkit = java.awt.Toolkit.getDefaultToolkit (); 
		    // screenSize starts as the stored frame size and is used again below for the minimum
		    // size.
		    java.awt.Dimension screenSize = Global.settings.getApplicationSize ();
		    System.out.println ("Get Location = " + Global.settings.getApplicationOrigin ().x + "," + Global.settings.getApplicationOrigin ().y);
		    System.out.println ("Get Size = " + Global.settings.getApplicationSize ().width + "," + Global.settings.getApplicationSize ().height);
		    // Falls back only when both dimensions are zero or less; 0x0 takes the fallback, but
		    // 1200x0 keeps the stored size.
		    if (screenSize.width <= 0 && screenSize.height <= 0) {
		        screenSize = toolkit.getScreenSize ();
			    java.awt.GraphicsEnvironment ge = java.awt.GraphicsEnvironment.getLocalGraphicsEnvironment ();
			    // The frame fills the maximum window bounds, which leave out areas such as a
			    // taskbar, while screenSize holds the full toolkit screen size.
			    Global.mainFrame.setBounds(ge.getMaximumWindowBounds());
			    System.out.println (ge.getMaximumWindowBounds ().x+" "+ge.getMaximumWindowBounds ().y);
			    System.out.println (ge.getMaximumWindowBounds ().width+" "+ge.getMaximumWindowBounds ().height);
			    Global.mainFrame.setPreferredSize( new java.awt.Dimension (ge.getMaximumWindowBounds ().width, ge.getMaximumWindowBounds ().height));
			    Global.mainFrame.setSize(new java.awt.Dimension (ge.getMaximumWindowBounds ().width, ge.getMaximumWindowBounds ().height));
			    // Writes the fallback origin and size back into the settings, so the next login
			    // finds a positive stored size.
			    Global.settings.setApplicationOrigin (Global.mainFrame.getLocation ());
			    Global.settings.setApplicationSize (Global.mainFrame.getSize ());
		    }else {
		       Global.mainFrame.setPreferredSize( screenSize);
		       Global.mainFrame.setSize(screenSize);
		    }

		    // The main and left-upper dividers come from the settings; the right divider is fixed
		    // at half and the left one at 0.7.
		    Global.splitPane.setDividerLocation (Global.settings.getApplicationSplit ());
		    Global.rightPanel.setDividerLocation (0.5);
		    Global.leftUpperPanel.setDividerLocation (Global.settings.getApplicationLeftUpperSplit ());
		    Global.leftPanel.setDividerLocation (0.7);
		    // After packing, the minimum size is 60% of whichever size was chosen above; a
		    // 1920x1080 size gives 1152x648.
		    Global.mainFrame.pack ();
			//set miminum main frame size to 60% of screen size
		    Global.mainFrame.setMinimumSize (new java.awt.Dimension ((int)(screenSize.getWidth () * 0.6), (int) (screenSize.getHeight () * 0.6)));
		    // The frame is placed at the stored origin, which for the fallback branch was just set
		    // from its current location.
		    Global.mainFrame.setLocation (Global.settings.getApplicationOrigin ());
				}
				
				// Every path except the early return for an empty list ends by hiding the dialog,
				// not disposing it.
				setVisible (false);
			}
		});
	}
	
	/**
	 * Initialize the components in this dialog
	 */
	private void initComponents () {
		dataPathPanel = new javax.swing.JPanel ();
		pathField = new javax.swing.JTextField ();
		browseButton = new javax.swing.JButton ();
		resetDefaultPathButton = new javax.swing.JButton ();
		userPanel = new javax.swing.JPanel ();
		userListComboBox = new javax.swing.JComboBox ();
		loginButton = new javax.swing.JButton ();
		addUserButton = new javax.swing.JButton ();
		removeUserButton = new javax.swing.JButton ();

		// Closing the window disposes the dialog without running the login handler, so
		// Global.settings is left unchanged.
		setDefaultCloseOperation (javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

		dataPathPanel.setBorder (javax.swing.BorderFactory.createTitledBorder (Global.resourceBundle.getString ("USER_DATA_PATH")));
		pathField.setEditable (false);
		// With no settings object yet, the path starts at the default constant; otherwise it
		// starts at the stored workout path.
		if(Global.settings == null) {
			pathField.setText (Constants.GPS_MASTER_LOG_PATH);
		}
		else {
			pathField.setText (Global.settings.getWorkoutPath ());
		}

		browseButton.setText ("...");

		resetDefaultPathButton.setText (Global.resourceBundle.getString ("USER_RESET_DEFAULT"));

		// The reset button is right-aligned at a fixed width of 300, and the path field stretches
		// beside an 80-wide browse button.
		org.jdesktop.layout.GroupLayout dataPathPanelLayout = new org.jdesktop.layout.GroupLayout (dataPathPanel);
		dataPathPanel.setLayout (dataPathPanelLayout);
		dataPathPanelLayout.setHorizontalGroup (
			dataPathPanelLayout.createParallelGroup (org.jdesktop.layout.GroupLayout.LEADING)
			.add (org.jdesktop.layout.GroupLayout.TRAILING, dataPathPanelLayout.createSequentialGroup ()
				.addContainerGap ()
				.add (dataPathPanelLayout.createParallelGroup (org.jdesktop.layout.GroupLayout.TRAILING)
					.add (dataPathPanelLayout.createSequentialGroup ()
						.add (0, 0, Short.MAX_VALUE)
						.add (resetDefaultPathButton, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 300, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
					.add (dataPathPanelLayout.createSequentialGroup ()
						.add (pathField)
						.addPreferredGap (org.jdesktop.layout.LayoutStyle.RELATED)
						.add (browseButton, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 80, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)))
				.addContainerGap ())
		);
		dataPathPanelLayout.setVerticalGroup (
			dataPathPanelLayout.createParallelGroup (org.jdesktop.layout.GroupLayout.LEADING)
			.add (dataPathPanelLayout.createSequentialGroup ()
				.addContainerGap (org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
				.add (dataPathPanelLayout.createParallelGroup (org.jdesktop.layout.GroupLayout.BASELINE)
					.add (pathField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
					.add (browseButton))
				.addPreferredGap (org.jdesktop.layout.LayoutStyle.RELATED)
				.add (resetDefaultPathButton)
				.addContainerGap ())
		);

		userPanel.setBorder (javax.swing.BorderFactory.createTitledBorder (Global.resourceBundle.getString ("MENU_CATEGORY_USER")));
		// This must follow the pathField setup above, because getUserList reads the directory from
		// that field.
		userListComboBox.setModel (new javax.swing.DefaultComboBoxModel (getUserList ()));
		if(Global.settings != null) {
			// Preselects the stored user; if that name is not in the list, the first entry stays
			// selected.
			userListComboBox.setSelectedItem (Global.settings.getWorkoutUser ());
		}

		loginButton.setText (Global.resourceBundle.getString ("USER_LOGIN"));

		addUserButton.setText (Global.resourceBundle.getString ("USER_ADD"));

		removeUserButton.setText (Global.resourceBundle.getString ("USER_REMOVE_USER"));

		org.jdesktop.layout.GroupLayout userPanelLayout = new org.jdesktop.layout.GroupLayout (userPanel);
		userPanel.setLayout (userPanelLayout);
		// All four user controls sit in one row at fixed widths of 202, 150, 140 and 160.
		userPanelLayout.setHorizontalGroup (
			userPanelLayout.createParallelGroup (org.jdesktop.layout.GroupLayout.LEADING)
			.add (userPanelLayout.createSequentialGroup ()
				.addContainerGap ()
				.add (userListComboBox, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 202, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
				.addPreferredGap (org.jdesktop.layout.LayoutStyle.UNRELATED)
				.add (loginButton, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 150, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
				.addPreferredGap (org.jdesktop.layout.LayoutStyle.RELATED)
				.add (addUserButton, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 140, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
				.addPreferredGap (org.jdesktop.layout.LayoutStyle.RELATED)
				.add (removeUserButton, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 160, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
				.addContainerGap ())
		);
		userPanelLayout.setVerticalGroup (
			userPanelLayout.createParallelGroup (org.jdesktop.layout.GroupLayout.LEADING)
			.add (userPanelLayout.createSequentialGroup ()
				.addContainerGap ()
				.add (userPanelLayout.createParallelGroup (org.jdesktop.layout.GroupLayout.BASELINE)
					.add (userListComboBox, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
					.add (loginButton)
					.add (addUserButton)
					.add (removeUserButton))
				.addContainerGap (org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
		);

		// The content pane stacks the path panel above the user panel, and both stretch to the
		// full width.
		org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout (getContentPane ());
		getContentPane ().setLayout (layout);
		layout.setHorizontalGroup (
			layout.createParallelGroup (org.jdesktop.layout.GroupLayout.LEADING)
			.add (layout.createSequentialGroup ()
				.addContainerGap ()
				.add (layout.createParallelGroup (org.jdesktop.layout.GroupLayout.LEADING)
					.add (dataPathPanel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
					.add (userPanel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
				.addContainerGap ())
		);
		layout.setVerticalGroup (
			layout.createParallelGroup (org.jdesktop.layout.GroupLayout.LEADING)
			.add (layout.createSequentialGroup ()
				.addContainerGap ()
				.add (dataPathPanel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
				.addPreferredGap (org.jdesktop.layout.LayoutStyle.RELATED)
				.add (userPanel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
				.addContainerGap (org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
		);

		// Packing sets the size that the constructor then reads with getWidth and getHeight to
		// center the dialog.
		pack ();
	}

	// Get the list of user
	private String[] getUserList () {
		// Simply read up the directory and folder count
		File root = new File (pathField.getText ());
		// listFiles returns null when the path does not exist or is not a directory, and the
		// filter passes only subdirectories.
		File[] userFolders = root.listFiles (fileFilter);
		if (userFolders == null) {   // no directory exists, return to zero list
			return new String[0];
		}
		String[] userList = new String[userFolders.length];
		for (int i = 0; i < userFolders.length; ++i) {
			userList[i] = userFolders[i].getName ();
		}
		// Names sort by String natural order, which is case-sensitive, so "Bob" comes before
		// "alice".
		Arrays.sort (userList);
		return userList;
	}

	// Directory file filter
    FileFilter fileFilter = new FileFilter () {
		public boolean accept (File file) {
			// Plain files in the data directory are never listed as users.
			return file.isDirectory ();  // we only display user directories
		}
	};

	// Dialog components
	private javax.swing.JButton addUserButton;
	private javax.swing.JButton browseButton;
	private javax.swing.JPanel dataPathPanel;
	private javax.swing.JButton loginButton;
	/**
	 * The field is not editable; its text is the data path used for listing, adding and deleting
	 * users and for login.
	 */
	private javax.swing.JTextField pathField;
	private javax.swing.JButton removeUserButton;
	private javax.swing.JButton resetDefaultPathButton;
	private javax.swing.JComboBox userListComboBox;
	private javax.swing.JPanel userPanel;

	/**
	 * Remove a directory recursively.
	 * @param directory directory to be removed
	 * @return true if the directory is removed, false otherwise
	 */
	public static boolean removeDirectory(File directory) {

		// A null argument returns false without touching the disk.
		if (directory == null) {
			return false;
		}
		// A path that does not exist counts as already removed and returns true.
		if (!directory.exists ()) {
			return true;
	}
		// A plain file is not deleted here and gives false.
		if (!directory.isDirectory ()) {
			return false;
	}

	String[] list = directory.list();

	// File.list() may return null, e.g. on an I/O error.
		if (list != null) {
			// Children are deleted before their directory, because File.delete fails on a
			// non-empty directory. The loop stops at the first failure and returns false, leaving
			// the entries it already deleted gone.
			for (int i = 0; i < list.length; i++) {
				File entry = new File(directory, list[i]);

			if (entry.isDirectory()) {
				if (!removeDirectory (entry)) {
					return false;
				}
		}
	else {
			if (!entry.delete ()) {
				return false;
			}
		}

	}
	}

	// The result is true only when the now-empty directory itself is deleted.
	return directory.delete();
 }
	/**
	 * Writes, only the first time, a shell script that copies the launch agent plist from the
	 * user's Documents folder into LaunchAgents.
	 */
	private void WriteAutoStartScript () throws Exception {
	     File scriptFile = new File (Constants.DIVERMASTER_AUTOSTART_SCRIPT_FILE);
	     if (scriptFile.exists ()) {
	         return;
	        }
	     // The writer uses the platform default encoding, and the script is closed before chmod
	     // runs on it.
	     FileOutputStream fos = new FileOutputStream (scriptFile);
	     BufferedWriter bw = new BufferedWriter (new OutputStreamWriter (fos));
	     bw.write ("#!/bin/sh");
	     bw.newLine ();
	     bw.newLine ();
	     bw.write ("cp ~/Documents/DiverMaster/com.gardenia.divermaster.core.DiverMaster.plist ~/Library/LaunchAgents");
	     bw.close ();

	     // The execute bit lets ProcessBuilder run the script directly during login, so chmod is
	     // waited for.
	     Runtime.getRuntime ().exec ("chmod u+x " + scriptFile).waitFor ();
	}
	/**
	 * Writes, only if absent, a matching shell script that removes the launch agent plist from
	 * LaunchAgents; it does not wait for chmod to finish.
	 */
	private void WriteRemoveAutoStartScript () throws Exception {
	     File scriptFile = new File (Constants.DIVERMASTER_REMOVE_AUTOSTART_SCRIPT_FILE);
	     if (scriptFile.exists ()) {
	         return;
	        }
	     FileOutputStream fos = new FileOutputStream (scriptFile);
	     BufferedWriter bw = new BufferedWriter (new OutputStreamWriter (fos));
	     bw.write ("#!/bin/sh");
	     bw.newLine ();
	     bw.newLine ();
	     bw.write ("rm ~/Library/LaunchAgents/com.gardenia.divermaster.core.DiverMaster.plist");
	     bw.close ();

	     Runtime.getRuntime ().exec ("chmod u+x " + scriptFile);
	}
	/**
	 * Writes, only if absent, a launch agent property list whose label, program path and RunAtLoad
	 * flag ask the system to start the application stub when the user logs in.
	 */
	private void WritePlistFile () throws Exception {
	     File scriptFile = new File (Constants.DIVERMASTER_PLIST_FILE);
	     if (scriptFile.exists ()) {
	         return;
	        }
	     FileOutputStream fos = new FileOutputStream (scriptFile);
	     BufferedWriter bw = new BufferedWriter (new OutputStreamWriter (fos));
	     bw.write ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
	     bw.newLine ();
	     bw.write ("<!DOCTYPE plist PUBLIC -//Apple Computer//DTD PLIST 1.0//EN http://www.apple.com/DTDs/PropertyList-1.0.dtd >");
	     bw.newLine ();
	     bw.write ("<plist version=\"1.0\">");
	     bw.newLine ();
	     bw.write ("<dict>");
	     bw.newLine ();
	     bw.write ("\t<key>Label</key>");bw.newLine ();
	     bw.write ("\t<string>com.gardenia.divermaster.core.DiverMaster</string>");
	     bw.newLine ();
	     bw.write ("\t<key>ProgramArguments</key>");
	     bw.newLine ();
	     bw.write ("\t<array>");
	     bw.newLine ();
	     bw.write ("\t\t<string>/Applications/DiverMaster/DiverMaster.app/Contents/MacOS/JavaApplicationStub</string>");
	     bw.newLine ();
	     bw.write ("\t</array>");
	     bw.newLine ();
	     bw.write ("\t<key>RunAtLoad</key>");
	     bw.newLine ();
	     bw.write ("\t<true/>");
	     bw.newLine ();
	     bw.write ("</dict>");
	     bw.newLine ();
	     bw.write ("</plist>");
	     bw.newLine ();
	     bw.close ();

	     Runtime.getRuntime ().exec ("chmod u+x " + scriptFile);

	}
}
