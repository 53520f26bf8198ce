package de.muntjak.tinylookandfeel;

import javax.swing.plaf.metal.MetalLookAndFeel;

/**
 * Stand-in for the Tiny look and feel that DiveMaster.main sets by name; that library is served by
 * no registry. It is the plain Metal look and feel under the expected class name, so the start
 * goes on past that line (and reads the "test" argument).
 */
public class TinyLookAndFeel extends MetalLookAndFeel {

	@Override
	public String getName() {
		return "Tiny";
	}
}
