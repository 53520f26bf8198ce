package com.gardenia.divemaster.DiveMasterUser;

import com.gardenia.divemaster.core.Global;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

/**
 * Asks the name of a new user and creates that user's folder in the workout root. The name is
 * left in Global.newuser for the login dialog, which does the switching.
 */
public class AddUserDialog extends javax.swing.JDialog {

	/**
	 * @param parent parent frame, may be null
	 * @param modal modality
	 * @param workoutRoot folder that holds one folder per user
	 */
	public AddUserDialog(java.awt.Frame parent, boolean modal, final File workoutRoot) {
		super(parent, modal);
		setTitle(Global.resourceBundle.getString("USER_ADD"));
		final JTextField nameField = new JTextField(20);
		JButton okButton = new JButton(Global.resourceBundle.getString("DIALOG_OPTION_OK"));
		JButton cancelButton = new JButton(Global.resourceBundle.getString("DIALOG_OPTION_CANCEL"));

		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				String name = nameField.getText().trim();
				File userFolder = new File(workoutRoot, name);
				if (name.isEmpty()) {
					JOptionPane.showMessageDialog(AddUserDialog.this, Global.resourceBundle.getString("USER_EMPTY_NAME"), "", JOptionPane.ERROR_MESSAGE);
				} else if (userFolder.exists()) {
					JOptionPane.showMessageDialog(AddUserDialog.this, Global.resourceBundle.getString("MESSAGE_FILE_EXIST"), "", JOptionPane.ERROR_MESSAGE);
				} else if (userFolder.mkdirs()) {
					Global.newuser = name;
					dispose();
				}
			}
		});
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				dispose();
			}
		});
		getRootPane().setDefaultButton(okButton);

		getContentPane().setLayout(new FlowLayout());
		getContentPane().add(new JLabel(Global.resourceBundle.getString("MENU_CATEGORY_USER")));
		getContentPane().add(nameField);
		getContentPane().add(okButton);
		getContentPane().add(cancelButton);
		pack();
		setLocationRelativeTo(parent);
	}
}
