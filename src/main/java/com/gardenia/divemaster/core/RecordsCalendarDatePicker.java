/*
 * Shows a month calendar of 42 day buttons under a row of weekday labels, and marks the days that
 * have .dive records in the user's workout folder for that month. displayDate rebuilds the whole
 * grid from the year and month fields, so the navigation buttons, the day buttons and the two date
 * setters change those fields first and then call it. Clicking a marked day stores its number in
 * day and passes a yyyy/MM/dd string to Global.filePickerView; setPickedDate later turns day back
 * into a yyyyMMdd string. A day's grid index is (day of week of the 1st − 1) + (day − 1), used by
 * both displayDate and setSelectedFileDate.
 */
package com.gardenia.divemaster.core;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class RecordsCalendarDatePicker extends JPanel
{
    /**
     * The view starts at today. month is 0-based as in Calendar and can briefly go below 0 or
     * above 11 after a navigation click, until displayDate normalises it.
     */
    int dayOfMonth = Calendar.getInstance().get(Calendar.DATE);
    int month = Calendar.getInstance().get(Calendar.MONTH);
    int year = Calendar.getInstance().get(Calendar.YEAR);
    JLabel currentMonth = new JLabel("", SwingConstants.CENTER);
    /**
     * Holds the day number text of the last clicked marked day and stays empty until one is
     * clicked, so setPickedDate returns empty until then.
     */
    String day = "";
    
    JPanel calendarPanel;
    /**
     * Six rows of seven cells fit any month: a 31-day month that starts on Saturday needs 6 + 31 =
     * 37 cells.
     */
    JButton[] button = new JButton[42];
    
    /**
     * Sunday comes first to match Calendar.DAY_OF_WEEK, where Sunday is 1, so a day's column is
     * DAY_OF_WEEK − 1.
     */
    String[] header = {   
            Global.resourceBundle.getString("CALENDAR_SUN"),
            Global.resourceBundle.getString("CALENDAR_MON"),
            Global.resourceBundle.getString("CALENDAR_TUE"),
            Global.resourceBundle.getString("CALENDAR_WED"),
            Global.resourceBundle.getString("CALENDAR_THU"),
            Global.resourceBundle.getString("CALENDAR_FRI"),
            Global.resourceBundle.getString("CALENDAR_SAT") };

    public RecordsCalendarDatePicker()
    {
        setLayout(new GridBagLayout());
        JLabel label;
        JPanel navigationPanel;
        GridBagConstraints c;
        
        // Seven rows hold one row of weekday labels plus six rows of day buttons; GridLayout fills
        // the cells in the order they are added.
        calendarPanel = new JPanel(new GridLayout(7, 7));
        for (int x = 0; x < 7; x++) {
            label = new JLabel(header[x], SwingConstants.CENTER);
            // The label colour follows the settings flag as read now; displayDate repeats this on
            // every rebuild.
            label.setForeground( Global.settings.isNBModel() ? Color.white : Color.blue);
            calendarPanel.add(label);
        }
        for(int x=0; x<button.length ;x++)
        {
            button[x] = new JButton();
            button[x].setBackground(Color.white);
            calendarPanel.add(button[x]);
        }
        
        navigationPanel = new JPanel(new GridLayout(1, 3));
        JButton previous = new JButton(Global.resourceBundle.getString("CALENDAR_PREVIOUS"));
        previous.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae){
                // The value is only decremented here; displayDate normalises it, so month -1 of
                // 2024 becomes December (11) of 2023.
                month--;
                displayDate();
            }
        });
        navigationPanel.add(previous);
        navigationPanel.add(currentMonth);
        JButton next = new JButton(Global.resourceBundle.getString("CALENDAR_NEXT"));
        next.addActionListener(new ActionListener(){
            @Override
            public void actionPerformed(ActionEvent ae){
                month++;
                displayDate();
            }
        });
        navigationPanel.add(next);   
        
        c = new GridBagConstraints();
        c.fill = GridBagConstraints.BOTH;
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.gridwidth = 1;
        
        add(navigationPanel, c);
        c.gridy = 1;
        add(calendarPanel, c);
        
        
        // This fills the first view and replaces the buttons made above with fresh ones.
        displayDate();
        setVisible(true);
    }
    

    synchronized
    public void displayDate() {
        Calendar cal = Calendar.getInstance();
        // A lenient set rolls month overflow into the year, so year 2024 with month 12 gives
        // January 2025.
        cal.set(year, month, 1);
        int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
        int daysInMonth = cal.getActualMaximum(Calendar.DAY_OF_MONTH);

        // The normalised values are written back so that the folder path, the label and the click
        // callbacks all see a month in 0..11.
        year = cal.get(Calendar.YEAR);
        month = cal.get(Calendar.MONTH);

        // Remove all pre-existed componects on parent->calendarPanel.
        calendarPanel.removeAll();
        for (int x = 0; x < 7; x++) {
            JLabel label = new JLabel(header[x], SwingConstants.CENTER);
            label.setForeground( Global.settings.isNBModel() ? Color.white : Color.blue);
            calendarPanel.add(label);
        }
        
        
        // Reinitialize all 42 days as button for prevetion former button selected state staying there.
        for (int x = 0; x < button.length; x++) {
            button[x] = new JButton();
            button[x].setText("");
            // Cells start disabled and blank; only the days of this month are enabled below, so
            // the leading and trailing cells stay inert.
            button[x].setEnabled(false);
            button[x].setBackground(Color.WHITE);
            calendarPanel.add(button[x]);
        }
        SimpleDateFormat sdf = new SimpleDateFormat("MMM yyyy");
        
        
        // Folder holding the records of the shown month
        File folder = new File(  Global.settings.getWorkoutUserPath(true) + String.format(File.separatorChar + "%04d" + File.separatorChar + "%02d", year,month+1));
        // listFiles gives null when the month folder is missing or unreadable, and then no day is
        // marked.
        File[] listOfFiles = folder.listFiles(); 
        
        if(listOfFiles != null)
        {
            for (File diveFile : listOfFiles) 
            {
                if(diveFile.getName().endsWith(".dive"))
                {
                    // Get the name
                    String strFileDate=diveFile.getName();
                    // The first 14 characters of the name are read as yyyyMMddHHmmss, so
                    // 20240310081530.dive is 10 March 2024 at 08:15:30.
                    String strYear=strFileDate.substring(0, 4);
                    String strMonth=strFileDate.substring(4, 6);
                    String strDay=strFileDate.substring(6, 8);
                    String strHour=strFileDate.substring(8, 10);
                    String strMinute=strFileDate.substring(10 ,12);
                    String strSecond=strFileDate.substring(12, 14);
                    
                    int Year = Integer.parseInt(strYear);
                    int Month = Integer.parseInt(strMonth);
                    int Day = Integer.parseInt(strDay);
                    int Hour = Integer.parseInt(strHour);
                    int Minute = Integer.parseInt(strMinute);
                    int Second = Integer.parseInt(strSecond);
                    
                    Date d = new Date();
                    Calendar cr = Calendar.getInstance();
                    cr.set(Year, Month-1, Day, Hour, Minute, Second);
                    long lsecond = cr.getTimeInMillis();
                    
                    d.setTime(lsecond);
                    // getDate returns the day of the month in the default time zone, which is the
                    // same zone Calendar.getInstance used.
                    int dayReal = d.getDate();
                    // For example, in a month whose 1st is a Wednesday (DAY_OF_WEEK 4), day 10
                    // lands at 4 + 10 − 2 = 12, which is row 1, column 5 (Friday).
                    int dayWithActivity = dayOfWeek + dayReal - 2;
                    // Several dives on one day share a cell, and the grey check keeps each cell to
                    // a single listener of this kind.
                    if( ! button[dayWithActivity].getBackground().equals(Color.lightGray) )
                    {
                        button[dayWithActivity].setBackground(Color.lightGray);
                        button[dayWithActivity].setForeground(Color.blue);
                        button[dayWithActivity].addActionListener(new ActionListener()
                        {
                            @Override
                            public void actionPerformed(ActionEvent ae)
                            {
                                // getActionCommand falls back to the button text, and the loop
                                // below sets that text to the day number before any click can
                                // happen.
                                day = button[dayWithActivity].getActionCommand();
                                System.out.println("dayWithActivity =" + dayWithActivity );
                                System.out.println(String.format("Date selected = %04d/%02d/%02d", year, month + 1, dayReal) );
                                Global.filePickerView.setSelectedFile(String.format("%04d/%02d/%02d", year, month + 1, dayReal) );
                            }
                        });
                    }
                }
            }
        }
        
        
        Calendar TodayCal = Calendar.getInstance();
        int iTodayYear = TodayCal.get(Calendar.YEAR);
        int iTodayMonth = TodayCal.get(Calendar.MONTH);
        int iTodayDay = TodayCal.get(Calendar.DATE);
        // This is the index of the 1st: a month starting on Sunday gives 0, one starting on
        // Saturday gives 6.
        int x = dayOfWeek - 1;

        for(int day = 1; day <= daysInMonth;++day) {
            
            button[x].setEnabled(true);
            button[x].setText("" + day);
            
            final int d = day;
            // Today's cell gets a blue tint, which also replaces the grey of a marked day.
            if(day == iTodayDay && month == iTodayMonth && year == iTodayYear) 
            {
                button[x].setBackground(new Color(128,128,255));
            }
            
            // Every enabled day, marked or not, gets this listener. It stores the day and rebuilds
            // the grid, which discards these buttons along with their listeners.
            button[x].addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent ae) {
                    dayOfMonth = d;
                    displayDate();
                }
            });
            ++x;
        }
        currentMonth.setText(sdf.format(cal.getTime()));
    }
    
    
    /**
     * Returns empty when no marked day has been clicked; otherwise returns year, month and day as
     * yyyyMMdd, so year 2024, month 2 and day "10" give 20240310.
     */
    public String setPickedDate()
    {
        if( day.equals("") )
        {
            return (day);
        }
        
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        Calendar cal = Calendar.getInstance();
        cal.set(year, month, Integer.parseInt(day));

        return (sdf.format(cal.getTime()));
    }
    
    
    /**
     * Moves the view to the month of startTime, then selects that day's cell. The selection must
     * come after displayDate because displayDate replaces every button.
     */
    public void setSelectedFileDate( long startTime)
    {
        System.out.println( "setSelectedFileDate starts");
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(startTime);
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        dayOfMonth = calendar.get(Calendar.DATE);
        displayDate();
        // The grid starts with (day of week of the 1st - 1) blank cells, as in displayDate.
        calendar.set(Calendar.DATE, 1);
        button[calendar.get(Calendar.DAY_OF_WEEK) + dayOfMonth - 2].setSelected(true);
    }    
    
    /**
     * Does the same move as setSelectedFileDate but selects no cell; the file selection handler in
     * RecordsMapBrowser calls this one.
     */
    public void ShowSelectedFileDate( long startTime)
    {
        System.out.println("setSelectedFileDate starts");
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(startTime);
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        dayOfMonth = calendar.get(Calendar.DATE);
        displayDate();
    }
    
    // Month's range: Jan~Dec = 0~11
    public int getSelectedYear() {
        return year;
    }
    /**
     * Converts the 0-based field to 1..12 for callers.
     */
    public int getSelectedMonth() {
        return month+1;
    }
    public int getSelectedDay() {
        return dayOfMonth;
    }
}
