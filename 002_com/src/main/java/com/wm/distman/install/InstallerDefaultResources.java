/*
 * Each getter reads its key through fetch and converts the value with a DistManUtils generator.
 * Colours fall back to a look-and-feel value and are looked up on every call. Only the default
 * font is cached.
 */
package com.wm.distman.install;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.UIManager;

/**
 * Fonts, colours, insets and dimensions of the installer GUI, read from the client
 * messages (DistManUtils.generate*Resource formats: "name,p|b|i,size", "r,g,b",
 * "top,left,bottom,right", "width,height").  The defaults come from the keys
 * DistMan.defaultFont, DistMan.bannerForeground, DistMan.bannerBackground,
 * DistMan.taskListForeground and DistMan.taskListActiveForeground; without them from the
 * look and feel.
 */
public class InstallerDefaultResources
{
    private static Font defaultFont;

    public static Font fetchFont(String key)
    {
        String value = fetch(key);
        return value == null ? null : DistManUtils.generateFontResource(value, false);
    }

    public static Insets fetchInsets(String key)
    {
        // Unlike fetchFont and fetchColor, a missing key is passed on as null with the flag true,
        // so DistManUtils decides the result for it.
        return DistManUtils.generateInsetsResource(fetch(key), true);
    }

    public static Dimension fetchDimension(String key)
    {
        return DistManUtils.generateDimensionResource(fetch(key), true);
    }

    private static Color fetchColor(String key, String uiKey)
    {
        String value = fetch(key);
        Color color = value == null ? null : DistManUtils.generateColorResource(value, false);
        // A missing key, or a value that yields no colour, falls back to the look-and-feel colour
        // under uiKey, e.g. Panel.background for the banner background.
        return color != null ? color : UIManager.getColor(uiKey);
    }

    /**
     * Synchronized so racing threads look the font up once. If both sources give null, defaultFont
     * stays null and the lookup is repeated on the next call.
     */
    public static synchronized Font getDefaultFont()
    {
        if (defaultFont == null) {
            defaultFont = fetchFont("DistMan.defaultFont");
            if (defaultFont == null)
                defaultFont = UIManager.getFont("Label.font");
        }
        return defaultFont;
    }

    public static Font getDefaultBoldFont()
    {
        Font font = getDefaultFont();
        // Each call derives a new font from the cached one; a null default font gives null here
        // too.
        return font == null ? null : font.deriveFont(Font.BOLD);
    }

    public static Font getDefaultItalicFont()
    {
        Font font = getDefaultFont();
        return font == null ? null : font.deriveFont(Font.ITALIC);
    }

    public static Color getBannerForeground() { return fetchColor("DistMan.bannerForeground", "Label.foreground"); }

    public static Color getBannerBackground() { return fetchColor("DistMan.bannerBackground", "Panel.background"); }

    public static Color getTaskListForeground() { return fetchColor("DistMan.taskListForeground", "Label.foreground"); }

    public static Color getTaskListActiveForeground() { return fetchColor("DistMan.taskListActiveForeground", "Label.foreground"); }

    /** the value of the key in the client messages, null if it has none */
    private static String fetch(String key)
    {
        ResourceBundle rb = DistMan.installerAccess == null ? null : DistMan.installerAccess.getClientResourceBundle();
        if (rb == null)
            return null;
        // A bundle without the key throws MissingResourceException, which is logged and mapped to
        // null, just like a missing bundle.
        try {
            return rb.getString(key);
        } catch (MissingResourceException mre) {
            ClientLog.println(false, new String[] {"IDR> no value for ", key});
            return null;
        }
    }
}
