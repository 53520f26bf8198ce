/*
 * Shows one row per dive in a fixed 100-row, 6-column read-only table and keeps a selected row
 * index that drives Global.individualGraphView. reloadData(list) blanks every cell, then writes
 * each dive's number, start time, dive time, surface time and max depth; ReloadAll repeats that
 * for the stored list or blanks the table when none is stored. A left click on a filled row first
 * saves the note of the dive shown so far, then moves lastSelectedIndex and redraws labels and
 * curves. A right click opens a delete popup for that row. Several public methods read or write
 * lastSelectedIndex under lock.
 */
package com.gardenia.divemaster.core;

import com.gardenia.divemaster.divedata.tagDive;
import com.gardenia.gpsmaster.FilePicker.DiverMasterDeleteRecordPopup;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumnModel;

public class RecordsSummaryTable extends JPanel {

	public SummaryTableModel tableModel;

	/**
	 * Fixed size of the backing array; rows past the end of the dive list stay filled with single
	 * spaces.
	 */
	final int TABLE_NUM_ROW = 100;
	final int TABLE_NUM_COL = 6;
	/**
	 * Static, so every instance's methods and mouse handler work on the table built by the most
	 * recent constructor.
	 */
	private static JTable table;
	private ArrayList<tagDive> summaryTableDiveList;
	/**
	 * Row of the dive whose labels, curves and note are shown. It changes on a left click on a
	 * filled row or in SelectTableRow, and is set back to 0 by ReloadAll (when no list is stored)
	 * and by ResetLastSelectionIndex.
	 */
	public int lastSelectedIndex = 0;
	private final Object lock = new Object();

	public RecordsSummaryTable() {
		super(new GridLayout(1, 0));
		tableModel = new SummaryTableModel();
		table = new JTable(tableModel);

		table.setEnabled(true);

		table.setPreferredScrollableViewportSize(new Dimension(500, 150));
		// Row selection stays off until reloadData turns it on, so an unloaded table shows no
		// highlighted row.
		table.setRowSelectionAllowed(false);
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.setFillsViewportHeight(true);
		table.getSelectionModel().setSelectionInterval(0, 0);
		table.addMouseListener(new MouseAdapter() {

			@Override
			public void mousePressed(MouseEvent e) {
				if (SwingUtilities.isLeftMouseButton(e)) {
					// Saves the note of the dive still shown, under the old lastSelectedIndex,
					// before the index moves; saving afterwards would file the note under the
					// newly clicked dive.
					Global.individualGraphView.SaveNoteRecord(summaryTableDiveList,
							lastSelectedIndex);
					Point p = e.getPoint();
					int rowNumber = table.rowAtPoint(p);
					ListSelectionModel model = table.getSelectionModel();
					if (summaryTableDiveList != null) {
						// Only rows holding a dive are taken: with 3 dives, a click on row 5 (a
						// blank filler row) leaves lastSelectedIndex and the graph as they were.
						if (rowNumber < summaryTableDiveList.size()) {
							model.setSelectionInterval(rowNumber, rowNumber);
							lastSelectedIndex = rowNumber;
							if (lastSelectedIndex < summaryTableDiveList.size()) {
								Global.individualGraphView
										.UpdateLabelsValue(summaryTableDiveList, lastSelectedIndex);
								Global.individualGraphView
										.UpdateGraphCurves(summaryTableDiveList, lastSelectedIndex);
							}
						} else {
							model.setSelectionInterval(-1, -1);
						}
					}

				} else if (SwingUtilities.isRightMouseButton(e)) {
					Point p = e.getPoint();
					int rowNumber = table.rowAtPoint(p);
					// A right-click selects the row for the delete popup, which deletes that row's
					// dive, but leaves lastSelectedIndex and the graph unchanged.
					if (summaryTableDiveList != null && rowNumber < summaryTableDiveList.size()) {
						ListSelectionModel model = table.getSelectionModel();
						model.setSelectionInterval(rowNumber, rowNumber);
						JPopupMenu  popup = new DiverMasterDeleteRecordPopup(rowNumber);
						
						 popup.show((JComponent) e.getSource(), e.getX(),
						 e.getY());
					}
				}
			}
		});

		// With auto-resize off, the preferred widths below are kept, and the scroll pane scrolls
		// sideways when the columns are wider than the view.
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		TableColumnModel columnModel = table.getColumnModel();
		columnModel.getColumn(0).setPreferredWidth(20);
		columnModel.getColumn(1).setPreferredWidth(85);
		columnModel.getColumn(2).setPreferredWidth(65);
		columnModel.getColumn(3).setPreferredWidth(65);
		columnModel.getColumn(4).setPreferredWidth(65);

		table.getTableHeader().setPreferredSize(new Dimension(100, 45));
		JScrollPane scrollPane = new JScrollPane(table);
		add(scrollPane);
	}

	/**
	 * Backing store for the table: a TABLE_NUM_ROW × TABLE_NUM_COL grid of cells, each starting as
	 * a single space so empty rows render blank. getRowCount is always 100, whatever the number of
	 * dives.
	 */
	class SummaryTableModel extends AbstractTableModel {
		/**
		 * Six headers, matching TABLE_NUM_COL; the first and last have no visible title.
		 */
		private String[] DiverMaster_columnNames = { " ",
				Global.resourceBundle.getString("SUMMARY_TABLE_TIME"),
				Global.resourceBundle.getString("SUMMARY_TABLE_DIVE_TIME"),
				Global.resourceBundle.getString("SUMMARY_TABLE_SURFACE_TIME"),
				Global.resourceBundle.getString("SUMMARY_TABLE_MAX_DEPTH"), "" };

		private Object[][] data = new Object[TABLE_NUM_ROW][TABLE_NUM_COL];

		public SummaryTableModel() {
			for (int i = 0; i < TABLE_NUM_ROW; i++) {
				for (int j = 0; j < data[i].length; j++) {
					data[i][j] = " ";
				}
			}
		}

		@Override
		public String getColumnName(int col) {
			return DiverMaster_columnNames[col];
		}

		@Override
		public int getRowCount() {
			return data.length;
		}

		@Override
		public int getColumnCount() {
			return DiverMaster_columnNames.length;
		}

		@Override
		public Object getValueAt(int row, int col) {
			return data[row][col];
		}

		@Override
		public boolean isCellEditable(int row, int col) {
			return false;
		}

		@Override
		public void setValueAt(Object value, int row, int col) {
			// Fires a per-cell update so the JTable repaints just this cell; reloadData calls this
			// once for every cell it writes.
			data[row][col] = value;
			fireTableCellUpdated(row, col);
		}
	}

	public void reloadData() {
	}

	public void resetColumnTitle() {

		tableModel.setValueAt(Global.resourceBundle.getString("SUMMARY_DISTANCE")
				+ Global.settings.getUnitDistance(true), 3, 0);
		tableModel.setValueAt(Global.resourceBundle.getString("VIEW_PACE_AVG")
				+ Global.settings.getUnitPace(true), 4, 0);
		tableModel.setValueAt(Global.resourceBundle.getString("SUMMARY_AVG_SPEED")
				+ Global.settings.getUnitSpeed(true), 5, 0);
		tableModel.setValueAt(Global.resourceBundle.getString("SUMMARY_MAX_SPEED")
				+ Global.settings.getUnitSpeed(true), 6, 0);
	}

	/**
	 * Rebuilds rows from the list passed to the last reloadData. After ClearDiveList it blanks the
	 * table and points the selection index back at row 0.
	 */
	public void ReloadAll() {
		if (summaryTableDiveList != null) {
			reloadData(summaryTableDiveList);

		} else {
			ClearAllData();
			synchronized (lock) {
				lastSelectedIndex = 0;
			}
		}
	}

	public void SaveLastActivateNoteRecord() {
		synchronized (lock) {
			Global.individualGraphView.SaveNoteRecord(summaryTableDiveList, lastSelectedIndex);
		}
	}

	/**
	 * What a left-click on the row does, for a dive chosen elsewhere: the shown dive's note is
	 * saved first, then the row is selected and becomes lastSelectedIndex.
	 */
	public void SelectTableRow(int row) {
		synchronized (lock) {
			Global.individualGraphView.SaveNoteRecord(summaryTableDiveList, lastSelectedIndex);
			table.getSelectionModel().setSelectionInterval(row, row);
			lastSelectedIndex = row;
		}
	}

	public void ResetLastSelectionIndex() {
		synchronized (lock) {
			lastSelectedIndex = 0;
		}
	}

	/**
	 * Keeps a reference to diveList, not a copy, for later clicks and ReloadAll.
	 */
	public void reloadData(ArrayList<tagDive> diveList)

	{
		summaryTableDiveList = diveList;

		// Blanks all 100 rows first, so a shorter list leaves no rows from the previous one
		// behind.
		for (int i = 0; i < TABLE_NUM_ROW; i++) {
			for (int j = 0; j < TABLE_NUM_COL; j++) {
				tableModel.setValueAt(" ", i, j);
			}
		}

		for (int j = 0; j < diveList.size(); j++) {
			String str = "";
			// Column 0 shows the 1-based dive number: list index 0 is shown as 1.
			tableModel.setValueAt((j + 1), j, 0);
			for (int i = 1; i < tableModel.DiverMaster_columnNames.length; i++) {
				switch (i) {
				case 1:
					if (Global.settings.getTimeFormat() == false) {
						str = String.format("%02d",
								diveList.get(j).sSummary.Stthh)
								+ ":"
								+ String.format("%02d",
										diveList.get(j).sSummary.Sttmm)
								+ ":"
								+ String.format("%02d",
										diveList.get(j).sSummary.Sttss);

					} else {

						// 12-hour clock: hour 13 becomes 01 PM, 12 stays 12 PM, and 9 becomes 09
						// AM.
						int Hour = diveList.get(j).sSummary.Stthh;
						String strAMPM = "AM";
						if (Hour >= 12) {
							strAMPM = "PM";
						}
						if (Hour > 12) {
							Hour -= 12;
						}
						str = String.format("%02d", Hour) + ":"
								+ String.format("%02d",
										diveList.get(j).sSummary.Sttmm) + ":"
								+ String.format("%02d",
										diveList.get(j).sSummary.Sttss) + " "
								+ strAMPM;

					}
					break;

				case 2:
					str = "";
					// Minutes and seconds under an hour, e.g. 05' 07", else HH:MM:SS.
					str = diveList.get(j).sSummary.getDiveTime(false);
					break;

				case 3:
					str = "";
					str = diveList.get(j).sSummary.getSurfaceTime(false);
					break;

				case 4:
					str = "";
					// The depth text comes from the dive handler's formatter; this method only
					// places it in column 4.
					str = String.format(
							"%s",
							Global.diveHandler.ShowDepth_0_01m_String(
									diveList.get(j).sSummary.wMaxDepth, true));
					break;
				case 5:
					// The sixth column is always written blank.
					str = "";
					break;

				}
				tableModel.setValueAt(str, j, i);
			}
		}
		table.setRowSelectionAllowed(true);

		System.out.println("ReloadData finished.");
	}

	public void ResetTableSelectionRow() {
		table.getSelectionModel().setSelectionInterval(0, 0);
	}

	public void renew() {
		resetColumnTitle();
	}

	public void ClearDiveList() {
		summaryTableDiveList = null;
	}

	/**
	 * Does the same blanking as reloadData's first loop and also drops the selection;
	 * summaryTableDiveList and lastSelectedIndex are left to the caller.
	 */
	private void ClearAllData() {

		for (int i = 0; i < TABLE_NUM_ROW; i++) {
			for (int j = 0; j < TABLE_NUM_COL; j++) {
				tableModel.setValueAt(" ", i, j);
			}
		}

		table.clearSelection();
	}
}
