/*
 * Builds combined workout summaries for a year, a month, a seven-day span or a single day from
 * session files kept under the user's workout folder in year and month subfolders. The year and
 * month methods walk the folder tree themselves and read each matching file's session summary. The
 * week method sums seven calls to the day method and skips days that return null. Every variant
 * sums distance, duration and calories, keeps the extreme speed and heart-rate values, and forms a
 * duration-weighted mean heart rate before wrapping the totals in a new summary object.
 */
package com.gardenia.gpsmaster.report;

import com.gardenia.divemaster.core.Global;
import com.gardenia.gpsmaster.tkl.TKLHandler;
import com.gardenia.gpsmaster.tkl.TKLSessionSummary;

import java.io.File;
import java.io.FileFilter;
import java.util.Calendar;

public class WorkoutReport {
	public TKLSessionSummary getYearData(Calendar date) {
		return getYearData(date.get(Calendar.YEAR));
	}
	
	public TKLSessionSummary getYearData(final int year) {
		float distance = 0;
		float calories = 0;
		long duration = 0;
		long hr_duration = 0;
		int maxHR = 0;
		int minHR = 255;
		long avgHR = 0;
		float minSpeed = 100000;
		float maxSpeed = 0;
		
		File userFolder = new File(Global.settings.getWorkoutUserPath(true));
		
		// Only directories whose name is exactly four characters long count as year folders.
		File[] yearFolders = userFolder.listFiles(new FileFilter() {
			public boolean accept(File file) {
				if(file.isDirectory() && file.getName().length()==4)
					return true;
				return false;
			}
		});

		for (File y : yearFolders) {
			
			if(Integer.parseInt(y.getName())==year) {
				
				// Month folders must be numeric, two characters long and in 1..12; a name that
				// fails to parse is rejected by the catch rather than stopping the scan.
				File[] monthFolders = y.listFiles(new FileFilter() {
					public boolean accept(File file) {
						try {
							int m = Integer.parseInt(file.getName());
							if(file.isDirectory() && file.getName().length()==2 && m>0 && m<=12)
								return true;
							return false;
						}catch(Exception e) {
							return false;
						}
					}
				});
				
				for(File m : monthFolders) {
					
					// Only plain files whose name is 18 characters long, counting the ".tkl"
					// extension, are read.
					File[] workoutFiles = m.listFiles(new FileFilter() {
						public boolean accept(File file) {
							if(file.isFile() && file.getName().length()==18 && file.getName().endsWith(".tkl"))
								return true;
							return false;
						}
					});
					
					for(File f : workoutFiles) {
						String path = f.getAbsolutePath();
						TKLHandler tkl = new TKLHandler(path);
						TKLSessionSummary s = tkl.getSessionSummary();

						distance += s.getDistance();
						duration += s.getDuration();
						calories += s.getCalories();
						// Sessions without a heart-rate value are left out of both the weighted
						// sum and its weight. Example: 140 over a duration of 1800000 and 160 over
						// 600000 give 140*1800 + 160*600 = 348000 over 2400, so the mean becomes
						// 145 after the long division below.
						if(s.getHeartRate()>0) {
							avgHR +=(s.getHeartRate()*(s.getDuration()/1000));
							hr_duration += s.getDuration()/1000;
						}
						if(maxSpeed<s.getMaxSpeed())
							maxSpeed = s.getMaxSpeed();
						// A max reading of 255 or more and a min reading of 0 are ignored; if no
						// session qualifies, the result keeps the starting values 0 and 255.
						if(maxHR<s.getMaxHR() && s.getMaxHR()<255)
							maxHR = s.getMaxHR();
						if(minHR>s.getMinHR() && s.getMinHR()>0)
							minHR = s.getMinHR();
					}
				}
				
				// The guard means a span with no heart-rate data keeps a mean of 0.
				if(hr_duration!=0)
					avgHR/=hr_duration;
				
			}
		}

		
		// Start time is 0 because the result spans many sessions. Average speed is distance times
		// 3.6 over the summed duration, and the peak speed is scaled by the configured distance
		// unit and divided by 10.
		return new TKLSessionSummary(0, duration, distance, 
				(float)(distance*3.6)/duration, 
				(float) (maxSpeed*Global.settings.getDistanceUnit()/10.0),
				(int)avgHR, maxHR, minHR, calories);
	}
	
	public TKLSessionSummary getMonthData(Calendar date) {
		// Calendar months count from 0, so one is added to match the 1-based month folders.
		return getMonthData(date.get(Calendar.YEAR), date.get(Calendar.MONTH)+1);
	}
	
	public TKLSessionSummary getMonthData(final int year, final int month) {
		float distance = 0;
		float calories = 0;
		long duration = 0;
		long hr_duration = 0;
		int maxHR = 0;
		int minHR = 255;
		long avgHR = 0;
		float minSpeed = 100000;
		float maxSpeed = 0;
		
		File userFolder = new File(Global.settings.getWorkoutUserPath(true));
		
		File[] yearFolders = userFolder.listFiles(new FileFilter() {
			public boolean accept(File file) {
				if(file.isDirectory() && file.getName().length()==4)
					return true;
				return false;
			}
		});

		for (File y : yearFolders) {
			
			if(Integer.parseInt(y.getName())==year) {
				
				File[] monthFolders = y.listFiles(new FileFilter() {
					public boolean accept(File file) {
							// Unlike the year scan, this filter checks only the name length; the
							// match against the requested month happens in the loop below.
							if(file.isDirectory() && file.getName().length()==2)
								return true;
							return false;
						
					}
				});
				
				for(File m : monthFolders) {
					if(Integer.parseInt(m.getName())==month) {
						File[] workoutFiles = m.listFiles(new FileFilter() {
							public boolean accept(File file) {
								if(file.isFile() && file.getName().length()==18 && file.getName().endsWith(".tkl"))
									return true;
								return false;
							}
						});
						for(File f : workoutFiles) {
							String path = f.getAbsolutePath();
							TKLHandler tkl = new TKLHandler(path);
							TKLSessionSummary s = tkl.getSessionSummary();

							distance += s.getDistance();
							duration += s.getDuration();
							calories += s.getCalories();
							if(s.getHeartRate()>0) {
								avgHR +=(s.getHeartRate()*(s.getDuration()/1000));
								hr_duration += s.getDuration()/1000;
							}
							if(maxSpeed<s.getMaxSpeed())
								maxSpeed = s.getMaxSpeed();
							if(maxHR<s.getMaxHR() && s.getMaxHR()<255)
								maxHR = s.getMaxHR();
							if(minHR>s.getMinHR() && s.getMinHR()>0)
								minHR = s.getMinHR();
						}
						// Only the requested month folder reaches this point, so the mean is
						// finalised here once.
						if(hr_duration!=0)
							avgHR/=hr_duration;
					}
				}
			}
		}

		
		return new TKLSessionSummary(0, duration, distance, 
				(float)(distance*3.6)/duration, 
				(float) (maxSpeed*Global.settings.getDistanceUnit()/10.0),
				(int)avgHR, maxHR, minHR, calories);
	}
	
	public TKLSessionSummary getWeekData(Calendar week) {
		return getWeekData(week.get(Calendar.YEAR), week.get(Calendar.MONTH)+1, week.get(Calendar.DAY_OF_MONTH));
	}
	
	public TKLSessionSummary getWeekData(final int year, final int month, final int day) {
		float distance = 0;
		float calories = 0;
		long duration = 0;
		long hr_duration = 0;
		int maxHR = 0;
		int minHR = 255;
		long avgHR = 0;
		float minSpeed = 100000;
		float maxSpeed = 0;
		
		// The calendar takes the requested date with the month made 0-based again. Adding one
		// DAY_OF_YEAR per pass lets the seven days cross month and year ends: starting on day 30
		// of a 31-day month visits days 30 and 31, then days 1 to 5 of the next month.
		Calendar c = Calendar.getInstance();
		c.set(year, month-1, day);
		int i=0;
		do {
			TKLSessionSummary s = getDayData(c.get(Calendar.YEAR), c.get(Calendar.MONTH)+1, c.get(Calendar.DAY_OF_MONTH));
			c.add(Calendar.DAY_OF_YEAR, 1);
			
			// Days without a folder or without sessions return null and add nothing to the totals.
			if(s!=null) {
				distance += s.getDistance();
				duration += s.getDuration();
				calories += s.getCalories();
				if(s.getHeartRate()>0) {
					avgHR +=(s.getHeartRate()*(s.getDuration()/1000));
					hr_duration += s.getDuration()/1000;
				}
				if(maxSpeed<s.getMaxSpeed())
					maxSpeed = s.getMaxSpeed();
				if(maxHR<s.getMaxHR() && s.getMaxHR()<255)
					maxHR = s.getMaxHR();
				if(minHR>s.getMinHR() && s.getMinHR()>0)
					minHR = s.getMinHR();
			}
		}while(++i<7);
		
		if(hr_duration!=0)
			avgHR/=hr_duration;

		
		return new TKLSessionSummary(0, duration, distance, 
				(float)(distance*3.6)/duration, 
				maxSpeed, // the day summaries already hold it in the display unit
				(int)avgHR, maxHR, minHR, calories);
	}
	
	public TKLSessionSummary getDayData(Calendar date) {
		return getDayData(date.get(Calendar.YEAR), date.get(Calendar.MONTH)+1, date.get(Calendar.DAY_OF_MONTH));
	}
	
	public TKLSessionSummary getDayData(final int year, final int month, final int day) {
		float distance = 0;
		float calories = 0;
		long duration = 0;
		long hr_duration = 0;
		int maxHR = 0;
		int minHR = 255;
		long avgHR = 0;
		float minSpeed = 100000;
		float maxSpeed = 0;
		long startTime = 0;
		
		// collapse a doubled separator in case the user path already ends with one
		File folder = new File((Global.settings.getWorkoutUserPath(true)+String.format(File.separatorChar+"%04d"+File.separatorChar+"%02d"+File.separatorChar, year, month)).replace(File.separatorChar+""+File.separatorChar, File.separatorChar+""));
		
		// Returning null here, and when no file matches, lets the week total skip empty days.
		if(!folder.exists()) {
			return null;
		}
		
		
		// Files are matched by a name prefix of four-digit year, two-digit month and two-digit
		// day, so all sessions from the same day are merged into one summary.
		File[] tklFiles = folder.listFiles(new FileFilter() {
			public boolean accept(File file) {
				if(file.isFile() && file.getName().startsWith(String.format("%04d%02d%02d", year, month, day)) && file.getName().endsWith(".tkl"))
					return true;
				return false;
			}
		});
		
		if(tklFiles.length>0) {
			for(File f : tklFiles) {
				String path = f.getAbsolutePath();
				TKLHandler tkl = new TKLHandler(path);
				TKLSessionSummary s = tkl.getSessionSummary();
				
				// 0 means the start time is not yet set, so the first session's start is taken and
				// a later file replaces it only when its start is earlier.
				if(startTime==0 || startTime>s.getStartTime())
					startTime = s.getStartTime();
				
				distance += s.getDistance();
				duration += s.getDuration();
				calories += s.getCalories();
				if(s.getHeartRate()>0) {
					avgHR +=(s.getHeartRate()*(s.getDuration()/1000));
					hr_duration += s.getDuration()/1000;
				}
				if(maxSpeed<s.getMaxSpeed())
					maxSpeed = s.getMaxSpeed();
				if(maxHR<s.getMaxHR() && s.getMaxHR()<255)
					maxHR = s.getMaxHR();
				if(minHR>s.getMinHR() && s.getMinHR()>0)
					minHR = s.getMinHR();
			}
			
			if(hr_duration!=0)
				avgHR/=hr_duration;

			TKLSessionSummary summary = new TKLSessionSummary(startTime, duration, distance, 
					(float)(distance*3.6)/duration, 
					(float) (maxSpeed*Global.settings.getDistanceUnit()/10.0),
					(int)avgHR, maxHR, minHR, calories);
			
			return summary;
			
		}else {
			return null;
		}
	}
}
