/*
 * Modal dialog that asks the user to connect the watch, offers to clear its memory, and on OK
 * starts a WatchConnectionSwingWorker that transfers sessions. The constructor builds the layout
 * and ends by showing the dialog, so creating it is enough to display it. The checkbox decides the
 * worker's transfer type, and the worker is owned by Global.mainFrame rather than by this dialog.
 */
package com.gardenia.divemaster.menu;

import com.gardenia.divemaster.core.Global;
import com.gardenia.divemaster.divedata.DiveHandler;
import com.gardenia.gpsmaster.WatchCommunication.WatchConnectionSwingWorker;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;
import javax.swing.filechooser.FileSystemView;

public class DownloadView extends JDialog {

	private JPanel contentPane;
	static final int thisPaneWidth = 420;
	static final int thisPaneHeight = 200;
	JCheckBox autoClearCb;

	public DownloadView(JFrame parent) {

		super(parent, true);
		setTitle("Download");

		Toolkit toolkit = Toolkit.getDefaultToolkit();
		Dimension screenSize = toolkit.getScreenSize();
		// Centres the dialog horizontally and puts its top at a quarter of the screen height; on a
		// 1920 by 1080 screen that gives x = 960 - 210 = 750 and y = 270.
		this.setBounds((screenSize.width / 2) - (thisPaneWidth / 2),
				(screenSize.height / 4), thisPaneWidth,
				thisPaneHeight);

		contentPane = new JPanel();
		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		setContentPane(contentPane);
		GridBagLayout gbl_contentPane = new GridBagLayout();
		gbl_contentPane.columnWidths = new int[2];
		gbl_contentPane.rowHeights = new int[4];
		gbl_contentPane.columnWeights = new double[] {
				0.0, Double.MIN_VALUE
		};
		gbl_contentPane.rowWeights = new double[] {
				0.0, 0.0, 0.0, Double.MIN_VALUE
		};
		contentPane.setLayout(gbl_contentPane);

		JLabel lblConnectWatch = new JLabel("<html>\nPlease make sure USB clip cable has been plugged <br/>\n"
										+ "into PC and the clip has been attached to the watch <br/>\n"
										+ "correctly and securely.<br/><br/>\n"
										+ "</html>");
		GridBagConstraints gbc_lblConnectWatch = new GridBagConstraints();
		gbc_lblConnectWatch.weightx = 1.0;
		gbc_lblConnectWatch.insets = new Insets(0, 0, 5, 0);
		gbc_lblConnectWatch.gridx = 0;
		gbc_lblConnectWatch.gridy = 0;
		contentPane.add(lblConnectWatch, gbc_lblConnectWatch);

		autoClearCb = new JCheckBox("Auto-clear watch memory after data transfer");
		GridBagConstraints gbc_autoClearCb = new GridBagConstraints();
		gbc_autoClearCb.weightx = 1.0;
		gbc_autoClearCb.insets = new Insets(0, 0, 5, 0);
		gbc_autoClearCb.gridx = 0;
		gbc_autoClearCb.gridy = 1;
		contentPane.add(autoClearCb, gbc_autoClearCb);

		JButton okBtn = new JButton("OK");
		GridBagConstraints gbc_okBtn = new GridBagConstraints();
		gbc_okBtn.weightx = 1.0;
		gbc_okBtn.gridx = 0;
		gbc_okBtn.gridy = 2;
		contentPane.add(okBtn, gbc_okBtn);

		okBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The dialog is hidden first, which lets the modal setVisible(true) call in the
				// constructor return. The worker then gets Global.mainFrame as its owner because
				// this dialog is no longer shown.
				DownloadView.this.setVisible(false);
				WatchConnectionSwingWorker connection;
				if (autoClearCb.isSelected()) {
					connection =
							new WatchConnectionSwingWorker(
									Global.mainFrame,
									WatchConnectionSwingWorker.TransferType.SESSIONS_AND_ERASE);
				} else {
					connection = new WatchConnectionSwingWorker(Global.mainFrame,
							WatchConnectionSwingWorker.TransferType.SESSIONS);
				}

				final String SZ_APP_TITLE = "Diver Master";
				final String SZ_EEPROM_FILE = "diver.bin";
				String ccTargetFileFdr;
				JFileChooser fileChooser = new JFileChooser();
				FileSystemView fileSystemView = fileChooser.getFileSystemView();

				// Starts from the platform default directory and appends the "Diver Master" folder
				// and the "diver.bin" name; with a default directory of /home/u the result is
				// /home/u/Diver Master/diver.bin.
				ccTargetFileFdr = fileSystemView.getDefaultDirectory().getPath();
				ccTargetFileFdr = ccTargetFileFdr + File.separatorChar + SZ_APP_TITLE
						+ File.separatorChar + SZ_EEPROM_FILE;

				DiveHandler mhwnd = new DiveHandler("");
				connection.execute();
			}
		});
		// Because the dialog is modal, this call blocks until OK or the title-bar close hides it,
		// and closing it that way starts no transfer.
		setVisible(true);
	}
}
