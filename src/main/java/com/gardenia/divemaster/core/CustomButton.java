package com.gardenia.divemaster.core;

import javax.swing.DefaultButtonModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JToggleButton;

/**
 * Image button of the chart tool bars. Shows its icon, and the pressed image while it is held down.
 * In push mode it stays down after a click until it is clicked again.
 */
public class CustomButton extends JButton {

	public CustomButton() {
		setBorderPainted(false);
		setContentAreaFilled(false);
		setFocusPainted(false);
	}

	public void setPressedImg(ImageIcon img) {
		setPressedIcon(img);
		setSelectedIcon(img);
	}

	public void setPushMode(boolean push) {
		setModel(push ? new JToggleButton.ToggleButtonModel() : new DefaultButtonModel());
	}

	/** Sets the push-mode state (down or up) without firing the action listeners. */
	public void ButtonState(boolean down) {
		setSelected(down);
	}
}
