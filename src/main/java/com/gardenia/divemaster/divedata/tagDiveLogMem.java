package com.gardenia.divemaster.divedata;

// Heart rate, depth and temperature of one log entry packed into a single value.

public class tagDiveLogMem {
    /**
     * Package-private, so only divedata code reads or writes the packed value.
     */
    int ucHR_DepthTemp;
}
