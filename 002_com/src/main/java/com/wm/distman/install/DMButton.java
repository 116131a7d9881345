/*
 * Swing button that takes the installer's default font in every constructor and can be given
 * keyboard focus neighbours. Unless the fallbackGUI command-line switch is "true", it sizes itself
 * from DeliteCustomPainter's preferred button size. getMinimumSize and getPreferredSize apply the
 * same width rules, so the two stay in step.
 */
package com.wm.distman.install;

import java.awt.Dimension;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;

public class DMButton extends JButton
{
  /**
   * Neighbours recorded by setFocusControl; the key handling itself is done by the DMKeyAdapter
   * registered there.
   */
  protected JComponent nextFocus = null;
  protected JComponent prevFocus = null;
  private boolean managingFocus = false;

  protected void setDefaults()
  {
    DistManUtils.setDefaultFont(false, this);
  }

  public DMButton()
  {
    super();
    setDefaults();
  }

  public DMButton(Icon icon)
  {
    super(icon);
    setDefaults();
  }

  public DMButton(String text)
  {
    super(text);
    setDefaults();
  }

  public DMButton(String text, Icon icon)
  {
    super(text, icon);
    setDefaults();
  }

  public void setFocusControl(JComponent nextFocus, JComponent prevFocus)
  {
    this.nextFocus = nextFocus;
    this.prevFocus = prevFocus;
    this.managingFocus = true;
    this.addKeyListener(new DMKeyAdapter(nextFocus, prevFocus));
  }

  public boolean isManagingFocus()
  {
    return managingFocus;
  }

  public Dimension getMinimumSize()
  {
    Dimension ms = super.getMinimumSize();

    // Any switch value other than "true", including an absent switch, applies the custom sizing;
    // with fallbackGUI=true the Swing minimum is returned unchanged.
    if( ! "true".equals(DistMan.installerAccess.getCommandLineArgs().getSwitch("fallbackGUI")) )
    {
      Dimension ps = DeliteCustomPainter.getButtonPreferredSize();

      if( ps != null )
      {
        ms.width = Math.max(ms.width, (int) ps.getWidth());
      }
      else
      {
        ms.width = Math.max(ms.width, 75);
      }

      Icon icon = this.getIcon();
      if( icon != null )
      {
        // An icon's width replaces the width worked out above, even when it is smaller than the
        // painter width or the 75-pixel floor.
        ms.width = icon.getIconWidth();
      }
    }

    return ms;
  }

  public Dimension getPreferredSize()
  {
    Dimension ps = super.getPreferredSize();

    if( ! "true".equals(DistMan.installerAccess.getCommandLineArgs().getSwitch("fallbackGUI")) )
    {
      Dimension newps = DeliteCustomPainter.getButtonPreferredSize();

      if( newps != null )
      {
        ps.width = Math.max(ps.width, (int) newps.getWidth());
        ps.height = (int) newps.getHeight();
      }
      else
      {
        ps.width = Math.max(ps.width, 75);
        // With no painter size, the height is capped rather than raised: a 48-pixel preferred
        // height becomes 40, while 30 stays 30.
        ps.height = Math.min(ps.height, 40);
      }

      Icon icon = this.getIcon();
      if( icon != null )
      {
        ps.width = icon.getIconWidth();
      }
    }

    return ps;
  }
}
