/*
 * Writes the recorded track in Global.pointList out as a KML document: one styled line through the
 * points, start and end placemarks, and, when the settings ask for them, a folder of per-point
 * markers and a folder of lap markers. All input comes from shared Global state (pointList,
 * lapList, settings, sessionSummary and resourceBundle), so that state must be filled before
 * CreateFile is called. Lap markers are placed in two passes: a walk over the points that records
 * a LapInformation snapshot at each lap's cumulative distance, then a write of one placemark per
 * lap from those snapshots.
 */
package com.gardenia.gpsmaster.fileHandler;

import com.gardenia.divemaster.core.Global;
import com.gardenia.gpsmaster.tkl.TKLLapStructure;
import com.gardenia.gpsmaster.tkl.TKLTrackPoint;

import java.awt.Color;
import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Holds no state of its own; each call to CreateFile reads Global afresh, so one instance can be
 * reused for several exports.
 */
public class KMLCreator 
{	
	public KMLCreator()
	{
		
	}
	
	/**
	 * kmlFile is the path written to; fileName only supplies the Document name. The file is
	 * written in document order: header, route line, shared styles, start and end placemarks, then
	 * the optional folders.
	 */
	public void CreateFile(String kmlFile, String fileName) throws IOException
	{
		
		Writer bw;
		LapInformation lapDetails;
		// Filled in lap order by the matching pass and read back by index in the lap-writing loop.
		ArrayList<LapInformation> lapPosition = new ArrayList<LapInformation>();
		// lapNo is the index of the next lap in Global.lapList not yet matched to a point; i is
		// reused, first as a point index and later as a 1-based lap number.
		int lapNo = 0, routeColor, i;
		long startTime;
		TKLTrackPoint tp = null;
		
		// An empty track returns before the stream is opened, so no file is created and an
		// existing file is left untouched.
		if(Global.pointList.size() <= 0) return;
		
		// FileOutputStream truncates an existing file; the UTF8 charset agrees with the encoding
		// named in the XML declaration written below.
		bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(kmlFile), "UTF8"));
		
		// US locale forces a dot decimal separator and disabling grouping stops thousands commas;
		// either a comma decimal or grouping would collide with the commas that separate KML
		// coordinate fields. For example, 12.345678912 is written as 12.3456789.
		NumberFormat nf = NumberFormat.getInstance(Locale.US);
		nf.setMaximumFractionDigits(7);
		nf.setGroupingUsed(false);
		
        // Swaps red and blue to get the bbggrr order KML expects. For example, pure red (r=255,
        // g=0, b=0) gives routeColor 0x0000ff, written as ff0000ff. The alpha is always ff,
        // whatever alpha the setting holds.
        Color tempColor = new Color(Global.settings.getEarthLineColor());
        routeColor = (tempColor.getBlue() << 16);
        routeColor += (tempColor.getGreen() << 8);
        routeColor += (tempColor.getRed());
        
		// replace drops every ".kml" in the name, not only a trailing one. The result, with & and <
		// escaped, becomes the Document name.
		bw.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<kml xmlns"
				+ "=\"http://www.opengis.net/kml/2.2\" xmlns:gx=\"http://www.google.com/kml/ext/2.2\" "
				+ "xmlns:kml=\"http://www.opengis.net/kml/2.2\" xmlns:atom=\"http://www.w3.org/2005/Atom\"><Document><name>"
				+ fileName.replace(".kml", "").replace("&", "&amp;").replace("<", "&lt;")
				+ "</name>\n<description></description>"
				+ "<Style id=\"lineStyle\"><LineStyle><color>"
				+ "ff" + String.format("%06x", routeColor) // KML colors are aabbggrr
				+ "</color><width>" 
				+ Global.settings.getEarthLineWidth() 
				+ "</width></LineStyle></Style>"
				+ "<Placemark><name>"
				+ "</name>"
				+ "<styleUrl>#lineStyle</styleUrl><LineString><tessellate>1</tessellate><coordinates>\n");
		// Only points with three or more satellites become line vertices, written as
		// longitude,latitude,altitude, the order KML requires.
		for(TKLTrackPoint i2 : Global.pointList)
		{
			if(i2.getSatelliteNumber() >= 3)
			{
				bw.write(nf.format(i2.getLongitude()) + "," +
						nf.format(i2.getLatitude()) + "," +
						nf.format(i2.getAltitude(true)) + "\n");
			}
		}
		bw.write("</coordinates>\n</LineString>\n</Placemark>\n");
		
		//Styles
		bw.write("<Style id=\"flag_marker\"><IconStyle><scale>1.2</scale><Icon>" +
				"<href>http://maps.google.com/mapfiles/kml/shapes/flag.png</href>" +
				"</Icon><hotSpot x=\"0.5\" y=\"0\" xunits=\"fraction\" " + 
				"yunits=\"fraction\"/></IconStyle><LabelStyle><color>" +
			    "ff00ffff</color></LabelStyle><BalloonStyle><text>$[description]" +
			    "</text></BalloonStyle><ListStyle></ListStyle></Style>\n");
		
		bw.write("<Style id=\"man_marker\"><IconStyle><scale>1.2</scale><Icon>" +
				"<href>http://maps.google.com/mapfiles/kml/shapes/man.png</href>" +
				"</Icon><hotSpot x=\"0.5\" y=\"0\" xunits=\"fraction\" " + 
				"yunits=\"fraction\"/></IconStyle><LabelStyle><color>" +
			    "ff00ffff</color></LabelStyle><BalloonStyle><text>$[description]" +
			    "</text></BalloonStyle><ListStyle></ListStyle></Style>\n");
		
		bw.write("<Style id=\"lap_mark\"><IconStyle><scale>1.0</scale><Icon>" +
				"<href>http://maps.google.com/mapfiles/kml/paddle/grn-blank.png" + 
				"</href></Icon><hotSpot x=\"0.5\" y=\"0\" xunits=\"fraction\" " +
				"yunits=\"fraction\"/></IconStyle><LabelStyle><color>" +
				"ff00ffff</color></LabelStyle><BalloonStyle><text>$[description]" + 
				"</text></BalloonStyle></Style>\n");
		
		bw.write("<Style id=\"Distance_mark\"><IconStyle><scale>1.0</scale><Icon>" +
				"<href>http://maps.google.com/mapfiles/kml/paddle/pink-blank.png" + 
				"</href></Icon><hotSpot x=\"0.5\" y=\"0\" xunits=\"fraction\" " +
				"yunits=\"fraction\"/></IconStyle><LabelStyle><color>" +
				"ff00ffff</color></LabelStyle><BalloonStyle><text>$[description]" + 
				"</text></BalloonStyle></Style>\n");
		
		bw.write("<StyleMap id=\"msn_ylw-pushpin\"><Pair><key>normal</key>" +
				"<styleUrl>#sn_ylw-pushpin</styleUrl></Pair><Pair><key>highlight" + 
				"</key><styleUrl>#sh_ylw-pushpin</styleUrl></Pair></StyleMap>" +
				"<Style id=\"sh_ylw-pushpin\"><IconStyle><color>ff00ffff</color>" +
				"<scale>1.2</scale></IconStyle><LabelStyle><color>ff00ffff</color>" +
				"</LabelStyle></Style><Style id=\"NoFromTo_PushPin\">" +
				"<IconStyle><color>ff00ffff</color></IconStyle>" +
				"<LabelStyle><color>ff00ffff</color></LabelStyle>" +
				"<BalloonStyle><text>$[description]</text></BalloonStyle></Style>\n");

		// The normal and highlight circle styles are combined by the msn_placemark_circle StyleMap
		// below, which is the style every per-point placemark uses.
		bw.write("<Style id=\"sn_placemark_circle\"><IconStyle><color>99ffffff" + 
				"</color><scale>0.6</scale><Icon><href>http://maps.google.com" + 
				"/mapfiles/kml/shapes/placemark_circle.png</href></Icon>" +
				"</IconStyle><BalloonStyle><text>$[description]" +
				"</text></BalloonStyle><ListStyle></ListStyle></Style>\n");
		
		bw.write("<Style id=\"sh_placemark_circle_highlight\"><IconStyle>" + 
				"<color>99ffffff</color><scale>0.6</scale><Icon><href>http://" + 
				"maps.google.com/mapfiles/kml/shapes/placemark_circle_highlight." +
				"png</href></Icon></IconStyle><BalloonStyle><text>$[description]" +
				"</text></BalloonStyle><ListStyle></ListStyle></Style>\n");
		
		bw.write("<StyleMap id=\"msn_placemark_circle\"><Pair><key>normal</key>" + 
				"<styleUrl>#sn_placemark_circle</styleUrl></Pair><Pair><key>" +
				"highlight</key><styleUrl>#sh_placemark_circle_highlight</styleUrl>" +
				"</Pair></StyleMap>\n");
		
		//Start Point Marker
		startTime=Global.sessionSummary.getStartTime();
		// Starts the search for the start point at the first recorded point.
		i = 0;
		// The start marker uses the first point with three or more satellites, which matches the
		// filter on the line. Without such a point it is the last point.
		TKLTrackPoint n = Global.pointList.get(i); // Start Point
		// The i bound stops at the last index, so get never runs past the list. For example,
		// satellite counts 1, 2, 4, 5 stop the loop at i = 2.
		while(n.getSatelliteNumber() < 3 && i < Global.pointList.size() - 1)
			n = Global.pointList.get(++i);
		
		// The start placemark is labelled with the point's clock time in brackets.
		bw.write("<Placemark><name>[" + n.getTimeString() + "]" + "</name>");
		
		// CDATA lets the HTML table pass through without being parsed as KML. Elapsed time and
		// speed are the fixed literals 00:00:00 and 0.00; distance, pace and altitude come from
		// the point.
		bw.write("<description><![CDATA[" + "<table border=\"0\" width=\"250\"><tr>" +
			    "<td width=\"50%\"><font face=\"Arial\" size=5><b>00:00:00</b></td>" +
			    "<td></td><td></td></tr><tr><td></td><td></td><td></td></tr><tr><td>" +
			    Global.resourceBundle.getString("VIEW_DISTANCE") + Global.settings.getUnitDistance(true) + "</td><td>:</td><td>" +
			    n.getTotalDistanceString(2) + "</td></tr><tr><td>" +
			    Global.resourceBundle.getString("COMBO_PACE") + Global.settings.getUnitPace(true) + "</td><td>:</td><td>" + 
			    n.getPace() + "</td></tr><tr><td>" +
			    Global.resourceBundle.getString("COMBO_SPEED") + Global.settings.getUnitSpeed(true) + "</td><td>:</td><td>" + 
			    "0.00" + "</td></tr><tr><td>" +
			    Global.resourceBundle.getString("COMBO_ALTITUDE") + Global.settings.getUnitAltitude(true) + "</td><td>:</td><td>" + 
			    n.getAltitude(true) + "</td></tr>" +
			    "<tr><td></td><td></td><td></td></tr><tr><td>" +
			    Global.resourceBundle.getString("UNIT_TIME") + "</td><td>:</td><td>" + 
			    n.getTimeString() + "</td></tr>" +
			    "]]></description>");
		
		// The camera looks straight down (tilt 0) at the point from a fixed range of 637, turned
		// to the point's heading.
		bw.write("<LookAt><longitude>" + nf.format(n.getLongitude()) + "</longitude>" + 
				"<latitude>" + nf.format(n.getLatitude()) + "</latitude>" + 
				"<altitude>" + nf.format(n.getAltitude(true)) + "</altitude>" +
				"<range>637</range><tilt>0</tilt>" +
				"<heading>" + n.getHeading() + "</heading>" + 
				"<altitudeMode>relativeToGround</altitudeMode>" +
				"<gx:altitudeMode>relativeToSeaFloor</gx:altitudeMode>" +
				"</LookAt><styleUrl>#man_marker</styleUrl>");
		
		// The marker sits at the same formatted longitude, latitude and altitude as the LookAt.
		bw.write("<Point><coordinates>" + nf.format(n.getLongitude()) + ","
				+ nf.format(n.getLatitude()) + "," 
				+ nf.format(n.getAltitude(true)) + "</coordinates></Point></Placemark>\n");

		//End Point Marker
		n = Global.pointList.get(Global.pointList.size() - 1); // End Point
		
		// The end point is always the last point in the list, whatever its satellite count; its
		// name is the elapsed time since the session start plus the total distance with its unit.
		bw.write("<Placemark><name>" + n.getDurationString(startTime) +
				" (" + n.getTotalDistanceString(2) + Global.settings.getUnitDistance(false) + 
				")" + "</name>");
		
		// Unlike the start marker, this description takes pace and speed from the point itself.
		bw.write("<description><![CDATA[" + "<table border=\"0\" width=\"250\"><tr>" +
			    "<td width=\"50%\"><font face=\"Arial\" size=5><b>" + n.getDurationString(startTime) + "</b></td>" + 
			    "<td></td><td></td></tr><tr><td></td><td></td><td></td></tr><tr><td>" +
			    Global.resourceBundle.getString("VIEW_DISTANCE") + Global.settings.getUnitDistance(true) + "</td><td>:</td><td>" +
			    n.getTotalDistanceString(2) + "</td></tr><tr><td>" +
			    Global.resourceBundle.getString("COMBO_PACE") + Global.settings.getUnitPace(true) + "</td><td>:</td><td>" + 
			    n.getPaceString() + "</td></tr><tr><td>" +
			    Global.resourceBundle.getString("COMBO_SPEED") + Global.settings.getUnitSpeed(true) + "</td><td>:</td><td>" + 
			    n.getSpeedString(2) + "</td></tr><tr><td>" +
			    Global.resourceBundle.getString("COMBO_ALTITUDE") + Global.settings.getUnitAltitude(true) + "</td><td>:</td><td>" + 
			    n.getAltitude(true) + "</td></tr>" +
			    "<tr><td></td><td></td><td></td></tr><tr><td>" +
			    Global.resourceBundle.getString("UNIT_TIME") + "</td><td>:</td><td>" + 
			    n.getTimeString() + "</td></tr>" +
			    "]]></description>");
		
		bw.write("<LookAt><longitude>" + nf.format(n.getLongitude()) + "</longitude>" + 
				"<latitude>" + nf.format(n.getLatitude()) + "</latitude>" + 
				"<altitude>" + nf.format(n.getAltitude(true)) + "</altitude>" +
				"<range>637</range><tilt>0</tilt>" +
				"<heading>" + n.getHeading() + "</heading>" + 
				"<altitudeMode>relativeToGround</altitudeMode>" +
				"<gx:altitudeMode>relativeToSeaFloor</gx:altitudeMode>" +
				"</LookAt><styleUrl>#flag_marker</styleUrl>");
		
		bw.write("<Point><coordinates>" + nf.format(n.getLongitude()) + ","
				+ nf.format(n.getLatitude()) + "," 
				+ nf.format(n.getAltitude(true)) + "</coordinates></Point></Placemark>\n");

		
        // Uses the same satellite filter as the route line, so each marker in this folder sits on
        // a line vertex.
        if(Global.settings.getEarthShowPoint())
        {
        	// open 0 makes the folder start collapsed in a viewer's place list.
        	bw.write("<Folder><name>" + Global.resourceBundle.getString("TABLE_DATA") 
        			+ "</name>" + "<open>0</open>\n");
    		for(TKLTrackPoint i2 : Global.pointList)
    		{
    			if(i2.getSatelliteNumber() >= 3)
    			{
    				// The empty name leaves each point marker without a text label; its details
    				// appear only in the balloon.
    				bw.write("<Placemark><name>" + "</name>\n");

        			bw.write("<description><![CDATA[" + "<table border=\"0\" width=\"250\"><tr>" +
        				    "<td width=\"50%\"><font face=\"Arial\" size=5><b>" + i2.getDurationString(startTime) + "</b></td>" +
        				    "<td></td><td></td></tr><tr><td></td><td></td><td></td></tr><tr><td>" +
        				    Global.resourceBundle.getString("VIEW_DISTANCE") + Global.settings.getUnitDistance(true) + "</td><td>:</td><td>" +
        				    i2.getTotalDistanceString(2) + "</td></tr><tr><td>" + 
        				    Global.resourceBundle.getString("COMBO_PACE") + Global.settings.getUnitPace(true) + "</td><td>:</td><td>" + 
        				    i2.getPaceString() + "</td></tr>" + "<tr><td>" + 
        				    Global.resourceBundle.getString("COMBO_SPEED") + Global.settings.getUnitSpeed(true) + "</td><td>:</td><td>" + 
        				    i2.getSpeedString(2) + "</td></tr><tr><td>" +
        				    Global.resourceBundle.getString("COMBO_ALTITUDE") + Global.settings.getUnitAltitude(true) + "</td><td>:</td><td>" + 
        				    i2.getAltitude(true) + "</td></tr>" + "<tr><td></td><td></td><td></td></tr>" + "<tr><td>" +
            				Global.resourceBundle.getString("UNIT_TIME") + "</td><td>:</td><td>" + 
            				i2.getTimeString() + "</td></tr>" + 
        				    "]]></description>");
        			
        			bw.write("<LookAt><longitude>" + nf.format(i2.getLongitude()) + "</longitude>" + 
        					"<latitude>" + nf.format(i2.getLatitude()) + "</latitude>" + 
        					"<altitude>" + nf.format(i2.getAltitude(true)) + "</altitude>" +
        					"<range>637</range><tilt>0</tilt>" +
        					"<heading>" + i2.getHeading() + "</heading>" + 
        					"<altitudeMode>relativeToGround</altitudeMode>" +
        					"<gx:altitudeMode>relativeToSeaFloor</gx:altitudeMode>" +
        					"</LookAt><styleUrl>#msn_placemark_circle</styleUrl>");
        			
        			bw.write("<Point><coordinates>" + nf.format(i2.getLongitude()) + ","
        					+ nf.format(i2.getLatitude()) + "," 
        					+ nf.format(i2.getAltitude(true)) + "</coordinates></Point></Placemark>");
        			

    			}
    		}
    		bw.write("</Folder>\n");
        }
		
        // Lap markers need Global.lapList to be in increasing order of total distance, because
        // matching below only ever moves forward through it.
        if(Global.settings.getEarthShowLap())
        {
        	bw.write("<Folder><name>" + Global.resourceBundle.getString("TABLE_LAP")
        			+ "</name>" + "<open>0</open>\n");

        	int distanceLeft = Global.pointList.size();
    		for(TKLTrackPoint i2 : Global.pointList)
    		{
    			// Once every lap has been matched, this guard keeps lapList.get from going out of
    			// range for the remaining points.
    			if(lapNo < Global.lapList.size())
    			{
	    			// A point matches at most one lap per step, because lapNo advances once per
	    			// point. With lap totals 1.0 and 2.0 and point distances 0.5, 2.5, 2.6, lap 1
	    			// is placed at 2.5 and lap 2 at 2.6. Satellite count is not checked here.
	    			if(i2.getTotalDistance() >= Global.lapList.get(lapNo).getTotalDistance())
	    			{
	    				// Copies the point's values at the moment of crossing, so the writing loop
	    				// can use them after this pass ends.
	    				lapPosition.add(new LapInformation(i2.getLatitude(), 
	    									i2.getLongitude(), i2.getTotalDistance(),
	    									i2.getPaceString(), i2.getSpeed(), 
	    									i2.getAltitude(true), i2.getTimeString()));

	    				lapNo++;
	    			}
    			}
    			
    			i2.getLatitude();
    			i2.getLongitude();
    			distanceLeft--;
    		}
    		
    		// tp is the last point, used as the fallback position for the laps handled below.
    		tp = Global.pointList.get(Global.pointList.size() - 1); // End Point
    		// Each lap that no point reached is given the last point.
    		for(; lapNo < Global.lapList.size(); lapNo++)
    		{
				lapPosition.add(new LapInformation(tp.getLatitude(), 
						tp.getLongitude(), tp.getTotalDistance(),
						tp.getPaceString(), tp.getSpeed(), 
						tp.getAltitude(true), tp.getTimeString()));
    		}
    		
    		// i is the lap number shown in each description and, minus one, the index into
    		// lapPosition.
    		i = 1;
    		for(TKLLapStructure l : Global.lapList)
    		{
    			// lapPosition holds one entry per lap in lapList order.
    			lapDetails = lapPosition.get(i - 1);

    			// The name and the upper half of the description come from the lap record; the
    			// lower half shows the matched point's time, pace, speed and altitude. The
    			// cumulative distance row uses the lap's total, not the point's. The speed uses
    			// String.format, which applies the default locale, not the US formatter.
    			bw.write("<Placemark>" 
						+ "<name>" + l.getTimeString() + " (" + l.getTotalDistanceString(2) + 
						Global.settings.getUnitDistance(false) + 
						")" + "</name>" +
						"<description><![CDATA[" + "<table border=\"0\" width=\"250\"><tr><td width=\"50%\"><font face=\"Arial\" size=5><b>" +
						Global.resourceBundle.getString("TABLE_LAP") + " " + i + "</b></td><td></td><td></td></tr>" +
					    "<tr><td>" + Global.resourceBundle.getString("VIEW_LAP_TIME") + "</td><td>:</td><td>" + l.getLapTimeString() + "</td></tr>" +
					    "<tr><td>" + Global.resourceBundle.getString("VIEW_LAP_DISTANCE") + Global.settings.getUnitDistance(true) + "</td><td>:</td><td>" +
					    l.getDistanceString(2) + "</td></tr>" +
					    "<tr><td>" + Global.resourceBundle.getString("VIEW_LAP_PACE") + Global.settings.getUnitPace(true) + "</td><td>:</td><td>" +
					    l.getPaceString() + "</td></tr>" +
					    "<tr><td>" + Global.resourceBundle.getString("TABLE_LAP_SPEED") + Global.settings.getUnitSpeed(true) + "</td><td>:</td><td>" +
					    l.getSpeedString(2) + "</td></tr>" +
					    "<tr><td></td><td></td><td></td></tr><tr><td></td><td></td><td></td></tr>" +
					    "<tr><td><font face=\"Arial\" size=5><b>" + lapDetails.getTimeString() + "</b></td>" +
					    "<td></td><td></td></tr>" +
					    "<tr><td>" + Global.resourceBundle.getString("COMBO_DISTANCE") + Global.settings.getUnitDistance(true) + "</td><td>:</td><td>" +
					    l.getTotalDistanceString(2) + "</td></tr>" +
					    "<tr><td>" + Global.resourceBundle.getString("COMBO_PACE") + Global.settings.getUnitPace(true) + "</td><td>:</td><td>" +
					    lapDetails.getPaceString() + "</td></tr>" +
					    "<tr><td>" + Global.resourceBundle.getString("COMBO_SPEED") + Global.settings.getUnitSpeed(true) + "</td><td>:</td><td>" +
					    String.format("%.2f", lapDetails.getSpeed()) + "</td></tr>" +
					    "<tr><td>" + Global.resourceBundle.getString("COMBO_ALTITUDE") + Global.settings.getUnitAltitude(true) + "</td><td>:</td><td>" +
					    lapDetails.getAltitude() + "</td></tr>" +
					    "<tr><td></td><td></td><td></td></tr>" +
					    "<tr><td>" + Global.resourceBundle.getString("UNIT_TIME") + "</td><td>:</td><td>" +
					    lapDetails.getTimeString() + "</td></tr>" +
						"]]></description>" );
    			
    			// Altitude and heading are fixed at 0 for lap markers, so only the latitude and
    			// longitude of the matched point are used.
    			bw.write("<LookAt><longitude>" + nf.format(lapDetails.getLongitude()) + "</longitude>" + 
    					"<latitude>" + nf.format(lapDetails.getLatitude()) + "</latitude>" + 
    					"<altitude>" + 0 + "</altitude>" +
    					"<range>" + 637 + "</range><tilt>0</tilt>" +
    					"<heading>" + 0 + "</heading>" + 
    					"<altitudeMode>relativeToGround</altitudeMode>" +
    					"<gx:altitudeMode>relativeToSeaFloor</gx:altitudeMode>" +
    					"</LookAt><styleUrl>#lap_mark</styleUrl>");
    			
    			// The coordinate altitude is also written as 0.
    			bw.write("<Point><coordinates>" + nf.format(lapDetails.getLongitude()) + ","
    					+ nf.format(lapDetails.getLatitude()) + "," 
    					+ 0 + "</coordinates></Point></Placemark>\n");
    			
    			i++;
    		}
    		bw.write("</Folder>\n");
        }
		
		
		// Closes the Document opened in the header; every placemark and folder must be written
		// before this line.
		bw.write("</Document>\n</kml>");
		
		// Closing flushes the BufferedWriter; without it, the buffered end of the document would
		// be lost.
		bw.close();
	}
	
	/**
	 * Holds the values of the point where a lap's cumulative distance was first reached. It has no
	 * setters, so the values stay as they were when constructed.
	 */
	private static class LapInformation
	{
		private double latitude;
		private double longitude;
		private float totalDistance;
		private String paceString;
		private float speed;
		/**
		 * Stores the int that getAltitude(true) returned when the lap was matched.
		 */
		private int altitude;
		private String timeString;
		
		public LapInformation(double latitude, double longitude, 
				float totalDistance, String paceString, float speed, 
				int altitude, String timeString)
		{
			this.latitude = latitude;
			this.longitude = longitude;
			this.totalDistance = totalDistance;
			this.paceString = paceString;
			this.speed = speed;
			this.altitude = altitude;
			this.timeString = timeString;
		}
		
		public double getLatitude()
		{
			return latitude;
		}
		
		public double getLongitude()
		{
			return longitude;
		}
		
		public float getTotalDistance()
		{
			return totalDistance;
		}

		public String getPaceString() 
		{
			return paceString;
		}

		public float getSpeed() {
			return speed;
		}

		public int getAltitude() {
			return altitude;
		}

		public String getTimeString() {
			return timeString;
		}
	}
}
