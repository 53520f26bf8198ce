/*
 * Settings dialog that edits the data folder, shows a one-entry language list and toggles starting
 * at login. The path label is only a draft until "Save and exit" stores it through
 * Global.settings; Cancel just hides the dialog. When os.name does not start with "Window", saving
 * writes an add script, a remove script and a launchd property list, each only if it is absent. It
 * then runs the add or remove script to match the checkbox and records the auto-start flag. On
 * Windows only the path is saved.
 */
package com.gardenia.divemaster.core;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;

public class SettingOptionView extends JDialog {

	private JPanel contentPane;
	private JLabel pathLb;
	/**
	 * Package-private and seeded from the saved auto-start flag, so the dialog opens showing the
	 * current choice.
	 */
	JCheckBox runOnStartupCb;

	public SettingOptionView(Frame parent, boolean modal) {
		super(parent, modal);
		setResizable(false);
		setBounds(100, 100, 626, 216);
		contentPane = new JPanel();
		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		setContentPane(contentPane);
		GridBagLayout gbl_contentPane = new GridBagLayout();
		gbl_contentPane.columnWidths = new int[2];
		gbl_contentPane.rowHeights = new int[4];
		gbl_contentPane.columnWeights = new double[] { 1.0, Double.MIN_VALUE };
		gbl_contentPane.rowWeights = new double[] { 1.0, 1.0, 1.0,
				Double.MIN_VALUE };
		contentPane.setLayout(gbl_contentPane);

		JPanel topPanel = new JPanel();
		topPanel.setBorder(new TitledBorder(new LineBorder(new Color(0, 0, 0)),
				"Data Path", TitledBorder.LEADING, TitledBorder.TOP, null,
				new Color(0, 0, 0)));
		GridBagConstraints gbc_topPanel = new GridBagConstraints();
		gbc_topPanel.fill = GridBagConstraints.BOTH;
		gbc_topPanel.insets = new Insets(0, 0, 5, 0);
		gbc_topPanel.gridx = 0;
		gbc_topPanel.gridy = 0;
		contentPane.add(topPanel, gbc_topPanel);
		FlowLayout fl_topPanel = new FlowLayout();
		fl_topPanel.setAlignment(FlowLayout.LEADING);
		topPanel.setLayout(fl_topPanel);

		pathLb = new JLabel("Path");
		pathLb.setMinimumSize(new Dimension(200, 16));
		pathLb.setPreferredSize(new Dimension(450, 25));
		pathLb.setBorder(new LineBorder(new Color(0, 0, 0)));
		topPanel.add(pathLb);
		// The label starts at the stored path and is the only place the edited path lives until
		// Save.
		pathLb.setText(Global.settings.getWorkoutPath());
		JButton selectPathBtn = new JButton("...");
		selectPathBtn.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// The chooser opens in the label's current folder and accepts only directories;
				// cancelling it leaves the label unchanged.
				JFileChooser fileChooser = new JFileChooser(
						new File(pathLb.getText()));
				fileChooser
						.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
				int returnVal = fileChooser.showOpenDialog(fileChooser);
				if (returnVal == JFileChooser.APPROVE_OPTION) {
					File file = fileChooser.getSelectedFile();
					pathLb.setText(file.getAbsolutePath());
				}
			}
		});
		selectPathBtn.setPreferredSize(new Dimension(30, 25));
		topPanel.add(selectPathBtn);
		topPanel.add(Box.createRigidArea(new Dimension(25, 0)));
		JButton resetBtn = new JButton("Reset");
		topPanel.add(resetBtn);
		resetBtn.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// Reset changes only the label; the setting itself changes only when Save is
				// pressed.
				pathLb.setText(Constants.GPS_MASTER_LOG_PATH);
			}
		});

		JPanel midPanel = new JPanel();
		midPanel.setPreferredSize(new Dimension(200, 60));
		midPanel.setBorder(new TitledBorder(new LineBorder(new Color(0, 0, 0)),
				"Language", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		GridBagConstraints gbc_midPanel = new GridBagConstraints();
		gbc_midPanel.weightx = 1.0;
		gbc_midPanel.anchor = GridBagConstraints.WEST;
		gbc_midPanel.fill = GridBagConstraints.VERTICAL;
		gbc_midPanel.insets = new Insets(0, 0, 10, 0);
		gbc_midPanel.gridx = 0;
		gbc_midPanel.gridy = 1;
		contentPane.add(midPanel, gbc_midPanel);
		midPanel.setLayout(new BorderLayout(0, 0));

		JComboBox langCb = new JComboBox<>();
		langCb.setModel(new DefaultComboBoxModel<String>(new String[] { "English (English)" }));
		langCb.setPreferredSize(new Dimension(250, 27));
		langCb.setMinimumSize(new Dimension(250, 27));
		midPanel.add(langCb, BorderLayout.WEST);

		JPanel bottomPanel = new JPanel();
		bottomPanel.setPreferredSize(new Dimension(10, 90));
		GridBagConstraints gbc_bottomPanel = new GridBagConstraints();
		gbc_bottomPanel.fill = GridBagConstraints.BOTH;
		gbc_bottomPanel.gridx = 0;
		gbc_bottomPanel.gridy = 2;
		contentPane.add(bottomPanel, gbc_bottomPanel);
		bottomPanel.setLayout(new BorderLayout(0, 0));
		runOnStartupCb = new JCheckBox(Global.resourceBundle.getString("SETTING_AUTOSTART"));
		bottomPanel.add(runOnStartupCb, BorderLayout.WEST);
		if (Global.settings.getApplicationAutoStart())
			runOnStartupCb.setSelected(true);
		else
			runOnStartupCb.setSelected(false);

		runOnStartupCb.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
			}
		});
		JPanel panel = new JPanel();
		FlowLayout flowLayout = (FlowLayout) panel.getLayout();
		flowLayout.setAlignment(FlowLayout.RIGHT);
		panel.setPreferredSize(new Dimension(300, 25));
		bottomPanel.add(panel, BorderLayout.EAST);

		JButton saveExitBtn = new JButton("Save and exit");
		panel.add(saveExitBtn);
		saveExitBtn.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {

				// The path is saved first, so it is kept even if the auto-start step below throws.
				Global.settings.setWorkoutPath(pathLb.getText());

				if (runOnStartupCb.isSelected()) {
					
					String OSName = System.getProperty("os.name");

					// On Windows there is no script work and the auto-start flag keeps its old
					// value.
					if (OSName.startsWith("Window")) {
						// Auto start is not set up on Windows
					} else {
						// All three files are written whether auto-start is being turned on or
						// off, each only if missing, so the remove script exists even before
						// auto-start was ever enabled.
						try {
							WriteAutoStartScript();
							WriteRemoveAutoStartScript();
							WritePlistFile();
							String strScriptFile = Constants.DIVERMASTER_AUTOSTART_SCRIPT_FILE;
							File scriptFile = new File(strScriptFile);
							// The flag is recorded once the script process has been launched;
							// start() returns without waiting for the script to exit.
							if (scriptFile.exists()) {
								ProcessBuilder pb = new ProcessBuilder(
										strScriptFile);
								pb.start();
								Global.settings.setApplicationAutoStart(true);
							}
						} catch (Exception ex) {
							ex.printStackTrace();
							System.out.println("No permission");
						}
					}
				} else {
					String OSName = System.getProperty("os.name");

					if (OSName.startsWith("Window")) {
						// Auto start is not set up on Windows
					} else {
						try {
							WriteAutoStartScript();
							WriteRemoveAutoStartScript();
							WritePlistFile();
							// Turning auto-start off runs the remove script, which deletes the
							// agent file from ~/Library/LaunchAgents.
							String strScriptFile = Constants.DIVERMASTER_REMOVE_AUTOSTART_SCRIPT_FILE;
							File scriptFile = new File(strScriptFile);
							if (scriptFile.exists()) {
								ProcessBuilder pb = new ProcessBuilder(
										strScriptFile);
								pb.start();
								Global.settings.setApplicationAutoStart(false);
							}
						} catch (Exception ex) {
							ex.printStackTrace();
							System.out.println("No permission");
						}

					}
				}

				// The dialog is hidden, not disposed, so the same instance can be shown again with
				// its fields as last edited.
				SettingOptionView.this.setVisible(false);
			}
		});

		JButton cancelBtn = new JButton("Cancel");
		panel.add(cancelBtn);
		cancelBtn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Cancel skips all saving, but edits to the path label stay in the hidden dialog.
				SettingOptionView.this.setVisible(false);

			}
		});

	}
			
	/**
	 * Writes a shell script that copies the property list into ~/Library/LaunchAgents. An existing
	 * file is returned from untouched, so changes to this text don't replace a script already on
	 * disk.
	 */
	public void WriteAutoStartScript() throws Exception {

		File scriptFile = new File(Constants.DIVERMASTER_AUTOSTART_SCRIPT_FILE);
		if (scriptFile.exists()) {
			return;
		}

		// The parent folder must already exist; otherwise FileOutputStream throws
		// FileNotFoundException, which the Save handler's catch receives.
		FileOutputStream fos = new FileOutputStream(scriptFile);
		BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(fos));

		bw.write("#!/bin/sh");
		bw.newLine();
		bw.newLine();
		bw.write("cp ~/Documents/DiverMaster/com.gardenia.divermaster.core.DiverMaster.plist ~/Library/LaunchAgents");
		bw.close();
		// The execute bit lets ProcessBuilder run the script directly through its #!/bin/sh line,
		// so chmod is waited for.
		Runtime.getRuntime()
				.exec("chmod u+x " + scriptFile).waitFor();

	}

	/**
	 * Counterpart script that removes the copied property list from ~/Library/LaunchAgents. It
	 * follows the same skip-if-present and chmod steps.
	 */
	private void WriteRemoveAutoStartScript() throws Exception {
		File scriptFile = new File(
				Constants.DIVERMASTER_REMOVE_AUTOSTART_SCRIPT_FILE);
		if (scriptFile.exists()) {
			return;
		}

		FileOutputStream fos = new FileOutputStream(scriptFile);
		BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(fos));

		bw.write("#!/bin/sh");
		bw.newLine();
		bw.newLine();
		bw.write("rm ~/Library/LaunchAgents/com.gardenia.divermaster.core.DiverMaster.plist");
		bw.close();
		Runtime.getRuntime()
				.exec("chmod u+x " + scriptFile).waitFor();

	}

	/**
	 * Writes a launchd property list whose ProgramArguments name the application's launcher stub
	 * and whose RunAtLoad key is true, so launchd starts the application whenever the agent is
	 * loaded. Like the scripts, an existing file is left as it is.
	 */
	public void WritePlistFile() throws Exception {
		File scriptFile = new File(Constants.DIVERMASTER_PLIST_FILE);
		if (scriptFile.exists()) {
			return;
		}

		FileOutputStream fos = new FileOutputStream(scriptFile);
		BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(fos));

		bw.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		bw.newLine();
		bw.write("<!DOCTYPE plist PUBLIC -//Apple Computer//DTD PLIST 1.0//EN http://www.apple.com/DTDs/PropertyList-1.0.dtd >");
		bw.newLine();
		bw.write("<plist version=\"1.0\">");
		bw.newLine();
		bw.write("<dict>");
		bw.newLine();
		bw.write("\t<key>Label</key>");
		bw.newLine();
		bw.write("\t<string>com.gardenia.divermaster.core.DiverMaster</string>");
		bw.newLine();
		bw.write("\t<key>ProgramArguments</key>");
		bw.newLine();
		bw.write("\t<array>");
		bw.newLine();
		bw.write("\t\t<string>/Applications/DiverMaster/DiverMaster.app/Contents/MacOS/JavaApplicationStub</string>");
		bw.newLine();
		bw.write("\t</array>");
		bw.newLine();
		bw.write("\t<key>RunAtLoad</key>");
		bw.newLine();
		bw.write("\t<true/>");
		bw.newLine();
		bw.write("</dict>");
		bw.newLine();
		bw.write("</plist>");
		bw.newLine();
		bw.close();
		// Unlike the two scripts, this chmod has no waitFor, so the method can return before chmod
		// finishes.
		Runtime.getRuntime()
				.exec("chmod u+x " + scriptFile);
		return;
	}
}
