/*
 * Holds the application's shared state as public static fields: the string bundle, the data
 * handlers and loaded track data, the main frame and its split panes, the status labels, the views
 * and the settings. Startup code such as DiveMaster.main and PanelLayout fills in most of the null
 * fields, and any code can read or replace any field with no locking.
 */
package com.gardenia.divemaster.core;

import com.gardenia.divemaster.divedata.DiveHandler;
import com.gardenia.gpsmaster.FilePicker.RecordsTKLFilePicker;
import com.gardenia.gpsmaster.GpsMasterSetting.WatchSettings;
import com.gardenia.gpsmaster.Preference.PreferenceSettings;
import com.gardenia.gpsmaster.tkl.TKLHandler;
import com.gardenia.gpsmaster.tkl.TKLLapStructure;
import com.gardenia.gpsmaster.tkl.TKLSessionSummary;
import com.gardenia.gpsmaster.tkl.TKLTrackPoint;

import java.util.ArrayList;
import java.util.ResourceBundle;
import java.util.TimeZone;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class Global {

	/**
	 * Loaded with the JVM default locale when the class loads; DiveMaster replaces it with the
	 * bundle for the saved language once settings are read.
	 */
	public static ResourceBundle resourceBundle = ResourceBundle.getBundle("localization/StringBundle");

	public static TKLHandler tklHandler;	
	public static DiveHandler diveHandler;

	public static ArrayList<TKLLapStructure> lapList;
	public static ArrayList<TKLTrackPoint> pointList;	
	public static TKLSessionSummary sessionSummary;

	/**
	 * Null until DiveMaster.main creates the frame, so dialogs that place themselves against it
	 * need it set first.
	 */
	public static JFrame mainFrame;
	public static JSplitPane splitPane;
	public static JSplitPane leftPanel;
	public static JSplitPane leftUpperPanel;
	public static JSplitPane rightPanel;
	
	/**
	 * A fixed array of five that PanelLayout fills in column order, so only indexes 0 to 4 are
	 * valid.
	 */
	public static JLabel statusLbs[] = new JLabel[5];
		
	public static JTextField ComputerNameText;
	public static JTextField SerialNumberText;
	public static JTextField FirmwareVersionText;
	public static JTextArea WatchHistoryText;
	public static String filePickerSelectedFile;
	  
	public static TimeZone defaultTimeZone;	
	
	/**
	 * Created when Global is first touched, so settings are usable before the frame exists.
	 */
	public static PreferenceSettings settings = new PreferenceSettings();
	public static WatchSettings watchConfiguration = new WatchSettings();	
	
	public static RecordsTKLFilePicker filePickerView;
	public static RecordsGraphView graphView;
	public static RecordsMapBrowser mapView;
	public static RecordsSummaryTable summaryTable;
	public static RecordsCalendarDatePicker datePickerView;
	public static DailyGraphView dailyGraphView;
	public static IndividualGraphView  individualGraphView;
	
	public static String DEFAULT_THEME = "Window.theme";
	
	public static int directoryWatchID;
	public static int applicationTheme = 0;
	public static int savedweek;
	
	public static boolean restart=false;
	public static String newuser="";
	
	public static boolean DEBUG_MODE = false;
}
