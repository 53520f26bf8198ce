/*
 * A Printable for one component: the print system asks for pages by index, and only index 0 draws
 * anything.
 */
package com.gardenia.divemaster.core;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;

/**
 * Prints one component on a single page, scaled to fit the page's printable area.
 */
public class OutputPrinter implements Printable {

	private final Component component;

	public OutputPrinter(Component component) {
		this.component = component;
	}

	@Override
	public int print(Graphics g, PageFormat pf, int page) {
		if (page > 0) {
			return NO_SUCH_PAGE;
		}
		Graphics2D g2 = (Graphics2D) g;
		g2.translate(pf.getImageableX(), pf.getImageableY());
		// The smaller ratio keeps the aspect and fits both sides, e.g. a 500x400 area and a
		// 1000x400 component give min(0.5, 1.0) = 0.5.
		double scale = Math.min(pf.getImageableWidth() / component.getWidth(), pf.getImageableHeight() / component.getHeight());
		g2.scale(scale, scale);
		component.printAll(g2);
		return PAGE_EXISTS;
	}
}
