/*
 * Shows the installer's message, confirm, retry/cancel and input dialogs on top of JOptionPane,
 * and turns each into a Console query instead when the installer runs in console mode. The static
 * helpers build an instance, fill its property table with keys such as style, mType, oType,
 * options, title, icon, size, timeout and input, then call display. display runs displayInternal
 * on the event dispatch thread, blocking the caller through invokeAndWait when needed.
 * displayInternal builds a second instance as the visible option pane, wraps it in a JDialog, adds
 * mnemonics, size, timer and focus, shows it, and processResult turns the pane's value into an int
 * or writes the typed text back under "input".
 */
package com.wm.distman.install;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.im.InputContext;
import java.lang.reflect.InvocationTargetException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;

/**
 * An instance made with a message constructor carries the settings and the JDialog but is never
 * shown itself; displayInternal builds a separate instance through the type/option constructors,
 * and that one is the visible pane.
 */
public class DistManDialog extends JOptionPane
{

// Constants

    public static final int CANCEL_OPTION = 2;
    /**
     * Returned by processResult only when oType is "retry_cancel"; retryCancelDialog uses custom
     * options instead, so it gets the indices 0 or 1, or -1 when the window is closed.
     */
    public static final int RETRY_OPTION = 3;

// Fields

    private static String[] texts;
    private static int[] mnemonics;

    /**
     * May be replaced in setupDMTextAreaMessage, where a DMTextArea is wrapped in a JScrollPane
     * before the visible pane is built from this field.
     */
    private Object message;
    private JDialog dialog;
    /**
     * Only the two message constructors create this table. Instances from the type/option
     * constructors leave it null and serve only as the shown pane, so their prop accessors must
     * not be called.
     */
    private Hashtable props;
    /**
     * When null, setupParent falls back to the first application frame as the dialog owner.
     */
    private Component parent;
    private String size;
    private String resize;
    private DialogTimer dialogTimer;
    /**
     * Written on the event dispatch thread by the runnable in display and read after invokeAndWait
     * returns. It is reset to 0 first, so a run that throws returns 0.
     */
    private int retIntVal;

// Constructors

    public DistManDialog(Object message){
        this.message = DistManGUIUtils.adjustMessage(message);
        props = new Hashtable();
    }

    public DistManDialog(Object message, Component parent){
        this.message = DistManGUIUtils.adjustMessage(message);
        this.parent = parent;
        props = new Hashtable();
    }

    public DistManDialog(Object message, int typeInt, int optionInt){
        super( DistManGUIUtils.adjustMessage( message), typeInt, optionInt);
    }

    public DistManDialog(Object message, int typeInt, int optionInt, Icon icon){
        super( DistManGUIUtils.adjustMessage( message), typeInt, optionInt, icon);
    }

// Methods

    public void setProp(String key, Object val){
        props.put(key, val);
    }

    public void setProp(String key, Object[] val){
        props.put(key, val);
    }

    public void setProp(String key, int val){
        // The int is autoboxed to an Integer, which is the type getIntProp casts back to.
        props.put(key, val);
    }

    public Object getProp(String key){
        return props.get(key);
    }

    public Object[] getArrayProp(String key){
        return (Object[]) props.get(key);
    }

    public int getIntProp(String key){
        // Throws NullPointerException when the key is absent and ClassCastException when the
        // stored value is not an Integer.
        return ((Integer) props.get(key)).intValue();
    }

    public String getInputString(){
        // Holds the typed text after an input-style display, or null when the user gave no input,
        // since processResult removes the key in that case.
        return (String) props.get("input");
    }

    public static void warningMessage(Object message){
        // Each warning, error, information, question and plain helper only fixes the message-type
        // string and forwards to the six-argument genericMessage.
        genericMessage(message, "warning");
    }

    public static void warningMessage(Component parent, Object message){
        genericMessage(parent, message, "warning");
    }

    public static void warningMessage(Component parent, Object message, Hashtable settings){
        genericMessage(parent, message, "warning", settings);
    }

    public static void errorMessage(Object message){
        genericMessage(message, "error");
    }

    public static void errorMessage(Component parent, Object message){
        genericMessage(parent, message, "error");
    }

    public static void errorMessage(Component parent, Object message, Hashtable settings){
        genericMessage(parent, message, "error", settings);
    }

    public static void informationMessage(Object message){
        genericMessage(message, "information");
    }

    public static void informationMessage(Component parent, Object message){
        genericMessage(parent, message, "information");
    }

    public static void informationMessage(Component parent, Object message, Hashtable settings){
        genericMessage(parent, message, "information", settings);
    }

    public static void questionMessage(Object message){
        genericMessage(message, "question");
    }

    public static void questionMessage(Component parent, Object message){
        genericMessage(parent, message, "question");
    }

    public static void questionMessage(Component parent, Object message, Hashtable settings){
        genericMessage(parent, message, "question", settings);
    }

    public static void plainMessage(Object message){
        genericMessage(message, "plain");
    }

    public static void plainMessage(Component parent, Object message){
        genericMessage(parent, message, "plain");
    }

    public static void plainMessage(Component parent, Object message, Hashtable settings){
        genericMessage(parent, message, "plain", settings);
    }

    public static void genericMessage(Object message, String messageType){
        genericMessage(null, message, messageType);
    }

    public static void genericMessage(Component parent, Object message, String messageType){
        genericMessage(parent, message, messageType, null);
    }

    public static void genericMessage(Component parent, Object message, String messageType, Hashtable settings){
	genericMessage(parent, message, null, messageType, null, settings);
    }

    public static void genericMessage(Component parent, Object message, String title, String messageType, Icon icon, Hashtable settings ){
	if( DistMan.installerAccess.isConsoleInstall()){
	    // In console mode the message must be a String; any other type throws ClassCastException
	    // here, and none of the GUI settings are used.
	    Console.OkQuery( (String) message);
	    return;
	}

	DistManDialog dmd = null;
	if (parent == null){
	    dmd = new DistManDialog(message);
	}
	else{
	    dmd = new DistManDialog(message, parent);
	}
	if (settings != null){
	    // Settings are merged first, so the explicit title and icon set below replace settings
	    // entries with the same keys.
	    dmd.mergeIntoHash(settings);
	}
	if( title != null){
	    dmd.setProp( "title", title);
	}
	if (icon != null){
	    dmd.setProp("icon", icon);
	}
	else if (messageType != null && !"true".equals(DistMan.installerAccess.getCommandLineArgs().getSwitch("fallbackGUI"))){
	    if (messageType.equalsIgnoreCase("information")){
		dmd.setProp( "icon", DistManGUIUtils.loadImage( DistManDialog.class.getClassLoader(), "/com/wm/distman/install/images/icon-info.png"));
	    }
	    else if (messageType.equalsIgnoreCase("warning")){
		dmd.setProp("icon", DistManGUIUtils.loadImage( DistManDialog.class.getClassLoader(),"/com/wm/distman/install/images/icon-warning.png"));
	    }
	    else if (messageType.equalsIgnoreCase("error")){
		dmd.setProp("icon", DistManGUIUtils.loadImage( DistManDialog.class.getClassLoader(), "/com/wm/distman/install/images/icon-error.png"));
	    }
	}
	// Written after the merge, so "mType" and "style" entries in settings never take effect for
	// message dialogs; the return value of display is dropped because message style always yields
	// 0.
	dmd.setProp("mType", messageType);
	dmd.setProp("style", "message");
	dmd.display(true);
    }

    public static int confirmDialog(Object message){
        return confirmDialog(null, message);
    }

    public static int confirmDialog(Component parentComponent, Object message){
        // "default" maps to oType -1 in extractOptionType, which gives the pane JOptionPane's
        // single-button default option set.
        return confirmDialog(parentComponent, message, "default");
    }

    public static int confirmDialog(Component parentComponent, Object message, Hashtable settings){
        return (confirmDialog(parentComponent, message, "default", settings));
    }

    public static int confirmDialog(Object message, String option){
        return confirmDialog(null, message, option);
    }

    public static int confirmDialog(Component parentComponent, Object message, String option){
        return confirmDialog(parentComponent, message, option, null, null, null);
    }

    public static int confirmDialog(Component parentComponent, Object message, String option, Hashtable settings){
        return confirmDialog(parentComponent, message, option, null, null, settings);
    }

    public static int confirmDialog(Object message, Object[] options, Object initialValue){
        return confirmDialog(null, message, options, initialValue);
    }

    public static int confirmDialog(Object message, Object[] options, Object initialValue, Hashtable settings){
        return confirmDialog(null, message, options, initialValue, settings);
    }

    public static int confirmDialog(Component parentComponent, Object message, Object[] options, Object initialValue){
        return confirmDialog(parentComponent, message, null, options, initialValue, null);
    }

    public static int confirmDialog(Component parentComponent, Object message, Object[] options, Object initialValue, Hashtable settings){
        return confirmDialog(parentComponent, message, null, options, initialValue, settings);
    }

    public static int confirmDialog(Component parentComponent, Object message, Object option, Object[] options, Object initialValue, Hashtable settings){
	if( DistMan.installerAccess.isConsoleInstall()){
	    if( options == null){
		// With no options array, option must be non-null here or equals throws. A console answer
		// of 0 becomes 1 and anything else becomes 0. For yes_no_cancel, 0 becomes 1, 1 becomes 0
		// and any other value becomes 2. Every other option string returns 0.
		if( option.equals( "yes_no")){
		    int responseInt = Console.YesNoQuery( (String) message, 1);
		    if( responseInt == 0) return 1;
		    return 0;
		}
		else if( option.equals( "yes_no_cancel")){
		    int responseInt = Console.YesNoExitQuery( (String) message, 1);
		    if( responseInt == 0) return 1;
		    if( responseInt == 1) return 0;
		    else return 2;
		}
		else return 0;
	    }
	    else{
		// Custom console choices need the message, every option and the initial value to be
		// Strings, because they are handed to Console.ListQuery as text.
		if( !(options instanceof String[]) || !(initialValue instanceof String) || !(message instanceof String)){
		    DebugLog.println( "DMD> confirmDialog wrong types of args in console mode (must be Strings)\n");
		    return 0;
		}

		String initialString = (String) initialValue;
		Vector v = new Vector();
		DebugLog.println( "DMD> number of options: "+options.length);
		for( int i=0;i < options.length;i++){
		    DebugLog.println( "DMD> option "+i+" : "+options[i]);
		    v.add( options[i]);
		}

		// The same vector serves as both arguments. The answer is the index of the first option
		// equal to the response. With no match, control leaves the console branch and runs the GUI
		// setup below, where display returns 0 at once in console mode.
		String response = Console.ListQuery( (String) message, "", initialString, v, v, true);
		for( int i=0;i < options.length;i++){
		    if( response.equals( options[i]))
			return i;
		}
	    }
	}
	DistManDialog dmd = null;
        if (parentComponent == null){
            dmd = new DistManDialog(message);
        }
        else{
            dmd = new DistManDialog(message, parentComponent);
        }
        if (settings != null){
            dmd.mergeIntoHash(settings);
        }
        if (initialValue != null){
            // setupButtonFocus reads this either as an Integer index or as a value to look up in
            // the options array.
            dmd.setProp("initialValue", initialValue);
        }
        if (options != null){
            DebugLog.println("DMD> custom options (oType custom))");
            // "custom" falls through to -1 in extractOptionType, so the buttons come only from the
            // options array that extractOptions puts on the pane.
            dmd.setProp("oType", "custom");
            dmd.setProp("options", options);
        }
        else{
            DebugLog.println("DMD> oType is " + option);
            // Confirm style needs a non-null oType, because extractOptions and processResult call
            // equals on it.
            dmd.setProp("oType", option);
        }
        dmd.setProp("style", "confirm");
        // The result is -1 when the window is closed, the chosen index for custom options,
        // RETRY_OPTION or CANCEL_OPTION for retry_cancel, or JOptionPane's own Integer value for
        // the named option types.
        int response = dmd.display(true);
        return response;
    }

    public static int retryCancelDialog(Object message){
        return retryCancelDialog(null, message);
    }

    public static int retryCancelDialog(Component parent, Object message){
	if( DistMan.installerAccess.isConsoleInstall()){
	    // A non-String message returns 1 without asking. A console result of 3 maps to 0 and
	    // anything else to 1, so, like the GUI path's indices, the answer is 0 or 1.
	    if( !(message instanceof String)) return 1;
	    int response =  Console.RetryCancelQuery( (String) message, 3);
	    if( response == 3) return 0;
	    return 1;
	}

        // Retry is option 0 and also the initial value, so it gets the focus and a chosen Retry
        // returns 0.
        String[] options = {msg("DistMan.retryButton"), msg("DistMan.cancelButton")};
	return confirmDialog( message, options, options[0]);
    }

    public static String inputDialog(Object message){
        return inputDialog(null, message);
    }

    public static String inputDialog(Component parentComponent, Object message){
        return inputDialog(parentComponent, message, (Hashtable) null);
    }

    public static String inputDialog(Component parentComponent, Object message, Hashtable settings){
        return inputDialog(parentComponent, message, null, settings);
    }

    public static String inputDialog(Component parentComponent, Object message, String initialValue){
        return inputDialog(parentComponent, message, initialValue, null);
    }

    public static String inputDialog(Component parentComponent, Object message, String initialValue, Hashtable settings){
	if( DistMan.installerAccess.isConsoleInstall()){
	    return Console.TextQuery( (String) message, null, initialValue);
	}
	DistManDialog dmd = null;
	if (parentComponent == null){
	    dmd = new DistManDialog(message);
	}
	else{
	    dmd = new DistManDialog(message, parentComponent);
	}
	// Set before the merge, unlike in genericMessage, so a settings entry can replace the
	// "question" type here.
	dmd.setProp("mType", "question");
	if (settings != null){
	    dmd.mergeIntoHash(settings);
	}
	if (initialValue != null){
	    // Stored under "input" so that extractOptions passes it to the pane as the field's initial
	    // text.
	    dmd.setProp("input", initialValue);
	}
	dmd.setProp("style", "input");
	dmd.display(true);
	// The same key is overwritten or removed by processResult, so this is the entered text, or
	// null when the dialog was cancelled or closed.
	return (String) dmd.getProp("input");
    }

    public int display(){
        return display(true);
    }

    public int display( final boolean autoDispose){
	if( DistMan.installerAccess.isConsoleInstall()){
	    // Console mode never shows a window, so every GUI caller receives 0 here.
	    return 0;
	}

	final boolean auto = autoDispose;
	if (SwingUtilities.isEventDispatchThread()){
	    // On the event dispatch thread the dialog is shown directly; calling invokeAndWait from
	    // that thread would throw.
	    return displayInternal(auto);
	}
	else{
	    retIntVal = 0;
	    try{
		    Runnable r =
			    new Runnable(){
				    @Override
				    public void run(){
					    try{
						    retIntVal = displayInternal(auto);
					    }catch(NullPointerException npe){
						    DebugLog.println("DMD> NPE: " + npe.toString());
						    Cleanup.printStackTrace( npe);
					    }
				    }
			    };
		    // Blocks the calling thread until displayInternal returns, that is until the modal
		    // dialog is closed. An exception other than the NullPointerException caught inside
		    // arrives wrapped in InvocationTargetException.
		    EventQueue.invokeAndWait(r);
	    }catch(InterruptedException ie){
		    DebugLog.println("DMD> display dialog InterruptedException: " + ie.getMessage());
		    Cleanup.printStackTrace( ie);
	    }catch(InvocationTargetException ite){
		    DebugLog.println("DMD> display dialog InvocationTargetException: " + ite.getMessage());
		    Cleanup.printStackTrace( ite);
	    }
	    return retIntVal;
	}
    }

    public int displayInternal(boolean autoDispose){
        // Each mnemonic message must be non-empty, or charAt(0) throws; only the first character
        // is used.
        if (texts == null){
	    texts = new String[]{
		msg("DistMan.yesButton"),
		msg("DistMan.noButton"),
		msg("DistMan.OKButton"),
		msg("DistMan.cancelButton"),
		msg("DistMan.retryButton"),
		msg("DistMan.ignoreButton")
	    };
        }

        if (mnemonics == null){
	    mnemonics = new int[]{
		msg("DistMan.yesButtonMnemonic").charAt(0),
		msg("DistMan.noButtonMnemonic").charAt(0),
		msg("DistMan.OKButtonMnemonic").charAt(0),
		msg("DistMan.cancelButtonMnemonic").charAt(0),
		msg("DistMan.retryButtonMnemonic").charAt(0),
		msg("DistMan.ignoreButtonMnemonic").charAt(0)
	    };
        }

        DebugLog.debug(DebugLog.SEVERITY_INTERNAL, "DMD> displayInternal");

        // setup the parent for the dialog
        setupParent();
        int typeInt = extractMessageType();
        String oType = (String) getProp("oType");
        int optionInt = extractOptionType(oType);
        String style = (String) getProp("style");
        // The order of these two checks matters: a DMTextArea is first wrapped into a JScrollPane,
        // which the second check then size-caps. Both must run before the pane is built, because
        // the pane takes message from this field.
        if (message instanceof DMTextArea){
            setupDMTextAreaMessage();
        }
        if (message instanceof JScrollPane){
            setupScrollPaneMessageSize((JScrollPane)message);
        }

        // instantiate the dialog
        DistManDialog pane = instantiateDistManDialog(typeInt, optionInt);

        // create the dialog
        dialog = pane.createDialog( parent, extractTitle());

	// add the mnemonics
	addMnemonicsToButtons( dialog, texts, mnemonics);

        // configure the size
        configureSize();

        // The timer starts before setVisible, so its count includes the time until the dialog
        // appears.
        configureTimer();

        Object[] options = extractOptions(pane, style, oType);

        DebugLog.debug(DebugLog.SEVERITY_INTERNAL, "DMD> display dialog");
        if (style.equals("confirm")){
            setupButtonFocus();
        }
        if (parent != null){
            dialog.setLocationRelativeTo(parent);
        }

        // pack the dialog
        dialog.pack();

	DistManGUIUtils.labelComponentTree( dialog, null);
	DistManGUIUtils.debugComponentTree( dialog);

        // The dialog from createDialog is modal, so this call returns only after it closes, and
        // the pane's value can then be read.
        dialog.setVisible(true);

        return processResult(pane, style, oType, options);
    }

    private String extractTitle(){
        String titleProp = (String) getProp("title");
        if (titleProp != null){
            return titleProp;
        }
        // An explicit "title" wins. Otherwise the uninstall title is used only when
        // installerAccess exists and reports a non-installer run; every other case, including a
        // null installerAccess, gets the install title.
        if (DistMan.installerAccess != null && !DistMan.installerAccess.isInstaller()){
            return msg("DistMan.uninstallMainTitle");
        }
        else{
            return msg("DistMan.installMainTitle");
        }
    }

    private void setupParent(){
        // A "parent" entry only stops the fallback below and is not assigned to parent. With
        // neither set, the first frame from Frame.getFrames() becomes the owner, or null when the
        // application has no frames.
        Component parentProp = (Component) getProp("parent");
        if (parentProp == null && parent == null){
            Frame[] tempFrame = Frame.getFrames();
            parent = tempFrame.length > 0 ? tempFrame[0] : null;
        }
    }

    private int extractMessageType(){
        String mType = (String) getProp("mType");
        if (mType == null || mType.equals("plain")){
            // -1 is JOptionPane.PLAIN_MESSAGE. The comparisons here are case-sensitive, so
            // "Warning" gets the warning icon in genericMessage but is shown as a plain message.
            return -1;
        }
        else if (mType.equals("error")){
            return ERROR_MESSAGE;
        }
        else if (mType.equals("information")){
            return INFORMATION_MESSAGE;
        }
        else if (mType.equals("warning")){
            return WARNING_MESSAGE;
        }
        else if (mType.equals("question")){
            return QUESTION_MESSAGE;
        }
        else{
            return -1;
        }
    }

    private int extractOptionType(String oType){
        if (oType == null || oType.equals("default")){
            // -1 is JOptionPane.DEFAULT_OPTION. "retry_cancel", "custom" and unknown names also
            // land here, and extractOptions later supplies their buttons.
            return -1;
        }
        else if (oType.equals("yes_no")){
            return YES_NO_OPTION;
        }
        else if (oType.equals("yes_no_cancel")){
            return YES_NO_CANCEL_OPTION;
        }
        else if (oType.equals("ok_cancel")){
            return OK_CANCEL_OPTION;
        }
        else{
            return -1;
        }
    }

    private void setupScrollPaneMessageSize(JScrollPane jSP){
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension portSize = jSP.getViewport().getViewSize();
        boolean addChangeListener = false;
        // The view is kept 100 pixels narrower and 150 pixels shorter than the screen. For
        // example, a 1000x300 view on a 1024x768 screen is capped to 924x300 and becomes the
        // preferred size, while a 600x300 view on that screen is left alone.
        if (portSize.width + 100 > screenSize.width){
            portSize.width = screenSize.width - 100;
            addChangeListener = true;
        }
        if (portSize.height + 150 > screenSize.height){
            portSize.height = screenSize.height - 150;
            addChangeListener = true;
        }
        if (addChangeListener){
            jSP.setPreferredSize( portSize );
            DebugLog.debug(DebugLog.SEVERITY_INTERNAL, "DMD> JScrollPane message size has been changed to: {0}", new String[]{portSize.toString()}, true);
        }
        JViewport jVP = jSP.getViewport();
        // The listener is added whether or not the size was capped.
        jVP.addChangeListener( new ScrollPaneResetListener() );
    }

    private void setupDMTextAreaMessage(){
        String wrap = (String) getProp("wrap");
        // Only the exact string "false" turns wrapping off; any other value or no value keeps the
        // text area's own setting.
        if (wrap != null && wrap.equals("false")){
            DebugLog.debug(DebugLog.SEVERITY_INTERNAL, "DMD> turning off line wrap for DMTextArea message.");
            ((DMTextArea)message).setLineWrap(false);
        }
        // 20 and 31 are the ScrollPaneConstants for a vertical bar as needed and no horizontal
        // bar, so unwrapped long lines are not scrollable sideways.
        message = new JScrollPane(((DMTextArea)message), 20, 31);
        DebugLog.debug(DebugLog.SEVERITY_INTERNAL, "DMD> message type has changed from DMTextArea to JScrollPane");
    }

    private DistManDialog instantiateDistManDialog(int typeInt, int optionInt){
        Icon icon = (Icon) getProp("icon");
        // The icon entry picks the constructor; without one, the look and feel supplies the icon
        // for the message type.
        if (icon == null){
            return new DistManDialog(message, typeInt, optionInt);
        }
        else{
            return new DistManDialog(message, typeInt, optionInt, icon);
        }
    }

    private void configureSize(){
        size = (String) getProp("size");
        // The size string may be a keyword, a percentage or "width,height"; see sizeToDimension.
        // An empty string leaves the size unchanged.
        if (size != null && !size.equals("")){
            Dimension sizeDim = sizeToDimension(size);
            DebugLog.debug(DebugLog.SEVERITY_INTERNAL, "DMD> setting dialog size to: " + sizeDim.toString());
            dialog.setSize(sizeDim);
        }
        boolean resizable = true;
        resize = (String) getProp("resize");
        // The dialog stays resizable unless "resize" is exactly "false".
        if (resize != null && resize.equals("false")){
            resizable = false;
        }
        DebugLog.debug(DebugLog.SEVERITY_INTERNAL, "DMD> set dialog resizability to: " + resizable);
        dialog.setResizable(resizable);
    }

    private void configureTimer(){
        // configure the timer
        String timeoutString = (String) getProp("timeout");
        if (timeoutString != null){
            DebugLog.debug(DebugLog.SEVERITY_INTERNAL, "DMD> dialog timeout string is " + timeoutString);
            // A missing, unparsable or zero timeout leaves dialogTimer unset. Any other value,
            // negative ones included, is handed to DialogTimer along with the dialog.
            int timeout = 0;
            try{
                timeout = Integer.parseInt(timeoutString);
            }
            catch (NumberFormatException nfe){
                DebugLog.debug(DebugLog.SEVERITY_ERROR, "DMD> dialog timeout '" + timeoutString + "' doesn't format to an integer: " + nfe.toString() + " dialog timer will not be set!");
            }
            if (timeout != 0){
                DebugLog.debug(DebugLog.SEVERITY_INFO, "DMD> dialog timeout set to " + timeout);
                dialogTimer = new DialogTimer(timeout, dialog);
                dialogTimer.start();
            }
        }
        else{
            DebugLog.debug(DebugLog.SEVERITY_INTERNAL, "DMD> dialog timeout is not set");
        }
    }

    /**
     * Returns the options array only for confirm style with retry_cancel or custom, and null
     * otherwise. processResult indexes this array only for those same two option types.
     */
    private Object[] extractOptions(DistManDialog pane, String style, String oType){
        Object[] options = null;
        if (style.equals("confirm")){
            if (oType.equals("retry_cancel")){
                DebugLog.debug(DebugLog.SEVERITY_INTERNAL, "DMD> dialog option type is retry_cancel");
                options = new Object[]{msg("DistMan.retryButton"), msg("DistMan.cancelButton")};
                pane.setOptions(options);
            }
            else if (oType.equals("custom")){
                DebugLog.debug(DebugLog.SEVERITY_INTERNAL, "DMD> dialog option type is custom");
                options = getArrayProp("options");
                pane.setOptions(options);
            }
        }
        else if (style.equals("input")){
            // Makes the pane show a text field; the initial text comes from the "input" property.
            pane.setWantsInput(true);
            String input = (String) getProp("input");
            if (input != null){
                pane.setInitialSelectionValue(input);
            }
        }
        return options;
    }

    private void setupButtonFocus(){
        // Defaults to the first button. An Integer initialValue is used as the index directly. Any
        // other value is matched against the "options" array, which exists only for custom
        // options, and stays 0 when nothing matches.
        int focusIndex = 0;
        Object initialValue = getProp("initialValue");
        if (initialValue != null){
            DebugLog.debug(DebugLog.SEVERITY_INTERNAL, "DMD> dialog button focus' initialValue is not null");
            if (initialValue instanceof Integer){
                focusIndex = ((Integer)initialValue).intValue();
                DebugLog.debug(DebugLog.SEVERITY_INTERNAL, "DMD> initialValue is Integer: " + focusIndex);
            }
            else{
                Object[] options = getArrayProp("options");
                if (options != null){
                    for (int i=0; i<options.length; i++){
                        if (options[i].equals(initialValue)){
                            DebugLog.debug(DebugLog.SEVERITY_INTERNAL, "DMD> initialValue matches options index {0} ({1})", new String[]{String.valueOf(i), initialValue.toString()}, true);
                            focusIndex = i;
                            break;
                        }
                    }
                }
            }
        }
        // The path string ends with the button index and is handed to grabChild to locate the
        // button inside the dialog's component tree.
        String focusGrabString = "0,1,0,0,1,"+String.valueOf(focusIndex);
        DebugLog.debug(DebugLog.SEVERITY_INTERNAL, "DMD> dialog button focus grabs " + focusGrabString);
        final Component focusComponent = DistManGUIUtils.grabChild(dialog, focusGrabString);
        if( focusComponent != null){
	    DistManGUIUtils.debugComponentTree( focusComponent);
	    final Component innerClassComponent = focusComponent;
	    // Focus is requested when the dialog is shown, because requestFocusInWindow has no effect
	    // on a window that is not yet visible.
	    ComponentAdapter ca = new ComponentAdapter(){
		    @Override
		    public void componentShown(ComponentEvent ce){
			    innerClassComponent.requestFocusInWindow();
		    }
	    };
	    dialog.addComponentListener(ca);
        }
    }

    private int processResult(DistManDialog pane, String style, String oType, Object[] options){
        if (style.equals("message")){
            return 0;
        }
        else if (style.equals("input")){
            String value = (String) pane.getInputValue();
            // An identity check against JOptionPane's sentinel, which the pane still holds when no
            // input was committed. The key is then removed so that the caller reads null.
            if (value == UNINITIALIZED_VALUE){
                props.remove("input");
            }
            else{
                setProp("input", value);
            }
            return 0;
        }
        else if (style.equals("confirm")){
            Object selectedValue = pane.getValue();
            // JOptionPane sets the value to null when the window is closed, which is reported as
            // -1.
            if (selectedValue == null){
                DebugLog.debug(DebugLog.SEVERITY_INTERNAL, "DMD> confirmation dialog, selectedValue for options type {0}: {1}", new String[]{oType, "close (X) button"}, true);
                return -1;
            }
            else{
                DebugLog.debug(DebugLog.SEVERITY_INTERNAL, "DMD> confirmation dialog, selectedValue for options type {0}: {1}", new String[]{oType, selectedValue.toString()}, true);
            }
            if (oType.equals("retry_cancel")){
                if (selectedValue.equals(options[0])){
                    DebugLog.debug(DebugLog.SEVERITY_INTERNAL, "DMD> returning RETRY_OPTION (3) for selectedValue");
                    return RETRY_OPTION;
                }
                else if (selectedValue.equals(options[1])){
                    DebugLog.debug(DebugLog.SEVERITY_INTERNAL, "DMD> returning CANCEL_OPTION (2) for selectedValue");
                    return CANCEL_OPTION;
                }
            }
            else if (oType.equals("custom")){
                // Custom options return the index of the first equal option; for options
                // {"A","B","C"}, clicking "B" returns 1.
                for (int i=0; i<options.length; i++){
                    if (options[i].equals(selectedValue)){
                        DebugLog.debug(DebugLog.SEVERITY_INTERNAL, "DMD> returning " + String.valueOf(i));
                        return i;
                    }
                }
            }
            // The named option types report JOptionPane's Integer results, such as 0 for Yes or
            // OK, which are passed through unchanged.
            if (selectedValue instanceof Integer){
                return ((Integer)selectedValue).intValue();
            }
            DebugLog.debug(DebugLog.SEVERITY_INTERNAL, "DMD> returning 0 as no processable result had been found!");
        }
        return 0;
    }

    /**
     * Releases nothing; the JDialog held in dialog stays as it is.
     */
    public void dispose(){
        // intentionally a no-op
    }

    public static String msg(String key){
	// Needs DistMan.installerAccess to be set, since the bundle comes from it.
	return DistManUtils.msg( DistMan.installerAccess.getClientResourceBundle(), key);
    }

    /**
     * mnemonic must be at least as long as text. When two labels are equal, the later index wins
     * because every match is applied in turn.
     */
    public void addMnemonicsToButtons(Component parentComponent, String[] text ,int[] mnemonic){

	Component[] component = getAllSubComponents( parentComponent);

	int count = component.length;
	for(int i=0;i<count;i++){
	    if( component[i] instanceof AbstractButton){
		AbstractButton b = (AbstractButton) component[i];
		String btnText = b.getText();
		// A button with no label is compared as the empty string, so it matches only an empty
		// label.
		if( btnText == null) btnText = "";

		int textCount = text.length;
		for( int j=0;j<textCount;j++){
		    if( btnText.equals( text[j])){
			b.setMnemonic( mnemonic[j]);
		    }
		}
	    }
	}
    }

    /**
     * The list is depth-first and in pre-order, and the root component passed in is not part of
     * it.
     */
    public Component[] getAllSubComponents(Component c){
	Vector v = new Vector();
	this.addSubComponentsToVector( c, v);

	int count = v.size();
	Component[] children = new Component[ count];
	for(int i=0;i<count;i++){
	    children[i] = (Component) v.elementAt(i);
	}
	v.removeAllElements();

	return children;
    }

    private void addSubComponentsToVector( Component c, Vector v){
	// A null component or a plain Component adds nothing, which ends the recursion.
	if( c == null) return;

	if( !( c instanceof Container)){
	    return;
	}

	Component[] children = ((Container) c).getComponents();
	for(int i=0;i<children.length;i++){
	    v.addElement( children[i]);
	    if( children[i] instanceof Container){
		this.addSubComponentsToVector( children[i], v);
	    }
	}
    }

    public static Dimension sizeToDimension(String size){
        if (size == null || size.equals("")){
            return null;
        }
        Toolkit tk = Toolkit.getDefaultToolkit();
        Dimension screenSize = tk.getScreenSize();
        // These defaults, 480 wide and 640 high, remain when the string is neither a percentage
        // nor a parsable pair; "foo" gives 480x640.
        int height = 640;
        int width = 480;
        if (size.equals("small")){
            size = "25%";
        }
        else if (size.equals("medium")){
            size = "50%";
        }
        else if (size.equals("large")){
            size = "75%";
        }
        // Assumes "%" is the last character, which is stripped. An unparsable number falls back to
        // 50. On a 1920x1080 screen, "medium" becomes "50%", and that gives 960x540.
        if (size.indexOf("%") != -1){
            size = size.substring(0, size.length() - 1);
            int sizeInt = 50;
            try{
                sizeInt = Integer.parseInt(size);
            }
            catch (NumberFormatException nfe){
                DebugLog.println("DMD> nfe on " + size + " : " + nfe.toString());
            }
            DebugLog.println("DMD> percent size is " + size);
            width = (int)((double)screenSize.width * (double)sizeInt / 100);
            height = (int)((double)screenSize.height * (double)sizeInt / 100);
        }
        // For "800,600" the width is 800 and the height 600. When the height fails to parse, the
        // width has already been set, and the height keeps its earlier value.
        if (size.indexOf(",") != -1){
            int whereComma = size.indexOf(",");
            try{
                String widthString = size.substring(0, whereComma);
                String heightString = size.substring(whereComma+1);
                DebugLog.println("DMD> w/h string is " + widthString + " , " + heightString);
                width = Integer.parseInt(widthString);
                height = Integer.parseInt(heightString);
            }
            catch (NumberFormatException nfe){
                DebugLog.println("DMD> nfe2 on " + size + " : " + nfe.toString());
            }
        }
        DebugLog.println("DMD> " + size + " translates to a size of W:" + width + " H:" + height);
        return new Dimension(width, height);
    }

    @Override
    public InputContext getInputContext(){
        // Forwards to the containing component, so the pane must already sit inside a container or
        // getParent() returns null and this throws.
        return getParent().getInputContext();
    }

    private void mergeIntoHash(Hashtable fromHash){
        if (fromHash == null){
            return;
        }
        Enumeration e = fromHash.keys();
        while (e.hasMoreElements()){
            Object key = e.nextElement();
            // Every entry is copied and replaces an existing value with the same key.
            props.put(key, fromHash.get(key));
        }
    }

}
