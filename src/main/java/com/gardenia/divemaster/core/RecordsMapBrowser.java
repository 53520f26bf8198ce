/*
 * Hosts an embedded JavaFX WebView that loads a local map page, and builds the calendar, file
 * picker, summary table and two graph views into the panels it is given, publishing each one
 * through Global. The main path is the file picker's selection callback: on the JavaFX thread it
 * loads the .dive file through DiveHandler and pushes the dive list to the calendar, the table and
 * both graphs, or clears them when the file holds no dives. The map methods queue JavaScript calls
 * onto the JavaFX thread against the engine created in createScene. The constructor also queues a
 * Swing task that starts a firmware check with the watch.
 */
package com.gardenia.divemaster.core;

import com.gardenia.divemaster.divedata.DiveHandler;
import com.gardenia.divemaster.divedata.tagDive;
import com.gardenia.divemaster.menu.DiverMasterMenuBar;
import com.gardenia.gpsmaster.FilePicker.RecordsTKLFilePicker;
import com.gardenia.gpsmaster.WatchCommunication.WatchConnectionSwingWorker;
import com.sun.javafx.application.PlatformImpl;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import javafx.application.Platform;
import javafx.collections.ObservableList;
import javafx.embed.swing.JFXPanel;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;
import javafx.stage.Stage;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import netscape.javascript.JSObject;

public class RecordsMapBrowser extends JFXPanel implements ComponentListener
{
    private Stage stage;
    private WebView browser;
    private JFXPanel jfxPanel;
    private WebEngine webEngine;
    /**
     * initComponents runs first, so the Global views exist before the queued check runs and before
     * Global.mapView is set at the end.
     */
    public RecordsMapBrowser(JPanel calendarPanel, JPanel filePickerPanel, JPanel summaryTable, JPanel dailyGraphPanel, JPanel individualGraphPanel, DiverMasterMenuBar menuBar)
    {
        initComponents(calendarPanel, filePickerPanel, summaryTable, dailyGraphPanel, individualGraphPanel, menuBar);
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                RecordsMapBrowser.this.setVisible(true);
                
                // If the debug ini file is read, the user is asked about a debug-ini firmware
                // update; otherwise the automatic firmware and software check starts with no
                // question.
                DiverMasterMenuBar MenuBar = new DiverMasterMenuBar();
                
                boolean DiverMasterIniRead = false;
                try
                {
                    DiverMasterIniRead = MenuBar.ReadDebugIniFile();
                    if (true == DiverMasterIniRead)
                    {
                        MenuBar.WatchInfo.getFirmwareVersion();
                        String FirmwareFileName = MenuBar.WatchInfo.getFirmwareFileName();
                        
                        // The dialog shows characters 10 to 16 of the firmware file name. A
                        // shorter name throws, and the empty catch below then ends the task with
                        // no dialog and no transfer.
                        String s5SubStage = FirmwareFileName.substring(15, 17);
                        String s10SubStage = FirmwareFileName.substring(10, 17);
                        
                        String DialogContent = String.format(Global.resourceBundle.getString("DIALOG_MESSAGE_UPDATE_FIRMWARE"), s10SubStage);
                        int iDialogResponse = JOptionPane.showConfirmDialog(Global.mainFrame, DialogContent, null, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                        if(iDialogResponse == JOptionPane.YES_OPTION)
                        {
                            WatchConnectionSwingWorker connection = new WatchConnectionSwingWorker(Global.mainFrame, WatchConnectionSwingWorker.TransferType.DEBUGINI_FIRMWARE_UPDATE);
                            connection.execute();
                        }
                    }
                    else
                    {
                        WatchConnectionSwingWorker connection = new WatchConnectionSwingWorker(Global.mainFrame, WatchConnectionSwingWorker.TransferType.AUTO_CHECK_FIRMWARE_AND_SOFTWARE);
                        connection.execute();
                    }
                }
                catch(Exception exception) 
                {
                    
                }
            }
        });
        
        Global.mapView = this;
    }
    
    
    /**
     * Each of the five panels is reset to GridBagLayout and receives one newly built view that
     * fills it; the map panel goes into this component.
     */
    public void initComponents(JPanel calendarPanel, JPanel filePanel, JPanel summaryPanel, JPanel dailyGraphPanel, JPanel individualGraphPanel, DiverMasterMenuBar menuBar)
    {
        // Registers this component as its own listener for resize, move, show and hide events.
        addComponentListener(this);
        
        jfxPanel = new JFXPanel();
        
        this.setLayout(new GridBagLayout());
        GridBagConstraints c;
        
        calendarPanel.setLayout(new GridBagLayout());
        filePanel.setLayout(new GridBagLayout());
        summaryPanel.setLayout(new GridBagLayout());
        dailyGraphPanel.setLayout(new GridBagLayout());
        individualGraphPanel.setLayout(new GridBagLayout());
        
        
        
        c = new GridBagConstraints();
        c.fill = GridBagConstraints.BOTH;
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 1.0;
        c.weighty = 1.0;
        this.add(jfxPanel, c);
        // Scene building is handed to the JavaFX thread, so it can finish after this method
        // returns and before webEngine is set.
        createScene();
        
        // These views must exist before the listener below is attached and the panels are filled,
        // because the callback reaches them through Global.
        Global.filePickerView = new RecordsTKLFilePicker();
        Global.datePickerView = new RecordsCalendarDatePicker();
        Global.summaryTable = new RecordsSummaryTable();
        Global.dailyGraphView = new DailyGraphView();
        Global.individualGraphView = new IndividualGraphView();
        
        Global.filePickerView.setOnFileSelectedListener(new RecordsTKLFilePicker.OnFileSelectedListener() {
            @Override
            public void onFileSelected(final String filename) {
                // The selection can arrive from the Swing side; the file load and the view updates
                // run on the JavaFX thread.
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        System.out.println("RecordsMapBrowser OnFileSelected = " + filename);
                        // The name is stored before the checks, so a null selection also clears
                        // the stored name.
                        Global.filePickerSelectedFile = filename;
                        if (null == filename) {
                            return;
                        }


                        // Only .dive files are loaded; any other name leaves the views as they
                        // are.
                        if (false == filename.endsWith(".dive")) {
                            return;
                        }

                        try {
                            // Pending notes of the previous record are saved and its row selection
                            // dropped before the dive list is replaced.
                            Global.summaryTable.SaveLastActivateNoteRecord();
                            Global.summaryTable.ResetLastSelectionIndex();
                            Global.diveHandler = new DiveHandler(filename);
                            ArrayList<tagDive> pdiveList = Global.diveHandler.pdiveList;
                            System.out.println("pdiveList size = " + pdiveList.size());
                            Global.diveHandler.ReadDiveFile(filename, pdiveList);
                            if (pdiveList.size() > 0) {
                                Calendar startCalendar = Calendar.getInstance();
                                // The summary holds a two-digit year and a 1-based month, so SttYY
                                // 24 and SttMM 3 give year 2024 and Calendar month 2.
                                startCalendar.set(
                                        2000 + pdiveList.get(0).sSummary.SttYY, 
                                        pdiveList.get(0).sSummary.SttMM - 1,
                                        pdiveList.get(0).sSummary.SttDD, 
                                        pdiveList.get(0).sSummary.Stthh, 
                                        pdiveList.get(0).sSummary.Sttmm, 
                                        pdiveList.get(0).sSummary.Sttss
                                );

                                // Moves the calendar to the month of the first dive without
                                // selecting a cell.
                                Global.datePickerView.ShowSelectedFileDate(startCalendar.getTimeInMillis());
                                Global.summaryTable.reloadData(pdiveList);
                                Global.dailyGraphView.UpdateLabelsValue(pdiveList);
                                Global.dailyGraphView.UpdateGraphCurves( pdiveList);
                                
                                // The individual graph starts on dive 0, the first in the list.
                                Global.individualGraphView.UpdateLabelsValue( pdiveList, 0 );
                                Global.individualGraphView.UpdateGraphCurves( pdiveList, 0 );
                                
                                Global.summaryTable.ResetTableSelectionRow();
                            }
                            else
                            if(pdiveList.size() == 0)
                            {
                                // An empty file empties the table and both graphs instead of
                                // leaving the previous file's data on screen.
                                Global.summaryTable.ClearDiveList();
                                Global.summaryTable.ReloadAll();
                                
                                Global.dailyGraphView.ClearDiveList();
                                Global.dailyGraphView.ReloadAll();
                                
                                Global.individualGraphView.ClearDiveList();
                                Global.individualGraphView.ReloadAll();
                            }


                        } catch (Exception ex) {
                        }
                    }
                });
            }
        });
        // c still holds gridx 0, gridy 0, fill BOTH and weights of 1, so each view fills its whole
        // panel.
        calendarPanel.add(Global.datePickerView, c);
        filePanel.add(Global.filePickerView, c);
        summaryPanel.add(Global.summaryTable, c);
        dailyGraphPanel.add(Global.dailyGraphView, c);
        individualGraphPanel.add(Global.individualGraphView, c);
    }
    
    private void createScene()
    {
        // Starts the JavaFX runtime and runs this setup on its thread.
        PlatformImpl.startup(new Runnable() {
 
            @Override
            public void run() {
 
                // The stage only owns the scene here; what appears on screen is the same scene set
                // on jfxPanel below.
                stage = new Stage();
 
                stage.setResizable(true);
 
                Group root = new Group();
                Scene scene = new Scene(root);
                stage.setScene(scene);
 
                // Set up the embedded browser:
                browser = new WebView();
                
                webEngine = browser.getEngine();
                
                // load the map page
                webEngine.load("file:" + File.separatorChar + File.separatorChar + Constants.GPS_MASTER_MAP_PATH);
 
                ObservableList<Node> children = root.getChildren();
                children.add(browser);
 
                // Once the scene is set, the WebView appears inside the Swing panel.
                jfxPanel.setScene(scene);
            }
        });
    }
    
    
    @Override
    public void componentResized(ComponentEvent ce)
    {
        Platform.runLater(new Runnable() {

            @Override
            public void run() {
            }
        });
    }

    @Override
    public void componentMoved(ComponentEvent ce) {
    }

    @Override
    public void componentShown(ComponentEvent ce) {
    }

    @Override
    public void componentHidden(ComponentEvent ce) {
    }

    /**
     * Shows or hides the map panel and the daily graph together; any exception is dropped.
     */
    public void renew(boolean choose)
    {
        try
        {
            jfxPanel.setVisible(choose);
            Global.dailyGraphView.setVisible(choose);
        }
        catch(Exception e)
        {
        
        }
    }
    
    public void showMarker(int index)
    {
        // webEngine is assigned in createScene, which initComponents starts. Script calls run on
        // the JavaFX thread after it.
        Platform.runLater(new Runnable() {

            @Override
            public void run() {
                // index is pasted into the script text, so the page's MoveMarker_Right function is
                // called with that number.
                webEngine.executeScript("MoveMarker_Right(" + index + ")");
            }
        });
    }
    public void highlightRoute(int start,int end)
    {
        Platform.runLater(new Runnable() {

            @Override
            public void run() {
            }
        });
    }
    public void highlightOff()
    {
        Platform.runLater(new Runnable() {

            @Override
            public void run() {
                // Turns off route highlighting in the map page.
                webEngine.executeScript("HighLight_OFF()");
                
            }
        });
    }
    public void ShowBound(double latmin,double latmax,double lngmin,double lngmax)
    {
        Platform.runLater(new Runnable() {

            @Override
            public void run() {
                // The four doubles are written into the script as Java decimal text, passed in the
                // order lat min, lat max, lng min, lng max.
                webEngine.executeScript("ShowLatLngBound("+latmin+","+latmax+","+lngmin+","+lngmax+")");
            }
        });
    }
    
    /**
     * Runs once on the timer's thread: it asks the page to update, prints the page document and
     * cancels the shared timer, so no later task on that timer runs.
     */
    private class getDocTask extends TimerTask {

        public getDocTask() {
        }

        @Override
        public void run() {
            webEngine.executeScript("document.updateJavaFX()");
            JSObject jdoc = (JSObject) webEngine.getDocument();
            System.out.println(jdoc);
            timer.cancel();
        }
    }
    
    /**
     * The single timer that getDocTask cancels after its first run.
     */
    Timer timer = new Timer();

    /**
     * Copies run_right.png from the classpath to the runner image path in 1024-byte chunks, and
     * only when that file does not exist yet; IO errors are printed, and both streams are closed
     * in the finally block.
     */
    private void createRunMarkerImage()
    {
        final int BUFFER_LENGTH = 1024;
        
        InputStream inputStream = null;
        OutputStream outputStream = null;

        File runImage = new File(Constants.GPS_MASTER_RUNNER_IMAGE);
        // An existing file is kept as is, so the copy happens at most once per image path.
        if(runImage.exists() == true)
        {
            return;
        }
        
        try {
            inputStream = this.getClass().getClassLoader().getResourceAsStream("run_right.png");
            outputStream = new FileOutputStream(new File(Constants.GPS_MASTER_RUNNER_IMAGE));
            
            int read = 0;
            byte[] bytes = new byte[BUFFER_LENGTH];

            while ((read = inputStream.read(bytes)) != -1) {
                outputStream.write(bytes, 0, read);
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    /**
     * Asks the user with the same update message resource as the debug-ini branch of the
     * constructor, using the end of the version string as its argument.
     */
    private void DebugINICheckUpdate( String FirmwareVersion, String FirmwareFilename, boolean AutoCheck_DoInBackground )
    {
        int iDialogResponse = JOptionPane.showConfirmDialog(Global.mainFrame, String.format(Global.resourceBundle.getString("DIALOG_MESSAGE_UPDATE_FIRMWARE"), FirmwareVersion.substring( FirmwareVersion.length() -1, FirmwareVersion.length() + 1 ) ), null, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
    }
}
