/*
 * Holds a start and stop byte index that can be changed after construction, both 0 unless given to
 * the two-argument constructor or set later.
 */
package com.gardenia.gpsmaster.WatchCommunication;

public class WorkoutSectors {
	private byte start = 0;
	private byte stop = 0;

	public WorkoutSectors() {

	}
	
	public WorkoutSectors(byte startIndex, byte stopIndex) {
		start = startIndex;
		stop = stopIndex;
	}

	public void setStartIndex(byte startIndex) {
		start = startIndex;
	}

	public void setStopIndex(byte stopIndex) {
		stop = stopIndex;
	}

	public byte getStartIndex() {
		return start;
	}

	public byte getStopIndex() {
		return stop;
	}

}
