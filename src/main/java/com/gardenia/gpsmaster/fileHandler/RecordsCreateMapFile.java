/*
 * Writes the local files for a Google Maps web view of a recorded track: CreateStyle writes the
 * stylesheet, InitFile writes a placeholder world map page, and CreateFile overwrites that same
 * page path with a page that draws the route, start, finish and lap markers. Each method builds
 * its text in a StringBuilder and writes it as UTF-8 through a new writer, replacing whatever file
 * is at the configured path. CreateFile reads shared state from Global (track points, laps,
 * coordinate bounds, resource bundle and unit settings), so that state must be filled before it
 * runs. Both pages load the stylesheet by the relative name mapstyle.css.
 */
package com.gardenia.gpsmaster.fileHandler;

import com.gardenia.divemaster.core.Constants;
import com.gardenia.divemaster.core.Global;
import com.gardenia.gpsmaster.tkl.TKLLapStructure;
import com.gardenia.gpsmaster.tkl.TKLTrackPoint;

import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Locale;

/** 
 * 記錄產生Map檔案類別
 */
public class RecordsCreateMapFile {

	private final int MAXIMUM_TRACK_POINTS = 1800;
	/**
	 * Starts true; saved() reports it.
	 */
	private boolean saveSuccess = true;
	
	/**
	 * Holds one lap's start coordinate in degrees so Add_Lap_Markers can place a marker there.
	 */
	private static class GeoPoint {
		private double lapLatitude = 0;
		private double lapLongitude = 0;
		
		public GeoPoint(double lat, double lon) {
			lapLatitude = lat;
			lapLongitude = lon;
		}
		
		/**
		 * Integer inputs are degrees scaled by ten million, e.g. 251234567 becomes 25.1234567.
		 */
		public GeoPoint(int lat, int lon) {
			lapLatitude = (double)lat / 10000000d;
			lapLongitude = (double)lon / 10000000d;
		}
		
		public double getLatitude() {
			return lapLatitude;
		}

		public double getLongitude() {
			return lapLongitude;
		}
	}
	
	public boolean saved() {
		return saveSuccess;
	}
	
	public RecordsCreateMapFile() throws FileNotFoundException,IOException {
	}
	
	/** 產生網頁型式 */
	public void CreateStyle(int width, int height) throws IOException {
		// The map div size comes from the arguments, e.g. width 640 and height 480 give
		// "#map{width:640px;height:480px;}"; the other rules are fixed and style the lap info
		// window and its table.
		Writer bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(Constants.GPS_MASTER_MAP_CSS_PATH), "UTF8"));
		StringBuilder content = new StringBuilder();
		
		content.append("#map"); content.append("{");     
		content.append("width:").append(width).append("px;");
		content.append("height:").append(height).append("px;");
		content.append("}\n");     
		content.append("body"); content.append("{");     
		content.append("margin:0px; font-family:Verdana, Geneva, Arial, Helvetica, sans-serif; ");   
		content.append("font-size:small; background:#fff;");
		content.append("}\n");    
		content.append("#info"); content.append("{");     
		content.append("padding:4px; padding-left:8px;");  
		content.append("font:8pt sans-serif;margin-left:4px;margin-right:4px;");
		content.append("}\n"); 
		content.append("table"); content.append("{");     
		content.append("font-family:Arial,Helvetica,sans-serif;");  
		content.append("font-size:8pt;");
		content.append("}\n"); 
		
		bw.write(content.toString());
		bw.close();
	}
	
	/** Dummy內容 */
	public void InitFile() throws IOException {
		// Language code for the Maps script; "zh" gets the country appended, while any other
		// language such as "fr" is passed on its own.
		String lang = Locale.getDefault().getLanguage();
		StringBuilder content = new StringBuilder();

		if(lang.equals("zh")) {
			// 需要加上"-"與國碼, 例如"zh-TW"
			lang = lang + "-" + Locale.getDefault().getCountry();
		}
		
		// Writes to the same path as CreateFile, so this page shows until a track page replaces
		// it.
		Writer bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(Constants.GPS_MASTER_MAP_PATH), "UTF8"));

		content.append("<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Strict//EN\"");
		content.append(" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-strict.dtd\">"); 
		content.append(" <html xmlns=\"http://www.w3.org/1999/xhtml\"> \n");
		content.append("<head><meta http-equiv=\"Content-Type\" ");
		content.append("content=\"text/html; charset=UTF-8\"/><title></title>");
		content.append("<link type=\"text/css\" href=\"mapstyle.css\" rel=\"stylesheet\" media=\"all\" />");
		content.append("<!-- tag,script_lang --><script type=\"text/javascript\" src=\"http://maps.google.com/maps/api/js?sensor=false&amp;language=");
        content.append(lang);
		content.append("\"></script><script type=\"text/javascript\"> \n");
		content.append("//<![CDATA[ \n");  
		
		// The placeholder script only centres the map at 0,0 with zoom 1 on load; it draws no
		// track.
		content.append("(function(){window.onload = function(){var mapDiv = document.getElementById('map');var latlng = new google.maps.LatLng(0,0);\n");
		content.append("var options = {center: latlng,zoom: 1,mapTypeId: google.maps.MapTypeId.ROADMAP};\n");
		content.append("var map = new google.maps.Map(mapDiv,options);}})();\n");
		
		content.append("//]]>"); 		
		content.append("</script></head>");  
		content.append("<body SCROLL=NO style=\"margin:0px\"><div id=\"map\"></div></body></html>"); 

		bw.write(content.toString());
		bw.close();
	}
	
	/** 產生Map檔案 */
	public void CreateFile(String tkl) throws IOException { 
		
		int size;						// 記錄點數量
		ArrayList<GeoPoint> lapPosition = new ArrayList<GeoPoint>();
		// 200 is outside every valid latitude and longitude, so it marks "no start yet" until the
		// first valid point replaces it in the loop.
		double startLatitude = 200.0;
		double startLongitude = 200.0;
		double stopLatitude = startLatitude;
		double stopLongitude = startLongitude;
		
		String lang = Locale.getDefault().getLanguage();
		if(lang.equals("zh")) {
			// 需要加上"-"與國碼, 例如"zh-TW"
			lang = lang + "-" + Locale.getDefault().getCountry();
		}
		
		// The page is written in two chunks: first the header and route array, then the rest of
		// the script.
		Writer bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(Constants.GPS_MASTER_MAP_PATH), "UTF8"));
		
		StringBuilder content = new StringBuilder();
		
		// 依語系設定Map
		content.append("<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Strict//EN\""); 
		content.append(" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-strict.dtd\">"); 
		content.append(" <html xmlns=\"http://www.w3.org/1999/xhtml\"> \n");
		content.append("<head><meta http-equiv=\"Content-Type\" ");
		content.append("content=\"text/html; charset=UTF-8\"/><title></title>");
		content.append("<link type=\"text/css\" href=\"mapstyle.css\" rel=\"stylesheet\" media=\"all\" />");
		content.append("<!-- tag,script_lang --><script type=\"text/javascript\" src=\"http://maps.google.com/maps/api/js?v=3.4&amp;sensor=false&amp;language=");
        content.append(lang);
		content.append("\"></script><script type=\"text/javascript\"> \n");
		content.append("//<![CDATA[ \n"); 
		// Page-level JavaScript state shared by the generated functions; first and zoomfirst act
		// as once-only and debounce flags.
		content.append("var map;\nvar infoWindow;\nvar maptype;\n");
		content.append("var cookiename = \"GPS_MASTER_WORKOUT|V1.1\";  // name for this cookie\n");
		content.append("var expiredays = 7;\nvar LastMapType=\"roadmap\";\n");
		content.append("var LastMapCenterLat=0;\nvar LastMapCenerLng=0;\nvar LastMapZoomFactor=1;\n");
		content.append("var first=1;\nvar zoomfirst=1;\nvar zoomdelta=1;\n");
		content.append("HideShadowPane.prototype = new google.maps.OverlayView();\n var route=[");
		
		// 加入座標陣列, 並記錄每圈起點位置
		size = Global.pointList.size();
		int lapNo = 0;
		// Each point is checked against the next unreached lap: the first point whose total
		// distance reaches that lap's total distance becomes the lap's marker position, e.g. with
		// laps ending at 1000 and 2000 and points at 600, 1100, 1900, 2050, the points at 1100 and
		// 2050 are chosen. The lap check runs before the coordinate filter.
		for (TKLTrackPoint point : Global.pointList) {
			if (lapNo < Global.lapList.size() && point.getTotalDistance() >= Global.lapList.get(lapNo).getTotalDistance()) {
				lapPosition.add(new GeoPoint(point.getLatitude(), point.getLongitude()));
				lapNo++;
			}
			double lat = point.getLatitude();
			double lng = point.getLongitude();
			// size counts down once per point so it reaches 0 exactly on the final list element;
			// with three points it becomes 2, 1, 0.
			size--;
			// To test any invalid lat/lng, truncate the wrong values
			if (Math.abs(lat)>=90 || Math.abs(lng)>=180) continue;
			stopLatitude = lat;
			stopLongitude = lng;
			
			if (size>0) {
				// Only the first valid point sets the start, because after that the start values
				// are inside range.
				if ((Math.abs(startLatitude)>=90 || Math.abs(startLongitude)>=180)) {
					startLatitude = lat;
					startLongitude = lng;
				}
				
				content.append("new google.maps.LatLng(").append(lat).append(",").append(lng).append("),");
			}
			else {
				// Remove the last comma in the last data position
				content.append("new google.maps.LatLng(").append(stopLatitude).append(",").append(stopLongitude).append(")");
			}
		}		
		
		content.append("];");
		// Flushes the route array to the file and empties the builder so it only holds the
		// following script text.
		bw.write(content.toString());
		content.delete(0, content.length());
	
		content.append("\nvar polyline,polylineHL;\n");
		content.append("var bHighLight=0;\nvar highlight_Start=0;\nvar highlight_end=10;\n");
		content.append("var MarkerRun_Left, MarkerRun_Right;\nvar bCurMarkerOn=0;\n");
		// Lets the host re-centre and fit the view to a given box after the page has loaded.
		content.append("function ShowLatLngBound(latmin, latmax, lngmin , lngmax) {\n");
		content.append("lat_min = latmin;\nlat_max = latmax;\nlng_min = lngmin;\nlng_max = lngmax;\n");
		content.append("if (map){map.setCenter(new google.maps.LatLng(((lat_max + lat_min) / 2.0),((lng_max + lng_min) / 2.0)));");
		content.append("map.fitBounds(new google.maps.LatLngBounds(new google.maps.LatLng(lat_min, lng_min),");
		content.append("new google.maps.LatLng(lat_max, lng_max)));}}\n");
		
		content.append("function HighLight_OFF(){bHighLight = 0;");
		content.append("if (polylineHL)polylineHL.setMap(null);}\n");
		content.append("function HighLight_ON(){bHighLight = 1;");
		content.append("if (polylineHL)polylineHL.setMap(null);Add_Highlight_Route();}\n");
		// Clamps the requested range to the route: with 50 points and end 60 the window becomes 39
		// to 49; a negative start becomes 0 to 10.
		content.append("function HighLight_Range(start, end){bHighLight = 1;\n");
		content.append("if (polylineHL)polylineHL.setMap(null);");
		content.append("highlight_Start= start;highlight_end = end;\n");
		content.append("if (highlight_end>=route.length){");
		content.append("highlight_Start= route.length-1-10;highlight_end = route.length-1;}\n");
		content.append("if (highlight_Start<0){highlight_Start= 0;highlight_end  = 10;}");
		content.append("\tAdd_Highlight_Route();}\n");
		
		// Both running markers start at the start point, then are moved to route[0] and hidden
		// until MoveMarker_Left or MoveMarker_Right shows them.
		content.append("function Add_Running_Marker(){var MarkerImg_L = new google.maps.MarkerImage('Run_left.png', null,");
		content.append("null,new google.maps.Point(6, 35) );\n");
		content.append("var MarkerImg_R = new google.maps.MarkerImage('Run_right.png', null,null,new google.maps.Point(25, 35));\n");
		content.append("MarkerRun_Left = new google.maps.Marker({position: ");
		content.append("new google.maps.LatLng(").append(startLatitude).append(",").append(startLongitude).append("),\n"); // Start point position  		
		content.append("map: map, icon: MarkerImg_L});\n");
		content.append("MarkerRun_Right= new google.maps.Marker({position: ");
		content.append("new google.maps.LatLng(").append(startLatitude).append(",").append(startLongitude).append("),\n"); // Start point position  		
		content.append("map: map, icon: MarkerImg_R});");
		content.append("MarkerRun_Left.setPosition(route[0]);MarkerRun_Left.setVisible(false);");
		content.append("MarkerRun_Right.setPosition(route[0]);MarkerRun_Right.setVisible(false);");
		content.append("}\n");
		
		content.append("function MoveMarker_Left(idx){");
		// Out-of-range indices are ignored so the host can pass any value without a script error.
		content.append("if (idx<0 || idx>=route.length)return;");
		content.append("if (MarkerRun_Left){MarkerRun_Left.setPosition(route[idx]);MarkerRun_Left.setVisible(true);}}\n");
		content.append("function MoveMarker_Right(idx){");
		content.append("if (idx<0 || idx>=route.length)return;");
		content.append("if (MarkerRun_Right){MarkerRun_Right.setPosition(route[idx]);MarkerRun_Right.setVisible(true);}}\n");
		
		content.append("function MoveMarker_OFF(){");
		content.append("if (MarkerRun_Left && MarkerRun_Right){");
		content.append("MarkerRun_Left.setVisible(false);MarkerRun_Right.setVisible(false);}}\n");
		content.append("function MoveMarker_ON(){");
		content.append("if (MarkerRun_Left && MarkerRun_Right){");
		content.append("MarkerRun_Left.setVisible(true);MarkerRun_Right.setVisible(true);}}\n");
		
		// Overlay that sets the float shadow pane's z-index to 0 while attached and restores the
		// saved value when removed.
		content.append("HideShadowPane.prototype.onAdd = function(){");
		content.append("this.realZIndex_ =  this.getPanes().floatShadow.style.zIndex;"); 
		content.append("this.getPanes().floatShadow.style.zIndex = 0;}\n");

		content.append("HideShadowPane.prototype.draw = function() {}\n");

		content.append("HideShadowPane.prototype.onRemove = function() {");
		content.append("this.getPanes().floatShadow.style.zIndex = this.realZIndex_;}\n");

		content.append("function HideShadowPane() {}\n");
		
		// Cookie operation 
		content.append("function LoadCookie_LastMapInfo(){");
		content.append("if (document.cookie.length>0) {");
		content.append("cookieStart = document.cookie.indexOf(cookiename + \"=\");");
		content.append("if (cookieStart!=-1) {\n");
		content.append("cookieStart += cookiename.length+1; "); 
		content.append("cookieEnd=document.cookie.indexOf(\";\",cookieStart);");
		content.append("if (cookieEnd==-1){cookieEnd=document.cookie.length;}\n");
		content.append("cookietext = document.cookie.substring(cookieStart,cookieEnd);");
		content.append("bits = cookietext.split(\"|\");");
		content.append("LastMapCenterLat = parseFloat(bits[0]);\n"); 
		content.append("LastMapCenerLng = parseFloat(bits[1]);"); 
		content.append("LastMapZoomFactor = parseInt(bits[2]);");
		content.append("LastMapType = bits[3];}}}\n");

		// Stores centre, zoom and map type, expiring expiredays (7) days later; it is called
		// whenever the map type changes.
		content.append("function SaveCookie_LastMapInfo() {");
		content.append("maptype = map.getMapTypeId();");
		content.append("var cookietext = cookiename+\"=\"+map.getCenter().lat()+\"|\"+map.getCenter().lng()+\"|\"+map.getZoom()+\"|\"+maptype;\n");
		content.append("if (expiredays) {var exdate=new Date();");
		content.append("exdate.setDate(exdate.getDate()+expiredays);");
		content.append("cookietext += \";expires=\"+exdate.toGMTString();}");
		content.append("document.cookie=cookietext;}\n");

		// On load the saved map type is restored, then the view is fitted to the track bounds
		// computed by Global.tklHandler rather than the saved centre.
		content.append("(function(){window.onload = function(){var mapDiv = document.getElementById('map');var latlng = new google.maps.LatLng(22.373,114.103);LoadCookie_LastMapInfo();\n");
		content.append("var options = {center: latlng,zoom: 12,mapTypeId: LastMapType,scrollwheel : false ,disableDoubleClickZoom:true};\n");
		content.append("map = new google.maps.Map(mapDiv,{mapTypeId: LastMapType, scrollwheel : false ,disableDoubleClickZoom : true} );");

		content.append("lat_min = ").append(Global.tklHandler.getMinLatitude()).append(";\n");
		content.append("lat_max = ").append(Global.tklHandler.getMaxLatitude()).append(";\n");
		content.append("lng_min = ").append(Global.tklHandler.getMinLongitude()).append(";\n");
		content.append("lng_max = ").append(Global.tklHandler.getMaxLongitude()).append(";\n");
		content.append("map.setCenter(new google.maps.LatLng(((lat_max + lat_min) / 2.0),((lng_max + lng_min) / 2.0)));\n");
		content.append("map.fitBounds(new google.maps.LatLngBounds(new google.maps.LatLng(lat_min, lng_min),");
		content.append("new google.maps.LatLng(lat_max, lng_max)));\n");
		content.append("hiddenShadow = new HideShadowPane();hiddenShadow.setMap(map);\n");
		content.append("google.maps.event.addListener(map, 'click', function (){if (infoWindow)infoWindow.close();} );\n");
		content.append("google.maps.event.addListener(map,'maptypeid_changed',function(){SaveCookie_LastMapInfo(); });\n");
		// Markers and route are added once tiles have loaded; ShowMarker_and_Route guards on first
		// so repeated tile loads add nothing more.
		content.append("google.maps.event.addListener(map,'tilesloaded',function(){ShowMarker_and_Route(); });\n");
		content.append("if (window.addEventListener)window.addEventListener('DOMMouseScroll', wheel, false);window.onmousewheel = document.onmousewheel = wheel;}})();\n");
		
		// Debounce: only the first wheel event schedules a zoom 250 ms later, and later events in
		// that window are dropped until ZoomMap resets zoomfirst.
		content.append("function handle(delta){if (zoomfirst){zoomfirst = 0;zoomdelta = delta;window.setTimeout(ZoomMap,250);}}\n");
		content.append("function ZoomMap(delta){");		
		content.append("var zoomfactor = map.getZoom();zoomfactor = zoomfactor + Math.round(zoomdelta);map.setZoom(zoomfactor);");
		content.append("zoomfirst = 1;}\n");
		// Normalises wheel input to steps: wheelDelta 120 gives +1, while detail 3 gives -1;
		// default scrolling is blocked so the page does not move.
		content.append("function wheel(event){var delta = 0;if (!event)event = window.event;if (event.wheelDelta) {delta = event.wheelDelta/120;\n");
		content.append("if (window.opera)delta = -delta;} else if (event.detail) {delta = -event.detail/3;}\n");
		content.append("if (delta)handle(delta);");		
		content.append("if (event.preventDefault)event.preventDefault();event.returnValue = false;}\n");

		content.append("function ShowMarker_and_Route()");
		// Order matters because Add_Highlight_Route clears first, ending the once-only guard after
		// all five steps have been requested.
		content.append("{if (first){Add_Start_Stop_Placemark();Add_Lap_Markers();Add_Route();Add_Highlight_Route();Add_Running_Marker();}}\n");
		
		// 產生起點標記
		content.append("function Add_Start_Stop_Placemark()");
		content.append("{var marker1 = new google.maps.Marker({position: ");
		// Start and finish markers use the first and last valid coordinates found in the loop,
		// with labels from the resource bundle.
		content.append("new google.maps.LatLng(").append(startLatitude).append(",").append(startLongitude).append("),"); // Start point position 
		content.append("map: map,title: \"").append(Global.resourceBundle.getString("MAP_START")).append("\",");
		content.append("icon: 'http://www.google.com/mapfiles/dd-start.png'});\n");
		
		// 產生終點標記
		content.append("var marker1 = new google.maps.Marker({position: ");
		content.append("new google.maps.LatLng(").append(stopLatitude).append(",").append(stopLongitude).append("),"); // Stop point position 
		content.append("map: map,title: \"").append(Global.resourceBundle.getString("MAP_FINISH")).append("\",");
		content.append("icon: 'http://www.google.com/mapfiles/dd-end.png'});}");

		content.append("function Add_Lap_Markers(){\n");
		
		// Index i of lapPosition is paired with lapList entry i; lapPosition never has more
		// entries than lapList because lapNo stops at its size.
		for (int lapIndex=0; lapIndex<lapPosition.size(); lapIndex++) {
			TKLLapStructure lap = Global.lapList.get(lapIndex);
			// Each call passes the elapsed time as tooltip, the position, a title like "Lap 3"
			// from the bundle word and a 1-based number, then lap time, speed with two decimals
			// and pace for the info window.
			content.append("Add_Lap(\"").append(lap.getTimeString()).append("\",").append(lapPosition.get(lapIndex).getLatitude()).append(",").append(lapPosition.get(lapIndex).getLongitude()).append(",\"").append(Global.resourceBundle.getString("TABLE_LAP")).append(" ").append(lapIndex+1).append("\",");
			content.append("\"").append(lap.getLapTimeString()).append("\",\"").append(lap.getSpeedString(2)).append("\",\"").append(lap.getPaceString()).append("\");");
		}
		
		content.append("}\n");
		
		// 產生單一LAP資訊
		content.append("function Add_Lap(elaspeTime, lat,lng, laptitle, lapTime, speed,pace){var marker = new google.maps.Marker({position: new google.maps.LatLng(lat,lng),\n");
		content.append("map: map, title: elaspeTime, icon: 'http://labs.google.com/ridefinder/images/mm_20_green.png'});\n");
		content.append("google.maps.event.addListener(marker, 'click', function () {Add_InfoWndow_Lap(marker, laptitle, lapTime, speed, pace);});};\n");

		// One shared info window is reused for every lap marker and closed by a click on the map.
		content.append("function Add_InfoWndow_Lap(marker, LapName, laptime, speed, pace) {if (!infoWindow) {infoWindow = new google.maps.InfoWindow();}\n");
		content.append("var content = '<div id=\"info\">' + '<b>' + LapName + '</b><br>' + '<table border=\"0\" width=\"150\">' + '<tr><td>");
		content.append(Global.resourceBundle.getString("VIEW_LAP_TIME")).append("</td><td>:</td><td>' + laptime + '</td></tr>' + \n");
		// Row labels append the configured speed and pace units, so the values shown match the
		// user's unit settings.
		content.append("'<tr><td>").append(Global.resourceBundle.getString("TABLE_LAP_SPEED")).append(Global.settings.getUnitSpeed(true)).append("</td><td>:</td><td>' + speed + '</td></tr>'+ '<tr><td>");
		content.append(Global.resourceBundle.getString("COMBO_PACE")).append(Global.settings.getUnitPace(true)).append("</td><td>:</td><td>' + pace + '</td></tr>' + '</table>' + '</div>'; \n");
		content.append("infoWindow.setContent(content);infoWindow.setPosition(marker.getPosition());infoWindow.open(map, marker);");
		content.append("\t}\n");
		
		content.append("function Add_Lap_Marker(lat, lng, tooltip){var marker = new google.maps.Marker({position: new google.maps.LatLng(lat,lng),map: map,\n");
		content.append("title: tooltip,icon: 'http://gmaps-samples.googlecode.com/svn/trunk/markers/blue/blank.png'});}\n");
		
		content.append("function Add_Route(){var polyline = new google.maps.Polyline({path: route,strokeColor: \"#4080c0\",strokeOpacity: 1.0,strokeWeight: 5});polyline.setMap(map);}\n");
		// Draws only while highlighting is on, using route points from highlight_Start up to but
		// not including highlight_end.
		content.append("function Add_Highlight_Route(){if (bHighLight){var routeHL = route.slice(highlight_Start,highlight_end);\n");
		content.append("polylineHL = new google.maps.Polyline({path: routeHL,strokeColor: \"#e03030\",strokeOpacity: 1.0,strokeWeight: 5});polylineHL.setMap(map);}\n");		
		content.append("if (first){first=0;}}\n");
		
		content.append("</script></head><body SCROLL=NO><div id=\"map\"></div></body></html>");
		
		bw.write(content.toString());
		bw.close();
	}
	
}
