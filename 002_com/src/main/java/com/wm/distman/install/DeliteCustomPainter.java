/*
 * Synth painter that draws custom borders and backgrounds for many component types, choosing
 * colors from UIManager keys by the component's Synth state. Most border methods draw a one-pixel
 * rectangle. Text fields, password fields, editable text areas and combo boxes share the static
 * paintBorder helper, which doubles the line in the default background color on focus or hover.
 * Some paint methods also change the components they paint: they resize and move an editable combo
 * box's arrow button, empty its editor's border, and restyle a focused next button. The static
 * color getters fall back to fixed colors when their UIManager key has no value.
 */
package com.wm.distman.install;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ComboBoxEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.synth.SynthConstants;
import javax.swing.plaf.synth.SynthContext;
import javax.swing.plaf.synth.SynthPainter;

/**
 * Provides custom borders depending on state.
 * Provides custom painting for different components.
 *
 */
public class DeliteCustomPainter extends SynthPainter {
	
	/**
	 * Both fields are resolved once, when the class loads; NEXT_BUTTON_TEXT is the text that
	 * paintButtonBorder compares button labels against to find the next button.
	 */
	private static ResourceBundle resourceBundle = DistMan.getInstallerAccess().getClientResourceBundle();
	private static final String NEXT_BUTTON_TEXT = DistManUtils.msg(resourceBundle, "DistMan.nextButton");
	
	
	//************************************************************************************************************
	//PROGRESS BAR PAINTING*********************************************************************************************
	//************************************************************************************************************
	@Override
	public void paintProgressBarForeground(SynthContext context, Graphics g,
			int x, int y, int w, int h, int orientation) {
		// The fill covers the same rectangle as the super call, so the filled part of the bar is a
		// solid default background color.
		super.paintProgressBarForeground(context, g, x, y, w, h, orientation);
		g.setColor(DeliteCustomPainter.getDefaultBackgroundColor());
		g.fillRect(x, y, w, h);
	}

	@Override
	public void paintProgressBarBorder(SynthContext context, Graphics g,
			int x, int y, int w, int h, int orientation) {
		g.setColor(DeliteCustomPainter.getDefaultBackgroundColor());
		// Width and height minus one because drawRect covers w+1 by h+1 pixels; this keeps the
		// outline inside the given bounds.
		g.drawRect(x, y, w-1, h-1);
	}

	//**************************************************************************************************************
	//SCROLL BAR*****************************************************************************************************
	//**************************************************************************************************************
	@Override
	public void paintScrollBarThumbBackground(SynthContext context, Graphics g,
			int x, int y, int w, int h, int orientation) {
		super.paintSliderThumbBackground(context, g, x, y, w, h, orientation);
		g.setColor(DeliteCustomPainter.getDefaultBackgroundColor());
		g.fillRect(x, y, w, h);
	}

	@Override
	public void paintScrollBarTrackBorder(SynthContext context, Graphics g,
			int x, int y, int w, int h) {
		super.paintScrollBarTrackBorder(context, g, x, y, w, h);
		g.setColor(DeliteCustomPainter.getDefaultBackgroundColor());
		g.drawRect(x, y, w-1, h-1);
	}

	//**************************************************************************************************************
	//SCROLLPANE****************************************************************************************************
	//**************************************************************************************************************
	@Override
	public void paintScrollPaneBorder(SynthContext context, Graphics g, int x,
			int y, int w, int h) {
		super.paintScrollPaneBorder(context, g, x, y, w, h);
		g.setColor(UIManager.getColor("Delite.globalBackground"));
		g.drawRect(x, y, w, h);
	}
	
	//**************************************************************************************************************
	//TABBED PANE***************************************************************************************************
	//**************************************************************************************************************
	@Override
	public void paintTabbedPaneTabBorder(SynthContext context, Graphics g,
			int x, int y, int w, int h, int tabIndex) {
		super.paintTabbedPaneTabBorder(context, g, x, y, w, h, tabIndex);
		g.setColor(DeliteCustomPainter.getDefaultBackgroundColor());
		g.drawRect(x, y, w, h);
	}
	
	//**************************************************************************************************************
	//TREE**********************************************************************************************************
	//**************************************************************************************************************
	@Override
	public void paintTreeBorder(SynthContext context, Graphics g, int x, int y,
			int w, int h) {
		super.paintTreeBorder(context, g, x, y, w, h);
		g.setColor(DeliteCustomPainter.getDefaultBackgroundColor());
		g.drawRect(x, y, w, h);
	}
	
	//**************************************************************************************************************
	//SPLIT PANE****************************************************************************************************
	//**************************************************************************************************************
	@Override
	public void paintSplitPaneBorder(SynthContext context, Graphics g, int x,
			int y, int w, int h) {
		super.paintSplitPaneBorder(context, g, x, y, w, h);
		g.setColor(UIManager.getColor("Delite.globalBackground"));
		g.drawRect(x, y, w, h);
	}

	@Override
	public void paintSplitPaneDragDivider(SynthContext context, Graphics g,
			int x, int y, int w, int h, int orientation) {
		super.paintSplitPaneDragDivider(context, g, x, y, w, h, orientation);
		g.setColor(DeliteCustomPainter.getDefaultBackgroundColor());
		g.drawRect(x, y, w-1, h-1);
	}

	@Override
	public void paintSplitPaneDividerForeground(SynthContext context,
			Graphics g, int x, int y, int w, int h, int orientation) {
		super.paintSplitPaneDividerForeground(context, g, x, y, w, h, orientation);
		g.setColor(DeliteCustomPainter.getDefaultBackgroundColor());
		g.fillRect(x, y, w, h);
	}

	//**************************************************************************************************************
	//SEPARATOR*****************************************************************************************************
	//**************************************************************************************************************
	@Override
	public void paintSeparatorBorder(SynthContext context, Graphics g, int x,
		int y, int w, int h) {
		// Only the disabled bit matters here; every other state uses the enabled foreground color.
		if ((context.getComponentState() & SynthConstants.DISABLED) != 0) {
            g.setColor(UIManager.getColor("Delite.globalForegroundDisabled"));
        } else {
            g.setColor(UIManager.getColor("Delite.globalForegroundEnabled"));
        }   
		g.drawRect(x, y, w, h);
	}

	@Override
	public void paintArrowButtonBackground(SynthContext context, Graphics g,
			int x, int y, int w, int h) {
		 JComponent comp = context.getComponent();
		 Container parent = comp.getParent();
		 boolean isFocusOwner = false;
		 
         // Checks run in the order disabled, focused, enabled; the last branch is reached only
         // when none of these three bits is set.
         int state = context.getComponentState();
         if ((state & SynthConstants.DISABLED) != 0) {
             g.setColor(UIManager.getColor("Delite.comboDisabledBackground"));
         } else if ((state & SynthConstants.FOCUSED) != 0) {
        	 g.setColor(UIManager.getColor("Delite.comboFocusedBackground"));
         } else if (( (state & SynthConstants.ENABLED) != 0) ) {
        	 g.setColor(UIManager.getColor("Delite.comboEnabledBackground"));
         } else {
        
	         // In that last case the color follows focus instead: if the parent itself or any of
	         // its children owns focus, the focused color is used.
	         if (parent.isFocusOwner()) {
		         g.setColor(UIManager.getColor("Delite.comboFocusedBackground"));
	         } else {
	        	 Component[] components = parent.getComponents();
	        	 for (int i = 0; i < components.length; i++) {
	        		 if (components[i].isFocusOwner()) {
	        			 g.setColor(UIManager.getColor("Delite.comboFocusedBackground"));
	        			 // The flag stops the check after the loop from overwriting the focused
	        			 // color with the enabled one.
	        			 isFocusOwner = true;
	        		 }
	        	 }
	        	 if (!isFocusOwner) {
	        		 g.setColor(UIManager.getColor("Delite.comboEnabledBackground"));
	        	 }
	         }
         }  		
         g.fillRect(x, y, w, h);
         
         // For an editable combo box, the arrow button is resized and moved each time its
         // background is painted.
         if (comp instanceof JButton &&  parent instanceof JComboBox) {
        	 JComboBox combo = (JComboBox)parent;
        	 if (combo.isEditable()) {
        		 JButton arrowButton = (JButton)comp;
        		 arrowButton.setSize(new Dimension(16, 16));        		 
        		 		 
        		 ComboBoxEditor editor = combo.getEditor();
        		 int editorSize = (int)editor.getEditorComponent().getSize().getWidth();        		 
        		 
        		 // x = (comboWidth - editorWidth) / 2 + editorWidth - 8 and y = comboHeight / 2 -
        		 // 8. For a 200x24 combo with a 170-pixel editor this gives 15 + 170 - 8 = 177 and
        		 // 4, which centers the 16-pixel button vertically.
        		 arrowButton.setLocation((combo.getWidth() - editorSize) / 2 + editorSize 
        				 - 8, combo.getHeight() / 2 - 8);
        	 }
         }
	}
	
	@Override
	public void paintSeparatorForeground(SynthContext context, Graphics g,
		int x, int y, int w, int h, int orientation) {
		// Same color rule as paintSeparatorBorder: disabled or enabled foreground, then a full
		// rectangle.
		if ((context.getComponentState() & SynthConstants.DISABLED) != 0) {
	        g.setColor(UIManager.getColor("Delite.globalForegroundDisabled"));
	    } else {
	        g.setColor(UIManager.getColor("Delite.globalForegroundEnabled"));
	    }   
		g.drawRect(x, y, w, h);
	}
	
	
	//**************************************************************************************************************
	//FILECHOOSER***************************************************************************************************
	//**************************************************************************************************************
	@Override
	public void paintFileChooserBorder(SynthContext context, Graphics g,
			int x, int y, int w, int h) {
		int state;

		state = context.getComponentState();
		if ((state & SynthConstants.DISABLED) !=0) {
			g.setColor(UIManager.getColor("Delite.globalForegroundDisabled"));
		} else {
			g.setColor(UIManager.getColor("Delite.globalForegroundEnabled"));
		}
		// Outline stays inside the bounds; disabled choosers get the disabled foreground color,
		// all others the enabled one.
		g.drawRect(x, y, w-1, h-1);
	}
	
	//**************************************************************************************************************
	//COMBOBOX******************************************************************************************************
	//**************************************************************************************************************
	@Override
	public void paintComboBoxBackground(SynthContext context, Graphics g,
			int x, int y, int w, int h) {
		int state; 

        state = context.getComponentState();
        // Same state order as the arrow button background; a state with none of the disabled,
        // focused or enabled bits is filled white.
        if ((state & SynthConstants.DISABLED) != 0) {
            g.setColor(UIManager.getColor("Delite.comboDisabledBackground"));
        } else if ((state & SynthConstants.FOCUSED) != 0) {
       	 	g.setColor(UIManager.getColor("Delite.comboFocusedBackground"));
        } else if (( (state & SynthConstants.ENABLED) != 0) ) {
       	 	g.setColor(UIManager.getColor("Delite.comboEnabledBackground"));
        } else {
        	g.setColor(Color.WHITE);
        }   
        g.fillRect(x, y, w, h);
	}

	@Override
	public void paintComboBoxBorder(SynthContext context, Graphics g, int x,
										int y, int w, int h) {		
		if (context.getComponent() instanceof JComboBox) {
			JComboBox combo = (JComboBox)context.getComponent();
			// The editor component's border is emptied, so the only outline around the combo is
			// the one drawn by paintBorder; the cast assumes the editor component is a JComponent.
			if (combo.isEditable()) {
				JComponent editorComponent = (JComponent)((JComboBox)context.getComponent()).getEditor().getEditorComponent();
				editorComponent.setBorder(new EmptyBorder(0, 0, 0, 0));
			}
		}
		paintBorder(context, g, x, y, w, h);
	}
	
	//**************************************************************************************************************
	//TEXTFIELD*****************************************************************************************************
	//**************************************************************************************************************
	@Override
	public void paintTextFieldBorder(SynthContext context, Graphics g, int x,
			int y, int w, int h) {
		// Text fields use the shared helper and get the doubled line when focused or hovered.
		paintBorder(context, g, x, y, w, h);
	}
	
	//**************************************************************************************************************
	//PASSWORDFIELD*****************************************************************************************************
	//**************************************************************************************************************
	@Override
	public void paintPasswordFieldBorder(SynthContext context, Graphics g,
			int x, int y, int w, int h) {
		paintBorder(context, g, x, y, w, h);
	}
	
	
	//**************************************************************************************************************
	//TEXTAREA*****************************************************************************************************
	//**************************************************************************************************************
	@Override
	public void paintTextAreaBorder(SynthContext context, Graphics g, int x,
			int y, int w, int h) {
		if (context.getComponent() instanceof JTextArea) {
			JTextArea area = (JTextArea)context.getComponent();
			// Non-editable text areas get no border at all; editable ones, and any other
			// component, go through the shared helper.
			if (!area.isEditable()) {
				return;
			}
		}
		paintBorder(context, g, x, y, w, h);
	}
	
	//**************************************************************************************************************
	//BUTTON*****************************************************************************************************
	//**************************************************************************************************************
	@Override
	public void paintButtonBackground(SynthContext context, Graphics g, int x,
			int y, int w, int h) {
		JComponent comp = context.getComponent();
		
		if (comp instanceof JButton) {
			JButton button = (JButton)comp;
			
			//Paint background color if has icon
			if (button.getIcon() != null) { 
				// Only buttons with an icon get a fill, inset two pixels on each side so it stays
				// clear of the outline; buttons without an icon get no fill here.
				g.setColor(UIManager.getColor("Delite.globalBackground"));
				g.fillRect(x+2, y+2, w-4, h-4);
			}
		}	
	}
	
	@Override
	public void paintButtonBorder(SynthContext context, Graphics g, int x,
			int y, int w, int h) {
		
		JComponent comp = context.getComponent();		
		int state = context.getComponentState();
		// Three checks run in order, and each one ends the method when it applies: the focused
		// next button, then icon-less buttons that are hovered or focused, then buttons inside a
		// file chooser. Any other button gets no border.
		if (comp instanceof DMButton) {
			JButton b = (JButton)comp;
			//Highlight the next button.
			if (((state  & SynthConstants.FOCUSED) != 0) && b.getText().equals(NEXT_BUTTON_TEXT)) {
				//If focused, highlight it to stand out (background and foreground colors reversed)
				b.setBorder(getDefaultBorder());
				// Sets the border and colors on the component itself rather than drawing with g,
				// so the styling stays on the button after this call returns.
				b.setBackground(getDefaultBackgroundFocusedColor()); 
				b.setForeground(getDefaultForegroundFocusedColor());
				return;
			}	
		}
		
		//Only draw the margin around buttons without icon.
		if (comp instanceof JButton) {
			JButton b = (JButton)comp;
			// Draws a single outline in the default background color, only when the button has no
			// icon and is hovered or focused.
			if (b.getIcon() == null && ((state & SynthConstants.MOUSE_OVER) != 0 || (state & SynthConstants.FOCUSED) != 0)) {
				g.setColor(DeliteCustomPainter.getDefaultBackgroundColor());
				g.drawRect(x, y, w-1, h-1);
				return;
			}
		}
			
		JComponent tmpComp = context.getComponent();
		JFileChooser chooser = null;

		// Walks up through JComponent ancestors and stops as soon as the parent is a file chooser.
		// The loop also ends at a null or non-JComponent parent, so the check after it decides
		// whether a chooser was found.
		while (tmpComp.getParent() != null && tmpComp.getParent() instanceof JComponent) {
			if (tmpComp.getParent() instanceof JFileChooser) {
				break;
			}
			tmpComp = (JComponent)tmpComp.getParent();
		}
		if (tmpComp.getParent() != null && tmpComp.getParent() instanceof JFileChooser) {
			chooser = (JFileChooser)tmpComp.getParent();
		}
		if (chooser != null && comp instanceof JButton) {
			JButton button = (JButton)comp;

			//Don't draw any borders if no icon (i.e. create new folder)
			if (button.getIcon() == null) {
				return;
			}

			// Pressed wins over hover and focus. The inner ring (x+1, y+1, w-3, h-3) sits one
			// pixel inside the outer one and uses the global background, while the outer ring uses
			// the default background.
			if ((state & SynthConstants.PRESSED) != 0) {
				g.setColor(UIManager.getColor("Delite.globalBackground"));
				g.drawRect(x+1, y+1, w-3, h-3);
				g.setColor(getDefaultBackgroundColor());
				g.drawRect(x, y, w-1, h-1);
			} else if ((state & SynthConstants.MOUSE_OVER) != 0 || (state & SynthConstants.FOCUSED) != 0) {
				g.setColor(DeliteCustomPainter.getDefaultBackgroundColor());
				g.drawRect(x+1, y+1, w-3, h-3);
				g.drawRect(x, y, w-1, h-1);
			} else if ((state & SynthConstants.ENABLED) != 0) {
				g.setColor(UIManager.getColor("Delite.globalBackground"));
				g.drawRect(x+1, y+1, w-3, h-3);
				g.setColor(DeliteCustomPainter.getDefaultBackgroundColor());
				g.drawRect(x, y, w-1, h-1);
			}
		}
	}
	
	//**************************************************************************************************************
	//TOOLTIP*******************************************************************************************************
	//**************************************************************************************************************
	@Override
	public void paintToolTipBorder(SynthContext context, Graphics g, int x,
			int y, int width, int height) {
		g.setColor(DeliteCustomPainter.getDefaultBackgroundColor());
		g.drawRect(x, y, width-1, height-1);
	}

	//**************************************************************************************************************
	//MENU**********************************************************************************************************
	//**************************************************************************************************************
	@Override
	public void paintPopupMenuBorder(SynthContext context, Graphics g, int x,
			int y, int w, int h) {
		g.setColor(DeliteCustomPainter.getDefaultBackgroundColor());
		g.drawRect(x, y, w-1, h-1);
	}
	
	@Override
	public void paintMenuItemBorder(SynthContext context, Graphics g, int x,
			int y, int w, int h) {
		int state = context.getComponentState();		
		// Disabled wins over hover; a hovered item gets the default background color, and all
		// other items get the enabled foreground.
		if ((state & SynthConstants.DISABLED) != 0) {
			g.setColor(UIManager.getColor("Delite.globalForegroundDisabled"));
		} else if ((state & SynthConstants.MOUSE_OVER) != 0) {
			g.setColor(DeliteCustomPainter.getDefaultBackgroundColor());
		} else {
			g.setColor(UIManager.getColor("Delite.globalForegroundEnabled"));
		}   
		
		System.out.println("drawing border");
		g.drawRect(x, y, w-1, h-1);
	}
	
	//**************************************************************************************************************
	//HELPER METHODS************************************************************************************************
	//**************************************************************************************************************
	public static void paintBorder(SynthContext context, Graphics g, int x,
			int y, int w, int h) {
		// Short form for callers that have no hover information; it passes false, so only focus or
		// hover bits in the Synth state trigger the doubled line.
		DeliteCustomPainter.paintBorder(context, g, x, y, w, h, false);
	}
	
	public static void paintBorder(SynthContext context, Graphics g, int x,
			int y, int w, int h, boolean isHover) {
		int state = context.getComponentState();
		// Disabled draws a single rectangle in the disabled color. Focus, the hover bit or the
		// isHover argument adds an inner rectangle one pixel inside, and both rectangles use the
		// default background color. Otherwise a single rectangle uses the enabled color.
		if ((state & SynthConstants.DISABLED) != 0) {
			g.setColor(UIManager.getColor("Delite.globalForegroundDisabled"));
		} else if (((state & SynthConstants.FOCUSED) != 0) || ((state & SynthConstants.MOUSE_OVER) != 0) || isHover) {
			g.setColor(DeliteCustomPainter.getDefaultBackgroundColor());
			g.drawRect(x+1, y+1, w-3, h-3);
		} else {
			g.setColor(UIManager.getColor("Delite.globalForegroundEnabled"));
		}
		// The outer rectangle is drawn in every case, in whichever color was set above.
		g.drawRect(x, y, w-1, h-1);
	}
	
	public static Border getDefaultBorder() {
		// One-pixel line border in the default background color; paintButtonBorder puts it on the
		// focused next button.
		return BorderFactory.createLineBorder(getDefaultBackgroundColor(), 1);
	}
	
	public static Color getDefaultBackgroundColor() {
		Color color = UIManager.getDefaults().getColor("Delite.defaultBackground");
		// Fallback when the key is missing from UIManager defaults, so this getter and the ones
		// below never return null.
		if (color == null) {
			color = new Color(23, 118, 191);
		}
		return color;
	}
	
	public static Color getDefaultForegroundFocusedColor() {
		// This getter and the next one read keys without the Delite. prefix, unlike the default
		// background and foreground getters.
		Color color = UIManager.getDefaults().getColor("default_focused_foreground");
		if (color == null) {
			color = new Color(20, 106, 159);
		}
		return color;
	}
	
	public static Color getDefaultBackgroundFocusedColor() {
		Color color = UIManager.getDefaults().getColor("default_focused_background");
		if (color == null) {
			color = new Color(255, 255, 255);
		}
		return color;
	}
	
	public static Color getDefaultForegroundColor() {
		Color color = UIManager.getDefaults().getColor("Delite.defaultForeground");
		if (color == null) {
			color = new Color(255, 255, 255);
		}
		return color;
	}
	
	public static Dimension getButtonPreferredSize() {
		Dimension size = UIManager.getDefaults().getDimension("Delite.buttonPreferredSize");
		// Falls back to 75 by 40 when no dimension is set under this key.
		if (size == null) {
			size = new Dimension(75, 40);
		}
		return size;
	}
}
