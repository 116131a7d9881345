/*
 * A JOptionPane with the installer's default font that wraps message strings at 80 characters. Its
 * static helpers build a pane, show it in a modal dialog, dispose the dialog and map the chosen
 * value back to an int.
 */
package com.wm.distman.install;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * JOptionPane dialogs in the installer's default font, long messages wrapped.
 */
public class DMOptionPane extends JOptionPane
{
    public DMOptionPane(Object message, int messageType, int optionType, Icon icon, Object[] options, Object initialValue)
    {
        super(message, messageType, optionType, icon, options, initialValue);
        DistManUtils.setDefaultFont(false, this);
    }

    public int getMaxCharactersPerLineCount()
    {
        // JOptionPane breaks string messages into lines of at most this many characters.
        return 80;
    }

    public static int showConfirmDialog(Component parent, Object message, String title, int optionType)
    {
        return showOptionDialog(parent, message, title, optionType, QUESTION_MESSAGE, null, null, null);
    }

    /** as JOptionPane.showOptionDialog: the index of the chosen option, or the option type's value */
    public static int showOptionDialog(Component parent, Object message, String title, int optionType,
        int messageType, Icon icon, Object[] options, Object initialValue)
    {
        DMOptionPane pane = new DMOptionPane(message, messageType, optionType, icon, options, initialValue);
        pane.setInitialValue(initialValue);
        // The pane follows the orientation of the parent, or of the shared root frame when there
        // is no parent.
        pane.setComponentOrientation((parent == null ? getRootFrame() : parent).getComponentOrientation());
        JDialog dialog = pane.createDialog(parent, title);
        // Called after createDialog and before the dialog is shown, so the initial option receives
        // the focus.
        pane.selectInitialValue();
        // Blocks until the modal dialog is closed.
        dialog.setVisible(true);
        dialog.dispose();

        Object selected = pane.getValue();
        // The pane's value is null when the window is closed without a choice.
        if (selected == null)
            return CLOSED_OPTION;
        if (options == null)
            return selected instanceof Integer ? ((Integer) selected).intValue() : CLOSED_OPTION;
        // Example: with options {"Yes","No"}, choosing "No" returns 1. A value matching no option
        // returns CLOSED_OPTION.
        for (int i = 0; i < options.length; i++) {
            if (options[i].equals(selected))
                return i;
        }
        return CLOSED_OPTION;
    }
}
