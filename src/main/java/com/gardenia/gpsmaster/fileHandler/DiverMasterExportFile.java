/*
 * Exports the currently selected dive file through a Swing save dialog. The constructor offers a
 * ".dive" and a ".csv" filter and routes by the chosen filter's description. The ".dive" choice
 * goes to createDIVEFile, which copies the file named by Global.filePickerSelectedFile byte for
 * byte. The ".csv" choice goes to createCSVFile, which writes a UTF-16LE tab-separated report from
 * Global.diveHandler's dive list and daily summary. createCSVFile calls SetupDiveList first to
 * load that shared state into the two fields, and both writers ask before overwriting an existing
 * file.
 */
package com.gardenia.gpsmaster.fileHandler;

import com.gardenia.divemaster.core.Global;
import com.gardenia.divemaster.divedata.tagDailySummary;
import com.gardenia.divemaster.divedata.tagDive;
import com.gardenia.divemaster.divedata.tagSummary;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.apache.commons.io.Charsets;
import org.apache.commons.io.FileUtils;

/**
 * Exports the selected dive file as a .dive copy or as a CSV report.
 */
public class DiverMasterExportFile
{

	private static final String COMMA_DELIMITER = ",";
	/**
	 * Every label and value in the report is separated by this tab, so the ".csv" output is
	 * tab-separated rather than comma-separated.
	 */
	private static final String TAB_DELIMITER = "\t";
	private static final String NEW_LINE_SEPARATOR = "\n";
	private static final String UNDERLINE_SEPARATOR = "=";

	/**
	 * Set by SetupDiveList to the same list and summary objects Global.diveHandler holds, so the
	 * report reflects their contents at export time.
	 */
	private ArrayList<tagDive> ExportDiveList;
	private tagDailySummary sDailySummary;

	public DiverMasterExportFile()
	{
		JFileChooser fileChooser = new JFileChooser();
		// With the accept-all filter disabled, the chooser's current filter is one of the two
		// added below, which the description check after the dialog relies on.
		fileChooser.setAcceptAllFileFilterUsed(false);

		addFilterToFileChooser(fileChooser, Global.resourceBundle.getString("FILE_CHOOSER_DIVE_COMMENT"), "dive");
		addFilterToFileChooser(fileChooser, Global.resourceBundle.getString("FILE_CHOOSER_CSV_COMMENT"), "csv");
		
		// Pre-fills the name with the selected file's path minus ".dive", e.g. "trip.dive" becomes
		// "trip"; the create method then appends the extension for the chosen format.
		fileChooser.setSelectedFile(new File(Global.filePickerSelectedFile.replace(".dive", "")));

		int returnVal = fileChooser.showSaveDialog(Global.mainFrame);

		if (returnVal == JFileChooser.APPROVE_OPTION)
		{
			File file = fileChooser.getSelectedFile();
			FileFilter filter = fileChooser.getFileFilter();

			String filterDescription = filter.getDescription();

			// Routing compares the filter description with the same resource strings used to build
			// the filters, so these keys must match those passed to addFilterToFileChooser.
			if (filterDescription.equalsIgnoreCase(Global.resourceBundle.getString("FILE_CHOOSER_DIVE_COMMENT")))
			{
				// The chooser is passed as the parent component for any overwrite dialog.
				createDIVEFile(fileChooser, file.toString());
			} else if (filterDescription.equalsIgnoreCase(Global.resourceBundle.getString("FILE_CHOOSER_CSV_COMMENT")))
			{
				createCSVFile(fileChooser, file.toString());
			}

			// Printed whether or not a file was actually written, including when the user declined
			// to overwrite.
			System.out.println("Opening: " + file.getName());
		} else
		{
			System.out.println("Open command cancelled by user.");
		}

	}

	private void SetupDiveList()
	{

		// Both fields point at Global.diveHandler's current data; createCSVFile reads them without
		// further null checks.
		ExportDiveList = Global.diveHandler.pdiveList;
		
		sDailySummary = Global.diveHandler.sDailySummary;
	
	}

	public boolean createDIVEFile(JComponent component, String path)
	{
		boolean success = false;	
		
		// Stripping then appending ".dive" avoids a doubled extension: "trip" and "trip.dive" both
		// give "trip.dive". replace removes every occurrence, so "a.dive.b" becomes "a.b.dive".
		File file = new File(path.replace(".dive", "") + ".dive");

		if (file.exists())
		{
			// A declined overwrite returns false without touching either file.
			int response = JOptionPane.showConfirmDialog(component, Global.resourceBundle.getString("MESSAGE_OVERWRITE_FILE"), null, JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);

			if (response != JOptionPane.YES_OPTION)
				return false;
		}
		
		//Copy the selected source file to the destination
		File source = new File(Global.filePickerSelectedFile);
		
		try
		{
			// success becomes true only after the copy finishes; an IOException is printed and
			// false is returned.
			FileUtils.copyFile(source, file);
			success = true;
		} catch (IOException e)
		{
			e.printStackTrace();
		}

		
		return success;
	}

	/*
	 * Write CSV file
	 */
	public boolean createCSVFile(JComponent component, String path)
	{
		boolean success = false;
		// Must run before anything below, because the header date, the daily summary and the
		// per-dive loop all read the fields it sets.
		SetupDiveList();

		// Uses the same strip-and-append rule as the ".dive" path, so "report" and "report.csv"
		// both give "report.csv".
		File file = new File(path.replace(".csv", "") + ".csv");

		if (file.exists())
		{
			int response = JOptionPane.showConfirmDialog(component, Global.resourceBundle.getString("MESSAGE_OVERWRITE_FILE"), null, JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);

			if (response != JOptionPane.YES_OPTION)
				return false;
		}

		try
		{

			// UTF-16LE writer; the 0xFEFF byte order mark is not added automatically
			BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), Charsets.UTF_16LE));
			bw.write('\ufeff'); // byte order mark
			bw.write(Global.resourceBundle.getString("CVS_DATE"));
			bw.write(TAB_DELIMITER);
			
			//write date
			int iYear = ExportDiveList.get(0).sSummary.SttYY + 2000;
			// The date comes from the first dive's start fields, with the year stored as an offset
			// from 2000. It prints as day/month/4-digit year, zero-padded, so day 7 and month 3
			// start with "07/03/".
			int iMonth = ExportDiveList.get(0).sSummary.SttMM;
			int iDay = ExportDiveList.get(0).sSummary.SttDD;

			String sDate = String.format("%02d/%02d/%04d", iDay, iMonth, iYear);
			bw.write(sDate);

			// next line
			bw.write(NEW_LINE_SEPARATOR);
			// Two newlines leave a blank line between the date line and the daily summary section.
			bw.write(NEW_LINE_SEPARATOR);

			// write daily summary
			bw.write(Global.resourceBundle.getString("CSV_DAILY_SUMMARY"));
			bw.write(NEW_LINE_SEPARATOR);

			// write no of dives
			bw.write(Global.resourceBundle.getString("CSV_NO_OF_DIVES"));
			bw.write(TAB_DELIMITER);
			bw.write(sDailySummary.getNoOfDives());
			bw.write(NEW_LINE_SEPARATOR);
			
			// write total time
			bw.write(Global.resourceBundle.getString("CSV_TOTAL_TIME"));
			bw.write(TAB_DELIMITER);
			bw.write(sDailySummary.getTotalTime(true));
			bw.write(NEW_LINE_SEPARATOR);
			
			// write total dive time
			bw.write(Global.resourceBundle.getString("CSV_TOTAL_DIVE_TIME"));
			bw.write(TAB_DELIMITER);
			bw.write(sDailySummary.getTotalDiveTime(true));
			bw.write(NEW_LINE_SEPARATOR);
			
			// write total surface time
			bw.write(Global.resourceBundle.getString("CSV_TOTAL_SURFACE_TIME"));
			bw.write(TAB_DELIMITER);
			bw.write(sDailySummary.getTotalSurfaceTime(true));
			bw.write(NEW_LINE_SEPARATOR);
			
			// write average dive time
			bw.write(Global.resourceBundle.getString("CSV_AVERAGE_DIVE_TIME"));
			bw.write(TAB_DELIMITER);
			bw.write(sDailySummary.getAvgDiveTime(true));
			bw.write(NEW_LINE_SEPARATOR);
			
			// write maximum dive time
			bw.write(Global.resourceBundle.getString("CSV_MAXIMUM_DIVE_TIME"));
			bw.write(TAB_DELIMITER);
			bw.write(sDailySummary.getMaxDiveTime(true));
			bw.write(NEW_LINE_SEPARATOR);
			
			// write maximum depth
			bw.write(Global.resourceBundle.getString("CSV_MAXIMUM_DEPTH"));
			bw.write(TAB_DELIMITER);
			bw.write(sDailySummary.getMaxDepth());
			bw.write(NEW_LINE_SEPARATOR);
			
			// write average depth
			bw.write(Global.resourceBundle.getString("CSV_AVERAGE_DEPTH"));
			bw.write(TAB_DELIMITER);
			bw.write(sDailySummary.getAvgDepth());
			bw.write(NEW_LINE_SEPARATOR);
			
			// write maximum temperature
			bw.write(Global.resourceBundle.getString("CSV_MAXIMUM_TEMPERATURE"));
			bw.write(TAB_DELIMITER);
			bw.write(sDailySummary.getMaxTemp());
			bw.write(NEW_LINE_SEPARATOR);
			
			// write minimum temperature
			bw.write(Global.resourceBundle.getString("CSV_MINIMUM_TEMPERATURE"));
			bw.write(TAB_DELIMITER);
			bw.write(sDailySummary.getMinTemp());
			bw.write(NEW_LINE_SEPARATOR);
			
			// write total calorie
			bw.write(Global.resourceBundle.getString("CSV_TOTAL_CALORIE"));
			bw.write(TAB_DELIMITER);
			bw.write(sDailySummary.getCalorie() + " kCal");  
			bw.write(NEW_LINE_SEPARATOR);
			
			// write minimum heart rate
			bw.write(Global.resourceBundle.getString("CSV_MINIMUM_HEART_RATE"));
			bw.write(TAB_DELIMITER);
			// Heart-rate values are passed through Global.diveHandler's formatting rather than
			// written as raw bytes.
			bw.write(Global.diveHandler.getMinHR(sDailySummary.ucMinHR)); 
			bw.write(NEW_LINE_SEPARATOR);
			
			// write maximum heart rate
			bw.write(Global.resourceBundle.getString("CSV_MAXIMUM_HEART_RATE"));
			bw.write(TAB_DELIMITER);
			bw.write(Global.diveHandler.getMaxHR(sDailySummary.ucMaxHR)); 
			bw.write(NEW_LINE_SEPARATOR);
			
			bw.write(NEW_LINE_SEPARATOR);

			// Dive summary
			for (int i = 0; i < ExportDiveList.size(); i++)
			{
				tagSummary sSummary = ExportDiveList.get(i).sSummary; 
				bw.write(Global.resourceBundle.getString("CSV_DIVE"));
				bw.write(TAB_DELIMITER);
				bw.write(String.format("%d",(i+1)));
				bw.write(NEW_LINE_SEPARATOR);
				// write total time
				bw.write(Global.resourceBundle.getString("CSV_TOTAL_TIME"));
				bw.write(TAB_DELIMITER);
				bw.write(sSummary.getTotalTime(true));
				bw.write(NEW_LINE_SEPARATOR);
				
				// write dive time
				bw.write(Global.resourceBundle.getString("CVS_DIVE_TIME"));
				bw.write(TAB_DELIMITER);
				bw.write(sSummary.getDiveTime(true));
				bw.write(NEW_LINE_SEPARATOR);
				
				// write surface time
				bw.write(Global.resourceBundle.getString("CVS_SURFACE_TIME"));
				bw.write(TAB_DELIMITER);
				bw.write(sSummary.getSurfaceTime(true));
				bw.write(NEW_LINE_SEPARATOR);
				
				// write maximum depth
				bw.write(Global.resourceBundle.getString("CVS_MAXIMUM_DEPTH"));
				bw.write(TAB_DELIMITER);
				bw.write(Global.diveHandler.ShowDepth_0_01m_String(sSummary.wMaxDepth,true));
				bw.write(NEW_LINE_SEPARATOR);
					
				// write maximum temperature
				bw.write(Global.resourceBundle.getString("CSV_MAXIMUM_TEMPERATURE"));
				bw.write(TAB_DELIMITER);
				bw.write(Global.diveHandler.ShowTemp_0_1C_String(sSummary.siMaxTemp,true));
				bw.write(NEW_LINE_SEPARATOR);
				
				// write minimum temperature
				bw.write(Global.resourceBundle.getString("CSV_MINIMUM_TEMPERATURE"));
				bw.write(TAB_DELIMITER);
				bw.write(Global.diveHandler.ShowTemp_0_1C_String(sSummary.siMinTemp,true));
				bw.write(NEW_LINE_SEPARATOR);
				
				// write total calorie
				bw.write(Global.resourceBundle.getString("CSV_TOTAL_CALORIE"));
				bw.write(TAB_DELIMITER);
				bw.write(Global.diveHandler.ShowCalorie_0_001_String(sSummary.dwCalorie) + " kCal");  
				bw.write(NEW_LINE_SEPARATOR);
				
				// write minimum heart rate
				bw.write(Global.resourceBundle.getString("CSV_MINIMUM_HEART_RATE"));
				bw.write(TAB_DELIMITER);
				bw.write(Global.diveHandler.getMinHR(sSummary.ucMinHR)); 
				bw.write(NEW_LINE_SEPARATOR);
				
				// write maximum heart rate
				bw.write(Global.resourceBundle.getString("CSV_MAXIMUM_HEART_RATE"));
				bw.write(TAB_DELIMITER);
				bw.write(Global.diveHandler.getMinHR(sSummary.ucMaxHR)); 
				bw.write(NEW_LINE_SEPARATOR);
				
				bw.write(NEW_LINE_SEPARATOR);		 
				// Dive Log Summary
				bw.write(Global.resourceBundle.getString("CVS_ITEM"));
				bw.write(TAB_DELIMITER);
				// The depth and temperature units appear only in these column headers, taken from
				// the current unit settings in Global.diveHandler.
				bw.write(Global.resourceBundle.getString("CVS_DEPTH") + " (" + Global.diveHandler.ShowDepthUnit() + ")");
				bw.write(TAB_DELIMITER);
				bw.write(Global.resourceBundle.getString("CVS_TEMP") + " (" + Global.diveHandler.ShowTempUnit() + ")");
				bw.write(TAB_DELIMITER);
				bw.write(Global.resourceBundle.getString("CVS_HEART_RATE"));
				bw.write(NEW_LINE_SEPARATOR);
				bw.write("-------------------------------------------------------------------------------------------");
				bw.write(NEW_LINE_SEPARATOR);
				
				// One row per log sample: a 1-based index, then depth, temperature and heart rate.
				// Each value is followed by a tab, so every row ends with a tab before its
				// newline.
				for (int j = 0; j < ExportDiveList.get(i).parr_DiveLogList.size(); j++){
					bw.write(String.format("%d",(j+1)));
					bw.write(TAB_DELIMITER);
					bw.write(Global.diveHandler.ShowDepth_0_01m_String(ExportDiveList.get(i).parr_DiveLogList.get(j).wDepth,false));
					bw.write(TAB_DELIMITER);
					bw.write(Global.diveHandler.ShowTemp_0_1C_String(ExportDiveList.get(i).parr_DiveLogList.get(j).siTemp,false));
					bw.write(TAB_DELIMITER);
					bw.write(Global.diveHandler.getMaxHR(ExportDiveList.get(i).parr_DiveLogList.get(j).ucHR));
					bw.write(TAB_DELIMITER);
					bw.write("\n");
				}
				bw.write(NEW_LINE_SEPARATOR);
			}

			// Closing flushes the buffered text to disk; success is set only once close has
			// returned.
			bw.close();

			success = true;

		}
		catch (IOException e)
		{
		}

		// An IOException is caught without any action, so a false return is the only sign of
		// failure, and the file may be partly written.
		return success;
	}

	/**
	 * Wraps a FileNameExtensionFilter in an anonymous FileFilter that delegates accept and returns
	 * the given description unchanged, the exact string the constructor compares against.
	 */
	public void addFilterToFileChooser(JFileChooser chooser, final String description, final String type)
	{
		final FileNameExtensionFilter filter = new FileNameExtensionFilter(description, type);
		chooser.addChoosableFileFilter(new FileFilter()
		{
			public boolean accept(File file)
			{
				// FileNameExtensionFilter accepts directories and files whose extension matches
				// type, ignoring case, so folders stay navigable in the dialog.
				return filter.accept(file);
			}

			public String getDescription()
			{
				return description;
			}
		});
	}

}
