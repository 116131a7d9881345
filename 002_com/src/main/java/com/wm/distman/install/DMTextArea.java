package com.wm.distman.install;

import com.wm.g11n.text.LineBreakTextArea;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Insets;

import javax.swing.BorderFactory;

/**
 * Text area with the installer's default font; wraps at word boundaries
 * when line wrap is on.
 */
public class DMTextArea extends LineBreakTextArea
{
  protected void setDefaults(boolean lineWrap, boolean opaque)
  {
    setLineWrap(lineWrap);
    setWrapStyleWord(true);
    setOpaque(opaque);
    if (!opaque)
      setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
    DistManUtils.setDefaultFont(false, this);
  }

  /** before it is laid out, a wrapping text is as wide as its longest line, at most 80 characters */
  public Dimension getPreferredSize()
  {
    if (getLineWrap() && getWidth() == 0 && !isPreferredSizeSet()) {
      FontMetrics fm = getFontMetrics(getFont());
      int width = 0;
      for (String line : getText().split("\\r?\\n"))
        width = Math.max(width, fm.stringWidth(line));
      Insets insets = getInsets();
      setSize(Math.min(width, 80 * fm.charWidth('n')) + insets.left + insets.right + 2, Short.MAX_VALUE);
    }
    return super.getPreferredSize();
  }

  public DMTextArea(boolean lineWrap, boolean opaque)
  {
    super();
    setDefaults(lineWrap, opaque);
  }

  public DMTextArea(String text, boolean lineWrap, boolean opaque)
  {
    this(lineWrap, opaque);
    setText(text);
  }

  public DMTextArea(String text)
  {
    this(text, true, false);
    setEditable(false);
  }
}
