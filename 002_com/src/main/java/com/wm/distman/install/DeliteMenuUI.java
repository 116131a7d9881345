/*
 * Menu delegate: each menu gets its own nested hover listener, which turns border painting on at
 * mouse entry and off at exit. The border is drawn as a one-pixel rectangle in the default
 * background color, whatever the state.
 */
package com.wm.distman.install;

import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.synth.SynthContext;
import javax.swing.plaf.synth.SynthMenuUI;

/**
 * Paints the menu border in the default background color.
 *
 */
public class DeliteMenuUI extends SynthMenuUI {
	private DeliteMouseListener mouseListener;
	
	public static ComponentUI createUI(JComponent c) {
		return new DeliteMenuUI();
	}

	@Override
	protected void installListeners() {
		super.installListeners();
		mouseListener = new DeliteMouseListener(menuItem, true);
		// createUI builds a new delegate for each menu, so each menu holds exactly one listener
		// here.
		menuItem.addMouseListener(mouseListener);
	}
	
	@Override
	protected void uninstallListeners() {
		super.uninstallListeners();
		menuItem.removeMouseListener(mouseListener);
	}
	
	@Override
	public void paintBorder(SynthContext context, Graphics g, 
            							int x, int y, 
                						int w, int h) {
		g.setColor(DeliteCustomPainter.getDefaultBackgroundColor());
		g.drawRect(x, y, w-1, h-1);
	}

}
