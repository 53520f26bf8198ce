/*
 * Builds a JFreeChart graph of a recorded track's speed, pace, distance, heart rate and altitude
 * against either elapsed time or total distance, chosen by Global.settings.getGraphAxis(), and
 * links it to Global.mapView. refresh rebuilds the chart from Global.pointList, wraps it in a new
 * ChartPanel and attaches handlers that turn a chart x value into a point index through
 * getIndexFromTrackPoint, then move the map marker, highlight a dragged route section or frame the
 * map on a span. Each enabled measure gets its own dataset, renderer and colored range axis at one
 * shared index, plus an invisible series at index Dummy whose height comes from the highestValue
 * field left by getHighestHigh. Panel resizes are debounced through the timer field and
 * RepaintTask, which size the chart panel to this panel.
 */
package com.gardenia.divemaster.core;

import com.gardenia.gpsmaster.Preference.PreferenceSettings.GraphData;
import com.gardenia.gpsmaster.tkl.TKLTrackPoint;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Date;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JPanel;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartMouseEvent;
import org.jfree.chart.ChartMouseListener;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.StandardChartTheme;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.entity.ChartEntity;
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
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

/**
 * Panel that holds one ChartPanel at a time, replaced on every refresh, and that listens to its
 * own component events to resize that chart panel after its size changes.
 */
public class RecordsGraphView   extends JPanel implements ComponentListener {

    /**
     * Chart currently shown. The mouse and wheel handlers read this field when an event arrives,
     * not when they are attached, so they use the chart built by the latest refresh.
     */
    JFreeChart chart;
    ChartPanel chartPanel;
    JPanel graphPanel;

    /**
     * Point indexes of a drag in progress, where -1 means unset. The first drag event sets the
     * start, later drag events set the stop, and a release or a plain move resets them.
     */
    int dragStartIndex = -1, dragStopIndex = -1;
	/**
	 * Pixel distance the wheel handler moves the pointer right and then back after each wheel
	 * event.
	 */
	int  mousememory=1;
    /**
     * Dataset and renderer index of the invisible series. At most five measures are added, using
     * indexes 0 to 4, so 15 never collides with a measure.
     */
    int Dummy=15;
    /**
     * Dataset placed at index 0, which is the first enabled measure. It is only assigned, never
     * cleared, so if no measure is enabled it still holds the dataset from an earlier build, or
     * null on the first build.
     */
    XYDataset firstDataset;
    XYDataset Dummyset;
    /**
     * Item count of the last dataset passed to getLowestLow.
     */
    int counter; 
    /**
     * Overwritten by every getHighestHigh call with its truncated result. createDummyDataset and
     * createDummyDistanceDataset read it, so the last getHighestHigh call before them sets the
     * invisible series' height.
     */
    int highestValue;
    /**
     * Right end of the time chart's domain in elapsed milliseconds, written only by
     * createDummyDataset.
     */
    double domainEnd;
    
    /**
     * Registers this panel as Global.graphView, installs a chart theme with Dialog fonts and
     * builds the first chart from Global.pointList through refresh.
     */
    public RecordsGraphView(JPanel graphPanel, ArrayList<TKLTrackPoint> pointList) {
        // graphPanel points at this panel itself, so the sizes that refresh and ResizeChartPanel
        // take from graphPanel are this panel's own.
        this.graphPanel = this;
        Global.graphView = this;
        StandardChartTheme temp = new StandardChartTheme("CN");
        temp.setExtraLargeFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 15));
        temp.setRegularFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 10));
        temp.setLargeFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN, 10));
        // ChartFactory.setChartTheme is static, so this theme also applies to every chart the
        // program creates through ChartFactory from now on, not just this one.
        ChartFactory.setChartTheme(temp);

        // Field initializers such as timer run before this body, so the RepaintTask run inside
        // refresh already has a timer to cancel.
        refresh();
    }

    /**
     * Builds the chart with elapsed time on the domain. Each enabled measure takes the next free
     * index for its range axis, dataset and renderer, in the fixed order speed, pace, distance,
     * heart rate, altitude; with only pace and altitude enabled, pace uses index 0 and altitude
     * index 1. The point list needs at least one point, because the start time is read from its
     * first element.
     */
    private JFreeChart createTimeChart(ArrayList<TKLTrackPoint> point ) {
        int axisNumber = 0;
        // The default zone is switched to a zero-offset zone before the chart and the measure
        // series are built, and restored from Global.defaultTimeZone before the invisible series.
        // Elapsed milliseconds handed over as Dates are thus read with no local offset while the
        // measures are built.
        SimpleTimeZone Out_Timezone=new SimpleTimeZone(0,"Out Timezone");
        TimeZone.setDefault(Out_Timezone);
        
        // No dataset is passed here, because datasets are attached by index below. The legend and
        // tooltips are turned on and URLs are off.
        JFreeChart chart = ChartFactory.createTimeSeriesChart(
                null, Global.resourceBundle.getString("TABLE_ELAPSE_TIME"),
                null, null, true, true, false);

        chart.setBackgroundPaint(Color.white);
        XYPlot plot = (XYPlot) chart.getPlot();
        plot.setOrientation(PlotOrientation.VERTICAL);
        plot.setBackgroundPaint(Color.white);
        plot.setDomainGridlinePaint(Color.lightGray);
        plot.setRangeGridlinePaint(Color.lightGray);
        XYLineAndShapeRenderer renderer = (XYLineAndShapeRenderer) plot.getRenderer();
        renderer.setPaint(Color.black);

        // Time
        long startTime = point.get(0).getDateTime();

        // Speed
        if (Global.settings.getGraphData(GraphData.SPEED)) {
            ValueAxis axisSpeed = new NumberAxis(Global.resourceBundle.getString("COMBO_SPEED")
                    + Global.settings.getUnitSpeed(true));
            axisSpeed.setLabelPaint(Color.blue);
            axisSpeed.setTickLabelPaint(Color.blue);
            plot.setRangeAxis(axisNumber, axisSpeed);
            XYDataset datasetSpeed = createSpeedDataset(
                    Global.resourceBundle.getString("COMBO_SPEED"), point, startTime);
            // Only the first selected measure lands in slot 0, so firstDataset follows the first
            // enabled setting.
            if (axisNumber==0  )
            firstDataset=datasetSpeed;
            plot.setDataset(axisNumber, datasetSpeed);
            // Dataset, range axis and renderer share one index, which ties each measure's line to
            // its own colored axis. The tooltip generator is attached to that same renderer.
            plot.mapDatasetToRangeAxis(axisNumber, new Integer(axisNumber));
            plot.setRenderer(axisNumber, new StandardXYItemRenderer());
            generateCommonToolTip(plot, axisNumber);
            plot.getRenderer(axisNumber).setSeriesStroke(0, new BasicStroke(1.5f));
            plot.getRenderer(axisNumber).setSeriesPaint(0, Color.blue);
            ((NumberAxis) axisSpeed).setRange(
                    getLowestLow(datasetSpeed, 0), getHighestHigh(datasetSpeed, 0));
            axisNumber++;
        }

        // Pace
        if (Global.settings.getGraphData(GraphData.PACE)) {
            ValueAxis axisPace = new NumberAxis(Global.resourceBundle.getString("COMBO_PACE")
                    + Global.settings.getUnitPace(true));
            axisPace.setLabelPaint(Color.magenta);
            axisPace.setTickLabelPaint(Color.magenta);
            plot.setRangeAxis(axisNumber, axisPace);
            XYDataset datasetPace = createPaceDataset(
                    Global.resourceBundle.getString("COMBO_PACE"), point, startTime);
            if (axisNumber==0  )
            firstDataset=datasetPace;
            plot.setDataset(axisNumber, datasetPace);
            
            plot.mapDatasetToRangeAxis(axisNumber, new Integer(axisNumber));
            plot.setRenderer(axisNumber, new StandardXYItemRenderer());
            generateCommonToolTip(plot, axisNumber);
            plot.getRenderer(axisNumber).setSeriesStroke(0, new BasicStroke(1.5f));
            plot.getRenderer(axisNumber).setSeriesPaint(0, Color.magenta);
            ((NumberAxis) axisPace).setRange(
                    getLowestLow(datasetPace, 0), getHighestHigh(datasetPace, 0));

            axisNumber++;
        }

        // Distance
        if (Global.settings.getGraphData(GraphData.DISTANCE)) {
            ValueAxis axisDistance = new NumberAxis(Global.resourceBundle.getString("COMBO_DISTANCE")
                    + Global.settings.getUnitDistance(true));
            axisDistance.setLabelPaint(Color.cyan);
            axisDistance.setTickLabelPaint(Color.cyan);
            plot.setRangeAxis(axisNumber, axisDistance);
            XYDataset datasetDistance = createDistanceDataset(
                    Global.resourceBundle.getString("COMBO_DISTANCE"), point, startTime);
            if (axisNumber==0  )
            firstDataset=datasetDistance;
            plot.setDataset(axisNumber, datasetDistance);
            plot.mapDatasetToRangeAxis(axisNumber, new Integer(axisNumber));
            plot.setRenderer(axisNumber, new StandardXYItemRenderer());
            generateCommonToolTip(plot, axisNumber);
            plot.getRenderer(axisNumber).setSeriesStroke(0, new BasicStroke(1.5f));
            plot.getRenderer(axisNumber).setSeriesPaint(0, Color.cyan);
            ((NumberAxis) axisDistance).setRange(
                    getLowestLow(datasetDistance, 0), getHighestHigh(datasetDistance, 0));

            axisNumber++;
        }

        // HR
        if (Global.settings.getGraphData(GraphData.HR) && Global.sessionSummary.isHeartRateValid()) {
            ValueAxis axisHR = new NumberAxis(Global.resourceBundle.getString("COMBO_HEART_RATE"));
            axisHR.setLabelPaint(Color.red);
            axisHR.setTickLabelPaint(Color.red);
            plot.setRangeAxis(axisNumber, axisHR);
            XYDataset datasetHR = createHeartRateDataset(
                    Global.resourceBundle.getString("COMBO_HEART_RATE"), point, startTime);
            if (axisNumber==0  )
            firstDataset=datasetHR;
            plot.setDataset(axisNumber, datasetHR);
            plot.mapDatasetToRangeAxis(axisNumber, new Integer(axisNumber));
            plot.setRenderer(axisNumber, new StandardXYItemRenderer());
            generateCommonToolTip(plot, axisNumber);
            plot.getRenderer(axisNumber).setSeriesStroke(0, new BasicStroke(1.5f));
            plot.getRenderer(axisNumber).setSeriesPaint(0, Color.red);

            axisNumber++;
        }

        // Elevation
        if (Global.settings.getGraphData(GraphData.ALTITUDE)) {
            ValueAxis axisAltitude = new NumberAxis(Global.resourceBundle.getString("COMBO_ALTITUDE")
                    + Global.settings.getUnitAltitude(true));
            axisAltitude.setLabelPaint(Color.green.darker().darker().darker());
            axisAltitude.setTickLabelPaint(Color.green.darker().darker().darker());
            plot.setRangeAxis(axisNumber, axisAltitude);
            XYDataset datasetAltitude = createElevationDataset(
                    Global.resourceBundle.getString("COMBO_ALTITUDE"), point, startTime);
            if (axisNumber==0  )
            firstDataset=datasetAltitude;
            plot.setDataset(axisNumber, datasetAltitude);
            plot.mapDatasetToRangeAxis(axisNumber, new Integer(axisNumber));
            // Altitude is drawn as a filled area instead of a line. Its axis keeps an automatic
            // range, and an upper bound below 50 is raised to 50 just below.
            plot.setRenderer(axisNumber, new XYAreaRenderer());
            generateCommonToolTip(plot, axisNumber);
            plot.getRenderer(axisNumber).setSeriesPaint(0, Color.green.darker().darker());

            if (axisAltitude.getUpperBound() < 50) {
                axisAltitude.setUpperBound(50);
            }
            axisNumber++;
        }
        // This runs again on the first dataset so that highestValue comes from it, not from the last
        // measure ranged above. createDummyDataset reads highestValue. For example, a peak of 12 gives
        // highestValue 18, and the invisible series then sits at 27.
        getHighestHigh(firstDataset, 0);
       
            
        TimeZone.setDefault(Global.defaultTimeZone);
        XYDataset datasetDummy = createDummyDataset("",point, startTime);
        // The invisible series goes to index Dummy, so it never replaces a measure's dataset or
        // renderer.
        plot.setDataset(Dummy, datasetDummy);
        plot.mapDatasetToRangeAxis(axisNumber, new Integer(Dummy));
        plot.setRenderer(Dummy, new XYAreaRenderer());
        generateCommonToolTip(plot, Dummy);
        plot.getRenderer(Dummy).setSeriesStroke(0, new BasicStroke(0.001f));
        // Alpha 0 makes both the fill and the outline invisible, while the series' items stay in
        // the plot with a tooltip generator attached.
        plot.getRenderer(Dummy).setSeriesPaint(0, new Color(0,0, 255, 0));
        // The domain starts just below 0 and ends 5 s after the last plotted point. domainEnd is only
        // current once createDummyDataset has run.
        plot.getDomainAxis().setRange(-1.0E-6,domainEnd);
      
        return chart;
    }

    /**
     * Distance counterpart of createTimeChart, with total distance in the display unit on the
     * domain. Every point becomes an item, with no elapsed-time filter and no switch to the
     * zero-offset zone, although the default zone is still reset from Global.defaultTimeZone near
     * the end. Heart rate and altitude also get an explicit range here. The point list must not be
     * empty, because the start time is read from its first point.
     */
    private JFreeChart createDistanceChart(ArrayList<TKLTrackPoint> point ) {
        int axisNumber = 0;

        // The HORIZONTAL orientation passed here is replaced by VERTICAL a few lines below.
        JFreeChart chart = ChartFactory.createXYLineChart(
                null, Global.resourceBundle.getString("COMBO_DISTANCE") + Global.settings.getUnitDistance(true),
                null, null, PlotOrientation.HORIZONTAL, true, true, false);

        chart.setBackgroundPaint(java.awt.Color.white);
        XYPlot plot = (XYPlot) chart.getPlot();
        plot.setOrientation(PlotOrientation.VERTICAL);
        plot.setBackgroundPaint(Color.white);
        plot.setDomainGridlinePaint(Color.lightGray);
        plot.setRangeGridlinePaint(Color.lightGray);
        XYLineAndShapeRenderer renderer = (XYLineAndShapeRenderer) plot.getRenderer();
        renderer.setPaint(Color.black);

        // Time
        long startTime = point.get(0).getDateTime();

        // Speed
        if (Global.settings.getGraphData(GraphData.SPEED)) {
            ValueAxis axisSpeed = new NumberAxis(Global.resourceBundle.getString("COMBO_SPEED")
                    + Global.settings.getUnitSpeed(true));
            axisSpeed.setLabelPaint(Color.blue);
            axisSpeed.setTickLabelPaint(Color.blue);
            plot.setRangeAxis(axisNumber, axisSpeed);
            XYDataset datasetSpeed = createSpeedDistanceDataset(
                    Global.resourceBundle.getString("COMBO_SPEED"), point);
            if (axisNumber==0)
             firstDataset=datasetSpeed;
            plot.setDataset(axisNumber, datasetSpeed);
            plot.mapDatasetToRangeAxis(axisNumber, new Integer(axisNumber));
            plot.setRenderer(axisNumber, new StandardXYItemRenderer());
            generateCommonToolTip(plot, axisNumber);
            plot.getRenderer(axisNumber).setSeriesStroke(0, new BasicStroke(1.5f));
            plot.getRenderer(axisNumber).setSeriesPaint(0, Color.blue);
            if (axisSpeed.getUpperBound() < 1) {
                axisSpeed.setUpperBound(1);
            }
           
            ((NumberAxis) axisSpeed).setRange(
                    getLowestLow(datasetSpeed, 0), getHighestHigh(datasetSpeed, 0));
           

            axisNumber++;
        }

        // Pace
        if (Global.settings.getGraphData(GraphData.PACE)) {
            ValueAxis axisPace = new NumberAxis(Global.resourceBundle.getString("COMBO_PACE")
                    + Global.settings.getUnitPace(true));
            axisPace.setLabelPaint(Color.magenta);
            axisPace.setTickLabelPaint(Color.magenta);
            plot.setRangeAxis(axisNumber, axisPace);
            XYDataset datasetPace = createPaceDistanceDataset(
                    Global.resourceBundle.getString("COMBO_PACE"), point);
            
            plot.setDataset(axisNumber, datasetPace);
            plot.mapDatasetToRangeAxis(axisNumber, new Integer(axisNumber));
            if (axisNumber==0)
            firstDataset=datasetPace;
            plot.setRenderer(axisNumber, new StandardXYItemRenderer());
            generateCommonToolTip(plot, axisNumber);
            plot.getRenderer(axisNumber).setSeriesStroke(0, new BasicStroke(1.5f));
            plot.getRenderer(axisNumber).setSeriesPaint(0, Color.magenta);
            
            if (axisPace.getUpperBound() < 1) {
                axisPace.setUpperBound(1);
            }
            ((NumberAxis) axisPace).setRange(
                getLowestLow(datasetPace, 0), getHighestHigh(datasetPace, 0));

            axisNumber++;
        }

        // Distance
        if (Global.settings.getGraphData(GraphData.DISTANCE)) {
            ValueAxis axisDistance = new NumberAxis(Global.resourceBundle.getString("COMBO_DISTANCE")
                    + Global.settings.getUnitDistance(true));
            axisDistance.setLabelPaint(Color.cyan);
            axisDistance.setTickLabelPaint(Color.cyan);
            plot.setRangeAxis(axisNumber, axisDistance);
            XYDataset datasetDistance = createDistanceDistanceDataset(
                    Global.resourceBundle.getString("COMBO_DISTANCE"), point);
            plot.setDataset(axisNumber, datasetDistance);
            if (axisNumber==0)
             firstDataset=datasetDistance;
            plot.mapDatasetToRangeAxis(axisNumber, new Integer(axisNumber));
            plot.setRenderer(axisNumber, new StandardXYItemRenderer());
            generateCommonToolTip(plot, axisNumber);
            plot.getRenderer(axisNumber).setSeriesStroke(0, new BasicStroke(1.5f));
            plot.getRenderer(axisNumber).setSeriesPaint(0, Color.cyan);

            if (axisDistance.getUpperBound() < 1) {
                axisDistance.setUpperBound(1);
            }
            ((NumberAxis) axisDistance).setRange(
                getLowestLow(datasetDistance, 0), getHighestHigh(datasetDistance, 0));

            axisNumber++;
        }

        // HR
        if (Global.settings.getGraphData(GraphData.HR) && Global.sessionSummary.isHeartRateValid()) {
            ValueAxis axisHR = new NumberAxis(Global.resourceBundle.getString("COMBO_HEART_RATE"));
            axisHR.setLabelPaint(Color.red);
            axisHR.setTickLabelPaint(Color.red);
            plot.setRangeAxis(axisNumber, axisHR);
            XYDataset datasetHR = createHeartRateDistanceDataset(
                    Global.resourceBundle.getString("COMBO_HEART_RATE"), point);
            if (axisNumber==0)
            firstDataset=datasetHR;
            plot.setDataset(axisNumber, datasetHR);
            plot.mapDatasetToRangeAxis(axisNumber, new Integer(axisNumber));
            plot.setRenderer(axisNumber, new StandardXYItemRenderer());
            generateCommonToolTip(plot, axisNumber);
            plot.getRenderer(axisNumber).setSeriesStroke(0, new BasicStroke(1.5f));
            plot.getRenderer(axisNumber).setSeriesPaint(0, Color.red);
            ((NumberAxis) axisHR).setRange(
                getLowestLow(datasetHR, 0), getHighestHigh(datasetHR, 0));
            
            axisNumber++;
        }

        // Elevation
        if (Global.settings.getGraphData(GraphData.ALTITUDE)) {
            ValueAxis axisAltitude = new NumberAxis(Global.resourceBundle.getString("COMBO_ALTITUDE")
                    + Global.settings.getUnitAltitude(true));
            axisAltitude.setLabelPaint(Color.green.darker().darker().darker());
            axisAltitude.setTickLabelPaint(Color.green.darker().darker().darker());
            plot.setRangeAxis(axisNumber, axisAltitude);
            XYDataset datasetAltitude = createElevationDistanceDataset(
                    Global.resourceBundle.getString("COMBO_ALTITUDE"), point);
            plot.setDataset(axisNumber, datasetAltitude);
            plot.mapDatasetToRangeAxis(axisNumber, new Integer(axisNumber));
            if (axisNumber==0)
            firstDataset=datasetAltitude;
            plot.setRenderer(axisNumber, new XYAreaRenderer());
            generateCommonToolTip(plot, axisNumber);
            plot.getRenderer(axisNumber).setSeriesPaint(0, Color.green.darker().darker());

            if (axisAltitude.getUpperBound() < 50) {
                axisAltitude.setUpperBound(50);
            }
            ((NumberAxis) axisAltitude).setRange(
                getLowestLow(datasetAltitude, 0), getHighestHigh(datasetAltitude, 0));
            axisNumber++;
        }

        // When the session distance is below 0.1, the domain upper bound is set to 0.1; a 0.04
        // track still gets an axis 0.1 wide.
        if (Global.sessionSummary.getDistance() < 0.1) {
            plot.getDomainAxis().setUpperBound(0.1);
         
        }
        // As in createTimeChart, highestValue must come from the first dataset before the invisible
        // series is built.
        getHighestHigh(firstDataset, 0);
        TimeZone.setDefault(Global.defaultTimeZone);
        XYDataset datasetDummy = createDummyDistanceDataset("",point);
        plot.setDataset(Dummy, datasetDummy);
        plot.mapDatasetToRangeAxis(axisNumber, new Integer(Dummy));
        plot.setRenderer(Dummy, new XYAreaRenderer());
        generateCommonToolTip(plot, Dummy);
        plot.getRenderer(Dummy).setSeriesStroke(0, new BasicStroke(1.5f));
        plot.getRenderer(Dummy).setSeriesPaint(0, new Color(0 ,0, 255, 0));
       
        return chart;
    }

    // Elevation - Time
    private XYDataset createElevationDataset(String name, ArrayList<TKLTrackPoint> pointList, long start) {
        // Each kept point adds one item at the Second that holds its elapsed time. Points with an
        // elapsed time of 0 or less, including the first point, are skipped, as are points whose
        // elapsed time is not below start plus the session duration. TimeSeries.add throws when
        // that second already has an item and the catch drops the new one, so of two points at
        // 1200 ms and 1800 ms only the first is kept.
        TimeSeries series = new TimeSeries(name);
        Date d = new Date();
        long elapsedTime;
        for (TKLTrackPoint i : pointList) {
            elapsedTime = i.getDateTime() - start;
            if (elapsedTime > 0 && elapsedTime < start + Global.sessionSummary.getDuration()) {
                d.setTime(elapsedTime);
                try {
                    series.add(new Second(d), i.getAltitude(false));
                } catch (Exception e) {
                }
            }
        }
        TimeSeriesCollection dataset = new TimeSeriesCollection();
        dataset.addSeries(series);
        return dataset;
    }

    // Dummy - Time: transparent series at 1.5 times the maximum, also sets the domain end (domainEnd)
    private XYDataset createDummyDataset(String name, ArrayList<TKLTrackPoint> pointList, long start) {
        TimeSeries series = new TimeSeries(name);
        Date d = new Date();
        long elapsedTime;
        for (TKLTrackPoint i : pointList) {
            elapsedTime = i.getDateTime() - start;
            if (elapsedTime > 0 && elapsedTime < start + Global.sessionSummary.getDuration()) {
                d.setTime(elapsedTime);
                // This ends as the last kept point's elapsed time plus 5000 ms. If no point passes
                // the filter, domainEnd keeps its previous value.
                domainEnd=elapsedTime+5000;
                
                try {
                    // highestValue already holds 1.5 times the peak, so the height is about 2.25 times
                    // the peak, truncated between the two steps.
                    series.add(new Second(d),highestValue*1.5);

                } catch (Exception e) {
                }
            }
        }
        TimeSeriesCollection dataset = new TimeSeriesCollection();
        dataset.addSeries(series); 
        return dataset;
    }
  
    // Speed - Time
    private XYDataset createSpeedDataset(String name, ArrayList<TKLTrackPoint> pointList, long start) {
        // Uses the same filter and one-item-per-second rule as createElevationDataset, with the
        // points' speed values unchanged.
        TimeSeries series = new TimeSeries(name);
        Date d = new Date();
        long elapsedTime;
        for (TKLTrackPoint i : pointList) {
            elapsedTime = i.getDateTime() - start;
            if (elapsedTime > 0 && elapsedTime < start + Global.sessionSummary.getDuration()) {
                d.setTime(elapsedTime);
                try {
                    series.add(new Second(d), i.getSpeed());
                } catch (Exception e) {
                }
            }
        }
        TimeSeriesCollection dataset = new TimeSeriesCollection();
        dataset.addSeries(series);
        return dataset;
    }

    // Distance - Time
    private XYDataset createDistanceDataset(String name, ArrayList<TKLTrackPoint> pointList, long start) {
        // Total distance is divided by Global.settings.getDistanceUnit(), the same conversion the
        // distance chart and getIndexFromTrackPoint use for x values.
        TimeSeries series = new TimeSeries(name);
        Date d = new Date();
        long elapsedTime;

        for (TKLTrackPoint i : pointList) {
            elapsedTime = i.getDateTime() - start;
            if (elapsedTime > 0 && elapsedTime < start + Global.sessionSummary.getDuration()) {
                d.setTime(elapsedTime);
                try {
                    series.add(new Second(d), i.getTotalDistance() / (Global.settings.getDistanceUnit()));
                } catch (Exception e) {
                }
            }
        }
        TimeSeriesCollection dataset = new TimeSeriesCollection();
        dataset.addSeries(series);
        return dataset;
    }

    // Pace - Time
    private XYDataset createPaceDataset(String name, ArrayList<TKLTrackPoint> pointList, long start) {
        // Pace is capped at 20 before the time filter, so a pace of 35 plots as 20. getHighestHigh
        // then ends the pace axis at 30 rather than 52.5.
        TimeSeries series = new TimeSeries(name);
        Date d = new Date();
        float pace;
        long elapsedTime;
        for (TKLTrackPoint i : pointList) {
            pace = i.getPace();
            if (pace > 20) {
                pace = 20;
            }
            elapsedTime = i.getDateTime() - start;
            if (elapsedTime > 0 && elapsedTime < start + Global.sessionSummary.getDuration()) {
                d.setTime(elapsedTime);
                
                try {
                    series.add(new Second(d), pace);
                } catch (Exception e) {
                }
            }
        }
        TimeSeriesCollection dataset = new TimeSeriesCollection();
        dataset.addSeries(series);
        return dataset;
    }

    // Heart Rate - Time
    private XYDataset createHeartRateDataset(String name, ArrayList<TKLTrackPoint> pointList, long start) {
        // Uses the same filter and one-item-per-second rule as the other time datasets, with heart
        // rate as the value.
        TimeSeries series = new TimeSeries(name);
        Date d = new Date();
        long elapsedTime;
        for (TKLTrackPoint i : pointList) {
            elapsedTime = i.getDateTime() - start;
            if (elapsedTime > 0 && elapsedTime < start + Global.sessionSummary.getDuration()) {
                d.setTime(elapsedTime);
                try {
                    series.add(new Second(d), i.getHeartRate());
                } catch (Exception e) {
                }
            }
        }
        TimeSeriesCollection dataset = new TimeSeriesCollection();
        dataset.addSeries(series);
        return dataset;
    }   

    // Elevation - Distance
    private XYDataset createElevationDistanceDataset(String name, ArrayList<TKLTrackPoint> pointList) {
        // One item per point at its converted total distance. An XYSeries built from a name alone
        // keeps its items sorted by x and accepts repeated x values, adding a new item after any
        // items with the same x.
        XYSeries series = new XYSeries(name);
        for (TKLTrackPoint i : pointList) {
            series.add(i.getTotalDistance() / Global.settings.getDistanceUnit(),
                    i.getAltitude(false));
        }
        XYSeriesCollection dataset = new XYSeriesCollection();
        dataset.addSeries(series);
        return dataset;
    }

    // Speed - Distance
    private XYDataset createSpeedDistanceDataset(String name, ArrayList<TKLTrackPoint> pointList) {
        // The first point is included here too, so when distances never decrease, item i of this
        // series is point i of the list.
        XYSeries series = new XYSeries(name);
        for (TKLTrackPoint i : pointList) {
            series.add(i.getTotalDistance() / Global.settings.getDistanceUnit(),
                    i.getSpeed());
        }
        XYSeriesCollection dataset = new XYSeriesCollection();
        dataset.addSeries(series);
        return dataset;
    }

    /**
     * Distance counterpart of createDummyDataset, with one item per point at highestValue times 1.5.
     */
    private XYDataset createDummyDistanceDataset(String name, ArrayList<TKLTrackPoint> pointList) {
        XYSeries series = new XYSeries(name);
        for (TKLTrackPoint i : pointList) {
            series.add(i.getTotalDistance() / Global.settings.getDistanceUnit(), highestValue*1.5);
        }
        XYSeriesCollection dataset = new XYSeriesCollection();
        dataset.addSeries(series);
        return dataset;
    }

    // Distance - Distance
    private XYDataset createDistanceDistanceDataset(String name, ArrayList<TKLTrackPoint> pointList) {
        // x and y are both the converted total distance, so the plotted line is the diagonal y =
        // x.
        XYSeries series = new XYSeries(name);
        for (TKLTrackPoint i : pointList) {
            series.add(i.getTotalDistance() / Global.settings.getDistanceUnit(),
                    i.getTotalDistance() / Global.settings.getDistanceUnit());
        }
        XYSeriesCollection dataset = new XYSeriesCollection();
        dataset.addSeries(series);
        return dataset;
    }

    // Pace - Distance
    private XYDataset createPaceDistanceDataset(String name, ArrayList<TKLTrackPoint> pointList) {
        // The same cap of 20 applies as on the time chart, here without any filter.
        XYSeries series = new XYSeries(name);
        float pace;
        for (TKLTrackPoint i : pointList) {
            pace = i.getPace();
            if (pace > 20) {
                pace = 20;
            }
            series.add(i.getTotalDistance() / Global.settings.getDistanceUnit(),
                    pace);
        }
        XYSeriesCollection dataset = new XYSeriesCollection();
        dataset.addSeries(series);
        return dataset;
    }

    // Heart Rate - Distance
    private XYDataset createHeartRateDistanceDataset(String name, ArrayList<TKLTrackPoint> pointList) {
        // One item per point, with heart rate as the value and converted distance as x.
        XYSeries series = new XYSeries(name);
        for (TKLTrackPoint i : pointList) {
            series.add(i.getTotalDistance() / Global.settings.getDistanceUnit(),
                    i.getHeartRate());
        }
        XYSeriesCollection dataset = new XYSeriesCollection();
        dataset.addSeries(series);
        return dataset;
    }

    @Override
    public void componentResized(ComponentEvent ce) {
        // Debounces resizes. Each event cancels the pending timer and schedules a fresh
        // RepaintTask 250 ms out, so a run of resize events less than 250 ms apart leads to a
        // single resize after the last one. A cancelled Timer rejects new tasks, so a new Timer is
        // created each time.
        timer.cancel();
        timer = new Timer();
        timer.schedule(new RepaintTask(), 250 );
    }

    public void componentMoved(ComponentEvent ce) {
    }

    public void componentShown(ComponentEvent ce) {
    }

    public void componentHidden(ComponentEvent ce) {
    }
    
    /**
     * Maps a domain value to a point index: elapsed milliseconds since the first point on the time
     * chart, or converted total distance on the distance chart. It returns the last index when
     * chartX is at or past the last point's elapsed time, otherwise the first point whose value is
     * at or above chartX, and -1 if none is. With points at 0, 1000 and 2000 ms, chartX 1500 gives
     * 2, chartX -3 gives 0 and chartX 2500 gives 2. Global.pointList must hold at least one point.
     */
    private int getIndexFromTrackPoint(double chartX) {
        int index = -1;
        long startTime = 0;
        if (Global.pointList != null && Global.pointList.size() > 0) {
            startTime = Global.pointList.get(0).getDateTime();
        }
        
        if (chartX >= Global.pointList.get(Global.pointList.size()-1).getDateTime()-startTime) {
            return Global.pointList.size()-1;
        }
        
        for (int i = 0; i < Global.pointList.size(); i++) {
            TKLTrackPoint point = Global.pointList.get(i);
            if (Global.settings.getGraphAxis()) {
                // Time: HH:MM:SS
                if (point.getDateTime()-startTime >= chartX) {
                    index = i;
                    break;
                }
            } else {
                // Distance
                if (point.getTotalDistance() / Global.settings.getDistanceUnit() >= chartX) {
                    index = i;
                    break;
                }
            }
        }
        
        return index;
    }

    /**
     * Timer that carries the pending resize. componentResized replaces it, and RepaintTask cancels
     * it when it runs.
     */
    Timer timer = new Timer();
    
    /**
     * Rebuilds the graph from Global.pointList and the current settings. It removes the old
     * ChartPanel together with its listeners, builds the time or distance chart, wraps it in a new
     * ChartPanel, attaches the handlers and sizes the panel at once. It runs from the constructor,
     * from restoreAutoBounds and from any outside caller of this public method.
     */
    public void refresh() {
        this.removeAll();

        if (Global.settings.getGraphAxis()) {
            // Time: HH:MM:SS
            chart = createTimeChart(Global.pointList);
        } else {
            // Distance
            chart = createDistanceChart(Global.pointList);
        }

        // ChartPanel calls restoreAutoBounds to undo a zoom. This override rebuilds the whole
        // chart and frames the map on every point, so the zoom state is discarded along with the
        // old panel.
        chartPanel = new ChartPanel(chart) {
            @Override
            public void restoreAutoBounds() {
                refresh();
                showMapBound(0, Global.pointList.size());
            }
        };
        chartPanel.setPreferredSize(graphPanel.getSize());
        chartPanel.setHorizontalAxisTrace(true);
        chartPanel.setVerticalAxisTrace(false);
        // Only domain zoom is left on, so a drag that zooms changes time or distance while the
        // range axes stay as set. The popup menu is removed.
        chartPanel.setRangeZoomable(false);
        chartPanel.setPopupMenu(null);
        // refresh runs again on every zoom reset, so the listener is registered only once.
        this.removeComponentListener(this);
        this.addComponentListener(this);
        chartPanel.addChartMouseListener(new ChartMouseListener() {

            public void chartMouseClicked(ChartMouseEvent cme) {
                if (cme.getChart() != null & cme.getEntity() != null) {
                    Object object = cme.getEntity();
                    if (object instanceof ChartEntity) {
                        System.out.println("Click on chart");
                    }
                }
            }

            // Converts the pointer position into a domain value. When that value lies within the
            // current axis bounds, the marker in Global.mapView moves to the point index returned
            // by getIndexFromTrackPoint, which can be -1.
            public void chartMouseMoved(ChartMouseEvent cme) {
                Point2D p = chartPanel.translateScreenToJava2D(cme.getTrigger().getPoint());
                Rectangle2D plotArea = chartPanel.getScreenDataArea();
                // When the screen data area is 810 or more wide, the conversion below uses an area
                // 810 wide with the same left edge and height. Drags use the same cap.
                if (plotArea.getWidth()>=810){
                    plotArea.setFrame(plotArea.getX(),plotArea.getY(),810,plotArea.getHeight());
                }
                XYPlot plot = chart.getXYPlot(); 
                double chartX = plot.getDomainAxis().java2DToValue(p.getX(), plotArea, plot.getDomainAxisEdge(0));
                ValueAxis domainAxis = plot.getDomainAxis();
                if (chartX >= domainAxis.getLowerBound() && chartX <= domainAxis.getUpperBound()) {
                    int index = getIndexFromTrackPoint(chartX);
                    Global.mapView.showMarker(index);
                }
            }
        });

        chartPanel.addMouseMotionListener(new java.awt.event.MouseMotionListener() {

            public void mouseDragged(java.awt.event.MouseEvent e) {

                Point2D p = chartPanel.translateScreenToJava2D(e.getPoint());
                Rectangle2D plotArea = chartPanel.getScreenDataArea();
                  if (plotArea.getWidth()>=810){
                    plotArea.setFrame(plotArea.getX(),plotArea.getY(),810,plotArea.getHeight());
                }
                XYPlot plot = chart.getXYPlot();
                double chartX = plot.getDomainAxis().java2DToValue(p.getX(), plotArea, plot.getDomainAxisEdge());
                int index = getIndexFromTrackPoint(chartX);
                // The first drag event after a plain move only records the start. Every later drag
                // event highlights the route from that start to the current point and stores the
                // current point as the stop.
                if (dragStartIndex < 0)
                    dragStartIndex = index;
                else {
                    Global.mapView.highlightRoute(dragStartIndex, index);
                    dragStopIndex = index;
                }
            }

            public void mouseMoved(java.awt.event.MouseEvent e) {
                // A pointer move with no button held clears the start, so the next drag begins
                // from a fresh point.
                dragStartIndex = -1;
            }
        });

        chartPanel.addMouseListener(new java.awt.event.MouseListener() {

            public void mouseClicked(java.awt.event.MouseEvent me) {
              
            }

            public void mousePressed(java.awt.event.MouseEvent me) {
               
            }

            public void mouseReleased(java.awt.event.MouseEvent me) {
                // Removes the highlight and frames the map on the dragged span. A click with no
                // drag leaves both indexes at -1, a single drag event leaves the stop at -1, and a
                // right-to-left drag gives a stop below the start; showMapBound returns early in
                // all three cases.
                Global.mapView.highlightOff();
                showMapBound(dragStartIndex, dragStopIndex);
                dragStartIndex = -1;
                dragStopIndex = -1;
            }

            public void mouseEntered(java.awt.event.MouseEvent me) {
            }

            public void mouseExited(java.awt.event.MouseEvent me) {
            }
        });

        chartPanel.addMouseWheelListener(new MouseWheelListener() {

           public void mouseWheelMoved(MouseWheelEvent e) {
                XYPlot plot = chart.getXYPlot();
                
                ValueAxis domainAxis = plot.getDomainAxis();
                // Panning back is allowed only while the lower bound is at or past the first
                // item's x. Panning forward is allowed only while the upper bound is at or before
                // the third last item of dataset 0 (its first item when it holds fewer).
                if ( (domainAxis.getLowerBound() >= plot.getDataset().getX(0,0 ).doubleValue() && e.getUnitsToScroll() < 0 )
                   ||( domainAxis.getUpperBound() <= plot.getDataset().getX(0,Math.max(0, plot.getDataset().getItemCount(0)-3)).doubleValue() && e.getUnitsToScroll() > 0)){
                    // pan moves the axis by a fraction of its current length: three wheel units
                    // give 0.03, which is 3% of the visible span forward, and negative units pan
                    // back. The map is then framed on the points between the new lower and upper
                    // bounds.
                    domainAxis.pan(e.getUnitsToScroll()/100.0f);
                    showMapBound(getIndexFromTrackPoint(domainAxis.getLowerBound()), getIndexFromTrackPoint(domainAxis.getUpperBound()));
               
                }
                 // After every wheel event, whether or not it panned, java.awt.Robot moves the
                 // pointer one pixel right and back. This lets mouse-moved handling run again at
                 // that spot against the panned view. The AWTException that Robot throws where it
                 // cannot run is ignored.
                 try {
                        java.awt.Robot robot = new java.awt.Robot();
                        int xmouse ,ymouse ;
                        xmouse = java.awt.MouseInfo.getPointerInfo().getLocation().x;
                  
                        ymouse =java.awt.MouseInfo.getPointerInfo().getLocation().y;
                        xmouse=xmouse+mousememory;
                        robot.mouseMove(xmouse , ymouse);
                        xmouse=xmouse-mousememory;
                        robot.mouseMove(xmouse , ymouse);
                    } catch (java.awt.AWTException e1) {
                    }
            }
        } );
        
        
        this.add(chartPanel);
        chartPanel.setDisplayToolTips(true);
        
        // Runs RepaintTask directly on this thread, which sizes the chart panel now. Its
        // timer.cancel also cancels any resize still pending on the timer field.
        this.new RepaintTask().run();
    }

    /**
     * Gives the chart panel the same bounds that getBounds reports for this panel.
     */
    public void ResizeChartPanel() {
        chartPanel.setSize(6000,6000);
        chartPanel.setBounds(graphPanel.getBounds());
    }

    
    /**
     * Tooltip rows follow the GraphData settings at hover time, not at build time. On the time
     * chart, whose series skip the first point and points in an already used second, the item is
     * mapped to its point through its x; on the distance chart items line up with the points.
     */
    private void generateCommonToolTip(XYPlot plot, int axisNumber) {
        plot.getRenderer(axisNumber).setBaseToolTipGenerator(new StandardXYToolTipGenerator() {

            public String generateToolTip(XYDataset dataset, int series, int item) {
                String toolTip;
                if (Global.settings.getGraphAxis())
                    item = getIndexFromTrackPoint(dataset.getXValue(series, item));

                // Elapsed time is always the first row. The later rows appear according to the
                // settings, in the order speed, pace, distance, altitude, and every value is read
                // from Global.pointList rather than from the dataset.
                toolTip = "<html><table><tr><td>" + Global.resourceBundle.getString("TABLE_ELAPSE_TIME") + "</td><td>"
                        + Global.pointList.get(item).getDurationString(Global.sessionSummary.getStartTime()) + "</td></tr>";
                toolTip += (Global.settings.getGraphData(GraphData.SPEED) ? "<tr><td>" + Global.resourceBundle.getString("COMBO_SPEED") + "</td><td>"
                        + Global.pointList.get(item).getSpeedString(2) + " " + Global.settings.getUnitSpeed(false) + "</td></tr>" : "");
                toolTip += (Global.settings.getGraphData(GraphData.PACE) ? "<tr><td>" + Global.resourceBundle.getString("COMBO_PACE") + "</td><td>"
                        + Global.pointList.get(item).getPaceString() + " " + Global.settings.getUnitPace(false) + "</td></tr>" : "");
                toolTip += (Global.settings.getGraphData(GraphData.DISTANCE) ? "<tr><td>" + Global.resourceBundle.getString("COMBO_DISTANCE") + "</td><td>"
                        + Global.pointList.get(item).getTotalDistanceString(3) + " " + Global.settings.getUnitDistance(false) + "</td></tr>" : "");
                toolTip += (Global.settings.getGraphData(GraphData.ALTITUDE) ? "<tr><td>" + Global.resourceBundle.getString("COMBO_ALTITUDE") + "</td><td>"
                        + Global.pointList.get(item).getAltitude(false) + " " + Global.settings.getUnitAltitude(false) + "</td></tr>" : "");

                if (Global.sessionSummary.isHeartRateValid()) {
                    toolTip += (Global.settings.getGraphData(GraphData.HR) ? "" : "");
                }

                toolTip += "</table></html>";

                return toolTip;
            }
        });
    }   


    /**
     * Sizes the chart panel and then cancels the timer field. When that timer is the one running
     * this task, the cancel makes this task its last.
     */
    private class RepaintTask extends TimerTask {

        public RepaintTask(){
           
        }

        @Override
        public void run() {
            ResizeChartPanel();
            timer.cancel();
        }
    }

    /**
     * Frames Global.mapView on the points from start up to but not including stop. Spans shorter
     * than two indexes are ignored, such as start 10 with stop 11. Only points with a satellite
     * number of 3 or more widen the box; if none qualify, the starting values 90, -90, 180 and
     * -180 reach ShowBound unchanged.
     */
    private void showMapBound(int start, int stop) {
        if (stop - start < 2) {
            return;
        }

        double minLatitude = 90.0;
        double maxLatitude = -90.0;
        double minLongitude = 180.0;
        double maxLongitude = -180.0;

        TKLTrackPoint point;
        for (int i = start; i < stop; i++) {
            point = Global.pointList.get(i);
            if (point.getSatelliteNumber() >= 3) {
                if (point.getLongitude() < minLongitude) {
                    minLongitude = point.getLongitude();
                }
                if (point.getLongitude() > maxLongitude) {
                    maxLongitude = point.getLongitude();
                }

                if (point.getLatitude() < minLatitude) {
                    minLatitude = point.getLatitude();
                }
                if (point.getLatitude() > maxLatitude) {
                    maxLatitude = point.getLatitude();
                }
            }
        }

        Global.mapView.ShowBound(minLatitude, maxLatitude, minLongitude, maxLongitude);
    }
    
      /**
       * Returns 0 when the minimum is zero or more, and otherwise 1.5 times the minimum: values
       * from 3 to 12 give 0, and a minimum of -4 gives -6. The scan starts at 9999, so an empty
       * dataset, or one whose values are all 9999 or more, also yields 0. Series 0 supplies the
       * item count, while axisNumber picks the series whose values are read; every caller passes
       * 0. The item count is also stored in counter.
       */
      private double getLowestLow(XYDataset dataset,int axisNumber) {
         double lowest    = 9999;
         
         for(int i = 0; i < dataset.getItemCount(0); i++ ) {
             if(  lowest > dataset.getYValue(axisNumber, i ) ) {
                 lowest = dataset.getYValue(axisNumber, i );
             }
         }
         if ( lowest >= 0){
            lowest=lowest *0;
        
         }else{
              lowest=lowest*1.5;
          
         }
         counter = dataset.getItemCount(0);
         return lowest;
      }
      
      /**
       * Returns 1.5 times the peak (for example, 12 gives 18), or 0 when every value is negative.
       * Values below -9999 are never taken, and an empty dataset yields 0. The truncated result is
       * also stored in highestValue.
       */
      private double getHighestHigh(XYDataset dataset,int axisNumber) {
         double highest     = -9999;
         
         for( int i = 0; i < dataset.getItemCount(0); i++ ) {
             if(  highest < dataset.getYValue(axisNumber, i ) ) {
                 highest = dataset.getYValue(axisNumber, i );
             }
         }

         if ( highest >= 0){
            highest=highest*1.5;
           
         }else{
             highest=highest*0;
         
         }
         // The cast truncates toward zero: a peak of 12.3 returns 18.45 but stores 18.
         highestValue=(int)highest;
         return highest;
      }
      
}
