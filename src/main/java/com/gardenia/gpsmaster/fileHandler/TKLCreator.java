/*
 * Converts a watch's downloaded track data into a .tkl file in the user's workout folder, under a
 * year/month subfolder named from the session start time. Each of the three public methods decodes
 * that start time from summary bytes 3 to 8 into the shared startTime calendar, so each call
 * overwrites what an earlier one set. isFileExists and getFileName let a caller check for or name
 * the file before CreateFile writes it. CreateFile writes a 256-byte header, then the lap records,
 * then one 32-byte record per decoded track point, and finally patches the counted number of
 * points back into the header.
 */
package com.gardenia.gpsmaster.fileHandler;

import com.gardenia.divemaster.core.Global;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class TKLCreator {
	
    /**
     * Produces separator, four-digit year, separator, two-digit month, separator; callers add one
     * more separator before and after it.
     */
    SimpleDateFormat sdfPath = new SimpleDateFormat(File.separatorChar+"yyyy"+File.separatorChar+"MM"+File.separatorChar);	
	/**
	 * Start time to the second plus a literal .tkl suffix, so two sessions starting in the same
	 * second map to the same file.
	 */
	SimpleDateFormat sdfFile = new SimpleDateFormat("yyyyMMddHHmmss'.tkl'");	
	/**
	 * Shared by all methods; each call sets the six date fields again, but milliseconds are not
	 * reset, which the second-resolution formats above ignore.
	 */
	Calendar startTime = Calendar.getInstance();

	public boolean isFileExists(byte[] summaryArray){
		
		// Summary bytes 8, 7, 6, 5, 4, 3 hold year offset from 2000, month 1-12, day, hour, minute
		// and second; the month is reduced by one because Calendar months start at zero.
		startTime.set(2000 +(byte)(summaryArray[8] & 0xff), (byte)((summaryArray[7] & 0xff)-1),
				(byte)(summaryArray[6] & 0xff), (byte)(summaryArray[5] & 0xff),
				(byte)(summaryArray[4] & 0xff), (byte)(summaryArray[3] & 0xff));
		
		
		File f = new File(Global.settings.getWorkoutUserPath(true)+File.separatorChar+sdfPath.format(startTime.getTime())+File.separatorChar+sdfFile.format(startTime.getTime()));
		
		if (f.exists())
			return true;
		else
			return false;
	}
	
	/**
	 * Returns only the file name, without its folder, using the same start time decoding as the
	 * other two methods.
	 */
	public String getFileName(byte[] summaryArray){
		
		startTime.set(2000 + (byte) (summaryArray[8] & 0xff), (byte) ((summaryArray[7] & 0xff) - 1),
				(byte)(summaryArray[6] & 0xff), (byte)(summaryArray[5] & 0xff),
				(byte)(summaryArray[4] & 0xff), (byte)(summaryArray[3] & 0xff));
		
		return sdfFile.format(startTime.getTime());
	}
	
    /**
     * Returns without writing anything if the target file already exists. summaryArray needs at
     * least 1662 bytes (offsets 1660 and 1661 are read) and watchVersion more than 3 bytes, since
     * it is copied from offset 3 into the header at 56, where at most 200 bytes fit.
     */
    public void CreateFile(byte[] watchVersion, byte[] summaryArray, byte[] pointArray) throws IOException {
    	
		startTime.set(2000 + (byte) (summaryArray[8] & 0xff), (byte) ((summaryArray[7] & 0xff) - 1),
				(byte)(summaryArray[6] & 0xff), (byte)(summaryArray[5] & 0xff),
				(byte)(summaryArray[4] & 0xff), (byte)(summaryArray[3] & 0xff));
	  	
    	System.out.println(2000 +(byte)(summaryArray[8] & 0xff)
    			+" "+ (byte)((summaryArray[7] & 0xff) - 1) 
    			+" "+(byte)(summaryArray[6] & 0xff));
    	
	  	// The folder and any missing parents are created so that the output stream below can open
	  	// the file.
	  	File myFolder = new File(Global.settings.getWorkoutUserPath(true)+File.separatorChar+sdfPath.format(startTime.getTime()));
		
		
		if(!myFolder.exists())
		   myFolder.mkdirs();
			
		
		
		File f = new File(myFolder.toString()+File.separatorChar+sdfFile.format(startTime.getTime()));
		
		if (f.exists())
			return;
		
        FileOutputStream fos = new FileOutputStream(myFolder.toString()+File.separatorChar+sdfFile.format(startTime.getTime()));

	    // Header layout as filled below: text tag at 0, marker bytes at 48 and 52, watch info from
	    // 56, daylight-saving block at 160, point count at 192, the first 48 summary bytes at 208;
	    // all other bytes stay zero.
	    byte[] header = new byte[256];
	    
	    String headerString = "<< Watch Track Log File v2.3U";
	    System.arraycopy(headerString.getBytes(),0,header,0,headerString.length());
	    
	    header[48]=(byte)0x90;
	    header[52]=(byte)0x80;
	    
	    System.arraycopy(watchVersion,3,header,56,watchVersion.length -3 ); //Watch Info 		

	    
	    // Little-endian 16-bit value from summary bytes 0 and 1, e.g. 0x10 then 0x02 gives 0x0210
	    // = 528.
	    int noOfTP = ((summaryArray[1] & 0xff) << 8) + (summaryArray[0] & 0xff); //total no of trackpoint
	    int noOfLaps =  (summaryArray[2] & 0xff); //Total Laps
	    // Each lap is 16 bytes, e.g. 3 laps give a 48-byte block copied from summary offset 64.
	    int blockSizeForLap = noOfLaps * 16;      //Total block size for lap field
	    
	    byte[] DST_setting = new byte[3];
	    
	    // The first byte is always 1, followed by the two daylight-saving bytes from the summary.
	    DST_setting[0] = 1;
	    DST_setting[1] = summaryArray[1660];
	    DST_setting[2] = summaryArray[1661];
	    
	    System.arraycopy(DST_setting, 0, header, 160, 3); // Daylight Saving setting 
	    
	    // Provisional count from the summary, overwritten at the end with the number of points
	    // actually decoded.
	    header[192] = summaryArray[0];
	    header[193] = summaryArray[1]; // Total Track Point
		
	    System.arraycopy(summaryArray, 0, header, 208,48);
	    
	    fos.write(header);
	   
    	byte[] lap = new byte[blockSizeForLap];
	    System.arraycopy(summaryArray, 64, lap,0,blockSizeForLap);
	  
	    fos.write(lap);
	    	    
	    int position = 0;	    
	    // These values carry over between records: differential and time-only points build on the
	    // last absolute position, altitude, heading and speed.
	    int latitude = 2000000000;
	    int longitude = 2000000000;
	    int altitude = 0;
	    int heading = 0;
	    int speed = 0; 
	    int year = 0;
	    int month = 0;
	    int day = 0;
	    int hour = 0;
	    
	    // calendar holds the previous point's time; diffCal builds the candidate time for records
	    // that send only minute and second.
	    Calendar calendar = Calendar.getInstance();
	    Calendar diffCal = Calendar.getInstance();
	    Calendar firstFixedCalendar = Calendar.getInstance();
	    /*
	     * calendarDifference: difference between the first point's time and the
	     * watch start time, used to adjust points recorded before a fix
	     */
	    long calendarDifference = 0;
	    // Set by the first absolute point with 3 or more satellites; until then full-date records
	    // are shifted back by calendarDifference.
	    boolean fixed = false;
	    int calculatedTPNumber =0; //total No of Trackpoint
	    
	    // Each pass decodes one variable-length record, whose type is the low nibble of its first
	    // byte, and writes one 32-byte output record. Record lengths are 25 bytes for absolute, 21
	    // for differential, 3 for time-only and 8 for full date.
	    while (position < pointArray.length) {
	    	// A new array for each record, so bytes a case does not set are written as zero.
	    	byte[] tp = new byte[32];
	    	byte opCode = (byte)(pointArray[position] & 0xf);

	    	switch(opCode){
	    	case (byte)0x00: // ABSOLUTE POINT
	    		
	    		calendar = Calendar.getInstance();
	   		 	// Absolute record: byte 1 satellite count, bytes 2-7 local date and time, 8-11
	   		 	// longitude, 12-15 latitude, 16-17 altitude, 18-19 heading, 20-21 speed, all
	   		 	// little-endian.
	   		 	calendar.set(2000 + (pointArray[position+2] & 0xff),(pointArray[position+3] & 0xff) - 1,
	   		 				(pointArray[position+4] & 0xff),(pointArray[position+5] & 0xff),
	   		 				(pointArray[position+6] & 0xff),(pointArray[position+7] & 0xff));
	   		 	
	   		 	// Only for the first record: if its time differs from the summary start time, the
	   		 	// gap is kept and the point takes the summary's time instead.
	   		 	if (position == 0){
	   		 		firstFixedCalendar.set(2000 + (byte)(summaryArray[8] & 0xff), (byte)((summaryArray[7] & 0xff)-1),
	   		 				(byte)(summaryArray[6] & 0xff), (byte)(summaryArray[5] & 0xff),
	   		 				(byte)(summaryArray[4] & 0xff), (byte)(summaryArray[3] & 0xff));
	   		 		
	   		 		if (!firstFixedCalendar.equals(calendar)){
	   		 			//calculate the difference between pointArray Time and summaryArray Time
	   		 			calendarDifference = calendar.getTimeInMillis() - firstFixedCalendar.getTimeInMillis();
	   		 			//adjust the Time
	   		 			calendar.setTimeInMillis((firstFixedCalendar.getTimeInMillis()));
	   		 			}
	   		 		}
	    		
	   		 	longitude = (pointArray[position+8] & 0xff) + ((pointArray[position+9] & 0xff) << 8) +
	    				((pointArray[position+10] & 0xff) << 16) + ((pointArray[position+11] & 0xff) << 24);
	    		latitude = (pointArray[position+12] & 0xff) + ((pointArray[position+13] & 0xff) << 8) +
	    				((pointArray[position+14] & 0xff) << 16) + ((pointArray[position+15] & 0xff) << 24);
	    		
	    		if (!(fixed) && (pointArray[position+1] & 0xff)>=3){
   		 		   fixed = true;
   		 		   System.out.println("fixed!");
	    		}   		 	
	   		 	else
	   		 		System.out.println("not fixed!");
	    		
	    		altitude = (pointArray[position+16] & 0xff) + ((pointArray[position+17] & 0xff) << 8);
	    		heading = (pointArray[position+18] & 0xff) + ((pointArray[position+19] & 0xff) << 8);
	    		speed = (pointArray[position+20] & 0xff) + ((pointArray[position+21] & 0xff) << 8);
	    		
	    		// Subtracts the raw offset of Global.defaultTimeZone, ignoring daylight saving, so
	    		// with a +2 hour offset a 10:00 point is stored as 08:00.
	    		calendar.setTimeInMillis(calendar.getTimeInMillis() - Global.defaultTimeZone.getRawOffset()); //convert the time to GMT
	    		year = (calendar.get(Calendar.YEAR)-2000);
				month = (calendar.get(Calendar.MONTH))+1;
				day = calendar.get(Calendar.DAY_OF_MONTH);
				hour = calendar.get(Calendar.HOUR_OF_DAY);
				
			    //new trackpoint
			    System.arraycopy(pointArray, position, tp, 0, 25);
			    tp[2] = (byte)year;
			    tp[3] = (byte)month;
			    tp[4] = (byte)day;
			    tp[5] = (byte)hour;
			    tp[6] = (byte)calendar.get(Calendar.MINUTE);
			    tp[7] = (byte)calendar.get(Calendar.SECOND);
			    
			    position += 25;
			    calculatedTPNumber++;
	    	break;
	    	case (byte)0x01: // DIFFERENTIAL POINT with minute and second
		    	// Differential record: byte 1 satellites, bytes 2-3 minute and second, 4-7 and
		    	// 8-11 longitude and latitude deltas, 12-13 altitude delta, 14-17 heading and
		    	// speed. Date and hour come from the previous point.
		    	int lonDifference = (pointArray[position+4] & 0xff) + ((pointArray[position+5] & 0xff) << 8)
	    				+ ((pointArray[position+6] & 0xff) << 16) + ((pointArray[position+7] & 0xff) << 24);
		    	int latDifference = (pointArray[position+8] & 0xff) + ((pointArray[position+9] & 0xff) << 8)
	    				+ ((pointArray[position+10] & 0xff) << 16) + ((pointArray[position+11] & 0xff) << 24); 
		    	// The cast to short makes the 16-bit delta signed, e.g. 0xFFFE becomes -2.
		    	short altDifference = (short) ((pointArray[position+12] & 0xff) + ((pointArray[position+13] & 0xff) << 8));
	    		heading = (pointArray[position+14] & 0xff) + ((pointArray[position+15] & 0xff) << 8); //get heading
	    		speed = (pointArray[position+16] & 0xff) + ((pointArray[position+17] & 0xff) << 8);
	    					    					    		
	    		// Example: previous point at hh:59:50 and a record with minute 0, second 5 gives
	    		// hh:00:05, which is earlier, so one hour is added.
	    		diffCal.set(year+2000, month-1, day, hour, (pointArray[position+2] & 0xff), (pointArray[position+3] & 0xff));
	    		// the minute wrapped around, so move to the next hour
	    		if (calendar.compareTo(diffCal) > 0)
                	diffCal.add(Calendar.HOUR_OF_DAY, 1);
	    		
	    		calendar.setTime(diffCal.getTime());
	    		
   			    year = (byte) (calendar.get(Calendar.YEAR)-2000);
				month = (byte) (calendar.get(Calendar.MONTH)+1);
				day = (byte) calendar.get(Calendar.DAY_OF_MONTH);
				hour = (byte) calendar.get(Calendar.HOUR_OF_DAY);
				
			    //new trackpoint
			    tp[0] = pointArray[position]; // OP CODE
			    tp[1] = pointArray[position+1]; // No Of satellite
			    // Copies input bytes 14-20 to output 18-24; bytes 18-21 are overwritten below, so
			    // in effect this keeps the three bytes after speed at 22-24.
			    System.arraycopy(pointArray, position+14, tp, 18, 7);
			    tp[2] = (byte)year;
			    tp[3] = (byte)month;
			    tp[4] = (byte)day;
			    tp[5] = (byte)hour;
			    tp[6] = (byte)calendar.get(Calendar.MINUTE);
			    tp[7] = (byte)calendar.get(Calendar.SECOND);
			    
			    
			    // Running totals in int, so the sums wrap on overflow.
			    longitude += lonDifference;
			    latitude += latDifference;
			    altitude += altDifference;
			    
			    tp[8] = (byte)(longitude & 0xff);
				tp[9] = (byte)((longitude>>8) & 0xff);
				tp[10] = (byte)((longitude>>16) & 0xff);
				tp[11] = (byte)((longitude>>24) & 0xff);
				tp[12] = (byte)(latitude & 0xff);
				tp[13] = (byte)((latitude>>8) & 0xff);
				tp[14] = (byte)((latitude>>16) & 0xff);
				tp[15] = (byte)((latitude>>24) & 0xff);
			    tp[16] = (byte)(altitude & 0xff);
			    tp[17] = (byte)((altitude>>8) & 0xff);
			    tp[18] = (byte)(heading & 0xff);
			    tp[19] = (byte)((heading>>8) & 0xff);
			    tp[20] = (byte)(speed & 0xff);
			    tp[21] = (byte)((speed>>8) & 0xff);
			    
			    position += 21;
			    calculatedTPNumber++;
			    	   
	    	break;
    	case (byte) 0x2: //DIFFERENTIAL POINT with time only
			// Time-only record: bytes 1-2 are minute and second. Position, altitude, heading and
			// speed repeat the previous point's, and output byte 1 (satellites) stays zero.
			diffCal.set(year+2000, month-1, day, hour, (pointArray[position+1] & 0xff), (pointArray[position+2] & 0xff));
			// the minute wrapped around, so move to the next hour
			if (calendar.compareTo(diffCal) > 0) 
				diffCal.add(Calendar.HOUR_OF_DAY, 1);
			calendar.setTime(diffCal.getTime());
			
   			year = (byte) (calendar.get(Calendar.YEAR)-2000);
			month = (byte) (calendar.get(Calendar.MONTH)+1);
			day = (byte) calendar.get(Calendar.DAY_OF_MONTH);
			hour = (byte) calendar.get(Calendar.HOUR_OF_DAY);
   			
				tp[0] = pointArray[position]; // OP CODE
				tp[2] = (byte)year;
				tp[3] = (byte)month;
				tp[4] = (byte)day;
				tp[5] = (byte)hour;
				tp[6] = (byte)calendar.get(Calendar.MINUTE);
				tp[7] = (byte)calendar.get(Calendar.SECOND);
				
				tp[8] = (byte)(longitude & 0xff);
				tp[9] = (byte)((longitude>>8) & 0xff);
				tp[10] = (byte)((longitude>>16) & 0xff);
				tp[11] = (byte)((longitude>>24) & 0xff);
				tp[12] = (byte)(latitude & 0xff);
				tp[13] = (byte)((latitude>>8) & 0xff);
				tp[14] = (byte)((latitude>>16) & 0xff);
				tp[15] = (byte)((latitude>>24) & 0xff);
				tp[16] = (byte)(altitude & 0xff);
				tp[17] = (byte)((altitude>>8) & 0xff);
				tp[18] = (byte)(heading & 0xff); //heading
			    tp[19] = (byte)((heading>>8) & 0xff);
			    tp[20] = (byte)(speed & 0xff); //speed
			    tp[21] = (byte)((speed>>8) & 0xff);
				
				for (int i=22; i<25; i++)
					tp[i] = 0;									    
				
				position += 3;
				calculatedTPNumber++;
				break;	 	
	 	case (byte) 0x03: //trackpoint with complete date and time (8 bytes)
	    	// Full-date record: bytes 1-6 are year offset, month, day, hour, minute and second,
	    	// and byte 7 goes to output byte 24. Year to hour are read as signed bytes, without
	    	// masking.
	    	year = pointArray[position+1];
	    	month = pointArray[position+2];
	    	day = pointArray[position+3];
	    	hour = pointArray[position+4];
	    	calendar.set(year+2000, month-1, day, hour, ((pointArray[position+5] & 0xff)), (pointArray[position+6] & 0xff));
	    	calendar.setTimeInMillis(calendar.getTimeInMillis() - Global.defaultTimeZone.getRawOffset()); 
	    	
	    	if (!fixed){
	    		// Before any fix, subtracts the gap measured at the first absolute point so these
	    		// times line up with the summary start.
	    		calendar.setTimeInMillis(calendar.getTimeInMillis() - calendarDifference); 
	    		
	    		System.out.println("case 3 Not fixed - "+calendar.getTime().toGMTString());
	    	}
	    	
			// The coordinates are reset here, so differential records that follow add their deltas
			// to 2000000000 until the next absolute point.
			longitude = 2000000000;
			latitude = 2000000000;
   			year = (byte) (calendar.get(Calendar.YEAR)-2000);
			month = (byte) (calendar.get(Calendar.MONTH)+1);
			day = (byte) calendar.get(Calendar.DAY_OF_MONTH);
			hour = (byte) calendar.get(Calendar.HOUR_OF_DAY);
	    	
	    	tp[0] = pointArray[position]; // OP CODE
    	    tp[2] = (byte)year;
		    tp[3] = (byte)month;
		    tp[4] = (byte)day;
		    tp[5] = (byte)hour;
		    tp[6] = (byte)calendar.get(Calendar.MINUTE);
		    tp[7] = (byte)calendar.get(Calendar.SECOND);    		    	
	    				
			tp[8] = (byte)(longitude & 0xff);
			tp[9] = (byte)((longitude>>8) & 0xff);
			tp[10] = (byte)((longitude>>16) & 0xff);
			tp[11] = (byte)((longitude>>24) & 0xff);
			tp[12] = (byte)(latitude & 0xff);
			tp[13] = (byte)((latitude>>8) & 0xff);
			tp[14] = (byte)((latitude>>16) & 0xff);
			tp[15] = (byte)((latitude>>24) & 0xff);
			tp[16] = (byte)(altitude & 0xff);
			tp[17] = (byte)((altitude>>8) & 0xff);
			tp[18] = (byte)(heading & 0xff); 
		    tp[19] = (byte)((heading>>8) & 0xff);
		    tp[20] = (byte)(speed & 0xff);
		    tp[21] = (byte)((speed>>8) & 0xff);			
			
			for (int i=22; i<24; i++)
				tp[i] = 0;
			tp[24] = (byte)(pointArray[position+7] & 0xff);
			
		    position += 8;
		    calculatedTPNumber++;
			
	    	break;
    	case (byte) 0x0F: //TYPE End Record
    	default: // an unknown type cannot be stepped over, so it ends the data too
    		position = pointArray.length;
    		break;
	    		    	
    		}		    		    	
	    	// Runs for every record type, so the end or unknown case also adds one all-zero
	    	// 32-byte record.
	    	fos.write(tp);
	    	
	    }
	    
	    fos.close();
    	
	    // Reopens the finished file to write the decoded point count into header bytes 192-193;
	    // the final end record is not counted.
	    RandomAccessFile raf = new RandomAccessFile(myFolder.toString()+File.separatorChar+sdfFile.format(startTime.getTime()), "rw");
    	// Little-endian, e.g. 300 points give 0x2C then 0x01.
    	byte[] tpNumber = {(byte) (calculatedTPNumber & 0xff), (byte) ((calculatedTPNumber>>8) & 0xff)};
    	    	    	
    	raf.seek(192);
    	raf.write(tpNumber);
    
    	raf.close();
	}

}
