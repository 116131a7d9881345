/*
 * Popup menu delegate that attaches a nested hover listener to each direct menu element just
 * before the popup is shown.
 */
package com.wm.distman.install;

import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.MenuElement;
import javax.swing.Popup;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.synth.SynthPopupMenuUI;

public class DelitePopupMenuUI extends SynthPopupMenuUI {
	
	/**
	 * Keyed by component, so opening the same popup again does not add a second listener to an
	 * item.
	 */
	private Map<JComponent, DeliteMouseListener> mouseListeners = null;
	
	public static ComponentUI createUI(JComponent c) {
		return new DelitePopupMenuUI();
	}
	
	public DelitePopupMenuUI() {
		super();
		mouseListeners = new HashMap<JComponent, DeliteMouseListener>();
	}
	
	@Override
	public Popup getPopup(JPopupMenu popup, int x, int y) {
		
		// getSubElements returns only direct children, so items inside submenus are not handled
		// here.
		for (MenuElement menuElement : popup.getSubElements()) {
			JComponent comp = (JComponent)menuElement.getComponent();
			if (mouseListeners.containsKey(comp)) {
				continue;
			}
			DeliteMouseListener listener = new DeliteMouseListener(comp, true);
			comp.addMouseListener(listener);
			mouseListeners.put(comp, listener);
		}
		return super.getPopup(popup, x, y);
	}
	

}
