/*
 * Package-private holder of three bytes: a start/end pair and a progress value.
 */
package com.gardenia.gpsmaster.WatchCommunication;

public class tagFwUpdSectorPair
{
  byte ucSecStart;
  byte ucSecEnd;
  
  byte ucPercentageFinished;  // 0~100%

		
};
