/*
 * A modal dialog whose panel argument picks the daily or the individual pair of settings keys for
 * temperature and heart rate. The check boxes start from those settings. OK writes both values
 * back, reloads the matching global graph view, then closes; Cancel only closes.
 */
package com.gardenia.divemaster.core;

import com.gardenia.gpsmaster.Preference.PreferenceSettings.DiverMasterGraphData;

import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * Lets the user choose which curves, beside depth, a graph panel draws. The choice is stored in
 * the user's settings and the panel is reloaded with it.
 */
public class ChartOptionView extends JDialog {

	public enum SetupPanelID {DAILY_PANEL, INDIVIDUAL_PANEL}

	public ChartOptionView(JFrame parent, final SetupPanelID panel) {
		super(parent, true);
		// Any value other than DAILY_PANEL, null included, is treated as the individual panel, for
		// keys, title and reload target alike.
		final boolean daily = panel == SetupPanelID.DAILY_PANEL;
		final DiverMasterGraphData temperature = daily ? DiverMasterGraphData.DAILY_TEMPERATURE : DiverMasterGraphData.INDIVIDUAL_TEMPERATURE;
		final DiverMasterGraphData heartRate = daily ? DiverMasterGraphData.DAILY_HEARTRATE : DiverMasterGraphData.INDIVIDUAL_HEARTRATE;
		setTitle(Global.resourceBundle.getString(daily ? "SCREEN_DAILY_GRAPH" : "SCREEN_Individual_GRAPH"));

		final JCheckBox temperatureBox = new JCheckBox(Global.resourceBundle.getString("CVS_TEMP"), Global.settings.getDiverMasterGraphData(temperature));
		final JCheckBox heartRateBox = new JCheckBox(Global.resourceBundle.getString("CVS_HEART_RATE"), Global.settings.getDiverMasterGraphData(heartRate));
		JButton okButton = new JButton(Global.resourceBundle.getString("DIALOG_OPTION_OK"));
		JButton cancelButton = new JButton(Global.resourceBundle.getString("DIALOG_OPTION_CANCEL"));

		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Both choices are stored before the view is reloaded, and nothing is written when
				// the dialog is cancelled.
				Global.settings.putDiverMasterGraphData(temperature, temperatureBox.isSelected());
				Global.settings.putDiverMasterGraphData(heartRate, heartRateBox.isSelected());
				if (daily) {
					Global.dailyGraphView.ReloadAll();
				} else {
					Global.individualGraphView.ReloadAll();
				}
				dispose();
			}
		});
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});

		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.TRAILING));
		buttons.add(okButton);
		buttons.add(cancelButton);
		// Three equal rows: the two check boxes, then the button row, whose FlowLayout keeps OK
		// and Cancel at the trailing edge.
		getContentPane().setLayout(new GridLayout(3, 1));
		getContentPane().add(temperatureBox);
		getContentPane().add(heartRateBox);
		getContentPane().add(buttons);
		pack();
		setLocationRelativeTo(parent);
	}
}
