/*
 * Builds a separate report window for printing. It holds the map page in an embedded JavaFX web
 * view, the graph of Global.pointList, and a row with the summary table and a memo area of ruled
 * lines. All the work happens in the constructor: the window is shown, the print dialog opens, and
 * the window is disposed afterwards whether or not printing ran.
 */
package com.gardenia.divemaster.core;

import java.awt.GridLayout;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.scene.Group;
import javafx.scene.Scene;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;

public class Printworkout {

	/**
	 * Assigned only inside the JavaFX task queued below, on the JavaFX application thread.
	 */
	Group root;
	Scene scene;
	WebView view;
	WebEngine eng;
	
	public Printworkout()
	{
		
		JFrame Target=new JFrame("Daily Report Review");
	    Target.pack();
	    Target.setSize(600, 784);
	    JPanel PrintPanel = new JPanel(new GridLayout(3,1));
	    JPanel PrintSummaryPanel = new JPanel(new GridLayout(1,2));
	    JPanel PrintGraphPanel = new JPanel(new GridLayout(1,1));
	    JTextArea tarea = new JTextArea();
	    tarea.setTabSize(12);
	    
	    String nline="\n_____________________________________________________________________________________________";
	    tarea.setText("memo"+nline+nline+nline+nline+nline+nline+nline+nline+nline+nline+nline+nline+nline);
	   
	    RecordsSummaryTable SummaryTable=new RecordsSummaryTable();
	    
	    SummaryTable.reloadData();
		final JFXPanel webBrowser = new JFXPanel();
		// runLater returns at once; the scene is attached and the map file loaded later on the
		// JavaFX thread, so the constructor goes on to print without waiting for the page.
		Platform.runLater(new Runnable() {
			 
		            @Override
		            public void run() {
 
		                root = new Group();
		                scene = new Scene(root);
		                view = new WebView();
		                eng = view.getEngine();
		                
		                root.getChildren().add(view);
		                webBrowser.setScene(scene);
		                eng.load("file:"+Constants.GPS_MASTER_MAP_PATH);
		                System.out.println(eng.getLocation());
		            }
		        });
		PrintPanel.add(webBrowser);
	    
	   
	    JPanel plot=new JPanel();
	    
	    PrintGraphPanel.add(new RecordsGraphView(plot,Global.pointList));
	   
	    PrintPanel.add(PrintGraphPanel);
	    PrintPanel.add(PrintSummaryPanel);
	    // The grid rows fill in the order they are added: map, then graph, then the summary with
	    // the memo beside it.
	    PrintSummaryPanel.add(SummaryTable);
	    PrintSummaryPanel.add(tarea);
	    tarea.setEditable(false);
	    
	    Target.add(PrintPanel);
		Target.setVisible(true);
		
		PrinterJob job = PrinterJob.getPrinterJob();
	      // The printable is given the whole report frame; printDialog returns false when the user
	      // cancels, and then nothing is printed, while a PrinterException is shown as an error
	      // message over the main frame.
	      job.setPrintable(new OutputPrinter(Target));
	      boolean doPrint = job.printDialog();
	      if (doPrint) 
	      {
	         try
	         {
	            job.print();
	         }
	         catch (PrinterException exception)
	         {
	            JOptionPane.showMessageDialog(Global.mainFrame, exception.getMessage(), Global.resourceBundle.getString("DIALOG_MESSAGE"), JOptionPane.ERROR_MESSAGE);
	         }
	      }
	      
	      Global.mainFrame.validate();
	      Target.dispose();
	}
}
