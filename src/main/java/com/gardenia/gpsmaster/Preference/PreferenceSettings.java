/*
 * Persists the program's settings through java.util.prefs in two tiers. The root node
 * "DiverMaster" under the user root holds values shared by every workout user: the workout path,
 * the current user name, the watch model and model code, and the language. A child node named
 * after the current workout user holds everything else. userSettings stays null until
 * RefreshUserSettings or setWorkoutUser assigns it, so one of them must run before any per-user
 * getter or setter. The distance and altitude factors and unit labels are cached in fields that
 * initMetricPreference recomputes from the stored speed unit. Getters return fixed defaults when a
 * key was never written.
 */
package com.gardenia.gpsmaster.Preference;

import com.gardenia.divemaster.core.Constants;
import com.gardenia.divemaster.core.Global;

import java.awt.Dimension;
import java.awt.Point;
import java.io.File;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.JOptionPane;

public class PreferenceSettings {

	/**
	 * Root node, created by the constructor if it does not exist yet; holds the settings shared by
	 * all workout users.
	 */
	private Preferences prefs;
	/**
	 * Child node of prefs named after the current workout user; every per-user accessor
	 * dereferences it without a null check.
	 */
	private Preferences userSettings;
	
	/**
	 * Metres in one display distance unit, and display altitude units per metre; the start values
	 * match the metric branch of initMetricPreference.
	 */
	private double distanceUnit = 1000.0, altitudeUnit = 1.0;
    /**
     * Read from Global.resourceBundle while the object is built, so the bundle must be loaded
     * first; these stay metric labels until initMetricPreference runs.
     */
    private String  unitDistance = Global.resourceBundle.getString("UNIT_KM"),
                    unitAltitude = Global.resourceBundle.getString("UNIT_M"),
                    unitSpeed = Global.resourceBundle.getString("UNIT_KM") + "/" + Global.resourceBundle.getString("UNIT_H"),
                    unitPace = Global.resourceBundle.getString("UNIT_MIN") + "/" + Global.resourceBundle.getString("UNIT_KM");
    
	
	/**
	 * Keys under which the five data-view byte arrays are stored; public so callers can pass them
	 * to getDataViewPreference(String).
	 */
	public String   ID_DATAVIEW_1 = "DATAVIEW_1", 
            		ID_DATAVIEW_2 = "DATAVIEW_2", 
            		ID_DATAVIEW_3 = "DATAVIEW_3",
                    ID_DATAVIEW_4 = "DATAVIEW_4",
                    ID_DATAVIEW_5 = "DATAVIEW_5";
	
	/**
	 * Keys for the display names of the five data views, which setIDName and getIDName reach by
	 * index 0 to 4.
	 */
	public String   ID_DATAVIEW_1_Name = "NAME1",
            		ID_DATAVIEW_2_Name = "NAME2",
            		ID_DATAVIEW_3_Name = "NAME3",
            		ID_DATAVIEW_4_Name = "NAME4",
            		ID_DATAVIEW_5_Name = "NAME5"; 
	
	
	/**
	 * Per-user keys, except ID_WORKOUT_PATH and ID_WORKOUT_USER, which are written to prefs;
	 * renaming any string leaves values already stored under the old key unread.
	 */
	private String  ID_GENDER = "SETTING_GENDER", 
					ID_BIRTHDAY = "SETTING_BIRTHDAY",
					ID_WEIGHT = "SETTING_WEIGHT",
					ID_UNIT_SPEED = "SETTING_UNIT_SPEED", 
					ID_UNIT_WEIGHT = "SETTING_UNIT_WEIGHT", 
					ID_UNIT_DEPTH = "SETTING_UNIT_DEPTH",
					ID_UNIT_TEMPERATURE = "SETTING_UNIT_TEMPERATURE",
					ID_TIME_FORMAT = "SETTING_TIME_FORMAT",
					ID_WORKOUT_PATH = "SETTING_WORKOUT_PATH", 
					ID_WORKOUT_USER = "SETTING_WORKOUT_USER",
					ID_RECEIVE_BOTH = "SETTING_RECEIVE_BOTH",
					ID_AUTO_CLEAR_WORKOUT = "SETTING_WORKOUT_AUTO_CLEAR",
					ID_AUTO_CLEAR_PATH = "SETTING_PATH_AUTO_CLEAR",
					ID_EARTH_LAUNCH_OPTION = "SETTING_EARTH_LAUNCH_OPTION",
					ID_EARTH_SHOW_SETTING = "SETTING_EARTH_SHOW_SETTING",
					ID_EARTH_LINE_WIDTH = "SETTING_EARTH_LINE_WIDTH",
					ID_EARTH_LINE_COLOR = "SETTING_EARTH_LINE_COLOR",
					ID_EARTH_MIN_DISTANCE = "SETTING_EARTH_MIN_DISTANCE",
					ID_EARTH_SHOW_LAP = "SETTING_EARTH_SHOW_LAP",
					ID_EARTH_SHOW_SPLIT = "SETTING_EARTH_SHOW_SPLIT",
					ID_EARTH_SPLIT_DISTANCE = "SETTING_EARTH_SPLIT_DISTANCE",
					ID_EARTH_SHOW_POINT = "SETTING_EARTH_SHOW_POINT",
					ID_AGPS_SMART_UPDATE = "SETTING_AGPS_SMART_UPDATE",
					ID_LAST_ACTIVITY = "SETTING_LAST_ACTIVITY",
					ID_APPLICATION_ORIGIN_X = "SETTING_APPLICATION_ORIGIN_X",
					ID_APPLICATION_ORIGIN_Y = "SETTING_APPLICATION_ORIGIN_Y",
					ID_APPLICATION_SIZE_X = "SETTING_APPLICATION_SIZE_X",
					ID_APPLICATION_SIZE_Y = "SETTING_APPLICATION_SIZE_Y",
					ID_APPLICATION_SPLIT = "SETTING_APPLICATION_SPLIT",
					ID_APPLICATION_RIGHT_SPLIT = "SETTING_APPLICATION_RIGHT_SPLIT",
					ID_APPLICATION_LEFT_UPPER_SPLIT = "SETTING_APPLICATION_LEFT_UPPER_SPLIT",
					ID_APPLICATION_LEFT_LOWER_SPLIT = "SETTING_APPLICATION_LEFT_LOWER_SPLIT",
					ID_GRAPH_SPEED = "SETTING_GRAPH_SPEED",
					ID_GRAPH_PACE = "SETTING_GRAPH_PACE",
					ID_GRAPH_ALTITUDE = "SETTING_GRAPH_ALTITUDE",
					ID_GRAPH_HR = "SETTING_GRAPH_HR",
					ID_GRAPH_DISTANCE = "SETTING_GRAPH_DISTANCE",
					ID_GRAPH_DAILY_DEPTH = "SETTING_GRAPH_DAILY_DEPTH",
					ID_GRAPH_DAILY_TEMPERATURE = "SETTING_GRAPH_DAILY_TEMPERATURE",
					ID_GRAPH_DAILY_HEARTRATE = "SETTING_GRAPH_DAILY_HEARTRATE",
					ID_GRAPH_INDIVIDUAL_DEPTH = "SETTING_GRAPH_INDIVIDUAL_DEPTH",
					ID_GRAPH_INDIVIDUAL_TEMPERATURE = "SETTING_GRAPH_INDIVIDUAL_TEMPERATURE",
					ID_GRAPH_INDIVIDUAL_HEARTRATE = "SETTING_GRAPH_INDIVIDUAL_HEARTRATE",
					ID_GRAPH_AXIS_IS_TIME = "SETTING_GRAPH_AXIS_TIME",
					ID_DAILYGRAPH_AXIS_IS_TRACE = "SETTING_DAILYGRAPH_TRACE_AXIS",
					ID_INDIVIDUALGRAPH_AXIS_IS_TRACE = "SETTING_INDIVIDUALGRAPH_TRACE_AXIS";
	
	
	/**
	 * Keys in the root node; the text of SYSTEM_LANGUAGE is also the default that getLanguage
	 * returns.
	 */
	private String ID_WATCH_MODEL = "SETTING_WATCH_MODEL",
				   SYSTEM_LANGUAGE = "US",
				   ID_WATCH_MODEL_CODE = "MODEL_CODE",
				   HAVE_HEART_RATR = "HEART RATE";
	
	
	/**
	 * Ten path-slot keys; setWatchPaths and getWatchPaths both loop over this array's length.
	 */
	private String[] ID_PATH = {"PATH01","PATH02","PATH03","PATH04","PATH05","PATH06","PATH07","PATH08","PATH09","PATH10"};
	
	
	
	/**
	 * Ordinals index graphString, so SPEED to HR must keep this order; TOTAL has no matching key
	 * there.
	 */
	public enum GraphData {SPEED, ALTITUDE, PACE, DISTANCE, HR, TOTAL};
	
	public enum DiverMasterGraphData {
		DAILY_DEPTH, DAILY_TEMPERATURE, DAILY_HEARTRATE,
		INDIVIDUAL_DEPTH, INDIVIDUAL_TEMPERATURE, INDIVIDUAL_HEARTRATE
	};
	/**
	 * Order matches GraphData ordinals: SPEED 0, ALTITUDE 1, PACE 2, DISTANCE 3, HR 4.
	 */
	private String[] graphString = { ID_GRAPH_SPEED, ID_GRAPH_ALTITUDE, ID_GRAPH_PACE, ID_GRAPH_DISTANCE, ID_GRAPH_HR };
	
	
	// daily mile
	private String ID_DAILY_MILE_TOKEN = "SETTING_DAILY_MILE_ACCESS_TOKEN";
	
	private String ID_DIVERMASTER_AUTOSTARTUP = "SETTING_APPLICATION_AUTO_STARTUP";

	
    /**
     * Rebinds userSettings to the node of the user stored in prefs; any exception while opening it
     * shows the USER_NO message and ends the JVM with status 0.
     */
    public void RefreshUserSettings(){
        try {
            this.userSettings = prefs.node(getWorkoutUser());
        } catch (Exception e) {
            JOptionPane.showMessageDialog(Global.mainFrame, Global.resourceBundle.getString("USER_NO"));
            System.exit(0);
        }
    }

    /**
     * Deletes the current user's node and all its keys; userSettings still refers to the removed
     * node afterwards, and the Preferences API throws IllegalStateException on a removed node, so
     * rebind before further per-user calls. Failures are only printed.
     */
    public void RemoveUserSettings(){
        try {
            this.userSettings.removeNode();
        } catch (BackingStoreException ex) {
            System.err.println(ex.getMessage());
        }
    }

	public PreferenceSettings() {
		prefs = Preferences.userRoot().node("DiverMaster");
	}

	public void setEarthLaunchOption(boolean enable) {
		userSettings.putBoolean(ID_EARTH_LAUNCH_OPTION, enable);
	}

	public void setEarthShowSetting(boolean show) {
		userSettings.putBoolean(ID_EARTH_SHOW_SETTING, show);
	}

	public void setEarthLineWidth(int width) {
		userSettings.putInt(ID_EARTH_LINE_WIDTH, width);
	}

	public void setEarthLineColor(int color) {
		userSettings.putInt(ID_EARTH_LINE_COLOR, color);
	}

	public void setEarthMinDistance(float distance) {
		userSettings.putFloat(ID_EARTH_MIN_DISTANCE, distance);
	}

	public void setEarthShowLap(boolean show) {
		userSettings.putBoolean(ID_EARTH_SHOW_LAP, show);
	}

	public void setEarthShowSplit(boolean show) {
		userSettings.putBoolean(ID_EARTH_SHOW_SPLIT, show);
	}

	public void setEarthSplitDistance(float distance) {
		userSettings.putFloat(ID_EARTH_SPLIT_DISTANCE, distance);
	}

	public void setEarthShowPoint(boolean show) {
		userSettings.putBoolean(ID_EARTH_SHOW_POINT, show);
	}

	public void setAutoClearWorkout(boolean clear) {
		userSettings.putBoolean(ID_AUTO_CLEAR_WORKOUT, clear);
	}

	/**
	 * Written to the shared root node, so it applies to every user.
	 */
	public void setWorkoutPath(String path) {
		prefs.put(ID_WORKOUT_PATH, path);
	}

	/**
	 * userSettings is switched before the name is stored, so every later per-user call lands in
	 * the new user's node, which is created if absent.
	 */
	public void setWorkoutUser(String user) {
		userSettings = prefs.node(user);
		prefs.put(ID_WORKOUT_USER, user);
	}

	public void setWatchModel(int modelNumber) {
		prefs.putInt(ID_WATCH_MODEL, modelNumber);
	}

	public void setLanguage(String lang) {
		prefs.put(SYSTEM_LANGUAGE, lang);
	}

	public void setWatchModelCode(String modelcode) {
		prefs.put(ID_WATCH_MODEL_CODE, modelcode);
	}

	/**
	 * Stores the raw bytes under any key the caller gives.
	 */
	public void setDataViewPreference(String id, byte[] array) {
		userSettings.putByteArray(id, array);
	}

	/**
	 * Index 0 to 4 maps to name keys 1 to 5; any other index writes nothing.
	 */
	public void setIDName(int id, String name) {
		if (id == 0)
			userSettings.put(ID_DATAVIEW_1_Name, name);
		else if (id == 1)
			userSettings.put(ID_DATAVIEW_2_Name, name);
		else if (id == 2)
			userSettings.put(ID_DATAVIEW_3_Name, name);
		else if (id == 3)
			userSettings.put(ID_DATAVIEW_4_Name, name);
		else if (id == 4)
			userSettings.put(ID_DATAVIEW_5_Name, name);
	}

	/**
	 * Returns null for an index outside 0 to 4 as well as for a name never set.
	 */
	public String getIDName(int id) {
		if (id == 0)
			return userSettings.get(ID_DATAVIEW_1_Name, null);
		else if (id == 1)
			return userSettings.get(ID_DATAVIEW_2_Name, null);
		else if (id == 2)
			return userSettings.get(ID_DATAVIEW_3_Name, null);
		else if (id == 3)
			return userSettings.get(ID_DATAVIEW_4_Name, null);
		else if (id == 4)
			return userSettings.get(ID_DATAVIEW_5_Name, null);
		return null;
	}

	public void setApplicationAutoStart(boolean bAutoStart) {
		userSettings.putBoolean(ID_DIVERMASTER_AUTOSTARTUP, bAutoStart);
	}

	public boolean getApplicationAutoStart() {
		return userSettings.getBoolean(ID_DIVERMASTER_AUTOSTARTUP, true);
	}

	/**
	 * Index 1 to 4 selects views 2 to 5, and every other index, including 0 and negatives, falls
	 * to the default and writes view 1; for example index 7 overwrites DATAVIEW_1.
	 */
	public void setDataViewPreference(int id, byte[] array) {
		switch (id) {
		case 1:
			setDataViewPreference(ID_DATAVIEW_2, array);
			break;
		case 2:
			setDataViewPreference(ID_DATAVIEW_3, array);
			break;
		case 3:
			setDataViewPreference(ID_DATAVIEW_4, array);
			break;
		case 4:
			setDataViewPreference(ID_DATAVIEW_5, array);
			break;
		default:
			setDataViewPreference(ID_DATAVIEW_1, array);
		}
	}

	public void setWeight(int weight) {
		userSettings.putInt(ID_WEIGHT, weight);
	}

	/**
	 * Gender is kept as one boolean, true for male.
	 */
	public void setUserDataPreference(boolean isMale, String userBirthday, int userWeight) {
		userSettings.putBoolean(ID_GENDER, isMale);
		userSettings.put(ID_BIRTHDAY, userBirthday);

		userSettings.putInt(ID_WEIGHT, userWeight);
	}

	/**
	 * After storing, initMetricPreference recomputes the cached factors and labels; for example
	 * speedUnit 1 switches them to miles and feet at once.
	 */
	public void setUnitPreference(int speedUnit, boolean isMetric, boolean is24Hr) {
		userSettings.putInt(ID_UNIT_SPEED, speedUnit);
		userSettings.putBoolean(ID_UNIT_WEIGHT, isMetric);
		
		userSettings.putBoolean(ID_TIME_FORMAT, is24Hr);
		
		initMetricPreference();
	}
	
	/**
	 * Overload told apart by its three boolean parameters; it stores temperature and depth units
	 * and the time format but leaves the cached distance and altitude values untouched.
	 */
	public void setUnitPreference(boolean isCelsius, boolean isDepth, boolean is24Hr) {
		userSettings.putBoolean(ID_UNIT_TEMPERATURE, isCelsius);
		userSettings.putBoolean(ID_UNIT_DEPTH, isDepth);
		
		userSettings.putBoolean(ID_TIME_FORMAT, is24Hr);
		
		
	}

	public void setLastActivity(String activity) {
		userSettings.put(ID_LAST_ACTIVITY, activity);
	}

	// daily mile
	public void setDailyMileAccessToken(String token) {
		userSettings.put(ID_DAILY_MILE_TOKEN, token);
	}

	/**
	 * x and y go to separate int keys and are rebuilt into a Point by getApplicationOrigin.
	 */
	public void setApplicationOrigin(Point point) {
		userSettings.putInt(ID_APPLICATION_ORIGIN_X, point.x);
		userSettings.putInt(ID_APPLICATION_ORIGIN_Y, point.y);
	}

	public void setApplicationSize(Dimension size) {
		userSettings.putInt(ID_APPLICATION_SIZE_X, size.width);
		userSettings.putInt(ID_APPLICATION_SIZE_Y, size.height);
	}

	public void setApplicationSplit(int split) {
		userSettings.putInt(ID_APPLICATION_SPLIT, split);
	}

	public void setApplicationRightSplit(int split) {
		userSettings.putInt(ID_APPLICATION_RIGHT_SPLIT, split);
	}

	public void setApplicationLeftUpperSplit(int split) {
		userSettings.putInt(ID_APPLICATION_LEFT_UPPER_SPLIT, split);
	}

	public void setApplicationLeftLowerSplit(int split) {
		userSettings.putInt(ID_APPLICATION_LEFT_LOWER_SPLIT, split);
	}

	/**
	 * paths must hold at least ID_PATH.length entries or the loop indexes past its end; a null
	 * entry is stored as an empty string, the same value getWatchPaths returns for a missing slot.
	 */
	public void setWatchPaths(String[] paths) {
		for (int i = 0; i < ID_PATH.length; i++){
			if (paths[i] != null) {
				userSettings.put(ID_PATH[i], paths[i]);
			}
			else {
				userSettings.put(ID_PATH[i], "");
			}
		}
	}
	
	public void setGraphData(GraphData data, boolean show) {
		// The key comes from graphString by ordinal, so the enum and array orders must agree.
		userSettings.putBoolean(graphString[data.ordinal()], show);
	}

	public void setGraphAxis(boolean isTimeBased) {
		userSettings.putBoolean(ID_GRAPH_AXIS_IS_TIME, isTimeBased);
	}
	
	public boolean getGraphAxis() {
	    // A stored value is absent until setGraphAxis runs, so the time-based axis is the default.
	    return userSettings.getBoolean(ID_GRAPH_AXIS_IS_TIME, true);
	}
	
	public void setDailyTraceAxis(boolean isVerticalTraceAxis) {
	    userSettings.putBoolean(ID_DAILYGRAPH_AXIS_IS_TRACE, isVerticalTraceAxis);
	}
	
	public boolean getDailyTraceAxis() {
	    return userSettings.getBoolean(ID_DAILYGRAPH_AXIS_IS_TRACE, true);
	}
	
	public void setIndividualTraceAxis(boolean isVerticalTraceAxis) {
	    userSettings.putBoolean(ID_INDIVIDUALGRAPH_AXIS_IS_TRACE, isVerticalTraceAxis);
	}
	
	public boolean getIndividualTraceAxis() {
	    return userSettings.getBoolean(ID_INDIVIDUALGRAPH_AXIS_IS_TRACE, true);
	}
	
	/**
	 * Only the four temperature and heart-rate values have a key here; any other value stores
	 * nothing but is still printed to standard output.
	 */
	public void putDiverMasterGraphData(DiverMasterGraphData data, boolean isChecked) {
		if ( data == DiverMasterGraphData.DAILY_TEMPERATURE ) {
			userSettings.putBoolean(ID_GRAPH_DAILY_TEMPERATURE, isChecked);
		} else if ( data == DiverMasterGraphData.DAILY_HEARTRATE ) {
			userSettings.putBoolean(ID_GRAPH_DAILY_HEARTRATE, isChecked);
		} else if ( data == DiverMasterGraphData.INDIVIDUAL_TEMPERATURE ) {
			userSettings.putBoolean(ID_GRAPH_INDIVIDUAL_TEMPERATURE, isChecked);
		} else if ( data == DiverMasterGraphData.INDIVIDUAL_HEARTRATE ) {
			userSettings.putBoolean(ID_GRAPH_INDIVIDUAL_HEARTRATE, isChecked);
		}
		System.out.println("Set preference" + data + ""+isChecked);
	}

	/**
	 * Returns false both for an unset key and for values with no key.
	 */
	public boolean getDiverMasterGraphData(DiverMasterGraphData data) {
		if ( data == DiverMasterGraphData.DAILY_TEMPERATURE ) {
			return userSettings.getBoolean(ID_GRAPH_DAILY_TEMPERATURE, false);
		} else if ( data == DiverMasterGraphData.DAILY_HEARTRATE ) {
			return userSettings.getBoolean(ID_GRAPH_DAILY_HEARTRATE, false);
		} else if ( data == DiverMasterGraphData.INDIVIDUAL_TEMPERATURE ) {
			return userSettings.getBoolean(ID_GRAPH_INDIVIDUAL_TEMPERATURE, false);
		} else if ( data == DiverMasterGraphData.INDIVIDUAL_HEARTRATE ) {
			return userSettings.getBoolean(ID_GRAPH_INDIVIDUAL_HEARTRATE, false);
		}
		return false;
	}
	
	
	/**
	 * SPEED is special: the loop checks ALTITUDE, PACE and DISTANCE (i from 1 up to but not
	 * including HR's ordinal 4). If none of them is stored as true, speed is shown regardless of
	 * its own key; otherwise the stored speed flag is used with default false. For a fresh user
	 * nothing is stored, so SPEED returns true and every other entry returns its default true.
	 */
	public boolean getGraphData(GraphData data) {
		if (data.ordinal() == 0) {
			boolean hasData = false;
			for (int i= 1; i<GraphData.HR.ordinal(); i++)
				if (userSettings.getBoolean(graphString[i], false)) {
					hasData = true;
					break;
				}
			
			if (!hasData) return true;
			else {
				return	userSettings.getBoolean(graphString[0], false);
			}
		}
		else 
			return	userSettings.getBoolean(graphString[data.ordinal()], true);
	}

	
	public boolean getEarthLaunchOption() {
		return userSettings.getBoolean(ID_EARTH_LAUNCH_OPTION, true);
	}

	public boolean getEarthShowSetting() {
		return userSettings.getBoolean(ID_EARTH_SHOW_SETTING, false);
	}

	public int getEarthLineWidth() {
		return userSettings.getInt(ID_EARTH_LINE_WIDTH, 3);
	}

	public int getEarthLineColor() {
		return userSettings.getInt(ID_EARTH_LINE_COLOR, 0x0000FFFF);
	}

	public float getEarthMinDistance() {
		return userSettings.getFloat(ID_EARTH_MIN_DISTANCE, 0.5f);
	}

	public boolean getEarthShowLap() {
		return userSettings.getBoolean(ID_EARTH_SHOW_LAP, true);
	}

	public boolean getEarthShowSplit() {
		return userSettings.getBoolean(ID_EARTH_SHOW_SPLIT, false);
	}

	public float getEarthSplitDistance() {
		return userSettings.getFloat(ID_EARTH_SPLIT_DISTANCE, 1.0f);
	}

	public boolean getEarthShowPoint() {
		return userSettings.getBoolean(ID_EARTH_SHOW_POINT, false);
	}

	public boolean isWorkoutAutoClear() {
		return userSettings.getBoolean(ID_AUTO_CLEAR_WORKOUT, false);
	}

	public String getWorkoutPath() {
		// Falls back to Constants.GPS_MASTER_LOG_PATH when no path was ever set.
		return prefs.get(ID_WORKOUT_PATH, Constants.GPS_MASTER_LOG_PATH);
	}

	public String getWorkoutUser() {
		// null until setWorkoutUser has stored a name.
		return prefs.get(ID_WORKOUT_USER, null);
	}

	public int getWatchModel() {
		// -1 means no model was stored, which matches no enum ordinal.
		return prefs.getInt(ID_WATCH_MODEL, -1);
	}

	public String getLanguage() {
		return prefs.get(SYSTEM_LANGUAGE, "US");
	}

	public String getWatchModelCode() {
		return prefs.get(ID_WATCH_MODEL_CODE, null);
	}

	public boolean isNBModelWithHR() {
		// The stored int is compared with an enum ordinal, so the order of Constants.WatchModel
		// must stay fixed.
		if (getWatchModel() == Constants.WatchModel.WITH_HR.ordinal())
			return true;
		return false;
	}

	public boolean isNBModelWithoutHR() {
		// Two different model ordinals both count as a model without heart rate.
		if (getWatchModel() == Constants.WatchModel.WITHOUT_HR.ordinal()
				|| getWatchModel() == Constants.WatchModel.WO_HR.ordinal())
			return true;
		return false;
	}

	public boolean isNBModel() {
		// Returns a constant false, so getDataViewPreference takes the profile1Default and
		// profile2Default branches for views 1 and 2.
		return false;
	}

	/**
	 * Builds workout path, separator, user and, when withActivity is true and the last activity is
	 * non-empty, a further separator and the activity; for example "/logs", "u1", "run" gives
	 * "/logs/u1/run" with '/' separators.
	 */
	public String getWorkoutUserPath(boolean withActivity) {
		if (withActivity && (getLastActivity() != null && !getLastActivity().equalsIgnoreCase("")))
			return getWorkoutPath() + File.separatorChar + getWorkoutUser() + File.separatorChar + getLastActivity();
		return getWorkoutPath() + File.separatorChar + getWorkoutUser();
	}

	/**
	 * Each view key has its own default profile; views 1 and 2 first ask the model checks for an
	 * alternative default. A key matching none of the five returns profile1Default without reading
	 * storage.
	 */
	public byte[] getDataViewPreference(String id) {

		if (id.equals(ID_DATAVIEW_1)) {
			if (Global.settings.isNBModel()) {
				if (Global.settings.isNBModelWithHR())
					return userSettings.getByteArray(id, Constants.profileRunningDefault);
				else
					return userSettings.getByteArray(id, Constants.profileWoRunningDefault);
			}
			return userSettings.getByteArray(id, Constants.profile1Default);
		} else if (id.equals(ID_DATAVIEW_2)) {
			if (Global.settings.isNBModel()) {
				if (Global.settings.isNBModelWithHR())
					return userSettings.getByteArray(id, Constants.profileCyclingDefault);
				else
					return userSettings.getByteArray(id, Constants.profileWoCyclingDefault);
			}
			return userSettings.getByteArray(id, Constants.profile2Default);
		} else if (id.equals(ID_DATAVIEW_3)) {
			return userSettings.getByteArray(id, Constants.profile3Default);
		} else if (id.equals(ID_DATAVIEW_4)) {
			return userSettings.getByteArray(id, Constants.profile4Default);
		} else if (id.equals(ID_DATAVIEW_5)) {
			return userSettings.getByteArray(id, Constants.profile5Default);
		}
		return Constants.profile1Default;

	}

	public boolean getGender() {
		return userSettings.getBoolean(ID_GENDER, true);
	}

	public String getBirthday() {
		return userSettings.get(ID_BIRTHDAY, "1980/01/01");
	}

	public int getWeight() {
        // The default is returned as stored, with no unit conversion here.
        return userSettings.getInt(ID_WEIGHT, 1220);
	}

	public int getSpeedUnit() {
		// 0 selects metric in initMetricPreference; any other value selects miles and feet.
		return userSettings.getInt(ID_UNIT_SPEED, 0);
	}

	public boolean getWeightUnit() {
		return userSettings.getBoolean(ID_UNIT_WEIGHT, true);
	}
	
	public boolean getDepthUnit(){
		return userSettings.getBoolean(ID_UNIT_DEPTH, true);
	}
	
	public boolean getTemperatureUnit(){
		return userSettings.getBoolean(ID_UNIT_TEMPERATURE, true);
	}

	public boolean getTimeFormat() {
		return userSettings.getBoolean(ID_TIME_FORMAT, true);
	}

	public String getLastActivity() {
		return userSettings.get(ID_LAST_ACTIVITY, "");
	}

	/**
	 * Cached value, current only as of the last initMetricPreference call.
	 */
	public double getDistanceUnit() {
		return distanceUnit;
	}

	public double getAltitudeUnit() {
		return altitudeUnit;
	}

	/**
	 * With withBrace a label L becomes " (L)", leading space included, ready to append to a
	 * caption.
	 */
	public String getUnitDistance(boolean withBrace) {
		if ( withBrace ) return " (" + unitDistance + ")";
		return unitDistance;
	}

	public String getUnitAltitude(boolean withBrace) {
		if ( withBrace ) return " (" + unitAltitude + ")";
		return unitAltitude;
	}

	public String getUnitSpeed(boolean withBrace) {
		if ( withBrace ) return " (" + unitSpeed + ")";
		return unitSpeed;
	}

	public String getUnitPace(boolean withBrace) {
		if ( withBrace ) return " (" + unitPace + ")";
		return unitPace;
	}

	// Daily Mile
	public String getDailyMileAccessToken() {
		return userSettings.get(ID_DAILY_MILE_TOKEN, null);
	}

	public Point getApplicationOrigin() {
		// A missing coordinate defaults to 0, so a fresh user gets origin (0, 0).
		return new Point(userSettings.getInt(ID_APPLICATION_ORIGIN_X, 0), userSettings.getInt(ID_APPLICATION_ORIGIN_Y, 0));
	}

	public Dimension getApplicationSize() {
		// A missing size defaults to 0 by 0.
		return new Dimension(userSettings.getInt(ID_APPLICATION_SIZE_X, 0), userSettings.getInt(ID_APPLICATION_SIZE_Y, 0));
	}

	public int getApplicationSplit() {
		return userSettings.getInt(ID_APPLICATION_SPLIT, 400);
	}

	public int getApplicationRightSplit() {
		// The default is half the main frame's height at the moment of the call, so
		// Global.mainFrame must already exist.
		return userSettings.getInt(ID_APPLICATION_RIGHT_SPLIT, Global.mainFrame.getHeight() / 2);
	}

	public int getApplicationLeftUpperSplit() {
		return userSettings.getInt(ID_APPLICATION_LEFT_UPPER_SPLIT, 200);
	}

	public int getApplicationLeftLowerSplit() {
		return userSettings.getInt(ID_APPLICATION_LEFT_LOWER_SPLIT, 500);
	}

	public String[] getWatchPaths() {

		// Builds a new array each call and fills unset slots with empty strings, never null.
		String[] paths = new String[ID_PATH.length];
		for (int i = 0; i < ID_PATH.length; i++)
			paths[i] = userSettings.get(ID_PATH[i], "");
		return paths;

	}

	/**
	 * Speed unit 0 gives kilometres and metres; any other value gives miles, with 1609.344 metres
	 * per mile, and feet, with 3.2808399 feet per metre. Labels come from the resource bundle in
	 * both branches.
	 */
	public void initMetricPreference() {
		if (getSpeedUnit() == 0) {
			distanceUnit = 1000.0;
			altitudeUnit = 1.0;
			unitDistance = Global.resourceBundle.getString("UNIT_KM");
			unitAltitude = Global.resourceBundle.getString("UNIT_M");
			unitSpeed = Global.resourceBundle.getString("UNIT_KM") + "/" + Global.resourceBundle.getString("UNIT_H");
			unitPace = Global.resourceBundle.getString("UNIT_MIN") + "/" + Global.resourceBundle.getString("UNIT_KM");
		}
		else {
			distanceUnit = 1609.344;
			altitudeUnit = 3.2808399;
			unitDistance = Global.resourceBundle.getString("UNIT_MILE");
			unitAltitude = Global.resourceBundle.getString("UNIT_FT");
			unitSpeed = Global.resourceBundle.getString("UNIT_MPH");
			unitPace = Global.resourceBundle.getString("UNIT_MIN") + "/" + Global.resourceBundle.getString("UNIT_MILE");
		}
	}
	
	/**
	 * Writes false to both trace-axis keys, overriding the true that their getters return when
	 * unset.
	 */
	public void initToolTipPreference() {
	    userSettings.putBoolean(ID_DAILYGRAPH_AXIS_IS_TRACE, false);
	    userSettings.putBoolean(ID_INDIVIDUALGRAPH_AXIS_IS_TRACE, false);
	}

	public void setReceiveBoth(boolean receiveBoth) {
		// Stored per user, but isReceiveBoth below does not read this key.
		userSettings.putBoolean(ID_RECEIVE_BOTH, receiveBoth);
	}

	public boolean isReceiveBoth() {
		// Returns a constant false without reading ID_RECEIVE_BOTH.
		return false;
	}

	public void setAutoClearPath(boolean clear) {
		userSettings.putBoolean(this.ID_AUTO_CLEAR_PATH, clear);
	}
	
	public boolean isAutoClearPath()
	{
		// Defaults to false when the current user never set it.
		return userSettings.getBoolean(this.ID_AUTO_CLEAR_PATH, false);
	}
}
