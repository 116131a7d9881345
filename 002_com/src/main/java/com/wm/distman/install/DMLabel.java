package com.wm.distman.install;

import com.wm.g11n.text.LineBreakTextArea;

/**
 * A read-only text that wraps at word boundaries, used wherever the installer
 * shows text that may be longer than one line.
 */
public class DMLabel extends LineBreakTextArea
{
  protected void setDefaults()
  {
    setEditable(false);
    setLineWrap(true);
    setWrapStyleWord(true);
    setOpaque(false);
    setBorder(null);
    DistManUtils.setDefaultFont(false, this);
  }

  public DMLabel()
  {
    super();
    setDefaults();
  }

  public DMLabel(String text)
  {
    super();
    setDefaults();
    setText(text);
  }
}
