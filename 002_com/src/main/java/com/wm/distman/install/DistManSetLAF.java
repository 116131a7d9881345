package com.wm.distman.install;

import java.awt.Color;

import javax.swing.UIManager;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.DimensionUIResource;
import javax.swing.plaf.synth.SynthLookAndFeel;

/**
 * Sets the installer's look and feel: the Delite colours read by the Delite
 * UI classes and DeliteCustomPainter, and the Delite UI delegates on top of
 * the Nimbus (Synth) look and feel. With -fallbackGUI true only the plain
 * cross platform look and feel is used.
 */
public class DistManSetLAF
{
  // DeliteButtonUI paints the button text and so stays off the buttons
  // that have none (file chooser, arrows); DMButton sizes itself the Delite way
  private static final String[][] DELITE_UIS = {
    { "TextFieldUI", "DeliteTextFieldUI" },
    { "PasswordFieldUI", "DelitePasswordFieldUI" },
    { "MenuUI", "DeliteMenuUI" },
    { "MenuItemUI", "DeliteMenuItemUI" },
    { "RadioButtonMenuItemUI", "DeliteRadioButtonMenuItemUI" },
    { "PopupMenuUI", "DelitePopupMenuUI" }
  };

  public static void setLookAndFeel()
  {
    boolean fallback = DistMan.installerAccess != null
      && DistMan.installerAccess.getCommandLineArgs() != null
      && "true".equals(DistMan.installerAccess.getCommandLineArgs().getSwitch("fallbackGUI"));

    try
    {
      if (!fallback && setSynthLookAndFeel())
      {
        DebugLog.println("DMSLAF> Delite look and feel set");
      }
      else
      {
        UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
        DebugLog.println("DMSLAF> fallback look and feel set");
      }
    }
    catch (Exception e)
    {
      ClientLog.warning("DMSLAF> cannot set the look and feel: ", e.toString());
    }
    setDeliteDefaults();
  }

  private static boolean setSynthLookAndFeel() throws Exception
  {
    UIManager.LookAndFeelInfo[] lafs = UIManager.getInstalledLookAndFeels();
    for (int i = 0; i < lafs.length; i++)
    {
      if (!"Nimbus".equals(lafs[i].getName()))
        continue;

      // the Delite panels are white, and so are the texts Nimbus paints on them
      UIManager.put("control", new ColorUIResource(Color.WHITE));
      UIManager.setLookAndFeel(lafs[i].getClassName());
      if (!(UIManager.getLookAndFeel() instanceof SynthLookAndFeel))
        return false;

      SynthLookAndFeel.setStyleFactory(new InstallerStyleFactory(SynthLookAndFeel.getStyleFactory()));
      for (int j = 0; j < DELITE_UIS.length; j++)
      {
        String uiClass = DistManSetLAF.class.getPackage().getName() + "." + DELITE_UIS[j][1];
        UIManager.put(DELITE_UIS[j][0], uiClass);
      }
      return true;
    }
    return false;
  }

  /** The colours and sizes of the Delite theme. */
  static void setDeliteDefaults()
  {
    Color blue = new Color(23, 118, 191);
    Color darkBlue = new Color(20, 106, 159);
    putColor("Delite.defaultBackground", blue);
    putColor("Delite.defaultForeground", Color.WHITE);
    putColor("Delite.disabledBackground", new Color(204, 204, 204));
    putColor("Delite.disabledForeground", new Color(128, 128, 128));
    putColor("Delite.focusedBackground", Color.WHITE);
    putColor("Delite.focusedForeground", darkBlue);
    putColor("Delite.mouseoverBackground", darkBlue);
    putColor("Delite.mouseoverForeground", Color.WHITE);
    putColor("Delite.pressedBackground", new Color(14, 80, 128));
    putColor("Delite.pressedForeground", Color.WHITE);
    putColor("Delite.globalBackground", Color.WHITE);
    putColor("Delite.globalForegroundEnabled", new Color(153, 153, 153));
    putColor("Delite.globalForegroundDisabled", new Color(204, 204, 204));
    putColor("Delite.comboEnabledBackground", Color.WHITE);
    putColor("Delite.comboFocusedBackground", new Color(224, 238, 249));
    putColor("Delite.comboDisabledBackground", new Color(238, 238, 238));
    putColor("default_focused_foreground", darkBlue);
    putColor("default_focused_background", Color.WHITE);
    UIManager.put("Delite.buttonPreferredSize",
      new DimensionUIResource(DeliteButtonUI.BUTTON_WIDTH, DeliteButtonUI.BUTTON_HEIGHT));
  }

  private static void putColor(String key, Color color)
  {
    UIManager.put(key, new ColorUIResource(color));
  }
}
