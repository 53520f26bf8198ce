package com.gardenia.gpsmaster.WatchCommunication;

/**
 * Flag bytes use 0 and 1 as noted; the version buffer holds 16 characters plus its zero byte.
 */
public class tagWatchCfg {

	static final String FILE_EXT_DIVE = "dive";
	public byte szLongVersion[] = new byte[17]; // the last byte is 1x '\x0'
	public short wPrjNum;
	public byte ucEEPROM_KB;

	public byte ucDepth_Imperial; // 0: Metric; 1: imperial
	public byte ucTemp_degF; // 0: Celsius; 1: Fahrenheit
	public byte ucTime_12Hr; // 0: 24Hr; 1: 12Hr
	
	public byte ucFwUpdStatus;  

	
};
