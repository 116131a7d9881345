/*
 * Synth delegate for buttons. All buttons share one instance. Toggle buttons keep Synth's own
 * painting. Every other button is painted here: its whole area is filled with a color chosen by
 * Synth state from UIManager defaults, and its text is drawn on top. The preferred size gives
 * every button a fixed height and a minimum width, and widens it only when the text plus padding
 * needs more room.
 */
package com.wm.distman.install;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JToggleButton;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.synth.SynthButtonUI;
import javax.swing.plaf.synth.SynthConstants;
import javax.swing.plaf.synth.SynthContext;

public class DeliteButtonUI extends SynthButtonUI {
	
	/**
	 * Added to the computed baseline in paint, so the text sits three pixels lower than button
	 * height minus font height would put it.
	 */
	private static final int TEXT_VERTICAL_PADDING = 3;
	
	public static final int BUTTON_WIDTH = 80;
	public static final int BUTTON_HEIGHT = 32;

	
	/**
	 * Shared by every button through createUI, so the delegate must hold no per-button state.
	 */
	private static DeliteButtonUI INSTANCE = new DeliteButtonUI();
	
	public static ComponentUI createUI(JComponent b) {
		return INSTANCE;
	}
	
	//Make text a little higher than in the center of button.
	@Override
	protected void paint(SynthContext context, Graphics g) {
	    AbstractButton button = (AbstractButton) context.getComponent();
	    
	    //Toggle buttons use the default painting
	    if (button instanceof JToggleButton){
	    	super.paint(context,g);
	        return;
	    }

		button.setOpaque(true);
		FontMetrics metrics = g.getFontMetrics();
		int hgt = metrics.getHeight();
		int adv = metrics.stringWidth(button.getText());
		// The text box is the string width plus two pixels; paint uses it only to center the text
		// horizontally and to place the baseline.
		Dimension size = new Dimension(adv+2, hgt);
	    
	    // These colors remain when no branch below matches. An example is ENABLED combined with
	    // DEFAULT, which is not exactly ENABLED and has none of the disabled, focused, hover or
	    // pressed bits.
	    Color background = UIManager.getDefaults().getColor("Delite.defaultBackground");
	    Color foreground = UIManager.getDefaults().getColor("Delite.defaultForeground");
		
		int state = context.getComponentState();
		// Exact comparison, so only a plain enabled state lands here; enabled plus focus, hover or
		// press falls through to the later branches.
		if (state == SynthConstants.ENABLED){
			background = UIManager.getDefaults().getColor("Delite.defaultBackground");
			foreground = UIManager.getDefaults().getColor("Delite.defaultForeground");
		}
		else if ((state & SynthConstants.DISABLED) != 0){
			background = UIManager.getDefaults().getColor("Delite.disabledBackground");
			foreground = UIManager.getDefaults().getColor("Delite.disabledForeground");
		}
		else if ((state & SynthConstants.FOCUSED) != 0 && (state & (SynthConstants.MOUSE_OVER | SynthConstants.PRESSED)) == 0){
			background = UIManager.getDefaults().getColor("Delite.focusedBackground");
			foreground = UIManager.getDefaults().getColor("Delite.focusedForeground");
		}
		else if ((state & SynthConstants.MOUSE_OVER) != 0 && (state & SynthConstants.PRESSED) == 0){
			background = UIManager.getDefaults().getColor("Delite.mouseoverBackground");
			foreground = UIManager.getDefaults().getColor("Delite.mouseoverForeground");
		}
		else if ((state & SynthConstants.PRESSED) != 0){
			background = UIManager.getDefaults().getColor("Delite.pressedBackground");
			foreground = UIManager.getDefaults().getColor("Delite.pressedForeground");
		}
		
		g.setPaintMode();
	    g.setColor(background);
	    // Fills the entire component, ignoring insets, so the background covers any border area as
	    // well.
	    g.fillRect(0, 0, button.getWidth(), button.getHeight());
	    
	    g.setColor(foreground);
	    // Example: an 80-pixel button with 40-pixel text gives a box width of 42 and textX = (80 -
	    // 42) / 2 = 19.
	    int textX = (button.getWidth() - size.width) / 2;
	    // drawString takes the baseline; with a 32-pixel button and a 16-pixel font height the
	    // baseline is 32 - 16 + 3 = 19.
	    int textY = button.getHeight() - size.height + TEXT_VERTICAL_PADDING;
	    g.drawString(button.getText(), textX, textY);
	    
	}

	//Includes padding.
	@Override
	public Dimension getPreferredSize(JComponent c) {
		AbstractButton button = (AbstractButton ) c;
		FontMetrics metrics = button.getFontMetrics(button.getFont());
		int hgt = metrics.getHeight();
		int adv = metrics.stringWidth(button.getText());
		Dimension size = new Dimension(adv, hgt);
		
		//Get the current width
		int width = Math.max(size.width + 20, DeliteButtonUI.BUTTON_WIDTH); //Add 20 for padding
		// Height stays fixed at 32 whatever the font size.
		int height = DeliteButtonUI.BUTTON_HEIGHT;
		return new Dimension(width, height); 
	}
}
