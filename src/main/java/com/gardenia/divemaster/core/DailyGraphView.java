/*
 * Shows one day of dives as a statistics column beside a JFreeChart time chart that plots depth,
 * temperature and heart rate on three range axes of one XYPlot. The constructor builds both
 * halves, and CreateChartPanel must run first because every later method uses plot, the axes and
 * chartPanel. A caller passes a dive list to UpdateLabelsValue, which fills the labels from the
 * summary Global.diveHandler computes. It also passes the list to UpdateGraphCurves, which lays
 * the dives end to end from time 0, sets axis ranges and adds a transparent dataset at index Dummy
 * that carries a combined tooltip. A double click, read back after the next finished drawing,
 * turns the crosshair time into a dive index that selects a row in Global.summaryTable and redraws
 * Global.individualGraphView.
 */
package com.gardenia.divemaster.core;

import com.gardenia.divemaster.divedata.tagDailySummary;
import com.gardenia.divemaster.divedata.tagDive;
import com.gardenia.divemaster.divedata.tagDiveLog;
import com.gardenia.gpsmaster.Preference.PreferenceSettings;

import java.awt.BasicStroke;
import java.awt.Color;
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
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.Timer;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartMouseEvent;
import org.jfree.chart.ChartMouseListener;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.StandardChartTheme;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.event.ChartProgressEvent;
import org.jfree.chart.event.ChartProgressListener;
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
 * The panel puts the statistics column in grid column 0 and the chart container in column 1; its
 * ComponentListener callbacks are empty.
 */
public class DailyGraphView extends JPanel implements ComponentListener {
	JPanel titlePanel;
	JPanel textPanel;
	ChartPanel chartPanel;
	JPanel chartContainer;
	JPanel chartIconPanel;
	/**
	 * Value labels, one per statistic, written by UpdateLabelsValue and reset to "---" by
	 * ClearLabelsValue.
	 */
	JLabel IDC_TOTDIVES_VAL;
	JLabel IDC_TOTTIME_VAL;
	JLabel IDC_TOTDIVETIME_VAL;
	JLabel IDC_TOTSURTIME_VAL;
	JLabel IDC_AVGDIVETIME_VAL;
	JLabel IDC_MAXDIVETIME_VAL;
	JLabel IDC_MAXDEPTH_VAL;
	JLabel IDC_AVGDEPTH_VAL;
	JLabel IDC_MAXTEMP_VAL;
	JLabel IDC_MINTEMP_VAL;
	JLabel IDC_TOTKCAL_VAL;
	JLabel IDC_MINHR_VAL;
	JLabel IDC_MAXHR_VAL;
	
	/**
	 * Rebuilt by UpdateCurve and ClearGraphCurves; the double-click handler looks times up in
	 * them, so they must hold the same samples as the plotted datasets.
	 */
	TimeSeries HRSeries, DepthSeries, TempSeries;
	/**
	 * Each of these datasets wraps exactly one series; firstDataset is the one whose maximum sets
	 * the height of the transparent tooltip area.
	 */
	XYDataset DepthDataset, TempDataset, HRDataset, firstDataset, Dummyset;

	JFreeChart chart;
	/**
	 * highestValue is written by every getHighestHigh call, truncated to int, and read by
	 * createDummyDataset.
	 */
	int counter, highestValue;

	/**
	 * These numbers serve both as plot range-axis and dataset indices and as the codes that pick a
	 * rounding rule in getLowestLow and getHighestHigh.
	 */
	static final int DepthAxisNumber = 0;
	static final int TempAxisNumber = 1;
	static final int HRAxisNumber = 2 ;
	
	StandardChartTheme standardChartTheme;
	
	String chartTitle = "";
	String xAxisLabel = "";
	String yAxisLabel = "Depth (m)";
	
	XYPlot plot;
	XYLineAndShapeRenderer LSrenderer;
	NumberAxis Depthaxis, Tempaxis, HRaxis;
	/**
	 * Upper bound of the time axis in milliseconds from time 0; the zoom-out reset and FitToWindow
	 * return to it.
	 */
	double domainEnd;
	/**
	 * Toggled by the show-data button and passed to setHorizontalAxisTrace; while true, mouse
	 * moves over the panel built by refresh repaint it.
	 */
	boolean bVerticalAxisTrace = false;
	/**
	 * Index of the transparent tooltip dataset and its renderer, and also the code for the Dummy
	 * rounding rule in getHighestHigh.
	 */
	int Dummy = 15;
	
	/**
	 * Last dive list given to UpdateLabelsValue or UpdateGraphCurves; it is null before any load
	 * and after ClearDiveList, and the double-click and show-data handlers check for that.
	 */
	private ArrayList<tagDive> dailyGraphDiveList;
	/**
	 * Count of zoom-in steps not yet undone by ZoomOut; FitToWindow sets it back to 0.
	 */
	int ZoomInIndex = 0;
	/**
	 * Set by the chart click listener on a double click and cleared by the progress listener after
	 * each finished drawing.
	 */
	boolean bDoubleClick = false;
	/**
	 * Series keys in the order depth, temperature, heart rate; UpdateCurve uses the same texts as
	 * literals.
	 */
	public String[] TimeSeriesTitle = {"Depth", "Temperature", "Heart Rate"};
	
	/**
	 * Both Create methods run before the layout code because they create textPanel and
	 * chartContainer, which are added here.
	 */
	public DailyGraphView(){
		CreateTextPanel();
		CreateChartPanel();

		this.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		
		c.fill		= GridBagConstraints.BOTH;
		c.gridx		= 0;
		c.gridy 	= 0;
		c.weighty 	= 1.0;
		c.anchor    = GridBagConstraints.WEST;
		// The statistics column gets a fixed 290-pixel width with weightx 0, so all extra width
		// goes to the chart container; its height comes from fill BOTH and weighty 1.
		textPanel.setPreferredSize( new Dimension(290, 0) );
		textPanel.setMinimumSize( new Dimension(290, 0) );		
		this.add(textPanel, c);
		
		c 			= new GridBagConstraints();
		c.gridx 	= 1;
		c.gridy 	= 0;
		c.weightx 	= 1.0;
		c.weighty   = 1.0;
		c.anchor    = GridBagConstraints.WEST;
		c.fill		= GridBagConstraints.BOTH;
		this.add(chartContainer,c);
		
		Font font	= new Font("Monospaced",Font.BOLD,15);
		// The title text comes from Global.resourceBundle under this key and is drawn above the
		// top edge in bold blue.
		Border customBorder2 = new TitledBorder(null, Global.resourceBundle.getString("SCREEN_DAILY_GRAPH"), TitledBorder.LEFT,TitledBorder.ABOVE_TOP, font, Color.blue);
		
		this.setBorder( customBorder2 );
		this.setVisible( true );
	}	
	
	Timer timer = new Timer();
	
	private GridBagConstraints gbc_1;
	private GridBagConstraints gbc_2;
	private GridBagConstraints gbc_3;
	private GridBagConstraints gbc_4;

	/**
	 * Replaces every child of this panel with a new ChartPanel over the same chart. The override
	 * makes a restore-bounds request rebuild the panel through this method instead of running the
	 * ChartPanel auto-range, and each call adds this panel again as its own component listener.
	 */
	private void refresh() {
		this.removeAll();
		chartPanel = new ChartPanel(chart) {
			@Override public void restoreAutoBounds() {		
				DailyGraphView.this.refresh();
			}
		};
		// Here the horizontal trace is on and the vertical trace off regardless of the saved
		// setting, and range zoom and the popup menu are turned off.
		chartPanel.setHorizontalAxisTrace(true);
		chartPanel.setVerticalAxisTrace(false);
		chartPanel.setRangeZoomable(false);
		chartPanel.setPopupMenu(null);
		addComponentListener(this);
		
		chartPanel.addChartMouseListener( new ChartMouseListener(){
			@Override
			public void chartMouseClicked(ChartMouseEvent cme) {
			}

			@Override
			public void chartMouseMoved(ChartMouseEvent cme) {
				// Repainting on each move while the trace is on keeps the drawn trace line under
				// the pointer.
				if(bVerticalAxisTrace){
					chartPanel.repaint();
				}
			}
		});
		
		chartPanel.addMouseMotionListener(new MouseMotionListener() {
	        @Override
	        public void mouseDragged(MouseEvent e) {}

	        @Override
	        public void mouseMoved(MouseEvent e) {}
	    });
		
		chartPanel.addMouseListener(new MouseListener(){
			@Override
			public void mouseClicked(MouseEvent me) {
			}

			@Override
			public void mousePressed(MouseEvent me) {
			}

			@Override
			public void mouseReleased(MouseEvent me) {
			}

			@Override
			public void mouseEntered(MouseEvent me) {
			}

			@Override
			public void mouseExited(MouseEvent me) {
			}});
		
		chartPanel.addMouseWheelListener( new MouseWheelListener(){
			@Override
			public void mouseWheelMoved(MouseWheelEvent e) {
			}
		});
		
		add(chartPanel);
		
		chartPanel.setDisplayToolTips(true);
		// Prints the panel's initial tooltip delay to standard output.
		System.out.println("ToolTip delay =" + chartPanel.getInitialDelay());
	}
	/**
	 * Builds titlePanel as a light gray panel holding a bold "Daily" label.
	 */
	private void CreateTitlePanel() {
		titlePanel = new JPanel();
		titlePanel.setBackground(Color.LIGHT_GRAY);
		JLabel IDC_DAILY = new JLabel("Daily");
		IDC_DAILY.setFont(new Font("Monospaced",Font.BOLD,15));
		titlePanel.add(IDC_DAILY);
	}
	/**
	 * Builds the statistics column as a three-column grid: an icon in column 0 at the first row of
	 * each group, the caption in column 1 and a "---" value label in column 2. The row counter y
	 * advances once per statistic, giving rows 0 to 12, and a spacer takes row 13.
	 */
	private void CreateTextPanel() {
		GridBagLayout gbl_leftPanel = new GridBagLayout();
		// These arrays set minimum sizes and weights for the first columns and rows; the tiny last
		// weights send any extra space to column 1 and row 13, so the content stays at the top
		// left.
		gbl_leftPanel.columnWidths = new int[3];
		gbl_leftPanel.rowHeights = new int[4];
		gbl_leftPanel.columnWeights = new double[] {0.0, Double.MIN_VALUE};
		gbl_leftPanel.rowWeights = new double[] {0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE};
		textPanel = new JPanel(gbl_leftPanel);
		
		// Right inset of 20 for value labels on rows that continue a group, which have no top gap.
		final Insets col3Insets = new Insets(0, 0, 0, 20);
		
		int y = 0;
		//initial dive image
		ImageIcon diveIcon = new ImageIcon(getClass().getClassLoader().getResource("dive.png"));
		JLabel iconLabel = new JLabel();
    	iconLabel.setIcon(diveIcon);
    	
    	GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = y;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		// The first row of each group has a top inset of 10 and later rows in the group have 0,
		// which spaces the groups apart.
		gbc.insets = new Insets(10, 10, 0, 0);
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.NONE;
		textPanel.add(iconLabel, gbc);
		
		
		JLabel IDC_TOTDIVES = new JLabel("TOT NUMBER OF DIVES");
		gbc = new GridBagConstraints();
    	gbc.gridx = 1;
    	gbc.gridy = y;
    	gbc.gridwidth = 1;
    	gbc.gridheight = 1;
    	gbc.insets = new Insets(10, 10, 0, 10);
    	gbc.anchor = GridBagConstraints.WEST;
    	gbc.fill = GridBagConstraints.NONE;
    	textPanel.add(IDC_TOTDIVES, gbc);
    	
		IDC_TOTDIVES_VAL = new JLabel("---");
    	gbc = new GridBagConstraints();
    	gbc.gridx = 2;
    	gbc.gridy = y;
    	gbc.gridwidth = 1;
    	gbc.gridheight = 1;
    	gbc.insets = new Insets(10, 0, 0, 20);
    	gbc.anchor = GridBagConstraints.WEST;
    	gbc.fill = GridBagConstraints.NONE;
    	textPanel.add(IDC_TOTDIVES_VAL, gbc);
    	y++;
    	
    	//initial time image
    	ImageIcon timeIcon = new ImageIcon(getClass().getClassLoader().getResource("time.png"));
    	JLabel timeIconLabel = new JLabel();
    	timeIconLabel.setIcon(timeIcon);
    	// The time icon sits at column 0 of the total-time row, centred, with the same 10-pixel
    	// top gap as the other group heads.
    	gbc_4 = new GridBagConstraints();
    	gbc_4.insets = new Insets(10, 10, 0, 0);
    	gbc_4.gridx = 0;
    	gbc_4.gridy = y;
    	gbc_4.gridwidth = 1;
    	gbc_4.gridheight = 1;
    	gbc_4.anchor = GridBagConstraints.CENTER;
    	gbc_4.fill = GridBagConstraints.NONE;
    	textPanel.add(timeIconLabel, gbc_4);
    	
		JLabel IDC_TOTTIME = new JLabel("TOTAL TIME");
		gbc_1 = new GridBagConstraints();
    	gbc_1.gridx = 1;
    	gbc_1.gridy = y;
    	gbc_1.gridwidth = 1;
    	gbc_1.gridheight = 1;
    	gbc_1.insets = new Insets(10, 10, 0, 10);
    	gbc_1.anchor = GridBagConstraints.WEST;
    	gbc_1.fill = GridBagConstraints.NONE;
    	textPanel.add(IDC_TOTTIME, gbc_1);
    	
    	IDC_TOTTIME_VAL = new JLabel("---");
    	gbc = new GridBagConstraints();
    	gbc.anchor = GridBagConstraints.WEST;
    	gbc.gridx = 2;
    	gbc.gridy = y;
    	gbc.gridwidth = 1;
    	gbc.gridheight = 1;
    	gbc.insets = new Insets(10, 0, 0, 0);
    	gbc.fill = GridBagConstraints.NONE;
    	textPanel.add(IDC_TOTTIME_VAL, gbc);
    	y++;
    	
    	JLabel IDC_TOTDIVETIME = new JLabel("TOTAL DIVE TIME");
    	gbc = new GridBagConstraints();
    	gbc.gridx = 1;
    	gbc.gridy = y;
    	gbc.gridwidth = 1;
    	gbc.gridheight = 1;
    	gbc.insets = new Insets(0, 10, 0, 10);
    	gbc.anchor = GridBagConstraints.WEST;
    	gbc.fill = GridBagConstraints.NONE;
    	textPanel.add(IDC_TOTDIVETIME, gbc);

    	IDC_TOTDIVETIME_VAL = new JLabel("---");
    	gbc = new GridBagConstraints();
    	gbc.gridx = 2;
    	gbc.gridy = y;
    	gbc.gridheight = 1;
    	gbc.insets = col3Insets;
    	gbc.anchor = GridBagConstraints.WEST;
    	gbc.fill = GridBagConstraints.NONE;
    	textPanel.add(IDC_TOTDIVETIME_VAL, gbc);
    	y++;
    	
    	JLabel IDC_TOTSURTIME = new JLabel("TOTAL SURFACE TIME");
    	gbc = new GridBagConstraints();
    	gbc.gridx = 1;
    	gbc.gridy = y;
    	gbc.gridwidth = 1;
    	gbc.gridheight = 1;
    	gbc.insets = new Insets(0, 10, 0, 10);
    	gbc.anchor = GridBagConstraints.WEST;
    	gbc.fill = GridBagConstraints.NONE;
    	textPanel.add(IDC_TOTSURTIME, gbc);
    	
    	IDC_TOTSURTIME_VAL = new JLabel("---");
    	gbc = new GridBagConstraints();
    	gbc.gridx = 2;
    	gbc.gridy = y;
    	gbc.gridwidth = 1;
    	gbc.gridheight = 1;
    	gbc.insets = col3Insets;
    	gbc.anchor = GridBagConstraints.WEST;
    	gbc.fill = GridBagConstraints.NONE;
    	textPanel.add(IDC_TOTSURTIME_VAL, gbc);
    	y++;
    	
    	JLabel IDC_AVGDIVETIME = new JLabel("AVG DIVE TIME");
    	gbc = new GridBagConstraints();
    	gbc.gridx = 1;
    	gbc.gridy = y;
    	gbc.gridwidth = 1;
    	gbc.gridheight = 1;
    	gbc.insets = new Insets(0, 10, 0, 10);
    	gbc.anchor = GridBagConstraints.WEST;
    	gbc.fill = GridBagConstraints.NONE;
    	textPanel.add(IDC_AVGDIVETIME, gbc);
    	
    	IDC_AVGDIVETIME_VAL = new JLabel("---");
    	gbc = new GridBagConstraints();
    	gbc.gridx = 2;
    	gbc.gridy = y;
    	gbc.gridwidth = 1;
    	gbc.gridheight = 1;
    	gbc.insets = col3Insets;
    	gbc.anchor = GridBagConstraints.WEST;
    	gbc.fill = GridBagConstraints.NONE;
    	textPanel.add(IDC_AVGDIVETIME_VAL, gbc);
    	y++;
    	
    	JLabel IDC_MAXDIVETIME = new JLabel("MAX DIVE TIME");
    	gbc = new GridBagConstraints();
    	gbc.gridx = 1;
    	gbc.gridy = y;
    	gbc.gridwidth = 1;
    	gbc.gridheight = 1;
    	gbc.insets = new Insets(0, 10, 0, 10);
    	gbc.anchor = GridBagConstraints.WEST;
    	gbc.fill = GridBagConstraints.NONE;
    	textPanel.add(IDC_MAXDIVETIME, gbc);
    	
    	IDC_MAXDIVETIME_VAL = new JLabel("---");
    	gbc = new GridBagConstraints();
    	gbc.gridx = 2;
    	gbc.gridy = y;
    	gbc.gridwidth = 1;
    	gbc.gridheight = 1;
    	gbc.insets = col3Insets;
    	gbc.anchor = GridBagConstraints.WEST;
    	gbc.fill = GridBagConstraints.NONE;
    	textPanel.add(IDC_MAXDIVETIME_VAL, gbc);
    	y++;
    	
    	//initial depth image
    	ImageIcon depthIcon = new ImageIcon(getClass().getClassLoader().getResource("depth.png"));
    	JLabel depthIconLabel = new JLabel();
    	depthIconLabel.setIcon(depthIcon);
    	gbc_3 = new GridBagConstraints();
    	gbc_3.insets = new Insets(10, 10, 0, 0);
    	gbc_3.gridx = 0;
    	gbc_3.gridy = y;
    	gbc_3.gridwidth = 1;
    	gbc_3.gridheight = 1;
    	gbc_3.anchor = GridBagConstraints.CENTER;
    	gbc_3.fill = GridBagConstraints.NONE;
    	textPanel.add(depthIconLabel,gbc_3);
    	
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
    	gbc.gridx = 2;
    	gbc.gridy = y;
    	gbc.gridwidth = 1;
    	gbc.gridheight = 1;
    	gbc.insets = new Insets(10, 0, 0, 0);
    	gbc.anchor = GridBagConstraints.WEST;
    	gbc.fill = GridBagConstraints.NONE;
    	textPanel.add(IDC_MAXDEPTH_VAL, gbc);
    	y++;
    	
    	
    	JLabel IDC_AVGDEPTH = new JLabel("AVG DEPTH");
    	gbc = new GridBagConstraints();
    	gbc.gridx = 1;
    	gbc.gridy = y;
    	gbc.gridwidth = 1;
    	gbc.gridheight = 1;
    	gbc.insets = new Insets(0, 10, 0, 10);
    	gbc.anchor = GridBagConstraints.WEST;
    	gbc.fill = GridBagConstraints.NONE;
    	textPanel.add(IDC_AVGDEPTH, gbc);
    	
    	IDC_AVGDEPTH_VAL = new JLabel("---");
    	gbc = new GridBagConstraints();
    	gbc.gridx = 2;
    	gbc.gridy = y;
    	gbc.gridwidth = 1;
    	gbc.gridheight = 1;
    	gbc.insets = col3Insets;
    	gbc.anchor = GridBagConstraints.WEST;
    	gbc.fill = GridBagConstraints.NONE;
    	textPanel.add(IDC_AVGDEPTH_VAL, gbc);
    	y++;
    	//initial temperature image
    	ImageIcon tempIcon = new ImageIcon(getClass().getClassLoader().getResource("temp.png"));
    	JLabel tempIconLabel = new JLabel();
    	tempIconLabel.setIcon(tempIcon);
    	gbc = new GridBagConstraints();
    	gbc.gridx = 0;
    	gbc.gridy = y;
    	gbc.gridwidth = 1;
    	// The temperature icon spans two rows and anchors north, so it sits beside both the max
    	// and min temperature rows.
    	gbc.gridheight = 2;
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
    	gbc.insets = new Insets(0, 10, 0, 10);
    	gbc.anchor = GridBagConstraints.WEST;
    	gbc.fill = GridBagConstraints.NONE;
    	textPanel.add(IDC_MAXTEMP, gbc);
    	
    	IDC_MAXTEMP_VAL = new JLabel("---");
    	gbc = new GridBagConstraints();
    	gbc.gridx = 2;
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
    	gbc.insets = new Insets(0, 10, 0, 10);
    	gbc.anchor = GridBagConstraints.WEST;
    	gbc.fill = GridBagConstraints.NONE;
    	textPanel.add(IDC_MINTEMP, gbc);
    	
    	IDC_MINTEMP_VAL = new JLabel("---");
    	gbc = new GridBagConstraints();
    	gbc.gridx = 2;
    	gbc.gridy = y;
    	gbc.gridwidth = 1;
    	gbc.gridheight = 1;
    	gbc.insets = col3Insets;
    	gbc.anchor = GridBagConstraints.WEST;
    	gbc.fill = GridBagConstraints.NONE;
    	textPanel.add(IDC_MINTEMP_VAL, gbc);
    	y++;
    	
    	//initial Kcal image
    	ImageIcon kcalIcon = new ImageIcon(getClass().getClassLoader().getResource("calorie.png"));
    	JLabel kcalIconLabel = new JLabel();
    	kcalIconLabel.setIcon(kcalIcon);
    	gbc_2 = new GridBagConstraints();
    	gbc_2.insets = new Insets(10, 10, 0, 0);
    	gbc_2.gridx = 0;
    	gbc_2.gridy = y;
    	gbc_2.gridwidth = 1;
    	gbc_2.gridheight = 1;
    	gbc_2.anchor = GridBagConstraints.WEST;
    	gbc_2.fill = GridBagConstraints.NONE;
    	textPanel.add(kcalIconLabel, gbc_2);
    	
    	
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
    	gbc.gridx = 2;
    	gbc.gridy = y;
    	gbc.gridwidth = 1;
    	gbc.gridheight = 1;
    	gbc.insets = new Insets(10, 0, 0, 0);
    	gbc.anchor = GridBagConstraints.WEST;
    	gbc.fill = GridBagConstraints.NONE;
    	textPanel.add(IDC_TOTKCAL_VAL, gbc);
    	y++;
    	
    	//initial Heart rate image
    	ImageIcon HRIcon = new ImageIcon(getClass().getClassLoader().getResource("hr.png"));
    	JLabel HRIconLabel = new JLabel();
    	HRIconLabel.setIcon(HRIcon);
    	gbc = new GridBagConstraints();
    	gbc.gridx = 0;
    	gbc.gridy = y;
    	gbc.gridwidth = 1;
    	gbc.gridheight = 1;
    	gbc.insets = new Insets(10, 10, 0, 0);
    	gbc.anchor = GridBagConstraints.CENTER;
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
    	gbc.gridx = 2;
    	gbc.gridy = y;
    	gbc.gridwidth = 1;
    	gbc.gridheight = 1;
    	gbc.insets = new Insets(10, 0, 0, 0);
    	gbc.anchor = GridBagConstraints.WEST;
    	gbc.fill = GridBagConstraints.NONE;
    	textPanel.add(IDC_MINHR_VAL, gbc);
    	y++;
    	
    	JLabel IDC_MAXHR = new JLabel("MAX HR");
    	gbc = new GridBagConstraints();
    	gbc.gridx = 1;
    	// 12 is also the value of y at this point, so the caption and its value land on the same
    	// last statistics row.
    	gbc.gridy = 12;
    	gbc.gridwidth = 1;
    	gbc.gridheight = 1;
    	gbc.insets = new Insets(0, 10, 0, 10);
    	gbc.anchor = GridBagConstraints.WEST;
    	gbc.fill = GridBagConstraints.NONE;
    	textPanel.add(IDC_MAXHR, gbc);
    	
    	IDC_MAXHR_VAL = new JLabel("---");
    	gbc = new GridBagConstraints();
    	gbc.gridx = 2;
    	gbc.gridy = y;
    	gbc.gridwidth = 1;
    	gbc.gridheight = 1;
    	gbc.insets = col3Insets;
    	gbc.anchor = GridBagConstraints.WEST;
    	gbc.fill = GridBagConstraints.NONE;
    	textPanel.add(IDC_MAXHR_VAL, gbc);
    	
    	// The empty spacer in row 13 has weighty 1 and fills vertically, taking the leftover
    	// height so the statistics stay packed at the top.
    	JLabel endPadding = new JLabel();
    	gbc = new GridBagConstraints();
    	gbc.gridx = 1;
    	gbc.gridy = 13;
    	gbc.gridwidth = 1;
    	gbc.gridheight = 1;
    	gbc.weighty = 1;
    	gbc.anchor = GridBagConstraints.WEST;
    	gbc.fill = GridBagConstraints.VERTICAL;
    	textPanel.add(endPadding, gbc);
	}
	
	//Dailysummary
	public void UpdateLabelsValue( ArrayList<tagDive> DiveList){
		// Stores the list, asks Global.diveHandler.Cal_Daily_Summary for the day's summary and
		// copies its formatted strings into the value labels; the two heart-rate values are
		// formatted by the dive handler from the summary's raw ucMinHR and ucMaxHR fields.
		System.out.println("UpdateLabelsValue starts");
		// Storing the list here lets ReloadAll and the chart handlers use it even before
		// UpdateGraphCurves has run.
		dailyGraphDiveList = DiveList;
		tagDailySummary sDailySummary = Global.diveHandler.Cal_Daily_Summary( DiveList);
		IDC_TOTDIVES_VAL.setText(sDailySummary.getNoOfDives());
		IDC_TOTTIME_VAL.setText(sDailySummary.getTotalTime(false));
		IDC_TOTDIVETIME_VAL.setText(sDailySummary.getTotalDiveTime(false));
		IDC_TOTSURTIME_VAL.setText(sDailySummary.getTotalSurfaceTime(false));
		IDC_AVGDIVETIME_VAL.setText(sDailySummary.getAvgDiveTime(false));
		IDC_MAXDIVETIME_VAL.setText(sDailySummary.getMaxDiveTime(false));
		IDC_MAXDEPTH_VAL.setText(sDailySummary.getMaxDepth());
		IDC_AVGDEPTH_VAL.setText(sDailySummary.getAvgDepth());
		IDC_MAXTEMP_VAL.setText(sDailySummary.getMaxTemp());
		IDC_MINTEMP_VAL.setText(sDailySummary.getMinTemp());
		IDC_TOTKCAL_VAL.setText(sDailySummary.getCalorie());
		IDC_MINHR_VAL.setText(Global.diveHandler.getMinHR(sDailySummary.ucMinHR));
		IDC_MAXHR_VAL.setText(Global.diveHandler.getMaxHR(sDailySummary.ucMaxHR));
		
		System.out.println("UpdateLabelsValue finished");
	}
	/**
	 * Puts every value label back to the "---" placeholder; ReloadAll calls it when no list is
	 * stored.
	 */
	private void ClearLabelsValue(){
		IDC_TOTDIVES_VAL.setText("---");
		IDC_TOTTIME_VAL.setText("---");
		IDC_TOTDIVETIME_VAL.setText("---");
		IDC_TOTSURTIME_VAL.setText("---");
		IDC_AVGDIVETIME_VAL.setText("---");
		IDC_MAXDIVETIME_VAL.setText("---");
		IDC_MAXDEPTH_VAL.setText("---");
		IDC_AVGDEPTH_VAL.setText("---");
		IDC_MAXTEMP_VAL.setText("---");
		IDC_MINTEMP_VAL.setText("---");
		IDC_TOTKCAL_VAL.setText("---");
		IDC_MINHR_VAL.setText("---");
		IDC_MAXHR_VAL.setText("---");
	}
	
	/**
	 * Replaces the three series and dataset fields with empty ones and resets the time axis to the
	 * near-zero range. The new datasets go only into the fields; plot.setDataset is not called
	 * here, so the plot keeps its current datasets until the next UpdateGraphCurves.
	 */
	public void ClearGraphCurves(){
		HRSeries = new TimeSeries(TimeSeriesTitle[2]);
		DepthSeries = new TimeSeries(TimeSeriesTitle[0]);
		TempSeries = new TimeSeries(TimeSeriesTitle[1]);
		int time = 0;
		int basetime = 0;
		Date d =  new Date(0);
		domainEnd = time;
		
		TimeSeriesCollection dataset1 = new TimeSeriesCollection();
     	dataset1.addSeries(HRSeries);
     	TimeSeriesCollection dataset2 = new TimeSeriesCollection();
     	dataset2.addSeries(DepthSeries);
     	TimeSeriesCollection dataset3 = new TimeSeriesCollection();
     	dataset3.addSeries(TempSeries);
     		
		HRDataset = dataset1;
		DepthDataset = dataset2;
		TempDataset = dataset3;
		
		// A lower bound just below 0 keeps the range length positive when domainEnd is 0, as it is here.
		plot.getDomainAxis().setRange(-0.000001, domainEnd);
		// The domain axis is the DateAxis made by createTimeSeriesChart, and its labels are forced
		// to minutes and seconds.
		DateAxis axis = (DateAxis) plot.getDomainAxis();
    	SimpleDateFormat isoFormat = new SimpleDateFormat("mm''ss ");
    	axis.setDateFormatOverride(isoFormat);
	}
	
	/**
	 * Builds the chart, its three range axes, the chart panel with its listeners, the button bar
	 * and the container that stacks them; every other method relies on the plot, axes and
	 * chartPanel created here.
	 */
	private void CreateChartPanel() {
		boolean showLegend = false;
		boolean createURL = true;
		boolean createTooltip = false;
		
		// ChartFactory.setChartTheme sets a static theme, so these fonts also apply to charts that
		// ChartFactory creates elsewhere afterwards.
		standardChartTheme = new StandardChartTheme("CN");
		standardChartTheme.setExtraLargeFont(new Font("Dialog", Font.BOLD, 15));
		standardChartTheme.setRegularFont(new Font("Dialog", Font.PLAIN, 10));
		standardChartTheme.setLargeFont(new Font("Dialog", Font.PLAIN, 10));
		ChartFactory.setChartTheme(standardChartTheme);
		
		// With a null dataset, createTimeSeriesChart still returns an XYPlot with a DateAxis
		// domain and an XYLineAndShapeRenderer, which the casts below rely on.
		chart = ChartFactory.createTimeSeriesChart(chartTitle, xAxisLabel, yAxisLabel, null, showLegend, createURL, createTooltip);
		chart.setBackgroundPaint(Color.white);
		plot = chart.getXYPlot();
		
		plot.setBackgroundImage(
				new ImageIcon(getClass().getClassLoader().getResource("chartbackground.png")).getImage());
		plot.setOrientation(PlotOrientation.VERTICAL);
		plot.setBackgroundPaint(Color.white);
		plot.setRangeGridlinePaint(Color.lightGray);

		// UpdateGraphCurves later sets a new renderer at index 0, so this black paint shows only
		// until data is loaded.
		LSrenderer = (XYLineAndShapeRenderer) plot.getRenderer();
		LSrenderer.setPaint(Color.black);


		XYLineAndShapeRenderer renderer = (XYLineAndShapeRenderer) plot.getRenderer();
		renderer.setPaint(Color.black);
		
		int axisNumber = 0;
		String DepthAxisLabel;
		// A false depth-unit setting selects metres and true selects feet; ReloadAll makes the
		// same check.
		if(!Global.settings.getDepthUnit())
			DepthAxisLabel = "Depth (m)";
		else
			DepthAxisLabel = "Depth (ft)";
		Depthaxis = new NumberAxis(DepthAxisLabel);
		Depthaxis.setLabelPaint(Color.blue);
		Depthaxis.setTickLabelPaint(Color.blue);
		Depthaxis.setAutoRangeIncludesZero(true);
		// Inverted so that 0 is at the top and depth increases downward.
		Depthaxis.setInverted(true);
		// Index 0 replaces the axis that createTimeSeriesChart made with yAxisLabel.
		plot.setRangeAxis(DepthAxisNumber, Depthaxis);

		axisNumber ++;
		
		String TempAxisLabel;
		if(!Global.settings.getTemperatureUnit())
			TempAxisLabel = "Temperature (\u2103)";
		else
			TempAxisLabel = "Temperature (\u2109)";
		Tempaxis = new NumberAxis(TempAxisLabel);
		// Unlike depth, the temperature and heart-rate ranges do not have to include 0.
		Tempaxis.setAutoRangeIncludesZero(false);
		Tempaxis.setLabelPaint(Color.GREEN);
		Tempaxis.setTickLabelPaint(Color.GREEN);
		plot.setRangeAxis(TempAxisNumber, Tempaxis);

		axisNumber ++;

		HRaxis = new NumberAxis("Heart Rate");
		HRaxis.setAutoRangeIncludesZero(false);
		HRaxis.setLabelPaint(Color.red);
		HRaxis.setTickLabelPaint(Color.red);
		plot.setRangeAxis(HRAxisNumber, HRaxis);

		axisNumber ++;

    	// One minute from time 0 is shown until data is loaded; the lower bound just below 0
    	// matches the other range resets.
    	plot.getDomainAxis().setRange(-0.000001, 60000);

    	DateAxis axis = (DateAxis) plot.getDomainAxis();
    	SimpleDateFormat isoFormat = new SimpleDateFormat("mm''ss ");
    	axis.setDateFormatOverride(isoFormat);

		// refresh can replace this panel with a new one over the same chart.
		chartPanel = new ChartPanel(chart);
		chartPanel.setPreferredSize(new java.awt.Dimension(600, 300));
		chartPanel.setVerticalAxisTrace(false)		;
		
		//axisTrace
		if(Global.settings.getDailyTraceAxis()){
			// The saved trace setting decides whether the trace line is drawn at start.
			chartPanel.setHorizontalAxisTrace(true);
		}else{
			chartPanel.setHorizontalAxisTrace(false);
		}
		
		chartPanel.setMouseZoomable(false);// disable mouse zoom or selectable box
		// Tooltips appear after one second, reappear after one second and close after three.
		chartPanel.setInitialDelay(1000); 
		chartPanel.setReshowDelay(1000);
		chartPanel.setDismissDelay(3000);
		chartPanel.setRefreshBuffer(true);
		// Only DRAWING_FINISHED is handled, because the domain crosshair value read below is the
		// one the plot works out while drawing after the click.
		chart.addProgressListener( new ChartProgressListener(){
			public void chartProgress(ChartProgressEvent event) {
				if (event.getType() != ChartProgressEvent.DRAWING_FINISHED) {
		            return;
		        }
				
				// Before a dive list is loaded there is no dataset to look the click up in.
				if(bDoubleClick && dailyGraphDiveList != null){
					int itemIndex;
					// This local plot is the same object as the field; dataset 0 is DepthDataset
					// once UpdateGraphCurves has run.
					XYPlot plot = chart.getXYPlot();
					XYDataset dataset = plot.getDataset();
					plot.getDomainAxis();
					Comparable seriesKey = dataset.getSeriesKey(0);
				
					TimeSeries series = null;
					// The key of dataset 0's first series picks which rebuilt series the time is
					// looked up in.
					if(seriesKey.toString() == TimeSeriesTitle[0]){
						series = DepthSeries;
					}else if(seriesKey.toString() == TimeSeriesTitle[1]){
						series = TempSeries;
					}else if(seriesKey.toString() == TimeSeriesTitle[2]){
						series = HRSeries;
					}
					// The crosshair value is a millisecond time on the same 0-based scale as the
					// samples; getIndex finds the position of its whole second in the chosen
					// series, which counts samples across all dives in order.
					double xx = plot.getDomainCrosshairValue();
					long millis = (long)xx;
					Date d =  new Date(0);
					d.setTime(millis);
					itemIndex = series.getIndex(new Second(d));
					System.out.println("itemIndex = " + itemIndex);
					int AccDiveItem= 0;
					// Example: with dives of 100 and 80 samples, index 130 passes 100 and stops at
					// 180, selecting dive 1. Index 100, the first sample of dive 1, selects dive 1.
					for(int i = 0; i < dailyGraphDiveList.size() ; i++){
						AccDiveItem += dailyGraphDiveList.get(i).parr_DiveLogList.size();
						if(itemIndex < AccDiveItem){
							// The same index i selects the summary table row and the dive shown by
							// the individual graph view.
							Global.summaryTable.SelectTableRow(i);
							Global.individualGraphView.UpdateLabelsValue(dailyGraphDiveList, i);
							Global.individualGraphView.UpdateGraphCurves(dailyGraphDiveList, i);
							break;
						}
					}
				}
				
				// Cleared after every finished drawing, so a double click acts at most once, on
				// the drawing right after it.
				bDoubleClick = false;
			}
		} );
		
		chartPanel.addChartMouseListener( new ChartMouseListener(){
			@Override
			public void chartMouseClicked(ChartMouseEvent cme) {
				// Any click with a count of 2 or more arms bDoubleClick; the lookup itself waits
				// for the progress listener.
				int NoOfClick = cme.getTrigger().getClickCount();
				System.out.println("No Of Click Count=" + NoOfClick);
				if(NoOfClick >= 2){
					NoOfClick = 0;
					bDoubleClick = true;
				}
			}

			@Override
			public void chartMouseMoved(ChartMouseEvent cme) {
				
			}
		});
		
		JPanel chartButtonPanel = new JPanel();
		// The buttons line up at the trailing edge above the chart.
		chartButtonPanel.setLayout(new FlowLayout(FlowLayout.TRAILING));
		
		CustomButton chartButton0 = new CustomButton();
		chartButton0.setPushMode(true);
		chartButton0.setIcon(new ImageIcon(getClass().getClassLoader().getResource("showdata_u.png")));
		chartButton0.setPressedImg(new ImageIcon(getClass().getClassLoader().getResource("showdata_d.png")));
		chartButton0.setToolTipText("Show graph data");
		chartButtonPanel.add(chartButton0);
		// The show-data button starts pressed when the saved trace setting is on.
		if(Global.settings.getDailyTraceAxis())
			chartButton0.ButtonState(true);
			
		// Flips the saved trace setting and, when a list is loaded, swaps the Dummy renderer's
		// tooltip generator; before any load no renderer exists at index Dummy, since only
		// UpdateGraphCurves sets it.
		chartButton0.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				System.out.println("Button0 clicked");
				if(Global.settings.getDailyTraceAxis()){
					bVerticalAxisTrace = false;
					Global.settings.setDailyTraceAxis( bVerticalAxisTrace );
					if(dailyGraphDiveList != null)
						disableCommonToolTip(plot, Dummy);
				}else{
					bVerticalAxisTrace = true;
					Global.settings.setDailyTraceAxis( bVerticalAxisTrace );
					if(dailyGraphDiveList != null)
						generateCommonToolTip(plot, Dummy);
				}
				// The trace line follows the new flag.
				chartPanel.setHorizontalAxisTrace( bVerticalAxisTrace );
				chartPanel.repaint();
			}});

		CustomButton chartButton1 = new CustomButton();
		chartButton1.setIcon(new ImageIcon(getClass().getClassLoader().getResource("charts_u.png")));
		chartButton1.setPressedImg(new ImageIcon(getClass().getClassLoader().getResource("charts_d.png")));
		chartButtonPanel.add(chartButton1);
		chartButton1.addActionListener( new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent e) {
				// Opens a chart options dialog for the daily panel, owned by Global.mainFrame.
				new ChartOptionView(Global.mainFrame,ChartOptionView.SetupPanelID.DAILY_PANEL).setVisible(true);				
			}});
		
		CustomButton chartButton2 = new CustomButton();
		chartButton2.setIcon(new ImageIcon(getClass().getClassLoader().getResource("zoomin_u.png")));
		chartButton2.setPressedImg(new ImageIcon(getClass().getClassLoader().getResource("zoomin_d.png")));
		chartButtonPanel.add(chartButton2);
		chartButton2.addActionListener( new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				ZoomIn();
			}});
		
		CustomButton chartButton3 = new CustomButton();
		chartButton3.setIcon(new ImageIcon(getClass().getClassLoader().getResource("zoomout_u.png")));
		chartButton3.setPressedImg(new ImageIcon(getClass().getClassLoader().getResource("zoomout_dn.png")));
		chartButtonPanel.add(chartButton3);
		chartButton3.addActionListener( new ActionListener(){

			public void actionPerformed(ActionEvent e) {
				ZoomOut();
			}});
		
		CustomButton chartButton4 = new CustomButton();
		chartButton4.setIcon(new ImageIcon(getClass().getClassLoader().getResource("zoomall_up.png")));
		chartButton4.setPressedImg(new ImageIcon(getClass().getClassLoader().getResource("zoomall_dn.png")));
		chartButton4.setToolTipText("Fit to window");
		chartButtonPanel.add(chartButton4);
		chartButton4.addActionListener( new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				FitToWindow();
			}});
		
		// Empty panel holding the middle row between the buttons and the chart.
		chartIconPanel = new JPanel();

		// Separate panels for buttons, icons and graph
		chartContainer = new JPanel();
		// Rows 0 and 1 get weighty 0, so the chart in row 2 takes all extra height.
		chartContainer.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();

		//add the button at top of the panel
		c.gridy 	= 0;
		c.weightx 	= 1.0;
		c.weighty 	= 0.0;
		c.fill 		= GridBagConstraints.BOTH;
		chartContainer.add(chartButtonPanel, c);
		//add the chart icon below button
		c = new GridBagConstraints();
		c.gridy 	= 1;
		c.weightx 	= 1.0;
		c.weighty 	= 0.0;
		c.fill 		= GridBagConstraints.BOTH;
		chartContainer.add(chartIconPanel, c);
		
		// add the graph below icon
		c = new GridBagConstraints();
		c.gridy 	= 2;
		c.weightx 	= 1.0;
		c.weighty 	= 1.0;
		c.fill 		= GridBagConstraints.BOTH;
		chartContainer.add(chartPanel, c);
	}
	
	/**
	 * With the list null, ReloadAll clears the view and the double-click and show-data handlers
	 * skip their list work.
	 */
	public void ClearDiveList(){
		dailyGraphDiveList = null;
	}
	
	/**
	 * Rebuilds the depth and temperature axes from the current unit settings, then redraws the
	 * stored dive list or clears the view when none is stored. The heart-rate axis is kept as is.
	 */
	public void ReloadAll(){
		String DepthAxisLabel;
		if(!Global.settings.getDepthUnit())
			DepthAxisLabel = "Depth (m)";
		else
			DepthAxisLabel = "Depth (ft)";
		// New axis objects replace the old ones at the same indices and the fields now point to
		// them, so the ranges UpdateGraphCurves sets below go on the new axes; without a list,
		// they keep the auto range.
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
		
		// Labels and curves refresh together, so both show the same list.
		if(dailyGraphDiveList != null){
			UpdateLabelsValue(dailyGraphDiveList);
			UpdateGraphCurves(dailyGraphDiveList);
		} else{
			ClearLabelsValue();
			ClearGraphCurves();
		}
	}
	
	/**
	 * Rebuilds the series, then sets datasets 0 depth, 1 temperature, 2 heart rate and Dummy with
	 * their renderers and axis ranges. It needs the plot and axes from CreateChartPanel and a
	 * non-empty list for createDummyDataset.
	 */
	public void UpdateGraphCurves( ArrayList<tagDive> pdiveList ){
		// Stored first, so the double-click and show-data handlers see this list.
		dailyGraphDiveList = pdiveList;
		
        boolean autoSort = false;
        boolean allowDuplicateXValues = false;
        int axisNumber = 0;
        System.out.println("UpdateGraphCurves starts");
        
        // UpdateCurve rebuilds the series and, for a non-empty list, the three dataset fields and
        // domainEnd.
        UpdateCurve( pdiveList );
        // DepthDataset is still null only when no call has built datasets yet, for example on a
        // first call with an empty list; then nothing on the plot changes.
        if(DepthDataset == null)
        	return;
        // firstDataset is set only here, since axisNumber is already past 0 at the two later checks.
        if(axisNumber == 0) firstDataset = DepthDataset;
        plot.setDataset(0, DepthDataset);	// Depth
        // Each dataset index is mapped to the range axis with the same number, so depth,
        // temperature and heart rate are each scaled on their own axis.
        plot.mapDatasetToRangeAxis(0, new Integer(0));
        // A new renderer is set on every call, which drops the visibility and tooltip settings of
        // the old one; the code below applies them again.
        plot.setRenderer(0, new StandardXYItemRenderer());
        plot.getRenderer(0).setSeriesStroke(0, new BasicStroke(1.5f));
        plot.getRenderer(0).setSeriesPaint(0, Color.blue);
        
        // Example: depths from 0 to 18.3 give a range of 0 to 20, drawn with 0 at the top since
        // the axis is inverted; depth bounds are already multiples of 10, so the int casts change
        // nothing.
        double x = getLowestLow(DepthDataset, DepthAxisNumber);
        double y = getHighestHigh(DepthDataset, DepthAxisNumber);
        
        Depthaxis.setRange( (int)x , (int)y); 
        Depthaxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
        
        axisNumber++;
        if( axisNumber == 0 ) firstDataset = TempDataset;
        plot.setDataset(1, TempDataset);	// Temperature
        plot.mapDatasetToRangeAxis(1, new Integer(1));
        plot.setRenderer(1, new StandardXYItemRenderer());
        plot.getRenderer(1).setSeriesStroke(0, new BasicStroke(1.5f));
        plot.getRenderer(1).setSeriesPaint(0, Color.GREEN);

        // Example: temperatures from 24.6 to 27.2 give 23.5 and 28.5, and the int casts below make
        // the axis range 23 to 28.
        x = getLowestLow(TempDataset, TempAxisNumber);
        y = getHighestHigh(TempDataset, TempAxisNumber);
        
        Tempaxis.setRange((int) x, (int) y);
        Tempaxis.setStandardTickUnits(NumberAxis.createStandardTickUnits());
        
        axisNumber++;
        //check if display temperature
		if(!Global.settings.getDiverMasterGraphData( PreferenceSettings.DiverMasterGraphData.DAILY_TEMPERATURE)){
			plot.getRendererForDataset(TempDataset).setSeriesVisible(0, false);
			plot.getRangeAxis(TempAxisNumber).setVisible(false);
	    }else{
	    	plot.getRendererForDataset(TempDataset).setSeriesVisible(0, true);
			plot.getRangeAxis(TempAxisNumber).setVisible(true);
	    }

        if (axisNumber == 0) firstDataset = HRDataset;
        
        plot.setDataset(2, HRDataset);	// HR
        plot.mapDatasetToRangeAxis(2, new Integer(2));
        plot.setRenderer(2, new StandardXYItemRenderer());
        plot.getRenderer(2).setSeriesStroke(0, new BasicStroke(1.5f));
        plot.getRenderer(2).setSeriesPaint(0, Color.red);

        // Example: heart rates from 72 to 145 give 60 and 160, with no int cast. A zero reading
        // stored as null reads as NaN and counts as 0, which pulls the lower bound to -10.
        x = getLowestLow(HRDataset, HRAxisNumber);
        y = getHighestHigh(HRDataset, HRAxisNumber);
        
        HRaxis.setRange( x, y);
        HRaxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
        
        axisNumber++;
        //check if display heart rate
        if(!Global.settings.getDiverMasterGraphData( PreferenceSettings.DiverMasterGraphData.DAILY_HEARTRATE)){
        	plot.getRendererForDataset(HRDataset).setSeriesVisible(0, false);
        	plot.getRangeAxis(HRAxisNumber).setVisible(false);
        }else{
        	plot.getRendererForDataset(HRDataset).setSeriesVisible(0, true);
        	plot.getRangeAxis(HRAxisNumber).setVisible(true);
        }
        //Add one more transparent dataset that carries the common tooltip
        int maximum = (int) ( getHighestHigh(firstDataset,Dummy));
		
		XYDataset datasetDummy = createDummyDataset("", pdiveList, 0);
		// Index Dummy lies above the three curve indices 0 to 2, so the tooltip area never
		// replaces a curve.
		plot.setDataset(Dummy, datasetDummy);	// Dummy
		plot.mapDatasetToRangeAxis(axisNumber, new Integer(Dummy));
		// The area renderer fills from the base to every point, so the transparent area spans the
		// plotted region and gives tooltip hover targets there.
		plot.setRenderer(Dummy, new XYAreaRenderer());
		// The common tooltip is added only when the saved trace setting is on; otherwise the new
		// renderer keeps the default of no tooltip generator.
		if(Global.settings.getDailyTraceAxis()){
			generateCommonToolTip(plot, Dummy);
		}
		// A near-zero stroke and a fully transparent paint keep the area invisible.
		plot.getRenderer(Dummy).setSeriesStroke(0, new BasicStroke(0.001f));
		plot.getRenderer(Dummy).setSeriesPaint(0, new Color(0, 0, 255, 0));
		// domainEnd here is the value left by createDummyDataset.
		plot.getDomainAxis().setRange(-0.000001, domainEnd);
		//Disable mouse zoom and panning
		chartPanel.setMouseZoomable(false);
		plot.setDomainPannable(false);
		
		System.out.println("UpdateGraphCurves finished.");
	}
	
	/**
	 * Rebuilds the three series by placing the dives one after another from time 0, each sample at
	 * its dive's start plus the sample period times its index.
	 */
	private void UpdateCurve( ArrayList<tagDive> pdiveList ){
    	HRSeries = new TimeSeries("Heart Rate");
		DepthSeries = new TimeSeries("Depth");
		TempSeries = new TimeSeries("Temperature");
		int time = 0;		   	
		int basetime = 0;
		Date d = new Date(0);
		long elapsedTime = d.getTime();
		
		// With an empty list the new series are never placed in datasets, so the previous datasets
		// and domainEnd stay in effect.
		if(!pdiveList.isEmpty()){
			int s1;
			int s2 = pdiveList.size();
			for(int j = 0;j<s2;j++){
				// basetime holds the current dive's start time in milliseconds.
				basetime = time;
				
				s1 = pdiveList.get(j).parr_DiveLogList.size();	// Total size
				ArrayList<tagDiveLog> tagdivelog = pdiveList.get(j).parr_DiveLogList;
				tagDive tagdive = pdiveList.get(j);
				// SampleRate is multiplied by 1000 below, giving the sample spacing in
				// milliseconds.
				int SampleRate = Global.diveHandler.GetDiveSampleTime( tagdive.sSummary.ucFlag );
					
				// The loop runs one step past the last sample: that step adds nothing but leaves
				// time at the slot after the dive, which becomes the next dive's start. Example:
				// 100 samples at a rate of 2 end at 198000 ms, and the next dive starts at 200000.
				for(int i = 0;	i <= s1 ; i++){
					time= basetime + SampleRate * i * 1000;
					d.setTime(time);
					try{
						if(i < s1 ){
							// A heart rate of 0 is added as a null value, so that second has no
							// heart-rate point while depth and temperature still get one.
							if((short) (tagdivelog.get(i).ucHR & 0xFF) != 0x00)
								HRSeries.add(new Second(d), (short) (tagdivelog.get(i).ucHR & 0xFF) );	// @d is time
							else
								HRSeries.add(new Second(d), null);	// @d is time
							// Raw depth and temperature are converted by the dive handler before
							// they are plotted.
							DepthSeries.add(new Second(d), Global.diveHandler.GetDepth(tagdivelog.get(i).wDepth));
							TempSeries.add(new Second(d), Global.diveHandler.GetTemp(tagdivelog.get(i).siTemp));
						}
					}catch(Exception daysTest){
					}
				}
			} // for j
			// domainEnd becomes the end of the last dive plus one sample period. UpdateGraphCurves later
			// overwrites it, through createDummyDataset, with the last sample's own time.
			domainEnd = time;
			TimeSeriesCollection dataset1 = new TimeSeriesCollection();
        	dataset1.addSeries(HRSeries);
        	TimeSeriesCollection dataset2 = new TimeSeriesCollection();
        	dataset2.addSeries(DepthSeries);
        	TimeSeriesCollection dataset3 = new TimeSeriesCollection();
        	dataset3.addSeries(TempSeries);
        		
    		HRDataset = dataset1;
    		DepthDataset = dataset2;
    		TempDataset = dataset3;
		}

		// This also runs for an empty list, which then reuses the previous domainEnd.
		plot.getDomainAxis().setRange(-0.000001, domainEnd);
		DateAxis axis = (DateAxis) plot.getDomainAxis();
    	SimpleDateFormat isoFormat;
    	
    	// Above 3600 s the format gains hours. Example: domainEnd 5,400,000 ms is 5400 s and shows as
    	// 01:30'00. The doubled quote prints a literal apostrophe.
    	if((domainEnd/1000) > (60*60))	// More than 1 hr
    		isoFormat = new SimpleDateFormat("HH:mm''ss ");
    	else
    		isoFormat = new SimpleDateFormat("mm''ss ");
    	
    	// Formatting in GMT makes the 0-based millisecond times read as elapsed time rather than
    	// as a clock time in the local zone.
    	isoFormat.setTimeZone(TimeZone.getTimeZone("GMT+0:00"));
    	axis.setDateFormatOverride(isoFormat);
	}
	
	/**
	 * Builds a one-series dataset keyed "Depth" with up to six points whose times grow quickly.
	 * Example: with the current second at 30, lsecond starts at 1030 and becomes 1030, 2060, 6180,
	 * 24720, 123600 and 741600, giving points at seconds 1, 2, 6, 24, 123 and 741 with values 2 to
	 * 7.
	 */
	private XYDataset InitDataset() {
    	TimeSeries s1 = new TimeSeries("Depth");
    	Date d = new Date();
    	
    	Calendar c = Calendar.getInstance();
    	long lsecond = c.get(Calendar.SECOND) + 1000;
    	
     	for(int i = 0; i < 6; i++) {
     		lsecond += i * lsecond;
    		
    		if(lsecond > 0) {
        		d.setTime(lsecond);
        		
        		try {
        			s1.add(new Second(d), i + 2);
        		} catch(Exception e) {
        		}
    		}
    	}
    	
    	TimeSeriesCollection dataset = new TimeSeriesCollection();
    	dataset.addSeries(s1);
    	
    	return dataset;
    }
	
	/**
	 * Builds a one-series dataset keyed "HR" from values 120 upward at millisecond times 0 to 8;
	 * add failures are swallowed.
	 */
	private XYDataset createHeartRateDataset() {
		TimeSeries s2 = new TimeSeries("HR");
		Date d = new Date();
		
		for(int i = 0; i < 5; i++) {
			d.setTime(i * 2);
			try {
    			s2.add(new Second(d), (120 + i));
    		} catch(Exception e) {
    		}
		}
		
		TimeSeriesCollection dataset = new TimeSeriesCollection();
    	dataset.addSeries(s2);
     	
    	return dataset;
		
	}
	
	/**
	 * Builds the transparent tooltip series with one point per sample, at the same times
	 * UpdateCurve uses. It must follow a getHighestHigh call, since it reads highestValue; with an
	 * empty list, it returns an empty dataset and leaves domainEnd unchanged.
	 */
	private XYDataset createDummyDataset(String name, ArrayList<tagDive> diveList, long start){
		TimeSeries series = new TimeSeries(name);
		Date d = new Date();
		long basetime = 0;
		long time = 0;
		for(int i = 0; i < diveList.size() ; i++){
			basetime = time;
			// Each dive's points are spaced by its own sample rate, as in UpdateCurve.
			int SampleRate = Global.diveHandler.GetDiveSampleTime( diveList.get(i).sSummary.ucFlag );
			for( int j = 0 ; j < diveList.get(i).parr_DiveLogList.size(); j++){
				time= basetime + SampleRate * j * 1000;
				long elapsedTime = time;
				d.setTime(elapsedTime);
				// domainEnd ends as the time of the last sample. That value becomes the domain upper
				// bound in UpdateGraphCurves and for the zoom resets.
				domainEnd = elapsedTime;
				try{
					// Every point gets highestValue * 1.5, where highestValue was left by the
					// getHighestHigh(firstDataset, Dummy) call just before. Example: a max depth of
					// 18.3 gives highestValue 19 and a value of 28.5. That is above the depth axis top
					// of 20, so the transparent area spans the whole plotted depth range.
					series.add(new Second(d), highestValue * 1.5);
				}catch(Exception daysTest){
					//if illegal data, skip.
				}
			}
			// As in UpdateCurve, the next dive starts one sample period after this dive's last
			// sample, so each point lines up with its sample on the curves.
			time = basetime + SampleRate * diveList.get(i).parr_DiveLogList.size() * 1000;
		}
		TimeSeriesCollection dataset = new TimeSeriesCollection();
		dataset.addSeries(series);

		return dataset;
	}
	
	/**
	 * Returns the rounded lower bound of series 0 for the given axis code. NaN values count as 0
	 * and an empty series gives 0; the start value 9999 is replaced by the first smaller value.
	 */
	private double getLowestLow(XYDataset dataset, int axisNumber){
		double lowest = 9999;
		
		double strHeight;
		if (dataset.getItemCount(0) == 0) {
			lowest = 0;
		}
		for (int i = 0; i < dataset.getItemCount(0); i++) {
			double compareValue = dataset.getYValue(0, i);
			if(Double.isNaN(compareValue)){
				compareValue = 0;
			}
			strHeight = compareValue;
			if (lowest > strHeight) {
				lowest = strHeight;
			}
		}
		
		// Examples: a temperature of 24.6 gives 23.5, while 0.3 floors to 0 and stays there, and a
		// negative minimum is left unrounded; a depth of 3.7 gives 0; a heart rate of 72 gives 60.
		// Any other code, such as Dummy, returns the raw minimum.
		if(axisNumber == TempAxisNumber){	//Temperature
			if(lowest >= 0){
				lowest = Math.floor(lowest);
				if(lowest > 0.5)
					lowest = lowest - 0.5;
			}
		}else if( axisNumber == DepthAxisNumber){	// Depth
			lowest = Math.floor(lowest/10) * 10;
		}else if( axisNumber == HRAxisNumber){	// HR axis group into 1 set
			lowest = Math.floor(lowest/10) * 10 - 10;
		}
		return lowest;
	}
	
	/**
	 * Returns the rounded upper bound of series 0, with the same axis codes plus Dummy. As a side
	 * effect it stores the truncated result in highestValue for createDummyDataset. Examples:
	 * temperature 27.2 gives 28.5; depth 18.3 gives 20, and a negative maximum becomes 0; heart
	 * rate 145 gives 160; Dummy 18.3 gives 19.5.
	 */
	private double getHighestHigh(XYDataset dataset, int axisNumber){
		// The scan mirrors getLowestLow: NaN counts as 0, an empty series gives 0, and -9999 is
		// replaced by the first larger value.
		double highest = -9999;
		
		double strHeight;
		if (dataset.getItemCount(0) == 0) {
			highest = 0;
		}
		for (int i = 0; i < dataset.getItemCount(0); i++) {
			double compareValue = dataset.getYValue(0, i);
			if(Double.isNaN(compareValue)){
				compareValue = 0;
			}
			strHeight = compareValue;
			if (highest < strHeight) {
				highest = strHeight;
			}
		}
		
		if(axisNumber == TempAxisNumber){	//Temperature
			if(highest >= 0){
				highest = Math.ceil(highest);
				highest =  highest + 0.5;
			}
		}else if( axisNumber == DepthAxisNumber){	// Depth
			if(highest >= 0)
				highest = Math.ceil(highest/10) * 10;
			else
				highest *= 0;
		}else if( axisNumber == HRAxisNumber){	// HR axis group into 1 set
			highest = Math.ceil(highest/10) * 10 + 10;
		}else if( axisNumber == Dummy){	// Dummy axis ==> dataset
			if(highest >= 0){
				highest = Math.ceil(highest);
				highest =  highest + 0.5;
			}
		}
		// Every call overwrites highestValue, including the per-axis calls, so only the call made
		// just before createDummyDataset matters to it.
		highestValue = (int)highest;
		return highest;
	}
	/**
	 * Replaces the tooltip generator of the renderer at index axisNumber with one that returns
	 * null, so its items show no tooltip.
	 */
	private void disableCommonToolTip( XYPlot plot, int axisNumber ){
		plot.getRenderer(axisNumber).setBaseToolTipGenerator( 
				new StandardXYToolTipGenerator() {
					@Override
					public String generateToolTip( XYDataset dataset, int series, int item){
						return null;
					}
				});
	}
	
	/**
	 * Gives the renderer at index axisNumber a tooltip built from the sample under the pointer.
	 * The item index counts samples across all dives, and the loop subtracts each dive's sample
	 * count until the index fits; it reads Global.diveHandler.pdiveList, not the list stored in
	 * this view.
	 */
	private void generateCommonToolTip( XYPlot plot, int axisNumber ){
		plot.getRenderer(axisNumber).setBaseToolTipGenerator( 
				new StandardXYToolTipGenerator() {
					@Override
					public String generateToolTip( XYDataset dataset, int series, int item){
						int i = 0;
						int j = 0;
									
						int k = 1;
						String strDepth = "";
						String strDepthUnit;
						String strTemp = "";
						String strTempUnit;
						short HR = 0;
						String toolTip = "";
						
						if(Global.diveHandler.pdiveList.isEmpty())
							return "";
						int s2 = Global.diveHandler.pdiveList.size();
						// find out dive no. and array position
						k = 0;
						j = item;
						for(; k <= s2 ; k++){
							if(j < Global.diveHandler.pdiveList.get(k).parr_DiveLogList.size())
								break;
							else
								j -= Global.diveHandler.pdiveList.get(k).parr_DiveLogList.size();
						}
				
						// Depth is shown with two decimals and temperature with one, each followed
						// by the unit the dive handler reports.
						strDepth = String.format("%2.2f", Global.diveHandler.GetDepth(
								Global.diveHandler.pdiveList.get(k).parr_DiveLogList.get(j).wDepth));
						strDepthUnit = Global.diveHandler.ShowDepthUnit();
						
						strTemp = String.format("%2.1f", Global.diveHandler.GetTemp(
								Global.diveHandler.pdiveList.get(k).parr_DiveLogList.get(j).siTemp));
						strTempUnit = Global.diveHandler.ShowTempUnit();
						
						// The mask reads the stored heart rate as an unsigned byte, from 0 to 255.
						HR = (short) (Global.diveHandler.pdiveList.get(k).parr_DiveLogList.get(j).ucHR & 0xFF);
						
						toolTip = "<html><table>";
						toolTip += "<tr><td>"+strDepth+"</td><td>"+strDepthUnit+" </td></tr>";
						
						// The temperature and heart-rate rows appear only when their display
						// settings are on, matching the visible curves; the depth and dive-number
						// rows always appear.
						if(Global.settings.getDiverMasterGraphData( PreferenceSettings.DiverMasterGraphData.DAILY_TEMPERATURE))
							toolTip += "<tr><td>"+strTemp+"</td><td>"+strTempUnit+" </td></tr>";
					
						if(Global.settings.getDiverMasterGraphData( PreferenceSettings.DiverMasterGraphData.DAILY_HEARTRATE))
							toolTip += "<tr><td>" + HR + "</td><td>" +" BPM</td></tr>";
						
						toolTip += "<tr><td>"+(k+1)+"</td><td>"+" dive</td></tr>";
						
						toolTip +="</table></html>";
						
						return toolTip;
					}
				});
	}

	/**
	 * Keeps the middle half of the current time range and enables panning. Example: 0 to 200000 ms
	 * becomes 50000 to 150000.
	 */
	private void ZoomIn(){
		ZoomInIndex ++;

		chartPanel.setRangeZoomable(false);
		chartPanel.setDomainZoomable(true);
		chartPanel.setMouseZoomable(false);
		
		double lowerPercentage = 0.25;
        double upperPercentage = 0.75;
        plot.getDomainAxis().zoomRange(lowerPercentage, upperPercentage);
		plot.setDomainPannable(true);
	}
	
	/**
	 * Each step widens the current range to twice its length around its centre, until the count
	 * returns to 0. Example: 50000 to 150000 ms becomes 0 to 200000.
	 */
	private void ZoomOut(){
		chartPanel.setRangeZoomable(false);
		chartPanel.setDomainZoomable(true);
		chartPanel.setMouseZoomable(false);
		
		// Pressing zoom out at level 0 keeps the count at 0 and just resets the full range.
		if(ZoomInIndex > 0)
			ZoomInIndex --;
		// Back at zoom level zero, the full range 0 to domainEnd is restored and panning is switched
		// off.
		if(ZoomInIndex == 0){
			plot.getDomainAxis().setRange(-0.000001, domainEnd);
			plot.setDomainPannable(false);
		}
		else{
			double lowerPercentage = -0.5;
	        double upperPercentage = 1.5;
			plot.getDomainAxis().zoomRange(lowerPercentage, upperPercentage);
			plot.setDomainPannable(true);
		}
	}
	
	/**
	 * Resets the zoom count and shows 0 to domainEnd without panning.
	 */
	private void FitToWindow(){
		ZoomInIndex = 0;
		// This is the same range the zoom-out reset uses, so fitting and fully zooming out end in
		// the same view.
		plot.getDomainAxis().setRange(-0.000001, domainEnd);
		plot.setDomainPannable(false);
	}
	
	/**
	 * These four ComponentListener callbacks do nothing; refresh registers this panel for them.
	 */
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
	
}
