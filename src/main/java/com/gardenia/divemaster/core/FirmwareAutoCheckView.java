/*
 * Shows a Yes/No message dialog with a warning icon, a message line and a scrolling read-only
 * detail text, and reports the choice through a shared static field instead of a return value. The
 * caller builds it, calls setVisible(true), and reads bYesNoButton once the dialog is hidden; for
 * a modal dialog that call returns only after a button or the close box hides it. Both buttons set
 * the field and hide the dialog without disposing it, so it can be shown again.
 */
package com.gardenia.divemaster.core;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

public class FirmwareAutoCheckView extends JDialog {
	private JPanel contentPane;
	private JLabel mDesLb;
	private JTextArea mDetailTA;
	
	public enum BUTTON_RESPONSE 
	{
		YES_BUTTON, NO_BUTTON
	}
	
	/**
	 * Shared by all instances. Each new dialog sets it to No, so closing the window with its close
	 * button answers No.
	 */
	public static BUTTON_RESPONSE bYesNoButton = BUTTON_RESPONSE.NO_BUTTON;

	/**
	 * Create the dialog.
	 */
	public FirmwareAutoCheckView(JFrame parent, boolean modal, String strMessage, String strHistory) {

		super(parent, modal);
		bYesNoButton = BUTTON_RESPONSE.NO_BUTTON;
		setTitle("Message");
		// Centred horizontally against the main frame's width at a fixed y of 100: a 1200-wide
		// frame gives x = (1200-600)/2 = 300, measured from the screen edge rather than the frame,
		// and Global.mainFrame must already exist.
		setBounds((Global.mainFrame.getWidth()-600)/2, 100, 600, 340);
		setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
		contentPane = new JPanel();
		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		setContentPane(contentPane);
		GridBagLayout gbl_contentPane = new GridBagLayout();
		contentPane.setLayout(gbl_contentPane);
		
		JLabel lblIcon = new JLabel("");
		lblIcon.setVerticalAlignment(SwingConstants.TOP);
		lblIcon.setHorizontalAlignment(SwingConstants.CENTER);
		lblIcon.setIcon(new ImageIcon(this.getClass().getClassLoader().getResource("warning.png")));
		lblIcon.setPreferredSize(new Dimension(80, 100));
		lblIcon.setMinimumSize(new Dimension(80, 100));

		GridBagConstraints gbc_lblIcon = new GridBagConstraints();
		gbc_lblIcon.insets = new Insets(10, 0, 5, 5);
		gbc_lblIcon.gridx = 0;
		gbc_lblIcon.gridy = 0;
		contentPane.add(lblIcon, gbc_lblIcon);
		
		mDesLb = new JLabel("Description");
		mDesLb.setText(strMessage);
		GridBagConstraints gbc_mDesLb = new GridBagConstraints();
		gbc_mDesLb.anchor = GridBagConstraints.NORTH;
		gbc_mDesLb.insets = new Insets(10, 0, 10, 0);
		gbc_mDesLb.fill = GridBagConstraints.HORIZONTAL;
		gbc_mDesLb.gridx = 1;
		gbc_mDesLb.gridy = 0;
		gbc_mDesLb.weightx = 1;
		
		contentPane.add(mDesLb, gbc_mDesLb);
		
		mDetailTA = new JTextArea();
		mDetailTA.setEditable(false);
		mDetailTA.setText(strHistory);
		// Puts the caret at the start so the scroll pane opens at the top of a long history rather
		// than at its end.
		mDetailTA.setCaretPosition(0);
		
		JScrollPane scrollPane = new JScrollPane(mDetailTA);
		// A preferred width of 0 leaves the width to the horizontal fill across both columns,
		// while 120 pixels is set as both preferred and minimum height so the detail text keeps a
		// fixed visible height.
		scrollPane.setPreferredSize(new Dimension(0, 120));
		scrollPane.setMinimumSize(new Dimension(0, 120));
		scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
		GridBagConstraints gbc_scrollPane = new GridBagConstraints();
		gbc_scrollPane.insets = new Insets(0, 10, 5, 10);
		gbc_scrollPane.gridwidth = 2;
		gbc_scrollPane.fill = GridBagConstraints.HORIZONTAL;
		gbc_scrollPane.gridx = 0;
		gbc_scrollPane.gridy = 1;
		gbc_scrollPane.weightx = 1;
		contentPane.add(scrollPane, gbc_scrollPane);
		
		JPanel panel = new JPanel();
		GridBagConstraints gbc_panel = new GridBagConstraints();
		gbc_panel.insets = new Insets(0, 0, 0, 5);
		gbc_panel.fill = GridBagConstraints.BOTH;
		gbc_panel.gridx = 0;
		gbc_panel.gridy = 2;
		gbc_panel.gridwidth = 2;
		gbc_panel.weightx = 1;
		// The button row is the only cell with vertical weight, so any extra dialog height goes to
		// it and the rows above keep their sizes.
		gbc_panel.weighty = 1;
		contentPane.add(panel, gbc_panel);
		panel.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
		
		JButton mYesBtn = new JButton("Yes");
		mYesBtn.setPreferredSize(new Dimension(100, 29));
		panel.add(mYesBtn);
		mYesBtn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				bYesNoButton = BUTTON_RESPONSE.YES_BUTTON;
				setVisible(false);
			}
		});
		
		JButton mNoBtn = new JButton("No");
		mNoBtn.setPreferredSize(new Dimension(100, 29));
		panel.add(mNoBtn);
		mNoBtn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				bYesNoButton = BUTTON_RESPONSE.NO_BUTTON;
				setVisible(false);
			}
		});		
		
	}
	
	/**
	 * This and setDetail replace the texts given to the constructor, so one dialog can be reused
	 * with new content between showings.
	 */
	public void setDescription(String des)
	{
		mDesLb.setText(des);
	}
	
	public void setDetail(String detail)
	{
		mDetailTA.setText(detail);
	}

}
