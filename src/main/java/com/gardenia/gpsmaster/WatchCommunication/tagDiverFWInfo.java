/*
 * Package-private data holder: a preallocated 9-byte array, shorts, ints, and an unallocated int
 * array.
 */
package com.gardenia.gpsmaster.WatchCommunication;

public class tagDiverFWInfo
{

	byte  szBrand[] = new byte[9];
	short wModel;
	short wFWCS;
	int dwSizeofEEPROM;
	int dwFileCS;
	int[] wChksumArrList;

};
