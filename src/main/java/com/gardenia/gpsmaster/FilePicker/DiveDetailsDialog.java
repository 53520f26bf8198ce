/*
 * Builds a dialog that shows the dive data held in Global.diveHandler as three stacked tables. The
 * first is a day summary, the second lists one row per dive, and the third lists the logged
 * samples of the selected dive. Each table is backed by an inner AbstractTableModel that keeps
 * String arrays, which ReloadData fills and getValueAt reads back. Choosing a row in the dive
 * table makes DiveLogModel reload that dive's samples and scrolls the sample table to its top. The
 * constructor builds everything, then packs and shows the dialog, and an Export button hands off
 * to DiverMasterExportFile.
 */
package com.gardenia.gpsmaster.FilePicker;

import com.gardenia.divemaster.core.Global;
import com.gardenia.divemaster.divedata.tagDailySummary;
import com.gardenia.divemaster.divedata.tagDive;
import com.gardenia.divemaster.divedata.tagDiveLog;
import com.gardenia.divemaster.divedata.tagSummary;
import com.gardenia.gpsmaster.fileHandler.DiverMasterExportFile;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

public class DiveDetailsDialog extends JDialog {

	public DiveDataTableModel diveDataTableModel;
	private GridBagConstraints gbcDailySummary;
	private GridBagConstraints gbcDiveLabel;
	private GridBagConstraints gbcDiveTable;
	private GridBagConstraints gbcDetailsLabel;
	private GridBagConstraints gbcDataTable;
	JTable IDC_DIVE;
	DiveLogModel diveLogModel;

	/**
	 * Sizes the per-column storage of IndividualDiveTable, so that model holds at most 300 dives.
	 */
	static int DataTableRowNumber = 300;
	JTable IDC_DATA;

	public DiveDetailsDialog(Frame parent, boolean modal) {
		super(parent, modal);

		setMinimumSize(new Dimension(700, 700));
		setPreferredSize(new Dimension(900, 700));
		/* Set dialog form location on screen */
		GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
		// Places the dialog a quarter of the free width from the left and a fifth of the free
		// height from the top. This runs before pack(), so it uses whatever size the dialog has at
		// that moment, not its preferred 900x700.
		int x = (ge.getMaximumWindowBounds().width - this.getWidth()) / 4;
		int y = (ge.getMaximumWindowBounds().height - this.getHeight()) / 5;
		this.setLocation(x, y);

		this.setTitle("Dive details");
		// Rows of this grid, top to bottom: date header, day summary, dive label, dive table,
		// details label, sample table, buttons. Only the two data tables (rows 3 and 5) have
		// weighty 1, so they share any extra height.
		JPanel panel = new JPanel(new GridBagLayout());

		getContentPane().add(panel, BorderLayout.CENTER);
		JLabel IDC_STATIC_SUMMARY = new JLabel();

		IDC_STATIC_SUMMARY.setText("Summary");

		int iYear, iMonth, iDay;
		String sDate;
		// Expects at least one dive in pdiveList; the header date comes from the first dive's
		// two-digit year, so SttYY 23 becomes 2023 and prints as "2023-MM-DD".
		iYear = Global.diveHandler.pdiveList.get(0).sSummary.SttYY + 2000;
		iMonth = Global.diveHandler.pdiveList.get(0).sSummary.SttMM;
		iDay = Global.diveHandler.pdiveList.get(0).sSummary.SttDD;
		sDate = String.format("%04d-%02d-%02d", iYear, iMonth, iDay);

		JLabel dateLabel = new JLabel();
		dateLabel.setText(sDate);

		JPanel labelPanel = new JPanel(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		// The label column gets weight 2 and the date column weight 3, so spare width is split 2:3
		// between them.
		gbc.weightx = 2.0;
		gbc.weighty = 0;
		labelPanel.add(IDC_STATIC_SUMMARY, gbc);

		gbc = new GridBagConstraints();
		gbc.gridx = 1;
		gbc.gridy = 0;
		gbc.weightx = 3;
		gbc.weighty = 0.0;
		labelPanel.add(dateLabel, gbc);

		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 1.0;
		gbc.weighty = 0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.BOTH;

		panel.add(labelPanel, gbc);

		// DailySummary
		DiveDataTableModel diveDataTableModel = new DiveDataTableModel();

		// Disabled so the summary can't be selected or edited; it only displays what ReloadData
		// wrote.
		JTable IDC_TABLE_DAILY_SUMMARY = new JTable(diveDataTableModel);
		IDC_TABLE_DAILY_SUMMARY.setEnabled(false);
		IDC_TABLE_DAILY_SUMMARY.setPreferredScrollableViewportSize(new Dimension(500, 180));
		IDC_TABLE_DAILY_SUMMARY.setFillsViewportHeight(true);

		diveDataTableModel.ReloadData();

		gbcDailySummary = new GridBagConstraints();
		gbcDailySummary.fill = GridBagConstraints.HORIZONTAL;
		gbcDailySummary.gridx = 0;
		gbcDailySummary.gridy = 1;
		gbcDailySummary.weightx = 1.0;
		gbcDailySummary.weighty = 0;

		JScrollPane scrollPane = new JScrollPane(IDC_TABLE_DAILY_SUMMARY);
		scrollPane.setPreferredSize(new Dimension(500, 184));
		panel.add(scrollPane, gbcDailySummary);

		JLabel IDC_STATIC_DIVE = new JLabel();
		IDC_STATIC_DIVE.setText("Dive");

		gbcDiveLabel = new GridBagConstraints();
		gbcDiveLabel.fill = GridBagConstraints.HORIZONTAL;
		gbcDiveLabel.gridx = 0;
		gbcDiveLabel.gridy = 2;
		gbcDiveLabel.weightx = 1.0;
		gbcDiveLabel.weighty = 0;
		panel.add(new JScrollPane(IDC_STATIC_DIVE), gbcDiveLabel);

		// IndividualDiveTable

		IndividualDiveTable individualDiveTableModel = new IndividualDiveTable();

		// Row indexes here match pdiveList indexes, because the model writes dive j into row j and
		// nothing sorts the table. The selection listener relies on this.
		IDC_DIVE = new JTable(individualDiveTableModel);
		IDC_DIVE.setEnabled(true);
		IDC_DIVE.setPreferredScrollableViewportSize(new Dimension(500, 150));
		IDC_DIVE.setFillsViewportHeight(true);
		IDC_DIVE.setRowSelectionAllowed(true);
		IDC_DIVE.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		individualDiveTableModel.ReloadData();

		gbcDiveTable = new GridBagConstraints();
		gbcDiveTable.fill = GridBagConstraints.BOTH;
		gbcDiveTable.gridx = 0;
		gbcDiveTable.gridy = 3;
		gbcDiveTable.weightx = 1.0;
		gbcDiveTable.weighty = 1.0;
		panel.add(new JScrollPane(IDC_DIVE), gbcDiveTable);

		// for AUTO select
		IDC_DIVE.getSelectionModel().setSelectionInterval(0, 0);

		// The listener is added only after row 0 is selected. That first selection therefore fires
		// no reload while diveLogModel and IDC_DATA are still unassigned; the initial samples come
		// from ReloadData(0) further down.
		IDC_DIVE.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent lse) {
				// The selected view row is passed straight on as the dive index into pdiveList.
				int lastSelectedIndex = IDC_DIVE.getSelectedRow();
				// A ctrl-click on the selected row leaves no row selected, and the details stay.
				if (lastSelectedIndex < 0)
					return;
				diveLogModel.ReloadData(lastSelectedIndex);
				// After new samples load, the view jumps back to the first cell so a new dive
				// starts at its top.
				IDC_DATA.scrollRectToVisible(new Rectangle(IDC_DATA.getCellRect(0, 0, true)));
			}

		});

		// IDC_STATIC_DETAILS
		JLabel IDC_STATIC_DETAILS = new JLabel();
		IDC_STATIC_DETAILS.setText(String.format("Details"));

		gbcDetailsLabel = new GridBagConstraints();
		gbcDetailsLabel.fill = GridBagConstraints.HORIZONTAL;
		gbcDetailsLabel.gridx = 0;
		gbcDetailsLabel.gridy = 4;
		gbcDetailsLabel.weightx = 1.0;
		gbcDetailsLabel.weighty = 0;
		panel.add(new JScrollPane(IDC_STATIC_DETAILS), gbcDetailsLabel);

		// IDC_DATA : DataTable for StTime, Depth, Temp, HR

		diveLogModel = new DiveLogModel();
		IDC_DATA = new JTable(diveLogModel);
		IDC_DATA.setEnabled(false);
		IDC_DATA.setPreferredScrollableViewportSize(new Dimension(500, 150));
		IDC_DATA.setFillsViewportHeight(true);

		// Fills the sample table for dive 0 to match the row selected above. diveLogModel must
		// already be assigned, because ReloadData clears cells through that field.
		diveLogModel.ReloadData(0);

		gbcDataTable = new GridBagConstraints();
		gbcDataTable.fill = GridBagConstraints.BOTH;
		gbcDataTable.gridx = 0;
		gbcDataTable.gridy = 5;
		gbcDataTable.weightx = 1.0;
		gbcDataTable.weighty = 1.0;
		panel.add(new JScrollPane(IDC_DATA), gbcDataTable);

		JPanel controlPanel = new JPanel();
		// A new JPanel defaults to FlowLayout, so this cast holds; TRAILING puts the buttons at
		// the end of the row.
		FlowLayout flowLayout = (FlowLayout) controlPanel.getLayout();
		flowLayout.setAlignment(FlowLayout.TRAILING);

		// Only the 40-pixel height matters here; the HORIZONTAL fill below stretches the panel
		// across the dialog.
		controlPanel.setPreferredSize(new Dimension(10, 40));

		// Reusing this constraints object is harmless, because GridBagLayout keeps its own copy of
		// the constraints given to add.
		gbcDataTable = new GridBagConstraints();
		gbcDataTable.fill = GridBagConstraints.HORIZONTAL;
		gbcDataTable.gridx = 0;
		gbcDataTable.gridy = 6;
		gbcDataTable.weightx = 1.0;
		gbcDataTable.weighty = 0;
		panel.add(controlPanel, gbcDataTable);
		// Add Button
		JButton btnExport = new JButton("Export");
		controlPanel.add(btnExport);

		btnExport.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent event) {
				// All of the export work happens when this object is constructed; no reference to
				// it is kept.
				new DiverMasterExportFile();
			}
		});

		JButton btnOKButton = new JButton("OK");

		controlPanel.add(btnOKButton);

		btnOKButton.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent e) {
				// Hides the dialog rather than disposing it.
				setVisible(false);

			}
		});
		pack();
		// If the dialog is modal, this call blocks the constructor until the dialog is hidden, for
		// example by OK.
		setVisible(true);

	}

	// Dailysummary
	class DiveDataTableModel extends AbstractTableModel {
		/**
		 * Row indexes of the summary table; the switch in ReloadData uses the same numbers as
		 * literals.
		 */
		final int eTotNumDives = 0;
		final int eTotalTime = 1;
		final int eTotDiveTime = 2;
		final int eTotSurfaceTime = 3;
		final int eAvgDiveTime = 4;
		final int eMaxDiveTime = 5;
		final int eAvgMaxDepth = 6;
		final int eMinMaxTemp = 7;
		final int eTotKCAL = 8;
		final int eMinMaxHR = 9;

		/**
		 * Resource-bundle keys for the row labels, in the same order as the row constants above.
		 */
		private String[] Summary_row = {
		"DIVEDETAILS_SUMMARY_NO_OF_DIVE", "DIVEDETAILS_SUMMARY_TOTAL_TIME", "DIVEDETAILS_SUMMARY_TOTAL_DIVE_TIME",
				"DIVEDETAILS_SUMMARY_TOTAL_SURFACE_TIME", "DIVEDETAILS_SUMMARY_AVG_DIVE_TIME",
				"DIVEDETAILS_SUMMARY_MAX_DIVE_TIME", "DIVEDETAILS_SUMMARY_AVG_MAX_DEPTH",
				"DIVEDETAILS_SUMMARY_MIN_MAX_TEMP", "DIVEDETAILS_SUMMARY_TOTALCALORIE",
				"DIVEDETAILS_SUMMARY_MIN_MAX_HR" };

		private String[] columnNamesIsMetric = {
		Global.resourceBundle.getString("DIALOG_ITEM"), Global.resourceBundle.getString("TABLE_DATA") };
		int count = 0;
		/**
		 * Indexed [column][row]: data[0] holds the 10 label texts and data[1] the 10 values, so
		 * getValueAt swaps its arguments.
		 */
		private String[][] data = new String[columnNamesIsMetric.length][Summary_row.length];

		public DiveDataTableModel() {

		}

		/**
		 * Must run before the table shows anything, since cells stay null until filled. Column 0
		 * is looked up from the bundle and column 1 is read from sDailySummary.
		 */
		public void ReloadData() {
			tagDailySummary sDailySummary = Global.diveHandler.sDailySummary;

			int i, j;
			for (i = 0; i < columnNamesIsMetric.length; i++) {
				for (j = 0; j < Summary_row.length; j++) {
					if (i == 0) {
						// Logs each key and the text found for it to standard output.
						System.out.println(Summary_row[j].toString() + " : "
								+ Global.resourceBundle.getString(Summary_row[j].toString()));

						data[i][j] = Global.resourceBundle.getString(Summary_row[j].toString());
						System.out.println("data table = " + data[i][j]);
					} else if (i == 1) {
						switch (j) {
						case 0: // eTotNumDives
							data[i][j] = sDailySummary.getNoOfDives();
							break;
						case 1: // eTotalTime
							data[i][j] = sDailySummary.getTotalTime(false);
							break;
						case 2: // eTotDiveTime
							data[i][j] = sDailySummary.getTotalDiveTime(false);
							break;
						case 3: // eTotSurfaceTime
							data[i][j] = sDailySummary.getTotalSurfaceTime(false);
							break;
						case 4: // eAvgDiveTime
							data[i][j] = sDailySummary.getAvgDiveTime(false);
							break;
						case 5: // eMaxDiveTime
							data[i][j] = sDailySummary.getMaxDiveTime(false);
							break;
						case 6: // eAvgMaxDepth
							// Average and maximum depth share one cell separated by a slash; the
							// temperature row below does the same with minimum and maximum.
							data[i][j] = sDailySummary.getAvgDepth() + "/" + sDailySummary.getMaxDepth();
							break;
						case 7: // eMinMaxTemp
							data[i][j] = sDailySummary.getMinTemp() + "/" + sDailySummary.getMaxTemp();
							break;
						case 8: // eTotKCAL
							data[i][j] = sDailySummary.getCalorie() + "kCal";
							break;
						case 9: // eMinMaxHR
							// The raw heart-rate fields go through diveHandler to get their
							// display text.
							data[i][j] = String.format("%s/%s", Global.diveHandler.getMinHR(sDailySummary.ucMinHR),
									Global.diveHandler.getMaxHR(sDailySummary.ucMaxHR));
							break;
						default:
							break;
						}
					}
				}
			}

		}

		public String getColumnName(int col) {
			System.out.println("Column name = " + columnNamesIsMetric[col]);
			return columnNamesIsMetric[col];
		}

		public boolean isCellEditable(int row, int col) {
			return false;
		}

		public int getRowCount() {
			return Summary_row.length;
		}

		public int getColumnCount() {
			return columnNamesIsMetric.length;
		}

		public Object getValueAt(int rowIndex, int columnIndex) {

			return data[columnIndex][rowIndex];

		}

		public void setValueAt(Object value, int rowIndex, int columnIndex) {
			data[columnIndex][rowIndex] = value.toString();
			fireTableCellUpdated(columnIndex, rowIndex);
		}

	} // class DiveDataTableModel extends AbstractTableModel

	// Individual dive table
	class IndividualDiveTable extends AbstractTableModel {

		/**
		 * Column indexes of the dive table, used directly as the switch cases in ReloadData.
		 */
		final int eDiveNumber = 0;
		final int eTime = 1;
		final int eDiveTime = 2;
		final int eSurfaceTime = 3;
		final int eMaxDepth = 4;
		final int eMaxMinTemp = 5;
		final int eTotKCAL = 6;
		final int eMaxMinHR = 7;

		private String[] columnNamesIsMetric = {
		Global.resourceBundle.getString("DIVEDETAILS_SUMMARY_DIVE_NUMBER"),
				Global.resourceBundle.getString("DIVEDETAILS_SUMMARY_TIME"),
				Global.resourceBundle.getString("DIVEDETAILS_SUMMARY_DIVE_TIME"),
				Global.resourceBundle.getString("DIVEDETAILS_SUMMARY_SURFACE_TIME"),
				Global.resourceBundle.getString("DIVEDETAILS_SUMMARY_DAILY_MAX_DEPTH"),
				Global.resourceBundle.getString("DIVEDETAILS_SUMMARY_MIN_MAX_TEMP"),
				Global.resourceBundle.getString("DIVEDETAILS_SUMMARY_TOTALCALORIE"),
				Global.resourceBundle.getString("DIVEDETAILS_SUMMARY_MIN_MAX_HR") };

		int count = 0;

		/**
		 * Indexed [column][row] with room for 300 dives, while getRowCount reports the live list
		 * size.
		 */
		private String[][] data = new String[columnNamesIsMetric.length][DataTableRowNumber];

		public IndividualDiveTable() {

		}

		public void ReloadData() {

			int i, j;

			// Walks dives in the outer loop and columns in the inner one, filling one full row per
			// dive. Rows beyond the current list size are not cleared.
			for (j = 0; j < Global.diveHandler.pdiveList.size(); j++) {
				for (i = 0; i < columnNamesIsMetric.length; i++) {
					tagSummary sSummary = Global.diveHandler.pdiveList.get(j).sSummary;

					switch (i) {

					case eDiveNumber:
						// Numbers dives from 1, so list index 0 shows as "1".
						data[i][j] = String.format("%d", j + 1);
						break;
					case eTime:
						// Start time as zero-padded HH:MM:SS, so 9, 5 and 3 give "09:05:03".
						String timeText = String.format("%02d", sSummary.Stthh) + ":"
								+ String.format("%02d", sSummary.Sttmm) + ":" + String.format("%02d", sSummary.Sttss);
						data[i][j] = timeText;
						break;
					case eDiveTime:
						String diveTimeText = "";

						// A dive of 5 minutes 7 seconds is shown as 05' 07", one of an hour or more as HH:MM:SS.
						diveTimeText = sSummary.getDiveTime(false);
						data[i][j] = diveTimeText;
						break;
					case eSurfaceTime:
						String surfaceTimeText = "";
						surfaceTimeText = sSummary.getSurfaceTime(false);
						data[i][j] = surfaceTimeText;
						break;
					case eMaxDepth:
						String depthText = "";
						// Depth goes through ShowDepth_0_01m_String with false, while the
						// temperatures below pass true.
						depthText = String.format("%s",
								Global.diveHandler.ShowDepth_0_01m_String(sSummary.wMaxDepth, false));
						data[i][j] = depthText;
						break;
					case eMaxMinTemp: 
						String tempText = "";
						tempText = String.format("%s / %s",Global.diveHandler.ShowTemp_0_1C_String(sSummary.siMinTemp, true),
								Global.diveHandler.ShowTemp_0_1C_String(sSummary.siMaxTemp, true));
						data[i][j] = tempText;
						break;
					case eTotKCAL:
						String calorieText = "";
						// Integer division drops the remainder, so a dwCalorie of 123456 shows as
						// "123".
						calorieText = String.format("%d", sSummary.dwCalorie / 1000);
						data[i][j] = calorieText;
						break;
					case eMaxMinHR:
						String heartRateText = "";
						heartRateText = String.format("%s / %s", Global.diveHandler.getMinHR(sSummary.ucMinHR),Global.diveHandler.getMaxHR(sSummary.ucMaxHR));
						data[i][j] = heartRateText;
						break;

					default:
						break;

					}

				}
			}

		}

		public String getColumnName(int col) {
			System.out.println("Column name = " + columnNamesIsMetric[col]);

			// Column 4 is the depth column; its header gets a meter or feet suffix based on the
			// depth setting.
			if (col == 4) {
				if (Global.settings.getDepthUnit() == false) { // m
					return columnNamesIsMetric[col] + " (" + Global.resourceBundle.getString("DIVEDETAILS_SUMMARY_DEPTH_METER") + ")";
				} else { // Feet
					return columnNamesIsMetric[col] + " (" + Global.resourceBundle.getString("DIVEDETAILS_SUMMARY_DEPTH_FEET") + ")";
				}

			}
			return columnNamesIsMetric[col];

		}

		public boolean isCellEditable(int row, int col) {
			return false;
		}

		public int getRowCount() {

			// Reads the list size on every call. It can therefore differ from what ReloadData last
			// wrote if pdiveList changes afterwards.
			return Global.diveHandler.pdiveList.size();
		}

		public int getColumnCount() {
			return columnNamesIsMetric.length;
		}

		public Object getValueAt(int rowIndex, int columnIndex) {

			return data[columnIndex][rowIndex];

		}

		public void setValueAt(Object value, int rowIndex, int columnIndex) {
			data[columnIndex][rowIndex] = value.toString();
			fireTableCellUpdated(columnIndex, rowIndex);
		}

	} // class IndividualDiveTable extends AbstractTableModel

	// DIVELOG Table
	class DiveLogModel extends AbstractTableModel {
		final int eItemNumber = 0;
		final int eTime = 1;
		final int eDepth = 2;
		final int eTemp = 3;
		final int eHeartRate = 4;
		/**
		 * Fixed capacity of the sample table; longer logs are cut to their first 300 samples.
		 */
		final int detailLength = 300;

		private String[] columnNamesIsMetric = {
		Global.resourceBundle.getString("DIALOG_ITEM"), Global.resourceBundle.getString("SUMMARY_TABLE_TIME"),
				Global.resourceBundle.getString("DIVEDETAILS_SUMMARY_MAX_DEPTH"),
				Global.resourceBundle.getString("DIVEDETAILS_SUMMARY_Temp"),
				Global.resourceBundle.getString("DIVEDETAILS_SUMMARY_HEART_RATE")
		};

		int count = 0;

		/**
		 * Unlike the other two models, this array is indexed [row][column].
		 */
		private String[][] data = new String[detailLength][columnNamesIsMetric.length];

		public DiveLogModel() {

		}

		/**
		 * diveNumber is a 0-based index into pdiveList, so it must be below the list size.
		 */
		public void ReloadData(int diveNumber) {

			int ShowMaxTagDiveNumber;
			int i, j;

			// Clear the IDC_DATA
			for (i = 0; i < detailLength; i++) {
				for (j = 0; j < columnNamesIsMetric.length; j++) {

					// Blanks every one of the 300x5 cells through the dialog's diveLogModel field,
					// which is this same model, so each call fires its own update event. Rows past
					// the end of a short dive therefore show blank instead of an earlier dive's
					// samples.
					diveLogModel.setValueAt(" ", i, j);
				}
			}
			tagDive tagdive = Global.diveHandler.pdiveList.get(diveNumber);
			// Gets the sample interval from the dive's ucFlag; the time column treats it as
			// seconds per sample.
			int SampleRate = Global.diveHandler.GetDiveSampleTime(tagdive.sSummary.ucFlag);

			for (i = 0; i < columnNamesIsMetric.length; i++) {

				// Caps the rows filled: 450 samples fill 300 rows, and 120 samples fill 120 rows,
				// leaving the rest blank.
				if (tagdive.parr_DiveLogList.size() >= detailLength) {
					ShowMaxTagDiveNumber = detailLength;

				} else {
					ShowMaxTagDiveNumber = tagdive.parr_DiveLogList.size();

				}

				for (j = 0; j < ShowMaxTagDiveNumber; j++) {

					tagDiveLog tagdivelog = tagdive.parr_DiveLogList.get(j);

					data[j][0] = String.format("%d", j + 1);

					// Sample j is j intervals after the start, so row 1 is always 00:00:00. With a
					// 20-second rate, j = 200 gives 4000 s, which becomes hh 1, mm (4000-3600)/60
					// = 6 and ss 40, shown as "01:06:40".
					int TimeInSec = SampleRate * j;
					byte hh, mm, ss;
					hh = ConvertDuration_toHH(TimeInSec);
					mm = ConvertDuration_toMM(TimeInSec, hh);
					ss = ConvertDuration_toSS(TimeInSec, hh, mm);
					data[j][1] = String.format("%02d:%02d:%02d", hh, mm, ss);

					data[j][2] = String.format("%s", Global.diveHandler.ShowDepth_0_01m_String(tagdivelog.wDepth, false));
					data[j][3] = String.format("%s", Global.diveHandler.ShowTemp_0_1C_String(tagdivelog.siTemp, false));

					// Masking with 0xFF keeps the low eight bits, giving a reading from 0 to 255.
					// Zero shows as "---", and any other value is zero-padded to three digits, so
					// 72 becomes "072".
					if ((short) (tagdivelog.ucHR & 0xFF) != 0) {
						data[j][4] = String.format("%03d", (short) (tagdivelog.ucHR & 0xFF));

					} else {

						data[j][4] = "---";
					}

				}

			}

		} // public void ReloadData(int diveNumber) {

		/**
		 * Whole hours by integer division. The double step changes nothing, and the byte result
		 * holds hours up to 127.
		 */
		private byte ConvertDuration_toHH(int dwDurationInSec) {
			double hh = (double) ((dwDurationInSec / 3600));
			return (byte) hh;
		}

		private byte ConvertDuration_toMM(int dwDurationInSec, byte hh) {
			// Minutes left after removing whole hours, for example 4000 s with hh 1 gives 400/60 =
			// 6.
			double mm = (double) (((dwDurationInSec - (hh * 3600))) / 60);
			return (byte) mm;
		}

		private byte ConvertDuration_toSS(int dwDurationInSec, byte hh, byte mm) {
			// Seconds left after removing hours and minutes, always from 0 to 59 for consistent hh
			// and mm.
			byte ss = (byte) (dwDurationInSec - (hh * 3600) - (mm * 60));
			return ss;
		}

		public String getColumnName(int col) {
			System.out.println("Column name = " + columnNamesIsMetric[col]);

			// Column 2 gets a meter or feet suffix and column 3 a Celsius or Fahrenheit suffix,
			// each chosen by its setting where false means metric.
			if (col == 2) {
				if (Global.settings.getDepthUnit() == false) { // m
					return columnNamesIsMetric[col] + " (" + Global.resourceBundle.getString("DIVEDETAILS_SUMMARY_DEPTH_METER") + ")";
				} else { // Feet
					return columnNamesIsMetric[col] + " (" + Global.resourceBundle.getString("DIVEDETAILS_SUMMARY_DEPTH_FEET") + ")";
				}

			} else if (col == 3) {
				if (Global.settings.getTemperatureUnit() == false) { // celsius
					return columnNamesIsMetric[col] + " (" + Global.resourceBundle.getString("DIVEDETAILS_SUMMARY_DEGREE_CELSIUS") + ")";
				} else { // fahrenheit
					return columnNamesIsMetric[col] + " (" + Global.resourceBundle.getString("DIVEDETAILS_SUMMARY_DEGREE_FAHRENHEIT") + ")";
				}

			}
			return columnNamesIsMetric[col];
		}

		public boolean isCellEditable(int row, int col) {
			return false;
		}

		public int getRowCount() {

			// Always 300, so the table keeps the same height, and shows blank rows, for dives with
			// fewer samples.
			return detailLength;
		}

		public int getColumnCount() {
			return columnNamesIsMetric.length;
		}

		public Object getValueAt(int rowIndex, int columnIndex) {

			return data[rowIndex][columnIndex];

		}

		public void setValueAt(Object value, int rowIndex, int columnIndex) {
			data[rowIndex][columnIndex] = value.toString();

			fireTableCellUpdated(rowIndex, columnIndex);
		}

	} // class DiveLogModel extends AbstractTableModel

} // class DiveDetailsDialog extends JDialog
