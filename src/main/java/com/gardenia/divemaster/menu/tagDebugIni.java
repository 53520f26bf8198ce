package com.gardenia.divemaster.menu;

/**
 * What the debug ini holds: a firmware file to flash, whether Setting shows the watch info item,
 * and the firmware version shown there. Filled by DiverMasterMenuBar.ReadDebugIniFile.
 */
public class tagDebugIni {
	public String DefaultFirmwareFileName = "";
	public boolean ShowWatchInfoDlg = false;
	public String DefaultFirmwareVersion = "";

	public String getFirmwareFileName() {
		return DefaultFirmwareFileName;
	}

	public String getFirmwareVersion() {
		return DefaultFirmwareVersion;
	}
}
