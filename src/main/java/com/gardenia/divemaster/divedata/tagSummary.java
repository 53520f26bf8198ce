/*
 * Holds one dive's summary as raw fields: start date and time, log count, dive, surface and
 * longest dive times as hour, minute and second bytes, and depth, temperature, heart-rate and
 * calorie values. The dive and surface time getters format their own fields. getTotalTime adds the
 * two durations through Global.diveHandler and formats the result the same way.
 */
package com.gardenia.divemaster.divedata;

import com.gardenia.divemaster.core.Global;

// Summary of a single dive.
public class tagSummary {
    public byte	SttYY;
    public byte	SttMM;
    public byte	SttDD;

    public byte	    Stthh;
    public byte 	Sttmm;
    public byte 	Sttss;

    public short   wNumLog;

    public byte divetimeHH;
    public byte divetimeMM;
    public byte divetimeSS;

    
    public byte SurfaceTimeHH;
    public byte SurfaceTimeMM;
    public byte SurfaceTimeSS;

    public byte   MaxDiveTimeHH;	
    public byte   MaxDiveTimeMM;
    public byte   MaxDiveTimeSS;

    public short  wMaxDepth;
    public short  wAvgDepth;
    public short  siMinTemp;
    public short  siMaxTemp;

    public int   dwCalorie;    //4 bytes
    public byte   ucMinHR;
    public byte   ucMaxHR;
    public byte   ucAvgHR;
    public byte   ucFlag;
    public byte   ucAge;
    
    final static int size = 34;
    
    
    public String getDiveTime (boolean HHMMSSformat)
    {
        // Short form drops the hour when it is zero, so 0 h 7 min 30 s gives 07' 30" and 2 h 7 min
        // 30 s gives 02:07:30. Passing true always gives HH:MM:SS.
        if ( HHMMSSformat == false)
        {
            
            if (divetimeHH == 0)
                return (String.format("%02d' %02d\"", divetimeMM, divetimeSS));
            else
                return (String.format("%02d:%02d:%02d", divetimeHH, divetimeMM, divetimeSS));
        }
        else
                return String.format("%02d:%02d:%02d", divetimeHH, divetimeMM, divetimeSS);        
    }
    
    public String getSurfaceTime (boolean HHMMSSformat)
    {
        if ( HHMMSSformat == false)
        {
            if (SurfaceTimeHH == 0)
                return (String.format("%02d' %02d\"", SurfaceTimeMM, SurfaceTimeSS));
             else
                    return (String.format("%02d:%02d:%02d", SurfaceTimeHH, SurfaceTimeMM, SurfaceTimeSS));
        }
        else
            return String.format("%02d:%02d:%02d", SurfaceTimeHH, SurfaceTimeMM, SurfaceTimeSS);
        
    }
    
    public String getTotalTime (boolean HHMMSSformat)
    {
        String str = "";
        
        // The handler converts both durations and they are summed as doubles. The split calls
        // below must run in this order because Minute needs Hour and Second needs both.
        double dwDiveTime = Global.diveHandler.ConvertHHMMSS_toDurationInSec(divetimeHH, divetimeMM, divetimeSS);
                
        double dwSurfaceTime = Global.diveHandler.ConvertHHMMSS_toDurationInSec(SurfaceTimeHH,SurfaceTimeMM,SurfaceTimeSS);
        
        double dwTotTime = dwDiveTime + dwSurfaceTime;
        byte Hour = Global.diveHandler.ConvertDuration_toHH(dwTotTime);
        byte Minute = Global.diveHandler.ConvertDuration_toMM(dwTotTime, Hour);
        byte Second = Global.diveHandler.ConvertDuration_toSS(dwTotTime, Hour, Minute);
        
            // The hour, minute and second from the handler go through the same short or full
            // format as getDiveTime.
            if ( HHMMSSformat == false)
            {
                if (Hour == 0)
                    str = String.format ("%02d' %02d\"", Minute, Second);
                else
                    str =  String.format ("%02d:%02d:%02d", Hour, Minute, Second);
            }
            else
                str = String.format("%02d:%02d:%02d", Hour, Minute, Second);
            
        return str;
        
    }
    
    
    

    }
