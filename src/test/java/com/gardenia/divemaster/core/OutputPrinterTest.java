/*
 * Checks that OutputPrinter draws a Swing component onto a printer page, scaled so that its width
 * fills the page's printable area while its shape is kept. The test reports a single page only. A
 * blue 1000 × 500 panel is printed into a white image the size of a default PageFormat. Pixels are
 * then sampled inside and outside the expected blue band.
 */
package com.gardenia.divemaster.core;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;

import javax.swing.JPanel;

import org.junit.jupiter.api.Test;

class OutputPrinterTest {

	@Test
	void printsTheComponentScaledIntoThePrintableAreaOnOnePage() {
		JPanel view = new JPanel(null);
		view.setBackground(Color.BLUE);
		view.setSize(1000, 500);
		PageFormat page = new PageFormat();
		// The sheet covers the whole page, including the margins, so pixels outside the printable
		// area can be checked as well.
		BufferedImage sheet = new BufferedImage((int) page.getWidth(), (int) page.getHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics2D g = sheet.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, sheet.getWidth(), sheet.getHeight());

		OutputPrinter printer = new OutputPrinter(view);
		assertEquals(Printable.PAGE_EXISTS, printer.print(g, page, 0));
		// Any page index above 0 must give NO_SUCH_PAGE, so one call to print makes up the whole
		// job.
		assertEquals(Printable.NO_SUCH_PAGE, printer.print(g, page, 1));

		int left = (int) page.getImageableX(), top = (int) page.getImageableY();
		int right = left + (int) page.getImageableWidth() - 2;
		// The panel is twice as wide as it is tall, so the band is expected to be as high as half
		// the printable width. For example, a printable width of 468 gives a band 234 high.
		int bottom = top + (int) (page.getImageableWidth() / 2);
		// Each probe stays a couple of pixels inside or outside an edge, which allows for rounding
		// when the panel is scaled.
		assertEquals(Color.BLUE.getRGB(), sheet.getRGB(left + 1, top + 1));
		assertEquals(Color.BLUE.getRGB(), sheet.getRGB(right, bottom - 2));
		assertEquals(Color.WHITE.getRGB(), sheet.getRGB(right, bottom + 4));
		// This probe lies left of the printable area, so the drawing must be shifted to the
		// printable origin and not start at the page corner.
		assertEquals(Color.WHITE.getRGB(), sheet.getRGB(left - 2, top + 1));
	}
}
