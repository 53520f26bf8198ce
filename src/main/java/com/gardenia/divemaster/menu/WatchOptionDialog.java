/*
 * Shows an options dialog that reads each value from Global.settings into a Swing control when it
 * is built and writes them all back only when the save button is pressed. The constructor builds
 * the controls and layout first, then wires the buttons, then centres the dialog, so the size from
 * pack() is known before positioning. Cancel just hides the dialog, so edits made in the controls
 * are dropped. Choosing a different language on save reloads Global.resourceBundle, shows a
 * restart notice in the new language and ends the process. Some controls are hidden for the NB
 * model or outside test mode, but their values are still written back on save.
 */
package com.gardenia.divemaster.menu;

import com.gardenia.divemaster.core.Constants;
import com.gardenia.divemaster.core.Global;

import java.awt.Color;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.JColorChooser;
import javax.swing.JOptionPane;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

public class WatchOptionDialog extends javax.swing.JDialog {

    /**
     * The dialog is centred in the usable screen area, for example (1920 - 600) / 2 = 660 for x;
     * getWidth and getHeight are only meaningful because initComponents has already called pack().
     */
    public WatchOptionDialog(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        initComponentActions();
        final GraphicsEnvironment ge
                = GraphicsEnvironment.getLocalGraphicsEnvironment();
        final int x = (ge.getMaximumWindowBounds().width - getWidth()) / 2;
        final int y = (ge.getMaximumWindowBounds().height - getHeight()) / 2;
        setLocation(x, y);
    }

    /**
     * Listeners are attached after initComponents so every button already exists; the visibility
     * rules at the end run once, when the dialog is built.
     */
    private void initComponentActions() {
        cancelButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent ae) {
                setVisible(false);
            }
        });
        // Writes every control back into Global.settings, then applies a language change if one
        // was picked, and only then hides the dialog.
        saveExitButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent ae) {
                // The history-path radio being selected means "receive both"; for the NB model
                // that radio is hidden and never selected, so this stores false.
                Global.settings.setReceiveBoth(radioButtonHistoryPath.isSelected());
                Global.settings.setAutoClearWorkout(checkBoxClearWorkout.isSelected());
                Global.settings.setAutoClearPath(checkBoxClearPaths.isSelected());
                Global.settings.setEarthLaunchOption(radioButtonDoubleClickLaunch.isSelected());
                // The chosen colour lives only in the button background; getRGB packs alpha and
                // RGB into one int, which new Color(int) reads back as RGB when the dialog next
                // opens.
                Global.settings.setEarthLineColor(buttonColor.getBackground().getRGB());

                // Each spinner model is created in initComponents as a SpinnerNumberModel, so the
                // cast holds; the line width is stored as an int and both distances as floats.
                SpinnerNumberModel model = (SpinnerNumberModel) routeLineWidthSpinner.getModel();
                Global.settings.setEarthLineWidth(model.getNumber().intValue());
                model = (SpinnerNumberModel) minPointDistanceSpinner.getModel();
                Global.settings.setEarthMinDistance(model.getNumber().floatValue());
                Global.settings.setEarthShowLap(checkBoxShowLap.isSelected());
                Global.settings.setEarthShowPoint(checkBoxShowData.isSelected());
                Global.settings.setEarthShowSetting(checkBoxShowSettingDialog.isSelected());
                Global.settings.setEarthShowSplit(checkBoxShowSplit.isSelected());
                model = (SpinnerNumberModel) splitMarkerSpinner.getModel();
                Global.settings.setEarthSplitDistance(model.getNumber().floatValue());

                // Combo indices follow displayLangs: 0 English (US), 1 German (DE), 2 Spanish
                // (ES), 3 Italian (IT), 4 French (FR). Each case acts only when the stored code
                // differs, so re-saving the current language just closes the dialog.
                switch (langBox.getSelectedIndex()) {
                    case 0:
                        // Only this branch also changes the JVM default Locale, and it loads the
                        // bundle through Locale.getDefault() rather than from the stored code.
                        if (!Global.settings.getLanguage().equals("US")) {
                            Locale.setDefault(new Locale("en", "US"));
                            Global.settings.setLanguage("US");
                            // The bundle is reloaded before the message box so the restart notice
                            // appears in the newly chosen language.
                            Global.resourceBundle = ResourceBundle.getBundle("localization/StringBundle", Locale.getDefault());
                            JOptionPane.showMessageDialog(WatchOptionDialog.this,
                                    Global.resourceBundle.getString("RESTART_PROGRAM"),
                                    Global.resourceBundle.getString("DIALOG_MESSAGE"),
                                    JOptionPane.INFORMATION_MESSAGE);
                            // System.exit(0) ends the process after the user acknowledges the
                            // message, so the setVisible(false) below is never reached on this
                            // path.
                            System.exit(0);
                        }
                        break;
                    case 1:
                        if (!Global.settings.getLanguage().equals("DE")) {
                            Global.settings.setLanguage("DE");
                            // Only the language code is passed to the Locale, so the bundle lookup
                            // uses a language-only locale such as "de".
                            Global.resourceBundle = ResourceBundle.getBundle("localization/StringBundle", new Locale(Global.settings.getLanguage()));
                            JOptionPane.showMessageDialog(WatchOptionDialog.this,
                                    Global.resourceBundle.getString("RESTART_PROGRAM"),
                                    Global.resourceBundle.getString("DIALOG_MESSAGE"),
                                    JOptionPane.INFORMATION_MESSAGE);
                            System.exit(0);
                        }
                        break;
                    case 2:
                        if (!Global.settings.getLanguage().equals("ES")) {
                            Global.settings.setLanguage("ES");
                            Global.resourceBundle = ResourceBundle.getBundle("localization/StringBundle", new Locale(Global.settings.getLanguage()));
                            JOptionPane.showMessageDialog(WatchOptionDialog.this,
                                    Global.resourceBundle.getString("RESTART_PROGRAM"),
                                    Global.resourceBundle.getString("DIALOG_MESSAGE"),
                                    JOptionPane.INFORMATION_MESSAGE);
                            System.exit(0);
                        }
                        break;
                    case 3:
                        if (!Global.settings.getLanguage().equals("IT")) {
                            Global.settings.setLanguage("IT");
                            Global.resourceBundle = ResourceBundle.getBundle("localization/StringBundle", new Locale(Global.settings.getLanguage()));
                            JOptionPane.showMessageDialog(WatchOptionDialog.this,
                                    Global.resourceBundle.getString("RESTART_PROGRAM"),
                                    Global.resourceBundle.getString("DIALOG_MESSAGE"),
                                    JOptionPane.INFORMATION_MESSAGE);
                            System.exit(0);
                        }
                        break;
                    case 4:
                        if (!Global.settings.getLanguage().equals("FR")) {
                            Global.settings.setLanguage("FR");
                            Global.resourceBundle = ResourceBundle.getBundle("localization/StringBundle", new Locale(Global.settings.getLanguage()));
                            JOptionPane.showMessageDialog(WatchOptionDialog.this,
                                    Global.resourceBundle.getString("RESTART_PROGRAM"),
                                    Global.resourceBundle.getString("DIALOG_MESSAGE"),
                                    JOptionPane.INFORMATION_MESSAGE);
                            System.exit(0);
                        }
                        break;
                    // Any other index, including -1 for no selection, leaves the language
                    // unchanged.
                    default:
                        break;
                }
                setVisible(false);
            }
        });
        // Opens a colour chooser seeded with the current colour; JColorChooser.showDialog returns
        // null when the user cancels, and the old colour is then kept.
        buttonColor.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent ae) {
                Color newColor = JColorChooser.showDialog(WatchOptionDialog.this, null, buttonColor.getBackground());
                if (null != newColor) {
                    buttonColor.setBackground(newColor);
                }
            }
        });

        // In the NB model only history can be received, so the path options are hidden;
        // initComponents also forces the history-only radio for this case.
        if (Global.settings.isNBModel()) {
            radioButtonHistoryPath.setVisible(false);
            checkBoxClearPaths.setVisible(false);
        }
        // Outside test mode these controls are hidden and disabled, yet save still reads their
        // values, which are the ones loaded from settings, so those settings are written back
        // unchanged.
        if (!Constants.TEST_MODE) {
            labelMinDistance.setVisible(false);
            checkBoxShowSettingDialog.setVisible(false);
            minPointDistanceSpinner.setVisible(false);
            checkBoxShowSplit.setVisible(false);
            splitMarkerSpinner.setVisible(false);

            checkBoxShowSettingDialog.setEnabled(false);
            minPointDistanceSpinner.setEnabled(false);
            checkBoxShowSplit.setEnabled(false);
            splitMarkerSpinner.setEnabled(false);
        }
    }

    /**
     * Creates every control, seeds it from Global.settings, assigns localized text from
     * Global.resourceBundle and lays out three areas: data transfer, Google Earth and a bottom row
     * with the language box and the buttons. It ends with pack(), which fixes the dialog size the
     * constructor centres on.
     */
    private void initComponents() {

        dataTransferType = new javax.swing.ButtonGroup();
        googleEarthOpenType = new javax.swing.ButtonGroup();
        panelDataTransfer = new javax.swing.JPanel();
        radioButtonHistoryOnly = new javax.swing.JRadioButton();
        radioButtonHistoryPath = new javax.swing.JRadioButton();
        labelAutoClearMemory = new javax.swing.JLabel();
        checkBoxClearWorkout = new javax.swing.JCheckBox();
        checkBoxClearPaths = new javax.swing.JCheckBox();
        panelGoogleEarth = new javax.swing.JPanel();
        radioButtonDoubleClickLaunch = new javax.swing.JRadioButton();
        radioButtonDisableLaunch = new javax.swing.JRadioButton();
        checkBoxShowSettingDialog = new javax.swing.JCheckBox();
        labelLineWidth = new javax.swing.JLabel();
        labelMinDistance = new javax.swing.JLabel();
        // SpinnerNumberModel throws IllegalArgumentException when the starting value lies outside
        // min and max, so a stored line width must be between 1 and 8.
        routeLineWidthSpinner = new javax.swing.JSpinner(new SpinnerNumberModel(Global.settings.getEarthLineWidth(), 1, 8, 1));
        // Minimum point distance steps by 0.5 between 0.5 and 10.0; the stored value must lie
        // inside that range.
        minPointDistanceSpinner = new javax.swing.JSpinner(new SpinnerNumberModel(Global.settings.getEarthMinDistance(), 0.5, 10.0, 0.5));
        buttonColor = new javax.swing.JButton();
        checkBoxShowLap = new javax.swing.JCheckBox();
        checkBoxShowSplit = new javax.swing.JCheckBox();
        checkBoxShowData = new javax.swing.JCheckBox();
        // Split distance steps by 0.1 between 0.1 and 10.0; the stored value must lie inside that
        // range.
        splitMarkerSpinner = new javax.swing.JSpinner(new SpinnerNumberModel(Global.settings.getEarthSplitDistance(), 0.1, 10.0, 0.1));
        cancelButton = new javax.swing.JButton();
        saveExitButton = new javax.swing.JButton();
        // displayLangs is a field initializer, so it is filled before the constructor body runs
        // and is ready here.
        langBox = new javax.swing.JComboBox(this.displayLangs);
        langPan = new javax.swing.JPanel();
        langPan.setBorder(javax.swing.BorderFactory.createTitledBorder(Global.resourceBundle.getString("LANGUAGE_SELECT")));
        // set selection as saved
        if (Global.settings.getLanguage().equals("US")) {
            langBox.setSelectedIndex(0);
        }else if(Global.settings.getLanguage().equals("FR")){
            langBox.setSelectedIndex(4);
        } else if(Global.settings.getLanguage().equals("DE")){
            langBox.setSelectedIndex(1);
        }else if(Global.settings.getLanguage().equals("IT")){
            langBox.setSelectedIndex(3);
        }else if(Global.settings.getLanguage().equals("ES")){
            langBox.setSelectedIndex(2);
        } else {
            langBox.setSelectedIndex(0);
        }
        // Closing the window disposes the dialog, while both buttons only hide it.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setResizable(false);

        panelDataTransfer.setBorder(javax.swing.BorderFactory.createTitledBorder(Global.resourceBundle.getString("MENU_CATEGORY_DATA_TRANSFER")));

        // Grouping the two radios makes their selection exclusive; exactly one is selected below,
        // so save always sees a definite choice.
        dataTransferType.add(radioButtonHistoryOnly);
        radioButtonHistoryOnly.setText(Global.resourceBundle.getString("SETTING_RECEIVE_HISTORY_ONLY"));

        dataTransferType.add(radioButtonHistoryPath);
        radioButtonHistoryPath.setText(Global.resourceBundle.getString("SETTING_RECEIVE_HISTORY_PATH"));
        if (Global.settings.isNBModel()) {
            radioButtonHistoryOnly.setSelected(true);
        } else if (Global.settings.isReceiveBoth()) {
            radioButtonHistoryPath.setSelected(true);
        } else {
            radioButtonHistoryOnly.setSelected(true);
        }

        labelAutoClearMemory.setText(Global.resourceBundle.getString("SETTING_AUTO_CLEAR_MEMORY"));

        checkBoxClearWorkout.setText(Global.resourceBundle.getString("SETTING_AUTO_CLEAR_HISTORY"));

        checkBoxClearPaths.setText(Global.resourceBundle.getString("SETTING_AUTO_CLEAR_PATH"));

        // Clear-paths is shown disabled when workout auto-clear is off, but its checked state is
        // still loaded and still saved.
        checkBoxClearPaths.setSelected(Global.settings.isAutoClearPath());
        checkBoxClearWorkout.setSelected(Global.settings.isWorkoutAutoClear());
        if (!Global.settings.isWorkoutAutoClear()) {
            checkBoxClearPaths.setEnabled(false);
        }
        // Keeps clear-paths enabled only while clear-workout is ticked, following each change
        // after the initial state set above.
        checkBoxClearWorkout.addChangeListener(new ChangeListener() {

            @Override
            public void stateChanged(ChangeEvent e) {
                checkBoxClearPaths.setEnabled(checkBoxClearWorkout.isSelected());
            }
        });

        // The language panel holds just the combo box, in one leading group in each direction.
        GroupLayout panelLanguage = new GroupLayout(langPan);
        langPan.setLayout(panelLanguage);
        panelLanguage.setHorizontalGroup(panelLanguage.createParallelGroup(GroupLayout.LEADING).add(langBox));
        panelLanguage.setVerticalGroup(panelLanguage.createParallelGroup(GroupLayout.LEADING).add(langBox));


        GroupLayout panelDataTransferLayout = new GroupLayout(panelDataTransfer);
        panelDataTransfer.setLayout(panelDataTransferLayout);
        // Clear-paths is indented by a fixed 35 pixels so it reads as a sub-option of
        // clear-workout; the other rows stretch to the panel width.
        panelDataTransferLayout.setHorizontalGroup(
                panelDataTransferLayout.createParallelGroup(GroupLayout.LEADING).add(GroupLayout.TRAILING, panelDataTransferLayout.createSequentialGroup().add(panelDataTransferLayout.createParallelGroup(GroupLayout.TRAILING).add(GroupLayout.LEADING, radioButtonHistoryPath, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(GroupLayout.LEADING, panelDataTransferLayout.createSequentialGroup().addContainerGap().add(panelDataTransferLayout.createParallelGroup(GroupLayout.LEADING).add(checkBoxClearWorkout, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(labelAutoClearMemory, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))).add(GroupLayout.LEADING, panelDataTransferLayout.createSequentialGroup().add(35, 35, 35).add(checkBoxClearPaths, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)).add(GroupLayout.LEADING, radioButtonHistoryOnly, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)).addContainerGap()));

        // Rows stack top to bottom in the same order as the options are listed, with related gaps
        // between them.
        panelDataTransferLayout.setVerticalGroup(
                panelDataTransferLayout.createParallelGroup(GroupLayout.LEADING).add(panelDataTransferLayout.createSequentialGroup().add(radioButtonHistoryOnly).addPreferredGap(LayoutStyle.RELATED).add(radioButtonHistoryPath).addPreferredGap(LayoutStyle.RELATED).add(labelAutoClearMemory).addPreferredGap(LayoutStyle.RELATED).add(checkBoxClearWorkout).addPreferredGap(LayoutStyle.RELATED).add(checkBoxClearPaths)));

        panelGoogleEarth.setBorder(javax.swing.BorderFactory.createTitledBorder(Global.resourceBundle.getString("SETTING_GOOGLE_EARTH")));

        // Only one launch mode can be selected; a false launch option selects the disable radio.
        googleEarthOpenType.add(radioButtonDoubleClickLaunch);
        if (Global.settings.getEarthLaunchOption()) {
            radioButtonDoubleClickLaunch.setSelected(true);
        } else {
            radioButtonDisableLaunch.setSelected(true);
        }
        radioButtonDoubleClickLaunch.setText(Global.resourceBundle.getString("SETTING_DOUBLE_CLICK"));

        googleEarthOpenType.add(radioButtonDisableLaunch);
        radioButtonDisableLaunch.setText(Global.resourceBundle.getString("SETTING_DISABLE"));

        checkBoxShowSettingDialog.setText(Global.resourceBundle.getString("SETTING_EARTH_SHOW_SETTING"));

        labelLineWidth.setText(Global.resourceBundle.getString("SETTING_EARTH_LINE_WIDTH"));

        labelMinDistance.setText(Global.resourceBundle.getString("SETTING_EARTH_MIN_DISTANCE"));

        // The button shows the line colour as its background, and four spaces give it a visible
        // width without text.
        buttonColor.setBackground(new Color(Global.settings.getEarthLineColor()));
        buttonColor.setText("    ");
        buttonColor.setBorder(javax.swing.BorderFactory.createCompoundBorder());

        checkBoxShowLap.setText(Global.resourceBundle.getString("SETTING_EARTH_SHOW_LAP"));
        checkBoxShowLap.setSelected(Global.settings.getEarthShowLap());
        checkBoxShowSplit.setText(Global.resourceBundle.getString("SETTING_EARTH_SHOW_SPLIT"));
        checkBoxShowSplit.setSelected(Global.settings.getEarthShowSplit());

        checkBoxShowData.setText(Global.resourceBundle.getString("SETTING_EARTH_SHOW_DATA"));
        checkBoxShowData.setSelected(Global.settings.getEarthShowPoint());

        GroupLayout panelGoogleEarthLayout = new GroupLayout(panelGoogleEarth);
        panelGoogleEarth.setLayout(panelGoogleEarthLayout);
        // Labels and checkboxes take a left column, mostly 207 pixels wide, while spinners (110),
        // the colour button (91) and the disable radio take a right column 18 pixels away;
        // show-data is indented by 35 pixels.
        panelGoogleEarthLayout.setHorizontalGroup(
                panelGoogleEarthLayout.createParallelGroup(GroupLayout.LEADING).add(panelGoogleEarthLayout.createSequentialGroup().add(panelGoogleEarthLayout.createParallelGroup(GroupLayout.LEADING).add(panelGoogleEarthLayout.createSequentialGroup().addContainerGap().add(panelGoogleEarthLayout.createParallelGroup(GroupLayout.LEADING).add(panelGoogleEarthLayout.createParallelGroup(GroupLayout.LEADING).add(panelGoogleEarthLayout.createParallelGroup(GroupLayout.LEADING).add(panelGoogleEarthLayout.createParallelGroup(GroupLayout.LEADING).add(panelGoogleEarthLayout.createParallelGroup(GroupLayout.LEADING, false).add(checkBoxShowSettingDialog, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(radioButtonDoubleClickLaunch, GroupLayout.DEFAULT_SIZE, 236, Short.MAX_VALUE)).add(GroupLayout.TRAILING, labelLineWidth, GroupLayout.PREFERRED_SIZE, 207, GroupLayout.PREFERRED_SIZE)).add(GroupLayout.TRAILING, labelMinDistance, GroupLayout.PREFERRED_SIZE, 207, GroupLayout.PREFERRED_SIZE)).add(GroupLayout.TRAILING, checkBoxShowLap, GroupLayout.PREFERRED_SIZE, 207, GroupLayout.PREFERRED_SIZE)).add(GroupLayout.TRAILING, checkBoxShowSplit, GroupLayout.PREFERRED_SIZE, 207, GroupLayout.PREFERRED_SIZE))).add(GroupLayout.TRAILING, panelGoogleEarthLayout.createSequentialGroup().add(35, 35, 35).add(checkBoxShowData, GroupLayout.PREFERRED_SIZE, 207, GroupLayout.PREFERRED_SIZE))).add(18, 18, 18).add(panelGoogleEarthLayout.createParallelGroup(GroupLayout.LEADING, false).add(minPointDistanceSpinner, GroupLayout.PREFERRED_SIZE, 110, GroupLayout.PREFERRED_SIZE).add(panelGoogleEarthLayout.createSequentialGroup().add(routeLineWidthSpinner, GroupLayout.PREFERRED_SIZE, 110, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.UNRELATED).add(buttonColor, GroupLayout.PREFERRED_SIZE, 91, GroupLayout.PREFERRED_SIZE)).add(splitMarkerSpinner, GroupLayout.PREFERRED_SIZE, 110, GroupLayout.PREFERRED_SIZE).add(radioButtonDisableLaunch, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)).addContainerGap(22, Short.MAX_VALUE)));
        // Spinners and the colour button share a baseline with their labels so each value sits on
        // the same row as its caption; the colour button is fixed at 28 pixels tall.
        panelGoogleEarthLayout.setVerticalGroup(
                panelGoogleEarthLayout.createParallelGroup(GroupLayout.LEADING).add(panelGoogleEarthLayout.createSequentialGroup().addContainerGap().add(panelGoogleEarthLayout.createParallelGroup(GroupLayout.BASELINE).add(radioButtonDoubleClickLaunch).add(radioButtonDisableLaunch)).addPreferredGap(LayoutStyle.RELATED).add(checkBoxShowSettingDialog).addPreferredGap(LayoutStyle.RELATED).add(panelGoogleEarthLayout.createParallelGroup(GroupLayout.BASELINE).add(labelLineWidth).add(routeLineWidthSpinner, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).add(buttonColor, GroupLayout.PREFERRED_SIZE, 28, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.RELATED).add(panelGoogleEarthLayout.createParallelGroup(GroupLayout.BASELINE).add(labelMinDistance).add(minPointDistanceSpinner, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.RELATED).add(checkBoxShowLap).addPreferredGap(LayoutStyle.RELATED).add(panelGoogleEarthLayout.createParallelGroup(GroupLayout.BASELINE).add(checkBoxShowSplit).add(splitMarkerSpinner, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.RELATED).add(checkBoxShowData).addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));

        cancelButton.setText(Global.resourceBundle.getString("DIALOG_OPTION_CANCEL"));

        saveExitButton.setText(Global.resourceBundle.getString("SETTING_SAVE_EXIT"));

        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Both option panels span the full width; the bottom row puts the language panel on the
        // left, a stretchable gap, then save and cancel on the right.
        layout.setHorizontalGroup(
                layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(layout.createSequentialGroup().addContainerGap().add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(panelDataTransfer, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(panelGoogleEarth, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(org.jdesktop.layout.GroupLayout.TRAILING, layout.createSequentialGroup().add(langPan).add(0, 0, Short.MAX_VALUE).add(saveExitButton).addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED).add(cancelButton))).addContainerGap()));


        // The stretchable gap above the bottom row takes extra height, keeping the buttons at the
        // bottom while the panels keep their preferred heights.
        layout.setVerticalGroup(
                layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(layout.createSequentialGroup().addContainerGap().add(panelDataTransfer, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE).addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED).addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED).add(panelGoogleEarth, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE).addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE).add(langPan,org.jdesktop.layout.GroupLayout.PREFERRED_SIZE,org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE).add(cancelButton).add(saveExitButton)).addContainerGap()));


        pack();
    }
    private javax.swing.ButtonGroup dataTransferType;
    private javax.swing.JButton buttonColor;
    private javax.swing.JButton cancelButton;
    private javax.swing.JCheckBox checkBoxClearPaths;
    private javax.swing.JCheckBox checkBoxClearWorkout;
    private javax.swing.JCheckBox checkBoxShowData;
    private javax.swing.JCheckBox checkBoxShowLap;
    private javax.swing.JCheckBox checkBoxShowSettingDialog;
    private javax.swing.JCheckBox checkBoxShowSplit;
    private javax.swing.JLabel labelLineWidth;
    private javax.swing.JPanel panelGoogleEarth;
    private javax.swing.JLabel labelAutoClearMemory;
    private javax.swing.JLabel labelMinDistance;
    private javax.swing.ButtonGroup googleEarthOpenType;
    private javax.swing.JPanel langPan;
    private javax.swing.JPanel panelDataTransfer;
    private javax.swing.JRadioButton radioButtonDisableLaunch;
    private javax.swing.JRadioButton radioButtonDoubleClickLaunch;
    private javax.swing.JRadioButton radioButtonHistoryOnly;
    private javax.swing.JRadioButton radioButtonHistoryPath;
    private javax.swing.JSpinner routeLineWidthSpinner;
    private javax.swing.JSpinner minPointDistanceSpinner;
    private javax.swing.JSpinner splitMarkerSpinner;
    private javax.swing.JButton saveExitButton;
    private javax.swing.JComboBox langBox;
    /**
     * The order of these entries fixes the index mapping used both when loading the selection and
     * in the save switch, so a new language has to be added in all three places at the same
     * position.
     */
    private String[] displayLangs=new String[] {
        Global.resourceBundle.getString("LANGUAGE_ENGLISH"),
        Global.resourceBundle.getString("LANGUAGE_DETUCH"),
        Global.resourceBundle.getString("LANGUAGE_SPANISH"),
        Global.resourceBundle.getString("LANGUAGE_ITALIAN") ,
        Global.resourceBundle.getString("LANGUAGE_FRENCH")};
}
