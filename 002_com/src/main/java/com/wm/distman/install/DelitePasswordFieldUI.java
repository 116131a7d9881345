/*
 * Password field delegate that attaches a hover-tracking listener and draws its border through the
 * shared painter helper. It passes the hover flag, so the border doubles while the pointer is over
 * the field. Non-editable fields get no border.
 */
package com.wm.distman.install;

import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.synth.SynthContext;
import javax.swing.plaf.synth.SynthPasswordFieldUI;
import javax.swing.text.JTextComponent;

public class DelitePasswordFieldUI extends SynthPasswordFieldUI {
	
	/**
	 * Null until installListeners runs; paintBorder dereferences it, so listeners must be
	 * installed before any border is painted.
	 */
	protected DeliteMouseListener mouseListener = null;
	
	public static ComponentUI createUI(JComponent c) {
		return new DelitePasswordFieldUI();
	}

	@Override
	protected void installListeners() {
		super.installListeners();
		// One-argument form, so this listener only tracks hover and leaves border painting alone.
		mouseListener = new DeliteMouseListener(getComponent());
		getComponent().addMouseListener(mouseListener);
	}
	
	@Override
	protected void uninstallListeners() {
		super.uninstallListeners();
		getComponent().removeMouseListener(mouseListener);
	}
	
	@Override
	public void paintBorder(SynthContext context, Graphics g, 
            							int x, int y, 
                						int w, int h) {
		if (context.getComponent() instanceof JTextComponent) {
			JTextComponent area = (JTextComponent)context.getComponent();
			if (!area.isEditable()) {
				return;
			}
		}
		DeliteCustomPainter.paintBorder(context, g, x, y, w, h, mouseListener.getIsHover());
	}

}
