/*
 * Modal dialog that lets the user pick a time format, a depth unit and a temperature unit, and
 * move those settings between the PC and the watch. The constructor builds the layout, preselects
 * each combo box from Global.settings and wires the buttons. Read, write and time-sync each start
 * a WatchConnectionSwingWorker owned by this dialog. Read refreshes the combos when its worker
 * ends, while write and OK first push the combo choices through SetGUIDisplayUnitPreference into
 * Global.settings and Global.watchConfiguration. The constructor, the read handler and
 * SetGUIDisplayUnitPreference all pair index 0 of each combo with a false setting and index 1 with
 * true.
 */
package com.gardenia.divemaster.menu;

import com.gardenia.divemaster.core.Global;
import com.gardenia.gpsmaster.WatchCommunication.WatchConnectionSwingWorker;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;

public class DiverMasterWatchConfigurationView extends JDialog {

	private JPanel contentPane;

	private JComboBox timeFormatCb;
	private JComboBox depthUnitCb;
	private JComboBox tempCb;

	public DiverMasterWatchConfigurationView(JFrame parent) {
		super(parent, true);
		setTitle("Watch configuration");

		Toolkit toolkit = Toolkit.getDefaultToolkit();
		Dimension screenSize = toolkit.getScreenSize();
		// Centres the 522 by 215 window horizontally and places its top 100 pixels above
		// mid-height; on a 1920 by 1080 screen that gives x = 960 - 261 = 699 and y = 540 - 100 =
		// 440.
		this.setBounds((screenSize.width / 2) - (522 / 2),
				(screenSize.height / 2) - 100, 522, 215);

		contentPane = new JPanel();
		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		setContentPane(contentPane);
		contentPane.setLayout(new BorderLayout(0, 0));

		JPanel centrePanel = new JPanel();
		contentPane.add(centrePanel, BorderLayout.CENTER);
		centrePanel.setLayout(new BorderLayout(0, 0));

		JPanel topPanel = new JPanel();
		topPanel.setBorder(new TitledBorder(new LineBorder(new Color(0, 0, 0)), "System Setting", TitledBorder.LEADING, TitledBorder.TOP, null, new Color(0, 0, 0)));
		centrePanel.add(topPanel, BorderLayout.CENTER);
		// The zero-filled columnWidths and rowHeights set no minimum cell sizes, so each cell is
		// sized from its component.
		GridBagLayout gbl_topPanel = new GridBagLayout();
		gbl_topPanel.columnWidths = new int[3];
		gbl_topPanel.rowHeights = new int[4];
		gbl_topPanel.columnWeights = new double[] {
				0.0, 1.0, Double.MIN_VALUE
		};
		gbl_topPanel.rowWeights = new double[] {
				0.0, 0.0, 0.0, Double.MIN_VALUE
		};
		topPanel.setLayout(gbl_topPanel);

		JLabel lblTimeFormat = new JLabel(Global.resourceBundle
				.getString("USER_TIME_FORMAT"));
		lblTimeFormat.setHorizontalAlignment(SwingConstants.TRAILING);
		GridBagConstraints gbc_lblTimeFormat = new GridBagConstraints();
		gbc_lblTimeFormat.weightx = 1.0;
		gbc_lblTimeFormat.fill = GridBagConstraints.HORIZONTAL;
		gbc_lblTimeFormat.insets = new Insets(0, 0, 5, 5);
		gbc_lblTimeFormat.gridx = 0;
		gbc_lblTimeFormat.gridy = 0;
		topPanel.add(lblTimeFormat, gbc_lblTimeFormat);
		// The array order fixes the boolean mapping: the first entry of each list (24-hour,
		// metres, Celsius) is the one shown when the matching setting is false.
		String[] timeFormatList = {
				Global.resourceBundle.getString("USER_24H"),
				Global.resourceBundle.getString("USER_12H")
		};
		String[] depthUnitList = {
				Global.resourceBundle.getString("UNIT_M"),
				Global.resourceBundle.getString("UNIT_FT")
		};
		String[] temperatureUnitList = {
				Global.resourceBundle.getString("UNIT_CELSIUS"),
				Global.resourceBundle.getString("UNIT_FAHRENHEIT")
		};
		timeFormatCb = new JComboBox();
		timeFormatCb.setPreferredSize(new Dimension(150, 27));
		timeFormatCb.setModel(new DefaultComboBoxModel(timeFormatList));
		GridBagConstraints gbc_timeFormatCb = new GridBagConstraints();
		gbc_timeFormatCb.anchor = GridBagConstraints.LINE_START;
		// A column's weight is the largest weightx among its cells, so column 1 gets 5.0 against
		// the labels' 1.0; spare width is split 1:5, so an extra 60 pixels gives 10 to the labels
		// and 50 to the combos.
		gbc_timeFormatCb.weightx = 5.0;
		gbc_timeFormatCb.insets = new Insets(0, 0, 5, 0);
		gbc_timeFormatCb.gridx = 1;
		gbc_timeFormatCb.gridy = 0;
		topPanel.add(timeFormatCb, gbc_timeFormatCb);

		JLabel lblDepthUnit = new JLabel(Global.resourceBundle
				.getString("USER_DEPTH_UNIT"));
		lblDepthUnit.setHorizontalAlignment(SwingConstants.TRAILING);
		GridBagConstraints gbc_lblDepthUnit = new GridBagConstraints();
		gbc_lblDepthUnit.fill = GridBagConstraints.HORIZONTAL;
		gbc_lblDepthUnit.gridx = 0;
		gbc_lblDepthUnit.weightx = 1.0;
		gbc_lblDepthUnit.insets = new Insets(0, 0, 5, 5);
		gbc_lblDepthUnit.gridy = 1;
		topPanel.add(lblDepthUnit, gbc_lblDepthUnit);

		depthUnitCb = new JComboBox();
		depthUnitCb.setPreferredSize(new Dimension(150, 27));
		depthUnitCb.setModel(new DefaultComboBoxModel(depthUnitList));
		GridBagConstraints gbc_depthUnitCb = new GridBagConstraints();
		gbc_depthUnitCb.anchor = GridBagConstraints.LINE_START;
		gbc_depthUnitCb.weightx = 1.0;
		gbc_depthUnitCb.insets = new Insets(0, 0, 5, 0);
		gbc_depthUnitCb.gridx = 1;
		gbc_depthUnitCb.gridy = 1;
		topPanel.add(depthUnitCb, gbc_depthUnitCb);

		JLabel lblTemperatureUnit = new JLabel(Global.resourceBundle
				.getString("USER_TEMPERATURE_UNIT"));
		lblTemperatureUnit.setHorizontalAlignment(SwingConstants.TRAILING);
		GridBagConstraints gbc_lblTemperatureUnit = new GridBagConstraints();
		gbc_lblTemperatureUnit.fill = GridBagConstraints.HORIZONTAL;
		gbc_lblTemperatureUnit.weightx = 1.0;
		gbc_lblTemperatureUnit.anchor = GridBagConstraints.EAST;
		gbc_lblTemperatureUnit.insets = new Insets(0, 0, 0, 5);
		gbc_lblTemperatureUnit.gridx = 0;
		gbc_lblTemperatureUnit.gridy = 2;
		topPanel.add(lblTemperatureUnit, gbc_lblTemperatureUnit);

		tempCb = new JComboBox();
		tempCb.setPreferredSize(new Dimension(150, 27));
		tempCb.setModel(new DefaultComboBoxModel(temperatureUnitList));
		GridBagConstraints gbc_tempCb = new GridBagConstraints();
		gbc_tempCb.anchor = GridBagConstraints.LINE_START;
		gbc_tempCb.weightx = 1.0;
		gbc_tempCb.gridx = 1;
		gbc_tempCb.gridy = 2;
		topPanel.add(tempCb, gbc_tempCb);
		// Preselects each combo from the stored settings, with false picking index 0 and true
		// picking index 1; this must run after setModel so that both indices exist.
		if (Global.settings.getTimeFormat() == false) {
			timeFormatCb.setSelectedIndex(0);
		} else {
			timeFormatCb.setSelectedIndex(1);
		}
		if (Global.settings.getDepthUnit() == false) {
			depthUnitCb.setSelectedIndex(0);
		} else {
			depthUnitCb.setSelectedIndex(1);
		}
		if (Global.settings.getTemperatureUnit() == false) {
			tempCb.setSelectedIndex(0);
		} else {
			tempCb.setSelectedIndex(1);
		}
		JPanel bottomPanel = new JPanel();
		bottomPanel.setBorder(null);
		centrePanel.add(bottomPanel, BorderLayout.SOUTH);
		bottomPanel.setLayout(new BoxLayout(bottomPanel, BoxLayout.X_AXIS));

		// The html text with <br /> breaks each caption onto two lines, which keeps the three
		// buttons narrow in the horizontal box.
		JButton readSettingBtn = new JButton("<html>Read setting<br />from watch</html>");
		bottomPanel.add(readSettingBtn);

		bottomPanel.add(Box.createRigidArea(new Dimension(10, 0)));

		JButton writeSettingBtn = new JButton("<html>Write setting<br />to watch</html>");
		bottomPanel.add(writeSettingBtn);

		bottomPanel.add(Box.createRigidArea(new Dimension(10, 0)));

		JButton syncTimeBtn = new JButton("<html>Sync PC time<br />to watch</html>");
		bottomPanel.add(syncTimeBtn);

		JPanel sidePanel = new JPanel();
		contentPane.add(sidePanel, BorderLayout.EAST);
		GridBagLayout gbl_sidePanel = new GridBagLayout();
		gbl_sidePanel.columnWidths = new int[3];
		gbl_sidePanel.rowHeights = new int[4];
		gbl_sidePanel.columnWeights = new double[] {
				0.0, 1.0, Double.MIN_VALUE
		};
		gbl_sidePanel.rowWeights = new double[] {
				0.0, 0.0, 0.0, Double.MIN_VALUE
		};
		sidePanel.setLayout(gbl_sidePanel);

		JButton okBtn = new JButton("OK");
		GridBagConstraints gbc_okBtn = new GridBagConstraints();
		gbc_okBtn.fill = GridBagConstraints.HORIZONTAL;
		gbc_okBtn.insets = new Insets(0, 0, 5, 0);
		gbc_okBtn.gridx = 0;
		gbc_okBtn.gridy = 0;
		sidePanel.add(okBtn, gbc_okBtn);

		JButton cancelBtn = new JButton("Cancel");
		GridBagConstraints gbc_cancelBtn = new GridBagConstraints();
		gbc_cancelBtn.fill = GridBagConstraints.HORIZONTAL;
		gbc_cancelBtn.gridx = 0;
		gbc_cancelBtn.gridy = 1;
		sidePanel.add(cancelBtn, gbc_cancelBtn);

		// Listener
		readSettingBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// execute() starts the worker off the event thread and returns at once. The lines
				// below run on the event thread once the worker has ended, so they read the
				// settings the watch sent.
				final WatchConnectionSwingWorker connection =
						new WatchConnectionSwingWorker(DiverMasterWatchConfigurationView.this,
								WatchConnectionSwingWorker.TransferType.READ_SETTINGS);
				// connection is final so that this anonymous listener can read it. Property
				// changes may arrive several times during a run, and this guard lets only an event
				// seen after the worker is done touch the combos.
				connection.addPropertyChangeListener(new PropertyChangeListener() {
					public void propertyChange(PropertyChangeEvent evt) {
						if (!connection.isDone())
							return;
						// Mirrors the freshly read Global.settings into Global.watchConfiguration,
						// the same copy SetGUIDisplayUnitPreference makes, so that both hold the
						// watch's values.
						Global.watchConfiguration.set24Hr(Global.settings.getTimeFormat());
						Global.watchConfiguration.setMetric(Global.settings.getDepthUnit());
						Global.watchConfiguration.setCelsius(Global.settings.getTemperatureUnit());

						int timeIndex, depthIndex, temperatureIndex;

						if (Global.settings.getTimeFormat() == false) {
							timeIndex = 0;
						} else {
							timeIndex = 1;
						}
						if (Global.settings.getDepthUnit() == false) {
							depthIndex = 0;
						} else {
							depthIndex = 1;
						}
						if (Global.settings.getTemperatureUnit() == false) {
							temperatureIndex = 0;
						} else {
							temperatureIndex = 1;
						}

						timeFormatCb.setSelectedIndex(timeIndex);
						depthUnitCb.setSelectedIndex(depthIndex);
						tempCb.setSelectedIndex(temperatureIndex);
					}
				});
				connection.execute();
			}
		});
		writeSettingBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Stores the combo choices before the worker starts, so Global.settings and
				// Global.watchConfiguration already hold what the user sees when the write runs.
				SetGUIDisplayUnitPreference();
				WatchConnectionSwingWorker connection =
						new WatchConnectionSwingWorker(DiverMasterWatchConfigurationView.this,
								WatchConnectionSwingWorker.TransferType.WRITE_SETTINGS);
				connection.execute();
			}
		});
		syncTimeBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				WatchConnectionSwingWorker connection =
						new WatchConnectionSwingWorker(DiverMasterWatchConfigurationView.this,
								WatchConnectionSwingWorker.TransferType.SYNC_WITH_PC_TIME);
				connection.execute();
			}
		});
		okBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The order matters here: the preferences are stored before the three views
				// reload, so the ReloadAll calls see the new units. Hiding rather than disposing
				// keeps this dialog and its combo state.
				SetGUIDisplayUnitPreference();
				DiverMasterWatchConfigurationView.this.setVisible(false);
				Global.summaryTable.ReloadAll();
				Global.dailyGraphView.ReloadAll();
				Global.individualGraphView.ReloadAll();
			}
		});
		cancelBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Cancel only hides the dialog, so Global.settings stays unchanged. The combos
				// keep whatever the user picked, so showing this same dialog again displays those
				// unsaved choices.
				DiverMasterWatchConfigurationView.this.setVisible(false);
			}
		});
	}

	/**
	 * Turns each combo's selection into a boolean: index 0 gives false, and any other index,
	 * including -1 for no selection, gives true. It stores them through setUnitPreference in
	 * temperature, depth, time order, then reads them back out of Global.settings into
	 * Global.watchConfiguration so the two agree.
	 */
	private void SetGUIDisplayUnitPreference() {
		byte depthindex = (byte) (depthUnitCb.getSelectedIndex() & 0x000000FF);
		byte tempindex = (byte) (tempCb.getSelectedIndex() & 0x000000FF);
		byte timeindex = (byte) (timeFormatCb.getSelectedIndex() & 0x000000FF);
		boolean tempIndex, depthIndex, timeIndex;

		if (tempCb.getSelectedIndex() == 0) {
			tempIndex = false;
		} else {
			tempIndex = true;
		}
		if (depthUnitCb.getSelectedIndex() == 0) {
			depthIndex = false;
		} else {
			depthIndex = true;
		}
		if (timeFormatCb.getSelectedIndex() == 0) {
			timeIndex = false;
		} else {
			timeIndex = true;
		}
		Global.settings.setUnitPreference(tempIndex, depthIndex, timeIndex);
		Global.watchConfiguration.setCelsius(Global.settings.getTemperatureUnit());
		Global.watchConfiguration.setMetric(Global.settings.getDepthUnit());
		Global.watchConfiguration.set24Hr(Global.settings.getTimeFormat());
	}
}
