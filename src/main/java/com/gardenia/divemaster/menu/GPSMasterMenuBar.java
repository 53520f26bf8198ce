/*
 * Builds the main window's menu bar: seven menus whose labels come from the shared resource
 * bundle, with one action listener per item that mostly opens a modal dialog or starts a watch
 * transfer. All shared state (settings, the main frame, the file picker and date picker views,
 * split panes, the selected file name) is statically imported from Global, so the handlers read
 * and change application-wide objects rather than fields of their own. The one stateful path is
 * import: it copies a chosen .tkl file into a year/month folder and then selects it in the file
 * picker, falling back to a Timer that retries the selection every 500 ms.
 */
package com.gardenia.divemaster.menu;

import com.gardenia.divemaster.DiveMasterUser.AddUserDialog;
import com.gardenia.divemaster.DiveMasterUser.LoginDialog;
import com.gardenia.divemaster.core.Constants;
import com.gardenia.divemaster.core.Printworkout;
import com.gardenia.divemaster.core.RecordsMapBrowser;
import com.gardenia.gpsmaster.PathManager.PathManager;
import com.gardenia.gpsmaster.WatchCommunication.WatchConnectionSwingWorker;
import com.gardenia.gpsmaster.fileHandler.ExportFile;
import com.gardenia.gpsmaster.fileHandler.RecordsCreateMapFile;
import com.gardenia.gpsmaster.report.WorkoutReportDialog;
import com.gardenia.gpsmaster.report.WorkoutReportWithoutHRDialog;

import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.apache.commons.io.FileUtils;

import static com.gardenia.divemaster.core.Global.*;

/**
 * A menu bar whose whole setup happens in the constructor; the only field is the Timer used to
 * retry selecting an imported file.
 */
public class GPSMasterMenuBar extends JMenuBar {

    public GPSMasterMenuBar() {
        JMenu menuFile = new JMenu(resourceBundle.getString("MENU_CATEGORY_FILE"));
        this.add(menuFile);
        JMenu menuUser = new JMenu(resourceBundle.getString("MENU_CATEGORY_USER"));
        this.add(menuUser);
        JMenu menuDataTransfer = new JMenu(resourceBundle.getString("MENU_CATEGORY_DATA_TRANSFER"));
        this.add(menuDataTransfer);
        JMenu menuPath = new JMenu(resourceBundle.getString("MENU_CATEGORY_PATH"));
        this.add(menuPath);
        JMenu menuReport = new JMenu(resourceBundle.getString("BUTTON_REPORT"));
        this.add(menuReport);
        JMenu menuSetting = new JMenu(resourceBundle.getString("MENU_CATEGORY_SETTING"));
        this.add(menuSetting);
        JMenu menuHelp = new JMenu(resourceBundle.getString("MENU_CATEGORY_HELP"));
        this.add(menuHelp);

        JMenuItem itemFileImport = new JMenuItem(resourceBundle.getString("MENU_ITEM_FILE_IMPORT"));
        menuFile.add(itemFileImport);
        JMenuItem itemFileExport = new JMenuItem(resourceBundle.getString("MENU_ITEM_FILE_EXPORT"));
        menuFile.add(itemFileExport);
        menuFile.addSeparator();
        JMenuItem itemFilePrint = new JMenuItem(resourceBundle.getString("MENU_ITEM_FILE_PRINT"));
        menuFile.add(itemFilePrint);
        JMenuItem itemFileExit = new JMenuItem(resourceBundle.getString("MENU_ITEM_FILE_EXIT"));
        menuFile.add(itemFileExit);
        JMenuItem itemUserNew = new JMenuItem(resourceBundle.getString("MENU_ITEM_USER_ADD_USER"));
        menuUser.add(itemUserNew);
        JMenuItem itemUserSwitch = new JMenuItem(resourceBundle.getString("MENU_ITEM_USER_SWITCH_USER"));
        menuUser.add(itemUserSwitch);

        JMenuItem itemDataWatch = new JMenuItem(resourceBundle.getString("MENU_ITEM_DATA_TRANSFER_RECEIVE_WATCH_DATA"));
        menuDataTransfer.add(itemDataWatch);
        // The separator between watch download and A-GPS is added only for models where
        // isNBModel() is false.
        if (!settings.isNBModel()) {
            menuDataTransfer.addSeparator();
        }
        JMenuItem itemDataAgps = new JMenuItem(resourceBundle.getString("MENU_ITEM_DATA_TRANSFER_A-GPS"));
        menuDataTransfer.add(itemDataAgps);
        JMenuItem itemPathManager = new JMenuItem(resourceBundle.getString("MENU_ITEM_PATH_PATH_MANAGER"));
        menuPath.add(itemPathManager);
        JMenuItem itemSettingConfiguration = new JMenuItem(resourceBundle.getString("MENU_ITEM_SETTING_WATCH_CONFIGURATION"));
        menuSetting.add(itemSettingConfiguration);
        JMenuItem itemSettingFirmware = new JMenuItem(resourceBundle.getString("MENU_ITEM_SETTING_WATCH_FIRMWARE_UPDATE"));
        menuSetting.add(itemSettingFirmware);
        menuSetting.addSeparator();
        JMenuItem itemSettingOption = new JMenuItem(resourceBundle.getString("MENU_ITEM_SETTING_OPTION"));
        menuSetting.add(itemSettingOption);
        JMenuItem itemHelpSoftware = new JMenuItem(resourceBundle.getString("MENU_ITEM_HELP_SOFTWARE_UPDATE"));
        menuHelp.add(itemHelpSoftware);
        menuHelp.addSeparator();
        JMenuItem itemHelpGuide = new JMenuItem(resourceBundle.getString("MENU_ITEM_QUICK_GUIDE"));
        menuHelp.add(itemHelpGuide);
        JMenuItem itemHelpAbout = new JMenuItem(resourceBundle.getString("MENU_ITEM_ABOUT"));
        menuHelp.add(itemHelpAbout);
        
        JMenuItem itemReport = new JMenuItem(resourceBundle.getString("BUTTON_REPORT"));
        menuReport.add(itemReport);
        
        
        // Print and the Path menu are hidden for every model; for NB models the A-GPS item is
        // hidden as well, and its listener stays attached but cannot be reached.
        itemFilePrint.setVisible(false);
        menuPath.setVisible(false);
        if (settings.isNBModel()) {
            menuPath.setVisible(false);
            itemDataAgps.setVisible(false);
            itemFilePrint.setVisible(false);
        }

        itemFileImport.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent ae) {
                JFileChooser fileChooser = new JFileChooser();
                // Turning off the accept-all filter leaves the .tkl extension filter as the only
                // choice in the dialog.
                fileChooser.setAcceptAllFileFilterUsed(false);
                FileNameExtensionFilter filter = new FileNameExtensionFilter(resourceBundle.getString("FILE_CHOOSER_TKL_COMMENT"), "tkl");
                fileChooser.setFileFilter(filter);
                int returnVal = fileChooser.showOpenDialog(mainFrame);
                if (returnVal == JFileChooser.APPROVE_OPTION) {
                    try {
                        File file = fileChooser.getSelectedFile();
                        System.out.println("Opening: " + file.getName());

                        // The file name itself must be fourteen digits of year, month, day, hour,
                        // minute and second followed by ".tkl"; a name that does not fit makes
                        // parse throw, and the outer catch reports an import error.
                        SimpleDateFormat sdfFile = new SimpleDateFormat("yyyyMMddHHmmss'.tkl'");
                        // Formats to separator, four-digit year, separator, two-digit month,
                        // separator, so each workout lands in a year folder with a month subfolder
                        // under the user's workout path.
                        SimpleDateFormat sdfPath = new SimpleDateFormat(File.separatorChar + "yyyy" + File.separatorChar + "MM" + File.separatorChar);
                        Date fileDate = sdfFile.parse(file.getName());

                        File dir = new File(settings.getWorkoutUserPath(true) + sdfPath.format(fileDate));
                        // The boolean result is ignored; if the folder cannot be created, copyFile
                        // throws and the user sees the import-error message.
                        dir.mkdirs();

                        System.out.println(dir.getAbsoluteFile());

                        File newFile = new File(dir.getAbsolutePath() + File.separatorChar + file.getName());
                        // An already-imported file is never overwritten; the user gets the name of
                        // the existing file instead.
                        if (!newFile.exists()) {
                            FileUtils.copyFile(file, newFile);
                            JOptionPane.showMessageDialog(getParent(), resourceBundle.getString("MESSAGE_IMPORT_DONE"));

                            // Turns the file's timestamp into the slash-and-underscore form that
                            // the file picker's setSelectedFile takes.
                            SimpleDateFormat sdfDisplay = new SimpleDateFormat("yyyy/MM/dd_HH:mm:ss");
                            try {
                                filePickerView.setSelectedFile(sdfDisplay.format(sdfFile.parse(file.getName())));
                            } catch (Exception ex) {
                                // file picker not ready yet: retry selecting periodically
                                timer.cancel();
                                // A cancelled Timer cannot take new tasks, so a fresh one replaces
                                // it; this also drops any retry still pending from an earlier
                                // import.
                                timer = new Timer();
                                // First attempt after 500 ms, then every 500 ms until a
                                // SelectFileTask succeeds and cancels itself.
                                timer.schedule(new SelectFileTask(sdfDisplay.format(sdfFile.parse(file.getName()))), 500, 500);
                            }
                        } else {
                            JOptionPane.showMessageDialog(getParent(), resourceBundle.getString("MESSAGE_FILE_EXIST") + "\n" + file.getName());
                        }
                    } catch (Exception ex) {
                        // Also reached when the copy fails with an I/O error, or when the
                        // timestamp is parsed again inside the inner catch and fails.
                        JOptionPane.showMessageDialog(getParent(), resourceBundle.getString("MESSAGE_IMPORT_ERROR"));
                    }
                } else {
                    System.out.println("Open command cancelled by user.");
                }
            }
        });

        itemFileExport.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent ae) {
                // Export needs a selected file name ending in .tkl; a null selection or any other
                // kind of entry shows the select-first message. The ExportFile instance is not
                // kept.
                if (filePickerSelectedFile != null && filePickerSelectedFile.endsWith(".tkl")) {
                    new ExportFile();
                } else {
                    JOptionPane.showMessageDialog(getParent(), resourceBundle.getString("DIALOG_SELECET_FIRST"), resourceBundle.getString("DIALOG_MESSAGE"), JOptionPane.INFORMATION_MESSAGE);
                }
            }
        });

        itemFileExit.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent ae) {

                // Window position, size and all four divider positions are written into settings
                // before System.exit ends the JVM; nothing after exit would run.
                settings.setApplicationOrigin(mainFrame.getLocation());
                settings.setApplicationSize(mainFrame.getSize());
                settings.setApplicationSplit(splitPane.getDividerLocation());
                settings.setApplicationRightSplit(rightPanel.getDividerLocation());
                settings.setApplicationLeftUpperSplit(leftUpperPanel.getDividerLocation());
                settings.setApplicationLeftLowerSplit(leftPanel.getDividerLocation());

                System.exit(0);
            }
        });

        itemSettingConfiguration.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent ae) {
                // NB models get a different configuration dialog; both are modal, owned by the
                // main frame.
                if (settings.isNBModel()) {
                    new WatchConfigurationNewModelDialog(mainFrame, true).setVisible(true);
                } else {
                    new WatchConfigurationDialog(mainFrame, true).setVisible(true);
                }
            }
        });

        itemSettingFirmware.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent ae) {
                new WatchFirmwareUpdateDialog(mainFrame, true).setVisible(true);
            }
        });

        itemSettingOption.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent ae) {
                new WatchOptionDialog(mainFrame, true).setVisible(true);
            }
        });

        itemDataWatch.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent ae) {
                WatchConnectionSwingWorker connection = new WatchConnectionSwingWorker(mainFrame, WatchConnectionSwingWorker.TransferType.SESSIONS);
                // execute only starts the background transfer and returns at once, so displayDate
                // runs right away and does not wait for the downloaded sessions.
                connection.execute();
                datePickerView.displayDate();
            }
        });

        itemDataAgps.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent ae) {
                WatchConnectionSwingWorker connection = new WatchConnectionSwingWorker(mainFrame, WatchConnectionSwingWorker.TransferType.UPDATE_AGPS);
                connection.execute();
            }
        });

        itemUserNew.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent ae) {
                new AddUserDialog(mainFrame, true, new File(settings.getWorkoutPath())).setVisible(true);
            }
        });

        itemUserSwitch.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent ae) {
                // LoginDialog is modal, so setVisible blocks until it closes; the user name is
                // read before and after to tell whether a switch really happened.
                String previousUser = settings.getWorkoutUser();
                new LoginDialog(mainFrame, true).setVisible(true);
                String nowuser = settings.getWorkoutUser();
                // Only an actual change of user sets the restart flag and refreshes the summary
                // table and map; logging in again as the same user leaves them untouched.
                if (!previousUser.equals(nowuser)) {
                    restart = true;
                    summaryTable.renew();
                    mapView.renew(false);
                }
            }
        });

        itemPathManager.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent ae) {
                new PathManager(mainFrame, true).setVisible(true);
            }
        });
        
        itemReport.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent ae) {
                // Models without heart rate get the report dialog that has no heart-rate content.
                if (settings.isNBModelWithoutHR()) {
                    new WorkoutReportWithoutHRDialog(mainFrame, true).setVisible(true);
                } else {
                    new WorkoutReportDialog(mainFrame, true).setVisible(true);
                }
            }
        });

        itemHelpAbout.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent ae) {
                new AboutBoxView(mainFrame, true).setVisible(true);
            }
        });

        itemHelpSoftware.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent ae) {
                new WatchSoftwareUpdateDialog(mainFrame, true).setVisible(true);
            }
        });

        itemHelpGuide.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent ae) {

                File quickGuide;

                // os.name containing "win" in any case counts as Windows; there the guide is
                // resolved against the working directory, elsewhere under the documentation path
                // from Constants.
                if (System.getProperty("os.name").toLowerCase().indexOf("win") >= 0) {
                    // The guide name joins the app version from the bundle and the language
                    // setting, in the form QuickGuide_v<version>_<language>.pdf.
                    quickGuide = new File("QuickGuide_v" + resourceBundle.getString("GPS_MASTER_VERSION") + "_" + settings.getLanguage() + ".pdf");
                    System.out.println(quickGuide);
                } else {
                    quickGuide = new File(Constants.GPS_MASTER_DOC_PATH + "QuickGuide_v" + resourceBundle.getString("GPS_MASTER_VERSION") + "_" + settings.getLanguage() + ".pdf");
                    System.out.println(quickGuide);
                }

                // fall back to the US guide when no EN guide exists
                if (!quickGuide.exists()) {
                    // The replacement works on the whole absolute path, and the result is opened
                    // whether or not it exists; a missing file ends in the error dialog below.
                    quickGuide = new File(quickGuide.getAbsolutePath().replace("EN", "US"));
                    System.out.println(quickGuide);
                }
                try {
                    // getDesktop throws where the desktop API is unsupported, and open throws when
                    // no application can open the file or the file is absent; the catch turns all
                    // of these into one load-error message.
                    Desktop desktop = Desktop.getDesktop();
                    desktop.open(quickGuide);
                } catch (Exception e) {
                    JOptionPane.showMessageDialog(getParent(), resourceBundle.getString("DIALOG_LOAD_ERROR"), resourceBundle.getString("DIALOG_MESSAGE"), JOptionPane.INFORMATION_MESSAGE);
                }
            }
        });

        itemFilePrint.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent ae) {
                if (filePickerSelectedFile != null && filePickerSelectedFile.endsWith(".tkl")) {

                    try {
                        // A fresh map image is built at 600 by 230 before printing; if that fails,
                        // the error is logged and printing still goes ahead.
                        RecordsCreateMapFile mapFile = new RecordsCreateMapFile();
                        mapFile.CreateStyle(600, 230);
                        System.out.println("Resize ok, built a new map");
                    } catch (IOException ex) {
                        Logger.getLogger(RecordsMapBrowser.class.getName()).log(Level.SEVERE, null, ex);
                    }
                    new Printworkout();
                } else {
                    JOptionPane.showMessageDialog(mainFrame, resourceBundle.getString("SELECET_FIRST"), resourceBundle.getString("DIALOG_MESSAGE"), JOptionPane.INFORMATION_MESSAGE);
                }
            }
        });
    }
    
    /**
     * Field initializers run before the constructor body, so this Timer already exists when any
     * listener uses it; the import handler may replace it.
     */
    Timer timer = new Timer();

    /**
     * One attempt to select a file in the picker. It runs on the Timer's background thread and
     * hands the selection to the Swing event thread.
     */
    private class SelectFileTask extends TimerTask {

        /**
         * Holds the timestamp in display format, exactly as passed to the file picker.
         */
        String selectedFile;

        public SelectFileTask(String file) {
            selectedFile = file;
        }

        @Override
        public void run() {
            try {
                // invokeAndWait blocks the timer thread until the event thread has run the
                // selection; an exception thrown by setSelectedFile comes back wrapped and is
                // caught below, so the task simply runs again on the next period.
                javax.swing.SwingUtilities.invokeAndWait(() -> filePickerView.setSelectedFile(selectedFile));
                // Reached only when selection did not throw. This ends this task's repeating
                // schedule, not that of a task a later import started.
                cancel();
            } catch (Exception e) {
            }
        }
    }
}
