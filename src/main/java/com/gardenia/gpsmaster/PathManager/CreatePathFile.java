/*
 * Generates the local HTML and CSS files that the GPS views load to show Google Maps. CreateStyle
 * writes the shared stylesheet, which both pages link as pathstyle.css and which sizes their map
 * div. InitFile writes an editable waypoint page: it seeds markers from a list of PthPoint and
 * keeps the page's state in browser cookies. CreateFile writes a read-only workout page: it turns
 * the track points and laps held in Global into a route polyline, start and finish markers, lap
 * markers with info windows, and a movable highlight. Each method creates and closes its own
 * output file, so the methods can be called in any order and repeated.
 */
package com.gardenia.gpsmaster.PathManager;

import com.gardenia.divemaster.core.Constants;
import com.gardenia.divemaster.core.Global;
import com.gardenia.gpsmaster.tkl.TKLLapStructure;
import com.gardenia.gpsmaster.tkl.TKLTrackPoint;

import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

/**
 * This is a class to create files for google maps
 */
public class CreatePathFile {

    /**
     * Starts true and is returned by saved(); none of the methods here change it, so a failed
     * write shows up only as the IOException the method throws.
     */
    private boolean saveSuccess = true;
    private final int MAXIMUM_TRACK_POINTS = 1800;

    /**
     * Holds a lap's position as decimal degrees while CreateFile walks the track, before the lap
     * markers are written out. One constructor takes degrees as doubles; the other takes integers
     * scaled by 1e7.
     */
    private static class GeoPoint {

        private double lapLatitude;
        private double lapLongitude;

        /**
         * Takes values already in decimal degrees and stores them unchanged.
         */
        public GeoPoint(double lat, double lon) {
            lapLatitude = lat;
            lapLongitude = lon;
        }

        /**
         * Create a GeoPoint from coordinates given in units of 1e-7 degrees
         */
        public GeoPoint(int E7Latitude, int E7Longitude) {
            // Dividing by the double literal 1e7 makes this floating-point division, so no
            // fraction is lost: 223730000 becomes 22.373.
            lapLatitude = E7Latitude / 1e7;
            lapLongitude = E7Longitude / 1e7;
        }

        /**
         * Returns the stored latitude in decimal degrees, whichever constructor was used.
         */
        public double getLatitude() {
            return lapLatitude;
        }

        public double getLongitude() {
            return lapLongitude;
        }
    }

    /**
     * Does no setup; each create method opens, writes and closes its own target file.
     */
    public CreatePathFile()
            throws FileNotFoundException, IOException {
    }

    /**
     * Reports the flag above; callers use it to check the last save.
     */
    public boolean saved() {
        return saveSuccess;
    }

    /**
     * Encode text for use inside a double-quoted JavaScript string literal
     * embedded in an HTML script block
     */
    private static String escapeJsString(String s) {
        // Sixteen extra characters leave room for a few escape sequences before the builder has to
        // grow.
        StringBuilder sb = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // Backslash and both quote kinds are escaped so the text cannot end the surrounding
            // JavaScript literal. For example, a"b becomes a\"b.
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '"': sb.append("\\\""); break;
                case '\'': sb.append("\\'"); break;
                // Newline and carriage return get their short escapes, because a raw line break
                // inside a string literal is a script syntax error.
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                default:
                    if (c < 0x20 || c == '<' || c == '>' || c == '&' || c == '\u2028' || c == '\u2029') {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        // Characters outside the cases above, including non-ASCII letters, are copied through
        // unchanged.
        return sb.toString();
    }

    /**
     * Create style file for map
     *
     * @param Width width of the map in pixels
     * @param Height height of the map in pixels
     * @throws IOException error to write file
     */
    public void CreateStyle(int Width, int Height)
            throws IOException {
        // FileWriter truncates any existing stylesheet, so each call replaces it completely.
        BufferedWriter out = new BufferedWriter(new FileWriter(Constants.GPS_MASTER_PATH_CSS_PATH));

        // create style file
        StringBuilder sb = new StringBuilder();

        // Only the #map rule depends on the arguments. For example, Width 640 and Height 480 give
        // #map{width:640px;height:480px;}, which fixes the map size on both generated pages.
        sb.append("#map{").append("width:").append(Width).append("px;").append("height:").append(Height).append("px;}\n");
        sb.append("body{margin:0px; font-family:Verdana, Geneva, Arial, Helvetica, sans-serif; font-size:small; background:#fff;}\n");
        sb.append("#info{padding:4px; padding-left:8px;font:8pt sans-serif;margin-left:4px;margin-right:4px;}\n");
        sb.append("table{font-family:Arial,Helvetica,sans-serif;font-size:8pt;}\n");
        // The whole stylesheet is built in memory and written in one call, then the writer is
        // closed to flush it to disk.
        out.write(sb.toString());
        out.close();

    }
    
    /**
     * Writes the waypoint editor page. Each PthPoint becomes an Add_Marker call inside
     * Path_marker_addition, which the page runs on load through Init_Marker. After that, the user
     * adds, drags, renames and deletes markers, and the page mirrors every change into cookies.
     */
    public void InitFile(ArrayList<PthPoint> PtArray)
            throws IOException {

        // The language code is added to the Maps API script URL, so map labels follow the JVM
        // default locale rather than the browser's.
        String language = Locale.getDefault().getLanguage();
        // Chinese also gets the country tag, e.g. "zh-HK"
        if(language.equals("zh")){
            language += "-" + Locale.getDefault().getCountry();
        }

        // create file
        BufferedWriter out = new BufferedWriter(new FileWriter(Constants.GPS_MASTER_PATH_MAP_PATH));
        // The stylesheet is referenced by the relative name pathstyle.css, so it has to sit beside
        // the page CreateStyle writes it to.
        out.write("<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\" /><title>Path Manager</title>\n<link type=\"text/css\" href=\"pathstyle.css\" rel=\"stylesheet\" media=\"all\" />");
        // The geometry library is loaded because drawOverlay and getTotalDistance call
        // google.maps.geometry.spherical.computeLength.
        out.write("<script type=\"text/javascript\" src=\"http://maps.google.com/maps/api/js?sensor=false&libraries=geometry&language="+language+"\"></script>"+
            "<!-- tag1a,mapsize-->\n"+
            "<div id=\"map\"</div>\n"+
            "<script type=\"text/javascript\">\n");
        // Declares the page-wide state. markers and the polyline path are kept index-aligned, one
        // vertex per marker, and iSelMarker is the selected index, with -1 meaning no selection.
        // On load, the page reads the last centre and zoom from the cookie, builds the map and an
        // empty polyline, loads the seeded markers, and binds left click to add a marker and right
        // click to delete the selected one.
        out.write("//<![CDATA[\n"+
            "\tvar points = new Array();\n"+
            "\tvar markers = new Array();\n" +
            "\tvar report= document.getElementById(\"status\");\n"+
            "    var cookiename = \"GPS_MASTER|V1.1\";  // name for this cookie\n"+
            "\t    var expiredays = 7;          // number of days before cookie expiry\n"+
            "\t\tvar LastMapType=0;\n"+
            "\t\tvar LastMapCenterLat=0;\n"+
            "\t\tvar LastMapCenerLng=0;\n"+
            "\t\tvar LastMapZoomFactor=1;\n"+
            "\t\tvar iSelMarker=-1;\n"+
            "\t\t// want to change image if click\n"+
            "\t\tvar timeout;\t\t\t// 002\n"+
            "\tvar polyline;\n"+
            "\tvar debug=0;\n"+
            "\tvar polylineOptions = new google.maps.Polyline({\n"+
            "\t\t\t\t\tstrokeColor: \"#0000af\",\n"+
            "\t\t\t\t\tstrokeWeight : 3,\n"+
            "\t\t\t\t\tstrokeOpacity : 0.6\n"+
            "\t\t\t\t});\n"+
            "\t//===========================================\n"+
            "\t(function() \n"+
            "\t{\n"+
            "\t\n"+
            "\t\twindow.onload = function() \n"+
            "\t\t{\n"+
            "\t\t\t// Creating a reference to the mapDiv\n"+
            "\t\t\tvar mapDiv = document.getElementById('map');\n"+
            "\t\t\tLoadCookie_LastMapInfo();\t// get prev lat,lng in cookie\n"+
            "\t\t\t// Creating a latLng for the center of the map\n"+
            "\t\t\tvar latlng = new google.maps.LatLng(LastMapCenterLat,LastMapCenerLng);\n"+
            "    \n"+
            "\t\t\t// Create map with options \n"+
            "\t\t\t//===========================\n"+
            "\t\t\tvar MapOptions = {\n"+
            "\t\t\t\tcenter: latlng,\n"+
            "\t\t\t\tzoom: LastMapZoomFactor,\n"+
            "\t\t\t\tmapTypeId: google.maps.MapTypeId.ROADMAP,\n"+
            "\t\t\t\tdisableDoubleClickZoom : true\n"+
            "\t\t\t\t};\n"+
            "\t\t\t map = new google.maps.Map(mapDiv, MapOptions); \t// Creating the map\n"+
            "\t\t\t \n"+
            "\t\t\t// Create empty polyline\n"+
            "\t\t\t//=============================\n"+
            "\t\t\tpolyline = new google.maps.Polyline(polylineOptions);\n"+
            "\t\t\tpolyline.setMap(map);\n"+
            "\t\t\tSaveCookie_LastMapInfo();\n"+
            "\t\t\tsetCookie_NoOfWaypt(0);\n"+
            "\t\t\tInit_Marker(); // 006\n"+
            "\t\t\t  // Add click listener\n"+
            "\t\t\tgoogle.maps.event.addListener(map, \"click\", leftClick);\n"+
            "\t\t\t\tgoogle.maps.event.addListener(map, 'rightclick',deleteMarker);\n"+
            "\t\t}\n"+
            "\t\twindow.onunload = function () { Save_Cookie_And_GUnload();  } \t\t\n"+
            "\t})();\n");
        // leftClick rejects a new marker once 99 exist (length > 98). Otherwise it inserts the
        // marker after the selection and moves the selection onto it. For example, with markers
        // A,B,C and iSelMarker 0, Add_Marker splices N in at index 1 to give A,N,B,C. Because s1
        // was 3 and the selection was neither -1 nor 2, the else branch then sets iSelMarker to 1.
        // Init_Marker fits the map to all seeded markers only when at least one exists; with none,
        // the cookie's centre and zoom stay in effect.
        out.write("function updateJavaFX() {\n"+
            "map.setZoom(5);var currentCenter  = map.getCenter();\n" +
            "//currentBounds  = map.getBounds();\n" +
            "//currentHeading = map.getHeading();\n" +
            "//currentZoom    = map.getZoom();\n" +
            "//currentPath    = map.getPath();\n" +
            "return polyline.getPath();}" +
            "//==================================================================\n"+
            "// add a new marker\n"+
            "function leftClick(event)\n"+
            "{\n"+
            "\tif (markers.length>99-1) \n"+
            "\t{\n" +
            "var msg=\"Max. waypoint limit reached\";\n" +
            "      alert(msg);\n" +
            "\t   return;\n" +
            "\t}\n" +
            "\ts1 = markers.length;\n" +
            "\tAdd_Marker(event.latLng.lat(), event.latLng.lng(), \"\");\n" +
            "\n" +
            "\tif (iSelMarker==-1 || iSelMarker==s1-1)\t\n" +
            "\t{\n" +
            "\t\tiSelMarker = markers.length-1;  // length +1\n" +
            "\t\tChangeMarkerByIdx();\n" +
            "\t}\n" +
            "\telse\n" +
            "\t{\n" +
            "\t\tiSelMarker++;\n" +
            "\t\tChangeMarkerByIdx();\n" +
            "\t}\n" +
            "\tdrawOverlay();\n"+
            "\tComplete_Path();\n"+
            "}\t\n" +
            "\n" +
            "//===================================================================\n"+
            "function Debug_iSelMarker()\n"+
            "{\n" +
            "\t\tvar c = \"\";\n"+
            "\t\tc= c + \"iSel \" + iSelMarker + \"/\" + markers.length;\n"+
            "\t\tdocument.getElementById(\"latbox\").value = c;\n"+
            "}\t\n" +
            "\t\n" +
            "//==================================================================\n"+
            "function Init_Marker()\n"+
            "{  \n" +
            "\tPath_marker_addition();\n"+
            "\tpolyline.setMap(map);\t// update polyline latlng\n"+
            "\t\n" +
            "\tiSelMarker = markers.length-1; \n" +
            "\tChangeMarkerByIdx();\n"+
            "\n" +
            "\tif (markers.length!=0) // cal bound and save cookie\n" +
            "\t{\n"+
            "\t\tvar bounds = new google.maps.LatLngBounds();\n" +
            "\t\tfor (i=0; i<markers.length ; i++)\n" +
            "\t       bounds.extend(markers[i].getPosition()  );\n" +
            "\t\tmap.fitBounds(bounds);\n"+
            "\t\tdrawOverlay();\n"+
            "\t\tComplete_Path();\t// save cookie\n" +
            "\t}\n" +
            "}\n" +
            "\n" +
            "//===================================================================\t\n"+
            "// lat,lng , title\n" +
            "function Path_marker_addition() \n"+
            "{  \n");
        // With a null list, Path_marker_addition gets an empty body, and the page starts with no
        // markers.
        if(PtArray != null){
            for (Iterator<PthPoint> I = PtArray.iterator(); I.hasNext(); ){
                PthPoint p = I.next();
                // Each point becomes one JavaScript call. Its name goes through escapeJsString so
                // quotes, backslashes or markup in the name stay inside the string literal.
                out.write("Add_Marker("+p.getLatitude()+", "+p.getLongitude()+", \""+escapeJsString(String.valueOf(p.getName()))+"\");\n");
            }
        }
        // Add_Marker inserts into both markers and the path at iSelMarker+1, or appends when
        // nothing or the last item is selected. This keeps marker i and vertex i together, which
        // drawOverlay and deleteMarker rely on. A single marker click starts a 500 ms timer. A
        // second click inside that time cancels the timer and opens the rename prompt. Deleting
        // removes the same index from both arrays and selects the previous marker. Complete_Path
        // stores the centre and zoom, the count, and a POI list of lat,lng,escaped-title entries
        // separated by |. Empty titles are stored as ~~empty~~, and coordinates are rounded to 7
        // decimals, for example POI= 22.3730000,114.1030000,Start|. The functions at the end let
        // the host read the path: getTotalDistance returns metres, while drawOverlay divides the
        // same length by 1000 to get kilometres.
        out.write("\n" +
            "}\n" +
            "\n" +
            "//==================================================================\n"+
            "function Add_Marker( lat,lng, tooltip)\n"+
            "{\n" +
            "\tvar marker = new google.maps.Marker({\n"+
            "\t\t\t  draggable : true,\n"+
            "              position: new google.maps.LatLng(lat,lng),\n"+
            "              map: map,\n"+
            "              animation: google.maps.Animation.DROP, \n"+
            "              title: tooltip,\n"+
            "              icon: 'http://www.google.com/mapfiles/marker.png'\n"+
            "\t\t\t\t});\n"+
            "\ts1 =markers.length;\n"+
            "\tif (iSelMarker==-1 || iSelMarker==s1-1)\n"+
            "\t\tmarkers.push(marker);\n"+
            "\telse\n"+
            "\t{\n"+
            "\t\tmarkers.splice(iSelMarker+1,0, marker); // insert at iSelMarker+1\n"+
            "\t}\n"+
            "  \n"+
            "  // add vertex\n"+
            "   var path = polyline.getPath();\n"+
            "   var s2 = path.length;\n"+
            "   if (iSelMarker==-1 || iSelMarker==s2-1)\n"+
            "\t\tpath.push(new google.maps.LatLng(lat,lng));\n"+
            "\telse\n"+
            "\t{\n"+
            "\t\tpath.insertAt(iSelMarker+1, new google.maps.LatLng(lat,lng)); // insert at iSelMarker+1\n"+
            "\t\t\n"+
            "\t\t}\n"+
            "   polyline.setMap(map);\n"+
            "  \n"+
            "\t// Drag -> change marker color\n"+
            "\t//==============================================\n"+
            "\tgoogle.maps.event.addListener(marker, 'dragstart', function() {\n"+
            "\t\tChangeMarkerImage(marker);\n"+
            "\t\tFindIndex(marker); // update iSelMarker\n"+
            "\t  });\n"+
            "\n"+
            "  // no drag update polyline -> flashing\n"+
            "  //google.maps.event.addListener(marker, \"drag\", function() {\n"+
            "  //\t\n"+
            "  //  drawOverlay();\n"+
            "  // //Complete_Path(); // save cookie\n"+
            "  //});\n"+
            "  \n"+
            "    //==============================================\n"+
            "    google.maps.event.addListener(marker, \"dragend\", function() {\n"+
            "\t\t\tdrawOverlay();\n"+
            "\t\t\tComplete_Path(); // save cookie\n"+
            "\t});\n"+
            "  \n"+
            "\n"+
            "\t// 002 maker single click and double click workaround\n"+
            "\t\n"+
            "   google.maps.event.addListener(marker, 'click',function() \n"+
            "   {  \n"+
            "\t\tFindIndex(marker);\n"+
            "\t\tChangeMarkerByIdx();\n"+
            "\t\tclickWorkaround_built_in( );   // clickWorkaround_built_in( point); \n"+
            "   });\n"+
            "   if (/MSIE/.test(navigator.userAgent))\n"+
            "      google.maps.event.addListener(marker, 'dblclick', function()\n"+
            "\t{ \n"+
            "\t\tFindIndex(marker);\n"+
            "\t\tChangeMarkerByIdx();\n"+
            "\t\tclickWorkaround_built_in( );\n"+
            "\t});\n"+
            " }\n"+
            " \n"+
            " //==================================================================\n"+
            "function FindIndex (marker)\n"+
            "{\n" +
            "\tiSelMarker=-1;\n"+
            "\tfor (i=0; i<markers.length ; i++)\n"+
            "\t{\n"+
            "\t\tif (marker.getPosition() == markers[i].getPosition() )\n"+
            "\t\t{\n"+
            "\t\t\tiSelMarker=i;\t i = markers.length ;\n"+
            "\t\t}\n"+
            "\t}\t\n"+
            "}\n" +
            "\n" +
            "//=============================================================================\t\n"+
            "//007 - for built-in marker\n"+
            "//function clickWorkaround_built_in( coordinates) \n"+
            "function clickWorkaround_built_in( ) \n"+
            "{\n" +
            "      if (!timeout) \n"+
            "\t  {\n"+
            "        // The first click we've had recently => start a timeout for single-click\n"+
            "        //clickCoords = coordinates;\n"+
            "        timeout = setTimeout('timeout = null; Marker_SingleClick();', 500);\n"+
            "      } else \n"+
            "\t  {\n"+
            "        // Second click means it's a double-click, so cancel the single-click timeout\n"+
            "        clearTimeout(timeout);\n"+
            "        timeout = null;\n"+
            "        Marker_doubleClick();\n"+
            "      }\n"+
            "};\n" +
            "\t\n" +
            "//=======================================================================\n"+
            "// enter waypt name\n"+
            "function  Marker_doubleClick() \n"+
            "{\n" +
            "\t if (iSelMarker==-1 && iSelMarker>=markers.length)\n"+
            "\t     return;\n"+
            "\t\n"+
            "\tvar temp = markers[iSelMarker].title;\n" +
            "temp = prompt(\"Please enter waypoint name : \", temp);\n" +
            "\t\n"+
            "\tif (temp == null)\t// press cancel\n"+
            "\t\treturn;\t\t\n"+
            "\t\n"+
            "\t// no need to change empty string to \"~~empty~~\", even empty\n"+
            "\tmarkers[iSelMarker].title = temp;\t\t\n"+
            "\n" +
            "\tComplete_Path(); // save cookie\n"+
            "};\n" +
            "\n" +
            "//=======================================================================\n"+
            "function Marker_SingleClick() \n"+
            "{\n" +
            "   \t// empty function\n" +
            "};\n" +
            "\n" +
            "//===================================================================\n"+
            "// for drag  and update distance\n"+
            "function   drawOverlay()\n"+
            "{ \n" +
            "\tif (iSelMarker==-1 || iSelMarker>=markers.length)\n"+
            "\t\treturn;\n"+
            "\t \n"+
            "\tvar path = polyline.getPath();\n"+
            "\tvar latlng= markers[iSelMarker].getPosition(); // modify new latlng\n"+
            "\t\n"+
            "\tpolyline.setMap(map);\n"+
            "\t\n"+
            "\t// unknow reason , \n"+
            "\t// path.setAt(iMarkerSel, event.latLng); <= event.latLng is old latlng\n"+
            "\tpath.setAt(iSelMarker,latlng);\t// set the new point\n"+
            "\tpolyline.setMap(map);\t// update polyline latlng\t \n"+
            "\t\t\n"+
            "\tvar DistKM= google.maps.geometry.spherical.computeLength(path.getArray())/ 1000.0;\n"+
            "//    ShowTotalDistance(DistKM);\n" +
            "}\n" +
            "\n" +
            "//=============================================================================\n"+
            "function ShowTotalDistance(DistKM)\n"+
            "{\n" +
            "    var unit = \" km\";\n" +
            "    var mi = DistKM * 0.621369949495; // km-to-mile\n" +
            "    var  c = \"\";\n" +
            "    c = c + DistKM.toFixed(3) + \" km / \" + mi.toFixed(3) + \" mi\";\n" +
            "\n" +
            "\tdocument.getElementById(\"latbox\").value = c; // total distance\t\n" +
            "}\n" +
            "\n" +
            "//=============================================================================\n"+
            "function deleteMarker()\n"+
            "{\n" +
            "\tif (markers.length==0 || iSelMarker==-1  || iSelMarker>=markers.length)\n"+
            "\t{\n" +
            "\t\tiSelMarker\t = -1;\t// reset to unknown\n" +
            "\t\treturn;\n" +
            "\t}\n" +
            "\t  \n"+
            "   markers[iSelMarker].setMap(null);  // remove marker\n" +
            "   \n" +
            "   // remove path\n" +
            "   var path = polyline.getPath();\n" +
            "   path.removeAt(iSelMarker);\n" +
            "\t\n" +
            "  // Shorten array of markers and adjust counter\n"+
            "  //============================================\n"+
            "\tmarkers.splice(iSelMarker, 1);\n"+
            "\t\n" +
            "\tif (iSelMarker!=0)\n"+
            "\t{\n" +
            "\t\tiSelMarker--;\t// hightlight prev\n" +
            "\t\tChangeMarkerByIdx();\n" +
            "\t}\n" +
            "\telse\n" +
            "\t{\n" +
            "\t\tiSelMarker=0;  // hightlight [0]\n" +
            "\t\tChangeMarkerByIdx();\n" +
            "\t}\n" +
            "\t\t\n" +
            "\tif (markers.length==0)\n" +
            "\t   iSelMarker=-1;\n" +
            "\t \n" +
            "\tdrawOverlay();\t\n" +
            "\n" +
            "\tComplete_Path();\n"+
            "}\n" +
            "\n" +
            "//==================================================================\n"+
            "function clearMap() \n"+
            "{\n" +
            "\tvar path = polyline.getPath();\n"+
            "\t\n"+
            "\tfor (var i = 0 ; i < markers.length; i++)\n"+
            "\t{\n" +
            "\t\tmarkers[i].setMap(null); // remove marker\t\n" +
            "\t}\n" +
            "\t\n" +
            "\tmarkers.length = 0;\t// clear array\n" +
            "\tpath.clear();\t\t// clear path\n" +
            "\t\t\t\n" +
            "\tiSelMarker=-1;\t// no selection\n" +
            "//\tShowTotalDistance(0); // distance =0\n" +
            "\tComplete_Path();\n" +
            "}\n" +
            " \n" +
            "//===================================================================\n"+
            "function ChangeMarkerByIdx()\n"+
            "{\n" +
            "\tif (debug)\n"+
            "\t\tDebug_iSelMarker();\n"+
            "\t\t\n" +
            "\tif (markers.length==0 || iSelMarker==-1 || iSelMarker>=markers.length) \n"+
            "\t\treturn;\n"+
            "\t\n"+
            "\tfor (var i =0 ; i <markers.length; i++)\n"+
            "\t\tmarkers[i].setIcon('http://www.google.com/mapfiles/marker.png');\n"+
            "\tif (iSelMarker!=0)\n"+
            "\t      markers[0].setIcon(\"http://www.google.com/mapfiles/markerS.png\");\n"+
            "\t\n"+
            "\tmarkers[iSelMarker].setIcon(\"http://www.google.com/mapfiles/dd-start.png\");  // selection icon \n"+
            "}\n" +
            "\n" +
            "//===================================================================\n"+
            "// for drag start \n"+
            "function ChangeMarkerImage(marker)\n"+
            "{\n" +
            "\t// do not update iSelMarker\n"+
            "\tvar foundIdx = -1;\t\n"+
            "\tif (markers.length==0 ) \n"+
            "\t\treturn;\n"+
            "\tfor (var i =0 ; i <markers.length; i++)\n"+
            "\t\tmarkers[i].setIcon('http://www.google.com/mapfiles/marker.png');\t// normal red marker\n"+
            "      \n"+
            "    // highlight current - for delete\n"+
            "\tfor (var n = 0; n < markers.length; n++) \n"+
            "\t{\n"+
            "\t\tif(markers[n] == marker)\n"+
            "\t\t{ \tfoundIdx = n; break; }\n"+
            "\t}\n"+
            "\tif (foundIdx!=0)\n"+
            "\t      markers[0].setIcon(\"http://www.google.com/mapfiles/markerS.png\");\n"+
            "\tif (foundIdx!=-1)\n"+
            "\t\tmarker.setIcon(\"http://www.google.com/mapfiles/dd-start.png\");\n"+
            "}\n" +
            "\n" +
            "\n" +
            "//===============================================================\n"+
            "function LoadCookie_LastMapInfo()\n"+
            "\t{\n" +
            "\t// === Look for the cookie ===\n" +
            "      if (document.cookie.length>0) \n"+
            "\t  {\n" +
            "        cookieStart = document.cookie.indexOf(cookiename + \"=\");\n" +
            "        if (cookieStart!=-1) \n"+
            "\t\t{\n" +
            "          cookieStart += cookiename.length+1; \n" +
            "          cookieEnd=document.cookie.indexOf(\";\",cookieStart);\n" +
            "          if (cookieEnd==-1) \n"+
            "\t\t  {\n" +
            "            cookieEnd=document.cookie.length;\n" +
            "          }\n" +
            "          cookietext = document.cookie.substring(cookieStart,cookieEnd);\n" +
            "          // == split the cookie text and create the variables ==\n" +
            "          bits = cookietext.split(\"|\");\n" +
            "          LastMapCenterLat = parseFloat(bits[0]);\n" +
            "          LastMapCenerLng = parseFloat(bits[1]);\n" +
            "          LastMapZoomFactor = parseInt(bits[2]);\n" +
            "          LastMapType = parseInt(bits[3]);\n" +
            "        } \n" +
            "      }\n" +
            "\t }\n" +
            "\t \n" +
            "\t //=============================================================\n" +
            "function Save_Cookie_And_GUnload()\n" +
            "{\n" +
            " \tSaveCookie_LastMapInfo();\t//GUnload();\t \n" +
            "}\n" +
            "\n" +
            "//===============================================================\n"+
            "     // === Set the cookie before exiting ===\n" +
            "      function SaveCookie_LastMapInfo() \n"+
            "\t  {\n" +
            "        var maptype=1;\t// do not save\n" +
            "\t\n" +
            "        var cookietext = cookiename+\"=\"+map.getCenter().lat()+\"|\"+map.getCenter().lng()+\"|\"+map.getZoom()+\"|\"+maptype;\n" +
            "        if (expiredays) \n"+
            "\t\t{\n" +
            "          var exdate=new Date();\n" +
            "          exdate.setDate(exdate.getDate()+expiredays);\n" +
            "          cookietext += \";expires=\"+exdate.toGMTString();\n" +
            "        }\n" +
            "        // == write the cookie ==\n" +
            "        document.cookie=cookietext;\n" +
            "        // == Call GUnload() on exit ==\n" +
            "      \n" +
            "      }\n" +
            "\t //===============================================================\n"+
            "\t     // === Set the cookie before exiting ===\n" +
            "      function setCookie_Waypt(idx, geoPoint) \n"+
            "\t  {  var cookiename_POI=\"poi\"+ (idx+1)\t; // POI cookie\n"+
            "\n" +
            "\t\tvar cookietext;\n"+
            "\n" +
            "\t\t\n" +
            "\t\t\tcookietext = cookiename_POI +\"=\"+geoPoint.lat()+\"|\"+geoPoint.lng()+\"|\" +markers[idx].tooltip;\n"+
            "\t\t\n" +
            "\t\t\t\n" +
            "        if (expiredays) \n"+
            "\t\t{\n" +
            "          var exdate=new Date();\n" +
            "          exdate.setDate(exdate.getDate()+expiredays);\n" +
            "          cookietext += \";expires=\"+exdate.toGMTString();\n" +
            "        }\n" +
            "        // == write the cookie ==\n" +
            "        document.cookie=cookietext;\n" +
            "        // == Call GUnload() on exit ==\n" +
            "      \n" +
            "      }\n" +
            "\n" +
            "\t//===============================================================\n"+
            "\t     // === Set the cookie before exiting ===\n" +
            "      function setCookie_NoOfWaypt(nNumber) \n"+
            "\t  {  var cookiename_no_of_WayPt=\"NoOfWayPt\"\t; // \n" +
            "        \n" +
            "        var cookietext = cookiename_no_of_WayPt +\"=\"+nNumber;\n" +
            "        if (expiredays) \n"+
            "\t\t{\n" +
            "          var exdate=new Date();\n" +
            "          exdate.setDate(exdate.getDate()+expiredays);\n" +
            "          cookietext += \";expires=\"+exdate.toGMTString();\n" +
            "        }\n" +
            "        // == write the cookie ==\n" +
            "        document.cookie=cookietext;\n" +
            "        // == Call GUnload() on exit ==\n" +
            "      \n" +
            "      }\t  \n" +
            "//===============================================\n"+
            "// save in cookie\n"+
            "function Complete_Path()\n"+
            "{\n" +
            "\tSaveCookie_LastMapInfo();\n"+
            "\tsetCookie_NoOfWaypt(markers.length);\n"+
            "\tSaveCoolie_POI();\t\n" +
            "\n" +
            "//\tfor(i = 0; i < markers.length; i++) \n"+
            "//\t{\n" +
            "//\t\tvar s = markers[i].tooltip;\n" +
            "//\t\tsetCookie_Waypt(i, markers[i].getLatLng());\n" +
            "//\t}\n" +
            "}\n" +
            "\n" +
            "//==============================================\n"+
            "function SaveCoolie_POI() \n"+
            "{\n" +
            "    var cookiename_no_of_WayPt=\"POI\"\t; \n" +
            "    var cookietext = \" \";\n" +
            "\t\t\n" +
            "\tfor(var i = 0; i < markers.length; i++) \n"+
            "\t{\n" +
            "\t\tvar s = markers[i].title;\n" +
            "\t\t\n" +
            "\t\tif (s==\"\")\n" +
            "\t\t   s = \"~~empty~~\";\n" +
            "\t\tvar s_enc = escape(s);\n" +
            "\t\t//setCookie_Waypt(i, markers[i].getLatLng());\n" +
            "\t\tcookietext = cookietext + markers[i].getPosition().lat().toFixed(7)+\",\"+markers[i].getPosition().lng().toFixed(7)+\",\" +s_enc+\"|\";\n" +
            "\t//\tcookietext = cookietext + markers[i].getLatLng().lat()+\",\"+markers[i].getLatLng().lng()+\",\" +s_enc+\"|\";\n" +
            "\t}\t\n" +
            "\tcookietext = cookiename_no_of_WayPt + \"=\"  +cookietext;\n" +
            "\t\t\n" +
            "    if (expiredays) \n"+
            "\t{\n" +
            "          var exdate=new Date();\n" +
            "          exdate.setDate(exdate.getDate()+expiredays);\n" +
            "          cookietext += \";expires=\"+exdate.toGMTString();\n" +
            "    }\n" +
            "     // == write the cookie ==\n" +
            "     document.cookie=cookietext;\n" +
            "     // == Call GUnload() on exit ==\n" +
            "\n" +
            "}\t  \n" +
            "\t\n" +
            "//============================JavaFX functions==================================\n"+
            "function getTotalDistance()\n"+
            "{\n" +
            "    return google.maps.geometry.spherical.computeLength(polyline.getPath().getArray());\n" +
            "}\n" +
            "\n" +
            "function getPointAtIndex(index)\n"+
            "{\n" +
            "    return polyline.getPath().getAt(index);\n" +
            "}\n" +
            "\n" +
            "function getTotalPoints()\n"+
            "{\n" +
            "    return markers.length;\n" +
            "}\n" +
            "function getZoomLevel()\n"+
            "{\n" +
            "    return map.getZoom();\n" +
            "}\n" +
            "function getMapCenter()\n"+
            "{\n" +
            "    return map.getCenter();\n" +
            "}\n" +
            "function setZoomLevel(factor)\n"+
            "{\n" +
            "    map.setZoom(factor);\n" +
            "}\n" +
            "function setMapCenter(lat, lng)\n"+
            "{\n" +
            "    map.setCenter(new google.maps.LatLng(lat, lng));\n" +
            "}\n" +
            "function getTitleAtIndex(index)\n"+
            "{\n" +
            "    return markers[index].title;\n" +
            "}\n" +
            "function setMarkerTitle(tooltip)\n"+
            "{\n" +
            "    markers[iSelMarker].title = tooltip;\n" +
            "}\n" +
            "function getSelectedIndex()\n"+
            "{\n" +
            "    return iSelMarker;\n" +
            "}\n" +
            "//]]>\n" +
            " </script></head>\n" +
            " <body SCROLL=NO>\n" +
            " </body><html>");

        // Closing flushes the buffered writer; the page file is complete only after this returns.
        out.close();



    }

    /**
     * Create the workout map file for Google Maps
     *
     * @throws IOException error to write file
     */
    public void CreateFile(String MapTip)
            throws IOException {

        // Hold the coordinates of the track point currently being written.
        double latitude, longitude;
        // The value 200 lies outside every valid latitude and longitude, so it marks start and
        // stop as not yet found. If the track has no valid point, both markers are written at
        // (200,200).
        double startLat = 200, stopLat = 200, startLon = 200, stopLon = 200;

        // Builds the same language tag as InitFile for the Maps script URL.
        String language = Locale.getDefault().getLanguage();
        // Chinese also gets the country tag, e.g. "zh-HK"
        if(language.equals("zh")){
            language += "-" + Locale.getDefault().getCountry();
        }

        // create file
        BufferedWriter out = new BufferedWriter(new FileWriter(Constants.GPS_MASTER_MAP_PATH));
        // Ampersands in the script URL are written as &amp; to suit the XHTML Strict doctype.
        out.write("<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Strict//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-strict.dtd\">" +
                " <html xmlns=\"http://www.w3.org/1999/xhtml\"> \n" +
                "<head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\"/>" +
                "<title></title><link type=\"text/css\" href=\"pathstyle.css\" rel=\"stylesheet\" media=\"all\" />" +
                "<!-- tag,script_lang --><script type=\"text/javascript\" src=\"http://maps.google.com/maps/api/js?v=3.4&amp;sensor=false&amp;language=" +
                language +
                "\"></script><script type=\"text/javascript\"> \n" +
                "//<![CDATA[ \n");
        // This page uses its own cookie name, separate from the waypoint editor's, so the two
        // pages do not overwrite each other's saved map centre, zoom and type. The route array
        // literal opens here and is filled point by point below.
        out.write("var map;\nvar infoWindow;\nvar maptype;\nvar cookiename = \"GPS_MASTER_WORKOUT|V1.1\";  // name for this cookie\n"
                + "var expiredays = 7;\nvar LastMapType=\"roadmap\";\nvar LastMapCenterLat=0;\nvar LastMapCenerLng=0;\nvar LastMapZoomFactor=1;\nvar first=1;\nvar zoomfirst=1;\nvar zoomdelta=1;\n"
                + "HideShadowPane.prototype = new google.maps.OverlayView();\n" + " var route=[");
        // Receives one position per lap that the track reaches, in lap order; it pairs with
        // Global.lapList by index when the lap markers are written.
        ArrayList<GeoPoint> lapPosition = new ArrayList<GeoPoint>();

        // Counts down once per track point, so the loop can tell when it is on the last point and
        // omit the trailing comma.
        int listsize = Global.pointList.size();
        // Index of the next lap whose position has not been found yet.
        int index = 0;
        for (Iterator<TKLTrackPoint> iter = Global.pointList.iterator();
                iter.hasNext();) {
            TKLTrackPoint trackPoint = iter.next();

            //Find the lap points
            if (index < Global.lapList.size()) {
                // A lap is placed at the first track point whose cumulative distance reaches the
                // lap's distance. For example, with laps at 1000 and 2000 and points at 0, 600,
                // 1200, 1900 and 2100, lap 1 lands on 1200 and lap 2 on 2100. The index advances
                // at most once per point, so a second lap reached by the same point is placed on
                // the next one.
                if (trackPoint.getTotalDistance() >= Global.lapList.get(index).getTotalDistance()) {
                    lapPosition.add(new GeoPoint(trackPoint.getLatitude(),
                            trackPoint.getLongitude()));
                    index++;
                }
            }

            //Add path codes
            latitude = trackPoint.getLatitude();
            // The lap check above uses every point, but only points passing the range test below
            // go into the route.
            longitude = trackPoint.getLongitude();
            // Decremented before the range test, so invalid points are still counted and the last
            // point is recognised even when it is invalid.
            --listsize;
            // A point with |latitude| ≥ 90 or |longitude| ≥ 180 is left out of the route and does
            // not update start or stop.
            if ((Math.abs(latitude) < 90)
                    && (Math.abs(longitude) < 180)) {
                // Stop follows each valid point, so after the loop it holds the last valid
                // position.
                stopLat = latitude;
                stopLon = longitude;
                // Every point except the last is written with a trailing comma; the last one
                // closes the list without a comma.
                if(listsize > 0){
                    // Start is taken only while it still holds the sentinel, which makes it the
                    // first valid point.
                    if ((Math.abs(startLat) >= 90)
                            || (Math.abs(startLon) >= 180)) {
                        startLat = latitude;
                        startLon = longitude;
                    }

                    // Java's default double-to-string form is written straight into the script as
                    // a numeric literal.
                    out.write("new google.maps.LatLng(" + latitude + "," + longitude + "),");
                }else{
                    // At this point stopLat and stopLon were just set to this point's own values.
                    out.write("new google.maps.LatLng(" + stopLat + "," + stopLon+")");
                }

            }
        }
        // Closes the route array that the Add_* functions and the highlight code index into.
        out.write("];");

        // Highlight state defaults to route indices 0 to 10 with highlighting off. The two running
        // markers are created later by Add_Running_Marker.
        out.write("\nvar polyline,polylineHL;\nvar bHighLight=0;\n"
                + "var highlight_Start=0;\nvar highlight_end=10;\nvar MarkerRun_Left, MarkerRun_Right;\nvar bCurMarkerOn=0;\n");

        // HighLight_Range clamps its window to the route. For example, with a 50-point route,
        // HighLight_Range(45,60) has end ≥ 50, so it becomes start 39 and end 49. With a 5-point
        // route and an end of 8, start goes to -6 and is then reset to the window 0 to 10, and
        // slice simply returns all 5 points. slice excludes the end index.
        out.write("function HighLight_OFF(){bHighLight = 0;if (polylineHL)polylineHL.setMap(null);}\n"
                + "function HighLight_ON(){bHighLight = 1;if (polylineHL)polylineHL.setMap(null);Add_Highlight_Route();}\n"
                + "function HighLight_Range(start, end){bHighLight = 1;\n"
                + "if (polylineHL)polylineHL.setMap(null);highlight_Start= start;"
                + "highlight_end = end;\n"
                + "if (highlight_end>=route.length)"
                + "{highlight_Start= route.length-1-10;"
                + "highlight_end = route.length-1;}\n"
                + "if (highlight_Start<0){highlight_Start= 0;highlight_end  = 10;}"
                + "\tAdd_Highlight_Route();}\n");

        // Both runner icons start at route[0] and stay hidden until MoveMarker_Left or
        // MoveMarker_Right is called. The anchor points set which pixel of each image sits on the
        // coordinate.
        out.write("function Add_Running_Marker()"
                + "{var MarkerImg_L = new google.maps.MarkerImage('Run_left.png', null,null,new google.maps.Point(6, 35) );\n"
                + "var MarkerImg_R = new google.maps.MarkerImage('Run_right.png', null,null,new google.maps.Point(25, 35));\n"
                + "MarkerRun_Left = new google.maps.Marker({position: new google.maps.LatLng(" + startLat + "," + startLon + "),\n"
                + "map: map, icon: MarkerImg_L});\n"
                + "MarkerRun_Right"
                + "= new google.maps.Marker({position: new google.maps.LatLng(" + startLat + "," + startLon + "),\n"
                + "map: map, icon: MarkerImg_R});"
                + "MarkerRun_Left.setPosition(route[0]);MarkerRun_Left.setVisible(false);"
                + "MarkerRun_Right.setPosition(route[0]);MarkerRun_Right.setVisible(false);}\n");

        // Indices outside the route are ignored. The marker is also checked for existence, because
        // it exists only after the map's first tilesloaded event.
        out.write("function MoveMarker_Left(idx){if (idx<0 || idx>=route.length)return;"
                + "if (MarkerRun_Left){MarkerRun_Left.setPosition(route[idx]);"
                + "MarkerRun_Left.setVisible(true);}}\n");

        // Same bounds and existence checks as the left marker, moving the right-hand icon instead.
        out.write("function MoveMarker_Right(idx){if (idx<0 || idx>=route.length)return;"
                + "if (MarkerRun_Right){MarkerRun_Right.setPosition(route[idx]);"
                + "MarkerRun_Right.setVisible(true);}}\n");

        // Hides both runner icons, but only once both have been created.
        out.write("function MoveMarker_OFF(){if (MarkerRun_Left && MarkerRun_Right){MarkerRun_Left.setVisible(false);"
                + "MarkerRun_Right.setVisible(false);}}\n");

        // Shows both icons again at their last positions without moving them.
        out.write("function MoveMarker_ON(){if (MarkerRun_Left && MarkerRun_Right)"
                + "{MarkerRun_Left.setVisible(true);MarkerRun_Right.setVisible(true);}}\n");

        // While this overlay is on the map, it saves the float-shadow pane's z-index and sets it
        // to 0; onRemove restores the saved value.
        out.write("HideShadowPane.prototype.onAdd = function()"
                + "{this.realZIndex_ =  this.getPanes().floatShadow.style.zIndex;"
                + "this.getPanes().floatShadow.style.zIndex = 0;}\n");
        // The overlay draws nothing; it exists only for the pane change in onAdd and onRemove.
        out.write("HideShadowPane.prototype.draw = function() {}\n");
        out.write("HideShadowPane.prototype.onRemove = function()"
                + " {this.getPanes().floatShadow.style.zIndex = this.realZIndex_;}\n");
        // A function declaration is hoisted in JavaScript, so the prototype assignment written
        // earlier in the script already sees this constructor.
        out.write("function HideShadowPane() {}\n");

        // Reads centre, zoom and map type from the part of the cookie after this page's name, up
        // to the next semicolon. Here the map type is kept as a string id, which the map
        // constructor accepts directly. Without a cookie, the defaults remain: roadmap, centre
        // 0,0, zoom 1.
        out.write("function LoadCookie_LastMapInfo()"
                + "{if (document.cookie.length>0) {cookieStart = document.cookie.indexOf(cookiename + \"=\");"
                + "if (cookieStart!=-1) {\n"
                + "cookieStart += cookiename.length+1; cookieEnd=document.cookie.indexOf(\";\",cookieStart);"
                + "if (cookieEnd==-1){cookieEnd=document.cookie.length;}\n"
                + "cookietext = document.cookie.substring(cookieStart,cookieEnd);"
                + "bits = cookietext.split(\"|\");LastMapCenterLat = parseFloat(bits[0]);\n"
                + "LastMapCenerLng = parseFloat(bits[1]);"
                + "LastMapZoomFactor = parseInt(bits[2]);LastMapType = bits[3];}}}\n");
        // Writes the current centre, zoom and map type id under this page's cookie name, expiring
        // after expiredays days. It runs whenever the map type changes.
        out.write("function SaveCookie_LastMapInfo() "
                + "{maptype = map.getMapTypeId();"
                + "var cookietext = cookiename+\"=\"+map.getCenter().lat()+\"|\"+map.getCenter().lng()"
                + "+\"|\"+map.getZoom()+\"|\"+maptype;\nif (expiredays) {var exdate=new Date();"
                + "exdate.setDate(exdate.getDate()+expiredays);"
                + "cookietext += \";expires=\"+exdate.toGMTString();}document.cookie=cookietext;}\n");

        // The map is created with the saved type and with scroll-wheel and double-click zoom
        // turned off. Wheel zoom is handled by the custom handlers below instead.
        out.write("(function(){window.onload = function()"
                + "{var mapDiv = document.getElementById('map');"
                + "var latlng = new google.maps.LatLng(22.373,114.103);"
                + "LoadCookie_LastMapInfo();\n"
                + "var options = {center: latlng,"
                + "zoom: 12,"
                + "mapTypeId: LastMapType,"
                + "scrollwheel : false ,"
                + "disableDoubleClickZoom:true};\n"
                + "map = new google.maps.Map(mapDiv,{mapTypeId: LastMapType, scrollwheel : false ,"
                + "disableDoubleClickZoom : true} );");
        // The track's bounding box is written from Java as plain numbers; these become global
        // variables in the page.
        out.write("lat_min = " + Global.tklHandler.getMinLatitude() + ";\n");
        out.write("lat_max = " + Global.tklHandler.getMaxLatitude() + ";\n");
        out.write("lng_min = " + Global.tklHandler.getMinLongitude() + ";\n");
        out.write("lng_max = " + Global.tklHandler.getMaxLongitude() + ";\n");

        // The view is centred on the box midpoint and then fitted to the box, so each load frames
        // the whole track. A click on the map closes any open lap info window.
        out.write("map.setCenter(new google.maps.LatLng(((lat_max + lat_min) / 2.0),((lng_max + lng_min) / 2.0)));\n"
                + "map.fitBounds(new google.maps.LatLngBounds(new google.maps.LatLng(lat_min, lng_min),"
                + "new google.maps.LatLng(lat_max, lng_max)));\n"
                + "hiddenShadow = new HideShadowPane();hiddenShadow.setMap(map);\n"
                + "google.maps.event.addListener(map, 'click', function ()"
                + "{if (infoWindow)infoWindow.close();} );\n");
        // tilesloaded can fire many times, but ShowMarker_and_Route draws only while first is set.
        // Both wheel event styles are hooked so the custom zoom works with either event.
        out.write("google.maps.event.addListener(map,'maptypeid_changed',"
                + "function(){SaveCookie_LastMapInfo(); });\n"
                + "google.maps.event.addListener(map,'tilesloaded',"
                + "function(){ShowMarker_and_Route(); });\n"
                + "if (window.addEventListener)window.addEventListener('DOMMouseScroll', wheel, false);"
                + "window.onmousewheel = document.onmousewheel = wheel;}})();\n");

        // Debounces the wheel: the first event stores its direction and schedules ZoomMap after
        // 250 ms, and later events are ignored until ZoomMap re-arms zoomfirst.
        out.write("function handle(delta)"
                + "{if (zoomfirst){zoomfirst = 0;zoomdelta = delta;window.setTimeout(ZoomMap,250);}}\n");
        // Applies the stored zoomdelta, so one notch moves one zoom level.
        out.write("function ZoomMap(delta)"
                + "{var zoomfactor = map.getZoom();zoomfactor = zoomfactor + zoomdelta;"
                + "map.setZoom(zoomfactor);zoomfirst = 1;}\n");
        // wheelDelta comes in steps of 120 per notch, so one notch gives delta 1.
        out.write("function wheel(event){var delta = 0;"
                + "if (!event)event = window.event;if (event.wheelDelta) "
                + "{delta = event.wheelDelta/120;\n");
        // detail uses the opposite sign, with 3 per notch, so detail -3 also gives delta 1. Under
        // Opera the wheelDelta sign is flipped.
        out.write("if (window.opera)delta = -delta;} "
                + "else if (event.detail) {delta = -event.detail/3;}\n");
        // Cancelling the default stops the page itself from scrolling while the map zooms.
        out.write("if (delta)handle(delta);if (event.preventDefault)"
                + "event.preventDefault();event.returnValue = false;}\n");
        // must call when map is create
        out.write("function ShowMarker_and_Route()"
                + "{if (first){Add_Start_Stop_Placemark();Add_Lap_Markers();Add_Route();"
                + "Add_Highlight_Route();Add_Running_Marker();}}\n");
        // show start and end of TKL
        out.write("function Add_Start_Stop_Placemark()"
                + "{var marker1 = new google.maps.Marker({position: new google.maps.LatLng(" + startLat + "," + startLon + "),"
                + "map: map,title: \"" + Global.resourceBundle.getString("MAP_START") + "\",icon: 'http://www.google.com/mapfiles/"
                + "dd-start.png'});\n");
        // The finish marker sits at the last valid track point, with its title taken from the
        // resource bundle when the file is generated.
        out.write("var marker1 = new google.maps.Marker({position: new google.maps.LatLng(" + stopLat + "," + stopLon + "),"
                + "map: map,title: \"" + Global.resourceBundle.getString("MAP_FINISH") + "\",icon: 'http://www.google.com/mapfiles/"
                + "dd-end.png'});}");
        // show place for lap markers
        out.write("function Add_Lap_Markers(){\n");
        // Each lap is looked up by the same index as its found position.
        TKLLapStructure lap;
        // Only laps that the track actually reached get a marker, since lapPosition never holds
        // more entries than Global.lapList.
        for (int x = 0; x < lapPosition.size(); x++) {
            lap = Global.lapList.get(x);
            // Each lap becomes one Add_Lap call carrying its elapsed time, position, a one-based
            // label such as "Lap 3", lap time, speed and pace. All of these are formatted by the
            // lap object when the file is written.
            out.write("Add_Lap(\"" + lap.getTimeString() + "\","
                    + lapPosition.get(x).getLatitude() + ","
                    + lapPosition.get(x).getLongitude() + ",\""
                    + Global.resourceBundle.getString("TABLE_LAP") + " " + (x + 1) + "\",\""
                    + lap.getLapTimeString() + "\",\""
                    + lap.getSpeedString(2) + "\",\""
                    + lap.getPaceString() + "\");");

        }
        // Closes the Add_Lap_Markers body, which is empty when no lap was reached.
        out.write("}\n");
        // The marker tooltip shows the elapsed time; clicking the marker opens the lap's detail
        // window.
        out.write("function Add_Lap(elaspeTime, lat,lng, laptitle, lapTime, speed,pace)"
                + "{var marker = new google.maps.Marker({position: new google.maps.LatLng(lat,lng),\n"
                + "map: map, title: elaspeTime, icon: 'http://labs.google.com/ridefinder/images/mm_20_green.png'});\n"
                + "google.maps.event.addListener(marker, 'click', function ()"
                + " {Add_InfoWndow_Lap(marker, laptitle, lapTime, speed, pace);});};\n");
        // One InfoWindow is created on first use and shared by all lap markers, so opening one lap
        // replaces the previous content. The row labels and the speed and pace units are fixed
        // from the resource bundle and settings when the file is generated.
        out.write("function Add_InfoWndow_Lap(marker, LapName, laptime, speed, pace) {"
                + "if (!infoWindow) {infoWindow = new google.maps.InfoWindow();}\n"
                + "var content = '<div id=\"info\">' + "
                + "'<b>' + LapName + '</b><br>' + "
                + "'<table border=\"0\" width=\"150\">' + "
                + "'<tr><td>" + Global.resourceBundle.getString("VIEW_LAP_TIME") + "</td><td>:</td><td>' + laptime + '</td></tr>' + \n"
                + "'<tr><td>" + Global.resourceBundle.getString("TABLE_LAP_SPEED") + Global.settings.getUnitSpeed(true) + "</td><td>:</td><td>' + speed + '</td></tr>'+ "
                + "'<tr><td>" + Global.resourceBundle.getString("COMBO_PACE") + Global.settings.getUnitPace(true) + "</td><td>:</td><td>' + pace + '</td></tr>' + "
                + "'</table>' + "
                + "'</div>'; \n");
        // The window is positioned at the clicked marker before it opens.
        out.write("infoWindow.setContent(content);infoWindow.setPosition(marker.getPosition());"
                + "infoWindow.open(map, marker);\t}\n");
        out.write("function Add_Lap_Marker(lat, lng, tooltip)"
                + "{var marker = new google.maps.Marker({position: new google.maps.LatLng(lat,lng),"
                + "map: map,\ntitle: tooltip,icon: 'http://gmaps-samples.googlecode.com/svn/trunk/markers/blue/blank.png'});}\n");
        // add the route
        out.write("function Add_Route()"
                + "{var polyline = new google.maps.Polyline({path: route,"
                + "strokeColor: \"#4080c0\",strokeOpacity: 1.0,strokeWeight: 5});polyline.setMap(map);}\n");
        // Draws the red slice only when highlighting is on. Clearing first here ends the one-time
        // drawing in ShowMarker_and_Route, because this function is called last there, just before
        // the running markers are added.
        out.write("function Add_Highlight_Route(){if (bHighLight){var routeHL = route.slice(highlight_Start,highlight_end);\n"
                + "polylineHL = new google.maps.Polyline({path: routeHL,strokeColor: \"#e03030\",strokeOpacity: 1.0,strokeWeight: 5});polylineHL.setMap(map);}\n"
                + "if (first){first=0;}}\n");
        // The map div sits in the body, and the #map rule in pathstyle.css gives it its pixel
        // size.
        out.write("</script></head><body SCROLL=NO>"
                + "<div id=\"map\"></div>"
                + "</body></html>");

        // Closing flushes the buffer; until then the page on disk is incomplete.
        out.close();


    }
}
