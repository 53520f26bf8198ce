/*
 * Holds one day's dive totals as raw fields and turns them into display strings. Each duration is
 * kept as separate hour, minute and second bytes. Its getter formats it either always as HH:MM:SS
 * or, in short form, as MM' SS" when the hour is zero. Depth, temperature and calorie getters pass
 * the raw integers to Global.diveHandler, which must be set before they are called.
 */
package com.gardenia.divemaster.divedata;

import com.gardenia.divemaster.core.Global;

public class tagDailySummary
{
	public byte   ucTotTimeHH;					
	public byte   ucTotTimeMM;
        public  byte  ucTotTimeSS;		
	/**
	 * Package-private, unlike the other fields, so code outside this package reads it only through
	 * getNoOfDives.
	 */
	int    dwNoOfDives;					// 4 bytes
	public byte   ucTotDiveTimeHH;		
	public byte   ucTotDiveTimeMM;
        public byte   ucTotDiveTimeSS;
	public byte   ucTotSurfaceTimeHH;
	public byte   ucTotSurfaceTimeMM;
        public byte   ucTotSurfaceTimeSS;
	public byte   ucAvgDiveTimeHH;
	public byte   ucAvgDiveTimeMM;
        public byte   ucAvgDiveTimeSS;
	public byte   ucMaxDiveTimeHH;
	public byte   ucMaxDiveTimeMM;
        public byte   ucMaxDiveTimeSS;
	public short  wMaxDepth;
	public short  wAvgDepth;
	public short  siMinTemp;
	public short  siMaxTemp;
	public int    dwCalorie;
	public byte   ucMinHR;
	public byte   ucMaxHR;
	public byte   ucAvgHR;
        
        public String getNoOfDives ()
        {
            // Plain decimal with no padding, for example 3 dives gives "3".
            return (String.format("%d", dwNoOfDives));
        }
        
        public String getTotalTime (boolean HHMMSSformat)
        {

            // In short form, 0 h 42 min 5 s gives 42' 05" and 1 h 2 min 3 s gives 01:02:03.
            // Passing true always gives the second form, so 0, 42, 5 becomes 00:42:05.
            if ( HHMMSSformat == false)
            {
                
                if (ucTotTimeHH == 0)
                    return (String.format("%02d' %02d\"", ucTotTimeMM, ucTotTimeSS));
                else
                    return (String.format("%02d:%02d:%02d", ucTotTimeHH, ucTotTimeMM, ucTotTimeSS));
            }
            else
                return String.format("%02d:%02d:%02d", ucTotTimeHH, ucTotTimeMM, ucTotTimeSS);
            
        }
        
        public String getTotalDiveTime (boolean HHMMSSformat)
        {
            
            // Same choice of format as getTotalTime, applied to the total dive time fields.
            if ( HHMMSSformat == false)
            {                
                if (ucTotDiveTimeHH == 0)
                    return (String.format("%02d' %02d\"", ucTotDiveTimeMM, ucTotDiveTimeSS));
                else
                    return (String.format("%02d:%02d:%02d", ucTotDiveTimeHH, ucTotDiveTimeMM, ucTotDiveTimeSS));
            }
            else
                return String.format("%02d:%02d:%02d", ucTotDiveTimeHH, ucTotDiveTimeMM, ucTotDiveTimeSS);            
        }
        
        public String getTotalSurfaceTime (boolean HHMMSSformat)
        {
            // Same format rule, applied to total surface time.
            if ( HHMMSSformat == false)
            {
                
                if (ucTotSurfaceTimeHH == 0)
                    return (String.format("%02d' %02d\"", ucTotSurfaceTimeMM, ucTotSurfaceTimeSS));
                else
                    return (String.format("%02d:%02d:%02d", ucTotSurfaceTimeHH, ucTotSurfaceTimeMM, ucTotSurfaceTimeSS));
            }
            else            
                return (String.format("%02d:%02d:%02d", ucTotSurfaceTimeHH, ucTotSurfaceTimeMM, ucTotSurfaceTimeSS));            
        }
        
        public String getAvgDiveTime (boolean HHMMSSformat)
        {
            if ( HHMMSSformat == false)
            {
                
                if (ucAvgDiveTimeHH == 0)
                    return (String.format("%02d' %02d\"", ucAvgDiveTimeMM, ucAvgDiveTimeSS));
                else    
                    return (String.format("%02d:%02d:%02d", ucAvgDiveTimeHH, ucAvgDiveTimeMM, ucAvgDiveTimeSS));
            }
            else
                return String.format("%02d:%02d:%02d", ucAvgDiveTimeHH, ucAvgDiveTimeMM, ucAvgDiveTimeSS);            
        }
        
        /**
         * Same format rule, applied to the longest dive's time.
         */
        public String getMaxDiveTime (boolean HHMMSSformat)
        {
            if ( HHMMSSformat == false)
            {
                if (ucMaxDiveTimeHH == 0)
                    return (String.format("%02d' %02d\"", ucMaxDiveTimeMM, ucMaxDiveTimeSS));
                else 
                    return (String.format("%02d:%02d:%02d", ucMaxDiveTimeHH, ucMaxDiveTimeMM, ucMaxDiveTimeSS));
            }
            else
                return String.format("%02d:%02d:%02d", ucMaxDiveTimeHH, ucMaxDiveTimeMM, ucMaxDiveTimeSS);            
        }
        
        public String getMaxDepth ()
        {           
            // The true flag is passed through unchanged to the handler, and getAvgDepth makes the
            // same call with wAvgDepth.
            return (Global.diveHandler.ShowDepth_0_01m_String (wMaxDepth, true));
        }
        
        public String getAvgDepth ()
        {
            return (Global.diveHandler.ShowDepth_0_01m_String (wAvgDepth, true));
        }
        
        public String getMaxTemp ()
        {
            // Max and min temperature share one handler call and differ only in the field passed.
            return (Global.diveHandler.ShowTemp_0_1C_String (siMaxTemp, true));
        }
        
        public String getMinTemp ()
        {
            return (Global.diveHandler.ShowTemp_0_1C_String (siMinTemp, true));
        }
        
        public String getCalorie ()
        {
            // Calorie goes to a separate handler method that takes no flag.
            return (Global.diveHandler.ShowCalorie_0_001_String (dwCalorie));
        }
        
        
        
        
        
};
