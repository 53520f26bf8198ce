/*
 * Builds a settings dialog with three tabs for a watch: per-activity data-view layouts, user data
 * (gender, birthday and weight), and units. It also has buttons that read settings from the watch,
 * write settings to it, and load or save activity files through ActfileHandler. The combos, text
 * fields, table and five profile byte arrays are static, so the static helpers and changesetting
 * all work on the same shared controls. Selecting a row in the activity table drives the view tab.
 * Before another row is shown, the combos' choices are copied back into the profile slot named by
 * lastSelectedIndex. Edits reach Global.settings only through saveAllProfiles and
 * saveAllUserWatchSettings, and the write button then copies Global.settings into
 * Global.watchConfiguration before starting the transfer.
 */
package com.gardenia.divemaster.menu;

import com.gardenia.divemaster.core.Constants;
import com.gardenia.divemaster.core.Global;
import com.gardenia.gpsmaster.WatchCommunication.WatchConnectionSwingWorker;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

/**
 * The make* methods reassign the static controls each time a dialog is constructed, so the static
 * methods read the controls of the most recently built dialog.
 */
public class WatchConfigurationDialog extends javax.swing.JDialog {

    /**
     * Six data-view combos. The layout code puts the first digit's column (data view 1 or 2) at
     * gridx 0 or 1 and the second digit at grid row 1 to 3. Profile bytes 0-2 hold column 1 and
     * bytes 3-5 hold column 2.
     */
    private static javax.swing.JComboBox dataViewList11;
    private static javax.swing.JComboBox dataViewList21;
    private static javax.swing.JComboBox dataViewList12;
    private static javax.swing.JComboBox dataViewList22;
    private static javax.swing.JComboBox dataViewList13;
    private static javax.swing.JComboBox dataViewList23;

    /**
     * Working copies of the five profiles. Bytes 0-5 are DisplayStrings indexes for the six
     * combos. The selection listener, the reset button, the load button and changesetting replace
     * whole arrays rather than editing bytes.
     */
    private static byte[] profile1;
    private static byte[] profile2;
    private static byte[] profile3;
    private static byte[] profile4;
    private static byte[] profile5;

    /**
     * Row whose profile the combos currently show. Every save path writes the combos into the
     * matching slot. A value outside 0-4, such as -1 when no row is selected, makes the switches
     * store nothing.
     */
    private static int lastSelectedIndex = 0;

    /**
     * Twenty-three localized view labels. Only the thirteen copied into DisplayStrings are
     * offered, and profile bytes index the order in DisplayStrings, not the order here.
     */
    private static String[] displayStrings = {
    		Global.resourceBundle.getString("VIEW_ALTITUDE"),
            Global.resourceBundle.getString("VIEW_CALORIE"),
            Global.resourceBundle.getString("VIEW_DISTANCE"),
            Global.resourceBundle.getString("VIEW_HEADING"),
            Global.resourceBundle.getString("VIEW_HR_AVG"),
            Global.resourceBundle.getString("VIEW_HR_MAX"),
            Global.resourceBundle.getString("VIEW_HR_MIN"),
            Global.resourceBundle.getString("VIEW_HR_CURRENT"),
            Global.resourceBundle.getString("VIEW_HR_ABOVE_TIME"),
            Global.resourceBundle.getString("VIEW_HR_BELOW_TIME"),
            Global.resourceBundle.getString("VIEW_HR_IN_TIME"),
            Global.resourceBundle.getString("VIEW_LAP_DISTANCE"),
            Global.resourceBundle.getString("VIEW_LAP_NUMBER"),
            Global.resourceBundle.getString("VIEW_LAP_TIME"),
            Global.resourceBundle.getString("VIEW_LATITUDE_LONGITUDE"),
            Global.resourceBundle.getString("VIEW_PACE_AVG"),
            Global.resourceBundle.getString("VIEW_PACE_MAX"),
            Global.resourceBundle.getString("VIEW_PACE_CURRENT"),
            Global.resourceBundle.getString("VIEW_SPEED_AVG"),
            Global.resourceBundle.getString("VIEW_SPEED_MAX"),
            Global.resourceBundle.getString("VIEW_SPEED_CURRENT"),
            Global.resourceBundle.getString("VIEW_TIME_OF_DAY"),
            Global.resourceBundle.getString("VIEW_WORKOUT_TIME")};

    /** Subset of data views selectable in the combo boxes, in watch code order */
    private static String[] DisplayStrings = {
        displayStrings[0],
        displayStrings[1],
        displayStrings[21],
        displayStrings[2],
        displayStrings[4],
        displayStrings[11],
        displayStrings[12],
        displayStrings[13],
        displayStrings[17],
        displayStrings[15],
        displayStrings[20],
        displayStrings[18],
        displayStrings[22]};

    /**
     * Reading user Data
     */
    private static javax.swing.JComboBox comboBoxGender;
    /**
     * The write button parses this text with the yyyy/MM/dd pattern, and saveAllUserWatchSettings
     * stores it as typed.
     */
    private static javax.swing.JFormattedTextField textBirthday;
    private static javax.swing.JFormattedTextField textWeight;
    /**
     * Reading unit data
     */
    private static javax.swing.JComboBox comboBoxSpeedUnit;
    /**
     * Index 0 means kilograms. Its listener in makeUnitPanel converts the weight text whenever the
     * selection changes.
     */
    private static javax.swing.JComboBox comboBoxWeightUnit;
    private static javax.swing.JComboBox comboBoxTimeFormat;
    /**
     * Activity Table
     */
    public static javax.swing.JTable activityTable;
    /**
     * Other objects
     */
    private javax.swing.JLabel weightUnitLabel;

    /**
     * Initialize Dialog
     *
     * @param parent parent frame
     * @param modal is modal dialog
     */
    public WatchConfigurationDialog(java.awt.Frame parent, boolean modal) {
        super(parent, modal);

        /** Setting main dialog */
        setLayout(new GridBagLayout());
        
        System.out.println("T_T");
        // c is reused for every placement in this constructor. Fields that are not reset carry
        // over, so fill stays BOTH for the button row and the confirm panel.
        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.BOTH;
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 1;
        // With weighty 10 here against 1 for the button row, the tabbed pane takes about ten
        // elevenths of any spare height.
        c.weighty = 10;
        c.gridwidth = 1;
        c.gridheight = 1;

        /** Some frame attributes initialization */
        setPreferredSize(new java.awt.Dimension(920, 640));
        setMinimumSize(new java.awt.Dimension(820, 540));
        /** Set dialog to center of the screen */
        java.awt.GraphicsEnvironment ge = java.awt.GraphicsEnvironment.getLocalGraphicsEnvironment();
        int x = (ge.getMaximumWindowBounds().width - this.getWidth()) / 2;
        int y = (ge.getMaximumWindowBounds().height - this.getHeight()) / 2;
        this.setLocation(x, y);

        /** Initialization Main Tabbed Pane */
        JTabbedPane tabbedPane = new JTabbedPane();

        /** initialization view setting panel */
        JComponent viewSettingPanel = makeViewSettingPanel();
        viewSettingPanel.setBorder(new TitledBorder(""));
        tabbedPane.addTab(Global.resourceBundle.getString("CONFIGURATION_VIEW"), viewSettingPanel);

        /** initialization user data panel */
        JComponent userDataPanel = makeUserDataPanel();
        userDataPanel.setBorder(new TitledBorder(""));
        tabbedPane.addTab(Global.resourceBundle.getString("CONFIGURATION_USER"), userDataPanel);

        /** initialization unit setting */
        JComponent unitPanel = makeUnitPanel();
        unitPanel.setBorder(new TitledBorder(""));
        tabbedPane.addTab(Global.resourceBundle.getString("CONFIGURATION_UNIT"), unitPanel);

        /* Adding tabbed pane to main panel */
        JPanel mainTabbedPane = new JPanel();
        mainTabbedPane.setLayout(new GridBagLayout());
        mainTabbedPane.add(tabbedPane, c);

        /** Read and Write Button */
        JPanel readWriteButtonPanel = new JPanel();
        JButton readButton = new JButton(Global.resourceBundle.getString("CONFIGURATION_VIEW_READ_SETTING"));
        JButton writeButton = new JButton(Global.resourceBundle.getString("CONFIGURATION_VIEW_WRITE_SETTING"));
        readWriteButtonPanel.add(readButton);
        readWriteButtonPanel.add(writeButton);

        c.gridx = 0;
        // gridy 10 only places the button row below the tabs. Empty grid rows between them take no
        // space in a GridBagLayout.
        c.gridy = 10;
        c.weightx = 1;
        c.weighty = 1;
        c.gridwidth = 1;
        c.gridheight = 1;
        mainTabbedPane.add(readWriteButtonPanel, c);

        /** Setting mainTabbedPane to Dialog */
        c.fill = GridBagConstraints.BOTH;
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 1;
        c.weighty = 1;
        // gridwidth 10 lets the tab area span columns 0-9, so the OK/Cancel column can sit beside
        // it at gridx 10.
        c.gridwidth = 10;
        c.gridheight = 1;
        add(mainTabbedPane, c);

        /** Initialization confirmation button panel*/
        JPanel confirmPane = new JPanel();
        confirmPane.setLayout(new GridBagLayout());
        GridBagConstraints buttonC = new GridBagConstraints();
        buttonC.fill = 12;
        buttonC.gridx = 0;
        buttonC.gridy = 0;
        buttonC.weightx = 1;
        buttonC.weighty = 1;
        buttonC.gridwidth = 1;
        buttonC.gridheight = 1;
        JButton okButton = new JButton();
        okButton.setText(Global.resourceBundle.getString("DIALOG_OPTION_OK"));
        JButton cancelButton = new JButton();
        cancelButton.setText(Global.resourceBundle.getString("DIALOG_OPTION_CANCEL"));
        confirmPane.add(okButton, buttonC);
        // OK and Cancel are stacked in a single column, OK on top.
        buttonC.gridy = 1;
        confirmPane.add(cancelButton, buttonC);

        /** Setting confirmPane to Dialog */
        c.gridx = 10;
        c.gridwidth = 1;
        add(confirmPane, c);

        /** Adding action listeners */
        okButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent ae) {
                // Profiles are committed before user data; both calls only update Global.settings.
                // The dialog is then hidden, not disposed, so its static controls keep their
                // values.
                saveAllProfiles();
                saveAllUserWatchSettings();
                setVisible(false);
                new java.text.SimpleDateFormat(File.separatorChar + "yyyy" + File.separatorChar + "MM" + File.separatorChar + "yyyyMMddHHmmss'.tkl'");
                new java.text.SimpleDateFormat("yyyy/MM/dd_HH:mm:ss");

            }
        });
        cancelButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent ae) {
                // Cancel only hides the dialog. Edits already captured in the static profile
                // arrays stay there but reach Global.settings only if a save path runs later.
                setVisible(false);
            }
        });
        readButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent ae) {
                // Reading is handed to WatchConnectionSwingWorker with the READ_SETTINGS type and
                // this dialog. Nothing here refills the controls; changesetting copies
                // Global.watchConfiguration into them.
                WatchConnectionSwingWorker connection = new WatchConnectionSwingWorker(WatchConfigurationDialog.this, WatchConnectionSwingWorker.TransferType.READ_SETTINGS);
                connection.execute();
            }
        });
        writeButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent ae) {
                // The on-screen values are first committed to Global.settings, and every value
                // below is then taken from Global.settings rather than from the controls.
                saveAllProfiles();
                saveAllUserWatchSettings();
                
                // getTimeFormat is true for 24-hour time, which is comboBoxTimeFormat index 0.
                Global.watchConfiguration.set24Hr(Global.settings.getTimeFormat());
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
                // If the stored birthday does not parse as yyyy/MM/dd, the error is logged and the
                // current date from new Date() is sent instead.
                Date birthday = new Date();
                try {
                    birthday = sdf.parse(Global.settings.getBirthday());
                } catch (ParseException ex) {
                    Logger.getLogger(WatchConfigurationDialog.class.getName()).log(Level.SEVERE, null, ex);
                }
                Calendar cal = Calendar.getInstance();
                System.out.println("T_T");
                cal.setTimeInMillis(birthday.getTime());

                // Calendar.MONTH counts from 0, hence the +1. For 1985/07/14 the three bytes are
                // 85, 7 and 14.
                Global.watchConfiguration.setBirthday((byte)(cal.get(Calendar.YEAR)-1900),(byte) (cal.get(Calendar.MONTH)+1),(byte)cal.get(Calendar.DAY_OF_MONTH));
                // getGender is true for male, which is comboBoxGender index 1.
                Global.watchConfiguration.setMale(Global.settings.getGender());
                // The weight-unit flag passed here is true when kilograms were chosen, which is
                // comboBoxWeightUnit index 0.
                Global.watchConfiguration.setMetric(Global.settings.getWeightUnit());
                // The speed unit is the combo index: 0 for km with km/h, 1 for mi with mph.
                Global.watchConfiguration.setSpeedUnit((byte) Global.settings.getSpeedUnit());
                System.out.println(Global.settings.getWeight());
                // The weight is passed in its stored tenths-of-a-pound form, with no unit
                // conversion here.
                Global.watchConfiguration.setWeight(Global.settings.getWeight());
                // The combos are captured again into the slot of the row last shown, so
                // setViewSettings receives all five profiles with the current screen included.
                byte[] profile = getProfileFromCombo();
                switch(lastSelectedIndex){
                    case 0:
                        profile1 = profile;
                        break;
                    case 1:
                        profile2 = profile;
                        break;
                    case 2:
                        profile3 = profile;
                        break;
                    case 3:
                        profile4 = profile;
                        break;
                    case 4:
                        profile5 = profile;
                        break;
                    default:
                        break;
                }
                
                Global.watchConfiguration.setViewSettings(
                		profile1,
                		profile2,
                		profile3,
                		profile4,
                		profile5);
                
                // The transfer starts only after Global.watchConfiguration has received every
                // value set above.
                WatchConnectionSwingWorker connection = new WatchConnectionSwingWorker(WatchConfigurationDialog.this, WatchConnectionSwingWorker.TransferType.WRITE_SETTINGS);
                connection.execute();
            }
        });
    }

    /**
     * Initialization view setting panel
     *
     * @return JPanel with settings interface
     */
    private JPanel makeViewSettingPanel() {

        /** initialization config file */
        profile1 = Global.settings.getDataViewPreference(Global.settings.ID_DATAVIEW_1);
        // The five working profiles are reloaded from the stored preferences each time this panel
        // is built. This replaces anything an earlier dialog left in the static arrays.
        profile2 = Global.settings.getDataViewPreference(Global.settings.ID_DATAVIEW_2);
        profile3 = Global.settings.getDataViewPreference(Global.settings.ID_DATAVIEW_3);
        profile4 = Global.settings.getDataViewPreference(Global.settings.ID_DATAVIEW_4);
        profile5 = Global.settings.getDataViewPreference(Global.settings.ID_DATAVIEW_5);

        /** Initialization Panel */
        GridBagConstraints c = new GridBagConstraints();
        JPanel upperPanel = new JPanel();
        upperPanel.setLayout(new GridBagLayout());
        c.fill = GridBagConstraints.BOTH;
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 1 - 0.1;
        c.weighty = 1;
        c.gridwidth = 1;
        c.gridheight = 1;

        // With weightx 3 for the table and 2 for the button panel at gridx 2, spare width is split
        // about 3:2.
        c.weightx = 3;
        ActivityTypeTableModel activityTableModel = new ActivityTypeTableModel();
        activityTable = new JTable(activityTableModel);
        activityTable.setRowSelectionAllowed(true);
        activityTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        activityTable.setFillsViewportHeight(true);
        // Row 0 is selected before the listener is added, so this first selection does not run the
        // listener. The combos are filled by the initProfiles call that follows their creation.
        activityTable.getSelectionModel().setSelectionInterval(0, 0);

        activityTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

            @Override
            public void valueChanged(ListSelectionEvent lse) {
                // The outgoing row's choices are saved before the new row is loaded. Swapping
                // these steps would copy the new row's profile over the old slot and lose its
                // edits.
                byte[] profile = getProfileFromCombo();
                switch(lastSelectedIndex){
                    case 0:
                        profile1 = profile;
                        break;
                    case 1:
                        profile2 = profile;
                        break;
                    case 2:
                        profile3 = profile;
                        break;
                    case 3:
                        profile4 = profile;
                        break;
                    case 4:
                        profile5 = profile;
                        break;
                    default:
                        break;
                }
                // getSelectedRow returns -1 when nothing is selected. initProfiles then shows
                // profile1 through its default case, and a lastSelectedIndex of -1 makes the next
                // save skip every switch case.
                initProfiles(activityTable.getSelectedRow());
                lastSelectedIndex = activityTable.getSelectedRow();
            }
        });
        // The large right inset keeps the table clear of the button column at gridx 2.
        c.insets = new Insets(50, 50, 10, 120);
        upperPanel.add(new JScrollPane(activityTable), c);

        GridBagConstraints buttonC = new GridBagConstraints();
        buttonC.fill = GridBagConstraints.HORIZONTAL;
        buttonC.gridx = 0;
        buttonC.gridy = 0;
        buttonC.weightx = 0;
        buttonC.weighty = 1;
        buttonC.gridwidth = 1;
        buttonC.gridheight = 1;

        JPanel upperButtonPanel = new JPanel();
        upperButtonPanel.setLayout(new GridBagLayout());

        JButton loadButton = new JButton(Global.resourceBundle.getString("CONFIGURATION_VIEW_LOAD"));

        JButton saveSelectedButton = new JButton(Global.resourceBundle.getString("CONFIGURATION_VIEW_SAVE_SELECTED"));
        JButton saveAllButton = new JButton(Global.resourceBundle.getString("CONFIGURATION_VIEW_SAVE_ALL"));

        loadButton.addActionListener(new ActionListener(){
        	@Override
            public void actionPerformed(ActionEvent ae) {
        		System.out.println("Now Loading");
        		// The file handler gets the row last shown. Afterwards all five profiles are
        		// re-read from Global.settings, and the selected row is displayed again from those
        		// copies.
        		com.gardenia.gpsmaster.fileHandler.ActfileHandler.actfileread(lastSelectedIndex);
        		refreshstored();
        		initProfiles(activityTable.getSelectedRow());
        	}
        });
        
        saveSelectedButton.addActionListener(new ActionListener(){
        	@Override
            public void actionPerformed(ActionEvent ae) {
        		saveAllProfiles();
                saveAllUserWatchSettings();
        		// The on-screen edits are put into Global.settings first, then a file is written
        		// for the row last shown only.
        		com.gardenia.gpsmaster.fileHandler.ActfileHandler.actfilecreate(lastSelectedIndex);
        	}
        });
        
        saveAllButton.addActionListener(new ActionListener(){
        	@Override
            public void actionPerformed(ActionEvent ae) {
        		// As for Save Selected, the on-screen edits go into Global.settings first.
        		saveAllProfiles();
                saveAllUserWatchSettings();
        		// One file is written for each profile index from 0 to 4.
        		for (int i = 0; i < 5; ++i)
        			com.gardenia.gpsmaster.fileHandler.ActfileHandler.actfilecreate(i);
        	}
        });
        
        c.gridx = 2;
        c.gridy = 0;
        c.weighty = 1;
        c.weightx = 2;
        c.gridheight = 1;

        upperPanel.add(upperButtonPanel, c);
        
        JPanel lowerPanel = new JPanel();
        lowerPanel.setLayout(new GridBagLayout());

        // All six combos share the DisplayStrings array, so a combo's selected index is both its
        // position in DisplayStrings and the byte stored in a profile.
        dataViewList11 = new JComboBox(DisplayStrings);
        dataViewList21 = new JComboBox(DisplayStrings);
        dataViewList12 = new JComboBox(DisplayStrings);
        dataViewList22 = new JComboBox(DisplayStrings);
        dataViewList13 = new JComboBox(DisplayStrings);
        dataViewList23 = new JComboBox(DisplayStrings);
        
        // This call must follow the combo creation above, because initProfiles sets the selected
        // item on all six combos.
        initProfiles(activityTable.getSelectedRow());
        c.insets = new java.awt.Insets(0, 2, 0, 2);
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 1;
        c.weighty = 1;
        c.gridwidth = 1;
        c.gridheight = 1;
        // Grid row 0 holds the two column headings, rows 1-3 hold the combos, and row 4 holds the
        // reset button spanning three columns.
        lowerPanel.add(new JLabel(Global.resourceBundle.getString("CONFIGURATION_VIEW_DATA_VIEW") + " 1"), c);

        c.gridx = 1;
        lowerPanel.add(new JLabel(Global.resourceBundle.getString("CONFIGURATION_VIEW_DATA_VIEW") + " 2"), c);

        c.gridx = 0;
        c.gridy = 1;
        lowerPanel.add(dataViewList11, c);
        c.gridx = 1;
        lowerPanel.add(dataViewList21, c);
        c.gridx = 2;

        c.gridx = 0;
        c.gridy = 2;
        lowerPanel.add(dataViewList12, c);
        c.gridx = 1;
        lowerPanel.add(dataViewList22, c);
        c.gridx = 2;

        c.gridx = 0;
        c.gridy = 3;
        lowerPanel.add(dataViewList13, c);
        c.gridx = 1;
        lowerPanel.add(dataViewList23, c);
        c.gridx = 2;
        
        c.gridx = 0;
        c.gridy = 4;
        c.gridwidth = 3;
        c.insets = new java.awt.Insets(5, 150, 5, 150);
        JButton resetButton = new JButton();
        resetButton.setText(Global.resourceBundle.getString("CONFIGURATION_VIEW_RESET"));
        resetButton.addActionListener(new ActionListener(){
        	@Override
            public void actionPerformed(ActionEvent ae) {
        		// Reset only changes the working arrays, taken from Constants, and the row labels.
        		// Global.settings changes only when a save path runs later.
        		profile1 = Constants.profile1Default;
        		profile2 = Constants.profile2Default;
        		profile3 = Constants.profile3Default;
        		profile4 = Constants.profile4Default;
        		profile5 = Constants.profile5Default;
        		
        		// The row names go back to the same defaults ActivityTypeTableModel writes when no
        		// name is stored.
        		activityTable.setValueAt(Global.resourceBundle.getString("CONFIGURATION_VIEW_SKIING"), 0, 0);
                activityTable.setValueAt(Global.resourceBundle.getString("CONFIGURATION_VIEW_RUNNING"), 1, 0);
                activityTable.setValueAt(Global.resourceBundle.getString("CONFIGURATION_VIEW_CYCLING"), 2, 0);
                
                initProfiles(activityTable.getSelectedRow());
        	}
        });
        lowerPanel.add(resetButton, c);

        JPanel panel = new JPanel();
        panel.setLayout(new GridBagLayout());
        c.insets = new java.awt.Insets(5, 5, 5, 5);
        c.fill = GridBagConstraints.BOTH;
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 1;
        c.weighty = 1;
        c.gridwidth = 1;
        c.gridheight = 1;
        // The table area goes above the data-view combos, with a larger top inset for the lower
        // panel.
        panel.add(upperPanel, c);
        c.gridy = 1;
        c.insets = new java.awt.Insets(30, 0, 20, 0);
        panel.add(lowerPanel, c);

        return panel;
    }

    /**
     * Initialization user data panel
     *
     * @return JPanel with user data interface
     */
    private JPanel makeUserDataPanel() {
        // Index 0 is female and index 1 is male, matching getGender being true for male.
        String[] genderList = {Global.resourceBundle.getString("USER_FEMALE"), Global.resourceBundle.getString("USER_MALE")};

        JPanel panel = new JPanel();
        panel.setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 1;
        c.weighty = 1;
        c.gridwidth = 1;
        c.gridheight = 1;
        // Blank labels at the corners of the grid leave padding cells around the labels and
        // fields.
        panel.add(new JLabel(" "), c);

        c.gridx = 4;
        c.gridy = 4;
        panel.add(new JLabel(" "), c);

        c.gridy = 5;
        panel.add(new JLabel(" "), c);

        c.gridx = 1;
        c.gridy = 1;
        panel.add(new JLabel(Global.resourceBundle.getString("USER_GENDER")), c);
        c.gridy = 2;
        panel.add(new JLabel(Global.resourceBundle.getString("USER_BIRTHDAY")), c);
        c.gridy = 3;
        panel.add(new JLabel(Global.resourceBundle.getString("USER_WEIGHT")), c);

        c.gridx = 2;
        c.gridy = 1;
        comboBoxGender = new JComboBox(genderList);
        comboBoxGender.setSelectedIndex(Global.settings.getGender() ? 1 : 0);
        panel.add(comboBoxGender, c);
        c.gridy = 2;
        // The field is given a yyyy/MM/dd format, but its text is set straight from the stored
        // string. The write button later parses that string with the same pattern.
        textBirthday = new JFormattedTextField(new java.text.SimpleDateFormat("yyyy/MM/dd"));
        textBirthday.setText(Global.settings.getBirthday());
        panel.add(textBirthday, c);

        c.gridx = 3;
        panel.add(new JLabel("(yyyy/mm/dd)"), c);

        c.gridx = 2;
        c.gridy = 3;
        java.text.NumberFormat nf = java.text.NumberFormat.getInstance();
        // At most three integer digits and no fraction digits, so the weight is edited as a whole
        // number.
        nf.setMaximumIntegerDigits(3);
        nf.setMaximumFractionDigits(0);
        // The text set next converts the stored weight to the display unit. In kilograms it is
        // divided by 22.0462262, so 1543 gives 70. In pounds an int division by 10 truncates, so
        // 1547 gives 154.
        textWeight = new JFormattedTextField(nf);
        /** Stored weight is in tenths of a pound */
        textWeight.setText(String.valueOf(Math.round(Global.settings.getWeightUnit()
                ? Global.settings.getWeight() / 22.0462262
                : Global.settings.getWeight() / 10)));
        panel.add(textWeight, c);

        c.gridx = 3;
        // The unit label follows the stored weight unit. The weight combo's listener keeps it in
        // step afterwards.
        weightUnitLabel = new javax.swing.JLabel(Global.resourceBundle.getString(Global.settings.getWeightUnit() ? "USER_KG" : "USER_POUND"));
        panel.add(weightUnitLabel, c);

        return panel;
    }

    /**
     * Initialization unit setting panel
     *
     * @return JPanel with unit settings interface
     */
    private JPanel makeUnitPanel() {
        // In each list the index order is what the settings store: the speed index as is, and
        // index 0 meaning true for kilograms and for 24-hour time.
        String[] speedList = {Global.resourceBundle.getString("USER_KM_KMH"), Global.resourceBundle.getString("USER_MI_MPH")};
        String[] weightList = {Global.resourceBundle.getString("USER_KG"), Global.resourceBundle.getString("USER_POUND")};
        String[] timeFormatList = {Global.resourceBundle.getString("USER_24H"), Global.resourceBundle.getString("USER_12H")};
        JPanel panel = new JPanel();
        panel.setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 1;
        c.weighty = 1;
        c.gridwidth = 1;
        c.gridheight = 1;
        // Blank labels pad the grid so the labels and combos sit away from the panel's edges.
        panel.add(new JLabel(" "), c);

        c.gridx = 3;
        c.gridy = 4;
        panel.add(new JLabel(" "), c);

        c.gridx = 4;
        panel.add(new JLabel(" "), c);

        c.gridy = 5;
        panel.add(new JLabel(" "), c);

        c.gridx = 1;
        c.gridy = 1;
        panel.add(new JLabel(
        		Global.resourceBundle.getString("COMBO_DISTANCE") 
        		+ " / " 
        		+ Global.resourceBundle.getString("COMBO_SPEED")), c);
        c.gridy = 2;
        panel.add(new JLabel(Global.resourceBundle.getString("USER_WEIGHT")), c);
        c.gridy = 3;
        panel.add(new JLabel(Global.resourceBundle.getString("USER_TIME_FORMAT")), c);

        c.gridx = 2;
        c.gridy = 1;
        comboBoxSpeedUnit = new JComboBox(speedList);
        comboBoxWeightUnit = new JComboBox(weightList);
        comboBoxTimeFormat = new JComboBox(timeFormatList);
        // The selections are set before the weight listener is added, so setting the initial unit
        // does not convert the weight text.
        comboBoxSpeedUnit.setSelectedIndex(Global.settings.getSpeedUnit());
        comboBoxWeightUnit.setSelectedIndex(Global.settings.getWeightUnit() ? 0 : 1);
        comboBoxTimeFormat.setSelectedIndex(Global.settings.getTimeFormat() ? 0 : 1);
        comboBoxWeightUnit.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent ae) {
                // Converts the shown weight, parsed with Integer.valueOf, into the newly picked
                // unit. 154 lb becomes round(154 / 2.20462262) = 70 kg, and 70 kg becomes round(70
                // * 2.20462262) = 154 lb.
                if (comboBoxWeightUnit.getSelectedIndex() == 0) {
                    weightUnitLabel.setText(Global.resourceBundle.getString("USER_KG"));
                    textWeight.setText(String.format("%d",
                            (int)Math.round(Integer.valueOf(textWeight.getText()) / 2.20462262)));
                } else {
                    weightUnitLabel.setText(Global.resourceBundle.getString("USER_POUND"));
                    textWeight.setText(String.format("%d",
                            (int)Math.round(Integer.valueOf(textWeight.getText()) * 2.20462262)));
                }
            }
        });
        panel.add(comboBoxSpeedUnit, c);
        c.gridy = 2;
        panel.add(comboBoxWeightUnit, c);
        c.gridy = 3;
        panel.add(comboBoxTimeFormat, c);

        return panel;
    }

    /**
     * Internal function for saving user data and unit preference to Global.settings
     */
    private static void saveAllUserWatchSettings() {

        // Index 0 is female, so any other index counts as male.
        boolean isMaleSelected = (comboBoxGender.getSelectedIndex() != 0);
        // The unit preference is passed in before the weight is computed; the branch below reads
        // the weight unit back through getWeightUnit.
        Global.settings.setUnitPreference(
                comboBoxSpeedUnit.getSelectedIndex(),
                comboBoxWeightUnit.getSelectedIndex() == 0,
                comboBoxTimeFormat.getSelectedIndex() == 0);
        // Weight is stored in tenths of a pound. For example, 70 kg becomes round(70 * 10 *
        // 2.20462262) = 1543, and 154 lb becomes 1540. Empty or non-integer text such as "70.5"
        // keeps the stored weight, so the rest of the user data is still saved.
        int weight;
        try {
            if (Global.settings.getWeightUnit()) {
                weight = (int)Math.round(Integer.valueOf(textWeight.getText()) * 10 * 2.20462262);
            } else {
                weight = Integer.valueOf(textWeight.getText()) * 10;
            }
        } catch (NumberFormatException e) {
            weight = Global.settings.getWeight();
        }
        Global.settings.setUserDataPreference(isMaleSelected, textBirthday.getText(), weight);
        // The names of the three table rows are saved from the table, including names set by the
        // reset button.
        for (int i=0;i<3;++i)
        Global.settings.setIDName(i, activityTable.getValueAt(i, 0).toString());
    }

    /**
     * Internal function for saving data view profiles to Global.settings
     */
    private static void saveAllProfiles() {
    	
        // Captures the combos into the slot of the row last shown. Rows not on screen were
        // captured by the selection listener when they were left. All five working profiles then
        // go to Global.settings.
        byte[] profile;
        profile = getProfileFromCombo();
        switch(lastSelectedIndex){
            case 0:
                profile1 = profile;
                break;
            case 1:
                profile2 = profile;
                break;
            case 2:
                profile3 = profile;
                break;
            case 3:
                profile4 = profile;
                break;
            case 4:
                profile5 = profile;
                break;
            default:
                break;
        }
        Global.settings.setDataViewPreference(Global.settings.ID_DATAVIEW_1, profile1);
        Global.settings.setDataViewPreference(Global.settings.ID_DATAVIEW_2, profile2);
        Global.settings.setDataViewPreference(Global.settings.ID_DATAVIEW_3, profile3);
        Global.settings.setDataViewPreference(Global.settings.ID_DATAVIEW_4, profile4);
        Global.settings.setDataViewPreference(Global.settings.ID_DATAVIEW_5, profile5);
    }

    /**
     * Show the profile of the selected row in the combo boxes
     */
    private static void initProfiles(int selectedRow) {
        byte[] profile;
        
        // Rows outside 1-4, including -1 for no selection, fall to the default case and show
        // profile1.
        switch(selectedRow){
            case 0: default: profile = profile1; break;
            case 1: profile = profile2; break;
            case 2: profile = profile3; break;
            case 3: profile = profile4; break;
            case 4: profile = profile5; break;
        }
        System.out.println(profile[0] + " " + profile[1] + " " + profile[2] + " " + profile[3] + " " + profile[4] + " " + profile[5]);
        // Each byte is used as a DisplayStrings index. If any is negative or 13 or more, the catch
        // sets all six combos to the first entry. For example, {0,1,2,3,4,13} sets five combos and
        // then falls back for all six.
        try {
            dataViewList11.setSelectedItem(DisplayStrings[(int)profile[0]]);
        	dataViewList12.setSelectedItem(DisplayStrings[(int)profile[1]]);
        	dataViewList13.setSelectedItem(DisplayStrings[(int)profile[2]]);
        	dataViewList21.setSelectedItem(DisplayStrings[(int)profile[3]]);
        	dataViewList22.setSelectedItem(DisplayStrings[(int)profile[4]]);
        	dataViewList23.setSelectedItem(DisplayStrings[(int)profile[5]]);
        }
        catch(Exception e){
            dataViewList11.setSelectedItem(DisplayStrings[0]);
            dataViewList12.setSelectedItem(DisplayStrings[0]);
            dataViewList13.setSelectedItem(DisplayStrings[0]);
            dataViewList21.setSelectedItem(DisplayStrings[0]);
            dataViewList22.setSelectedItem(DisplayStrings[0]);
            dataViewList23.setSelectedItem(DisplayStrings[0]);
        }
    }

    /**
     * Get profile from combo box
     *
     * @return profile
     */
    private static byte[] getProfileFromCombo() {
        // Nine bytes per profile: six combo indexes in column order (data view 1 rows 1-3, then
        // data view 2 rows 1-3), followed by three zero bytes.
        byte[] profile = new byte[9];
 
            profile[0] = getDataViewCode(false, (byte)dataViewList11.getSelectedIndex());
            profile[1] = getDataViewCode(true, (byte)dataViewList12.getSelectedIndex());
            profile[2] = getDataViewCode(false, (byte) dataViewList13.getSelectedIndex());

            profile[3] = getDataViewCode(false, (byte) dataViewList21.getSelectedIndex());
            profile[4] = getDataViewCode(true, (byte) dataViewList22.getSelectedIndex());
            profile[5] = getDataViewCode(false, (byte) dataViewList23.getSelectedIndex());

            profile[6] = 0;
        profile[7] = 0;
        profile[8] = 0;

        return profile;
    }

    /**
     * Convert a combo box index to a data view code
     *
     * @param isLarge is large view
     * @param code index of data view
     * @return data view code
     */
    private static byte getDataViewCode(boolean isLarge, byte code) {
        // Masking with 0xFF and casting back to byte leaves any byte value unchanged, so index 7
        // gives 7.
        byte returnValue = 0;
        returnValue = (byte) (code & 0xFF);
        return returnValue;
    }

    /**
     * Table model for the activity rows: three rows and one column, filled from the names held in
     * Global.settings.
     */
    class ActivityTypeTableModel extends AbstractTableModel {

        private String[] columnNames = {Global.resourceBundle.getString("CONFIGURATION_VIEW_PROFILE")};
        private Object[][] data = new Object[3][columnNames.length];

        public ActivityTypeTableModel() {
            // When row 0 has no stored name, default names for all three rows are written into
            // Global.settings, not only into the table.
            if (Global.settings.getIDName(0) == null) {
                Global.settings.setIDName(0, Global.resourceBundle.getString("CONFIGURATION_VIEW_SKIING"));
                Global.settings.setIDName(1, Global.resourceBundle.getString("CONFIGURATION_VIEW_RUNNING"));
                Global.settings.setIDName(2, Global.resourceBundle.getString("CONFIGURATION_VIEW_CYCLING"));
            }

            data[0][0] = Global.settings.getIDName(0);
            data[1][0] = Global.settings.getIDName(1);
            data[2][0] = Global.settings.getIDName(2);

        }

        @Override
        public String getColumnName(int col) {
            return columnNames[col];
        }

        @Override
        public int getRowCount() {
            return data.length;
        }

        @Override
        public int getColumnCount() {
            return columnNames.length;
        }

        @Override
        public Object getValueAt(int row, int col) {
            return data[row][col];
        }

        @Override
        public boolean isCellEditable(int row, int col) {
            // No cell can be edited in the table, so row names change only through setValueAt
            // calls such as the reset button's.
            return false;
        }

        @Override
        public void setValueAt(Object value, int row, int col) {
            data[row][col] = value;
            // Firing the cell update lets the JTable repaint the changed name.
            fireTableCellUpdated(row, col);
        }
    }
    
    /**
     * Replaces the working profiles with the copies held in Global.settings. The combos change
     * only when initProfiles runs after this.
     */
    private void refreshstored(){
        profile1 = Global.settings.getDataViewPreference(Global.settings.ID_DATAVIEW_1);
        profile2 = Global.settings.getDataViewPreference(Global.settings.ID_DATAVIEW_2);
        profile3 = Global.settings.getDataViewPreference(Global.settings.ID_DATAVIEW_3);
        profile4 = Global.settings.getDataViewPreference(Global.settings.ID_DATAVIEW_4);
        profile5 = Global.settings.getDataViewPreference(Global.settings.ID_DATAVIEW_5);
    }
    
    /**
     * Fills the controls from Global.watchConfiguration, then saves them into Global.settings. Any
     * exception in the copy block quietly ends it and leaves the remaining controls unchanged. The
     * save calls after the block still run.
     */
    public static void changesetting(){
    	try{
	    	profile1 = Global.watchConfiguration.getProfileSettings(0);
	    	profile2 = Global.watchConfiguration.getProfileSettings(1);
	    	profile3 = Global.watchConfiguration.getProfileSettings(2);
	    	profile4 = Global.watchConfiguration.getProfileSettings(3);
	    	profile5 = Global.watchConfiguration.getProfileSettings(4);
	    	// The watch profiles are shown before the saves, so saveAllProfiles captures these
	    	// values rather than older combo choices.
	    	initProfiles(activityTable.getSelectedRow());
	    	comboBoxGender.setSelectedIndex(Global.watchConfiguration.isMale()? 1: 0);
	    	comboBoxTimeFormat.setSelectedIndex(Global.watchConfiguration.is24Hr()? 0: 1);
	    	// Converts the watch weight, in tenths of a pound, to the unit the weight combo shows:
	    	// 1543 / 22.0462262 gives 70 kg, 1543 / 10 gives 154 lb.
	    	textWeight.setText(String.valueOf((int)Math.round(comboBoxWeightUnit.getSelectedIndex() == 0
	    			? Global.watchConfiguration.getWeight() / 22.0462262
	    			: Global.watchConfiguration.getWeight() / 10.0)));
    	}
    	catch(Exception e){
    		
    	}
    	// Commits the values just shown to Global.settings. The weight is read back from
    	// textWeight in whichever unit comboBoxWeightUnit selects.
    	saveAllProfiles();
        saveAllUserWatchSettings();
        
        initProfiles(activityTable.getSelectedRow());
    }
}
