/*
 * Synth text-field delegate that tracks mouse hover with a DeliteMouseListener and passes the
 * hover state to DeliteCustomPainter when painting the border. installListeners creates and
 * attaches the listener, and uninstallListeners detaches it. paintBorder reads the listener, so
 * painting expects install to have run first.
 */
package com.wm.distman.install;

import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.JTextArea;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.synth.SynthContext;
import javax.swing.plaf.synth.SynthTextFieldUI;

public class DeliteTextFieldUI extends SynthTextFieldUI {

    protected DeliteMouseListener mouseListener = null;

    public static ComponentUI createUI(JComponent c) {
        return new DeliteTextFieldUI();
    }

    @Override
    protected void installListeners() {
        super.installListeners();
        // Kept in a field so paintBorder can read the hover state and uninstallListeners can
        // remove the same object.
        mouseListener = new DeliteMouseListener(this.getComponent());
        this.getComponent().addMouseListener(mouseListener);
    }

    @Override
    protected void uninstallListeners() {
        super.uninstallListeners();
        this.getComponent().removeMouseListener(mouseListener);
    }

    @Override
    public void paintBorder(SynthContext context,
                            Graphics g, int x, int y,
                            int w, int h) {
		// Only a JTextArea can be exempt: a non-editable one gets no border, while editable areas
		// and every other component get the painted border.
		if(context.getComponent() instanceof JTextArea){
			JTextArea area = (JTextArea)context.getComponent();
			if(!area.isEditable()){
				return; // read-only text areas get no border
			}
		}
        DeliteCustomPainter.paintBorder(context, g, x, y, w, h, mouseListener.getIsHover());
    }
}
