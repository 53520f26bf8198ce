package com.gardenia.divemaster.menu;

import com.gardenia.divemaster.core.Constants;
import com.gardenia.divemaster.core.Global;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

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

public class AboutBoxView extends JDialog {
    public enum BUTTON_RESPONSE {
        YES_BUTTON, NO_BUTTON
    };
    private JPanel contentPane;
    private JLabel mDesLb;
    private JTextArea mDetailTA;
    /**
     * Starts as NO_BUTTON, and only the OK button's listener changes it. Because it is static, the
     * value carries over between dialogs and this class never sets it back.
     */
    static public BUTTON_RESPONSE bYesNoButton = BUTTON_RESPONSE.NO_BUTTON;

    /**
     * Create the dialog.
     */
    public AboutBoxView(JFrame parent, boolean modal) {
        super(parent, modal);

        setTitle(Global.resourceBundle.getString("MENU_ITEM_ABOUT"));
        // Centers the dialog using the main frame's width only, with a fixed top of 100. For
        // example, a frame 1000 wide gives x = (1000 - 600) / 2 = 200.
        setBounds((Global.mainFrame.getWidth() - 600) / 2, 100, 600, 325);
        contentPane = new JPanel();
        contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
        setContentPane(contentPane);
        GridBagLayout gbl_contentPane = new GridBagLayout();
        contentPane.setLayout(gbl_contentPane);

        JLabel lblIcon = new JLabel("");
        lblIcon.setVerticalAlignment(SwingConstants.TOP);
        lblIcon.setHorizontalAlignment(SwingConstants.CENTER);
        // The icon is looked up as a classpath resource through this class's loader, not as a file
        // path.
        lblIcon.setIcon(new ImageIcon(getClass().getClassLoader().getResource("brand-0.png")));
        lblIcon.setPreferredSize(new Dimension(80, 100));
        lblIcon.setMinimumSize(new Dimension(80, 100));
        GridBagConstraints gbc_lblIcon = new GridBagConstraints();
        gbc_lblIcon.insets = new Insets(10, 0, 5, 5);
        gbc_lblIcon.gridx = 0;
        gbc_lblIcon.gridy = 0;
        contentPane.add(lblIcon, gbc_lblIcon);

        // The text is wrapped in html tags so the br tags become line breaks. The "Description"
        // placeholder is replaced before the label is shown.
        mDesLb = new JLabel("Description");
        String strMessage = "<html>";
        strMessage += Global.resourceBundle.getString("DIVER_MASTER_NAME");
        strMessage += "<br>";
        strMessage += Global.resourceBundle.getString("DIVER_MASTER_VERSION");
        strMessage += "<br><br>";
        strMessage += Global.resourceBundle.getString("DIVER_MASTER_COPYRIGHT");
        mDesLb.setText(strMessage);
        GridBagConstraints gbc_mDesLb = new GridBagConstraints();
        gbc_mDesLb.anchor = GridBagConstraints.NORTH;
        gbc_mDesLb.insets = new Insets(10, 0, 10, 0);
        gbc_mDesLb.fill = GridBagConstraints.HORIZONTAL;
        gbc_mDesLb.gridx = 1;
        gbc_mDesLb.gridy = 0;
        gbc_mDesLb.weightx = 1.0d;
        contentPane.add(mDesLb, gbc_mDesLb);
        
        String strHistoryContent = "";
        String strFirmwareHistoryIni;
        // Any os.name starting with "Window" selects the Windows path. Every other system, Linux
        // included, gets the Mac constant.
        if(System.getProperty("os.name").startsWith("Window")){
        	strFirmwareHistoryIni = Constants.FIRMWARE_HISTORY_INI_FILE_WINDOW;
        } else {
        	strFirmwareHistoryIni = Constants.FIRMWARE_HISTORY_INI_FILE_MAC;
        }
        File FirmwareHistoryIni = new File(strFirmwareHistoryIni);
        // A missing file is skipped silently and the history text stays as it was.
        if(FirmwareHistoryIni.exists()) {
        try      
        { 
                   
            FileInputStream fstream = new FileInputStream(FirmwareHistoryIni);
            DataInputStream in = new DataInputStream(fstream);
            BufferedReader br = new BufferedReader(new InputStreamReader(in));
            String strLine;


            // readLine strips line endings, so each line gets a "\n" added back. Line endings are
            // therefore always stored as "\n" whatever the file used. InputStreamReader decodes
            // with the platform default charset.
            while((strLine = br.readLine())!=null){
      	        strHistoryContent +=  strLine;
      	        strHistoryContent += "\n"; 
                }
                

            br.close();
            in.close();
            fstream.close();
            
        }catch (Exception e1){
            e1.printStackTrace();
        }
        }
        // Same steps as the firmware file, appending to the same string, so the software history
        // always comes after the firmware history.
        String strSoftwareHistoryIni;
        if(System.getProperty("os.name").startsWith("Window")){
        	strSoftwareHistoryIni = Constants.SOFTWARE_HISTORY_INI_FILE_WINDOW;
        } else {
        	strSoftwareHistoryIni = Constants.SOFTWARE_HISTORY_INI_FILE_MAC;
        }
        File SoftwareHistoryIni = new File(strSoftwareHistoryIni);
        if(SoftwareHistoryIni.exists()) {
        try      
        { 
                   
            FileInputStream fstream = new FileInputStream(SoftwareHistoryIni);
            DataInputStream in = new DataInputStream(fstream);
            BufferedReader br = new BufferedReader(new InputStreamReader(in));
            String strLine;


            while((strLine = br.readLine())!=null){
      	        strHistoryContent +=  strLine;
      	        strHistoryContent += "\n"; 
                }
                

            br.close();
            in.close();
            fstream.close();
            
        }catch (Exception e1){
            e1.printStackTrace();
        }
        }
        mDetailTA = new JTextArea();
        mDetailTA.setEditable(false);
        mDetailTA.setText(strHistoryContent);
        // Moves the caret to the start so the scroll pane opens at the top of the text instead of
        // following the caret to the end.
        mDetailTA.setCaretPosition(0);
        JScrollPane scrollPane = new JScrollPane(mDetailTA);
        // A width of 0 leaves the width to the grid's horizontal fill. Only the 120-pixel height
        // is actually fixed.
        scrollPane.setPreferredSize(new Dimension(0, 120));
        scrollPane.setMinimumSize(new Dimension(0, 120));
        scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
        GridBagConstraints gbc_scrollPane = new GridBagConstraints();
        gbc_scrollPane.insets = new Insets(0, 10, 5, 10);
        // Spans both columns, under the icon and the description.
        gbc_scrollPane.gridwidth = 2;
        gbc_scrollPane.fill = GridBagConstraints.HORIZONTAL;
        gbc_scrollPane.gridx = 0;
        gbc_scrollPane.gridy = 1;
        gbc_scrollPane.weightx = 1.0d;
        contentPane.add(scrollPane, gbc_scrollPane);

        JPanel panel = new JPanel();
        GridBagConstraints gbc_panel = new GridBagConstraints();
        gbc_panel.insets = new Insets(0, 0, 0, 5);
        gbc_panel.fill = GridBagConstraints.BOTH;
        gbc_panel.gridx = 0;
        gbc_panel.gridy = 2;
        gbc_panel.gridwidth = 2;
        gbc_panel.weightx = 1.0d;
        // This is the only component with a non-zero weighty, so it takes all the spare vertical
        // space. The rows above keep their preferred heights.
        gbc_panel.weighty = 1.0d;
        contentPane.add(panel, gbc_panel);
        panel.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));

        JButton mYesBtn = new JButton("OK");
        mYesBtn.setPreferredSize(new Dimension(100, 29));
        panel.add(mYesBtn);
        mYesBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The response is recorded before the dialog is hidden. For a modal dialog, hiding
                // it lets the blocked setVisible(true) call return.
                bYesNoButton = BUTTON_RESPONSE.YES_BUTTON;
                setVisible(false);
            }
        });
    }

    /**
     * Replaces the whole HTML block built in the constructor. Plain text without html tags shows
     * as a single line.
     */
    public void setDescription(String des) {
        mDesLb.setText(des);
    }

    /**
     * Replaces the combined history text. Unlike the constructor, this does not reset the caret
     * position.
     */
    public void setDetail(String detail) {
        mDetailTA.setText(detail);
    }
}
