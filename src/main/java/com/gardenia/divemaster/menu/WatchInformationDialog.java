/*
 * Builds a dialog that shows a watch's computer name, serial number, firmware version and a
 * free-text history in a two-column grid. Each click on Read or Update starts a new
 * WatchConnectionSwingWorker, with the dialog itself as argument and a READ_INFO or WRITE_INFO
 * transfer type. Update runs only after the user confirms. The input widgets are stored in static
 * Global fields, so each new dialog replaces the ones made by the previous dialog. A nested
 * document type caps how much text three of the inputs accept.
 */
package com.gardenia.divemaster.menu;

import com.gardenia.divemaster.core.Global;
import com.gardenia.gpsmaster.WatchCommunication.WatchConnectionSwingWorker;
import com.gardenia.gpsmaster.WatchCommunication.WatchConnectionSwingWorker.TransferType;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SwingConstants;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class WatchInformationDialog extends JDialog {
	/**
	 * Held as fields so that the GroupLayout built at the end of the constructor can place the
	 * buttons after their listener blocks have created them.
	 */
	private JButton UpdateButton;
	private JButton ReadButton;
	private JButton ExitButton;
	
	/**
	 * Being an inner class, it can only be created from a dialog instance; the constructor sets
	 * maxChars directly on each instance.
	 */
	public class MaxLengthTextDocument extends PlainDocument {
		/**
		 * The insert check uses a strict less-than, so the content stays at most maxChars - 1
		 * long. An insert that would go past the limit is dropped whole, not cut short: with
		 * maxChars 33 and 30 characters present, pasting 5 adds nothing. Left at its default of
		 * zero, every non-null insert is rejected.
		 */
		private int maxChars;

		/* (non-Javadoc)
		 * @see javax.swing.text.PlainDocument#insertString(int, java.lang.String, javax.swing.text.AttributeSet)
		 */
		@Override
		public void insertString(int offs, String text, AttributeSet attributes)
				throws BadLocationException {
			// Check if we have place to insert, if yes: insert text.
			if ((text != null) && ((getLength() + text.length()) < maxChars))
		    		super.insertString(offs, text, attributes);
		}
	}
	
	/**
	 * The firmware field's initial text comes from WatchInfo.DefaultFirmwareVersion.
	 */
	public WatchInformationDialog(Frame parent, boolean modal, tagDebugIni WatchInfo) {
		super(parent, modal);
		setTitle("Watch Information");
		
		int width = 520;
		// Only the main frame's width is used, not its position. A 1000-pixel-wide frame gives x =
		// (1000 - 520) / 2 = 240, and y is fixed at 150.
		setBounds((Global.mainFrame.getWidth() - width)/2, 150, width, 350);
		
		GridBagLayout gridBagLayout = new GridBagLayout();
		// Extra width goes entirely to column 0, the label column, so the text fields keep their
		// size. With no row weights, extra height is not given to any row and the grid stays
		// centred vertically.
		gridBagLayout.columnWeights = new double[]{1.0, 0.0};
		getContentPane().setLayout(gridBagLayout);
		
		int textFieldWidth = 250;
		
		JLabel lblComputerName = new JLabel(Global.resourceBundle.getString("DIALOG_WATCH_INFO_COMPUTER_NAME"));
		lblComputerName.setHorizontalAlignment(SwingConstants.LEFT);
		GridBagConstraints gbc_lblComputerName = new GridBagConstraints();
		// The 50-pixel right inset makes column 0 at least that much wider than this label.
		gbc_lblComputerName.insets = new Insets(0, 20, 5, 50);
		gbc_lblComputerName.anchor = GridBagConstraints.LINE_START;
		gbc_lblComputerName.gridy = 0;
		gbc_lblComputerName.gridx = 0;
		gbc_lblComputerName.gridwidth = 1;
		gbc_lblComputerName.gridheight = 1;
		this.getContentPane().add(lblComputerName, gbc_lblComputerName);
		
		MaxLengthTextDocument computerNameDocument = new MaxLengthTextDocument();
		// A limit of 33 allows at most 32 characters.
		computerNameDocument.maxChars = 33;
		// This replaces any field left in Global by an earlier dialog.
		Global.ComputerNameText = new JTextField();
		Global.ComputerNameText.setMinimumSize(new Dimension(textFieldWidth, 28));
		Global.ComputerNameText.setPreferredSize(new Dimension(textFieldWidth, 28));
		Global.ComputerNameText.setEnabled(true);
		Global.ComputerNameText.setDocument(computerNameDocument);
		
		GridBagConstraints gbc_ComputerNameText = new GridBagConstraints();
		gbc_ComputerNameText.insets = new Insets(0, 0, 5, 20);
		// The name field stretches across its cell; the serial number field has no fill and stays
		// at its preferred width.
		gbc_ComputerNameText.fill = GridBagConstraints.HORIZONTAL;
		gbc_ComputerNameText.gridy = 0;
		gbc_ComputerNameText.gridx = 1;
		gbc_ComputerNameText.gridwidth = 1;
		gbc_ComputerNameText.gridheight = 1;
		this.getContentPane().add(Global.ComputerNameText, gbc_ComputerNameText);
		
		JLabel lblSerialNumber = new JLabel(Global.resourceBundle.getString("DIALOG_WATCH_INFO_SERIAL_NUMBER"));
		lblSerialNumber.setHorizontalAlignment(SwingConstants.LEFT);
		lblSerialNumber.setEnabled(true);
		GridBagConstraints gbc_lblSerialNumber = new GridBagConstraints();
		gbc_lblSerialNumber.insets = new Insets(0, 20, 5, 5);
		gbc_lblSerialNumber.anchor = GridBagConstraints.LINE_START;
		gbc_lblSerialNumber.gridy = 1;
		gbc_lblSerialNumber.gridx = 0;
		gbc_lblSerialNumber.gridwidth = 1;
		gbc_lblSerialNumber.gridheight = 1;
		this.getContentPane().add(lblSerialNumber, gbc_lblSerialNumber);
		
		MaxLengthTextDocument serialNumberDocument = new MaxLengthTextDocument();
		serialNumberDocument.maxChars = 33;
		Global.SerialNumberText = new JTextField();
		Global.SerialNumberText.setMinimumSize(new Dimension(textFieldWidth, 28));
		Global.SerialNumberText.setPreferredSize(new Dimension(textFieldWidth, 28));
		Global.SerialNumberText.setEnabled(true);
		Global.SerialNumberText.setDocument(serialNumberDocument);
		GridBagConstraints gbc_SerialNumberText = new GridBagConstraints();
		gbc_SerialNumberText.insets = new Insets(0, 0, 5, 20);
		gbc_SerialNumberText.gridx = 1;
		gbc_SerialNumberText.gridy = 1;
		gbc_SerialNumberText.gridwidth = 1;
		gbc_SerialNumberText.gridheight = 1;
		this.getContentPane().add(Global.SerialNumberText, gbc_SerialNumberText);
		
		JLabel lblFirmwareVersion = new JLabel(Global.resourceBundle.getString("DIALOG_WATCH_INFO_FIRMWARE_VERSION"));
		lblFirmwareVersion.setHorizontalAlignment(SwingConstants.LEFT);
		GridBagConstraints gbc_lblFirmwareVersion = new GridBagConstraints();
		gbc_lblFirmwareVersion.insets = new Insets(0, 20, 5, 5);
		gbc_lblFirmwareVersion.anchor = GridBagConstraints.LINE_START;
		gbc_lblFirmwareVersion.gridx = 0;
		gbc_lblFirmwareVersion.gridy = 2;
		gbc_lblFirmwareVersion.gridwidth = 1;
		gbc_lblFirmwareVersion.gridheight = 1;
		this.getContentPane().add(lblFirmwareVersion, gbc_lblFirmwareVersion);
		
		MaxLengthTextDocument firmwareVersionDocument = new MaxLengthTextDocument();
		firmwareVersionDocument.maxChars = 33;
		Global.FirmwareVersionText = new JTextField();
		Global.FirmwareVersionText.setMinimumSize(new Dimension(textFieldWidth, 28));
		Global.FirmwareVersionText.setPreferredSize(new Dimension(textFieldWidth, 28));
		// This field cannot be edited, and its text is set directly without a length-limiting
		// document.
		Global.FirmwareVersionText.setEnabled(false);
		Global.FirmwareVersionText.setText(WatchInfo.DefaultFirmwareVersion);
		GridBagConstraints gbc_FirmwareVersionText = new GridBagConstraints();
		gbc_FirmwareVersionText.insets = new Insets(0, 0, 5, 20);
		gbc_FirmwareVersionText.gridx = 1;
		gbc_FirmwareVersionText.gridy = 2;
		gbc_FirmwareVersionText.gridwidth = 1;
		gbc_FirmwareVersionText.gridheight = 1;
		this.getContentPane().add(Global.FirmwareVersionText, gbc_FirmwareVersionText);
		Global.FirmwareVersionText.setColumns(32);
		
		
		MaxLengthTextDocument historyDocument = new MaxLengthTextDocument();
		// A limit of 448 allows at most 447 characters, counting typed newlines.
		historyDocument.maxChars = 448;
		Global.WatchHistoryText = new JTextArea(5,50);
		// The area sits in the scroll pane below, so its height follows its lines and the scroll
		// pane scrolls them. The scroll pane's zero preferred width lets the grid cell decide the
		// width. The cell spans both columns and fills them.
		Global.WatchHistoryText.setMinimumSize(new Dimension(0, 150));
		Global.WatchHistoryText.setEnabled(true);
		Global.WatchHistoryText.setDocument(historyDocument);
		// Word wrapping keeps every line inside the width, which matches the scroll pane never
		// showing a horizontal scrollbar.
		Global.WatchHistoryText.setLineWrap(true);
		Global.WatchHistoryText.setWrapStyleWord(true);
		
		GridBagConstraints gbc_textField = new GridBagConstraints();
		gbc_textField.insets = new Insets(5, 20, 10, 20);
		gbc_textField.fill = GridBagConstraints.BOTH;
		gbc_textField.gridx = 0;
		gbc_textField.gridy = 3;
		gbc_textField.gridwidth = 2;
		gbc_textField.gridheight = 1;
		
		// The vertical scrollbar is always shown, so the text width does not jump when the history
		// grows past five lines.
		JScrollPane scrollPane = new JScrollPane(Global.WatchHistoryText, 
                JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		scrollPane.setPreferredSize(new Dimension(0, 150));
		scrollPane.setMinimumSize(new Dimension(0, 150));
		this.getContentPane().add(scrollPane, gbc_textField);
		
		JPanel buttonPane = new JPanel();
		buttonPane.setBorder(null);
		GridBagConstraints gbc_buttonPane = new GridBagConstraints();
		gbc_buttonPane.insets = new Insets(0, 20, 5, 20);
		// The north anchor keeps the buttons at the top of their row if the cell ends up taller
		// than the panel.
		gbc_buttonPane.anchor = GridBagConstraints.NORTH;
		gbc_buttonPane.fill = GridBagConstraints.HORIZONTAL;
		gbc_buttonPane.gridx = 0;
		gbc_buttonPane.gridy = 4;
		gbc_buttonPane.gridwidth = 2;
		gbc_buttonPane.gridheight = 1;
		this.getContentPane().add(buttonPane, gbc_buttonPane);
		{
			UpdateButton = new JButton(Global.resourceBundle.getString("DIALOG_WATCH_INFO_UPDATE_BUTTON"));
			UpdateButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Only an explicit Yes starts the write; No, or closing the confirmation, does
					// nothing.
					int response = JOptionPane.showConfirmDialog(
							WatchInformationDialog.this,
							Global.resourceBundle.getString("MESSAGE_WATCH_INFORMATION_UPDATE_CONTENT"),
							Global.resourceBundle.getString("MESSAGE_WATCH_INFORMATION_UPDATE_TITLE"),
							JOptionPane.YES_NO_OPTION);
					if(response == JOptionPane.YES_OPTION) {
						// A fresh worker is made on each click because a SwingWorker runs only
						// once.
						WatchConnectionSwingWorker connection = new WatchConnectionSwingWorker(WatchInformationDialog.this, TransferType.WRITE_INFO);			
						connection.execute();
					}
				}
			});
			
			// Enter, where the focused component does not consume it, activates Update, which
			// still asks for confirmation.
			this.getRootPane().setDefaultButton(UpdateButton);
		}
		{
			ReadButton = new JButton(Global.resourceBundle.getString("DIALOG_WATCH_INFO_READ_BUTTON"));
			ReadButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Unlike Update, reading starts at once with no confirmation.
					WatchConnectionSwingWorker connection = new WatchConnectionSwingWorker(WatchInformationDialog.this, TransferType.READ_INFO);			
					connection.execute();
				}
			});
			ReadButton.setAlignmentX(Component.CENTER_ALIGNMENT);
		}
		{
			ExitButton = new JButton(Global.resourceBundle.getString("DIALOG_WATCH_INFO_EXIT_BUTTON"));
			ExitButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// The dialog is only hidden, not disposed, and the Global fields still refer
					// to its widgets.
					setVisible(false);
				}
			});
		}
		GroupLayout gl_buttonPane = new GroupLayout(buttonPane);
		// Every button is fixed at 80 pixels. The Update-to-Read gap prefers 118 and can grow
		// without bound, while the Read-to-Exit gap stays at 106, so a wider panel pushes Read and
		// Exit right together. The preferred total is 80 + 118 + 80 + 106 + 80 = 464 pixels.
		gl_buttonPane.setHorizontalGroup(
			gl_buttonPane.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_buttonPane.createSequentialGroup()
					.addComponent(UpdateButton, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)
					.addPreferredGap(ComponentPlacement.RELATED, 118, Short.MAX_VALUE)
					.addComponent(ReadButton, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)
					.addGap(106)
					.addComponent(ExitButton, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE))
		);
		// Read and Exit share a baseline; Update aligns to the leading edge in the same row.
		gl_buttonPane.setVerticalGroup(
			gl_buttonPane.createParallelGroup(Alignment.LEADING)
				.addComponent(UpdateButton)
				.addGroup(gl_buttonPane.createParallelGroup(Alignment.BASELINE)
					.addComponent(ExitButton)
					.addComponent(ReadButton))
		);
		// The layout is set on the panel only after both groups are defined.
		buttonPane.setLayout(gl_buttonPane);
	}
}
