/*
 * Shows a dialog that summarises workouts for a Monday-to-Sunday week and for several periods
 * around it, and exports those periods to CSV. The shared selectedCalendar holds the chosen date.
 * The week and month buttons, the Today button and the month combo box move that date;
 * refreshWeekTable then snaps it to the Monday of its week and fills seven day rows from
 * WorkoutReport.getDayData. refreshYearTable then fills five period rows from the week, month and
 * year queries. The two inner table models are fixed-size, read-only grids that the reload methods
 * write cell by cell, and the Export menu hands the same date, or a copy shifted back a week or a
 * month, to WorkoutReportExport with one shared CSV-only file chooser.
 */
package com.gardenia.gpsmaster.report;

import com.gardenia.divemaster.core.Global;
import com.gardenia.gpsmaster.Render.MultiLineHeaderRenderer;
import com.gardenia.gpsmaster.tkl.TKLSessionSummary;

import java.awt.GraphicsEnvironment;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

public class WorkoutReportWithoutHRDialog extends javax.swing.JDialog {

    /**
     * Date the dialog reports on. After any refreshWeekTable call it is the Monday of the shown
     * week. The week and month buttons change it in place, while the Today button replaces it with
     * a new instance. The export items read it at click time, so exports follow the week currently
     * shown.
     */
    private java.util.Calendar selectedCalendar;
    
    /** Creates the workout report dialog */
    public WorkoutReportWithoutHRDialog(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        // The date picker's month is one-based while Calendar.MONTH is zero-based, hence the minus
        // one: picker month 3 becomes Calendar month 2, which is March. Only the date fields are
        // set, so the time of day stays at the moment of construction.
        selectedCalendar = java.util.Calendar.getInstance();
        selectedCalendar.set (Global.datePickerView.getSelectedYear(), 
                    Global.datePickerView.getSelectedMonth() - 1,
                    Global.datePickerView.getSelectedDay());  
        initComponents();
        initComponentActions();
        // Centering must come after initComponents, whose pack call fixes getWidth and getHeight.
        // It uses the maximum window bounds, the screen area left after system bars: a 1920 by
        // 1040 area and a 1200 by 600 dialog give x 360 and y 220.
        GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();  
        int x = (ge.getMaximumWindowBounds().width - getWidth()) / 2;  
        int y = (ge.getMaximumWindowBounds().height - getHeight()) / 2;  
        setLocation(x, y);         
        setTitle(Global.resourceBundle.getString("BUTTON_REPORT"));
        // refreshWeekTable runs first because it snaps selectedCalendar to Monday and rewrites the
        // week text; refreshYearTable then computes its periods from that Monday.
        refreshWeekTable();
        refreshYearTable();
    }
    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {

        dateSelectionPanel = new javax.swing.JPanel();
        buttonPreviousWeek = new javax.swing.JButton();
        textFieldWeek = new javax.swing.JTextField();
        buttonNextWeek = new javax.swing.JButton();
        buttonPreviousMonth = new javax.swing.JButton();
        comboBoxMonth = new javax.swing.JComboBox<String>();
        buttonNextMonth = new javax.swing.JButton();
        buttonToday = new javax.swing.JButton();
        weekScrollPane = new javax.swing.JScrollPane();
        yearScrollPane = new javax.swing.JScrollPane();
        tableYear = new javax.swing.JTable();
        closeButton = new javax.swing.JButton();
        menuBar = new javax.swing.JMenuBar();
        // The this-week, this-month and this-year items pass the selected date, while the
        // last-week and last-month items pass a shifted copy. Each click builds a new
        // WorkoutReportExport owned by this dialog.
        javax.swing.JMenu exportMenu = new javax.swing.JMenu();
        exportMenu.setText(Global.resourceBundle.getString("FILE_TREE_POPUP_EXPORT"));
        menuBar.add(exportMenu);
        javax.swing.JMenuItem itemThisWeek = new javax.swing.JMenuItem(Global.resourceBundle.getString("REPORT_THIS_WEEK"));
        exportMenu.add(itemThisWeek);
        javax.swing.JMenuItem itemThisMonth = new javax.swing.JMenuItem(Global.resourceBundle.getString("REPORT_THIS_MONTH"));
        exportMenu.add(itemThisMonth);
        javax.swing.JMenuItem itemThisYear = new javax.swing.JMenuItem(Global.resourceBundle.getString("REPORT_THIS_YEAR"));
        exportMenu.add(itemThisYear);
        exportMenu.addSeparator();
        javax.swing.JMenuItem itemLastWeek = new javax.swing.JMenuItem(Global.resourceBundle.getString("REPORT_LAST_WEEK"));
        exportMenu.add(itemLastWeek);
        javax.swing.JMenuItem itemLastMonth = new javax.swing.JMenuItem(Global.resourceBundle.getString("REPORT_LAST_MONTH"));
        exportMenu.add(itemLastMonth);        
        
        // One chooser is shared by every export item, so the folder last browsed is kept between
        // exports. With the accept-all filter turned off, the CSV filter is the only choice
        // offered.
        final javax.swing.JFileChooser fileChooser = new javax.swing.JFileChooser(); 
        fileChooser.setAcceptAllFileFilterUsed(false); 
        addFilterToFileChooser ( fileChooser, 
                Global.resourceBundle.getString("FILE_CHOOSER_CSV_COMMENT"), "csv");    
        
        itemThisWeek.addActionListener(new java.awt.event.ActionListener() {  
                public void actionPerformed(java.awt.event.ActionEvent ae) {  
                    System.out.println(selectedCalendar.getTime().toString());
                    WorkoutReportExport reportExport = new WorkoutReportExport (WorkoutReportWithoutHRDialog.this);
                    reportExport.ExportWeekReport(fileChooser, selectedCalendar); 
                }  
            });
        itemThisMonth.addActionListener(new java.awt.event.ActionListener() {  
                public void actionPerformed(java.awt.event.ActionEvent ae) {  
                    WorkoutReportExport reportExport = new WorkoutReportExport (WorkoutReportWithoutHRDialog.this);
                    reportExport.ExportMonthReport(fileChooser, selectedCalendar); 
                }  
            });
        itemThisYear.addActionListener(new java.awt.event.ActionListener() {  
                public void actionPerformed(java.awt.event.ActionEvent ae) {  
                    WorkoutReportExport reportExport = new WorkoutReportExport (WorkoutReportWithoutHRDialog.this);
                    reportExport.ExportYearReport(fileChooser, selectedCalendar); 
                }  
            });
        itemLastWeek.addActionListener(new java.awt.event.ActionListener() {  
                public void actionPerformed(java.awt.event.ActionEvent ae) {  
                    // Copies the selected date before going back seven days, so selectedCalendar
                    // itself is not moved: a shown week starting on Monday the 11th exports the
                    // week starting on Monday the 4th.
                    java.util.Calendar calendar = java.util.Calendar.getInstance();
                    calendar.setTime(selectedCalendar.getTime());
                    calendar.add(java.util.Calendar.DAY_OF_YEAR, -7);
                    WorkoutReportExport reportExport = new WorkoutReportExport (WorkoutReportWithoutHRDialog.this);
                    reportExport.ExportWeekReport(fileChooser, calendar); 
                }  
            });
        itemLastMonth.addActionListener(new java.awt.event.ActionListener() {  
                public void actionPerformed(java.awt.event.ActionEvent ae) { 
                    // Builds day 1 of the selected month first and only then subtracts a month, so
                    // the result cannot roll over. January goes to December of the previous year
                    // through Calendar.add, and the time of day stays as of the click.
                    java.util.Calendar calendar = java.util.Calendar.getInstance();
                    calendar.set (selectedCalendar.get(java.util.Calendar.YEAR), 
                            selectedCalendar.get(java.util.Calendar.MONTH), 1);
                    calendar.add ( java.util.Calendar.MONTH,  -1 );
                    WorkoutReportExport reportExport = new WorkoutReportExport (WorkoutReportWithoutHRDialog.this);
                    reportExport.ExportMonthReport(fileChooser, calendar); 
                }  
            }); 
        
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        buttonPreviousWeek.setText(Global.resourceBundle.getString("CALENDAR_PREVIOUS"));

        textFieldWeek.setEditable(false);
        textFieldWeek.setHorizontalAlignment(javax.swing.JTextField.CENTER);
        // This first text uses the picker date before it is snapped to Monday; the constructor's
        // refreshWeekTable call later rewrites it through refreshWeekText.
        textFieldWeek.setText(java.text.DateFormat.getDateInstance(java.text.DateFormat.SHORT).format(
             selectedCalendar.getTime()) + " "
             + Global.resourceBundle.getString("REPORT_WEEK") 
              );

        buttonNextWeek.setText(Global.resourceBundle.getString("CALENDAR_NEXT"));

        buttonPreviousMonth.setText(Global.resourceBundle.getString("CALENDAR_PREVIOUS"));

        // The twelve entries follow Calendar.MONTH order, so a combo index equals a zero-based
        // month, which refreshMonthComboBox and refreshMonth both rely on.
        comboBoxMonth.setModel(new javax.swing.DefaultComboBoxModel<>(
             new String[] { Global.resourceBundle.getString("REPORT_JAN"), 
                  Global.resourceBundle.getString("REPORT_FEB"),
                  Global.resourceBundle.getString("REPORT_MAR"),
                  Global.resourceBundle.getString("REPORT_APR"),
                  Global.resourceBundle.getString("REPORT_MAY"),
                  Global.resourceBundle.getString("REPORT_JUN"),
                  Global.resourceBundle.getString("REPORT_JUL"),
                  Global.resourceBundle.getString("REPORT_AUG"),
                  Global.resourceBundle.getString("REPORT_SEP"),
                  Global.resourceBundle.getString("REPORT_OCT"),
                  Global.resourceBundle.getString("REPORT_NOV"),
                  Global.resourceBundle.getString("REPORT_DEC"),
                 }));
        comboBoxMonth.setSelectedIndex(selectedCalendar.get(java.util.Calendar.MONTH));

        buttonNextMonth.setText(Global.resourceBundle.getString("CALENDAR_NEXT"));

        buttonToday.setText(Global.resourceBundle.getString("REPORT_TODAY"));

        org.jdesktop.layout.GroupLayout dateSelectionPanelLayout = new org.jdesktop.layout.GroupLayout(dateSelectionPanel);
        dateSelectionPanel.setLayout(dateSelectionPanelLayout);
        // Horizontal row: week navigation, a 37-pixel gap, month navigation, a 50-pixel gap, the
        // Today button, then a stretchable gap that takes up the spare width.
        dateSelectionPanelLayout.setHorizontalGroup(
            dateSelectionPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(dateSelectionPanelLayout.createSequentialGroup()
                .add(buttonPreviousWeek, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 50, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(textFieldWeek, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 130, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(buttonNextWeek, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 50, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .add(37, 37, 37)
                .add(buttonPreviousMonth, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 50, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(comboBoxMonth, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 150, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(buttonNextMonth, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 50, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .add(50, 50, 50)
                .add(buttonToday)
                .add(0, 634, Short.MAX_VALUE))
        );
        dateSelectionPanelLayout.setVerticalGroup(
            dateSelectionPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(dateSelectionPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                .add(buttonPreviousWeek)
                .add(textFieldWeek, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .add(buttonNextWeek)
                .add(buttonPreviousMonth)
                .add(comboBoxMonth, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .add(buttonNextMonth)
                .add(buttonToday))
        );

        // The models must exist before the header and cell renderers below look up their columns,
        // and before the constructor's refresh calls write into them.
        weekTableModel = new WeekTableModel();
        tableWeek  = new javax.swing.JTable(weekTableModel);
        weekScrollPane.setViewportView(tableWeek);

        yearTableModel = new YearTableModel();
        tableYear  = new javax.swing.JTable(yearTableModel);
        yearScrollPane.setViewportView(tableYear);

        closeButton.setText(Global.resourceBundle.getString("DIALOG_CLOSE"));
        
        setJMenuBar(menuBar);

        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(org.jdesktop.layout.GroupLayout.TRAILING, yearScrollPane)
                    .add(org.jdesktop.layout.GroupLayout.TRAILING, weekScrollPane)
                    .add(org.jdesktop.layout.GroupLayout.TRAILING, dateSelectionPanel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(org.jdesktop.layout.GroupLayout.TRAILING, layout.createSequentialGroup()
                        .add(0, 0, Short.MAX_VALUE)
                        .add(closeButton)))
                .addContainerGap())
        );
        // Only the week table grows with the dialog height; the period table stays at a fixed 150
        // pixels.
        layout.setVerticalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(dateSelectionPanel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(weekScrollPane, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 193, Short.MAX_VALUE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                .add(yearScrollPane, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 150, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(closeButton)
                .addContainerGap())
        );
        
        // Render the table header
        MultiLineHeaderRenderer renderer = new MultiLineHeaderRenderer();
        // Column names hold a newline before the unit, so the multi-line renderer shows the unit
        // as a second header line. One renderer instance serves every column of both tables.
        java.util.Enumeration weekColumns = tableWeek.getColumnModel().getColumns();  
        while( weekColumns.hasMoreElements()){  
            ((TableColumn)weekColumns.nextElement()).setHeaderRenderer( renderer );  
        } 
        java.util.Enumeration yearColumns = tableYear.getColumnModel().getColumns();  
        while( yearColumns.hasMoreElements()){  
            ((TableColumn)yearColumns.nextElement()).setHeaderRenderer( renderer );  
        } 
        
        DefaultTableCellRenderer centerRenderer = new DefaultTableCellRenderer();
        centerRenderer.setHorizontalAlignment( javax.swing.SwingConstants.CENTER );
        // The loop stops at 8 because the period table has only eight columns. The week table's
        // ninth column, the calorie column at index 8, is set separately below.
        for (int i = 0; i < 8; i++){
            tableWeek.getColumnModel().getColumn(i).setCellRenderer( centerRenderer );
            tableYear.getColumnModel().getColumn(i).setCellRenderer( centerRenderer );
        }
        tableWeek.getColumnModel().getColumn(8).setCellRenderer( centerRenderer );
        // Widens the period table's first column so the row titles fit.
        TableColumn column = tableYear.getColumnModel().getColumn(0);  
        column.setPreferredWidth( 220 ); 
        
        // pack sizes the dialog from the preferred sizes set above, and the constructor's
        // centering math then reads that size.
        pack();
    }

    private void initComponentActions () {
        
        // Action Listener for Close Button
        closeButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent ae) {
                // Only hides the dialog; DISPOSE_ON_CLOSE applies to the window's close control,
                // not to this button.
                setVisible(false);
            }
        });
                 
        buttonToday.addActionListener(new java.awt.event.ActionListener() {  
                public void actionPerformed(java.awt.event.ActionEvent ae) { 
                    // Replaces the calendar with the current date and time, then runs the same
                    // snap, text, combo and table refresh chain as the other navigation buttons.
                    selectedCalendar = java.util.Calendar.getInstance();
                    refreshFirstWeekDay();
                    refreshWeekText();
                    refreshMonthComboBox();
                    refreshWeekTable();
                    refreshYearTable();
                }  
            });
        buttonNextWeek.addActionListener(new java.awt.event.ActionListener() {  
                public void actionPerformed(java.awt.event.ActionEvent ae) {  
                    // Shifts by a whole week, so the date is still a Monday; refreshFirstWeekDay
                    // then leaves it there and only rewrites the week text.
                    selectedCalendar.add(java.util.Calendar.DAY_OF_YEAR, 7);
                    refreshFirstWeekDay();
                    refreshMonthComboBox();
                    refreshWeekTable();
                    refreshYearTable();
                }  
            });  
        buttonPreviousWeek.addActionListener(new java.awt.event.ActionListener() {  
                public void actionPerformed(java.awt.event.ActionEvent ae) {
                    selectedCalendar.add(java.util.Calendar.DAY_OF_YEAR, -7);
                    refreshFirstWeekDay();
                    refreshMonthComboBox();
                    refreshWeekTable();
                    refreshYearTable();
                }  
            });
        buttonNextMonth.addActionListener(new java.awt.event.ActionListener() {  
                public void actionPerformed(java.awt.event.ActionEvent ae) {
                    // refreshNextMonth lands on the first Monday of the next month and rewrites
                    // the week text itself, so no separate text refresh is needed here.
                    refreshNextMonth();
                    refreshMonthComboBox();
                    refreshWeekTable();
                    refreshYearTable();
                }  
            });  
        buttonPreviousMonth.addActionListener(new java.awt.event.ActionListener() {  
                public void actionPerformed(java.awt.event.ActionEvent ae) {
                    refreshPreviousMonth();
                    refreshMonthComboBox();
                    refreshWeekTable();
                    refreshYearTable();
                }  
            });  
        comboBoxMonth.addActionListener(new java.awt.event.ActionListener() {  
                public void actionPerformed(java.awt.event.ActionEvent ae) {  
                    // setSelectedIndex in refreshMonthComboBox also fires this listener. Only a
                    // pick made while the list is open moves the date, so the buttons' own combo
                    // updates do not reset the date to a month's first Monday.
                    if(comboBoxMonth.isPopupVisible()){
                        refreshMonth();
                        refreshWeekTable();
                        refreshYearTable();
                    }
                }  
            });         
    }
    
    // Variables declaration
    private javax.swing.JButton buttonNextMonth;
    private javax.swing.JButton buttonNextWeek;
    private javax.swing.JButton buttonPreviousMonth;
    private javax.swing.JButton buttonPreviousWeek;
    private javax.swing.JButton buttonToday;
    private javax.swing.JButton closeButton;
    private javax.swing.JComboBox<String> comboBoxMonth;
    private javax.swing.JPanel dateSelectionPanel;
    private javax.swing.JMenuBar menuBar;
    private javax.swing.JScrollPane weekScrollPane;
    private javax.swing.JScrollPane yearScrollPane;
    private javax.swing.JTable tableWeek;
    private javax.swing.JTable tableYear;
    private javax.swing.JTextField textFieldWeek;
    // End of variables declaration
    
    
    class WeekTableModel extends javax.swing.table.AbstractTableModel {
        /**
         * Header text and units are read once, when the model is built, with each unit after a
         * newline for the multi-line header renderer. The nine columns match the nine cells that
         * reloadWeekData writes.
         */
        private String[] columnNames = {
            Global.resourceBundle.getString("CALENDAR_DATE"),
            Global.resourceBundle.getString("UNIT_TIME"),
            Global.resourceBundle.getString("VIEW_WORKOUT_TIME"),
            Global.resourceBundle.getString("VIEW_DISTANCE") + "\n" + Global.settings.getUnitDistance(true),
            Global.resourceBundle.getString("SUMMARY_AVG_SPEED") + "\n" + Global.settings.getUnitSpeed(true),
            Global.resourceBundle.getString("SUMMARY_MAX_SPEED") + "\n" + Global.settings.getUnitSpeed(true),
            Global.resourceBundle.getString("VIEW_PACE_AVG") + "\n" + Global.settings.getUnitPace(true),
            Global.resourceBundle.getString("VIEW_PACE_MAX") + "\n" + Global.settings.getUnitPace(true),
            Global.resourceBundle.getString("VIEW_CALORIE")

        };

        /**
         * Seven rows, one per day from Monday to Sunday; the cells stay null until
         * refreshWeekTable fills them.
         */
        private Object[][] data = new Object[7][columnNames.length];

        @Override
        public String getColumnName(int col) {
            return columnNames[col];
        }

        public int getRowCount() { return data.length; }
        public int getColumnCount() { return columnNames.length; }
        public Object getValueAt(int row, int col) {
            return data[row][col];
        }
        @Override
        public boolean isCellEditable(int row, int col) { return false; }

        @Override
        public void setValueAt(Object value, int row, int col) {
            // Cells are not user-editable, so only the reload methods reach this. Firing a
            // per-cell update makes the JTable repaint just that cell.
            data[row][col] = value;
            fireTableCellUpdated(row, col);
        }

    }
    

    /**
     * Fills one week row. Column 0 always gets the short date plus the abbreviated weekday name in
     * the default locale, such as a short date followed by Mon; the other columns come from the
     * day summary.
     */
    public void reloadWeekData (Calendar calendar, TKLSessionSummary daySummary, int row) {
        SimpleDateFormat sdf = new SimpleDateFormat("EEE");
        weekTableModel.setValueAt(java.text.DateFormat.getDateInstance(java.text.DateFormat.SHORT).format(calendar.getTime()) + ", " +
                sdf.format(calendar.getTime()), row, 0);
        // A day without a summary blanks columns 1 to 8, so values from the previously shown week
        // do not linger in the reused row.
        if (daySummary == null) {
            for (int i = 1; i < weekTableModel.getColumnCount(); i++) {
                weekTableModel.setValueAt("", row, i);
            }
            return;
        }
        weekTableModel.setValueAt(daySummary.getStartTimeString(), row, 1);
        weekTableModel.setValueAt(daySummary.getWorkoutTimeString(), row, 2);
        weekTableModel.setValueAt(daySummary.getDistanceString(2), row, 3);
        weekTableModel.setValueAt(daySummary.getAverageSpeedString(1), row, 4);
        weekTableModel.setValueAt(daySummary.getMaxSpeedString(1), row, 5);
        weekTableModel.setValueAt(daySummary.getPaceString(), row, 6);
        weekTableModel.setValueAt(daySummary.getMaxPaceString(), row, 7);
        weekTableModel.setValueAt(daySummary.getCaloriesString(0), row, 8);
            
    }
    
    /**
     * Same fixed, read-only grid as WeekTableModel, but with eight columns, no start-time column
     * and five period rows.
     */
    class YearTableModel extends javax.swing.table.AbstractTableModel {
        private String[] columnNames = {
            Global.resourceBundle.getString("CALENDAR_DATE"),
            Global.resourceBundle.getString("VIEW_WORKOUT_TIME"),
            Global.resourceBundle.getString("VIEW_DISTANCE") + "\n" + Global.settings.getUnitDistance(true),
            Global.resourceBundle.getString("SUMMARY_AVG_SPEED") + "\n" + Global.settings.getUnitSpeed(true),
            Global.resourceBundle.getString("SUMMARY_MAX_SPEED") + "\n" + Global.settings.getUnitSpeed(true),
            Global.resourceBundle.getString("VIEW_PACE_AVG") + "\n" + Global.settings.getUnitPace(true),
            Global.resourceBundle.getString("VIEW_PACE_MAX") + "\n" + Global.settings.getUnitPace(true),
            Global.resourceBundle.getString("VIEW_CALORIE")
            
        };
        

        /**
         * Row order matters: refreshYearTable writes this week to row 0, last week to 1, this
         * month to 2, last month to 3 and this year to 4. reloadYearData copies the title at that
         * index into column 0.
         */
        public String[] rowTitles = {
            Global.resourceBundle.getString("REPORT_THIS_WEEK"),
            Global.resourceBundle.getString("REPORT_LAST_WEEK"),
            Global.resourceBundle.getString("REPORT_THIS_MONTH"),
            Global.resourceBundle.getString("REPORT_LAST_MONTH"),
            Global.resourceBundle.getString("REPORT_THIS_YEAR")
            
        };
        /**
         * Sized from the titles, so adding a title adds a row, which refreshYearTable must then
         * also fill.
         */
        private Object[][] data = new Object[rowTitles.length][columnNames.length];

        @Override
        public String getColumnName(int col) {
            return columnNames[col];
        }

        public int getRowCount() { return data.length; }
        public int getColumnCount() { return columnNames.length; }
        public Object getValueAt(int row, int col) {
            return data[row][col];
        }
        @Override
        public boolean isCellEditable(int row, int col) { return false; }

        @Override
        public void setValueAt(Object value, int row, int col) {
            data[row][col] = value;
            fireTableCellUpdated(row, col);
        }

    }
    private YearTableModel yearTableModel;
    /**
     * Writes one period row, shifted one column left of the week layout because this table has no
     * start-time column. There is no null branch, so the summary passed in must be non-null.
     */
    public void reloadYearData (Calendar calendar, TKLSessionSummary daySummary, int row) {
        yearTableModel.setValueAt( yearTableModel.rowTitles[row], row, 0);
        yearTableModel.setValueAt( daySummary.getWorkoutTimeString(), row, 1);
        yearTableModel.setValueAt( daySummary.getDistanceString(2), row, 2);
        yearTableModel.setValueAt( daySummary.getAverageSpeedString(1), row, 3);
        yearTableModel.setValueAt( daySummary.getMaxSpeedString(1), row, 4);
        yearTableModel.setValueAt(daySummary.getPaceString(), row, 5);
        yearTableModel.setValueAt(daySummary.getMaxPaceString(), row, 6);
        yearTableModel.setValueAt(daySummary.getCaloriesString(0), row, 7);
        
    }    
    private WeekTableModel weekTableModel;
    
    
    // Moves the selected date back to the Monday of its week
    private void refreshFirstWeekDay () {
        // DAY_OF_WEEK runs from Sunday 1 to Saturday 7, and Java's remainder keeps the sign of the
        // negative dividend, so the step is 0 to minus 6 days. Monday gives -7 % 7 = 0, Wednesday
        // (4) gives -9 % 7 = -2, and Sunday (1) gives -6 % 7 = -6. The week therefore starts on
        // Monday whatever the locale's first weekday is.
        selectedCalendar.add( java.util.Calendar.DAY_OF_YEAR, (0 - selectedCalendar.get(java.util.Calendar.DAY_OF_WEEK) - 5) %7 );
        refreshWeekText();
    }
    // Moves the selected date to the first Monday of the next month
    private void refreshNextMonth() {
        // Starting from day 1 makes the Monday search below begin at the first day of the new
        // month.
        selectedCalendar.set( java.util.Calendar.DAY_OF_MONTH, 1);
        selectedCalendar.add( java.util.Calendar.MONTH, 1);
        // (9 - DAY_OF_WEEK) % 7 is the step forward to the next Monday, 0 to 6 days. A 1st that is
        // a Monday (2) stays put, a Sunday (1) moves 1 day, and a Tuesday (3) moves 6 days, so the
        // result is always between the 1st and the 7th.
        selectedCalendar.add( java.util.Calendar.DAY_OF_YEAR, (9 - selectedCalendar.get(java.util.Calendar.DAY_OF_WEEK)) %7 );
        refreshWeekText();
    }
    /**
     * Same as refreshNextMonth but one month back; a date in January goes to the first Monday of
     * the previous year's December.
     */
    private void refreshPreviousMonth() {
        selectedCalendar.set( java.util.Calendar.DAY_OF_MONTH, 1);
        selectedCalendar.add( java.util.Calendar.MONTH, -1);
        selectedCalendar.add( java.util.Calendar.DAY_OF_YEAR, (9 - selectedCalendar.get(java.util.Calendar.DAY_OF_WEEK)) %7 );
        refreshWeekText();
    }
    /**
     * Jumps to the first Monday of the month picked in the combo box, keeping the year. Setting
     * day 1 before the month avoids lenient rollover; otherwise February set onto a 31st would
     * resolve into March.
     */
    private void refreshMonth() {
        selectedCalendar.set( java.util.Calendar.DAY_OF_MONTH, 1);
        selectedCalendar.set( java.util.Calendar.MONTH, comboBoxMonth.getSelectedIndex());
        selectedCalendar.add( java.util.Calendar.DAY_OF_YEAR, (9 - selectedCalendar.get(java.util.Calendar.DAY_OF_WEEK)) %7 );
        refreshWeekText();
    }    
    /**
     * Shows the Monday that starts the current week in the read-only field between the week
     * buttons.
     */
    private void refreshWeekText() {
        textFieldWeek.setText(java.text.DateFormat.getDateInstance(java.text.DateFormat.SHORT).format(
             selectedCalendar.getTime()) + " "
             + Global.resourceBundle.getString("REPORT_WEEK") 
              );        
    }
    /**
     * Calendar.MONTH indexes the combo directly. This also fires the combo's action listener,
     * which the listener's popup check ignores.
     */
    private void refreshMonthComboBox () {
        comboBoxMonth.setSelectedIndex(selectedCalendar.get (java.util.Calendar.MONTH));
    }
    /**
     * Snaps the shared date to Monday, then walks a copy forward day by day so selectedCalendar
     * stays on Monday. Each of the seven days gets its own getDayData query and its own row.
     */
    private void refreshWeekTable () {
         java.util.Calendar c = java.util.Calendar.getInstance();
         refreshFirstWeekDay();
         c.setTime( selectedCalendar.getTime());
         for (int i = 0; i < 7; i++) {
            TKLSessionSummary daySummary = new WorkoutReport().getDayData(c);
            reloadWeekData(c, daySummary, i); 
            c.add( java.util.Calendar.DAY_OF_YEAR, 1 );
         }      
    }
    
    /**
     * Must run after refreshWeekTable, which puts the shared date on a Monday. It works on a copy,
     * so the shifts below leave selectedCalendar in place.
     */
    private void refreshYearTable(){
        Calendar tempCalendar = Calendar.getInstance();
        tempCalendar.setTime(selectedCalendar.getTime());
            // The current week, month and year rows are filled from the unshifted copy first,
            // before the copy is moved back for the last-week row.
            TKLSessionSummary weekSummary = new WorkoutReport().getWeekData(tempCalendar);
            reloadYearData(tempCalendar, weekSummary, 0);
            TKLSessionSummary monthSummary = new WorkoutReport().getMonthData(tempCalendar);
            reloadYearData(tempCalendar, monthSummary, 2);
            TKLSessionSummary yearSummary = new WorkoutReport().getYearData(tempCalendar);
            reloadYearData(tempCalendar, yearSummary, 4);
            //get last week
            tempCalendar.add (java.util.Calendar.DAY_OF_YEAR, -7);
            // The copy now sits seven days earlier, on the previous Monday, so getWeekData returns
            // last week.
            TKLSessionSummary lastWeekSummary = new WorkoutReport().getWeekData(tempCalendar);
            reloadYearData(tempCalendar, lastWeekSummary, 1);
            //get last month
            tempCalendar.setTime(selectedCalendar.getTime());
            // Resets the copy to the selected Monday before going back a month. Otherwise a Monday
            // the 4th would first fall to the previous month's 26th, and a further month back
            // would skip one month entirely.
            tempCalendar.add (java.util.Calendar.MONTH, -1);
            TKLSessionSummary lastMonthSummary = new WorkoutReport().getMonthData(tempCalendar);
            reloadYearData(tempCalendar, lastMonthSummary, 3);             
    }
   
    /**
     * Adds a CSV filter whose accept test delegates to FileNameExtensionFilter, which passes
     * directories and files whose extension matches type, ignoring case. Its description is the
     * given text.
     */
    public void addFilterToFileChooser(final javax.swing.JFileChooser chooser,
    final String description, String type) {
        final javax.swing.filechooser.FileNameExtensionFilter filter =
            new javax.swing.filechooser.FileNameExtensionFilter(description, type);
        chooser.addChoosableFileFilter(new javax.swing.filechooser.FileFilter() {
            @Override
            public boolean accept(java.io.File file) {
                return filter.accept(file);
            }

            @Override
            public String getDescription() {
                return description;
            }
        });
    }    
}
