package com.gardenia.divemaster.divedata;

// A single block of log data that holds the depth, temp, and heart rates.

public class tagDiveLog {
    /**
     * Heart rate is a signed byte, so reading it as 0..255 needs a 0xFF mask.
     */
    public byte ucHR;
    public short wDepth;
    public short siTemp;
}
