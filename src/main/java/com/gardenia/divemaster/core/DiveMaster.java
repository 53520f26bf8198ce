/*
 * Starts the desktop application on the Swing event thread. It prepares the workout folder and
 * detects and probes a system or browser proxy. It then sets the look and feel and test mode,
 * makes sure a user is logged in, loads the string bundle for the saved language, and builds and
 * shows the main frame. PanelLayout fills the frame with nested split panes around six shared
 * static panels plus a five-label status bar, and stores the panes and labels in Global for other
 * code. Window geometry and split positions come from Global.settings at startup and go back into
 * it when the window closes.
 */
package com.gardenia.divemaster.core;

import com.github.markusbernhardt.proxy.ProxySearch;
import com.github.markusbernhardt.proxy.ProxySearch.Strategy;
import com.gardenia.divemaster.DiveMasterUser.LoginDialog;
import com.gardenia.divemaster.menu.DiverMasterMenuBar;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;

public class DiveMaster{ 
	
	/**
	 * Created once at class load and shared: PanelLayout places them in the split panes and also
	 * hands the same instances to the RecordsMapBrowser.
	 */
	public static JPanel activityCalendar = new JPanel();
	public static JPanel activityFolder = new JPanel();
	public static JPanel activityGraph = new JPanel();
	public static JPanel activitySummary = new JPanel();
	public static JPanel activityDailyGraph = new JPanel();
	public static JPanel activityIndividualGraph = new JPanel();
		
	public static RecordsMapBrowser routeMap = null;
	/**
	 * All startup runs inside one task queued with invokeLater, so every Swing component below is
	 * created on the event dispatch thread; the steps must stay in this order because later ones
	 * read state that earlier ones put in Global.
	 */
	public static void main(String[] args) {
        SwingUtilities.invokeLater(new Runnable(){
        	public void run(){
        		
            	// Read first so that, on a first start, the language is set before the language
            	// check further down reads it.
            	final File dir = new File(Global.settings.getWorkoutPath());	   
                // first start: create the workout folder and default to English
                if (!dir.exists()){
                	
                	Global.settings.setLanguage("EN");
                	
                	dir.mkdirs();
                }  
                try { 
                	// Asks the browser settings first and then the Java proxy properties for a
                	// selector, then queries it for the map host; each proxy with an internet
                	// address is written into the standard http and https proxy system properties,
                	// so later URL connections in the JVM go through it.
                	ProxySearch proxySearch = new ProxySearch();
	            	proxySearch.addStrategy(Strategy.BROWSER);
	                proxySearch.addStrategy(Strategy.JAVA);
	                ProxySelector proxySelector = proxySearch.getProxySelector();
	                URI home;
	                home = URI.create("http://maps.google.com");
					
	            	System.out.println("ProxySelector: " + proxySelector);
	                List<Proxy> proxyList = proxySelector.select(home);
	                // A DIRECT entry has no internet address and is skipped; with several proxies,
	                // each later one overwrites the host and port set by the one before.
	                if (proxyList != null && !proxyList.isEmpty()) {
	                	for(Proxy proxy : proxyList) {
		                	System.out.println(proxy);
		                    
		                    SocketAddress addr = proxy.address(); 
		                    if (addr instanceof InetSocketAddress) {
		                    	String host = ((InetSocketAddress)addr).getHostName();
		                    	String port = Integer.toString(((InetSocketAddress)addr).getPort());
		                    	System.setProperty("http.proxyHost", host);
		                    	System.setProperty("http.proxyPort", port);
		                    	System.setProperty("https.proxyHost", host);
		                    	System.setProperty("https.proxyPort", port);
		                    	
		                    	// Probes the map host through the proxy just set, with a 2000 ms
		                    	// connect timeout; a timeout or any other failure throws out of
		                    	// the whole loop into the catch below, so the remaining proxies
		                    	// are not tried.
		                    	URL url = new URL("http://maps.google.com");
		                    	URLConnection uc = url.openConnection();  
		                    	
		                    	HttpURLConnection httpcon = (HttpURLConnection)uc;
		                    	uc.setConnectTimeout(2000);
		                    	
		                    	int response = httpcon.getResponseCode();
		                    	
		                    	// 407: the proxy requires authentication
		                    	if (response == 407)
		                    	{    
		                    		new proxylogin(null, true).setVisible(true);
		                    	}
		                    }
		                }
	                }
                } catch (Exception e1) {
					// proxy detection is best effort
				}
                
                
                Global.settings.getWatchModel();

	            try { 
	                    
	                    // The macOS Java runtime reads these two properties for the application
	                    // menu name and to use the screen menu bar; the name comes from the bundle
	                    // loaded at class load, before the saved language is applied.
	                    System.setProperty("com.apple.mrj.application.apple.menu.about.name", Global.resourceBundle.getString("GPS_MASTER"));
	                    System.setProperty("apple.laf.useScreenMenuBar", "true");
	                    
	                    // Set before any frame or dialog below is created, so all of them pick up
	                    // this look and feel.
	                    UIManager.setLookAndFeel("de.muntjak.tinylookandfeel.TinyLookAndFeel");
	              
	                  
	                    // Only a first argument equal to test, in any letter case, turns on test
	                    // mode; with no arguments, reading args[0] throws and the catch prints it,
	                    // after the look and feel has already been set.
	                    if (args[0].toLowerCase().equals("test")){
	                    	Constants.TEST_MODE = true;
	                    }
	                    
	                } catch (Exception e) { 
	                    System.out.println( e.toString()); 
	            } 
	            
	            // A failure inside the splash dialog is printed and startup carries on.
	            if (Global.settings.isNBModel()){
		            try{
		            	new SplashDialog(null, true).setVisible(true);
		            }
		            catch (Exception e){
		            	System.out.println(e.toString());	 		
		            }  

	            }
	            
                // A login is forced when no user is saved, or when the saved user's folder under
                // the workout path no longer exists.
                if (Global.settings.getWorkoutUser() == null)
        		{
                	new LoginDialog(Global.mainFrame, true).setVisible(true);
        		}
	            else
	            {
	            	File userdir = new File(Global.settings.getWorkoutPath() + File.separatorChar + Global.settings.getWorkoutUser());	            	
            	
	            	if (!userdir.exists())
	            	{
	            		new LoginDialog(Global.mainFrame, true).setVisible(true);
	            	}
	            }
                
                // Runs after the login so the user settings and metric preference belong to
                // whichever user is current now.
                Global.settings.RefreshUserSettings();
                Global.settings.initMetricPreference();
                
            	// The title is built from the bundle as it stands before the language switch just
            	// below, so it may still be in the startup locale.
            	Global.mainFrame = new JFrame(Global.resourceBundle.getString("GPS_MASTER") + " - " + Global.settings.getWorkoutUser());	            	
            	
	            try {
	            	
	            	System.out.println(Global.settings.getLanguage());
	            	// Both US and EN select the en_US bundle, and any other saved code is used as
	            	// a bare language locale; if loading fails, the setting is reset to US while
	            	// the bundle already in Global is kept.
	            	if (Global.settings.getLanguage().equals("US") || Global.settings.getLanguage().equals("EN")){
	            		Locale.setDefault(new Locale("en", "US"));
	                    Global.resourceBundle = ResourceBundle.getBundle("localization/StringBundle", Locale.getDefault());
	            	}
	            	else{
	            		Global.resourceBundle = ResourceBundle.getBundle("localization/StringBundle", new Locale(Global.settings.getLanguage()));
	            	} 
	            }catch (Exception ex)
	            {
	            	Global.settings.setLanguage("US");
	            }	
                	Global.mainFrame.setIconImage(new ImageIcon(getClass().getClassLoader().getResource("brand-0.png")).getImage());
                
                	Toolkit toolkit = Toolkit.getDefaultToolkit();
                	Dimension dim = toolkit.getScreenSize();
                	if (dim.width <= 0 && dim.height <= 0)
                	{
                		dim = toolkit.getScreenSize();
	                	Global.mainFrame.setPreferredSize(dim);
	            		Global.mainFrame.setBounds(0, 0, dim.width, dim.height);
	            		Global.mainFrame.setLocation(0, 0);
	            		Global.settings.setApplicationOrigin(Global.mainFrame.getLocation());
	            		Global.settings.setApplicationSize(Global.mainFrame.getSize());
                	}
                	else
                	{
                		// The usual case: the frame takes the full screen size, less 30 pixels of
                		// height when the height is over 100 (1920x1080 becomes 1920x1050), and is
                		// placed at the origin; both values are stored back in settings.
                		if (dim.height > 100) dim.height-=30;
	            		Global.mainFrame.setLocation(0, 0);
	            		Global.mainFrame.setPreferredSize(dim);
	            		Global.mainFrame.setSize(dim);
	            		Global.settings.setApplicationOrigin(Global.mainFrame.getLocation());
	            		Global.settings.setApplicationSize(Global.mainFrame.getSize());
                	}
	            	
	            	
	               
	            	Container contentPane; 
	                
	            	DiverMasterMenuBar menubar = new DiverMasterMenuBar();
	            	
	            	Calendar cal = Calendar.getInstance();
	            	// The default time zone is captured once, from a fresh Calendar, and kept in
	            	// Global for other code.
	            	Global.defaultTimeZone = cal.getTimeZone();
	                
	                Global.mainFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);  
					Global.mainFrame.setJMenuBar(menubar);
	                contentPane = Global.mainFrame.getContentPane();  
	                
	                // Must run before pack so the split panes and status bar exist when the frame
	                // computes its size; it also assigns the Global split panes used just below.
	                PanelLayout(contentPane, Global.mainFrame, menubar);
					
					Global.mainFrame.pack();
					Global.mainFrame.setLocation(Global.settings.getApplicationOrigin());
	            	Global.mainFrame.setVisible(true);
	            	// The saved origin is applied both before and after showing, and the 900x675
	            	// minimum size is set once the frame is visible.
	            	Global.mainFrame.setLocation(Global.settings.getApplicationOrigin());
	            	
	            	Global.mainFrame.setMinimumSize(new Dimension(900, 675));
	            	// Dividers are set again now that the frame is shown, because a fractional
	            	// setDividerLocation only takes effect once the split pane has a size. The
	            	// right pane stays at half and the left lower split at 0.7, while the main and
	            	// left upper splits use saved positions.
	            	Global.splitPane.setDividerLocation(Global.settings.getApplicationSplit());
	            	
	            	Global.rightPanel.setDividerLocation(0.5);
	            	Global.leftUpperPanel.setDividerLocation(Global.settings.getApplicationLeftUpperSplit());
	            	Global.leftPanel.setDividerLocation(0.7);
	            	
	            	Global.mainFrame.addWindowFocusListener(new WindowFocusListener(){
	            		  public void windowGainedFocus(WindowEvent e) {
	            		  }
	            		  public void windowLostFocus(WindowEvent e) {
	            		  }
	            		});
	            	
	            	// remember the window geometry and split positions on close
	            	Global.mainFrame.addWindowListener(new WindowAdapter() {
	            		@Override
	            	    public void windowClosing(WindowEvent e) {
	            			// Runs on the close request, before EXIT_ON_CLOSE ends the program, so
	            			// the location, size and three divider positions are read while the
	            			// frame still exists.
	            			Global.settings.setApplicationOrigin(Global.mainFrame.getLocation());
	            			Global.settings.setApplicationSize(Global.mainFrame.getSize());
	            			Global.settings.setApplicationSplit(Global.splitPane.getDividerLocation());
	            			Global.settings.setApplicationLeftUpperSplit(Global.leftUpperPanel.getDividerLocation());
	            			Global.settings.setApplicationLeftLowerSplit(Global.leftPanel.getDividerLocation());
	            	    }
					});	            	
	        	}   
    	});
    	
    }
	/**
	 * Left side: the calendar sits over the folder, and that pair sits over the summary. Right
	 * side: the daily graph sits over the individual graph. A horizontal split joins left and
	 * right in the center, with the status bar below; routeMap is built from the same panels
	 * before they are shown.
	 */
	static void PanelLayout(Container contentPane, JFrame window, DiverMasterMenuBar menubar)
	{
		
    	Global.splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
		contentPane.setLayout(new BorderLayout());

		Font labelFont = new Font("Monospaced", Font.BOLD, 15);
		
    	Global.leftUpperPanel = new JSplitPane(JSplitPane.VERTICAL_SPLIT, activityCalendar, activityFolder);
        Global.leftUpperPanel.setDividerLocation(Global.settings.getApplicationLeftUpperSplit());
        Global.leftPanel = new JSplitPane(JSplitPane.VERTICAL_SPLIT, Global.leftUpperPanel, activitySummary);
        Global.leftPanel.setDividerLocation(0.7);

        routeMap = new RecordsMapBrowser(activityCalendar, activityFolder, activitySummary, activityDailyGraph, activityIndividualGraph, menubar);
        
        Global.rightPanel = new JSplitPane(JSplitPane.VERTICAL_SPLIT, activityDailyGraph, activityIndividualGraph);
        Global.rightPanel.setDividerLocation(0.5);
        // Resize weight 0.5 shares any extra height equally between the two graphs as the window
        // grows.
        Global.rightPanel.setResizeWeight(0.5);
        
        Global.splitPane.add(Global.leftPanel);
        Global.splitPane.add(Global.rightPanel);
        Global.splitPane.setDividerLocation(Global.settings.getApplicationSplit());
        
        contentPane.add(Global.splitPane, BorderLayout.CENTER); 
        
        JPanel panelStatus = new JPanel();
        panelStatus.setPreferredSize(new Dimension(100, 25));
        panelStatus.setLayout(new GridBagLayout());
        Border raisedbevel = BorderFactory.createRaisedBevelBorder();
        Border loweredbevel = BorderFactory.createLoweredBevelBorder();
        panelStatus.setBorder(BorderFactory.createCompoundBorder(raisedbevel, loweredbevel));
        contentPane.add(panelStatus, BorderLayout.SOUTH);
        
        // One constraint object is reused, with only gridx and weightx changed per label, so the
        // five labels sit in one row. The last has weight 5 against 1 for each of the others, so
        // it takes 5/9 of any spare width: 90 spare pixels give it 50 and each other label 10.
        GridBagConstraints pc = new GridBagConstraints();
		pc.fill = GridBagConstraints.HORIZONTAL;
		pc.anchor=GridBagConstraints.LINE_START;
        
        // Fills all five slots of Global.statusLbs: 0 starts as Ready, 1 shows the version, 2 and
        // 3 start blank, and 4 shows watch memory usage, so other code can update them by index.
        Global.statusLbs[0] = new JLabel("Ready");
        Global.statusLbs[0].setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY, 1));
		pc.gridx = 0;
		pc.weightx = 1;
		panelStatus.add(Global.statusLbs[0], pc);

		Global.statusLbs[1] = new JLabel("Diver Master v" + Global.resourceBundle.getString("DIVER_MASTER_VERSION"));
		Global.statusLbs[1].setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY, 1));
		pc.gridx = 1;
		pc.weightx = 1;
		panelStatus.add(Global.statusLbs[1], pc);
		
		Global.statusLbs[2] = new JLabel(" ");
		Global.statusLbs[2].setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY, 1));
		pc.gridx = 2;
		pc.weightx = 1;
		panelStatus.add(Global.statusLbs[2], pc);
		
		Global.statusLbs[3] = new JLabel(" ");
		Global.statusLbs[3].setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY, 1));
		pc.gridx = 3;
		pc.weightx = 1;
		panelStatus.add(Global.statusLbs[3], pc);
		
		Global.statusLbs[4] = new JLabel(Global.resourceBundle.getString("INFO_BAR_WATCH_MEMORY_USAGE") + "---");
		Global.statusLbs[4].setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY, 1));
		pc.gridx = 4;
		pc.weightx = 5;
		panelStatus.add(Global.statusLbs[4], pc);
	}
}
