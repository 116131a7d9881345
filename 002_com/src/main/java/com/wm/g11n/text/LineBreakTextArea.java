/*
 * Provides a text area whose selection uses the default background and foreground colors and that
 * otherwise behaves as a plain JTextArea. Most overrides forward straight to the parent; the
 * wrapping, long-string trimming and width-reset methods keep their signatures but hold no state,
 * so callers using them get fixed answers.
 */
package com.wm.g11n.text;

import com.wm.distman.install.DeliteCustomPainter;

import java.awt.Dimension;
import java.awt.Font;
import java.util.Locale;

import javax.swing.JTextArea;

public class LineBreakTextArea extends JTextArea {
	
	@Override
	public boolean isOpaque() {
		return super.isOpaque();
	}
	
	/**
	 * Ignored; getWrapping still reports true, and actual wrapping is governed by setLineWrap and
	 * setWrapStyleWord.
	 */
	public void setWrapping(boolean value) {
		//NO OP
	}
	
	public boolean getWrapping() {
		return true;
	}
	
	@Override
	public void setWrapStyleWord(boolean value) {
		super.setWrapStyleWord(value);
	}
	
	@Override
	public boolean getWrapStyleWord() {
		return super.getWrapStyleWord();
	}
	
	@Override
	public void setLineWrap(boolean value) {
		super.setLineWrap(value);
	}
	
	@Override
	public void setOpaque(boolean opaque) {
		super.setOpaque(opaque);
	}
	
	@Override
	public void setSize(int width, int height) {
		super.setSize(width, height);
	}
	
	@Override
	public void setSize(Dimension d) {
		// Unpacks the dimension into the int overload of the parent, so a null argument throws
		// NullPointerException.
		super.setSize(d.width, d.height);
	}
	
	@Override
	public boolean isMinimumSizeSet() {
		return super.isMinimumSizeSet();
	}
	
	@Override
	public void setMinimumSize(Dimension d) {
		super.setMinimumSize(d);
	}
	
	@Override
	public Dimension getMinimumSize() {
		return super.getMinimumSize();
	}
	
	@Override
	public void setPreferredSize(Dimension d) {
		super.setPreferredSize(d);
	}
	
	@Override
	public Dimension getPreferredSize() {
		return super.getPreferredSize();
	}
	
	@Override
	public int getRows() {
		return super.getRows();
	}

	public void setForceTrimLongStrings(boolean value) {
	    //NO OP
	}
	
	@Override
	public void setLocale(Locale locale) {
		super.setLocale(locale);
	}
	
	/**
	 * Always false, whatever was passed to setForceTrimLongStrings.
	 */
	public boolean getForceTrimLongStrings() {
		return false;
	}
	
	@Override
	public void setFont(Font f) {
		super.setFont(f);
	}
	
    public LineBreakTextArea() {
        this.setSelectionColor(DeliteCustomPainter.getDefaultBackgroundColor());
        this.setSelectedTextColor(DeliteCustomPainter.getDefaultForegroundColor());
    }

	public void resetWidth() {
        //NO OP
    }
}
