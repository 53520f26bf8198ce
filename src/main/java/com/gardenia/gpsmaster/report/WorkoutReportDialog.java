/*
 * Builds a Swing dialog with two read-only tables of workout summaries. The upper table has one
 * row per day for the seven days starting on the Monday of the selected week. The lower table has
 * five rows: this week, last week, this month, last month and this year. The selected date lives
 * in selectedCalendar, which the week, month, today and month-list controls move. After moving it,
 * each handler snaps it to a Monday, syncs the month list, and then reloads the week table before
 * the year table. Summaries come from WorkoutReport as TKLSessionSummary objects, and each value
 * is written cell by cell into the two inner table models. The Export menu passes the selected
 * date, or a copy shifted back one week or one month, to WorkoutReportExport, and all exports
 * share one CSV-only file chooser.
 */
package com.gardenia.gpsmaster.report;

import com.gardenia.divemaster.core.Global;
import com.gardenia.gpsmaster.Render.MultiLineHeaderRenderer;
import com.gardenia.gpsmaster.tkl.TKLSessionSummary;

import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Enumeration;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

import org.jdesktop.layout.GroupLayout;

/**
 * The constructor reads Global.datePickerView, Global.resourceBundle and Global.settings, so those
 * must be ready before the dialog is created.
 */
public class WorkoutReportDialog extends javax.swing.JDialog {

	/**
	 * The navigation cursor for both tables and the export menu. Every handler that changes it
	 * leaves it on a Monday, and the Today handler replaces it with a new instance.
	 */
	private Calendar selectedCalendar = Calendar.getInstance();
	private WeekTableModel weekTableModel;
	private YearTableModel yearTableModel;
	private JButton buttonNextMonth;
	private JButton buttonNextWeek;
	private JButton buttonPreviousMonth;
	private JButton buttonPreviousWeek;
	private JButton buttonToday;
	private JButton closeButton;
	private JComboBox comboBoxMonth;
	private JPanel dateSelectionPanel;
	private JMenuBar menuBar;
	private JScrollPane weekScrollPane;
	private JScrollPane yearScrollPane;
	private JTable tableWeek;
	private JTable tableYear;
	private JTextField textFieldWeek;

	/**
	 * initComponents must run first, because it creates the tables the refreshes write into, and
	 * its pack() gives the size the centering reads.
	 */
	public WorkoutReportDialog(final Frame parent, boolean modal) {
		super(parent, modal);
		
		// Calendar months are zero-based, so the picker's month is shifted down by one. The time
		// of day stays at the moment getInstance was called.
		selectedCalendar.set(Global.datePickerView.getSelectedYear(), Global.datePickerView.getSelectedMonth() -1, Global.datePickerView.getSelectedDay());

		initComponents();
		initComponentActions();
		
		GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
        // Centers the dialog in the usable screen area: with 1900 px of usable width and a 1400 px
        // dialog, x = (1900 - 1400) / 2 = 250.
        int x = (ge.getMaximumWindowBounds().width- this.getWidth())/2;
        int y = (ge.getMaximumWindowBounds().height- this.getHeight())/2;
        this.setLocation(x, y);
        this.setTitle(Global.resourceBundle.getString("BUTTON_REPORT"));
        
        // The first refresh also snaps selectedCalendar to its Monday and rewrites the week label
        // set in initComponents.
        refreshWeekTable();
        refreshYearTable();
	}

	@SuppressWarnings("unchecked")
	private void initComponents() {
		dateSelectionPanel = new JPanel();
		buttonPreviousWeek = new JButton();
		textFieldWeek = new JTextField();
		buttonNextWeek = new JButton();
		buttonPreviousMonth = new JButton();
		comboBoxMonth = new JComboBox();
		buttonNextMonth = new JButton();
		buttonToday = new JButton();
		weekScrollPane = new JScrollPane();
		yearScrollPane = new JScrollPane();
		tableYear = new JTable();
		closeButton = new JButton();
		menuBar = new JMenuBar();
		
		// Export menu with three entries for the selected period and two for the period before it;
		// all five share the file chooser below.
		JMenu exportMenu = new JMenu();
		exportMenu.setText(Global.resourceBundle.getString("FILE_TREE_POPUP_EXPORT"));
		menuBar.add(exportMenu);
		JMenuItem itemThisWeek = new JMenuItem(Global.resourceBundle.getString("REPORT_THIS_WEEK"));
		exportMenu.add(itemThisWeek);
		JMenuItem itemThisMonth = new JMenuItem(Global.resourceBundle.getString("REPORT_THIS_MONTH"));
		exportMenu.add(itemThisMonth);
		JMenuItem itemThisYear = new JMenuItem(Global.resourceBundle.getString("REPORT_THIS_YEAR"));
		exportMenu.add(itemThisYear);
		exportMenu.addSeparator();
		JMenuItem itemLastWeek = new JMenuItem(Global.resourceBundle.getString("REPORT_LAST_WEEK"));
		exportMenu.add(itemLastWeek);
		JMenuItem itemLastMonth = new JMenuItem(Global.resourceBundle.getString("REPORT_LAST_MONTH"));
		exportMenu.add(itemLastMonth);
		
		// One chooser serves every export, so the folder picked last time is offered again.
		// Turning off the accept-all filter leaves the CSV filter as the only choice.
		final JFileChooser fileChooser = new JFileChooser();
		fileChooser.setAcceptAllFileFilterUsed(false);
		addFilterToFileChooser(fileChooser, Global.resourceBundle.getString("FILE_CHOOSER_CSV_COMMENT"), "csv");
		itemThisWeek.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				System.out.println(selectedCalendar.getTime().toString());
				// The live selectedCalendar object is handed to the exporter, not a copy.
				new WorkoutReportExport(WorkoutReportDialog.this).ExportWeekReport(fileChooser, selectedCalendar);
			}
		});
		itemThisMonth.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				new WorkoutReportExport(WorkoutReportDialog.this).ExportMonthReport(fileChooser, selectedCalendar);
			}
		});
		itemThisYear.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				new WorkoutReportExport(WorkoutReportDialog.this).ExportYearReport(fileChooser, selectedCalendar);
			}
		});
		itemLastWeek.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				// Shifts a copy, so moving back a week for the export does not move the displayed
				// week.
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(selectedCalendar.getTime());
				calendar.add(Calendar.DAY_OF_YEAR, -7);
				new WorkoutReportExport(WorkoutReportDialog.this).ExportWeekReport(fileChooser, calendar);
			}
		});
		itemLastMonth.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				Calendar calendar = Calendar.getInstance();
				// Setting day 1 before subtracting a month keeps the result inside the previous
				// month, whatever the selected day. Year and month come from the selected date,
				// while the time of day comes from now.
				calendar.set(selectedCalendar.get(Calendar.YEAR), selectedCalendar.get(Calendar.MONTH), 1);
				calendar.add(Calendar.MONTH, -1);
				new WorkoutReportExport(WorkoutReportDialog.this).ExportMonthReport(fileChooser, calendar);
			}
		});
		
		// The window's close box disposes the dialog, whereas the Close button below only hides
		// it.
		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

		buttonPreviousWeek.setText(Global.resourceBundle.getString("CALENDAR_PREVIOUS"));
		textFieldWeek.setEditable(false);
		textFieldWeek.setHorizontalAlignment(JTextField.CENTER);
		textFieldWeek.setText(DateFormat.getDateInstance(DateFormat.SHORT).format(selectedCalendar.getTime()) + " " + Global.resourceBundle.getString("REPORT_WEEK"));
		buttonNextWeek.setText(Global.resourceBundle.getString("CALENDAR_NEXT"));
		buttonPreviousMonth.setText(Global.resourceBundle.getString("CALENDAR_PREVIOUS"));
		comboBoxMonth.setModel(new DefaultComboBoxModel(new String[] { Global.resourceBundle.getString("REPORT_JAN"), Global.resourceBundle.getString("REPORT_FEB"), Global.resourceBundle.getString("REPORT_MAR"), Global.resourceBundle.getString("REPORT_APR"), Global.resourceBundle.getString("REPORT_MAY"), Global.resourceBundle.getString("REPORT_JUN"), Global.resourceBundle.getString("REPORT_JUL"), Global.resourceBundle.getString("REPORT_AUG"), Global.resourceBundle.getString("REPORT_SEP"), Global.resourceBundle.getString("REPORT_OCT"), Global.resourceBundle.getString("REPORT_NOV"), Global.resourceBundle.getString("REPORT_DEC") }));
		comboBoxMonth.setSelectedIndex(selectedCalendar.get(Calendar.MONTH));
		buttonNextMonth.setText(Global.resourceBundle.getString("CALENDAR_NEXT"));
		buttonToday.setText(Global.resourceBundle.getString("REPORT_TODAY"));
		GroupLayout dateSelectionPanelLayout = new GroupLayout(dateSelectionPanel);
		dateSelectionPanel.setLayout(dateSelectionPanelLayout);
		// Fixed widths: 50 px arrow buttons, a 130 px week label and a 150 px month list,
		// separated by 37 px and 50 px gaps. A trailing gap that prefers 634 px and can grow keeps
		// the controls packed to the left.
		dateSelectionPanelLayout.setHorizontalGroup(dateSelectionPanelLayout.createParallelGroup(GroupLayout.LEADING).add(dateSelectionPanelLayout.createSequentialGroup().add(buttonPreviousWeek, GroupLayout.PREFERRED_SIZE, 50, GroupLayout.PREFERRED_SIZE).addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED).add(textFieldWeek, GroupLayout.PREFERRED_SIZE, 130, GroupLayout.PREFERRED_SIZE).addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED).add(buttonNextWeek, GroupLayout.PREFERRED_SIZE, 50, GroupLayout.PREFERRED_SIZE).add(37, 37, 37).add(buttonPreviousMonth, GroupLayout.PREFERRED_SIZE, 50, GroupLayout.PREFERRED_SIZE).addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED).add(comboBoxMonth, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE).addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED).add(buttonNextMonth, GroupLayout.PREFERRED_SIZE, 50, GroupLayout.PREFERRED_SIZE).add(50, 50, 50).add(buttonToday).add(0, 634, Short.MAX_VALUE)));
		dateSelectionPanelLayout.setVerticalGroup(dateSelectionPanelLayout.createParallelGroup(GroupLayout.LEADING).add(dateSelectionPanelLayout.createParallelGroup(GroupLayout.BASELINE).add(buttonPreviousWeek).add(textFieldWeek, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).add(buttonNextWeek).add(buttonPreviousMonth).add(comboBoxMonth, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).add(buttonNextMonth).add(buttonToday)));

		// create table model. table model is what it means. it holds data
		// storage, its formatting, how to display it..
		weekTableModel = new WeekTableModel();
		tableWeek = new JTable(weekTableModel);
		DefaultTableCellRenderer centerRenderer = new DefaultTableCellRenderer();
		centerRenderer.setHorizontalAlignment(DefaultTableCellRenderer.CENTER);
		// Indexes 0 to 11 cover all twelve WeekTableModel columns; a higher bound would make
		// getColumn throw.
		for (int i = 0; i <= 11; i++)
			tableWeek.getColumnModel().getColumn(i).setCellRenderer(centerRenderer);
		// add table to scroll panel to view it.
		weekScrollPane.setViewportView(tableWeek);
		
		
		
		
		// create table model. table model is what it means. it holds data
		// storage, its formatting, how to display it..
		yearTableModel = new YearTableModel();
		tableYear = new JTable(yearTableModel);
		// Indexes 0 to 10 cover all eleven YearTableModel columns.
		for (int i = 0; i <= 10; i++)
			tableYear.getColumnModel().getColumn(i).setCellRenderer(centerRenderer);
		// add table to scroll panel to view it.
		yearScrollPane.setViewportView(tableYear);
		
		

		// One renderer instance is shared by every header in both tables. Several column names
		// contain a newline between the label and the unit.
		MultiLineHeaderRenderer renderer = new MultiLineHeaderRenderer();
		Enumeration<?> header = tableWeek.getColumnModel().getColumns();
		while (header.hasMoreElements())
			((TableColumn) header.nextElement()).setHeaderRenderer(renderer);
		Enumeration<?> header2 = tableYear.getColumnModel().getColumns();
		while (header2.hasMoreElements())
			((TableColumn) header2.nextElement()).setHeaderRenderer(renderer);

		
		
		
		closeButton.setText(Global.resourceBundle.getString("DIALOG_CLOSE"));
		setJMenuBar(menuBar);

		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		// The date bar, both tables and the Close row share one column. Only the date bar is given
		// unlimited width, and the Close button is pushed to the right by a gap that can grow.
		layout.setHorizontalGroup(
			layout.createParallelGroup(GroupLayout.LEADING)
			.add(layout.createSequentialGroup()
				.addContainerGap()
				.add(layout.createParallelGroup(GroupLayout.LEADING)
					.add(2, yearScrollPane)
					.add(2, weekScrollPane)
					.add(2, dateSelectionPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
					.add(2, layout.createSequentialGroup()
						.add(0, 0, Short.MAX_VALUE)
						.add(closeButton)))
					.addContainerGap())
		);
		// Vertically, the week table prefers 193 px and takes any extra height, while the year
		// table stays at 150 px.
		layout.setVerticalGroup(
			layout.createParallelGroup(GroupLayout.LEADING)
			.add(layout.createSequentialGroup()
				.addContainerGap()
				.add(dateSelectionPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
				.add(weekScrollPane, GroupLayout.DEFAULT_SIZE, 193, Short.MAX_VALUE)
				.addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
				.add(yearScrollPane, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
				.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
				.add(closeButton)
				.addContainerGap())
		);
		
		TableColumn column = null;
		// Widened so the period titles in the year table's first column fit.
		column = tableYear.getColumnModel().getColumn(0);
		column.setPreferredWidth(185); // first column is wider
		// Sizes the dialog to its preferred layout; the constructor's centering depends on this
		// size.
		pack();
	}

	private void initComponentActions() {
		// close button handler
		closeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				// Only hides the dialog, so it can be shown again with its state intact.
				WorkoutReportDialog.this.setVisible(false);
			}
		});

		// today button handler
		buttonToday.addActionListener(new ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent ae) {
				// Discards the date taken from the picker and restarts from now.
				// refreshFirstWeekDay then snaps it to this week's Monday and sets the label, so
				// the refreshWeekText call that follows rewrites the same text.
				selectedCalendar = Calendar.getInstance();
				refreshFirstWeekDay();
				refreshWeekText();
				refreshMonthComboBox();
				refreshWeekTable();
				refreshYearTable();
			}
		});

		// next week button handler
		buttonNextWeek.addActionListener(new ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent ae) {
				// selectedCalendar is already a Monday, so adding seven days lands on the next
				// Monday. refreshFirstWeekDay leaves the date as it is and only updates the label.
				selectedCalendar.add(Calendar.DAY_OF_YEAR, +7);
				refreshFirstWeekDay();
				// Selecting a month in code fires this combo box's action listener too, and the
				// popup check there ignores that event.
				refreshMonthComboBox();
				refreshWeekTable();
				refreshYearTable();
			}
		});

		// previous week button handler
		buttonPreviousWeek.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				selectedCalendar.add(Calendar.DAY_OF_YEAR, -7);
				refreshFirstWeekDay();
				refreshMonthComboBox();
				refreshWeekTable();
				refreshYearTable();
			}
		});

		// next month button handler
		buttonNextMonth.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				// Jumps to the first Monday of the next month, then syncs the list to that
				// Monday's month, which is always the same month.
				refreshNextMonth();
				refreshMonthComboBox();
				refreshWeekTable();
				refreshYearTable();
			}
		});
		
		// back to previous month button handler
		buttonPreviousMonth.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				refreshPreviousMonth();
				refreshMonthComboBox();
				refreshWeekTable();
				refreshYearTable();
			}
		});
		
		// month combobox
		comboBoxMonth.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				// setSelectedIndex in refreshMonthComboBox also fires action events. Only a choice
				// made while the popup list is open counts as a user pick and moves the date;
				// programmatic syncs are ignored this way.
				if (comboBoxMonth.isPopupVisible()) {
					refreshMonth();
					refreshWeekTable();
					refreshYearTable();
				}
			}
		});
	}
	
	/**
	 * Fixed 7 x 12 grid: row 0 is the Monday of the shown week and row 6 is its Sunday. The column
	 * order here must match the indexes reloadWeekData writes.
	 */
	class WeekTableModel extends AbstractTableModel {
        private String[] columnNames = {
        		Global.resourceBundle.getString("CALENDAR_DATE"),			// 0
        		Global.resourceBundle.getString("UNIT_TIME"),				// 1
        		Global.resourceBundle.getString("VIEW_WORKOUT_TIME"),		// 2 WORKOUT_TIME
        		Global.resourceBundle.getString("VIEW_DISTANCE") + "\n" + Global.settings.getUnitDistance(true),	// 3 DISTANCE
        		Global.resourceBundle.getString("SUMMARY_AVG_SPEED") + "\n" + Global.settings.getUnitSpeed(true),	// 4 AVG_SPEED
        		Global.resourceBundle.getString("SUMMARY_MAX_SPEED") + "\n" + Global.settings.getUnitSpeed(true),	// 5 MAX_SPEED
        		Global.resourceBundle.getString("VIEW_PACE_AVG") + "\n" + Global.settings.getUnitPace(true),			// 6 AVG_PACE
        		Global.resourceBundle.getString("VIEW_PACE_MAX") + "\n" + Global.settings.getUnitPace(true),			// 7 MAX_PACE
        		Global.resourceBundle.getString("VIEW_HR_MIN"),				// 8 HR_MIN
        		Global.resourceBundle.getString("VIEW_HR_AVG"),			// 9 HR_AVG
        		Global.resourceBundle.getString("VIEW_HR_MAX"),				// 10 HR_MAX
        		Global.resourceBundle.getString("VIEW_CALORIE")				// 11 CALORIE
        	};
        /**
         * Cells start out null and stay null until a reload writes them.
         */
        private Object[][] data = new Object[7][columnNames.length];
 
        public String getColumnName(int col) {
            return columnNames[col];
        }
        public int getRowCount() {
            return data.length;
        }
        public int getColumnCount() {
            return columnNames.length;
        }
        public Object getValueAt(int row, int col) {
            return data[row][col];
        }
        public boolean isCellEditable(int row, int col) {
            return false;
        }
        /**
         * Used only by the reload methods to push values in. Firing the update makes the JTable
         * repaint that cell.
         */
        public void setValueAt(Object value, int row, int col) {
            data[row][col] = value;
            fireTableCellUpdated(row, col);
        }
    }
    
    /**
     * Fills one day row. Column 0 always gets the date followed by the locale's short weekday
     * name, and columns 1 to 11 get the summary values.
     */
    public void reloadWeekData(Calendar calendar, TKLSessionSummary daySummary, int row) {
    	SimpleDateFormat sdf = new SimpleDateFormat("EEE"); 
        weekTableModel.setValueAt((DateFormat.getDateInstance(DateFormat.SHORT).format(calendar.getTime()) + ", " + sdf.format(calendar.getTime())), row, 0);
    	// A day with no summary has every data cell blanked, so values from the previously shown
    	// week do not stay on screen.
    	if (daySummary == null) {
    		for(int i=1; i<weekTableModel.getColumnCount(); i++)
    			weekTableModel.setValueAt("", row, i);
    		return;
    	}
    	
        weekTableModel.setValueAt(daySummary.getStartTimeString(), row, 1);		// Time
        weekTableModel.setValueAt(daySummary.getWorkoutTimeString(), row, 2);	// WORKOUT_TIME
        weekTableModel.setValueAt(daySummary.getDistanceString(2), row, 3);		// DISTANCE
        weekTableModel.setValueAt(daySummary.getAverageSpeedString(1), row, 4);	// AVG_SPEED
        weekTableModel.setValueAt(daySummary.getMaxSpeedString(1), row, 5);		// MAX_SPEED
        weekTableModel.setValueAt(daySummary.getPaceString(), row, 6);			// PACE AVG
        weekTableModel.setValueAt(daySummary.getMaxPaceString(), row, 7);		// PACE MAX
        weekTableModel.setValueAt(daySummary.getMinHRString(), row, 8);				// HR_MIN
        weekTableModel.setValueAt(daySummary.getHeartRateString(), row, 9);			// HR_AVG
        weekTableModel.setValueAt(daySummary.getMaxHRString(), row, 10);			// HR_MAX
        weekTableModel.setValueAt(daySummary.getCaloriesString(0), row, 11);	// CALORIES
    }
    
    
    /**
     * Fixed grid of five period rows by eleven columns, laid out like the week table without its
     * start-time column. Row indexes follow the order of rowTitles.
     */
    class YearTableModel extends AbstractTableModel {
        private String[] columnNames = {
        		Global.resourceBundle.getString("CALENDAR_DATE"),			// 0
        		Global.resourceBundle.getString("VIEW_WORKOUT_TIME"),		// 1 WORKOUT_TIME
        		Global.resourceBundle.getString("VIEW_DISTANCE") + "\n" + Global.settings.getUnitDistance(true),	// 2 DISTANCE
        		Global.resourceBundle.getString("SUMMARY_AVG_SPEED") + "\n" + Global.settings.getUnitSpeed(true),	// 3 AVG_SPEED
        		Global.resourceBundle.getString("SUMMARY_MAX_SPEED") + "\n" + Global.settings.getUnitSpeed(true),	// 4 MAX_SPEED
        		Global.resourceBundle.getString("VIEW_PACE_AVG") + "\n" + Global.settings.getUnitPace(true),			// 5 AVG_PACE
        		Global.resourceBundle.getString("VIEW_PACE_MAX") + "\n" + Global.settings.getUnitPace(true),			// 6 MAX_PACE
        		Global.resourceBundle.getString("VIEW_HR_MIN"),				// 7 HR_MIN
        		Global.resourceBundle.getString("VIEW_HR_AVG"),			// 8 HR_AVG
        		Global.resourceBundle.getString("VIEW_HR_MAX"),				// 9 HR_MAX
        		Global.resourceBundle.getString("VIEW_CALORIE")				// 10 CALORIE
        	};
        /**
         * Public because reloadYearData reads it for column 0. refreshYearTable fills the rows by
         * these indexes: 0 and 1 are the weeks, 2 and 3 the months, and 4 the year.
         */
        public String[] rowTitles = {
        		Global.resourceBundle.getString("REPORT_THIS_WEEK"),
        		Global.resourceBundle.getString("REPORT_LAST_WEEK"),
        		Global.resourceBundle.getString("REPORT_THIS_MONTH"),
        		Global.resourceBundle.getString("REPORT_LAST_MONTH"),
        		Global.resourceBundle.getString("REPORT_THIS_YEAR")
        };
        private Object[][] data = new Object[rowTitles.length][columnNames.length];
 
        public String getColumnName(int col) {
            return columnNames[col];
        }
        public int getRowCount() {
            return data.length;
        }
        public int getColumnCount() {
            return columnNames.length;
        }
        public Object getValueAt(int row, int col) {
            return data[row][col];
        }
        public boolean isCellEditable(int row, int col) {
            return false;
        }
        public void setValueAt(Object value, int row, int col) {
            data[row][col] = value;
            fireTableCellUpdated(row, col);
        }
    }
    
    /**
     * Writes the period title for the row and the summary's values. daySummary must not be null,
     * because every getter is called on it without a check.
     */
    public void reloadYearData(Calendar calendar, TKLSessionSummary daySummary, int row) {
        yearTableModel.setValueAt(yearTableModel.rowTitles[row], row, 0);
        yearTableModel.setValueAt(daySummary.getWorkoutTimeString(), row, 1);	// WORKOUT_TIME
        yearTableModel.setValueAt(daySummary.getDistanceString(2), row, 2);		// DISTANCE
        yearTableModel.setValueAt(daySummary.getAverageSpeedString(1), row, 3);	// AVG_SPEED
        yearTableModel.setValueAt(daySummary.getMaxSpeedString(1), row, 4);		// MAX_SPEED
        yearTableModel.setValueAt(daySummary.getPaceString(), row, 5);			// PACE AVG
        yearTableModel.setValueAt(daySummary.getMaxPaceString(), row, 6);		// PACE MAX
        yearTableModel.setValueAt(daySummary.getMinHRString(), row, 7);				// HR_MIN
        yearTableModel.setValueAt(daySummary.getHeartRateString(), row, 8);			// HR_AVG
        yearTableModel.setValueAt(daySummary.getMaxHRString(), row, 9);			// HR_MAX
        yearTableModel.setValueAt(daySummary.getCaloriesString(0), row, 10);	// CALORIES
    }
    
    // moves the selected date back to the Monday of its week
    private void refreshFirstWeekDay() {
    	// DAY_OF_WEEK runs from Sunday=1 to Saturday=7, and Java's % keeps the negative sign.
    	// Tuesday (3) gives (-3 - 5) % 7 = -1, Sunday (1) gives -6, and Monday (2) gives 0, so a
    	// date that is already a Monday stays put.
    	selectedCalendar.add(Calendar.DAY_OF_YEAR, (-selectedCalendar.get(Calendar.DAY_OF_WEEK) - 5)%7);
    	refreshWeekText();
    }
    
    private void refreshNextMonth() {
    	// Setting day 1 before the month step stops a 31st from rolling past the end of a shorter
    	// month.
    	selectedCalendar.set(Calendar.DATE, 1);
    	selectedCalendar.add(Calendar.MONTH,+1);
		// Moves forward to the first Monday on or after the 1st. A Thursday 1st (5) moves (9 - 5)
		// % 7 = 4 days to the 5th, a Sunday 1st (1) moves 8 % 7 = 1 day, and a Monday 1st moves 0
		// days.
		selectedCalendar.add(Calendar.DATE, (9 - selectedCalendar.get(Calendar.DAY_OF_WEEK))%7);
		refreshWeekText();
    }
    
    private void refreshPreviousMonth() {
    	// Same steps as refreshNextMonth, one month back; Calendar rolls the year back from
    	// January to December.
    	selectedCalendar.set(Calendar.DATE, 1);
    	selectedCalendar.add(Calendar.MONTH,-1);
		selectedCalendar.add(Calendar.DATE, (9 - selectedCalendar.get(Calendar.DAY_OF_WEEK))%7);
		refreshWeekText();
    }
    
    private void refreshMonth() {
    	// The year is kept, so picking a month from the list stays within the currently selected
    	// year; then the date advances to that month's first Monday, as above.
    	selectedCalendar.set(Calendar.DATE, 1);
    	selectedCalendar.set(Calendar.MONTH, comboBoxMonth.getSelectedIndex());
		selectedCalendar.add(Calendar.DATE, (9 - selectedCalendar.get(Calendar.DAY_OF_WEEK))%7);
		refreshWeekText();
    }
    
    private void refreshWeekText() {
		textFieldWeek.setText(DateFormat.getDateInstance(DateFormat.SHORT).format(selectedCalendar.getTime()) + " " + Global.resourceBundle.getString("REPORT_WEEK"));
    }
    
    private void refreshMonthComboBox() {
    	// The month list's twelve entries line up with Calendar's zero-based months 0 to 11.
    	comboBoxMonth.setSelectedIndex(selectedCalendar.get(Calendar.MONTH));
    }
    
    /**
     * Snaps the cursor to Monday first, so row 0 is always a Monday, and then walks a copy through
     * seven consecutive days.
     */
    private void refreshWeekTable() {
    	refreshFirstWeekDay();

    	Calendar tempCalendar = Calendar.getInstance();
    	tempCalendar.setTime(selectedCalendar.getTime());
    	
    	for (int i=0; i<7; i++) {
    		// A null day result is shown as a blank row by reloadWeekData.
    		reloadWeekData(tempCalendar, new WorkoutReport().getDayData(tempCalendar), i);
    		
    		// Only the copy advances; selectedCalendar stays on the Monday.
    		tempCalendar.add(Calendar.DAY_OF_YEAR, +1);
    	}
    }
    
    /**
     * The constructor and every handler call this after refreshWeekTable, so selectedCalendar is
     * already the Monday of the shown week when the periods are computed from it.
     */
    private void refreshYearTable() {
    	Calendar tempCalendar = Calendar.getInstance();
    	tempCalendar.setTime(selectedCalendar.getTime());	// This week
		// The same date feeds the week, month and year queries, so all three current-period rows
		// contain the selected Monday.
		reloadYearData(tempCalendar, new WorkoutReport().getWeekData(tempCalendar), 0);
		reloadYearData(tempCalendar, new WorkoutReport().getMonthData(tempCalendar), 2);
		reloadYearData(tempCalendar, new WorkoutReport().getYearData(tempCalendar), 4);
		
		// Seven days before the selected Monday is the Monday of the previous week.
		tempCalendar.add(Calendar.DAY_OF_YEAR, -7);	// Last week
		reloadYearData(tempCalendar, new WorkoutReport().getWeekData(tempCalendar), 1);
		
		// Reset to the selected date before stepping back a month. Calendar clamps the day to the
		// shorter month, so a 31st becomes the last day of the previous month and never spills
		// into the current one.
		tempCalendar.setTime(selectedCalendar.getTime());
		tempCalendar.add(Calendar.MONTH, -1);	// Last month
		reloadYearData(tempCalendar, new WorkoutReport().getMonthData(tempCalendar), 3);
    }
    
    /**
     * Wraps a FileNameExtensionFilter so the chooser lists the given description and shows files
     * with the given extension, compared without case. Folders also pass, so the user can still
     * browse into them.
     */
    public void addFilterToFileChooser(JFileChooser chooser, final String description, String type) {
    	final FileNameExtensionFilter filter = new FileNameExtensionFilter(description, type);
        chooser.addChoosableFileFilter(new FileFilter() {
			public boolean accept(File file) {
				return filter.accept(file);
			}
			public String getDescription() {
				return description;
			}
		});
    }
}
