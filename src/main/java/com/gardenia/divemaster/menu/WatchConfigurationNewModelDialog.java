/*
 * Builds a dialog with three tabs (data-view profiles, user data and units) that edits values kept
 * in Global.settings and exchanges them with the watch through WatchConnectionSwingWorker. All
 * widgets and the five nine-byte view profiles are static fields. The static save methods and
 * changesetting therefore act on whichever dialog was built last, and they need its constructor to
 * have run first. The combos show the profile of the row selected in the activity table. A row
 * change, Save Selected, Save All, OK and Write each read the combos back into the slot named by
 * lastSelectedIndex before using the profiles. OK and Write store profiles and user data in
 * Global.settings, and Write then copies them into Global.watchConfiguration and starts a
 * transfer; changesetting copies Global.watchConfiguration back into the widgets.
 */
package com.gardenia.divemaster.menu;

import com.gardenia.divemaster.core.Constants;
import com.gardenia.divemaster.core.Global;
import com.gardenia.gpsmaster.WatchCommunication.WatchConnectionSwingWorker;
import com.gardenia.gpsmaster.fileHandler.ActfileHandler;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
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
 * Configuration Dialog between GPSDiveMaster Tool and NB1000 Watch
 *
 * @description
 *
 * Watch settings are read from the watch, manipulated and updated
 * on the user interface and finally sent to the watch.
 *
 * User data:
 *    gender, year of birth, weight, time format
 *
 * View Setting:
 *    Running mode view setting
 *    Cycling mode view setting
 *
 * Available view settings
 *    calories
 *    clock
 *    distance
 *    heart rate (not offered on models without HR)
 *    lap distance, lap number, lap time
 *    current pace, average pace
 *    current speed, average speed
 *    workout time
 */
public class WatchConfigurationNewModelDialog extends JDialog {

    // Variables declaration
    private static JComboBox dataViewList11;
    /**
     * The first digit of each combo name picks a group of profile bytes (1 gives bytes 0 to 2, 2
     * gives 3 to 5, 3 gives 6 to 8) and the second digit picks the byte within that group;
     * getProfileFromCombo and initProfiles both follow this layout.
     */
    private static JComboBox dataViewList21;
    private static JComboBox dataViewList31;

    private static JComboBox dataViewList12;
    private static JComboBox dataViewList22;
    private static JComboBox dataViewList32;

    private static JComboBox dataViewList13;
    private static JComboBox dataViewList23;
    private static JComboBox dataViewList33;

    /**
     * Working copies of the five profiles, each holding nine view codes that index displayStrings.
     * Every read of the combos replaces one of them with a new array, and only saveAllProfiles or
     * Save Selected store them in Global.settings.
     */
    private static byte[] profile1;
    private static byte[] profile2;
    private static byte[] profile3;
    private static byte[] profile4;
    private static byte[] profile5;

    /**
     * Row whose profile the combos currently show. Each combo read stores into the profile at this
     * index, so it may change only after that store. It starts at 0, matching the row selected
     * when the table is built.
     */
    private static int lastSelectedIndex = 0;

    // User view setting items
    private static String[] displayStrings = {
        Global.resourceBundle.getString("VIEW_NB_CALORIES"),
        Global.resourceBundle.getString("VIEW_NB_CLOCK"),
        Global.resourceBundle.getString("VIEW_NB_DISTANCE"),
        Global.resourceBundle.getString("VIEW_NB_HR"),
        Global.resourceBundle.getString("VIEW_NB_LAP_DISTANCE"),
        Global.resourceBundle.getString("VIEW_NB_LAP_NUMBER"),
        Global.resourceBundle.getString("VIEW_NB_LAP_TIME"),
        Global.resourceBundle.getString("VIEW_NB_CURRENT_PACE"),
        Global.resourceBundle.getString("VIEW_NB_AVERAGE_PACE"),
        Global.resourceBundle.getString("VIEW_NB_CURRENT_SPEED"),
        Global.resourceBundle.getString("VIEW_NB_AVERAGE_SPEED"),
        Global.resourceBundle.getString("VIEW_NB_WORKOUT_TIME")
    };
    /**
     * Same labels with the heart-rate entry (index 3) removed, so each label from lap distance on
     * sits one position lower than in displayStrings; getDataViewCode adds that one back.
     */
    private static String[] displayWithoutHRStrings = {
        displayStrings[0],
        displayStrings[1],
        displayStrings[2],
        displayStrings[4],
        displayStrings[5],
        displayStrings[6],
        displayStrings[7],
        displayStrings[8],
        displayStrings[9],
        displayStrings[10],
        displayStrings[11]
    };

    /**
     * Static so that the static saveAllUserWatchSettings and changesetting can reach the user-data
     * widgets; makeUserDataPanel creates them.
     */
    private static JComboBox comboBoxGender;
    private static JFormattedTextField textBirthday;
    private static JFormattedTextField textWeight;

    /**
     * Created by makeUnitPanel; their index meanings are given by the trailing comments there and
     * read by saveAllUserWatchSettings.
     */
    private static JComboBox comboBoxSpeedUnit;
    private static JComboBox comboBoxWeightUnit;
    private static JComboBox comboBoxTimeFormat;

    /**
     * Its selected row (0 running, 1 cycling, -1 when nothing is selected) chooses which profile
     * initProfiles loads into the combos.
     */
    private static JTable activityTable;
    /**
     * Kept as a field so the weight-unit combo listener can relabel the weight field when the unit
     * changes.
     */
    private static JLabel weightUnitLabel;

    /**
     * Constructor. Setup GUI
     *
     * @param parent
     * @param modal
     */
    public WatchConfigurationNewModelDialog(Frame parent, boolean modal) {
        // The panel builders below set every static widget and profile field. Until this
        // constructor has run, saveAllProfiles, saveAllUserWatchSettings and changesetting stop
        // with a NullPointerException.
        super(parent, modal);

        // Allocate main area
        setLayout(new GridBagLayout());

        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.BOTH;
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 1.0;
        // The tab pane gets weighty 10 against 1 for the button row added later, so most extra
        // height goes to the tabs.
        c.weighty = 10.0;
        c.gridwidth = 1;
        c.gridheight = 1;

        // Dialog size setting
        setPreferredSize(new Dimension(920, 640));
        setMinimumSize(new Dimension(820, 540));

        // Dialog location center of the screen
        GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
        int x = (ge.getMaximumWindowBounds().width - getWidth()) / 2;
        int y = (ge.getMaximumWindowBounds().height - getHeight()) / 2;
        this.setLocation(x, y);

        // TabbedPanel
        JTabbedPane tabbedPane = new JTabbedPane();

        // View Setting Panel
        JComponent viewSettingPanel = makeViewSettingPanel();
        viewSettingPanel.setBorder(new TitledBorder(""));
        tabbedPane.addTab(Global.resourceBundle.getString("CONFIGURATION_VIEW"), viewSettingPanel);

        // User Data Panel
        JComponent userDataPanel = makeUserDataPanel();
        userDataPanel.setBorder(new TitledBorder(""));
        tabbedPane.addTab(Global.resourceBundle.getString("CONFIGURATION_USER"), userDataPanel);

        // Unit Panel
        JComponent unitPanel = makeUnitPanel();
        unitPanel.setBorder(new TitledBorder(""));
        tabbedPane.addTab(Global.resourceBundle.getString("CONFIGURATION_UNIT"), unitPanel);

        JPanel mainTabbedPane = new JPanel();
        mainTabbedPane.setLayout(new GridBagLayout());
        mainTabbedPane.add(tabbedPane, c);

        // Command Buttons area
        JPanel readWriteButtonPanel = new JPanel();

        JButton readButton = new JButton(Global.resourceBundle.getString("CONFIGURATION_VIEW_READ_SETTING"));
        JButton writeButton = new JButton(Global.resourceBundle.getString("CONFIGURATION_VIEW_WRITE_SETTING"));
        readWriteButtonPanel.add(readButton);
        readWriteButtonPanel.add(writeButton);

        // Place command buttons area at bottom
        c.gridx = 0;
        c.gridy = 10;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.gridwidth = 1;
        c.gridheight = 1;
        // Same constraints object, moved to row 10 of the inner panel, so the read and write
        // buttons sit below the tab pane in row 0.
        mainTabbedPane.add(readWriteButtonPanel, c);

        c.fill = GridBagConstraints.BOTH;
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 1.0;
        c.weighty = 1.0;
        // The main panel spans ten columns so the OK/Cancel column, added at gridx 10, sits to its
        // right.
        c.gridwidth = 10;
        c.gridheight = 1;
        add(mainTabbedPane, c);

        // Put OK/Cancel buttons
        JPanel confirmPane = new JPanel();
        confirmPane.setLayout(new GridBagLayout());

        GridBagConstraints buttonC = new GridBagConstraints();
        buttonC.fill = GridBagConstraints.NORTHEAST;
        buttonC.gridx = 0;
        buttonC.gridy = 0;
        buttonC.weightx = 1.0;
        buttonC.weighty = 1.0;
        buttonC.gridwidth = 1;
        buttonC.gridheight = 1;

        JButton okButton = new JButton(Global.resourceBundle.getString("DIALOG_OPTION_OK"));
        JButton cancelButton = new JButton(Global.resourceBundle.getString("DIALOG_OPTION_CANCEL"));
        confirmPane.add(okButton, buttonC);
        buttonC.gridy = 1;
        confirmPane.add(cancelButton, buttonC);

        // The other constraints carry over from the main panel, so the confirm column shares its
        // row and weights.
        c.gridx = 10;
        c.gridwidth = 1;
        add(confirmPane, c);

        // Add call back actions
        okButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                // Profiles are saved before user data, and both are saved before the dialog hides.
                // saveAllProfiles first reads the visible combos into the current slot, so edits
                // on the shown row are kept.
                saveAllProfiles();
                saveAllUserWatchSettings();
                setVisible(false);

                // Update file picker view status
                SimpleDateFormat sdf = new SimpleDateFormat(File.separatorChar
                        + "yyyy" + File.separatorChar + "MM" + File.separatorChar + "yyyyMMddHHmmss'.tkl'");
                SimpleDateFormat sdfDisplay = new SimpleDateFormat("yyyy/MM/dd_HH:mm:ss");
                try {
                    // The selected path, minus the workout folder, must read as separator,
                    // four-digit year, separator, month, separator, a 14-digit yyyyMMddHHmmss
                    // stamp and .tkl. It is reparsed and shown in slash-and-colon form. A parse
                    // failure or a null value lands in the empty catch, and the file picker stays
                    // as it was.
                    Global.filePickerView.setSelectedFile(sdfDisplay.format(sdf.parse(Global.filePickerSelectedFile.replace(Global.settings.getWorkoutUserPath(true), ""))));
                } catch (Exception e) {
                }
            }
        });
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                // Hides without writing anything to Global.settings; the widgets and profile
                // fields keep their edited values.
                setVisible(false);
            }
        });

        readButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                // Starts a READ_SETTINGS transfer with this dialog as owner. Nothing here copies
                // the result into the widgets; changesetting is what loads
                // Global.watchConfiguration into them.
                WatchConnectionSwingWorker connection = new WatchConnectionSwingWorker(WatchConfigurationNewModelDialog.this, WatchConnectionSwingWorker.TransferType.READ_SETTINGS);
                connection.execute();
            }
        });

        writeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                // Same saves as OK, so the values copied into Global.watchConfiguration below are
                // read back from Global.settings, which by then holds the widget contents.
                WatchConfigurationNewModelDialog.saveAllProfiles();
                WatchConfigurationNewModelDialog.saveAllUserWatchSettings();

                Global.watchConfiguration.set24Hr(Global.settings.getTimeFormat());

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");

                Date birthday = new Date();
                try {
                    // If the stored birthday does not parse, the error is logged and the current
                    // date built above is kept, so the current year is sent.
                    birthday = sdf.parse(Global.settings.getBirthday());
                } catch (ParseException ex) {
                    Logger.getLogger(WatchConfigurationDialog.class.getName()).log(Level.SEVERE, null, ex);
                }

                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(birthday.getTime());
                // Only the year reaches the watch, as years since 1900, with month and day fixed
                // at 1. The byte cast keeps the low eight bits, so years from 2028 on are negative
                // as a Java byte.
                Global.watchConfiguration.setBirthday((byte) (cal.get(Calendar.YEAR) - 1900), (byte) 1, (byte) 1);
                Global.watchConfiguration.setMale(Global.settings.getGender());
                Global.watchConfiguration.setMetric(Global.settings.getWeightUnit());
                Global.watchConfiguration.setSpeedUnit((byte) Global.settings.getSpeedUnit());  // km/h = 0, mile/h = 1

                // Passes the stored weight unchanged, in tenths of a pound as
                // saveAllUserWatchSettings keeps it.
                Global.watchConfiguration.setWeight(Global.settings.getWeight());

                // get profile from last combo setting
                byte[] profile = getProfileFromCombo();

                switch (lastSelectedIndex) {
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

                // All five profiles are sent, so edits made on another row, which were stored when
                // the row changed, go to the watch too.
                Global.watchConfiguration.setViewSettings(profile1, profile2, profile3, profile4, profile5);

                // execute runs the transfer on a SwingWorker background thread, so this handler
                // returns before the watch is written.
                WatchConnectionSwingWorker connection = new WatchConnectionSwingWorker(WatchConfigurationNewModelDialog.this, WatchConnectionSwingWorker.TransferType.WRITE_SETTINGS);
                connection.execute();
            }
        });
    }

    /**
     * Build View Setting Panel
     *
     * @return
     */
    private JPanel makeViewSettingPanel() {
        // get preferences
        profile1 = Global.settings.getDataViewPreference(Global.settings.ID_DATAVIEW_1);
        // All five working profiles are loaded from Global.settings before the combos exist,
        // because initProfiles further down reads them.
        profile2 = Global.settings.getDataViewPreference(Global.settings.ID_DATAVIEW_2);
        profile3 = Global.settings.getDataViewPreference(Global.settings.ID_DATAVIEW_3);
        profile4 = Global.settings.getDataViewPreference(Global.settings.ID_DATAVIEW_4);
        profile5 = Global.settings.getDataViewPreference(Global.settings.ID_DATAVIEW_5);

        GridBagConstraints c = new GridBagConstraints();
        JPanel upperPanel = new JPanel();
        upperPanel.setLayout(new GridBagLayout());
        c.fill = GridBagConstraints.BOTH;
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 0.9;
        c.weighty = 1.0;
        c.gridwidth = 1;
        c.gridheight = 1;

        // Activity type selector table
        c.weightx = 3.0;
        // The model has two fixed rows, and their row numbers serve directly as profile indices 0
        // and 1.
        ActivityTypeTableModel activityTableModel = new ActivityTypeTableModel();
        activityTable = new JTable(activityTableModel);
        activityTable.setRowSelectionAllowed(true);
        activityTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        activityTable.setFillsViewportHeight(true);
        // Row 0 is selected before the listener is attached, so no event fires, and
        // lastSelectedIndex keeps its matching 0.
        activityTable.getSelectionModel().setSelectionInterval(0, 0);
        activityTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent lse) {
                // The combos still show the row being left, so they are stored into
                // lastSelectedIndex's slot before initProfiles loads the new row. Reversing these
                // steps would copy the new row's values over the old row's profile.
                byte[] profile = getProfileFromCombo();

                switch (lastSelectedIndex) {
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

                initProfiles(activityTable.getSelectedRow());
                // Set last so the next store goes to the row now shown. A value of -1 (no
                // selection) matches no case in the switches, so that next read is dropped, while
                // initProfiles falls back to profile1.
                lastSelectedIndex = activityTable.getSelectedRow();
            }
        });
        c.insets = new Insets(30, 120, 10, 120);
        upperPanel.add(new JScrollPane(activityTable), c);

        // Buttons groups
        // Load button
        GridBagConstraints buttonC = new GridBagConstraints();
        buttonC.fill = GridBagConstraints.HORIZONTAL;
        buttonC.gridx = 0;
        buttonC.gridy = 0;
        buttonC.weightx = 0.0;
        buttonC.weighty = 1.0;
        buttonC.gridwidth = 1;
        buttonC.gridheight = 1;

        JPanel upperButtonPanel = new JPanel();
        upperButtonPanel.setLayout(new GridBagLayout());
        JButton loadButton = new JButton(Global.resourceBundle.getString("CONFIGURATION_VIEW_LOAD"));
        new JButton(Global.resourceBundle.getString("CONFIGURATION_VIEW_RENAME"));
        JButton saveSelectedButton = new JButton(Global.resourceBundle.getString("CONFIGURATION_VIEW_SAVE_SELECTED"));
        JButton saveAllButton = new JButton(Global.resourceBundle.getString("CONFIGURATION_VIEW_SAVE_ALL"));

        upperButtonPanel.add(loadButton, buttonC);
        buttonC.gridy = 1;

        buttonC.gridy = 2;
        upperButtonPanel.add(saveSelectedButton, buttonC);
        buttonC.gridy = 3;
        upperButtonPanel.add(saveAllButton, buttonC);

        loadButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                System.out.println("Now Loading");
                // After ActfileHandler reads for the current slot, refreshstored reloads all five
                // profiles from Global.settings and initProfiles redraws the combos, discarding
                // combo edits that were not saved.
                ActfileHandler.actfileread(lastSelectedIndex);
                refreshstored();
                initProfiles(activityTable.getSelectedRow());
            }
        });

        saveSelectedButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                WatchConfigurationNewModelDialog.saveAllProfiles();
                WatchConfigurationNewModelDialog.saveAllUserWatchSettings();
                // Saves profiles and user data first, then asks ActfileHandler to create the file
                // for the current slot.
                ActfileHandler.actfilecreate(lastSelectedIndex);
            }
        });

        saveAllButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                // Loops over indices 0 and 1, the two table rows. This button also has a listener
                // further down that calls saveAllProfiles, and both run on every click.
                for (int i = 0; i < 2; i++) {
                    ActfileHandler.actfilecreate(i);
                }
            }
        });

        // Second listener on Save Selected. It stores the combos into the current slot and then
        // persists only the selected row's profile; row 0, -1 and any other row are written to the
        // first data view.
        saveSelectedButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                byte[] profile = getProfileFromCombo();

                switch (lastSelectedIndex) {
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

                switch (activityTable.getSelectedRow()) {
                    case 1:
                        Global.settings.setDataViewPreference(Global.settings.ID_DATAVIEW_2, profile2);
                        break;
                    case 2:
                        Global.settings.setDataViewPreference(Global.settings.ID_DATAVIEW_3, profile3);
                        break;
                    case 3:
                        Global.settings.setDataViewPreference(Global.settings.ID_DATAVIEW_4, profile4);
                        break;
                    case 4:
                        Global.settings.setDataViewPreference(Global.settings.ID_DATAVIEW_5, profile5);
                        break;
                    default:
                        Global.settings.setDataViewPreference(Global.settings.ID_DATAVIEW_1, profile1);
                        break;
                }
            }
        });

        // Second listener on Save All, so one click both creates the activity files and stores all
        // five profiles.
        saveAllButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                saveAllProfiles();
            }
        });

        c.gridx = 2;
        c.gridy = 0;
        c.weighty = 1.0;
        c.weightx = 2.0;
        c.gridheight = 1;

        JPanel lowerPanel = new JPanel();
        lowerPanel.setLayout(new GridBagLayout());

        // Profile pane
        if (Global.settings.isNBModelWithoutHR()) {
            dataViewList11 = new JComboBox(displayWithoutHRStrings);
            dataViewList21 = new JComboBox(displayWithoutHRStrings);
            dataViewList31 = new JComboBox(displayWithoutHRStrings);
            dataViewList12 = new JComboBox(displayWithoutHRStrings);
            dataViewList22 = new JComboBox(displayWithoutHRStrings);
            dataViewList32 = new JComboBox(displayWithoutHRStrings);
            dataViewList13 = new JComboBox(displayWithoutHRStrings);
            dataViewList23 = new JComboBox(displayWithoutHRStrings);
            dataViewList33 = new JComboBox(displayWithoutHRStrings);
        } else {
            dataViewList11 = new JComboBox(displayStrings);
            dataViewList21 = new JComboBox(displayStrings);
            dataViewList31 = new JComboBox(displayStrings);
            dataViewList12 = new JComboBox(displayStrings);
            dataViewList22 = new JComboBox(displayStrings);
            dataViewList32 = new JComboBox(displayStrings);
            dataViewList13 = new JComboBox(displayStrings);
            dataViewList23 = new JComboBox(displayStrings);
            dataViewList33 = new JComboBox(displayStrings);
        }
        // Runs once all nine combos exist and selects the entries of row 0's profile.
        initProfiles(activityTable.getSelectedRow());

        c.insets = new Insets(0, 2, 0, 2);
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.gridwidth = 1;
        c.gridheight = 1;
        // Only the first two combo groups are placed, as columns Data View 1 and Data View 2, each
        // with three combos stacked in rows 1 to 3.
        lowerPanel.add(new JLabel(Global.resourceBundle.getString("CONFIGURATION_VIEW_DATA_VIEW") + " 1"), c);
        c.gridx = 1;
        lowerPanel.add(new JLabel(Global.resourceBundle.getString("CONFIGURATION_VIEW_DATA_VIEW") + " 2"), c);

        c.gridx = 0;
        c.gridy = 1;
        lowerPanel.add(dataViewList11, c);
        c.gridx = 1;
        lowerPanel.add(dataViewList21, c);

        c.gridx = 0;
        c.gridy = 2;
        lowerPanel.add(dataViewList12, c);
        c.gridx = 1;
        lowerPanel.add(dataViewList22, c);

        c.gridx = 0;
        c.gridy = 3;
        lowerPanel.add(dataViewList13, c);
        c.gridx = 1;
        lowerPanel.add(dataViewList23, c);

        c.gridx = 0;
        c.gridy = 4;
        c.gridwidth = 2;
        c.insets = new Insets(5, 120, 5, 120);
        JButton resetButton = new JButton();
        resetButton.setText(Global.resourceBundle.getString("CONFIGURATION_VIEW_RESET"));
        resetButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                // Reset all activity profiles
                if (Global.settings.isNBModelWithHR()) {
                    // Running and cycling defaults depend on HR support, and profiles 3 to 5
                    // always get the same defaults. Nothing is written to Global.settings here;
                    // the reset is stored only when Save, OK or Write follows.
                    profile1 = Constants.profileRunningDefault;
                    profile2 = Constants.profileCyclingDefault;
                } else {
                    profile1 = Constants.profileWoRunningDefault;
                    profile2 = Constants.profileWoCyclingDefault;
                }
                profile3 = Constants.profile3Default;
                profile4 = Constants.profile4Default;
                profile5 = Constants.profile5Default;

                // Redraws the combos from the reset profile of the current row, so the next combo
                // read carries those values into lastSelectedIndex's slot.
                initProfiles(activityTable.getSelectedRow());
            }
        });
        lowerPanel.add(resetButton, c);

        JPanel panel = new JPanel();
        panel.setLayout(new GridBagLayout());
        c.insets = new Insets(5, 5, 5, 5);
        c.fill = GridBagConstraints.BOTH;
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.gridwidth = 1;
        c.gridheight = 1;
        panel.add(upperPanel, c);
        c.gridy = 1;
        // Empty label used as a spacer row between the activity selector and the combos.
        panel.add(new JLabel(), c);
        c.gridy = 2;
        c.insets = new Insets(30, 0, 20, 0);
        panel.add(lowerPanel, c);

        return panel;
    }

    /**
     * Build User Data Panel for setting user profile
     *
     * @return
     */
    private JPanel makeUserDataPanel() {
        // Index 0 is female and 1 is male, the same mapping used by saveAllUserWatchSettings and
        // changesetting.
        String[] genderList = {Global.resourceBundle.getString("USER_FEMALE"), Global.resourceBundle.getString("USER_MALE")};

        JPanel panel = new JPanel();
        panel.setLayout(new GridBagLayout());

        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.gridwidth = 1;
        c.gridheight = 1;

        // Blank labels at the grid edges pad the layout so the labels and fields sit toward the
        // middle.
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
        comboBoxGender.setSelectedIndex(Global.settings.getGender() ? 1 : 0); // Male = 1, female = 0
        panel.add(comboBoxGender, c);

        c.gridy = 2;
        textBirthday = new JFormattedTextField(new SimpleDateFormat("yyyy"));
        // Takes the first four characters of the stored yyyy/MM/dd birthday, so the stored string
        // must have at least four characters; saveAllUserWatchSettings appends /01/01 again.
        textBirthday.setText(Global.settings.getBirthday().substring(0, 4)); // yyyy
        panel.add(textBirthday, c);

        c.gridx = 3;
        c.gridx = 2;
        c.gridy = 3;
        NumberFormat nf = NumberFormat.getInstance();
        nf.setMaximumIntegerDigits(3);
        nf.setMaximumFractionDigits(0);
        textWeight = new JFormattedTextField(nf);
        // stored weight is in tenths of a pound
        textWeight.setText(String.valueOf(Math.round(Global.settings.getWeightUnit() ? (double) Global.settings.getWeight() / 22.0462262 : Global.settings.getWeight() / 10)));
        panel.add(textWeight, c);

        c.gridx = 3;
        // The label follows the stored unit at build time; the weight-unit combo listener changes
        // it afterwards.
        weightUnitLabel = new JLabel(Global.resourceBundle.getString(Global.settings.getWeightUnit() ? "USER_KG" : "USER_POUND"));
        panel.add(weightUnitLabel, c);

        return panel;
    }

    /**
     * Build unit panel for setting user preference
     *
     * @return
     */
    private JPanel makeUnitPanel() {
        // The order of each list fixes the index meaning: the first entry is kilometres, kilograms
        // or 24-hour time, which the save maps to 0 or true.
        String[] speedList = {Global.resourceBundle.getString("USER_KM_KMH"), Global.resourceBundle.getString("USER_MI_MPH")};
        String[] weightList = {Global.resourceBundle.getString("USER_KG"), Global.resourceBundle.getString("USER_POUND")};
        String[] timeFormatList = {Global.resourceBundle.getString("USER_24H"), Global.resourceBundle.getString("USER_12H")};

        JPanel panel = new JPanel();
        panel.setLayout(new GridBagLayout());

        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.gridwidth = 1;
        c.gridheight = 1;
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
        panel.add(new JLabel(Global.resourceBundle.getString("COMBO_DISTANCE") + " / " + Global.resourceBundle.getString("COMBO_SPEED")), c);
        c.gridy = 2;
        panel.add(new JLabel(Global.resourceBundle.getString("USER_WEIGHT")), c);
        c.gridy = 3;
        panel.add(new JLabel(Global.resourceBundle.getString("USER_TIME_FORMAT")), c);

        c.gridx = 2;
        c.gridy = 1;
        comboBoxSpeedUnit = new JComboBox(speedList);
        comboBoxWeightUnit = new JComboBox(weightList);
        comboBoxTimeFormat = new JComboBox(timeFormatList);

        comboBoxSpeedUnit.setSelectedIndex(Global.settings.getSpeedUnit()); // KM/KMH = 0, MI/MPH = 1
        comboBoxWeightUnit.setSelectedIndex(Global.settings.getWeightUnit() ? 0 : 1); // kg = 0, pound = 1
        comboBoxTimeFormat.setSelectedIndex(Global.settings.getTimeFormat() ? 0 : 1); // 24h = true, for 12h is false

        comboBoxWeightUnit.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                // Converts the number in the field to the new unit. For example, 154 lb becomes
                // round(154 / 2.20462262) = 70 kg, and 70 kg becomes 154 lb. If the text is not a
                // plain integer, Integer.valueOf throws NumberFormatException after the label has
                // already changed, and the number stays as it was.
                if (comboBoxWeightUnit.getSelectedIndex() == 0) {
                    weightUnitLabel.setText(Global.resourceBundle.getString("USER_KG"));
                    textWeight.setText(String.format("%d", (int) Math.round(Integer.valueOf(textWeight.getText()) / 2.20462262)));
                } else {
                    weightUnitLabel.setText(Global.resourceBundle.getString("USER_POUND"));
                    textWeight.setText(String.format("%d", (int) Math.round(Integer.valueOf(textWeight.getText()) * 2.20462262)));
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

    /*
     * Save user profile setting
     */
    private static void saveAllUserWatchSettings() {
        int weight;

        // Index 0 means female, and any other index means male.
        boolean isMaleSelected = (comboBoxGender.getSelectedIndex() == 0 ? false : true);
        // The booleans are true when the first entries are chosen, kilograms and 24-hour time.
        Global.settings.setUnitPreference(comboBoxSpeedUnit.getSelectedIndex(),
                comboBoxWeightUnit.getSelectedIndex() == 0,
                comboBoxTimeFormat.getSelectedIndex() == 0);

        // Runs after setUnitPreference, so getWeightUnit reflects the unit combo just stored.
        // Weight is kept in tenths of a pound: 70 kg gives round(70 * 10 * 2.20462262) = 1543, and
        // 154 lb gives 1540.
        // An empty or non-integer weight keeps the stored weight, so the rest is still saved.
        try {
            if (Global.settings.getWeightUnit()) {
                weight = (int) Math.round(Integer.valueOf(textWeight.getText()) * 10 * 2.20462262);
            } else {
                weight = Integer.valueOf(textWeight.getText()) * 10;
            }
        } catch (NumberFormatException e) {
            weight = Global.settings.getWeight();
        }

        // Stored as the typed year plus /01/01, the yyyy/MM/dd form the write handler parses. If
        // the year is not numeric, that parse fails and the current year is sent instead.
        Global.settings.setUserDataPreference(
                isMaleSelected,
                textBirthday.getText() + "/01/01",
                weight);
    }

    /**
     * Save all Activity Profile
     *
     */
    private static void saveAllProfiles() {
        // Reads the visible combos into the current slot first, so the five profiles written below
        // include edits not yet stored. All five are then stored, whichever row is shown.
        byte[] profile = getProfileFromCombo();

        switch (lastSelectedIndex) {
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

    /*
     * Initialization of all profiles of user preference settings
     * This is mainly for combobox which is used to display all parameters
     */
    private static void initProfiles(int selectedRow) {
        byte[] profile;

        // Rows 1 to 4 choose profile2 to profile5; row 0, -1 and any other value show profile1.
        switch (selectedRow) {
            case 1:
                profile = profile2;
                break;
            case 2:
                profile = profile3;
                break;
            case 3:
                profile = profile4;
                break;
            case 4:
                profile = profile5;
                break;
            default:
                profile = profile1;
                break;
        }

        // Each byte indexes the full displayStrings list, and setSelectedItem matches by label, so
        // on models without HR the same label is found at its position in the shorter list. For
        // example, code 4 (lap distance) selects index 3 there, and getDataViewCode(3) gives 4
        // back. Each profile needs nine bytes, and a code outside 0 to 11 throws
        // ArrayIndexOutOfBoundsException.
        dataViewList11.setSelectedItem(displayStrings[(int) profile[0]]);
        dataViewList12.setSelectedItem(displayStrings[(int) profile[1]]);
        dataViewList13.setSelectedItem(displayStrings[(int) profile[2]]);
        dataViewList21.setSelectedItem(displayStrings[(int) profile[3]]);
        dataViewList22.setSelectedItem(displayStrings[(int) profile[4]]);
        dataViewList23.setSelectedItem(displayStrings[(int) profile[5]]);
        dataViewList31.setSelectedItem(displayStrings[(int) profile[6]]);
        dataViewList32.setSelectedItem(displayStrings[(int) profile[7]]);
        dataViewList33.setSelectedItem(displayStrings[(int) profile[8]]);
    }

    private static byte[] getProfileFromCombo() {
        // Builds a new nine-byte array on each call and never writes into an existing profile
        // array.
        byte[] profile = new byte[9];

        // Mirrors initProfiles: combos 11, 12 and 13 fill bytes 0 to 2, 21 to 23 fill bytes 3 to
        // 5, and 31 to 33 fill bytes 6 to 8. A combo with no selection gives index -1, which
        // passes through as code -1.
        profile[0] = getDataViewCode((byte) dataViewList11.getSelectedIndex());
        profile[1] = getDataViewCode((byte) dataViewList12.getSelectedIndex());
        profile[2] = getDataViewCode((byte) dataViewList13.getSelectedIndex());
        profile[3] = getDataViewCode((byte) dataViewList21.getSelectedIndex());
        profile[4] = getDataViewCode((byte) dataViewList22.getSelectedIndex());
        profile[5] = getDataViewCode((byte) dataViewList23.getSelectedIndex());
        profile[6] = getDataViewCode((byte) dataViewList31.getSelectedIndex());
        profile[7] = getDataViewCode((byte) dataViewList32.getSelectedIndex());
        profile[8] = getDataViewCode((byte) dataViewList33.getSelectedIndex());

        return profile;
    }

    // Maps a combo index to a view code; models without HR skip the HR entry (code 3)
    private static byte getDataViewCode(byte code) {
        byte returnValue = 0;

        if (Global.settings.isNBModelWithoutHR()) {
            // Indices 0 to 2 stay the same; from 3 up each shifts by one, so index 3 (lap
            // distance) gives 4 and index 10 (workout time) gives 11.
            if (code < 3) {
                returnValue = code;
            } else {
                returnValue = (byte) (code + 1);
            }
        } else {
            returnValue = code;
        }

        return returnValue;
    }

    /**
     * Table model for table control of Activity type selector.
     */
    class ActivityTypeTableModel extends AbstractTableModel {

        //Create the JTable Model for 2*1.
        private String[] columnNames = {
            Global.resourceBundle.getString("CONFIGURATION_VIEW_PROFILE")
        };
        /**
         * Two rows by one column, running then cycling; the row numbers are the profile indices
         * used by lastSelectedIndex and initProfiles.
         */
        private Object[][] data = new Object[2][columnNames.length];

        public ActivityTypeTableModel() {
            data[0][0] = Global.resourceBundle.getString("CONFIGURATION_VIEW_RUNNING");
            data[1][0] = Global.resourceBundle.getString("CONFIGURATION_VIEW_CYCLING");
        }

        @Override
        public String getColumnName(int col) {
            return columnNames[col];
        }

        //Return the number of rows of JTable.
        @Override
        public int getRowCount() {
            return data.length;
        }

        //Return the number of columns of JTable.
        @Override
        public int getColumnCount() {
            return columnNames.length;
        }

        //Get specific cell value
        @Override
        public Object getValueAt(int row, int col) {
            return data[row][col];
        }

        @Override
        public boolean isCellEditable(int row, int col) {
            //Always return false
            return false;
        }

        /*
         * Modify value in a cell.
         */
        @Override
        public void setValueAt(Object value, int row, int col) {
            //Invoke fireTableCellUpdated() method to update display
            data[row][col] = value;
            // Notifies the table's listeners so the changed cell is repainted.
            fireTableCellUpdated(row, col);
        }
    }

    private void refreshstored() {
        // Replaces all five working profiles from Global.settings without touching the combos, so
        // callers must run initProfiles afterwards to show them, as the Load button does.
        profile1 = Global.settings.getDataViewPreference(Global.settings.ID_DATAVIEW_1);
        profile2 = Global.settings.getDataViewPreference(Global.settings.ID_DATAVIEW_2);
        profile3 = Global.settings.getDataViewPreference(Global.settings.ID_DATAVIEW_3);
        profile4 = Global.settings.getDataViewPreference(Global.settings.ID_DATAVIEW_4);
        profile5 = Global.settings.getDataViewPreference(Global.settings.ID_DATAVIEW_5);
    }

    public static void changesetting() {
        try {
            // Overwrites all five working profiles with the watch's values, dropping combo edits
            // not yet read back, and then redraws the combos for the selected row.
            // lastSelectedIndex is left unchanged.
            profile1 = Global.watchConfiguration.getProfileSettings(0);
            profile2 = Global.watchConfiguration.getProfileSettings(1);
            profile3 = Global.watchConfiguration.getProfileSettings(2);
            profile4 = Global.watchConfiguration.getProfileSettings(3);
            profile5 = Global.watchConfiguration.getProfileSettings(4);

            initProfiles(activityTable.getSelectedRow());

            // Sex: Male = 1
            comboBoxGender.setSelectedIndex(Global.watchConfiguration.isMale() ? 1 : 0); // Male = 1, female = 0

            // Watch: 24h format = true
            comboBoxTimeFormat.setSelectedIndex(Global.watchConfiguration.is24Hr() ? 0 : 1); // 24h = true, for 12h is false
            // A plain integer, so the conversion listener below cannot throw on what was typed.
            textWeight.setText("0");
            if (Global.watchConfiguration.isMetric()) // Metric = true, kg
            {
                comboBoxWeightUnit.setSelectedIndex(0);
                // The watch weight is in tenths of a pound, the unit the write handler sends, so
                // 1543 shows as 70 kg or, in the pound branch, 154 lb.
                textWeight.setText(String.valueOf((int) Math.round(Global.watchConfiguration.getWeight() / 22.0462262)));
            } else {
                comboBoxWeightUnit.setSelectedIndex(1);
                textWeight.setText(String.valueOf(Math.round(Global.watchConfiguration.getWeight() / 10)));
            }
        } catch (Exception e) {
        }

        // Runs outside the try, so it still executes if a step above threw. The year is 1900 plus
        // the value from the watch, padded to four digits.
        textBirthday.setText(String.format("%04d", (1900 + Global.watchConfiguration.getBirthdayYear())));
        // Uses km/h = 0 and mile/h = 1; any value other than -1, 0 or 1 makes setSelectedIndex
        // throw IllegalArgumentException.
        comboBoxSpeedUnit.setSelectedIndex(Global.watchConfiguration.getSpeedUnit());
    }
}
