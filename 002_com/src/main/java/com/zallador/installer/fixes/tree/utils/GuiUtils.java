package com.zallador.installer.fixes.tree.utils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;

public final class GuiUtils {

    /** the Delite look and feel default background */
    public static final Color DEFAULT_DELITE_COLOR = new Color(23, 118, 191);

    public static final Color DEFAULT_WHITE_COLOR = Color.WHITE;

    private GuiUtils() {}

    public static void setCertainButtonSize(JButton button, Dimension size) {
        button.setSize(size);
        button.setMinimumSize(size);
        button.setPreferredSize(size);
        button.setMaximumSize(size);
    }

    /**
     * Shows a file chooser.
     *
     * @param startPath file or directory selected at first, may be null
     * @param title title of the dialog
     * @param approveToolTip tool tip of the approve button
     * @param approveText text of the approve button
     * @param selectionMode one of the JFileChooser selection modes
     * @param parent parent of the dialog, may be null
     * @return the absolute path chosen, or null when the dialog was cancelled
     */
    public static String launchFileChooserDialog(String startPath, String title, String approveToolTip, String approveText,
            int selectionMode, Component parent) {
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle(title);
        chooser.setApproveButtonToolTipText(approveToolTip);
        chooser.setFileSelectionMode(selectionMode);
        if (startPath != null) {
            File start = new File(startPath);
            if (start.isDirectory()) {
                chooser.setCurrentDirectory(start);
            } else {
                chooser.setSelectedFile(start);
            }
        }
        if (chooser.showDialog(parent, approveText) != JFileChooser.APPROVE_OPTION) {
            return null;
        }
        return chooser.getSelectedFile().getAbsolutePath();
    }
}
