/*
 * Shows one dive as a Swing panel: a fixed-width left column with summary labels and an editable
 * remark, and a JFreeChart time chart with depth, temperature and heart-rate curves on three range
 * axes. A caller passes a dive list and index to UpdateLabelsValue and UpdateGraphCurves, as
 * ReloadAll does. The labels, tooltips and note file name read Global.diveHandler.pdiveList rather
 * than the list passed in. Remarks live in a per-trip note file of 512-byte UTF-16LE slots,
 * written by SaveNoteRecord and read by ShowRemark. The stored list and index, domainEnd,
 * highestValue and the plot are shared by the update, zoom, tooltip and toolbar code.
 */
package com.gardenia.divemaster.core;

import com.gardenia.divemaster.divedata.tagDive;
import com.gardenia.divemaster.divedata.tagDiveLog;
import com.gardenia.divemaster.divedata.tagSummary;
import com.gardenia.gpsmaster.Preference.PreferenceSettings;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.URI;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.TimerTask;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartMouseEvent;
import org.jfree.chart.ChartMouseListener;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.StandardChartTheme;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.labels.StandardXYToolTipGenerator;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.StandardXYItemRenderer;
import org.jfree.chart.renderer.xy.XYAreaRenderer;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.time.Second;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.data.xy.XYDataset;

/**
 * The summary column stays 290 px wide while the chart column takes all resizing; the
 * ComponentListener handlers below are empty.
 */
public class IndividualGraphView extends JPanel implements ComponentListener {
    // Class members
    // Declare other objects.
	public JTextArea sDiveNote;
    
    JPanel textPanel;
    ChartPanel chartPanel;
    JPanel chartIconPanel;
    JPanel chartContainer;
    
    JLabel IDC_TOTTIME_VAL;
    JLabel IDC_MAXDEPTH_VAL;
    JLabel IDC_MAXTEMP_VAL;
    JLabel IDC_MINTEMP_VAL;
    JLabel IDC_TOTKCAL_VAL;
    JLabel IDC_MINHR_VAL;
    JLabel IDC_MAXHR_VAL;
    JLabel IDC_REMARK_LABEL;
    
    /**
     * UpdateCurve and ClearGraphCurves replace these with new objects rather than clearing them,
     * and wrap each in its own single-series dataset.
     */
    TimeSeries HRSeries;
    TimeSeries DepthSeries;
    TimeSeries TempSeries;
    XYDataset DepthDataset;	
    XYDataset TempDataset;
    XYDataset HRDataset;
    /**
     * Assigned in UpdateGraphCurves; with the axisNumber sequence used there it always ends up as
     * the depth dataset.
     */
    XYDataset firstDataset;
    XYDataset Dummyset;
    
    JFreeChart chart;
    int counter;
    /**
     * Depth-axis upper bound from the last getHighestHigh call for the depth axis, truncated to
     * int; createDummyDataset places its invisible points at 1.5 times this value.
     */
    int highestValue;
    
    /**
     * Each number is both the dataset/renderer index and the range-axis index on the plot, so
     * depth data sits on axis 0, temperature on 1 and heart rate on 2.
     */
    static final int DepthAxisNumber = 0;
    static final int TempAxisNumber = 1;
    static final int HRAxisNumber = 2;
    
    StandardChartTheme standardChartTheme;
    String chartTitle = "";
    String xAxisLabel = "";
    String yAxisLabel = "Depth (m)";
    
    XYPlot plot;
    XYLineAndShapeRenderer LSrenderer;
    
    NumberAxis Depthaxis;
    NumberAxis Tempaxis;
    NumberAxis HRaxis;
    
    /**
     * Time in milliseconds of the last sample of the shown dive; it is the right edge of the full
     * view in UpdateCurve, UpdateGraphCurves, ZoomOut and FitToWindow, and is zero after
     * ClearGraphCurves.
     */
    double domainEnd;
    
    /**
     * ShowRemark, SaveNoteRecord, UpdateLabelsValue, UpdateGraphCurves and generateCommonToolTip
     * all overwrite this index; ReloadAll and the hover tooltip read it back.
     */
    private int individualDiveListIndex;

    /**
     * Null until a dive is shown and again after ClearDiveList; the toolbar handlers and ReloadAll
     * test it before acting.
     */
    private ArrayList<tagDive> individualGraphDiveList;
    
    /**
     * Holds the IndividualTraceAxis setting as of the last toggle, and that value drives the
     * panel's horizontal axis trace.
     */
    boolean bVerticalAxisTrace = false;
    
    private GridBagConstraints gbc_1;
    private GridBagConstraints gbc_2;
    
    /**
     * Dataset and renderer index of the invisible tooltip layer; it is kept well above the curve
     * indices 0 to 2, so it never replaces one of them.
     */
    int Dummy = 15;
    /**
     * Number of ZoomIn steps not yet undone; ZoomOut counts it down and FitToWindow resets it.
     */
    int ZoomInIndex = 0;
    /**
     * Query string that UpdateLabelsValue rebuilds and both share buttons append after '?'; it
     * stays empty until a dive has been shown.
     */
    String FaceBookMsg = "";
    /**
     * Both sub-panels must be built first, because the layout below adds textPanel and
     * chartContainer, which those methods create.
     */
    public IndividualGraphView() {
        super();

        CreateTextPanel();
        CreateChartPanel();
        
        // Assign GridbagLayout to left window
        this.setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        
        // Make the textpanel
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 0.0;
        c.weighty = 1.0;
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.BOTH;
        // A zero preferred and minimum height, with weighty 1 and fill BOTH, lets the grid stretch
        // this column to full height, while the 290 px width and weightx 0 keep it from widening.
        textPanel.setPreferredSize(new Dimension(290, 0));
        textPanel.setMinimumSize(new Dimension(290, 0));
        this.add(textPanel, c);
        
        // Make the chart panel
        c = new GridBagConstraints();
        c.gridx = 1;
        c.gridy = 0;
        // weightx 1 here and 0 on the text column send all extra width to the chart.
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.BOTH;
        this.add(chartContainer, c);
        
        Font font = new Font("Monospaced", Font.BOLD, 15);
 	   	// The title comes from the resource bundle; UpdateLabelsValue later replaces this border
 	   	// with one that appends the dive number.
 	   	Border customBorder3 = new TitledBorder(null,
 	   			Global.resourceBundle.getString("SCREEN_Individual_GRAPH"),
 	   			TitledBorder.LEFT,
 	   			TitledBorder.ABOVE_TOP,
 	   			font,
 	   			Color.blue);
 	   	this.setBorder(customBorder3);
 	   	
        this.setVisible(true);
    }

    /**
     * Lays out a three-column grid (icon in column 0, caption in column 1, value in the next free
     * cell), with y advancing one row per metric. MIN TEMP and MAX HR have no icon of their own,
     * so they read as second lines of the rows above them.
     */
    private void CreateTextPanel() {
        int y = 0;
        
        // Assign GridbagLayout to PanelPersonalLogs
        textPanel = new JPanel(new GridBagLayout());
        GridBagConstraints gbc;
        
        // The right inset pads every value label away from the panel edge.
        Insets col3Insets = new Insets(0, 0, 0, 20);
        
        // Every icon is loaded through the class loader from the classpath root, so each named png
        // must be present there when the panel is built.
        ImageIcon timeIcon = new ImageIcon(getClass().getClassLoader().getResource("time.png"));
        JLabel timeIconLabel = new JLabel();
        timeIconLabel.setIcon(timeIcon);
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = y;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.insets = new Insets(10, 10, 0, 0);
        gbc.anchor = GridBagConstraints.NORTH;
        gbc.fill = GridBagConstraints.NONE;
        textPanel.add(timeIconLabel, gbc);     
        
        JLabel IDC_TOTTIME = new JLabel("TOTAL TIME");
        // weightx 1 on this caption gives column 1 any extra width of the text panel, keeping the
        // icons at the left edge.
        gbc_1 = new GridBagConstraints();
        gbc_1.weightx = 1;
        gbc_1.gridx = 1;
        gbc_1.gridy = y;
        gbc_1.gridwidth = 1;
        gbc_1.gridheight = 1;
        gbc_1.insets = new Insets(10, 10, 0, 10);
        gbc_1.anchor = GridBagConstraints.WEST;
        gbc_1.fill = GridBagConstraints.NONE;
        textPanel.add(IDC_TOTTIME, gbc_1);
        
        // Every value label starts as '---', the same text ClearLabelsValue restores.
        IDC_TOTTIME_VAL = new JLabel("---");
        gbc = new GridBagConstraints();
        // RELATIVE puts the value in the cell right after the caption added last on this row,
        // which is column 2.
        gbc.gridx = GridBagConstraints.RELATIVE;
        gbc.gridy = y;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.insets = col3Insets;
        gbc.fill = GridBagConstraints.NONE;
        textPanel.add(IDC_TOTTIME_VAL, gbc);

        y++;
        
        ImageIcon depthIcon = new ImageIcon(getClass().getClassLoader().getResource("depth.png"));
        JLabel depthIconLabel = new JLabel();
        depthIconLabel.setIcon(depthIcon);
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = y;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.insets = new Insets(10, 10, 0, 0);
        gbc.anchor = GridBagConstraints.NORTH;
        gbc.fill = GridBagConstraints.NONE;
        textPanel.add(depthIconLabel, gbc);
        
        JLabel IDC_MAXDEPTH = new JLabel("MAX DEPTH");
        gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = y;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.insets = new Insets(10, 10, 0, 10);
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.NONE;
        textPanel.add(IDC_MAXDEPTH, gbc);

        IDC_MAXDEPTH_VAL = new JLabel("---");
        gbc = new GridBagConstraints();
        gbc.gridx = GridBagConstraints.RELATIVE;
        gbc.gridy = y;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.insets = col3Insets;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.NONE;
        textPanel.add(IDC_MAXDEPTH_VAL, gbc);   
        
        y++;
        
        ImageIcon tempIcon = new ImageIcon(getClass().getClassLoader().getResource("temp.png"));
        JLabel tempIconLabel = new JLabel();
        tempIconLabel.setIcon(tempIcon);
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = y;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.insets = new Insets(10, 10, 0, 0);
        gbc.anchor = GridBagConstraints.NORTH;
        gbc.fill = GridBagConstraints.NONE;
        textPanel.add(tempIconLabel, gbc);
        
        JLabel IDC_MAXTEMP = new JLabel("MAX TEMP");
        gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = y;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.insets = new Insets(10, 10, 0, 10);
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.NONE;
        textPanel.add(IDC_MAXTEMP, gbc);
        
        IDC_MAXTEMP_VAL = new JLabel("---");
        gbc = new GridBagConstraints();
        gbc.gridx = GridBagConstraints.RELATIVE;
        gbc.gridy = y;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.insets = col3Insets;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.NONE;
        textPanel.add(IDC_MAXTEMP_VAL, gbc);

        y++;
        
        JLabel IDC_MINTEMP = new JLabel("MIN TEMP");
        gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = y;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        // A zero top inset tucks this row under MAX TEMP instead of leaving the 10-pixel gap other
        // rows use.
        gbc.insets = new Insets(0, 10, 0, 10);
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.NONE;
        textPanel.add(IDC_MINTEMP, gbc);

        IDC_MINTEMP_VAL = new JLabel("---");
        gbc = new GridBagConstraints();
        gbc.gridx = GridBagConstraints.RELATIVE;
        gbc.gridy = y;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.insets = col3Insets;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.NONE;
        textPanel.add(IDC_MINTEMP_VAL, gbc);

        y++;
        
        ImageIcon kcalIcon = new ImageIcon(getClass().getClassLoader().getResource("calorie.png"));
        JLabel kcalIconLabel = new JLabel();
        kcalIconLabel.setIcon(kcalIcon);
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = y;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.insets = new Insets(10, 10, 0, 0);
        gbc.fill = GridBagConstraints.NONE;
        textPanel.add(kcalIconLabel, gbc);

        JLabel IDC_TOTKCAL = new JLabel("TOT. KCAL");
        gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = y;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.insets = new Insets(10, 10, 0, 10);
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.NONE;
        textPanel.add(IDC_TOTKCAL, gbc);

        IDC_TOTKCAL_VAL = new JLabel("---");
        gbc = new GridBagConstraints();
        gbc.gridx = GridBagConstraints.RELATIVE;
        gbc.gridy = y;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.insets = col3Insets;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.NONE;
        textPanel.add(IDC_TOTKCAL_VAL, gbc);

        y++;
        
        ImageIcon HRIcon = new ImageIcon(getClass().getClassLoader().getResource("hr.png"));
        JLabel HRIconLabel = new JLabel();
        HRIconLabel.setIcon(HRIcon);
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = y;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.insets = new Insets(10, 10, 0, 0);
        gbc.anchor = GridBagConstraints.NORTH;
        gbc.fill = GridBagConstraints.NONE;
        textPanel.add(HRIconLabel, gbc);
        
        JLabel IDC_MINHR = new JLabel("MIN HR");
        gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = y;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.insets = new Insets(10, 10, 0, 10);
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.NONE;
        textPanel.add(IDC_MINHR, gbc);
        
        IDC_MINHR_VAL = new JLabel("---");
        gbc = new GridBagConstraints();
        gbc.gridx = GridBagConstraints.RELATIVE;
        gbc.gridy = y;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.insets = col3Insets;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.NONE;
        textPanel.add(IDC_MINHR_VAL, gbc);     
        
        y++;
        
        JLabel IDC_MAXHR = new JLabel("MAX HR");
        gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = y;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.insets = new Insets(0, 10, 0, 10);
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.NONE;
        textPanel.add(IDC_MAXHR, gbc);
        
        IDC_MAXHR_VAL = new JLabel("---");
        gbc = new GridBagConstraints();
        gbc.gridx = GridBagConstraints.RELATIVE;
        gbc.gridy = y;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.insets = col3Insets;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.NONE;
        textPanel.add(IDC_MAXHR_VAL, gbc);

        y++;
        
        //DIVE LOGS AREA
        IDC_REMARK_LABEL = new JLabel("Remark:");
        gbc = new GridBagConstraints();
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = y;
        gbc.gridwidth = 2;
        gbc.gridheight = 1;
        gbc.insets = new Insets(10, 5, 0, 0);
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.NONE;
        textPanel.add(IDC_REMARK_LABEL, gbc);        

        y++;
        
        //DIVE LOGS AREA
        sDiveNote = new JTextArea(6,20);
        sDiveNote.setFont(new Font("Monospaced", Font.BOLD, 10));
        sDiveNote.getDocument().putProperty("filterNewlines", Boolean.TRUE);
        // The replacement document caps the remark at 255 characters, so each 512-byte note slot
        // written by SaveNoteRecord keeps at least one all-zero character pair at its end.
        MaxLengthTextDocument maxLength = new MaxLengthTextDocument();
        maxLength.maxChars = 256;
        sDiveNote.setDocument(maxLength);
        sDiveNote.setLineWrap(true);
        sDiveNote.setWrapStyleWord(true);
        // The vertical bar is always shown and the horizontal one never is, so with word wrap a
        // long remark scrolls only downward.
        JScrollPane scrollPane = new JScrollPane(sDiveNote, ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        gbc_2 = new GridBagConstraints();
        gbc_2.gridx = 0;
        gbc_2.gridy = y;
        gbc_2.gridwidth = 3;
        gbc_2.gridheight = 1;
        gbc_2.insets = new Insets(0, 10, 10, 10);
        gbc_2.anchor = GridBagConstraints.CENTER;
        gbc_2.fill = GridBagConstraints.BOTH;
        textPanel.add(scrollPane, gbc_2);  
    }

    /**
     * Builds the empty chart, its three range axes and the toolbar, then stacks the toolbar, an
     * icon row and the chart in chartContainer. Data arrives later through UpdateGraphCurves.
     */
    private void CreateChartPanel() {
		boolean showLegend = false;
	    boolean createURL = true;
	    boolean createTooltip = false;
	    
	    Font regularFont;
	    Font largeFont;
	    Font extraLargeFont;
	
		
	    // The fonts are set before ChartFactory.setChartTheme. Because that setter is static, the
	    // theme also applies to charts that ChartFactory creates anywhere afterwards.
	    standardChartTheme = new StandardChartTheme("CN");
	
	    // drawing of titles 
	    extraLargeFont = new Font("Dialog", Font.BOLD, 15);
	    standardChartTheme.setExtraLargeFont(extraLargeFont);
	
	    // drawing of values and labelsRegular Font
	    regularFont = new Font("Dialog", Font.PLAIN, 10);
	    standardChartTheme.setRegularFont(regularFont);
	
	    // axis - labels/tick marks
	    largeFont = new Font("Dialog", Font.PLAIN, 10);
	    standardChartTheme.setLargeFont(largeFont);
	
	    
	    
	    ChartFactory.setChartTheme(standardChartTheme);
	    // A null dataset gives an empty chart whose domain axis is a DateAxis and whose renderer
	    // is an XYLineAndShapeRenderer; the casts further down depend on both.
	    chart = ChartFactory.createTimeSeriesChart(chartTitle,
	    											xAxisLabel,
	    											yAxisLabel,
	    											null,
	    											showLegend,
	    											createURL,
	    											createTooltip);
	        
	    
	     //Make the btackground color of chart white 
	    chart.setBackgroundPaint(Color.white);
	    plot = chart.getXYPlot();
	    plot.setBackgroundImage(new ImageIcon(getClass().getClassLoader().getResource("chartbackground.png")).getImage());
	    plot.setOrientation(PlotOrientation.VERTICAL);
	    plot.setBackgroundPaint(Color.white);
	    plot.setRangeGridlinePaint(Color.lightGray); 
	    LSrenderer = (XYLineAndShapeRenderer)plot.getRenderer();
	     
	    LSrenderer.setPaint(Color.black);
	
		String DepthAxisLabel;
		// A getDepthUnit of false means metres. ReloadAll repeats this choice so that a unit
		// change can relabel the axis.
		if(!Global.settings.getDepthUnit())
			DepthAxisLabel = "Depth (m)";
		else
			DepthAxisLabel = "Depth (ft)";
		Depthaxis = new NumberAxis(DepthAxisLabel);
		Depthaxis.setAutoRangeIncludesZero(true);
		Depthaxis.setLabelPaint(Color.blue);
		Depthaxis.setTickLabelPaint(Color.blue);
		// Inverted so that depth grows downward, with the surface at the top of the plot.
		Depthaxis.setInverted(true);
		// Index 0 replaces the range axis the factory created, making depth the primary range
		// axis.
		plot.setRangeAxis(DepthAxisNumber, Depthaxis);
	   
	
		String TempAxisLabel;
		if(!Global.settings.getTemperatureUnit())
			TempAxisLabel = "Temperature (\u2103)";
		else
			TempAxisLabel = "Temperature (\u2109)";
		Tempaxis = new NumberAxis(TempAxisLabel);
		// Excluding zero only matters while the axis still auto-ranges, before UpdateGraphCurves
		// sets an explicit range.
		Tempaxis.setAutoRangeIncludesZero(false);
		Tempaxis.setLabelPaint(Color.GREEN);
		Tempaxis.setTickLabelPaint(Color.GREEN);
		plot.setRangeAxis(TempAxisNumber, Tempaxis);
	
		HRaxis = new NumberAxis("Heart Rate");
		HRaxis.setAutoRangeIncludesZero(false);
		HRaxis.setLabelPaint(Color.red);
		HRaxis.setTickLabelPaint(Color.red);
		plot.setRangeAxis(HRAxisNumber, HRaxis);
	
		
		// Domain values are milliseconds counted from time 0, so 60000 shows one minute until a
		// dive is loaded.
		plot.getDomainAxis().setRange(-0.000001, 60000);
		DateAxis axis = (DateAxis) plot.getDomainAxis();
		// The pattern prints minutes, a literal apostrophe (written as a doubled quote) and
		// seconds, so 125 000 ms reads 02'05. UpdateCurve later swaps in a formatter fixed to GMT.
		SimpleDateFormat isoFormat = new SimpleDateFormat("mm''ss ");
		axis.setDateFormatOverride(isoFormat);
		
	    chartPanel = new ChartPanel(chart);
	    
	    chartPanel.setVerticalAxisTrace(false);
	    // The saved IndividualTraceAxis setting decides whether the trace line follows the mouse
	    // from the start; the show-data button toggles it later.
	    if(Global.settings.getIndividualTraceAxis())
	    {
	    	chartPanel.setHorizontalAxisTrace(true);
	    }
	    else
	    {
	    	chartPanel.setHorizontalAxisTrace(false);
	    }
	    // Mouse-drag zoom is off. The toolbar buttons change the domain range directly through
	    // zoomRange and setRange.
	    chartPanel.setMouseZoomable(false);
	    // Tooltips appear after one second, reappear after one second and vanish after three
	    // seconds.
	    chartPanel.setInitialDelay(1000);
	    chartPanel.setReshowDelay(1000);
	    chartPanel.setDismissDelay(3000);
	    chartPanel.setRefreshBuffer(true);
	    chartPanel.addChartMouseListener
	    (
	    	new ChartMouseListener() 
	    	{
	    		// Only logs the click count; a click has no effect on the chart.
	    		public void chartMouseClicked(ChartMouseEvent event) 
	    		{
	    			int NoOfClick =  event.getTrigger().getClickCount();
	    			System.out.println("No Of Click Count=" + NoOfClick);
	    			
	    		}
	    		public void chartMouseMoved(ChartMouseEvent event) 
	    		{
	    		}
	    	}
	    );
	    
	    // Toolbar row with the share buttons flush left in the West region and the chart tools
	    // flush right in the East region.
	    JPanel chartButtonContainerPanel = new JPanel();
	    // Using BorderLayout for 2 windows
	    chartButtonContainerPanel.setLayout(new BorderLayout());

	    JPanel chartButtonLeftPanel = new JPanel();
	    chartButtonLeftPanel.setLayout(new FlowLayout(FlowLayout.LEADING));
	    chartButtonContainerPanel.add(chartButtonLeftPanel, "West");
	    
	    CustomButton facebookBtn = new CustomButton();
	    facebookBtn.setIcon(new ImageIcon(getClass().getClassLoader().getResource("facebookOff.png")));
	    
	    chartButtonLeftPanel.add(facebookBtn);
	    // Does nothing until a non-empty dive list has been shown, because only UpdateLabelsValue
	    // fills FaceBookMsg. The URL is the base location from the resource bundle, plus
	    // share.php? and the query string; any failure to build the URI or open the browser is
	    // dropped without a message.
	    facebookBtn.addActionListener(new ActionListener(){
	        @SuppressWarnings("deprecation")
			public void actionPerformed(ActionEvent event){								
	        	
	        	if(individualGraphDiveList != null && individualGraphDiveList.size() > 0)
	        	{
		        	String php_location = Global.resourceBundle.getString("FACEBOOK_PHP_LOCATION");
		        	
		        	String url = php_location + "share.php?";
		        	url = url + FaceBookMsg;
		        	Desktop d=Desktop.getDesktop();
			        try 
			        {
			           d.browse(new URI(url));
			        }
			        catch(Exception e) 
			        {
			        }
	        	}
	        }
	    });
	    
	    CustomButton twitterBtn = new CustomButton();
	    twitterBtn.setIcon(new ImageIcon(getClass().getClassLoader().getResource("twitter_256.png")));
	    
	    chartButtonLeftPanel.add(twitterBtn);
	    // Works like the first share button, except that the page name is twitter.php.
	    twitterBtn.addActionListener(new ActionListener(){
	        @SuppressWarnings("deprecation")
			public void actionPerformed(ActionEvent event){								
	        	if(individualGraphDiveList != null && individualGraphDiveList.size() > 0)
	        	{
		        	String php_location = Global.resourceBundle.getString("FACEBOOK_PHP_LOCATION");
		        	
		        	String url = php_location + "twitter.php?";
		        	url = url + FaceBookMsg;
		        	Desktop d=Desktop.getDesktop();
			        try 
			        {
			           d.browse(new URI(url));
			        }
			        catch(Exception e) 
			        {
			        }
	        	}
	        }
	    });
	    
	    JPanel chartButtonRightPanel = new JPanel();
	    chartButtonRightPanel.setLayout(new FlowLayout(FlowLayout.TRAILING));
	    chartButtonContainerPanel.add(chartButtonRightPanel, "East");

	    //SHOW DATA
	    CustomButton chartButton0 = new CustomButton();
	    chartButton0.setPushMode(true);
	    chartButton0.setIcon(new ImageIcon(getClass().getClassLoader().getResource("showdata_u.png")));
	    chartButton0.setPressedImg(new ImageIcon(getClass().getClassLoader().getResource("showdata_d.png")));
	    chartButton0.setToolTipText("Show graph data");
	    chartButtonRightPanel.add(chartButton0);
	
	    // The initial button state comes from the same saved setting as the trace line configured
	    // above, so the two start out matching.
	    if(Global.settings.getIndividualTraceAxis())
	    {
	    	chartButton0.ButtonState(true);
	    }
	    chartButton0.addActionListener(new ActionListener() 
	    {
	        // Flips the saved setting, then rewires tooltips. Turning it off gives all four
	        // renderers a generator that returns null; turning it on installs the combined tooltip
	        // on the invisible layer only. The trace line follows the same flag, and the repaint
	        // shows the change at once.
	        public void actionPerformed(ActionEvent e) 
	        {
	        	System.out.println("Button0 clicked");
	        	if(Global.settings.getIndividualTraceAxis())
	        	{
	        		bVerticalAxisTrace = false;
	        		Global.settings.setIndividualTraceAxis(bVerticalAxisTrace);        	
	        		if(individualGraphDiveList != null)
	        		{
	        			disableCommonToolTip(plot, DepthAxisNumber);
	        			disableCommonToolTip(plot, TempAxisNumber);
	        			disableCommonToolTip(plot, HRAxisNumber);
	        			disableCommonToolTip(plot, Dummy);
	        		}
	        	}
	        	else
	        	{
	        		bVerticalAxisTrace = true;
	        		Global.settings.setIndividualTraceAxis(bVerticalAxisTrace);        	
	        		// The combined tooltip sits on the invisible layer at index 15, which exists once a
	        		// dive list has been drawn.
	        		if(individualGraphDiveList != null)
	        			generateCommonToolTip(plot, Dummy, individualDiveListIndex);
	        		
	        	}
	        	
	        	chartPanel.setHorizontalAxisTrace(bVerticalAxisTrace);
	        	chartPanel.repaint();
	        }
	    });

	    //DIVE PROFILE SETTING
	    CustomButton chartButton1 = new CustomButton();
	    chartButton1.setIcon(new ImageIcon(getClass().getClassLoader().getResource("charts_u.png")));
	    chartButton1.setPressedImg(new ImageIcon(getClass().getClassLoader().getResource("charts_d.png")));
	    chartButtonRightPanel.add(chartButton1);
	    
	    chartButton1.addActionListener(new ActionListener()
	    {
	        public void actionPerformed(ActionEvent e)
	        {
        		// Each click builds a new ChartOptionView for INDIVIDUAL_PANEL, owned by
        		// Global.mainFrame, and shows it.
        		ChartOptionView chartOption = new ChartOptionView(Global.mainFrame, ChartOptionView.SetupPanelID.INDIVIDUAL_PANEL);
        		chartOption.setVisible(true);        			
	        }
	    });	    
	    
	    //ZOOM IN
	    CustomButton chartButton2 = new CustomButton();
	    chartButton2.setIcon(new ImageIcon(getClass().getClassLoader().getResource("zoomin_u.png")));
	    chartButton2.setPressedImg(new ImageIcon(getClass().getClassLoader().getResource("zoomin_d.png")));
	    chartButtonRightPanel.add(chartButton2);
	    
	    chartButton2.addActionListener(new ActionListener()
	    {
	        public void actionPerformed(ActionEvent e)
	        {
	        	ZoomIn();
	        }
	    });	    
	    
	    //ZOOM OUT
	    CustomButton chartButton3 = new CustomButton();
	    chartButton3.setIcon(new ImageIcon(getClass().getClassLoader().getResource("zoomout_u.png")));
	    chartButton3.setPressedImg(new ImageIcon(getClass().getClassLoader().getResource("zoomout_dn.png")));
	    chartButtonRightPanel.add(chartButton3);
	    
	    chartButton3.addActionListener(new ActionListener()
	    {
	        public void actionPerformed(ActionEvent e)
	        {
	        	ZoomOut();
	        }
	    });	    
	    
	    //FIT TO WINDOW
	    CustomButton chartButton4 = new CustomButton();
	    chartButton4.setIcon(new ImageIcon(getClass().getClassLoader().getResource("zoomall_up.png")));
	    chartButton4.setPressedImg(new ImageIcon(getClass().getClassLoader().getResource("zoomall_dn.png")));
	    chartButton4.setToolTipText("Fit to window");
	    chartButtonRightPanel.add(chartButton4);
	    
	    chartButton4.addActionListener(new ActionListener()
	    {
	        public void actionPerformed(ActionEvent e)
	        {
	        	FitToWindow();
	        }
	    });	    

	    // Row between the toolbar and the chart; it is added to the layout but gets no content
	    // here.
	    chartIconPanel = new JPanel();
	    
	    chartContainer = new JPanel();
	    chartContainer.setLayout(new GridBagLayout());
	    GridBagConstraints c = new GridBagConstraints();
	    
	    // The toolbar and icon rows get weighty 0, so all extra height goes to the chart in row 2.
	    c.gridy = 0;
	    c.weightx = 1.0;
	    c.weighty = 0.0;
	    c.fill = GridBagConstraints.BOTH;
	    chartContainer.add(chartButtonContainerPanel, c);

	    c = new GridBagConstraints();
	    c.gridy = 1;
	    c.weightx = 1.0;
	    c.weighty = 0.0;
	    c.fill = GridBagConstraints.BOTH;
	    chartContainer.add(chartIconPanel, c);
	    
	    c = new GridBagConstraints();
	    c.gridy = 2;
	    c.weightx = 1.0;
	    c.weighty = 1.0;
	    c.fill = GridBagConstraints.BOTH;
	    chartContainer.add(chartPanel, c);
	    
	}

    @Override
	public void componentResized(ComponentEvent e) {
	}

	@Override
	public void componentMoved(ComponentEvent e) {
	}

	@Override
	public void componentShown(ComponentEvent e) {
	}

	@Override
	public void componentHidden(ComponentEvent e) {
	}
    
    /**
     * Writes the remark into slot index of the trip's note file, which holds one 512-byte record
     * per dive in pdiveList. The whole file is rebuilt in Note.bkp and then renamed over the note
     * file. A null or empty list, or an index not below the size of Global.diveHandler.pdiveList,
     * returns without writing, and any exception ends the save without a message. The method is
     * synchronized, so two saves on this panel cannot interleave on the backup file.
     */
    public synchronized void SaveNoteRecord(ArrayList<tagDive> pdiveList, int index)
    {
    	if(pdiveList == null)
			return;
		if(pdiveList.size() == 0)
			return;
		
		if(index >= Global.diveHandler.pdiveList.size())
		{
			System.out.println("UpdateLabelsValue: DiveList out of range.");
			return;
		}
	
		individualGraphDiveList = pdiveList;
		individualDiveListIndex = index;
		
		
		//Get File Name, Eg: Trip Date:JUNE 07 2019 Time=22:00:01, then dive note file name is 20190607220001.note
		tagSummary sSummary = Global.diveHandler.pdiveList.get(0).sSummary;

		String strYear;
		String strMonth;
		String strDay;
		String strHour;
		String strMinute;
		String strSecond;
		
		// The date comes from the first dive of the global list, not from dive index, so every
		// dive of a trip shares one note file. SttYY counts years since 2000, so 19 gives 2019,
		// and a June trip's note sits in the 2019/06 folder.
		strYear = String.format("%04d", sSummary.SttYY+2000);
		strMonth = String.format("%02d", sSummary.SttMM);
		strDay = String.format("%02d", sSummary.SttDD);
		strHour = String.format("%02d", sSummary.Stthh);
		strMinute = String.format("%02d", sSummary.Sttmm);
		strSecond = String.format("%02d", sSummary.Sttss);
		
		String strDiveNotePath = Global.settings.getWorkoutUserPath(true) +
				File.separatorChar + strYear + 
				File.separatorChar + strMonth + File.separatorChar;
		
		String strDiveNoteName = strDiveNotePath + strYear + strMonth + strDay + strHour + strMinute + strSecond + ".note";
		File testFile = new File(strDiveNoteName);
		
		// When the dated note is missing and the picked dive file's name contains the trip's
		// yyyyMMdd date, the note goes beside that file, with .dive replaced by .note; a picked
		// trip_20190607.dive, for example, gives trip_20190607.note.
		if(!testFile.exists())
		{
			//Check FileName with YEAR+Month+Day - This could give first Dive related information using Dive File Name
			if(Global.filePickerSelectedFile != null)
			{
				String SameDateFile = strYear + strMonth + strDay;
				
				int StartPos = Global.filePickerSelectedFile.lastIndexOf(File.separatorChar);
				String FileNameWithNoPath = Global.filePickerSelectedFile.substring(StartPos+1, Global.filePickerSelectedFile.length());
				if(FileNameWithNoPath.contains(SameDateFile) == true)
				{
					strDiveNoteName = Global.filePickerSelectedFile.replace(".dive", ".note");
				}
			}
		}

		// Note.bkp sits in the parent of the workout path, one level above the year folders.
		File FileBackupDirectory = new File(Global.settings.getWorkoutUserPath(true));
		String strBackupDirectory = FileBackupDirectory.getParent();
		
		//Create Note BackupFile Name 
		File FileBackupParent = new File(strBackupDirectory);
		String strFileBackup = FileBackupParent.getAbsolutePath() + File.separatorChar + "Note.bkp";
		File FileBackup = new File(strFileBackup);
		// Any leftover backup is deleted before the new one is written.
		if(FileBackup.exists() == true)
			FileBackup.delete();
		
		File DiveNoteFile = new File(strDiveNoteName);
		// One zero-filled record per dive: with 4 dives the buffer is 2048 bytes and dive 2 owns
		// bytes 1024 to 1535. Records of other dives are copied from the existing file, so only
		// slot index changes.
		byte[] buffer = new byte[512*pdiveList.size()];
		byte[] subBuffer = new byte[512];
		
		Arrays.fill(buffer, (byte)0);
		
		try
		{
			FileBackup.createNewFile();
			
			FileOutputStream FileBackupStream = new FileOutputStream(FileBackup);
			if(DiveNoteFile.exists() == true)
			{
				FileInputStream FileDiveNoteStream = new FileInputStream(DiveNoteFile);
				
				// A zero-length note file skips the read and keeps every slot zero. The read never
				// asks for more than the buffer holds, so records past the current list size are
				// not carried into the rewritten file.
				int len = FileDiveNoteStream.available();
				if(len > 0)
					len = FileDiveNoteStream.read(buffer, 0, 512*pdiveList.size());
				
				
				Arrays.fill(subBuffer, (byte)0);
				
				char[] sDiveNoteContent = sDiveNote.getText().toCharArray();
				// Stores at most 256 characters, each as its low byte and then its high byte,
				// which is the UTF-16LE form ShowRemark decodes; 'A' (0x41) becomes 41 00. Bytes
				// past the end of the text stay zero and mark where it ends.
				for(int k=0; k <sDiveNote.getText().length(); k++)
				{
					if(k >= 256)
						break;
					char thisChar = sDiveNote.getText().charAt(k);
					subBuffer[2*k] = (byte)(thisChar&0xFF);
					subBuffer[2*k+1] = (byte)((thisChar>>8)&0xFF);
				}
				
				// Overwrites the whole 512-byte slot of dive index, so a shorter new remark leaves
				// nothing of the old one behind.
				for(int k=0; k<512; k++)
					buffer[k+index*512] = subBuffer[k];
				
				FileBackupStream.write(buffer, 0, 512*pdiveList.size());
				FileBackupStream.close();
	
				FileDiveNoteStream.close();
				
				// Deleting the old note first lets renameTo move the backup into its place; any
				// backup still present afterwards is removed.
				DiveNoteFile.delete();
				FileBackup.renameTo(DiveNoteFile);

				if(FileBackup.exists() == true)
					FileBackup.delete();
			}
			else
			{
				//new Dive Note File
				
				Arrays.fill(buffer, (byte)0);
				// With no note file yet, every other slot stays zero and only slot index carries
				// text.
				Arrays.fill(subBuffer, (byte)0);
				
				char[] sDiveNoteContent = sDiveNote.getText().toCharArray();
				for(int k=0; k <sDiveNoteContent.length; k++)
				{
					if(k >= 256)
						break;
					char thisChar = sDiveNote.getText().charAt(k);
					subBuffer[2*k] = (byte)(thisChar&0xFF);
					subBuffer[2*k+1] = (byte)((thisChar>>8)&0xFF);
				}
				
				for(int k=0; k<512; k++)
					buffer[k+index*512] = subBuffer[k];
				
				FileBackupStream.write(buffer, 0, 512*pdiveList.size());
				FileBackupStream.close();

				FileBackup.renameTo(DiveNoteFile);

				if(FileBackup.exists() == true)
					FileBackup.delete();
			}
		}	
		catch(Exception e)
		{
			// Every failure ends here without a message, including an index past the end of the
			// buffer sized from pdiveList.
			return;
		}
    }
    /**
     * Fills the summary labels, the remark box and FaceBookMsg from Global.diveHandler.pdiveList
     * at index; DiveList itself is only stored and handed to ShowRemark. The border title and the
     * stored list and index are set before the range check, so an out-of-range index still
     * renumbers the border but leaves the labels unchanged.
     */
    public void UpdateLabelsValue(ArrayList<tagDive> DiveList, int index){
		Font font = new Font("Monospaced", Font.BOLD, 15);
		
    	// Dive numbers shown are one-based, so index 0 is titled with ' 1'.
    	String strTitle = Global.resourceBundle.getString("SCREEN_Individual_GRAPH") +
    			String.format(" %d",index+1); 
 	   	Border customBorder3 = new TitledBorder(null,
 	   			strTitle,
 	   			TitledBorder.LEFT,
 	   			TitledBorder.ABOVE_TOP,
 	   			font,
 	   			Color.blue);
 	   	this.setBorder(customBorder3);
		
		individualGraphDiveList = DiveList;
		individualDiveListIndex = index;
		
		
    	if(index >= Global.diveHandler.pdiveList.size())
		{
			System.out.println("UpdateLabelsValue: DiveList out of range.");
			return;
		}
		
		tagSummary sSummary = Global.diveHandler.pdiveList.get(index).sSummary;
		
		String str = "";
		
		str = sSummary.getTotalTime(false);		
		IDC_TOTTIME_VAL.setText(str);
		
		str = Global.diveHandler.ShowDepth_0_01m_String(sSummary.wMaxDepth, true);
		IDC_MAXDEPTH_VAL.setText(str);
		
		str = Global.diveHandler.ShowTemp_0_1C_String(sSummary.siMaxTemp, true);
		IDC_MAXTEMP_VAL.setText(str);
		
		str = Global.diveHandler.ShowTemp_0_1C_String(sSummary.siMinTemp, true);
		IDC_MINTEMP_VAL.setText(str);
		
		str = Global.diveHandler.ShowCalorie_0_001_String(sSummary.dwCalorie);
		IDC_TOTKCAL_VAL.setText(str);
		
		str = Global.diveHandler.getMinHR(sSummary.ucMinHR);
		IDC_MINHR_VAL.setText(str);

		str = Global.diveHandler.getMaxHR(sSummary.ucMaxHR);
		IDC_MAXHR_VAL.setText(str);

		// ShowRemark reads the slot from disk, so edits not yet saved through SaveNoteRecord are
		// replaced here.
		sDiveNote.setText(null);
		String strRemark = ShowRemark(DiveList, index);
		int len = strRemark.length();
		
		sDiveNote.setText(strRemark);
		// Moving the caret to the start keeps the first line of a long remark in view.
		sDiveNote.setCaretPosition(0);
		sDiveNote.setCaretColor(Color.BLACK);

		// SttYY counts years since 2000, so SttYY 19, month 6 and day 7 give
		// start_date=2019-06-07.
		FaceBookMsg = String.format("start_date=%04d-%02d-%02d", sSummary.SttYY+2000, sSummary.SttMM, sSummary.SttDD);

		// getTimeFormat false gives 24-hour time; true gives 12-hour time with AM or PM appended
		// without a space.
		if(!Global.settings.getTimeFormat())
		{
			str = String.format("%02d",sSummary.Stthh) + ":" +
					String.format("%02d",sSummary.Sttmm) + ":" +
					String.format("%02d",sSummary.Sttss);
		}
		else
		{
			// Hour 0 stays 00 with AM, 12 stays 12 with PM, and 13 becomes 01 with PM.
			int Hour = sSummary.Stthh;
			String strAMPM = "AM";
			if(Hour >= 12)
				strAMPM = "PM";
			if(Hour > 12)
				Hour = Hour - 12;
			
			str = String.format("%02d",Hour) + ":" +
					String.format("%02d",sSummary.Sttmm) + ":" +
					String.format("%02d",sSummary.Sttss) + strAMPM;
		}

		FaceBookMsg += "&start_time=" + str; 

		FaceBookMsg += "&dive_time=";
		FaceBookMsg += sSummary.getDiveTime(true);  

		FaceBookMsg += "&surface_time=";
		FaceBookMsg += sSummary.getSurfaceTime(true);  

		FaceBookMsg += "&total_time=";
		FaceBookMsg += sSummary.getTotalTime(true);  

		FaceBookMsg += "&max_depth=";
		// Values are formatted without units (false), and the unit text is appended separately, as
		// for depth here and the C or F suffix below.
		FaceBookMsg += Global.diveHandler.ShowDepth_0_01m_String(sSummary.wMaxDepth, false);
		FaceBookMsg += Global.diveHandler.ShowDepthUnit();
		FaceBookMsg += "&max_temp=";
		FaceBookMsg += Global.diveHandler.ShowTemp_0_1C_String(sSummary.siMaxTemp, false);
		if(Global.settings.getTemperatureUnit() == false)
			FaceBookMsg += String.format("C");
		else
			FaceBookMsg += String.format("F");

		FaceBookMsg += "&min_temp=";
		FaceBookMsg += Global.diveHandler.ShowTemp_0_1C_String(sSummary.siMinTemp, false);
		if(Global.settings.getTemperatureUnit() == false)
			FaceBookMsg += String.format("C");
		else
			FaceBookMsg += String.format("F");
		
		FaceBookMsg += String.format("&tot_kcal=");
		FaceBookMsg += Global.diveHandler.ShowCalorie_0_001_String(sSummary.dwCalorie);

		FaceBookMsg += "&max_hr=";
		FaceBookMsg += Global.diveHandler.getMaxHR(sSummary.ucMaxHR);
		
		FaceBookMsg += "&min_hr=";
		FaceBookMsg += Global.diveHandler.getMinHR(sSummary.ucMinHR);

		FaceBookMsg += "&des=";
		// Single-argument URLEncoder.encode uses the platform default charset and turns spaces
		// into '+'; the other values are appended without encoding.
		FaceBookMsg += URLEncoder.encode(strRemark);
    }

    /**
     * Restores the '---' label texts and empties the remark; FaceBookMsg and the stored dive list
     * are left as they were.
     */
    public void ClearLabelsValue()
    {
    	IDC_TOTTIME_VAL.setText("---");
    	IDC_MAXDEPTH_VAL.setText("---");
    	IDC_MAXTEMP_VAL.setText("---");
    	IDC_MINTEMP_VAL.setText("---");
    	IDC_TOTKCAL_VAL.setText("---");
    	IDC_MINHR_VAL.setText("---");
    	IDC_MAXHR_VAL.setText("---");
		sDiveNote.setText("");
		sDiveNote.setCaretPosition(0);
		sDiveNote.setCaretColor(Color.BLACK);
    }
    
    /**
     * Empties the three series and sets domainEnd to 0, which collapses the time axis to zero width.
     */
    public void ClearGraphCurves()
    {
    	HRSeries = new TimeSeries("Heart Rate");
		DepthSeries = new TimeSeries("Depth");	
		TempSeries = new TimeSeries("Temperature");	

    	long time=0;
        long basetime=0;
		Date d = new Date(0);

		domainEnd = time;
		TimeSeriesCollection dataset1 = new TimeSeriesCollection();
		dataset1.addSeries(HRSeries);
		
		TimeSeriesCollection dataset2 = new TimeSeriesCollection();
		dataset2.addSeries(DepthSeries);
		
		TimeSeriesCollection dataset3 = new TimeSeriesCollection();
		dataset3.addSeries(TempSeries);
		
        HRDataset = (XYDataset) dataset1;
        DepthDataset = (XYDataset) dataset2;
        TempDataset = (XYDataset) dataset3;
        
        // A lower bound just below zero keeps the range non-empty when domainEnd is 0, because a
        // value axis rejects a range whose length is not positive.
        plot.getDomainAxis().setRange(-0.000001, domainEnd);
		DateAxis axis = (DateAxis) plot.getDomainAxis();
		SimpleDateFormat isoFormat = new SimpleDateFormat("mm''ss ");
		axis.setDateFormatOverride(isoFormat);
    }
    
    /**
     * Returns the remark stored for dive index, or an empty string when the file is missing or
     * empty or any read fails. It finds the file the way SaveNoteRecord does, reads all of it,
     * takes bytes index*512 to (index+1)*512, and cuts the UTF-16LE text at the first all-zero
     * character pair. It also overwrites the stored list and index.
     */
    private String ShowRemark(ArrayList<tagDive> DiveList, int index)
    {
    	individualGraphDiveList = DiveList;
    	individualDiveListIndex = index;
    	
    	byte[] buffer = new byte[512];
    	
		//Get File Name, Eg: Trip Date:JUNE 07 2019 Time=22:00:01, then dive note file name is 20190607220001.note
		tagSummary sFirstSummary = Global.diveHandler.pdiveList.get(0).sSummary;

		String strYear;
		String strMonth;
		String strDay;
		String strHour;
		String strMinute;
		String strSecond;
		
		strYear = String.format("%04d", sFirstSummary.SttYY+2000);
		strMonth = String.format("%02d", sFirstSummary.SttMM);
		strDay = String.format("%02d", sFirstSummary.SttDD);
		strHour = String.format("%02d", sFirstSummary.Stthh);
		strMinute = String.format("%02d", sFirstSummary.Sttmm);
		strSecond = String.format("%02d", sFirstSummary.Sttss);
		
		String strDiveNotePath = Global.settings.getWorkoutUserPath(true) +
				File.separatorChar + strYear + 
				File.separatorChar + strMonth + File.separatorChar;
		
		String strDiveNoteName = strDiveNotePath + strYear + strMonth + strDay + strHour + strMinute + strSecond + ".note";
		File DiveNoteFile = new File(strDiveNoteName);
		
		// The fallback name is used only when the picked file's name contains the trip's yyyyMMdd
		// date; otherwise the missing dated note stays selected and the remark is empty.
		if(!DiveNoteFile.exists() && Global.filePickerSelectedFile != null)
		{
			strDiveNoteName = Global.filePickerSelectedFile.replace(".dive", ".note");
			String SameDateFile = strYear + strMonth + strDay;
			
			int StartPos = Global.filePickerSelectedFile.lastIndexOf(File.separatorChar);
			String FileNameWithNoPath = Global.filePickerSelectedFile.substring(StartPos+1, Global.filePickerSelectedFile.length());
			if(FileNameWithNoPath.contains(SameDateFile) == true)
			{
				DiveNoteFile = new File(strDiveNoteName);
			}			
		}
		
		if(DiveNoteFile.exists())
		{
			try
			{
				FileInputStream DiveNoteStream = new FileInputStream(DiveNoteFile);
				// A zero-length note gives an empty remark without reading.
				if(DiveNoteStream.available() == 0)
					return "";
				
				byte[] FileContent = new byte[DiveNoteStream.available()];
				DiveNoteStream.read(FileContent);
				DiveNoteStream.close();
				
				// copyOfRange pads with zeros when the slot runs past the end of the file, so a
				// short file reads as empty remarks. A start offset beyond the file length throws,
				// and the catch turns that into an empty string.
				buffer = Arrays.copyOfRange(FileContent, index*512, (index+1)*512);
				int strLen = 0;
				// strLen is the index of the first zero pair; if none of the 256 pairs is zero it
				// stays 0 and the remark reads as empty. Bytes 48 00 69 00 00 00, for example,
				// give strLen 2 and the text "Hi".
				for(int i=0; i<256; i++)
				{
					if(buffer[2*i] == 0 && buffer[2*i+1] == 0)
					{
						strLen = i;
						break;
					}
				}
				System.out.println("Strlen: " + strLen);
				
				
				// Decodes all 512 bytes, then keeps the first strLen characters.
				String strBuffer = new String(buffer, "UTF-16LE");
				String strDisplayText = strBuffer.substring(0, strLen);
				
				return strDisplayText;
			}
			catch(Exception e)
			{
				
			}
		}
    	
    	return "";
    }
    /**
     * UpdateCurve refills the three datasets, and each goes at its own index with a fresh
     * renderer, a colour and a fitted axis range. The user's graph settings show or hide the
     * temperature and heart-rate layers, and an invisible area layer at index Dummy carries the
     * combined tooltip. The domain ends set from 0 to domainEnd with panning off, which discards
     * any zoom.
     */
    public void UpdateGraphCurves(ArrayList<tagDive> pdiveList, int index) 
    {
    	individualGraphDiveList = pdiveList;
    	individualDiveListIndex = index;
    	
	    boolean autoSort = false;
	    boolean allowDuplicateXValues = false;
	    int axisNumber = DepthAxisNumber;

    	UpdateCurve(pdiveList, index);
    	// DepthDataset is still null only when neither UpdateCurve nor ClearGraphCurves has ever
    	// filled it, and then nothing is drawn.
    	if(DepthDataset == null)
    		return;

    	//Assign the TimeSeriesCollection to Depth  
    	if(axisNumber == DepthAxisNumber)
    	{
    		firstDataset = DepthDataset;
    	}

    	// Each call installs a fresh StandardXYItemRenderer, so renderer state from a previous
    	// dive, such as visibility or tooltip generators, does not carry over.
    	plot.setDataset(DepthAxisNumber, DepthDataset);
    	plot.mapDatasetToRangeAxis(DepthAxisNumber, new Integer(axisNumber)); 
    	plot.setRenderer(DepthAxisNumber, new StandardXYItemRenderer());
    	plot.getRenderer(DepthAxisNumber).setSeriesStroke(0, new BasicStroke(1.5f));
    	plot.getRenderer(DepthAxisNumber).setSeriesPaint(0, Color.blue);
    	// Setting the depth range also stores `highestValue` through getHighestHigh. The tooltip layer
    	// below reads that value, so this step must come first.
    	Depthaxis.setRange((int)getLowestLow(DepthDataset, DepthAxisNumber),(int)getHighestHigh(DepthDataset, DepthAxisNumber));
    	// Depth example: samples from 0 to 23.4 give bounds of 0 and ceil(2.34)*10 = 30, so the
    	// inverted axis runs from 0 to 30 with whole-number ticks.
    	Depthaxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
    	axisNumber++;

    	//Assign the TimeSeriesCollection to Temperature
    	if(Global.settings.getDiverMasterGraphData(PreferenceSettings.DiverMasterGraphData.INDIVIDUAL_TEMPERATURE))
    	{
    		System.out.println("Plot" + PreferenceSettings.DiverMasterGraphData.INDIVIDUAL_TEMPERATURE + true);
    	}
    	
    	if(axisNumber == DepthAxisNumber)
    	{
    		firstDataset = TempDataset;
    	}
    	plot.setDataset(TempAxisNumber, TempDataset);
    	plot.mapDatasetToRangeAxis(TempAxisNumber, axisNumber); 
    	plot.setRenderer(TempAxisNumber, new StandardXYItemRenderer());
    	plot.getRenderer(TempAxisNumber).setSeriesStroke(0, new BasicStroke(1.5f));
    	plot.getRenderer(TempAxisNumber).setSeriesPaint(0, Color.GREEN);
    	// getLowestLow and getHighestHigh pad temperature by half a degree, but the int casts drop
    	// the padding: 18.3 to 24.1 gives 17.5 and 25.5, set as 17 to 25.
    	Tempaxis.setRange((int)getLowestLow(TempDataset, TempAxisNumber),(int)getHighestHigh(TempDataset, TempAxisNumber));
    	Tempaxis.setStandardTickUnits(NumberAxis.createStandardTickUnits());
    	axisNumber++;
    	
    	// The temperature layer is always added; the setting only toggles whether its series and
    	// axis are visible.
    	if(!Global.settings.getDiverMasterGraphData(PreferenceSettings.DiverMasterGraphData.INDIVIDUAL_TEMPERATURE))
    	{
    		plot.getRendererForDataset(TempDataset).setSeriesVisible(0, false);
    		plot.getRangeAxis(TempAxisNumber).setVisible(false);
    	}
    	else
    	{
    		plot.getRendererForDataset(TempDataset).setSeriesVisible(0, true);
    		plot.getRangeAxis(TempAxisNumber).setVisible(true);
    	}

    	//Assign the TimeSeriesCollection to Heart Rate
    	if(Global.settings.getDiverMasterGraphData(PreferenceSettings.DiverMasterGraphData.INDIVIDUAL_HEARTRATE))
    	{
    		System.out.println("Plot" + PreferenceSettings.DiverMasterGraphData.INDIVIDUAL_HEARTRATE + true);
    	}
    	
    	if(axisNumber == DepthAxisNumber)
    	{
    		firstDataset = HRDataset;
    	}
    	plot.setDataset(HRAxisNumber, HRDataset);
    	plot.mapDatasetToRangeAxis(HRAxisNumber,HRAxisNumber); 
    	plot.setRenderer(HRAxisNumber, new StandardXYItemRenderer());
    	plot.getRenderer(HRAxisNumber).setSeriesStroke(0, new BasicStroke(1.5f));
    	plot.getRenderer(HRAxisNumber).setSeriesPaint(0, Color.red);
    	// Heart-rate bounds keep their fractions: 72 to 135 BPM gives 60 to 150. Null samples
    	// count as 0 in both helpers, so a dive with any missing reading starts this axis at -10.
    	HRaxis.setRange(getLowestLow(HRDataset, HRAxisNumber),getHighestHigh(HRDataset, HRAxisNumber));
    	HRaxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
    	axisNumber++;
    	
    	if(!Global.settings.getDiverMasterGraphData(PreferenceSettings.DiverMasterGraphData.INDIVIDUAL_HEARTRATE))
    	{
    		plot.getRendererForDataset(HRDataset).setSeriesVisible(0, false);
    		plot.getRangeAxis(HRAxisNumber).setVisible(false);
    	}
    	else
    	{
    		plot.getRendererForDataset(HRDataset).setSeriesVisible(0, true);
    		plot.getRangeAxis(HRAxisNumber).setVisible(true);
    	}
    	getHighestHigh(firstDataset,Dummy);  

    	// Besides building the layer, this moves domainEnd to the last sample time, which the domain
    	// range at the end uses.
    	XYDataset datasetDummy = createDummyDataset("", pdiveList, 0, index);
    	
    	// An area renderer fills down from each point, giving the hover area that the combined
    	// tooltip is attached to.
    	plot.setDataset(Dummy, datasetDummy);
    	plot.mapDatasetToRangeAxis(axisNumber, new Integer(Dummy)); 
		plot.setRenderer(Dummy, new XYAreaRenderer());
		// The tooltip is installed only when the saved trace setting is on, matching the state of
		// the show-data button.
		if(Global.settings.getIndividualTraceAxis())
		{
			generateCommonToolTip(plot, Dummy, individualDiveListIndex);
		}
		
		plot.getRenderer(Dummy).setSeriesStroke(0, new BasicStroke(0.001f));
		// Alpha 0 makes the area invisible and the near-zero stroke keeps its outline negligible,
		// so only its tooltips show.
		plot.getRenderer(Dummy).setSeriesPaint(0, new Color(0,0,255,0));
    	
    	plot.getDomainAxis().setRange(-0.000001, domainEnd);
		plot.setDomainPannable(false);
    	
		System.out.println("UpdateGraphCurves finished.");
    }

    /**
     * Rebuilds the three series from the samples of dive `index` and sets the time axis to their
     * length. An index past the end returns before the datasets are replaced, and an empty list
     * leaves them unchanged; in both cases the axis is set from the current domainEnd.
     */
    private void UpdateCurve(ArrayList<tagDive> pdiveList, int index)
    {
    	HRSeries = new TimeSeries("Heart Rate");
		DepthSeries = new TimeSeries("Depth");	
		TempSeries = new TimeSeries("Temperature");	

    	long time=0;
        long basetime=0;
		Date d = new Date(0);
        
    	if(!pdiveList.isEmpty())
    	{
    		if(index > pdiveList.size() - 1)
    			return;
    		
    		time = 0;
    		basetime = 0;

    		int diveLogCount = pdiveList.get(index).parr_DiveLogList.size();
	    	ArrayList<tagDiveLog> tagdivelog = pdiveList.get(index).parr_DiveLogList;
	    	
	    	tagDive tagdive = pdiveList.get(index);

	    	// Spacing follows the sample rate decoded from the dive's ucFlag: sample i sits at
	    	// rate × i × 1000 ms, so with a rate of 2, sample 10 is at 20 000 ms.
	    	int SampleRate = Global.diveHandler.GetDiveSampleTime(tagdive.sSummary.ucFlag);
	    	for(int i = 0; i < diveLogCount; i++)
			{
				time = basetime + SampleRate * i * 1000;
				d.setTime(time);
				try
				{
					// A heart rate of 0 is stored as null, which breaks the line instead of
					// dropping it to zero.
					if((short)(tagdivelog.get(i).ucHR & 0xFF) != 0)
					{
						// The 0xFF mask keeps only the low eight bits, so readings lie between 0
						// and 255.
						HRSeries.add(new Second(d), (short)(tagdivelog.get(i).ucHR & 0xFF));
					}
					else
					{
						HRSeries.add(new Second(d), null);
					}
					
					// With a sample rate of 0 every sample maps to second 0, so only the first one
					// is plotted and domainEnd stays 0.
					DepthSeries.add(new Second(d), Global.diveHandler.GetDepth(tagdivelog.get(i).wDepth));
					TempSeries.add(new Second(d), Global.diveHandler.GetTemp(tagdivelog.get(i).siTemp));
				}
				catch(Exception ex)
				{
					// samples falling into an already used time period are skipped
				}
			}
	    	
			// domainEnd holds the time of the last sample. Zoom, fit and the domain range all use it as
			// the right edge.
			domainEnd = time;
			TimeSeriesCollection dataset1 = new TimeSeriesCollection();
			dataset1.addSeries(HRSeries);
			
			TimeSeriesCollection dataset2 = new TimeSeriesCollection();
			dataset2.addSeries(DepthSeries);
			
			TimeSeriesCollection dataset3 = new TimeSeriesCollection();
			dataset3.addSeries(TempSeries);
			
	        HRDataset = (XYDataset) dataset1;
	        DepthDataset = (XYDataset) dataset2;
	        TempDataset = (XYDataset) dataset3;
    	}

        plot.getDomainAxis().setRange(-0.000001, domainEnd);
		DateAxis axis = (DateAxis) plot.getDomainAxis();
		SimpleDateFormat isoFormat;
		// Runs longer than an hour get an hours field: 3 700 000 ms is 3700 s, formatted as
		// 01:01'40.
		if((domainEnd/1000) > 3600)
			isoFormat = new SimpleDateFormat("HH:mm''ss ");
		else
			isoFormat = new SimpleDateFormat("mm''ss ");
		// GMT keeps times counted from 0 free of the local offset, so time 0 prints as 00'00.
		isoFormat.setTimeZone(TimeZone.getTimeZone("GMT+0:00"));
		axis.setDateFormatOverride(isoFormat);
    }
    
    private XYDataset InitDataset()
    {
        TimeSeries s1 = new TimeSeries("Depth");

        Date d = new Date();
        Calendar calendar = Calendar.getInstance();
        long lsecond = calendar.get(Calendar.SECOND) + 1000;

        for(int i=0;i<6;i++)
        {
        	lsecond = lsecond + i*lsecond;
			if(lsecond > 0)
			{
				d.setTime(lsecond);
				try
				{
					s1.add(new Second(d), i+2);
				}
				catch(Exception e)
				{
					
				}
			}
        }
        
        TimeSeriesCollection dataset = new TimeSeriesCollection();
        dataset.addSeries(s1);
    	return dataset;
    }

    private XYDataset createHeartRateDataset()
    {
        TimeSeries s2 = new TimeSeries("HR");
        
        Date d = new Date();
        
        for(int i= 0;i<5;i++)
        {
			d.setTime(i*2);
			try
			{
				s2.add(new Second(d), 120+i);
			}
			catch(Exception e)
			{
				
			}
        }
        
        TimeSeriesCollection dataset = new TimeSeriesCollection();
        dataset.addSeries(s2);
    	return dataset;
    }
    
    @SuppressWarnings("deprecation")
	private class RepaintTask extends TimerTask {
        public RepaintTask() {
        }

        @Override
        public void run() {
        }
    } 
    
    /**
     * Scans series 0 for its minimum, counting NaN (null values) as 0, and rounds it down per
     * axis. Temperature floors and then subtracts 0.5 when above 0.5; depth floors to a multiple
     * of 10; heart rate floors to a multiple of 10 and subtracts 10 more. An empty series gives 0
     * before rounding; depth 3.7 gives 0 and heart rate 72 gives 60.
     */
    private double getLowestLow(XYDataset dataset, int axisNumber) 
    {
    	double lowest = 9999;
	
    	if(dataset.getItemCount(0) ==0)
    	{
   		 	lowest = 0;
    	}
    	
    	for(int i=0; i<dataset.getItemCount(0); i++) 
    	{
        	double low;
            double compareValue = dataset.getYValue(0,i);
            if(Double.isNaN(compareValue))
            {
            	low = 0;
            }
            else
            {
            	low = compareValue;
            }
            
            if (lowest > low) 
                lowest = low;
    	}
    	// Negative temperatures are returned without rounding.
    	if(axisNumber == TempAxisNumber)
    	{
        	if(lowest >= 0.0)
        	{
        		lowest = Math.floor(lowest);
        		if(lowest > 0.5)
        			lowest = lowest - 0.5;
        	}
    	}
    	else if(axisNumber == DepthAxisNumber)
    	{
    		lowest = Math.floor(lowest/10)*10;
    	}
    	else if(axisNumber == HRAxisNumber)
    	{
    		lowest = Math.floor(lowest/10)*10 - 10;
    	}
    	return lowest;
    }    
    
    /**
     * Mirrors getLowestLow for the maximum. Temperature ceils and then adds 0.5; depth ceils to a
     * multiple of 10 and also stores the result in highestValue; heart rate ceils to a multiple of
     * 10 and adds 10. Depth 23.4 gives 30 and heart rate 135 gives 150; only the depth branch
     * changes a field, and createDummyDataset reads that field.
     */
    private double getHighestHigh(XYDataset dataset, int axisNumber) 
    {    	 
        double highest = -9999;
    	if(dataset.getItemCount(0) ==0)
   		 	highest = 0;
        for(int i=0; i<dataset.getItemCount(0); i++) 
        {     
        	double high;
            double compareValue = dataset.getYValue(0,i);
            if(Double.isNaN(compareValue))
            {
            	high = 0;
            }
            else
            {
            	high = compareValue;
            }         
            if (highest < high) 
                highest = high;
        }

    	if(axisNumber == TempAxisNumber)
    	{
        	if(highest >= 0.0)
        	{
        		 highest = Math.ceil(highest);
                 highest = highest + 0.5;
        	}
    	}
    	else if(axisNumber == DepthAxisNumber)
    	{
            // A negative maximum is multiplied by zero, which gives an upper bound of zero.
            if(highest>= 0.0)
           	 	highest = Math.ceil(highest/10)*10;
           else
           	 	highest *= 0.0;
        
    		highestValue=(int)highest;
            
    	}
    	else if(axisNumber == HRAxisNumber)
    	{
    		highest = Math.ceil(highest/10)*10 + 10;
    	}
    	
        return highest; 
    }       
    /**
     * Replaces the renderer's base generator with one that returns null for every item, so no
     * tooltip appears. A renderer must already exist at axisNumber.
     */
    private void disableCommonToolTip(XYPlot plot, int axisNumber)
    {
    	plot.getRenderer(axisNumber).setBaseToolTipGenerator(
    			new StandardXYToolTipGenerator() { 
    				public String generateToolTip(XYDataset dataset, int series, int item) { 
    					String toolTip = null;
    					return toolTip; 
    				}
    	 
    				}
    		);
    }
    
    /**
     * Installs a generator that ignores the hovered dataset and uses the item number as a sample
     * index into dive individualDiveListIndex of Global.diveHandler.pdiveList. It builds an HTML
     * table with depth, optional temperature and heart-rate rows, and the one-based dive number.
     * The field is read at hover time, so later index changes apply without reinstalling.
     */
    private void generateCommonToolTip(XYPlot plot, int axisNumber, int index)
    {
    	individualDiveListIndex = index;
    	
		plot.getRenderer(axisNumber).setBaseToolTipGenerator(
				new StandardXYToolTipGenerator() { 
					public String generateToolTip(XYDataset dataset, int series, int item) { 
				    	int i=0;
						int j=0;
						int k=1;
				        String strDepth = "";
				        String strDepthUnit = "";
				        String strTemp = "";
				        String strTempUnit = "";
				        String toolTip = "";
				        short HR = 0;

						if(Global.diveHandler.pdiveList.isEmpty())
							return "";

						int diveLogCount = Global.diveHandler.pdiveList.size();

					    // Item numbers line up with samples because the invisible layer is built
					    // from the same sample list with the same spacing.
					    int s1=item;

					    strDepth = String.format("%2.2f", Global.diveHandler.GetDepth(Global.diveHandler.pdiveList.get(individualDiveListIndex).parr_DiveLogList.get(s1).wDepth));
					    strDepthUnit = Global.diveHandler.ShowDepthUnit();
					    
					    strTemp = String.format("%2.1f", Global.diveHandler.GetTemp(Global.diveHandler.pdiveList.get(individualDiveListIndex).parr_DiveLogList.get(s1).siTemp));
					    strTempUnit = Global.diveHandler.ShowTempUnit();
					    
					    // Uses the same 0 to 255 mask as the plotted curve; a reading of 0 shows
					    // as 0 here even though the curve has a gap there.
					    HR = (short)(Global.diveHandler.pdiveList.get(individualDiveListIndex).parr_DiveLogList.get(s1).ucHR & 0xFF);
				    
						toolTip = "<html><table>";
						toolTip += "<tr><td>" + strDepth + "</td><td>" + strDepthUnit + " </td></tr>";
						// The temperature and heart-rate rows follow the same settings that show
						// or hide their curves.
						if(Global.settings.getDiverMasterGraphData(PreferenceSettings.DiverMasterGraphData.INDIVIDUAL_TEMPERATURE))
						{
							toolTip += "<tr><td>" + strTemp + "</td><td>" + strTempUnit + " </td></tr>";
						}
						
						if(Global.settings.getDiverMasterGraphData(PreferenceSettings.DiverMasterGraphData.INDIVIDUAL_HEARTRATE))
						{
							toolTip += "<tr><td>" + HR + "</td><td>" + " BPM</td></tr>";
						}
						
						toolTip += "<tr><td>" + (individualDiveListIndex + 1) + "</td><td>" + " dive</td></tr>";
						toolTip += "</table></html>";
					    
						return toolTip;
					}
		 
					}
			);
    }
    
    /**
     * Keeps the middle half of the current domain range, so 0 to 60 000 ms becomes 15 000 to 45
     * 000. Panning is switched on so the narrowed window can be moved.
     */
    private void ZoomIn()
    {
    	ZoomInIndex++;
    	
    	chartPanel.setRangeZoomable(false);
    	chartPanel.setDomainZoomable(true);
    	chartPanel.setMouseZoomable(false);
    	
    	double lowerPercentage = 0.25;
	    double upperPercentage = 0.75;
	    plot.getDomainAxis().zoomRange(lowerPercentage, upperPercentage);
		plot.setDomainPannable(true);
    }
    
    /**
     * Undoes one ZoomIn step: zoomRange(-0.5, 1.5) doubles the width around the same centre, so 15
     * 000 to 45 000 returns to 0 to 60 000. With no zoom active, pressing it just resets to the
     * full range.
     */
    private void ZoomOut()
    {
    	chartPanel.setRangeZoomable(false);
    	chartPanel.setDomainZoomable(true);
    	chartPanel.setMouseZoomable(false);
    	if(ZoomInIndex > 0)
    		ZoomInIndex--;
    	
    	// When the last zoom step is undone, the axis snaps back to the full run, 0 to domainEnd, and
    	// panning is switched off.
    	if(ZoomInIndex == 0)
    	{
	    	plot.getDomainAxis().setRange(-0.000001, domainEnd);
			plot.setDomainPannable(false);
    	}
    	else
    	{
	    	double lowerPercentage = -0.5;
		    double upperPercentage = 1.5;
		    plot.getDomainAxis().zoomRange(lowerPercentage, upperPercentage);
			plot.setDomainPannable(true);
    	}
    }

    /**
     * Resets the zoom count and shows the whole dive again, the same end state as the last ZoomOut
     * step.
     */
    private void FitToWindow()
    {
    	ZoomInIndex = 0;
		plot.getDomainAxis().setRange(-0.000001, domainEnd);
		plot.setDomainPannable(false);
    }

    /**
     * Builds one point per sample of dive `index`, all at 1.5 × `highestValue`; for example, a 30 m
     * depth axis gives 45. Spacing uses the sample rate of dive `index`, as its curves do.
     */
    private XYDataset createDummyDataset(String name, ArrayList<tagDive> diveList, long start, int index) 
    {
        TimeSeries series = new TimeSeries(name);
        
        Date d = new Date();
        
        long basetime = 0;
        long time = 0;
    	int SampleRate = Global.diveHandler.GetDiveSampleTime(diveList.get(index).sSummary.ucFlag);
        
    	basetime = time;
    	for(int j=0; j< diveList.get(index).parr_DiveLogList.size(); j++)
    	{
    		time = basetime + SampleRate*j*1000;
    		long elapsedTime = time;
    		
    		d.setTime(elapsedTime);
    		// domainEnd is left at the last sample time, or unchanged when the dive has no
    		// samples.
    		domainEnd =elapsedTime;
			try
			{
				// highestValue must already hold the depth bound from UpdateGraphCurves; before
				// any dive it is 0, which puts every point at 0.
				series.add(new Second(d), highestValue * 1.5);
			}
			catch(Exception e)
			{
				
			}
    	}
    	
        TimeSeriesCollection dataset = new TimeSeriesCollection();
        dataset.addSeries(series);
    
        return dataset;
    }   
	/**
	 * Clearing the list makes the share buttons inert, keeps the trace button away from the
	 * renderers and makes ReloadAll clear instead of redraw; the chart keeps showing its last
	 * data.
	 */
	public void ClearDiveList()
	{
		individualGraphDiveList = null;
		
	}

	/**
	 * Rebuilds the depth and temperature axes so their labels follow the current unit settings,
	 * then redraws the stored dive or clears the view. The heart-rate axis keeps its unit-free
	 * label. The axes must be replaced first, because UpdateGraphCurves sets ranges on the
	 * Depthaxis and Tempaxis fields.
	 */
	public void ReloadAll()
	{
		String DepthAxisLabel;
		if(!Global.settings.getDepthUnit())
			DepthAxisLabel = "Depth (m)";
		else
			DepthAxisLabel = "Depth (ft)";
		Depthaxis = new NumberAxis(DepthAxisLabel);
		Depthaxis.setAutoRangeIncludesZero(true);
		Depthaxis.setLabelPaint(Color.blue);
		Depthaxis.setTickLabelPaint(Color.blue);
		Depthaxis.setInverted(true);
		plot.setRangeAxis(DepthAxisNumber, Depthaxis);
		
		String TempAxisLabel;
		if(!Global.settings.getTemperatureUnit())
			TempAxisLabel = "Temperature (\u2103)";
		else
			TempAxisLabel = "Temperature (\u2109)";
		Tempaxis = new NumberAxis(TempAxisLabel);
		Tempaxis.setAutoRangeIncludesZero(false);
		Tempaxis.setLabelPaint(Color.GREEN);
		Tempaxis.setTickLabelPaint(Color.GREEN);
		plot.setRangeAxis(TempAxisNumber, Tempaxis);

		if(individualGraphDiveList != null)
		{
			UpdateLabelsValue(individualGraphDiveList, individualDiveListIndex);
			UpdateGraphCurves(individualGraphDiveList, individualDiveListIndex);
		}
		else
		{
			ClearLabelsValue();
			ClearGraphCurves();
		}
	}
    
    /**
     * Maps 0 to 9 to the characters '0' to '9' and 10 to 15 to 'A' to 'F'; 10 gives 'A'.
     */
    private static char toHex(int ch) 
    {
    	return (char)(ch < 10? '0' + ch : 'A' + ch - 10);
	}
	
	/**
	 * Characters above 128 and those in the list, such as space, '&' and '=', need escaping; all
	 * others pass through unchanged.
	 */
	private static boolean isUnsafe(char ch) 
	{
		if (ch > 128 || ch < 0)
			return true;
		return " %$&+,/:;=?@<>#%".indexOf(ch) >= 0;
	}
		
	/**
	 * Percent-escapes each unsafe character as its code split into two hex digits: space (32)
	 * becomes %20 and '&' (38) becomes %26.
	 */
	public static String encodeURIcomponent(String s) 
	{
		StringBuilder o = new StringBuilder();
		for (char ch : s.toCharArray()) 
		{
			if (isUnsafe(ch)) 
			{
				o.append('%');
				o.append(toHex(ch / 16));
				o.append(toHex(ch % 16));
			} 
			else o.append(ch);
			
		}
		return o.toString();
	}
	
	/**
	 * Refuses any insert that would bring the length to maxChars or more. The whole inserted
	 * string is refused rather than cut, so an oversized paste adds nothing; with maxChars 256 the
	 * text holds at most 255 characters, and null inserts are ignored.
	 */
	public class MaxLengthTextDocument extends PlainDocument 
	{
		/**
		 * Stays 0 until set from outside, and while it is 0 every insert is refused.
		 */
		private int maxChars;
		
		public void insertString(int offs, String str, AttributeSet a) throws BadLocationException 
	    {
	        if (str == null) 
	        {
	            return; 
	        }
	        
	        if ((getLength() + str.length()) < maxChars) 
	        {
	            super.insertString(offs, str, a);
	        }
	    }
	}

}
