/*
 * Renders every header cell with one shared JTextArea, which breaks a column name at each "\n"
 * into separate lines. The same component is reconfigured and returned for each column.
 */
package com.gardenia.gpsmaster.Render;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

/**
 * Table header renderer that shows a column name holding "\n" on several lines.
 */
public class MultiLineHeaderRenderer extends JTextArea implements TableCellRenderer {

    public MultiLineHeaderRenderer() {
        setEditable(false);
        setOpaque(true);
        setBorder(UIManager.getBorder("TableHeader.cellBorder"));
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // Font and background are copied from the table's header on every call so the cell matches
        // the other header cells. A null value shows as empty text.
        setFont(table.getTableHeader().getFont());
        setBackground(table.getTableHeader().getBackground());
        setText(value == null ? "" : value.toString());
        return this;
    }
}
