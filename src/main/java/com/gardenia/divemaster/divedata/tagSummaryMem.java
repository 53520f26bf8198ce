/*
 * Groups one summary's raw values with a dive count and a reserved byte after each of the two
 * times and the flag. All fields are package-private and there are no methods.
 */
package com.gardenia.divemaster.divedata;

// Dive summary record as stored in device memory.
public class tagSummaryMem {
    byte	SttYY;
    byte	SttMM;
    byte	SttDD;
    byte 	Stthh;
    byte 	Sttmm;
    byte 	Sttss;
    short  wNumLog;
    byte divetimeHH;
    byte divetimeMM;
    byte divetimeSS;
    byte divetimeReserved;
    byte SurfaceTimeHH;
    byte SurfaceTimeMM;
    byte SurfaceTimeSS;
    byte SurfaceTimeReserved;
    byte   ucNoOfDives;
    byte   ucMinHR;
    byte   ucMaxHR;
    byte   ucAvgHR;
    short  wMaxDepth;
    short  siMaxTemp;
    short  siMinTemp;
    byte   ucFlag;
    byte   ucReserved;
    int   ucCalorie;

    
};
