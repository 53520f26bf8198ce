package com.gardenia.divemaster.core;

import java.io.File;

/**
 * Fixed paths, file headers, FTP locations and watch defaults. Every folder lies under the user's
 * home; the program folder is created when this class is first used.
 */
public class Constants {

	/** Set by DiveMaster.main when the program is started with the argument "test". */
	public static boolean TEST_MODE = false;

	public enum WatchModel {WITH_HR, WITHOUT_HR, WO_HR}

	/** Program folder, ending in a separator. It holds the workout root and the program's own files. */
	public static final String GPS_MASTER_PATH = System.getProperty("user.home") + File.separator + "Documents" + File.separator + "DiverMaster" + File.separator;
	/** Default workout root: each folder in it is a user. */
	public static final String GPS_MASTER_LOG_PATH = GPS_MASTER_PATH + "Workouts";
	public static final String GPS_MASTER_DOC_PATH = GPS_MASTER_PATH + "Doc" + File.separator;
	public static final String GPS_MASTER_ACTIVITY_LIBRARY_FOLDER = File.separator + "ActivityLibrary" + File.separator;
	public static final String GPS_MASTER_PATH_LIBRARY_FOLDER = File.separator + "PathLibrary" + File.separator;

	public static final String GPS_MASTER_MAP_PATH = GPS_MASTER_PATH + "map.html";
	public static final String GPS_MASTER_MAP_CSS_PATH = GPS_MASTER_PATH + "map.css";
	public static final String GPS_MASTER_PATH_MAP_PATH = GPS_MASTER_PATH + "path.html";
	public static final String GPS_MASTER_PATH_CSS_PATH = GPS_MASTER_PATH + "path.css";
	public static final String GPS_MASTER_RUNNER_IMAGE = GPS_MASTER_PATH + "run_right.png";

	public static final String DEBUG_INI_FILE_WINDOW = GPS_MASTER_PATH + "Debug.ini";
	public static final String DEBUG_INI_FILE_MAC = GPS_MASTER_PATH + "Debug.ini";
	public static final String FIRMWARE_HISTORY_INI_FILE_WINDOW = GPS_MASTER_PATH + "FirmwareHistory.ini";
	public static final String FIRMWARE_HISTORY_INI_FILE_MAC = GPS_MASTER_PATH + "FirmwareHistory.ini";
	public static final String SOFTWARE_HISTORY_INI_FILE_WINDOW = GPS_MASTER_PATH + "SoftwareHistory.ini";
	public static final String SOFTWARE_HISTORY_INI_FILE_MAC = GPS_MASTER_PATH + "SoftwareHistory.ini";

	public static final String DIVERMASTER_PLIST_FILE = GPS_MASTER_PATH + "com.gardenia.divermaster.core.DiverMaster.plist";
	public static final String DIVERMASTER_AUTOSTART_SCRIPT_FILE = GPS_MASTER_PATH + "autostart.sh";
	public static final String DIVERMASTER_REMOVE_AUTOSTART_SCRIPT_FILE = GPS_MASTER_PATH + "removeautostart.sh";

	public static final String GPS_MASTER_SOFTWARE_DOWNLOAD_PATH = GPS_MASTER_PATH + "Download" + File.separator + "GPSMaster";
	public static final String DIVERMASTER_SOFTWARE_DOWNLOAD_PATH = GPS_MASTER_PATH + "Download" + File.separator + "DiverMaster";

	public static final String ACT_FILE_HEADER = "GARDENIA ACTIVITY FILE";
	public static final String PATH_FILE_HEADER = "GARDENIA PATH FILE";

	public static final String FTP_LATITUDE_FIRMWARE_DIR = "/firmware/";
	public static final String FTP_LATITUDE_SOFTWARE_OMER_DIR = "/software/divermaster/";
	public static final String FTP_LATITUDE_SOFTWARE_GPSMASTER_DIR = "/software/gpsmaster/";
	public static final String FTP_LATITUDE_SOFTWARE_NB_DIR = "/software/nb/";
	public static final String FTP_LATITUDE_AGPS_FILE = "/agps/agps.bin";
	public static final String FTP_LATITUDE_DATETIME = "/agps/datetime.txt";
	/** The update server's account, DES-encrypted as FTPCredentials decrypts it. */
	public static final byte[] FTP_LATITUDE_USER = {(byte) 0x1C, (byte) 0x60, (byte) 0xB2, (byte) 0x2F, (byte) 0x95, (byte) 0xC9, (byte) 0x85, (byte) 0x2A, (byte) 0xA7, (byte) 0x50, (byte) 0xA1, (byte) 0x60, (byte) 0xE2, (byte) 0x23, (byte) 0x35, (byte) 0xD3};
	public static final byte[] FTP_LATITUDE_PASSWORD = {(byte) 0x56, (byte) 0x14, (byte) 0xE9, (byte) 0x76, (byte) 0x5D, (byte) 0xAB, (byte) 0xFA, (byte) 0x5E, (byte) 0x25, (byte) 0x96, (byte) 0xDD, (byte) 0xBA, (byte) 0xD3, (byte) 0x35, (byte) 0x5A, (byte) 0x3C};

	/** Start of each of the ten waypoint paths in the watch's flash. */
	public static final int[] FLASH_ADDRESS_WAYPOINT_START = {0xF9000, 0xF9800, 0xFA000, 0xFA800, 0xFB000, 0xFB800, 0xFC000, 0xFC800, 0xFD000, 0xFD800};

	/** Default data views of the GPS watch's profiles, one byte a field. */
	public static final byte[] profile1Default = {1, 2, 3, 4, 5, 6, 7, 8, 9};
	public static final byte[] profile2Default = {1, 2, 3, 4, 5, 6, 7, 8, 9};
	public static final byte[] profile3Default = {1, 2, 3, 4, 5, 6, 7, 8, 9};
	public static final byte[] profile4Default = {1, 2, 3, 4, 5, 6, 7, 8, 9};
	public static final byte[] profile5Default = {1, 2, 3, 4, 5, 6, 7, 8, 9};
	public static final byte[] profileRunningDefault = {1, 2, 3, 4, 5, 6, 7, 8, 9};
	public static final byte[] profileCyclingDefault = {1, 2, 3, 4, 5, 6, 7, 8, 9};
	public static final byte[] profileWoRunningDefault = {1, 2, 3, 4, 0, 6, 7, 0, 9};
	public static final byte[] profileWoCyclingDefault = {1, 2, 3, 4, 0, 6, 7, 0, 9};

	static {
		new File(GPS_MASTER_PATH).mkdirs();
	}
}
