/*
 * Collects a proxy user name and password in a small centered dialog and applies them
 * process-wide. Pressing Enter writes both values into the http and https proxy system properties,
 * installs a ProxyAuth built from them as the JVM's default Authenticator, shows a confirmation
 * and hides the dialog. Cancel hides it without changing anything.
 */
package com.gardenia.divemaster.core;

import com.gardenia.gpsmaster.ftp.ProxyAuth;

import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.Authenticator;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

public class proxylogin extends JDialog {

    
    JTextField username = new JTextField("");
    /**
     * Declared as a JTextField but created as a JPasswordField, so typing is masked while getText
     * still returns the text as a String.
     */
    JTextField userpw   = new JPasswordField("");
    JButton enter;
    JButton cancel;
    
    public proxylogin(Frame parent, boolean modal){
        super(parent, modal);
        initcomp();
    }
        
    public void initcomp(){
                
        GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
        setTitle("Proxy Authorization Login");
        // Size must be known before centering on the screen
        setSize(400,200);
	// With a 1366x728 usable area, the 400x200 window lands at x = 483, y = 264.
	int x = ((ge.getMaximumWindowBounds().width - getWidth()) / 2);
	int y = ((ge.getMaximumWindowBounds().height - getHeight()) / 2);
	setLocation(x, y);
        
        JLabel lname = new JLabel("User Name:");
        JLabel lpw = new JLabel("Pasword: ");
        enter = new JButton("Enter");
        cancel = new JButton("Cancel");
        
        setLayout(new GridBagLayout());
        // One constraints object is reused for every cell, so the fill and equal weights set here
        // carry over, and each gridx or gridy value stays until it is overwritten. Column 0 gets
        // the labels and Enter, and column 1 gets the fields and Cancel.
        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.BOTH;
        
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 1;
        c.weighty = 1;
        add(lname, c);
        
        c.gridy = 1;
        add(lpw, c);
        c.gridy = 2;
        add(enter, c);
                
        c.gridx = 1;
        c. gridy = 0;
        add (username, c);
        
        c.gridy = 1;
        add (userpw, c);
        
        c.gridy = 2;
        add (cancel,c);
        
       
        
        enter.addActionListener(new ActionListener() {  
  
            public void actionPerformed(ActionEvent ae) {  
                System.setProperty("http.proxyUser", username.getText());
                System.setProperty("http.proxyPassword", userpw.getText());
                System.setProperty("https.proxyUser", username.getText());
                System.setProperty("https.proxyPassword", userpw.getText());
                // Replaces any earlier default Authenticator for the whole JVM, so a second press
                // of Enter overrides the first login.
                Authenticator.setDefault(new ProxyAuth(username.getText(), userpw.getText()));
                JOptionPane.showMessageDialog(proxylogin.this, "Proxy Setting Complete");
                setVisible(false);
            }
        });
        
        cancel.addActionListener(new ActionListener() {
            
            public void actionPerformed(ActionEvent ae){
                
                setVisible(false);
                
            }
        });
        
    }

}
