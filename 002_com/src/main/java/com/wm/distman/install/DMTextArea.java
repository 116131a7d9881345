package com.wm.distman.install;

import com.wm.g11n.text.LineBreakTextArea;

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
    DistManUtils.setDefaultFont(false, this);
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
