package com.wm.distman.install;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.text.JTextComponent;

/**
 * Modal installer messages with a console fallback. Each static call builds a new instance, shows
 * it and returns it or its result. The outcome is read back through getButtonsAction,
 * getButtonsIndex and getStatus.
 */
public class InstallerDialog implements ActionListener {

	private Rectangle screenSize;
	private JDialog dialog;
	private boolean isConsole;
	private Icon questionIcon;
	private Icon informationIcon;
	private Icon errorIcon;
	private Icon warningIcon;

	public final static int CLOSED_OPTION = -1;
	public final static int CUSTOM_BUTTON = 0;
	public final static int OK_BUTTON = 1;
	public final static int CANCEL_BUTTON = 2;
	public final static int RETRY_BUTTON = 3;
	public final static int YES_BUTTON = 4;
	public final static int NO_BUTTON = 5;

	public final static String PLAIN_MESSAGE = "plain";
	public final static String ERROR_MESSAGE = "error";
	public final static String INFORMATION_MESSAGE = "information";
	public final static String WARNING_MESSAGE = "warning";
	public final static String QUESTION_MESSAGE = "question";
	public final static String OPTION_MESSAGE = "option";
	private int userButtonAction;
	private int userButtonIndex;
	private int[] buttonTypes;
	private JButton[] buttons;
	private int status = CLOSED_OPTION;
	private JRadioButton[] radioButtons;
	private ResourceBundle rb;

	/**
	 * Constructor. Checks for console mode; in graphical mode reads the screen bounds and loads the icons.
	 */
	public InstallerDialog() {
		// -1 equals CLOSED_OPTION, so a dialog closed without a button reports that value.
		userButtonIndex = -1;
		userButtonAction = -1;
		// Console mode skips the screen bounds and icons, so screenSize and the icons stay null.
		if (DistMan.installerAccess.isConsoleInstall()) {
			isConsole = true;
			return;
		}
		isConsole = false;
		GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
		GraphicsDevice gd = ge.getDefaultScreenDevice();
		GraphicsConfiguration gc = gd.getDefaultConfiguration();
		screenSize = gc.getBounds();
		UIManager.getLookAndFeelDefaults();
		//load icons
		informationIcon = DistManGUIUtils.loadImage(InstallerDialog.class.getClassLoader(),
		                                            "/com/wm/distman/install/images/icon-info.png");
		// The question type shares the information icon.
		questionIcon = informationIcon;
		errorIcon = DistManGUIUtils.loadImage(InstallerDialog.class.getClassLoader(),
		                                      "/com/wm/distman/install/images/icon-error.png");
		warningIcon = DistManGUIUtils.loadImage(InstallerDialog.class.getClassLoader(),
		                                        "/com/wm/distman/install/images/icon-warning.png");
	}

/**
 * Methods for the various dialogs. Methods marked (CLIENT) are for use by the client.
 */

	////// String methods /////////// 

  /**
   * Displays a Plain Message dialog without title and using default parent. (CLIENT)
   */
	public static void displayMessage(String message) {
		genericMessage(message, PLAIN_MESSAGE, null, null);
	}

	/**
	* Displays a Plain Message dialog without title and using default parent. (CLIENT)
	*/
	public static void displayMessage(Component message) {
		genericMessage(message, PLAIN_MESSAGE, null, null);
	}

	/**
   * Displays a Plain Message dialog without title. (CLIENT)
   */
	public static void displayMessage(String message, Frame parent) {
		genericMessage(message, PLAIN_MESSAGE, parent, null);
	}

	/**
	* Displays a Plain Message dialog without title. (CLIENT)
	*/
	public static void displayMessage(Component message, Frame parent) {
		genericMessage(message, PLAIN_MESSAGE, parent, null);
	}

	/**
   * Displays a Plain Message dialog. (CLIENT)
   */
	public static InstallerDialog displayMessage(String message, Frame parent,
			Hashtable<String, Object> propHash) {
		return genericMessage(message, PLAIN_MESSAGE, parent, propHash);
	}

	/**
	* Displays a Plain Message dialog. (CLIENT)
	*/
	public static InstallerDialog displayMessage(Component message, Frame parent,
			Hashtable<String, Object> propHash) {
		return genericMessage(message, PLAIN_MESSAGE, parent, propHash);
	}

	/**
   * Displays a Plain Message dialog without title and using default parent. (CLIENT)
   */
	public static void displayMessage(String[] messages) {
		// The console joins the lines into one string; the GUI lists them in a scroll pane.
		if (DistMan.installerAccess.isConsoleInstall()) {
			displayMessage(DistManUtils.concat(true, messages));
		} else {
			displayMessage(StringListDialog.getStringListScrollPane(messages, null, true));
		}
	}

	/**
   * Displays a Plain Message dialog. (CLIENT)
   */
	public static InstallerDialog displayMessage(String[] messages, Frame parent,
			Hashtable<String, Object> propHash) {
		if (DistMan.installerAccess.isConsoleInstall()) {
			return displayMessage(DistManUtils.concat(true, messages), parent, propHash);
		} else {
			return displayMessage(StringListDialog.getStringListScrollPane(messages, null, true),
			                      parent, propHash);
		}
	}

	/**
   * Displays a Information Message dialog without title and using default parent. (CLIENT)
   */
	public static void informationMessage(String message) {
		genericMessage(message, INFORMATION_MESSAGE, null, null);
	}

	/**
	* Displays a Information Message dialog without title and using default parent. (CLIENT)
	*/
	public static void informationMessage(Component message) {
		genericMessage(message, INFORMATION_MESSAGE, null, null);
	}

	/**
   * Displays a Information Message dialog without title. (CLIENT)
   */
	public static void informationMessage(String message, Frame parent) {
		genericMessage(message, INFORMATION_MESSAGE, parent, null);
	}

	/**
	* Displays a Information Message dialog without title. (CLIENT)
	*/
	public static void informationMessage(Component message, Frame parent) {
		genericMessage(message, INFORMATION_MESSAGE, parent, null);
	}

	/**
   * Displays a Information Message dialog. (CLIENT)
   */
	public static InstallerDialog informationMessage(String message, Frame parent,
			Hashtable<String, Object> propHash) {
		return genericMessage(message, INFORMATION_MESSAGE, parent, propHash);
	}

	/**
	* Displays a Information Message dialog. (CLIENT)
	*/
	public static InstallerDialog informationMessage(Component message, Frame parent,
			Hashtable<String, Object> propHash) {
		return genericMessage(message, INFORMATION_MESSAGE, parent, propHash);
	}

	/**
   * Displays an Information Message dialog without title and using default parent. (CLIENT)
   */
	public static void informationMessage(String[] messages) {
		if (DistMan.installerAccess.isConsoleInstall()) {
			informationMessage(DistManUtils.concat(true, messages));
		} else {
			informationMessage(StringListDialog.getStringListScrollPane(messages, null, true));
		}
	}

	/**
   * Displays an Information Message dialog. (CLIENT)
   */
	public static InstallerDialog informationMessage(String[] messages, Frame parent,
			Hashtable<String, Object> propHash) {
		if (DistMan.installerAccess.isConsoleInstall()) {
			return informationMessage(DistManUtils.concat(true, messages), parent, propHash);
		} else {
			return informationMessage(
					StringListDialog.getStringListScrollPane(messages, null, true), parent,
					propHash);
		}
	}

	/**
   * Displays an Warning Message dialog without title and using default parent. (CLIENT)
   */
	public static void warningMessage(String message) {
		genericMessage(message, WARNING_MESSAGE, null, null);
	}

	/**
	* Displays an Warning Message dialog without title and using default parent. (CLIENT)
	*/
	public static void warningMessage(Component message) {
		genericMessage(message, WARNING_MESSAGE, null, null);
	}

	/**
   * Displays a warning Message dialog without title. (CLIENT)
   */
	public static void warningMessage(String message, Frame parent) {
		genericMessage(message, WARNING_MESSAGE, parent, null);
	}

	/**
	* Displays a warning Message dialog without title. (CLIENT)
	*/
	public static void warningMessage(Component message, Frame parent) {
		genericMessage(message, WARNING_MESSAGE, parent, null);
	}

	/**
   * Displays a Warning Message dialog. (CLIENT)
   */
	public static InstallerDialog warningMessage(String message, Frame parent,
			Hashtable<String, Object> propHash) {
		return genericMessage(message, WARNING_MESSAGE, parent, propHash);
	}

	/**
	* Displays a Warning Message dialog. (CLIENT)
	*/
	public static InstallerDialog warningMessage(Component message, Frame parent,
			Hashtable<String, Object> propHash) {
		return genericMessage(message, WARNING_MESSAGE, parent, propHash);
	}

	/**
   * Displays a Warning Message dialog without title and using default parent. (CLIENT)
   */
	public static void warningMessage(String[] messages) {
		if (DistMan.installerAccess.isConsoleInstall()) {
			warningMessage(DistManUtils.concat(true, messages));
		} else {
			warningMessage(StringListDialog.getStringListScrollPane(messages, null, true));
		}
	}

	/**
   * Displays a Warning Message dialog. (CLIENT)
   */
	public static InstallerDialog warningMessage(String[] messages, Frame parent,
			Hashtable<String, Object> propHash) {
		if (DistMan.installerAccess.isConsoleInstall()) {
			return warningMessage(DistManUtils.concat(true, messages), parent, propHash);
		} else {
			return warningMessage(StringListDialog.getStringListScrollPane(messages, null, true),
			                      parent, propHash);
		}
	}

	/**
   * Displays an Error Message dialog without title and using default parent. (CLIENT)
   */
	public static void errorMessage(String message) {
		genericMessage(message, ERROR_MESSAGE, null, null);
	}

	/**
	* Displays an Error Message dialog without title and using default parent. (CLIENT)
	*/
	public static void errorMessage(Component message) {
		genericMessage(message, ERROR_MESSAGE, null, null);
	}

	/**
   * Displays an Error Message dialog without title. (CLIENT)
   */
	public static void errorMessage(String message, Frame parent) {
		genericMessage(message, ERROR_MESSAGE, parent, null);
	}

	/**
	* Displays an Error Message dialog without title. (CLIENT)
	*/
	public static void errorMessage(Component message, Frame parent) {
		genericMessage(message, ERROR_MESSAGE, parent, null);
	}

	/**
   * Displays an Error Message dialog. (CLIENT)
   */
	public static InstallerDialog errorMessage(String message, Frame parent,
			Hashtable<String, Object> propHash) {
		return genericMessage(message, ERROR_MESSAGE, parent, propHash);
	}

	/**
	* Displays an Error Message dialog. (CLIENT)
	*/
	public static InstallerDialog errorMessage(Component message, Frame parent,
			Hashtable<String, Object> propHash) {
		return genericMessage(message, ERROR_MESSAGE, parent, propHash);
	}

	/**
   * Displays an Error Message dialog without title and using default parent. (CLIENT)
   */
	public static void errorMessage(String[] messages) {
		if (DistMan.installerAccess.isConsoleInstall()) {
			errorMessage(DistManUtils.concat(true, messages));
		} else {
			errorMessage(StringListDialog.getStringListScrollPane(messages, null, true));
		}
	}

	/**
   * Displays an Error Message dialog. (CLIENT)
   */
	public static InstallerDialog errorMessage(String[] messages, Frame parent,
			Hashtable<String, Object> propHash) {
		if (DistMan.installerAccess.isConsoleInstall()) {
			return errorMessage(DistManUtils.concat(true, messages), parent, propHash);
		} else {
			return errorMessage(StringListDialog.getStringListScrollPane(messages, null, true),
			                    parent, propHash);
		}
	}

	////// Button methods //////////////

	/**
   * Displays a dialog with Yes and No buttons. (CLIENT)
   * @return YES_BUTTON, NO_BUTTON or CLOSED_OPTION
   */
	public static int yesNoQuestion(String message) {
		return buttonsMessage(message, new int[] {YES_BUTTON, NO_BUTTON});
	}

	/**
   * Displays a dialog with Yes and No buttons
   */
	public static int yesNoQuestion(String[] messages) {
		int[] buttons = new int[] {YES_BUTTON, NO_BUTTON};
		if (DistMan.installerAccess.isConsoleInstall()) {
			return buttonsMessage(DistManUtils.concat(true, messages), buttons);
		} else {
			return buttonsMessage(StringListDialog.getStringListScrollPane(messages, null, true),
			                      buttons);
		}
	}

	/**
   * Displays a dialog with Yes and No and Cancel buttons
   */
	public static int yesNoCancelQuestion(String message) {
		return buttonsMessage(message, new int[] {YES_BUTTON, NO_BUTTON, CANCEL_BUTTON});
	}

	/**
   * Displays a dialog with Yes and No and Cancel buttons
   */
	public static int yesNoCancelQuestion(String[] messages) {
		int[] buttons = new int[] {YES_BUTTON, NO_BUTTON, CANCEL_BUTTON};
		if (DistMan.installerAccess.isConsoleInstall()) {
			return buttonsMessage(DistManUtils.concat(true, messages), buttons);
		} else {
			return buttonsMessage(StringListDialog.getStringListScrollPane(messages, null, true),
			                      buttons);
		}
	}

	/**
   * Displays a dialog with OK and Cancel buttons. (CLIENT)
   */
	public static int okCancelQuestion(String message) {
		Hashtable<String, Object> propHash = new Hashtable<String, Object>();
		// mType is set before genericMessage so the question icon is used; genericMessage only
		// fills mType when it is absent.
		propHash.put("mType", QUESTION_MESSAGE); //question
		return buttonsMessage(message, null, new int[] {OK_BUTTON, CANCEL_BUTTON}, propHash);
	}

	/**
   * Displays a dialog with OK and Cancel buttons. (CLIENT)
   */
	public static int okCancelQuestion(String message, Hashtable<String, Object> propHash) {
		// The caller's Hashtable is modified in place.
		propHash.put("mType", QUESTION_MESSAGE); //question
		return buttonsMessage(message, null, new int[] {OK_BUTTON, CANCEL_BUTTON}, propHash);
	}

	/**
		* Displays a dialog with OK and Cancel buttons. (CLIENT)
		*/
	public static int okCancelQuestion(String[] messages) {
		Hashtable<String, Object> propHash = new Hashtable<String, Object>();
		propHash.put("mType", QUESTION_MESSAGE); //question
		int[] buttons = new int[] {OK_BUTTON, CANCEL_BUTTON};
		if (DistMan.installerAccess.isConsoleInstall()) {
			return buttonsMessage(DistManUtils.concat(true, messages), buttons);
		} else {
			return buttonsMessage(StringListDialog.getStringListScrollPane(messages, null, true),
			                      buttons);
		}
	}

	/**
	 * Displays a dialog with Retry and Cancel buttons. (CLIENT)
	 *
	 */
	public static int retryCancelQuestion(String message) {
		return buttonsMessage(message, new int[] {RETRY_BUTTON, CANCEL_BUTTON});
	}

	/**
	 * Displays a dialog with Retry and Cancel buttons. (CLIENT)
	 *
	 */
	public static int retryCancelQuestion(String[] messages) {
		Hashtable<String, Object> propHash = new Hashtable<String, Object>();
		propHash.put("mType", QUESTION_MESSAGE); //question
		int[] buttons = new int[] {RETRY_BUTTON, CANCEL_BUTTON};
		if (DistMan.installerAccess.isConsoleInstall()) {
			return buttonsMessage(DistManUtils.concat(true, messages), buttons);
		} else {
			return buttonsMessage(StringListDialog.getStringListScrollPane(messages, null, true),
			                      buttons);
		}
	}

	/**
	 * Displays a dialog with a series of buttons with the specified labels (CLIENT)
	 *
	 * @param String message, String[]buttons
	 */
	public static int buttonsMessage(String message, String[] buttons) {
		// Custom labels return the position of the pressed label, or -1 if the dialog was closed
		// without a button. No mType is set, so no icon is shown.
		Hashtable<String, Object> propHash = new Hashtable<String, Object>();
		propHash.put("buttons", buttons);
		InstallerDialog id = genericMessage(message, null, propHash);
		return id.getButtonsIndex();
	}

	/**
	 * Displays a dialog with a series of buttons with the specified labels (CLIENT)
	 *
	 * @param String message, String[]buttons
	 */
	public static int buttonsMessage(Component message, String[] buttons) {
		Hashtable<String, Object> propHash = new Hashtable<String, Object>();
		propHash.put("buttons", buttons);
		InstallerDialog id = genericMessage(message, null, propHash);
		return id.getButtonsIndex();
	}

	/**
	 * Displays a dialog with a series of buttons with the specified labels (CLIENT)
	 *
	 * @param String[] messages, String[]buttons
	 */
	public static int buttonsMessage(String[] messages, String[] buttons) {
		Hashtable<String, Object> propHash = new Hashtable<String, Object>();
		propHash.put("buttons", buttons);
		InstallerDialog id = null;
		if (DistMan.installerAccess.isConsoleInstall()) {
			id = genericMessage(DistManUtils.concat(true, messages), null, propHash);
		} else {
			id = genericMessage(StringListDialog.getStringListScrollPane(messages, null, true), null,
			                    propHash);
		}
		return id.getButtonsIndex();
	}

	private static int buttonsMessage(String message, int[] buttons) {
		return buttonsMessage(message, (Frame) null, buttons);
	}

	/**
	 * Any Yes, No or Retry button turns the message into a question, which gives it the question
	 * icon. The result is the type of the button pressed.
	 */
	private static int buttonsMessage(Component message, int[] buttons) {
		Hashtable<String, Object> propHash = new Hashtable<String, Object>();
		propHash.put("buttonTypes", buttons);
		for (int i = 0; i < buttons.length; i++) {
			if (buttons[i] == YES_BUTTON || buttons[i] == NO_BUTTON || buttons[i] == RETRY_BUTTON) {
				propHash.put("mType", QUESTION_MESSAGE); //question
				break;
			}
		}
		InstallerDialog id = genericMessage(message, null, propHash);
		return id.getButtonsAction();
	}


	/**
	 * Shows the message with the given button types
	 * and returns the type of the button that was hit
	 * @param message
	 * @param parent
	 * @param buttons
	 * @return
	 */
	private static int buttonsMessage(String message, Frame parent, int[] buttons) {
		return buttonsMessage(message, parent, buttons, null);
	}

	/**
	 * Shows the message with the given button types, focusing the button of type buttonFocus,
	 * and returns the type of the button that was hit
	 * @param message
	 * @param buttons
	 * @param buttonFocus
	 * @return
	 */
	public static int buttonsMessage(String message, int[] buttons, int buttonFocus) {
		Hashtable<String, Object> propHash = new Hashtable<String, Object>();
		// buttonFocus is a button type such as NO_BUTTON, not a position in the array.
		propHash.put("buttonFocus", new Integer(buttonFocus));
		return buttonsMessage(message, null, buttons, propHash);
	}


	/**
	 * Shows the message with the given button types
	 * and returns the type of the button that was hit,
	 * or the selected option index if options are given
	 * @param message
	 * @param parent
	 * @param buttons
	 * @param propHash
	 * @return
	 */
	private static int buttonsMessage(String message, Frame parent, int[] buttons,
			Hashtable<String, Object> propHash) {
		if (propHash == null) {
			propHash = new Hashtable<String, Object>();
		}
		propHash.put("buttonTypes", buttons);
		for (int i = 0; i < buttons.length; i++) {
			if (buttons[i] == YES_BUTTON || buttons[i] == NO_BUTTON || buttons[i] == RETRY_BUTTON) {
				propHash.put("mType", QUESTION_MESSAGE); //question
				break;
			}
		}
		InstallerDialog id = genericMessage(message, parent, propHash);
		// With radio options, the selected option index (0-based) is returned instead of a button
		// type. Those values overlap the button constants, so callers must know options were
		// given. Cancel or close becomes CLOSED_OPTION.
		if (propHash.get("options") != null) {
			if ((id.getButtonsAction() != CANCEL_BUTTON) && (id.getButtonsAction() != CLOSED_OPTION)) {
				return id.getStatus();
			} else {
				return CLOSED_OPTION;
			}
		}
		return id.getButtonsAction();
	}

	/**
	 * Displays a dialog allowing the user to choose a file (basic user pass through of JFileChooser)
	 * @param path - file/directory to start dialog at (CLIENT)
	 * @param files - whether a file can be chosen (CLIENT)
	 * @param dirs - whether a directory can be chosen (CLIENT)
	 * @param consoleLabel - label for use in console dialog (only)
	 * @return String (File or directory) chosen or null if cancel hit (CLIENT)
	 */
	public static String fileChooser(String path, boolean files, boolean dirs,
			String consoleLabel) {
		ResourceBundle rb = DistMan.getInstallerAccess().getClientResourceBundle();
		return fileChooser(path, files, dirs, null, consoleLabel,
		                   DistManGUIUtils.defaultTitle(),
		                   DistManUtils.msg(rb, "AdvancedInstallPanel.selectButton"),
		                   DistManUtils.msg(rb, "AdvancedInstallPanel.selectButton"));
	}

	/**
	 * Displays a dialog allowing the user to choose a file (basic user pass through of JFileChooser)
	 * @param path - file/directory to start dialog at (CLIENT)
	 * @param files - whether a file can be chosen (CLIENT)
	 * @param dirs - whether a directory can be chosen (CLIENT)
	 * @return String (File or directory) chosen or null if cancel hit (CLIENT)
	 */
	public static String fileChooser(String path, boolean files, boolean dirs,
			Component parent, String consoleLabel, String titleBarLabel, String approveText,
			String approveToolTipText) {
		ResourceBundle rb = DistMan.getInstallerAccess().getClientResourceBundle();
		// path must not be null, since it is trimmed before any check.
		path = path.trim();
		path = DistManUtils.replaceTilde(path);
		//Make sure the directory exists, otherwise there might be trouble.
		if (path != null && !path.equals("")) {
			File pathFile = new File(path);
			// Walks up to the nearest existing ancestor. Example: "/opt/a/b" where only /opt
			// exists becomes "/opt". If nothing exists, the path becomes "" and the chooser uses
			// its default directory.
			while (!pathFile.exists() && pathFile != null) {
				path = pathFile.getParent(); //get next level up directory
				if (path == null) {
					//no existing directory above, start without one
					path = "";
					break;
				}
				pathFile = new File(path);
			}
		}
		if (DistMan.installerAccess.isConsoleInstall()) {
			path = Console.TextQuery(null, consoleLabel, path);
			path = path.trim();
			// Typing the localized exit answer ends the installer with status 0. An empty answer
			// counts as cancel and returns null.
			if (path.equalsIgnoreCase(DistManUtils.msg(rb, "Console.x"))) {
				Cleanup.exit(0);
			}
			if (path.equals("")) {
				return null;
			} else
				return path;
		} else {
			JFileChooser fileChooser = null;

			fileChooser = new JFileChooser();
			if (path != null && !path.equals("")) {
				fileChooser.setCurrentDirectory(new File(path));
			}
			int mode = 0;
			if (files && dirs) {
				mode = JFileChooser.FILES_AND_DIRECTORIES;
			} else if (files) {
				mode = JFileChooser.FILES_ONLY;
			} else {
				mode = JFileChooser.DIRECTORIES_ONLY;
			}
			fileChooser.setFileSelectionMode(mode);
			fileChooser.setMultiSelectionEnabled(false);
			fileChooser.setDialogTitle(titleBarLabel);
			fileChooser.setApproveButtonText(approveText);
			fileChooser.setApproveButtonToolTipText(approveToolTipText);

			if (fileChooser.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION) {
				return fileChooser.getSelectedFile().getPath();
			} else {
				return null;
			}
		}
	}

	private static InstallerDialog genericMessage(String message, String type, Frame parent,
			Hashtable<String, Object> propHash) {
		if (propHash == null) {
			propHash = new Hashtable<String, Object>();
		}
		// An mType already in propHash wins over the type argument, so callers can force an icon.
		if (propHash.get("mType") == null) {
			propHash.put("mType", type);
		}
		return genericMessage(message, parent, propHash);
	}

	private static InstallerDialog genericMessage(Component message, String type, Frame parent,
			Hashtable<String, Object> propHash) {
		if (propHash == null) {
			propHash = new Hashtable<String, Object>();
		}
		if (propHash.get("mType") == null) {
			propHash.put("mType", type);
		}
		return genericMessage(message, parent, propHash);
	}

	private static InstallerDialog genericMessage(String message, Frame parent,
			Hashtable<String, Object> propHash) {
		// In GUI mode, Swing work must run on the event dispatch thread. The dialog is modal, so
		// invokeAndWait returns only after it closes. The Vector carries the created instance out
		// of the Runnable.
		if ((!DistMan.installerAccess.isConsoleInstall()) && (!EventQueue.isDispatchThread())) {
			final Vector<InstallerDialog> dialogVec = new Vector<InstallerDialog>();
			final Frame frame = parent;
			final Hashtable<String, Object> fProp = propHash;
			final String msg = message;
			Runnable r = new Runnable() {
				public void run() {
					InstallerDialog retDialog = InstallerDialog.genericMessageDispatch(msg, frame,
					                                                                   fProp);
					dialogVec.add(retDialog);
				}
			};
			try {
				EventQueue.invokeAndWait(r);
			} catch (InterruptedException e) {} catch (InvocationTargetException ite) {
				// If the dispatched call threw, the dialog is built again on the calling thread.
				return genericMessageDispatch(message, parent, propHash);
			}
			return dialogVec.elementAt(0);
		}
		return genericMessageDispatch(message, parent, propHash);
	}

	private static InstallerDialog genericMessageDispatch(String message, Frame parent,
			Hashtable<String, Object> propHash) {
		if (propHash == null) {
			propHash = new Hashtable<String, Object>();
		}
		InstallerDialog id = new InstallerDialog();
		if (!DistMan.installerAccess.isConsoleInstall()) {
			// The text is trimmed, and its measured box becomes the scroll pane's preferred size.
			message = message.trim();
			DMTextArea textArea = new DMTextArea(false, false);
			textArea.setText(message);
			Rectangle r = null;
			r = id.calcTextRectangle(message);

			String noWrap = (String) propHash.get("lineWrap");
			// Only the exact value "false" turns wrapping off.
			if (noWrap != null && noWrap.equals("false")) { //default is to wrap
				textArea.setLineWrap(false);
			} else {
				textArea.setLineWrap(true);
			}

			textArea.setEditable(false);
			// "always" and "never" are recognised; any other value means as needed.
			String vScroll = (String) propHash.get("vScroll"); //always, never, default=as needed
			String hScroll = (String) propHash.get("hScroll");

			JScrollPane jScroll = null;
			//if there are no scroll settings specified in the options passed in, use defaults
			if (vScroll == null && hScroll == null) {
				jScroll = new JScrollPane(textArea);
			} else {
				int vScrollPolicy = JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED;
				int hScrollPolicy = JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED;
				if ("never".equals(vScroll)) {
					vScrollPolicy = JScrollPane.VERTICAL_SCROLLBAR_NEVER;
				}
				if ("always".equals(vScroll)) {
					vScrollPolicy = JScrollPane.VERTICAL_SCROLLBAR_ALWAYS;
				}
				if ("never".equals(hScroll)) {
					hScrollPolicy = JScrollPane.HORIZONTAL_SCROLLBAR_NEVER;
				}
				if ("always".equals(hScroll)) {
					hScrollPolicy = JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS;
				}
				jScroll = new JScrollPane(textArea, vScrollPolicy, hScrollPolicy);
			}
			jScroll.setPreferredSize(r.getSize());
			jScroll.setBorder(new EmptyBorder(0, 0, 0, 0));

			id.constructDialog(jScroll, null, parent, propHash);
			id.display();
			return id;
		}
		// The console gets plain text, and the parent is not used.
		id.constructDialog(null, message, null, propHash);
		id.display();
		return id;
	}

	private static InstallerDialog genericMessage(Component message, Frame parent,
			Hashtable<String, Object> propHash) {
		if ((!DistMan.installerAccess.isConsoleInstall()) && (!EventQueue.isDispatchThread())) {
			final Vector<InstallerDialog> dialogVec = new Vector<InstallerDialog>();
			final Frame frame = parent;
			final Hashtable<String, Object> fProp = propHash;
			final Component msg = message;
			Runnable r = new Runnable() {
				public void run() {
					InstallerDialog retDialog = InstallerDialog.genericMessageDispatch(msg, frame,
					                                                                   fProp);
					dialogVec.add(retDialog);
				}
			};
			try {
				EventQueue.invokeAndWait(r);
			} catch (InterruptedException e) {} catch (InvocationTargetException ite) {
				return genericMessageDispatch(message, parent, propHash);
			}
			return dialogVec.elementAt(0);
		}
		return genericMessageDispatch(message, parent, propHash);
	}

	private static InstallerDialog genericMessageDispatch(Component message, Frame parent,
			Hashtable<String, Object> propHash) {
		if (propHash == null) {
			propHash = new Hashtable<String, Object>();
		}
		InstallerDialog id = new InstallerDialog();
		id.constructDialog(message, null, parent, propHash);
		id.display();
		return id;
	}

	private void constructDialog(Component message, String text, Frame parent,
			Hashtable<String, Object> propHash) {
		if (propHash == null) {
			propHash = new Hashtable<String, Object>();
		}
		//when installer is in scripted installation mode, print out
		//message content
		if (DistMan.installerAccess.isScriptedInstall(true)) {
			String extractedText = text;
			if (!isConsole) {
				extractedText = extractText(message);
			}
			if (extractedText != null) {
				String type = (String) propHash.get("mType");
				//check type of message to decide priority to use for client.log
				if (WARNING_MESSAGE.equals(type)) {
					ClientLog.warning("ID> message text: ", extractedText);
				} else if (ERROR_MESSAGE.equals(type)) {
					ClientLog.error("ID> message text: ", extractedText);
				} else { //default, PLAIN and INFORMATION
					ClientLog.notice("ID> message text: ", extractedText);
				}
			}
		}

		if (isConsole) {
			constructConsoleDialog(text, propHash);
			return;
		}

		//get icon
		String type = (String) propHash.get("mType");
		// An explicit "icon" property wins over the type icon. Only ImageIcon instances are shown;
		// other Icon types are ignored.
		Icon icon = (Icon) propHash.get("icon");
		if (icon == null && type != null) {
			if (type.equals(INFORMATION_MESSAGE)) {
				icon = informationIcon;
			} else if (type.equals(WARNING_MESSAGE)) {
				icon = warningIcon;
			} else if (type.equals(ERROR_MESSAGE)) {
				icon = errorIcon;
			} else if (type.equals(QUESTION_MESSAGE)) {
				icon = questionIcon;
			}
		}
		ImageIcon imageIcon = null;
		// Only ImageIcon instances are displayed.
		if (icon instanceof ImageIcon) {
			imageIcon = (ImageIcon) icon;
		}

		//ok now create the JDialog and content
		if (parent != null) {
			parent = (Frame) propHash.get("parent");
		}
		if (parent == null) {
			// Falls back to the first visible frame. If there is none, the dialog has no owner.
			parent = getTempFrame();
		}

		String title = (String) propHash.get("title");
		if (title == null) {
			title = DistManGUIUtils.defaultTitle();
		}
		// Modal, so setVisible(true) in display blocks until the dialog is disposed.
		dialog = new JDialog(parent, title, true);

		String resize = (String) propHash.get("resize");
		if (resize != null && "false".equals(resize)) {
			dialog.setResizable(false);
		}

		GridBagLayout gBL = new GridBagLayout();
		dialog.setLayout(gBL);
		GridBagConstraints gBC = new GridBagConstraints();
		//first row
		gBC.gridwidth = GridBagConstraints.REMAINDER;
		gBC.gridheight = 1;
		gBC.fill = GridBagConstraints.BOTH;
		gBC.anchor = GridBagConstraints.NORTHWEST;
		gBC.weightx = 1.0;
		gBC.weighty = 1.0;
		gBC.gridx = 0;
		gBC.gridy = 0;
		gBC.insets = new Insets(6, 6, 6, 6);

		//add icon if exists
		if (imageIcon != null) {
			// The icon takes column 0, and the message moves to column 1 with full weight.
			gBC.gridwidth = 1;
			gBC.gridheight = 1;
			gBC.fill = GridBagConstraints.NONE;
			gBC.anchor = GridBagConstraints.CENTER;
			gBC.weightx = 0;
			gBC.weighty = 0;

			JLabel jl = new JLabel(imageIcon);
			gBL.setConstraints(jl, gBC);
			dialog.add(jl);

			//reset for main text comp
			gBC.gridwidth = GridBagConstraints.REMAINDER;
			gBC.gridheight = 1;
			gBC.fill = GridBagConstraints.BOTH;
			gBC.anchor = GridBagConstraints.NORTHWEST;
			gBC.gridx += 1;
			gBC.weightx = 1.0;
			gBC.weighty = 1.0;
		}

		//get message text and constrain if necessary
		Component messageComponent = message;
		Dimension preferredSize = messageComponent.getPreferredSize();
		// The message area is made at least as wide as the title plus 50 px and as tall as the
		// title, so the title bar has room. Example: title box 200x30 and component 150x100 give
		// 250x100.
		Rectangle r = calcTextRectangle(title);
		Dimension newPreferredSize = new Dimension((preferredSize.getWidth() > r.getWidth() + 50
		                                                                             ? (int) preferredSize.getWidth()
		                                                                             : (int) r.getWidth() +
		                                                                               50),
		                                           (preferredSize.getHeight() > r.getHeight()
		                                                                              ? (int) preferredSize.getHeight()
		                                                                              : (int) r.getHeight()));
		messageComponent.setPreferredSize(newPreferredSize);

		//add message component
		gBL.setConstraints(messageComponent, gBC);
		dialog.add(messageComponent);

		//create and add options buttons
		String options = (String) propHash.get("options"); //todo redo with Strings, ints, etc
		if (options != null) {
			// Options are a comma-separated list, so labels cannot contain commas. Each option
			// gets its own row (gridy = i + 1). The first option is preselected, matching status
			// 0.
			String[] split = options.split(",");
			radioButtons = new JRadioButton[split.length];
			ButtonGroup buttonGroup = new ButtonGroup();
			for (int i = 0; i < radioButtons.length; i++) {
				radioButtons[i] = new JRadioButton(split[i]);
				radioButtons[i].addActionListener(this);

				gBC.gridwidth = GridBagConstraints.REMAINDER;
				gBC.gridheight = 1;
				gBC.fill = GridBagConstraints.BOTH;
				gBC.anchor = GridBagConstraints.WEST;
				gBC.weightx = 1;
				gBC.weighty = 1;
				gBC.gridx = 0;
				gBC.gridy = i + 1;
				gBC.insets = new Insets(6, 6, 6, 6);

				gBL.setConstraints(radioButtons[i], gBC);
				buttonGroup.add(radioButtons[i]);
				dialog.add(radioButtons[i]);
			}
			radioButtons[0].setSelected(true);
			//now set status for these radioButtons
			status = 0;
		}

		//add button panel
		gBC.gridwidth = GridBagConstraints.REMAINDER;
		gBC.gridheight = 1;
		gBC.fill = GridBagConstraints.HORIZONTAL;
		gBC.anchor = GridBagConstraints.NORTHWEST;
		gBC.weightx = 1.0;
		gBC.weighty = 0.0;
		gBC.gridx = 0;
		// Puts the button row below the last row used: row 1 without options, row n+1 with n
		// options.
		gBC.gridy++;
		gBC.insets = new Insets(1, 1, 1, 1);

		//now let's do the buttons panel
		JPanel buttonPanel = new JPanel();
		FlowLayout fL = new FlowLayout();
		buttonPanel.setLayout(fL);

		//make/add buttons
		buttonTypes = (int[]) propHash.get("buttonTypes");

		//create button objects
		if (buttonTypes != null) {
			buttons = new JButton[buttonTypes.length];
			for (int i = 0; i < buttonTypes.length; i++) {
				buttons[i] = new OptionButton(buttonTypeToString(buttonTypes[i]));
				// The mnemonic is the first character of the localized mnemonic string.
				buttons[i].setMnemonic(buttonTypeToMnemonic(buttonTypes[i]).charAt(0));
			}
		}

		// Custom labels replace any button types; every entry then reports CUSTOM_BUTTON.
		String buttonLabels[] = (String[]) propHash.get("buttons");
		if (buttonLabels != null) {
			buttons = new JButton[buttonLabels.length];
			buttonTypes = new int[buttonLabels.length];
			for (int i = 0; i < buttonLabels.length; i++) {
				buttons[i] = new JButton(buttonLabels[i]);
				buttons[i].setMinimumSize(DeliteCustomPainter.getButtonPreferredSize());
				buttons[i].setPreferredSize(DeliteCustomPainter.getButtonPreferredSize());
				buttonTypes[i] = CUSTOM_BUTTON;
			}
		}

		// With neither types nor labels, a single OK button is shown.
		if (buttons == null) {
			buttons = new JButton[1];
			buttonTypes = new int[1];
			buttons[0] = new OptionButton(buttonTypeToString(OK_BUTTON));
			buttonTypes[0] = OK_BUTTON;
		}

		// buttonFocus holds a button type for typed buttons but a position for custom labels (see
		// getButtonFocusIndex).
		Integer initialFocus = (Integer) propHash.get("buttonFocus");
		int focus = initialFocus == null ? 0 : initialFocus.intValue();

		//add buttons to panel
		for (int i = 0; i < buttons.length; i++) {
			ClientLog.println("ID> add in button");
			buttonPanel.add(buttons[i]);
			buttons[i].addActionListener(this);
		}

		//add buttonPanel
		gBL.setConstraints(buttonPanel, gBC);
		dialog.add(buttonPanel);

		// Packing comes first so that focus, custom size and centring all work on the laid-out
		// dialog. setLocationRelativeTo runs last so it uses the final size.
		dialog.pack();
		DistManGUIUtils.labelComponentTree(dialog, null);
		DistManGUIUtils.debugComponentTree(dialog);

		//set button focus
		setButtonFocus(buttonLabels != null ? buttonLabels.length : 0, focus);

		//size
		String customSize = (String) propHash.get("size"); //todo redo with Strings, ints, etc
		if (customSize != null) {
			setCustomDialogSize(customSize);
		}

		//relative to post-pack properties
		dialog.setLocationRelativeTo(parent);

		//timeout:
		//TODO: absorb into jDialog to not bother with additional
		//TODO: thread if have too many dialogs?
		Object timeout = propHash.get("timeout");
		setTimeout(timeout);
	}

	/**
	 * Console version of the dialog. Options come first with responses "0", "1", and so on. Next
	 * come the custom labels, whose response is the label itself, or else the button types, whose
	 * response is their mnemonic. Blank text asks nothing and leaves the action at -1
	 * (CLOSED_OPTION).
	 */
	private void constructConsoleDialog(String text, Hashtable<String, Object> propHash) {
		if (text != null && text.trim().length() != 0) {
			Vector<String> responses = new Vector<String>();
			Vector<String> descriptions = new Vector<String>();

			buttonTypes = (int[]) propHash.get("buttonTypes");
			String[] buttonLabels = (String[]) propHash.get("buttons");
			String options = (String) propHash.get("options");
			if (options != null) {
				String[] split = options.split(",");
				for (int i = 0; i < split.length; i++) {
					descriptions.add(split[i]);
					responses.add(new Integer(i).toString());
				}
			}
			if (buttonLabels != null) {
				for (String bu : buttonLabels) {
					descriptions.add(bu);
					responses.add(bu);
				}
			} else {
				if (buttonTypes != null) {
					for (int bt : buttonTypes) {
						// OK is left out when options are listed, because typing an option number
						// stands for OK.
						if (options == null || (bt != OK_BUTTON)) {
							descriptions.add(buttonTypeToString(bt));
							responses.add(buttonTypeToMnemonic(bt));
						}
					}
				}
			}
			// With no choices at all, this falls back to a plain acknowledge prompt. The action
			// stays CLOSED_OPTION.
			if (descriptions.size() == 0) {
				Console.OkQuery(text);
				return;
			}
			//now that we have our strings, do Console request instead of creating JOptionDialog
			Integer initialFocus = (Integer) propHash.get("buttonFocus");
			int focus = initialFocus == null ? 0 : initialFocus.intValue();
			// get default response (to hit return or cancel)
			int focusIndex = getButtonFocusIndex(buttonLabels != null ? buttonLabels.length : 0, focus);
			String defaultResponse = responses.elementAt(focusIndex);
			String response = Console.ListQuery(text, "", defaultResponse, responses, descriptions,
			                                    true);
			//determine index of response
			int respIndex = 0;
			Enumeration e = responses.elements();
			while (e.hasMoreElements()) {
				String r = (String) e.nextElement();
				if (r.equalsIgnoreCase(response)) {
					break;
				} else {
					respIndex++;
				}
			}
			// With options, a numeric answer stores the option in status and maps to the first
			// button type. Any other answer maps to the last button type, the cancel position.
			if (options != null) {
				if (response != "C") {
					try {
						status = new Integer(response).intValue();
						respIndex = 0;
					} catch (NumberFormatException nfe) {
						response = "C";
						respIndex = buttonTypes.length - 1;
					}
				} else { //response = "C"
					respIndex = buttonTypes.length - 1;
				}
			}
			// Custom labels always report CUSTOM_BUTTON. Only the index tells them apart.
			if (buttonLabels != null) {
				userButtonAction = CUSTOM_BUTTON;
				userButtonIndex = respIndex;
			} else {
				userButtonAction = buttonTypes[respIndex];
				userButtonIndex = respIndex;
			}
			System.out.println("");
			ClientLog.println("ID> ConsoleDialog response: " + response + ", action: " +
			                  userButtonAction + ", index: " + userButtonIndex);
		} else {
			ClientLog.println("ID> No text for console dialog");
		}
	}

	//set relative size of dialog
	private void setCustomDialogSize(String customSize) {
		int width = -1;
		int height = -1;
		int index = customSize.indexOf(',');
		if (index != -1) {
			//get size given in x,y
			String s_width = customSize.substring(0, index);
			String s_height = customSize.substring(index + 1);

			try {
				width = Integer.parseInt(s_width.trim());
				height = Integer.parseInt(s_height.trim());
			} catch (NumberFormatException nfe) {
				//bad setting, so defaults to autocalculated settings
				ClientLog.println("ID> NFE on " + customSize + " : " + nfe.toString());
				width = -1;
				height = -1;
			}
		}

		if ("small".equalsIgnoreCase(customSize)) {
			ClientLog.println("ID> custom size: " + customSize);
			customSize = "25%";
		} else if ("medium".equalsIgnoreCase(customSize)) {
			ClientLog.println("ID> custom size: " + customSize);
			customSize = "50%";
		} else if ("large".equalsIgnoreCase(customSize)) {
			ClientLog.println("ID> custom size: " + customSize);
			customSize = "75%";
		}

		index = customSize.indexOf('%');
		if (index != -1) {
			//percentage size
			String sSize = customSize.substring(0, index);
			try {
				int relative = Integer.parseInt(sSize.trim());
				// Computed in double so the percentage is applied before truncation.
				width = (int) ((double) screenSize.width * relative / 100.0);
				height = (int) ((double) screenSize.height * relative / 100.0);
			} catch (NumberFormatException nfe) {
				//bad setting, so defaults to no settings
				ClientLog.println("ID> NFE on relative size " + customSize + " : " + nfe.toString());
				width = -1;
				height = -1;
			}
		}

		if (width != -1 && height != -1) {
			dialog.setSize(width, height);
		}
	}

	/**
	 * The timeout is milliseconds, given as an Integer or a numeric String. Zero, negative or
	 * unparsable values set no timeout.
	 */
	private void setTimeout(Object timeout) {
		if (timeout != null) {
			Integer tm;
			if (timeout instanceof Integer) {
				tm = (Integer) timeout;
			} else if (timeout instanceof String) {
				try {
					tm = Integer.parseInt((String) timeout);
				} catch (NumberFormatException nfe) {
					//no throwing exceptions if do not have timeout set correctly.
					ClientLog.println("ID> error in timeout property (String): " + timeout +
					                  ". Cannot parse to Integer. No timeout will be set!");
					return;
				}
			} else {
				//no throwing exceptions if do not have timeout set correctly.
				ClientLog.println("ID> error in timeout property: " + timeout +
				                  " not set correctly. No timeout will be set!");
				return;
			}
			int millisecs = tm.intValue();
			if (millisecs > 0) {
				//have to make Runnable thread and then start it
				DialogTimer dT = new DialogTimer(millisecs, dialog);
				dT.start();
			}
		}
	}

	private void setButtonFocus(int customButtonsCount, int focus) {
		//requestFocus
		int focusIndex = getButtonFocusIndex(customButtonsCount, focus);
		buttons[focusIndex].requestFocusInWindow();
	}

	/**
	 * With no custom labels, focus is a button type and is mapped to its position, falling back to
	 * 0 if that type is absent. Example: types {YES, NO} with focus NO_BUTTON (5) gives index 1.
	 * With custom labels, focus is already an index, and anything outside 0..count-1 becomes 0.
	 */
	private int getButtonFocusIndex(int customButtonsCount, int focus) {
		int index;
		if (customButtonsCount <= 0) {
			//convert focus to index
			index = 0;
			for (int i = 0; i < buttonTypes.length; i++) {
				if (buttonTypes[i] == focus) {
					index = i;
					break;
				}
			}
		} else {
			//focus can't be larger than the number of custom buttons
			focus = (focus > -1 && focus < customButtonsCount) ? focus : 0;
			index = focus;
		}
		return index;
	}

	public JDialog getDialog() {
		return dialog;
	}

	public void setDialog(JDialog dialog) {
		this.dialog = dialog;
	}

	/**
	 * Does nothing when there is no dialog, as in console mode. Otherwise it shows the dialog on
	 * the event dispatch thread and blocks until it closes.
	 */
	public void display() {
		if (dialog == null) {
			return;
		}
		if (EventQueue.isDispatchThread()) {
			displayDispatch();
			return;
		}
		Runnable r = new Runnable() {
			public void run() {
				displayDispatch();
			}
		};
		try {
			EventQueue.invokeAndWait(r);
		} catch (InterruptedException e) {} catch (InvocationTargetException ite) {
			displayDispatch();
		}
	}

	private void displayDispatch() {
		dialog.setVisible(true);
	}

	public void dispose() {
		if (dialog == null) {
			return;
		}
		if (EventQueue.isDispatchThread()) {
			disposeDispatch();
			return;
		}
		Runnable r = new Runnable() {
			public void run() {
				disposeDispatch();
			}
		};
		try {
			EventQueue.invokeAndWait(r);
		} catch (InterruptedException e) {} catch (InvocationTargetException ite) {
			disposeDispatch();
		}
	}

	private void disposeDispatch() {
		dialog.setVisible(false);
		dialog.dispose();
		// Clearing the reference makes later display or dispose calls return at once.
		dialog = null;
	}

	/**
	 * Calculates the bounding rectangle of the given text, limited to 3/4 of the parent frame or screen
	 * @param String text
	 * @return Rectangle bounding rectangle for use as default whenever text may exceed default limits
	 */
	public Rectangle calcTextRectangle(String text) {
		// Null text gives the 10x10 minimum box.
		if (text == null) {
			return new Rectangle(10, 10);
		}
		int maxWidth, height;

		Font font = InstallerDefaultResources.getDefaultFont();
		Graphics g = null;
		FontMetrics fontMetrics = null;
		int textHeight = 16;
		int textWidth = 11;
		// The first visible frame is used here, which may differ from the parent the dialog is
		// later given.
		Frame parentFrame = getTempFrame();
		if (parentFrame != null) {
			g = parentFrame.getGraphics();
		}
		if (g != null) {
			fontMetrics = g.getFontMetrics(font);
			textHeight = fontMetrics.getHeight();
		}

		// Splits on both \n and \r\n. Trailing empty lines are dropped by split, so they add no
		// height.
		String[] lines = text.split("\\r?\\n");
		ClientLog.println(new String[] {
		    "ID> calcTextRectangle, ", Integer.toString(lines.length), " lines of text to display"});
		maxWidth = 0;
		height = 0;
		for (int i = 0; i < lines.length; i++) {
			int lineWidth = (lines[i].length() * textWidth);
			if (fontMetrics != null) {
				lineWidth = fontMetrics.stringWidth(lines[i]);
			}
			if (lineWidth > maxWidth) {
				maxWidth = lineWidth;
			}
			height += textHeight;
			height += 1;
			ClientLog.println(
					new String[] {"ID> line: ", lines[i], " height now ", Integer.toString(height)});
		}
		maxWidth += 12; //arbitrary want for insets etc
		if (DistManUtils.isMacOSX()) {
			height += 20; //arbitrary want for insets etc
		} else {
			height += 8; //arbitrary want for insets etc
		}

		//now we want to keep the dialog no larger than can fit into screen
		//a max that is smaller than that we will say is 3/4
		boolean widthChanged = false;
		if (maxWidth < 10) {
			maxWidth = 10;
		}
		if (height < 10) {
			height = 10;
		}
		if (parentFrame != null) {
			if (maxWidth > (0.75 * parentFrame.getWidth())) {
				maxWidth = (int) (0.75 * parentFrame.getWidth());
				widthChanged = true;
			}
		} else {
			if (maxWidth > (0.75 * screenSize.getWidth())) {
				maxWidth = (int) (0.75 * screenSize.getWidth());
				widthChanged = true;
			}
		}
		// When the width was capped, the text wraps onto more lines, so the height is measured
		// again from a text area of the capped width.
		if (widthChanged) {
			DMTextArea tmpTextArea = new DMTextArea(text);
			tmpTextArea.setSize(maxWidth, height);
			height = tmpTextArea.getPreferredSize().height;
		}
		if (parentFrame != null) {
			if (height > (0.75 * parentFrame.getHeight())) {
				height = (int) (0.75 * (parentFrame.getHeight()));
			}
		} else {
			if (height > (0.75 * screenSize.getHeight())) {
				height = (int) (0.75 * (screenSize.getHeight()));
			}
		}
		ClientLog.println(new String[] {
		    "ID> max bounding box is W:", Integer.toString(maxWidth), " H: ", Integer.toString(height)});
		return new Rectangle(maxWidth, height);
	}

	/**
	 * Returns the first visible frame, or null if there is none
	 * @return Frame
	 */
	private static Frame getTempFrame() {
		Frame[] tempFrames = Frame.getFrames();
		for (Frame frame : tempFrames) {
			if (frame.isVisible()) {
				return frame;
			}
		}
		return null;
	}

	/**
	 * Button implementation of ActionListener interface
	 */

	public void actionPerformed(ActionEvent evt) {
		Object mySource = evt.getSource();
		//check if mySource is a known button
		for (int i = 0; i < buttons.length; i++) {
			if (mySource.equals(buttons[i])) {
				userButtonAction = buttonTypes[i];
				userButtonIndex = i;
				dispose();
				break;
			}
		}
		if (radioButtons != null) {
			for (int i = 0; i < radioButtons.length; i++) {
				if (mySource.equals(radioButtons[i])) {
					status = i;
				}
			}
		}
	}

	/**
	 * Information retrieval (querying)
	 */

	public int getButtonsIndex() {
		return userButtonIndex;
	}

	public int getButtonsAction() {
		return userButtonAction;
	}

	public int getStatus() {
		return status;
	}

	/**
	 *  Various utility methods
	 */

	// does this really need to be done every time?
	private String buttonTypeToString(int buttonType) {
		// The bundle is looked up once per instance and reused.
		if (rb == null) {
			rb = DistMan.getInstallerAccess().getClientResourceBundle();
		}
		String strKey = null;
		switch (buttonType) {
		case CANCEL_BUTTON:
			strKey = new String("DistMan.cancelButton");
			break;
		case RETRY_BUTTON:
			strKey = new String("DistMan.retryButton");
			break;
		case YES_BUTTON:
			strKey = new String("DistMan.yesButton");
			break;
		case NO_BUTTON:
			strKey = new String("DistMan.noButton");
			break;
		case OK_BUTTON:
		// Unknown types are labelled as OK.
		default:
			strKey = new String("DistMan.OKButton");
		}

		return DistManUtils.msg(rb, strKey);
	}

	private String buttonTypeToMnemonic(int buttonType) {
		if (rb == null) {
			rb = DistMan.getInstallerAccess().getClientResourceBundle();
		}
		String strKey = null;
		switch (buttonType) {
		case CANCEL_BUTTON:
			strKey = new String("DistMan.cancelButtonMnemonic");
			break;
		case RETRY_BUTTON:
			strKey = new String("DistMan.retryButtonMnemonic");
			break;
		case YES_BUTTON:
			strKey = new String("DistMan.yesButtonMnemonic");
			break;
		case NO_BUTTON:
			strKey = new String("DistMan.noButtonMnemonic");
			break;
		case OK_BUTTON:
		default:
			strKey = new String("DistMan.OKButtonMnemonic");
		}

		return DistManUtils.msg(rb, strKey);
	}

	/**
	 * Buttons are at least as wide as the painter's preferred width (75 px if there is none).
	 * Their preferred height is capped at the painter's height (40 px if there is none).
	 */
	private static class OptionButton extends JButton {
		OptionButton(String text) {
			super(text);
		}

		@Override
		public Dimension getMinimumSize() {
			Dimension ms = super.getMinimumSize();
			Dimension ps = DeliteCustomPainter.getButtonPreferredSize();
			if (ps != null) {
				ms.width = Math.max(ms.width, (int) ps.getWidth());
			} else {
				ms.width = 75;
			}
			return ms;
		}

		@Override
		public Dimension getPreferredSize() {
			Dimension ps = super.getPreferredSize();
			Dimension newps = DeliteCustomPainter.getButtonPreferredSize();
			if (newps != null) {
				ps.width = Math.max(ps.width, (int) newps.getWidth());
				ps.height = Math.min(ps.height, (int) newps.getHeight());
			} else {
				ps.width = Math.max(ps.width, 75);
				ps.height = Math.min(ps.height, 40);
			}
			return ps;
		}
	}

	/**
	 * Utility method that traverses component tree and attempts to find the message text
	 * @param Component message
	 * @return String the first text found, or null
	 */

	private String extractText(Component message) {
		if (message == null) {
			return null;
		}
		if (message instanceof JTextComponent) {
			JTextComponent jtc = (JTextComponent) message;
			return jtc.getText();
		} else if (message instanceof JLabel) {
			JLabel jl = (JLabel) message;
			return jl.getText();
		} else if (message instanceof Container) {
			Container c = (Container) message;
			Component[] childrenComps = c.getComponents();
			if (childrenComps == null || childrenComps.length == 0) {
				return null;
			} else {
				for (int i = 0; i < childrenComps.length; i++) {
					String extractText = extractText(childrenComps[i]);
					if (extractText != null) {
						return extractText;
					}
				}
			}
		}
		return null;
	}
}
