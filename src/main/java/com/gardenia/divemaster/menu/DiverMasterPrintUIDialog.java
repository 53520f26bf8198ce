package com.gardenia.divemaster.menu;

import com.gardenia.divemaster.core.Global;
import com.gardenia.divemaster.core.OutputPrinter;

import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import javax.swing.JOptionPane;

/**
 * File > Print: prints the open day as the main window shows it (its dive table, the daily summary
 * and both charts) on one page, after the printer dialog. With no day open it asks to select one.
 */
public class DiverMasterPrintUIDialog {

	public DiverMasterPrintUIDialog() {
		if (Global.filePickerSelectedFile == null || !Global.filePickerSelectedFile.endsWith(".dive")) {
			JOptionPane.showMessageDialog(Global.mainFrame, Global.resourceBundle.getString("DIALOG_SELECET_FIRST"), Global.resourceBundle.getString("DIALOG_MESSAGE"), JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		PrinterJob job = PrinterJob.getPrinterJob();
		job.setPrintable(new OutputPrinter(Global.splitPane));
		if (job.printDialog()) {
			try {
				job.print();
			} catch (PrinterException e) {
				JOptionPane.showMessageDialog(Global.mainFrame, e.getMessage(), Global.resourceBundle.getString("DIALOG_MESSAGE"), JOptionPane.ERROR_MESSAGE);
			}
		}
	}
}
