/*
 * Mouse listener that records whether the pointer is over one component. When created as nested,
 * it also turns the component's border painting on at entry and off at exit. Both events
 * revalidate and repaint the component so the change shows. getIsHover exposes the flag to
 * painting code.
 */
package com.wm.distman.install;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;

public class DeliteMouseListener extends MouseAdapter {
	
	private boolean isHover;
	private JComponent component;
	/**
	 * False unless the two-argument constructor sets it, so the one-argument form only tracks
	 * hover.
	 */
	private boolean isNested;
	
	public DeliteMouseListener(JComponent component) {
		this.component = component;
		
	}
	
	public DeliteMouseListener(JComponent component, boolean isNested) {
		this(component);
		this.isNested = isNested;
	}
	
	@Override
	public void mouseEntered(MouseEvent e) {		
		isHover = true;
		
		if (isNested) {
			if (component instanceof JMenuItem) {
				((JMenuItem)component).setBorderPainted(true);
			} else if (component instanceof JMenu) {
				((JMenu)component).setBorderPainted(true);
			} else if (component instanceof JRadioButtonMenuItem) {
				((JRadioButtonMenuItem)component).setBorderPainted(true);
			}
		}	
		
		component.revalidate();
		component.repaint();			
	}	
	
	@Override
	public void mouseExited(MouseEvent e) {
		isHover = false;
		if (isNested) {
		
			if (component instanceof JMenuItem) {
				((JMenuItem)component).setBorderPainted(false);
			} else if (component instanceof JMenu) {
				((JMenu)component).setBorderPainted(false);
			} else if (component instanceof JRadioButtonMenuItem) {
				((JRadioButtonMenuItem)component).setBorderPainted(false);
			}
		}
		component.revalidate();
		component.repaint();	
	}
	
	/**
	 * Read by the password field delegate when it chooses how to paint its border.
	 */
	public boolean getIsHover() {
		return isHover;
	}
}
