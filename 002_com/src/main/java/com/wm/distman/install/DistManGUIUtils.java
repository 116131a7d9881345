/*
 * Static helpers for the installer's user interface: they load images from the classpath, show
 * message, input and confirmation dialogs, and inspect, name or resize Swing component trees. The
 * dialog paths ask DistMan.installerAccess whether this is a console install and, if so, answer
 * through Console queries instead of DistManDialog. Overloads funnel down through a Hashtable of
 * settings whose keys ("title", "parent", "input", "oType", "mType", "timeout") carry the options.
 * The resourceBundle field is copied lazily from DistManUtils and shared by the title and error
 * helpers. Several methods that change Swing state re-run themselves on the event dispatch thread
 * with invokeAndWait.
 */
package com.wm.distman.install;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Toolkit;
import java.io.ByteArrayOutputStream;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.text.JTextComponent;

public class DistManGUIUtils {

	/**
	 * Read buffer for loadImage, allocated once at 16384 bytes on first use and then reused by
	 * every later call.
	 */
	protected static byte[] buf = null;
	/**
	 * Copied from DistManUtils.resourceBundle the first time a helper needs it; each helper checks
	 * it for null before use.
	 */
	protected static ResourceBundle resourceBundle = null;


	/**
	 * YES, OK, NO, CANCEL and CLOSED carry the same values as the JOptionPane constants, so
	 * console answers and dialog answers compare alike; RETRY_OPTION adds 3 for retry_cancel
	 * prompts.
	 */
	public final static int CLOSED_OPTION = -1;

	public final static int YES_OPTION = 0;
	public final static int OK_OPTION = 0;
	public final static int NO_OPTION = 1;
	public final static int CANCEL_OPTION = 2;
	public final static int RETRY_OPTION = 3;



	/**
	 * Reads the whole resource into memory and builds the icon from the bytes, so the image never
	 * depends on a file path. Returns null after showing an error dialog when the resource can't
	 * be found or read.
	 */
	public static ImageIcon loadImage(ClassLoader classLoader, String imagePath) {

		InputStream iS = null;

		try {
			// The supplied class loader is tried first, so resources bundled with a caller's own
			// jar win over ones next to this class.
			iS = classLoader.getResourceAsStream(imagePath);

			// fall back to looking the resource up through this class
			if (iS == null) {
				iS = DistManGUIUtils.class.getResourceAsStream(imagePath);
			}

			if (iS == null) {
				readingImageError(imagePath);
				return null;
			}

			if (buf == null)
				buf = new byte[16384];

			int streamBytesRead;
			ByteArrayOutputStream baos = new ByteArrayOutputStream();

			// Copies in chunks of at most 16384 bytes until read reports end of stream with -1; a
			// zero-byte read just writes nothing and loops again.
			while ( (streamBytesRead = iS.read(buf, 0, 16384)) > -1 ) {
				baos.write(buf, 0, streamBytesRead);
			}

			return new ImageIcon(baos.toByteArray());

		} catch (IOException e) {
			DebugLog.println(0, "Can't read " + imagePath + ":" + e.getMessage())   ;
			readingImageError(imagePath);
			return null;
		} finally {
			// Runs on every exit, including the early null return and the IOException path, so the
			// stream is released once opened.
			DistManUtils.safeClose(iS);
		} 
	}

	/**
	 * Chooses the installer or uninstaller name key from isInstaller() and looks it up in the
	 * shared bundle.
	 */
	public static String installerName() {
		if (resourceBundle == null)
			resourceBundle = DistManUtils.resourceBundle;

		return DistManUtils.msg(resourceBundle,
		(DistMan.installerAccess.isInstaller() ?
		"DistMan.installerName" :
		"DistMan.uninstallerName"));
	}

	/**
	 * Same pattern as installerName but for the main window title; every display helper without an
	 * explicit title falls back to this.
	 */
	public static String defaultTitle() {

		if (resourceBundle == null)
			resourceBundle = DistManUtils.resourceBundle;

		return DistManUtils.msg(resourceBundle,
		(DistMan.installerAccess.isInstaller() ?
		"DistMan.installMainTitle" :
		"DistMan.uninstallMainTitle"));

	}

	/**
	 * Uses the first frame the toolkit knows about as the dialog owner, or null when no frame
	 * exists yet, which gives an ownerless dialog.
	 */
	public static Component defaultParent() {
		Component parent = null;
		
		Frame[] tempFrame = Frame.getFrames();
		parent = (tempFrame.length > 0) ? tempFrame[0] : null;
		
		return parent;
	}


	/**
	 * Formats the readingImageError message with the path as its argument and shows it as an error
	 * under the default title.
	 */
	public static void readingImageError(String path) {

		if (resourceBundle == null)
			resourceBundle = DistManUtils.resourceBundle;

		String errorString = DistManUtils.msg(resourceBundle,
						"DistMan.readingImageError", path);

		displayError(errorString, defaultTitle());

	}

	public static void displayMessage(Object message) {
		displayMessage(message, defaultTitle());
	}

   /**
    * Puts the title in the settings only when it isn't null, so the Hashtable overload later fills
    * in defaultTitle() for a missing one.
    */
   public static void displayMessage(Object message, String title) {

		DebugLog.println("DMGU> displayMessage: " + message + " title: " + title);

      Hashtable settings = new Hashtable();
      
      if (title != null)
         settings.put("title", title);

      displayMessage(message, settings);

   }

   public static void displayMessage(Object message, Hashtable settings) {
       
		// The message-type string selects the dialog style in DistManDialog.genericMessage;
		// "mType" in settings can still override it there.
		internalDisplayMessage(message, settings, "information");
   }


	public static void displayPlain(Object message) {
		displayPlain(message, defaultTitle());
	}

   /**
    * Mirrors displayMessage(Object, String) but ends in the "plain" message type.
    */
   public static void displayPlain(Object message, String title) {

		DebugLog.println("DMGU> displayPlain: " + message + " title: " + title);

      Hashtable settings = new Hashtable();
      
      if (title != null)
         settings.put("title", title);

      displayPlain(message, settings);

   }

	public static void displayPlain(Object message, Hashtable settings) {
			
		internalDisplayMessage(message, settings, "plain");
	}


	public static void displayWarning(Object message) {
		displayWarning(message, defaultTitle());
	}

   /**
    * Mirrors displayMessage(Object, String) but ends in the "warning" message type.
    */
   public static void displayWarning(Object message, String title) {

		DebugLog.println("DMGU> displayWarning: " + message + " title: " + title);

      Hashtable settings = new Hashtable();
      
      if (title != null)
         settings.put("title", title);

      displayWarning(message, settings);

   }

	public static void displayWarning(Object message, Hashtable settings) {
		
		internalDisplayMessage(message, settings, "warning");
	}

	public static void displayError(Object message) {
		displayError(message, defaultTitle());
	}

	/**
	 * The cast to Object is needed so the call resolves to displayError(Object) instead of calling
	 * this String overload again.
	 */
	public static void displayError(String errorMessage) {
		displayError((Object) errorMessage);
	}

	public static void displayError(String errorMessage, String title) {
		// Again casts to Object so the two-argument Object overload is chosen and no recursion
		// happens.
		displayError((Object) errorMessage, title);
	}

	/**
	 * Builds settings with the title when it is not null and passes them to the Hashtable
	 * overload, which uses the "error" message type.
	 */
	public static void displayError(Object message, String title) {

		DebugLog.println("DMGU> displayError: " + message + " title: " + title);

      Hashtable settings = new Hashtable();

      if (title != null)
         settings.put("title", title);

      displayError(message, settings);

   }

	public static void displayError(Object message, Hashtable settings) {

		internalDisplayMessage(message, settings, "error");

	}


   public static String inputDialog(Object message) {
      return inputDialog(message, defaultTitle());
   }

   public static String inputDialog(Object message, String title) {

		DebugLog.println("DMGU> inputDialog: " + message + " title: " + title);

      Hashtable settings = new Hashtable();

      if (title != null)
         settings.put("title", title);

      return inputDialog(message, settings);
   }

	/**
	 * An initialValue is stored under "input", the key the Hashtable overload reads to prefill the
	 * answer.
	 */
	public static String inputDialog(Object message, String title, String initialValue) {

		DebugLog.println("DMGU> inputDialog: " + message + " title: " + title + " initialValue: " + initialValue);

      Hashtable settings = new Hashtable();

      if (title != null)
         settings.put("title", title);

		if (initialValue != null)
			settings.put("input", initialValue);

      return inputDialog(message, settings);
	}


   /**
    * A null settings table is replaced with an empty one so the key lookups below can't fail.
    * Console installs get a text query with the initial value; otherwise the dialog gets the
    * "parent" setting or the first frame.
    */
   public static String inputDialog(Object message, Hashtable settings) {

		if (settings == null) {
			settings = new Hashtable();
		}

		String initialValue = (String)settings.get("input");

		if (DistMan.installerAccess.isConsoleInstall()) {

			// The message is cast to String here, so console mode requires a String message.
			return Console.TextQuery((String)message, null, initialValue);

		} else {

			Component parent = (Component)settings.get("parent");

			if (parent == null)
				parent = defaultParent();

			return DistManDialog.inputDialog(parent, message, settings);
		}

	}
	
	
	public static int confirmDialog(Object message) {
		return confirmDialog(message, defaultTitle());
	}

	public static int confirmDialog(Object message, String title) {

		Hashtable settings = new Hashtable();

		if (title != null)
			settings.put("title", title);

		return confirmDialog(message, settings);
	}

	/**
	 * Reads the option set from the "oType" setting; a null here is resolved to "default" in the
	 * next overload.
	 */
	public static int confirmDialog(Object message, Hashtable settings) {

		if (settings == null) {
			settings = new Hashtable();			
		}
		String option = (String)settings.get("oType");                 
		
		return confirmDialog(message, settings, option);
	}

	/**
	 * Adds the title into the given settings, creating them when null, before the option
	 * resolution below.
	 */
	public static int confirmDialog(Object message, String title,
											  Hashtable settings, String option) {

		if (settings == null) {
			settings = new Hashtable();			
		}


		if (title != null) {
			settings.put("title", title);
		}

		
		return confirmDialog(message, settings, option);
	}


	public static int confirmDialog(Object message,
									Hashtable settings, 
									String option) {

		if (settings == null) {
			settings = new Hashtable();			
		}
		// An explicit option argument wins over the "oType" setting; with neither, "default" means
		// a single OK choice.
		if (option == null) {

			option = (String)settings.get("oType");                 

         if ( option == null )
            option = "default";
		}

		 
		return confirmDialog(message, settings, option, null, null);
	}

	/**
	 * Final confirm overload that every other one reaches. options and initialValue are only
	 * non-null when a caller asks for custom buttons; consoleConfirmDialog handles them.
	 */
	public static int confirmDialog(Object message, 
                                   Hashtable settings,
                                   Object option,
                                   Object options[],                                                                        Object initialValue) {

		if (DistMan.installerAccess.isConsoleInstall()) {

			return consoleConfirmDialog(message, settings, option, options, initialValue);

		} else {

			if (settings == null) {
				settings = new Hashtable();			
			}
			// Unlike inputDialog and the message helpers, no default parent is filled in here, so
			// a missing "parent" reaches DistManDialog as null.
			Component parent = (Component)settings.get("parent");

			return DistManDialog.confirmDialog(parent, 
														  message,
														  option,
														  options,
														  initialValue,
														  settings);
		}

	}


   // internal method
   private static void internalDisplayMessage(Object message,
															 Hashtable settings,
															 String messageType) {

		// Common body of all display helpers; the messageType is "information", "plain", "warning"
		// or "error" from the public wrappers.
		DebugLog.println("DMGU> internalDisplayMessage, message: " + message + " type: " + messageType);

		if (DistMan.installerAccess.isConsoleInstall()) {

			// In console mode a "timeout" setting, given as a decimal string, is parsed with
			// Long.parseLong and passed on; a non-numeric value throws NumberFormatException.
			String timeout = (settings == null) ? null : (String)settings.get("timeout");
			if (timeout != null) {
				Console.OkQuery((String)message, Long.parseLong(timeout));
			} else {
				Console.OkQuery((String)message);
			}

			return;

		}

		if (resourceBundle == null)
			resourceBundle = DistManUtils.resourceBundle;

		
		if (settings == null) {
			settings = new Hashtable();
		}
		
		// Fills in the default title only when none was given, so callers passing their own
		// settings still get a titled dialog.
		if (settings.get("title") == null) {
			settings.put("title", defaultTitle());
		}
		
		Component parent = (Component)settings.get("parent");
		if (parent == null)
			parent = defaultParent();

		// an explicit message type in the settings overrides the given one
		String type = (String)settings.get("mType");
		if (type != null) messageType = type;
		
		DistManDialog.genericMessage(parent,
											  message,
											  messageType,
											  settings);

   }

	/**
	 * Uses the install main title no matter whether this is an install or uninstall, and NO_OPTION
	 * as the default selection.
	 */
	public static int displayYesNo(String message) {

		if (resourceBundle == null)
			resourceBundle = DistManUtils.resourceBundle;

		String titleString = 
			DistManUtils.msg(resourceBundle, "DistMan.installMainTitle");


		return displayYesNo(message, titleString, NO_OPTION);
	}

	public static int displayYesNo(String message, int defaultSelection) {

		if (resourceBundle == null)
			resourceBundle = DistManUtils.resourceBundle;

		String titleString = 
			DistManUtils.msg(resourceBundle, "DistMan.installMainTitle");


		return displayYesNo(message, titleString, defaultSelection);

	}

   /**
    * Console installs go straight to consoleConfirmDialog with the yes_no option, which already
    * returns 1 for a yes answer.
    */
   public static int displayYesNo(String message, String title, int defaultSelection) {

		DebugLog.println("DMGU> displayYesNo " + message + " title: " + title);

		if (DistMan.installerAccess.isConsoleInstall()) {

			return consoleConfirmDialog(message, null,
												 "yes_no", null,
												 null);
		}

		Hashtable settings = new Hashtable();

		if (title != null)
			settings.put("title", title);

		// The dialog result is flipped to a truth value: 0 from the dialog becomes 1, and any
		// other result, including a closed dialog, becomes 0.
		int response = DistManDialog.confirmDialog(null, message, "yes_no", null);

		if (response == 0)
			return 1;

		return 0;
	}

	public static void displayException(Throwable t) {
		displayException(null, t);
	}

	/**
	* Shows the exception to the user, on the console or in a dialog
	*/
	public static void displayException(Component parent, Throwable t) {


		// The three context strings stay null when the panel manager or version lookup throws, and
		// are then left out of the shown list.
		String versionIdent = null;
		String canonicalName = null;
		String panelClassName = null;

		try {
			
			InstallerPanelManager iPM = DistMan.installerAccess.getInstallerPanelManager();
			InstallerPanelStore iPS = iPM.currentInstallerPanelStore();
			canonicalName = iPS.canonicalName;
			panelClassName = iPS.className;
			versionIdent = DistManUtils.versionIdent(DistMan.installerAccess);
		} catch (Exception e) {
			DebugLog.println("DMGUIU> Exception occurred: " + e.toString());
		}

		// Order matters: exception class name, then version, panel canonical name and panel class
		// name when known; in console mode the stack trace is added last.
		Vector argVector = new Vector();
		argVector.add(t.getClass().getName());			
		if (versionIdent != null)
			argVector.add(versionIdent);
		if (canonicalName != null)
			argVector.add(canonicalName);
		if (panelClassName != null)
			argVector.add(panelClassName);

		if (DistMan.installerAccess.isConsoleInstall()) {

			CharArrayWriter w = new CharArrayWriter();
			// Captures the full stack trace as one string so it can travel as the final list
			// element.
			t.printStackTrace(new PrintWriter(w));
			argVector.add(w.toString());


			String[] stringList = DistManUtils.vectorToArray(argVector);
			System.out.println();
			// Prints every element except the last; the last one, the stack trace, is shown
			// through OkQuery so the user must confirm it.
			for (int i = 0; i < stringList.length - 1; i++)   {
				if (stringList[i] == null) {
					System.out.println("");
				} else {
					System.out.println(stringList[i]);
				}
			}
			
			Console.OkQuery(stringList[stringList.length-1]);
		} else {

			// throw up a StringListDialog containing the exception text
			if (parent == null) {
				// Same owner choice as defaultParent: the first existing frame, or null.
				Frame[] tempFrame = Frame.getFrames();
				parent = (tempFrame.length > 0) ? tempFrame[0] : null;
			}
			
			StringListDialog.showStringListDialog(parent,
															  DistManUtils.vectorToArray(argVector),
															  t,
															  false);

		}

	}

	public static void setLookAndFeel() {
		DebugLog.println("DMGUIU> setLookAndFeel");
		setLookAndFeelInternal();
	}

	/**
	 * Installs the look and feel together with a default uncaught exception handler, so both are
	 * set on the dispatch thread.
	 */
	private static void setLookAndFeelInternal() {
		if (EventQueue.isDispatchThread()) {
			DistManSetLAF.setLookAndFeel();   			
			Thread.setDefaultUncaughtExceptionHandler(new 
						DistManExceptionHandler(DistMan.installerAccess));
		} else {
			Runnable r = new Runnable() {
				   public void run() {
						DistManSetLAF.setLookAndFeel();
						Thread.setDefaultUncaughtExceptionHandler(new DistManExceptionHandler(DistMan.installerAccess));
					}
			};
			try   {
				// Blocks until the dispatch thread has run r; an InterruptedException leaves both
				// settings possibly not applied.
				EventQueue.invokeAndWait(r);
			} catch (InterruptedException e) {
			} catch (java.lang.reflect.InvocationTargetException ite)   {
				// On InvocationTargetException only the look and feel is set, on the calling
				// thread, and no default exception handler is installed.
				ClientLog.println("DMGUIU> InvocationTargetException, assuming dispatch Thread not yet created");
				// just assume that this will work
				DistManSetLAF.setLookAndFeel();   
			}
		}
	}

	/**
	 * Logs one line per component of the whole tree, starting at level 0 with no path and zero
	 * offsets.
	 */
	public static void debugComponentTree(Component topComponent) {

		DebugLog.println("DMGUIU> debugComponentTree");
		DebugLog.println("");

		debugComponentTree(topComponent, null, 0, 0, 0);

	}
	
	/**
	 * Each line shows depth as extra plus signs, the child path (comma-separated indices such as
	 * "0,2,1", the same format grabChild takes), type, layout, geometry and GridBag constraints.
	 */
	public static void debugComponentTree(Component comp,
														String path,
														int level,
														int offsetX, int offsetY) {

		if (comp == null) return;

		String compClassName = comp.getClass().getName();

		// Keeps only the simple class name: for javax.swing.JButton the text after the last dot is
		// "JButton".
		compClassName = 
			compClassName.substring(compClassName.lastIndexOf(".")+1);

		DebugLog.print("DMGUIU> +");
		for (int i = 0; i < level; i++) {
			DebugLog.print("+");
		}

		if (path != null) {
			DebugLog.print(" " + path + " ");
		}
		 

		Component[] childrenComps = null;
		LayoutManager lM = null;
		Container c = null;
		int numChildren = 0;

		// Only containers with at least one child are logged as "Container" with their own layout;
		// empty containers print like leaves.
		if (comp instanceof Container) {

			c = (Container)comp;

			childrenComps = c.getComponents();

			if (childrenComps == null || childrenComps.length == 0) {
				numChildren = 0;
			} else {
				numChildren = childrenComps.length;
			}

		}
		
		if (numChildren > 0) {

			c = (Container)comp;
			
			lM = c.getLayout();

			String lMClassName = null;

			if (lM != null) {
				lMClassName = lM.getClass().getName();
				lMClassName = 
					lMClassName.substring(lMClassName.lastIndexOf(".")+1);
			}

			DebugLog.print(" Container " + compClassName + " " + comp.hashCode());
			if (lM != null) {
				DebugLog.print(" (Layout " + lMClassName + " " + lM.hashCode() + ")");
			}

		} else {
			DebugLog.print(" " + compClassName);
		}

		if (comp.getName() != null) {
			DebugLog.print(" <NAME: " + comp.getName() + ">");
		}


		// From here lM is the parent's layout, because the GridBag constraints printed below
		// belong to this component inside its parent.
		if (comp.getParent() != null) {
			lM = comp.getParent().getLayout();					
		}

		// Geometry is skipped for zero-width or zero-height components. absX and absY add the
		// offsets gathered from ancestors below the top, so they are relative to the top
		// component.
		if (!((comp.getWidth() == 0) || (comp.getHeight() == 0))) {
			DebugLog.print(" relX=" + comp.getX()
							+ ",relY=" + comp.getY()
							+ ",absX=" + (comp.getX() + offsetX)
							+ ",absY=" + (comp.getY() + offsetY)
						  + ",W=" + comp.getWidth()
						  + ",H=" + comp.getHeight()
						  + ",MIN_W=" + comp.getMinimumSize().width
						  + ",MIN_H=" + comp.getMinimumSize().height
						  + ",PREF_W=" + comp.getPreferredSize().width
						  + ",PREF_H=" + comp.getPreferredSize().height);

		}

		
		if (comp.isFocusOwner()) {			
			DebugLog.print(" HAS_FOCUS ");
		}

		if (!comp.isVisible()) {			
			DebugLog.print(" INVISIBLE ");
		}		  

		String gridBagInfo = null;

		if (lM != null) {

			if (lM instanceof GridBagLayout) {

				GridBagLayout gBL = (GridBagLayout)lM;
				
				// GridBagLayout.getConstraints returns a copy, so reading it can't change the
				// layout.
				GridBagConstraints gBC = gBL.getConstraints(comp);

				if (gBC.gridx == GridBagConstraints.RELATIVE) {    
					gridBagInfo = "x=REL";
				} else {
					gridBagInfo = "x=" + gBC.gridx;
				}

				if (gBC.gridy == GridBagConstraints.RELATIVE) {
					gridBagInfo = gridBagInfo + ",y=REL";
				} else { 
					gridBagInfo = gridBagInfo + ",y=" + gBC.gridy;
				}

				if (gBC.ipadx != 0) {
					gridBagInfo = gridBagInfo + ",ipadx=" + gBC.ipadx;
				}

				if (gBC.ipady != 0) {
					gridBagInfo = gridBagInfo + ",ipady=" + gBC.ipady;
				}

				// REMAINDER and RELATIVE are printed by name; any other value is printed as a
				// plain cell count.
				if (gBC.gridwidth == GridBagConstraints.REMAINDER) {
					gridBagInfo = gridBagInfo + ",gridw=REMAIN";
				} else  if (gBC.gridwidth == GridBagConstraints.RELATIVE) {
					gridBagInfo = gridBagInfo + ",gridw=REL";
				} else {
					gridBagInfo = gridBagInfo + ",gridw=" + gBC.gridwidth;
				}

				if (gBC.gridheight == GridBagConstraints.REMAINDER) {
					gridBagInfo = gridBagInfo + ",gridh=REMAIN";
				} else  if (gBC.gridheight == GridBagConstraints.RELATIVE) {
					gridBagInfo = gridBagInfo + ",gridh=REL";
				} else {
					gridBagInfo = gridBagInfo + ",gridh=" + gBC.gridheight;
				}

				gridBagInfo = gridBagInfo + ",weightx=" + gBC.weightx;
				gridBagInfo = gridBagInfo + ",weighty=" + gBC.weighty;

				String aStr = null;
				
				switch (gBC.anchor) {
					
				case GridBagConstraints.CENTER:
					aStr = "CEN";
					break;
				case GridBagConstraints.NORTH:
					aStr = "N";
					break;
				case GridBagConstraints.NORTHEAST:
					aStr = "NE";
					break;
				case GridBagConstraints.EAST:
					aStr = "E";
					break;
				case GridBagConstraints.SOUTHEAST:
					aStr = "SE";
					break;
				case GridBagConstraints.SOUTH:
					aStr = "S";
					break;
				case GridBagConstraints.SOUTHWEST:
					aStr = "SW";
					break;
				case GridBagConstraints.WEST:
					aStr = "W";
					break;
				case GridBagConstraints.NORTHWEST:
					aStr = "NW";
					break;
				case GridBagConstraints.PAGE_START:
					aStr = "PS";
					break;
				case GridBagConstraints.PAGE_END:
					aStr = "PE";
					break;
				case GridBagConstraints.LINE_START:
					aStr = "LS";
					break;
				case GridBagConstraints.LINE_END:
					aStr = "LE";
					break;
				case GridBagConstraints.FIRST_LINE_START:
					aStr = "FLS";
					break;
				case GridBagConstraints.FIRST_LINE_END:
					aStr = "FLE";
					break;
				case GridBagConstraints.LAST_LINE_START:
					aStr = "LLS";
					break;
				case GridBagConstraints.LAST_LINE_END:
					aStr = "LLE";
					break;
				default:
					aStr = "UNKNOW";
					break;
				}

				gridBagInfo = gridBagInfo + ",a=" + aStr;

				// The final else also covers BOTH and any value other than NONE, HORIZONTAL or
				// VERTICAL.
				if (gBC.fill == GridBagConstraints.NONE) {			
					gridBagInfo = gridBagInfo + ",f=NONE";
				} else if (gBC.fill == GridBagConstraints.HORIZONTAL) {
					gridBagInfo = gridBagInfo + ",f=HORIZ";
				} else if (gBC.fill == GridBagConstraints.VERTICAL) {
					gridBagInfo = gridBagInfo + ",f=VERT";
				} else {
					gridBagInfo = gridBagInfo + ",f=BOTH";
				}

				Insets insets = gBC.insets;

				if (insets != null) {
					gridBagInfo = gridBagInfo + ",i="
					+ insets.top + "," + insets.left + "," 
					+ insets.bottom + "," + insets.right;
				}

			}

		}
			

		String identText = null;

		if (comp instanceof AbstractButton) {

			identText = ((AbstractButton)comp).getText();

		}

		if (comp instanceof JLabel) {

			identText = ((JLabel)comp).getText();

		}

		if (comp instanceof JTextComponent) {
			
			// Password fields are checked before the generic text path so their contents never
			// reach the log.
			if (comp instanceof JPasswordField) {

				identText = "????";

			} else {

				identText = ((JTextComponent)comp).getText();

			}
		}


		if (identText != null) {
			
			// Long texts are cut to their first 40 characters to keep each log line short.
			if (identText.length() > 40) {
				identText = identText.substring(0, 40);
			}
			DebugLog.print(" \"" + identText + "\"");
		}

		// Prints "(null)" when the parent layout isn't a GridBagLayout.
		DebugLog.println(" (" + gridBagInfo + ")");

		if (numChildren > 0) {   

			// The top component's own position is not added, so offsets stay relative to it;
			// deeper containers add their x and y for their children.
			if (level > 0) {
				offsetX = offsetX + comp.getX();
				offsetY = offsetY + comp.getY();
			}
				
			for (int i = 0; i < childrenComps.length; i++) {
				debugComponentTree(childrenComps[i], 
										 ((path == null) ? 
										  Integer.toString(i) :
										  (path + "," + i)),
										 level+1,
										 offsetX, offsetY);
			}
		}

	}

	
	/**
	 * Grows the component when any leaf's bottom-right corner lies outside it, adding a 6 pixel
	 * margin. Example: width 400 and a leaf ending at x=406 gives a new width of 412; height stays
	 * if nothing overflows it.
	 */
	public static void enlargeContainer(Component topComponent) {

		if (topComponent == null) return;

		// findBiggestXY returns null only for a null component, which the check above rules out.
		Point maxXY = findBiggestXY(topComponent, 0, 0, 0);		

		DebugLog.println("DMGUIU> biggest XY is " + maxXY);

		int compWidth = (int)maxXY.getX();
		int compHeight = (int)maxXY.getY();
		
		int width = topComponent.getWidth();
		int height = topComponent.getHeight();

		DebugLog.println("DMGUIU> original size is " + width + "," + height);

		boolean resize = false;

		if (compWidth > width) {
			resize = true;
			width = compWidth + 6;
		}

		if (compHeight > height) {
			resize = true;
			height = compHeight + 6;
		}

		if (!resize) {
			DebugLog.println("DMGUIU> No need to resize");
			return;
		}

		Toolkit tk = Toolkit.getDefaultToolkit();

		Dimension screenSize = tk.getScreenSize();

		// Gives up entirely, without resizing either dimension, when the new size would not fit
		// the screen.
		if (screenSize.width < width || screenSize.height < height) {
			DebugLog.println("DMGUIU> resize bigger than screen, skip");
			return;
		}

		DebugLog.println("DMGUIU> resize to " + width + "," + height);

		topComponent.setSize(new Dimension(width, height));

		// validate() makes the layout manager lay out the children again at the new size.
		topComponent.validate();
	
	}

	/**
	 * Returns the largest right edge and bottom edge over all leaves, in coordinates relative to
	 * the top. Example: a button at x=10, width 100, inside a panel at x=5 that is a child of the
	 * top gives 5 + 10 + 100 = 115.
	 */
	private static Point findBiggestXY(Component comp,
												  int level,
												  int offsetX, int offsetY) {

		if (comp == null) return null;

		Component[] childrenComps = null;
		Container c = null;
		int numChildren = 0;

		if (comp instanceof Container) {

			c = (Container)comp;

			childrenComps = c.getComponents();

			if (childrenComps == null || childrenComps.length == 0) {
				numChildren = 0;
			} else {
				numChildren = childrenComps.length;
			}

		}
		
		if (numChildren > 0) {   

			// Same offset rule as debugComponentTree: the top's own position is left out.
			if (level > 0) {
				offsetX = offsetX + comp.getX();
				offsetY = offsetY + comp.getY();
			}

			Point maxPoint = null;
				
			for (int i = 0; i < childrenComps.length; i++) {
				Point newMaxPoint = findBiggestXY(childrenComps[i], 
																level+1,
												offsetX, offsetY);
				// The first child's point seeds the maximum; later children raise x and y
				// separately, so the result can combine the x of one leaf with the y of another.
				if (maxPoint == null) {
					maxPoint = newMaxPoint;
				} else {
					int newMaxX = (int)newMaxPoint.getX();
					int newMaxY = (int)newMaxPoint.getY();
					
					int maxX = (int)maxPoint.getX();
					int maxY = (int)maxPoint.getY();
					
					if (newMaxX > maxX) maxX = newMaxX;
					if (newMaxY > maxY) maxY = newMaxY;
					
					maxPoint = new Point(maxX, maxY);
				}
					

			}

			return maxPoint;
		}
				
		// A leaf, or a container with no children, yields its own bottom-right corner plus the
		// ancestor offsets.
		Point returnPoint = new Point(offsetX + comp.getX() + comp.getWidth(), 
												offsetY + comp.getY() + comp.getHeight());

		return returnPoint;

	}


	/**
	 * Turns a dialog message into a component. A String becomes a read-only DMTextArea. A JPanel
	 * with a GridBagLayout and exactly two DMLabel children is rebuilt in place; anything else is
	 * returned unchanged.
	 */
	public static Object adjustMessage(Object message) {

		if (message instanceof String) {
			   DMTextArea textArea = new DMTextArea((String)message, 
																 true,
																 false);

				textArea.setEditable(false);

				message = textArea;
		}

		if (message instanceof JPanel) {
			JPanel panel = (JPanel)message;

			DebugLog.println("DMOP> found JPanel message type");

			Component[] panelChildren = panel.getComponents();
			if (panelChildren == null) return message;

			DebugLog.println("DMOP> has " + panelChildren.length + " children");

			LayoutManager lM = panel.getLayout();

			if (!(lM instanceof GridBagLayout)) {
				return message;
			}

			GridBagLayout gBL = (GridBagLayout)lM;

			DebugLog.println("DMOP> has gridbaglayout");

			int numLabels = 0;
			String[] labelTexts = new String[2];
			DMLabel[] labelComps = new DMLabel[2];
			int[] labelIndices = new int[2];

			for (int i = 0; i < panelChildren.length; i++) {

				DebugLog.println("DMOP> 1st child class: " + panelChildren[i].getClass().getName());
			
				if (panelChildren[i] instanceof DMLabel) {
					DebugLog.println("DMOP> found DMLabel child at index: " + i);
					// Only the first two labels are kept, but numLabels keeps counting, so a panel
					// with three or more labels fails the equals-2 test and is left alone.
					if (numLabels < 2) {
						labelComps[numLabels] = (DMLabel)panelChildren[i];
						labelIndices[numLabels] = i;

						labelTexts[numLabels] = labelComps[numLabels].getText();

						DebugLog.println("DMOP> text is: " + labelTexts[numLabels]);
					}

					numLabels ++;
				}

			}
			


			if (numLabels == 2) {  

				DebugLog.println("DMOP> 2 DMLabels, replace items inside JPanel");
				
				// The constraints are taken before removeAll; since getConstraints returns copies,
				// they stay valid for the replacement components.
				GridBagConstraints gBC1 = gBL.getConstraints(labelComps[0]);
				GridBagConstraints gBC2 = gBL.getConstraints(labelComps[1]);
					
				// replace with scroll pane for the first text and DMTextArea for second text
				JScrollPane scrollPane = 
					StringListDialog.getStringListScrollPane(new String[]{labelTexts[0]}, null, true);
				
				DMTextArea textArea = new DMTextArea(labelTexts[1]);

				// Removes every child, not just the two labels, so the panel holds only the scroll
				// pane and text area afterwards.
				panel.removeAll();

				// The scroll pane takes the first label's grid cell and the text area the
				// second's, so the layout keeps its shape.
				gBL.setConstraints(scrollPane, gBC1);
				panel.add(scrollPane);
				gBL.setConstraints(textArea, gBC2);
				panel.add(textArea);
				
				
			}

			return message;

		}




		return message;
	}


	/**
	 * Acts only for the one panel class named below, matched by its exact class name; for any
	 * other panel it just logs.
	 */
	public static void fixPanelGUI(IInstallerPanel panel, 
											 Component topComponent) {

		
		String className = panel.getClass().getName();

		DebugLog.println("DMGUIU> running fixPanelGUI on " + className);

		Component labelComp = null;

		if (className.equals("com.wm.distman.custominstall.ConfigUninstallProgressPanel")) {

			DebugLog.println("DMGUIU> fixPanelGUI: processing ConfigUninstallProgressPanel");

			// Path "0,0,0" means the first child of the first child of the first child of
			// topComponent.
			labelComp = grabChild(topComponent, "0,0,0");

			if (labelComp != null && labelComp instanceof DMLabel) {
				DMLabel label = (DMLabel)labelComp;

				DebugLog.println("DMGUIU> found DMLabel");

				label.setLineWrap(false);

			}


		}
	}

	/**
	 * Walks a comma-separated list of child indices. For "1,0" it takes child 1 of topComponent
	 * and then child 0 of that. Returns null for a non-container, a container without children or
	 * an index at or past the child count.
	 */
	public static Component grabChild(Component topComponent, 
												 String whichOne) {


		DebugLog.println("DMGUIU> grabChild " + whichOne);

		if (topComponent instanceof Container) {
			
			Container c = (Container)topComponent;

			Component[] comps = c.getComponents();

			if (comps == null || comps.length == 0 ) {
				DebugLog.println("DMGUIU> can't grab child, no children, return null");

				return null;
			}

			int childNum = -1;
			String nextOne = null;

			int commaPos = whichOne.indexOf(",");
			if (commaPos != -1) {

				// A segment that isn't a number makes Integer.parseInt throw
				// NumberFormatException.
				childNum = Integer.parseInt(whichOne.substring(0, commaPos));				
				nextOne = whichOne.substring(commaPos+1);

			}  else {

				childNum = Integer.parseInt(whichOne);
			}

			DebugLog.println("DMGUIU> grabChild " + childNum + " out of a possible " + comps.length);

			if (childNum >= comps.length) {
				DebugLog.println("DMGUIU> out of bounds, return null");
				return null;
			}


			if (nextOne == null) {				
				return comps[childNum];
			}
			
			// Recurses with the rest of the path after the first comma until a single index
			// remains.
			return grabChild(comps[childNum], nextOne);


		}

		return null;
	}


// console stuff
	public static int consoleConfirmDialog(Object message,  Hashtable settings, Object option, Object[] options,
                                 Object initialValue) {

		String initialString = null;
		Vector descriptions = new Vector();
		Vector responses = new Vector();

		if (options != null) {

			// Custom buttons in console mode need String options, a String initialValue and a
			// String message; otherwise 0 is returned without asking.
			if (!((options instanceof String[]) && (initialValue instanceof String) && (message instanceof String))) {
				
				DebugLog.println(1, "DMGUIU> confirmDialog custom wrong types of args in console mode (must be Strings)\n");

				return 0;
			}
			
			initialString = (String)initialValue;					

			DebugLog.println("DMGUIU> number of options: " + options.length);

			for (int i = 0; i < options.length; i++) {
				DebugLog.println("DMGUIU> option " + i + " : " + options[i]);
				responses.add(options[i]);
			}
			// For custom options the option strings serve as both the typed answers and their
			// descriptions.
			descriptions = responses;

		} else { // grab local button labels for comparison

			// For generic yes_no, yes_no_cancel, ok_cancel and retry_cancel
			// get the response labels from the client resource bundle
			if (option.equals("default")) {
				// For the built-in option sets descriptions hold the button labels and responses
				// hold the mnemonics the user types, both from the client bundle.
				descriptions.add(msg("DistMan.OKButton"));
				responses.add(msg("DistMan.OKButtonMnemonic"));
			}
			else if (option.equals("yes_no")) {

				// consoleDefaultInt starts at 1; an Integer initialValue of 1 switches it to 0,
				// and a String equal to the no mnemonic keeps it at 1.
				int consoleDefaultInt = 1;

				if (initialValue instanceof Integer) {
					int initVal = ((Integer)initialValue).intValue();
					
					if (initVal == 1) consoleDefaultInt = 0;
				}

				if (initialValue instanceof String) {
					String initStringVal = (String)initialValue;

					if (initStringVal.equals(msg("DistMan.noButtonMnemonic"))) 
						consoleDefaultInt = 1;

				}

				int response = Console.YesNoQuery((String)message, consoleDefaultInt);

				// YesNoQuery's 0 is returned as 1 and anything else as 0, the same mapping the GUI
				// path of displayYesNo uses.
				if (response == 0) {
					return 1;
				} else {
					return 0;
				}

			}
			else if (option.equals("yes_no_cancel")) {
				descriptions.add(msg("DistMan.yesButton"));
				descriptions.add(msg("DistMan.noButton"));
				descriptions.add(msg("DistMan.cancelButton"));
				responses.add(msg("DistMan.yesButtonMnemonic"));
				responses.add(msg("DistMan.noButtonMnemonic"));
				responses.add(msg("DistMan.cancelButtonMnemonic"));
			}
			else if (option.equals("ok_cancel")) {
				descriptions.add(msg("DistMan.OKButton"));
				descriptions.add(msg("DistMan.cancelButton"));
				responses.add(msg("DistMan.OKButtonMnemonic"));
				responses.add(msg("DistMan.cancelButtonMnemonic"));
			}
			else if (option.equals("retry_cancel")) {
				descriptions.add(msg("DistMan.retryButton"));
				descriptions.add(msg("DistMan.cancelButton"));
				responses.add(msg("DistMan.retryButtonMnemonic"));
				responses.add(msg("DistMan.cancelButtonMnemonic"));
			}

			// The first response is the default unless an Integer initialValue between 1 and
			// size-1 picks another. Example: ok_cancel with initialValue 1 preselects the cancel
			// mnemonic.
			initialString = (String)responses.elementAt(0);

			if (initialValue instanceof Integer) {
				int initVal = ((Integer)initialValue).intValue();
				if (initVal > 0 && initVal < responses.size()) {  
					initialString = (String) responses.elementAt(initVal);
				}
			}

		}


		int responseInt = 0;

		String response = Console.ListQuery(
				(String)message, "", initialString, responses, descriptions, true
		);

		DebugLog.println("DMGUIU> response strings is: " + response);

		// map the response to an integer which can be matched 
		// to JOptionPane options

		Enumeration e = responses.elements();
		while (e.hasMoreElements()) {
			String possibleMatch = (String)e.nextElement();
 			DebugLog.println("DMGUIU> check " + response);
			if (possibleMatch.equalsIgnoreCase(response)) {
				break;
			}
			responseInt ++;
			DebugLog.println("DMGUIU> increment to " + responseInt);

		}

		// An answer that matched nothing returns 0.
		if (responseInt >= responses.size()) {
			DebugLog.println(1, "DMGUIU> warning: out of bounds consoleConfirmDialog, returning 0");
			return 0;
		}


		// custom options
		if (options != null) {
			// Custom options return the raw index of the chosen string, matching the position in
			// the options array.
			return responseInt;
		}

		// default, yes_no, yes_no_cancel, ok_cancel, retry_cancel

		if (option.equals("default")) {			
			return OK_OPTION;
		} else if (option.equals("yes_no")) {
			if (responseInt == 0) {
				return YES_OPTION;
			} else {
				return NO_OPTION;
			}
		} else if (option.equals("yes_no_cancel")) {			
			// Example: for yes_no_cancel, typing the no mnemonic stops the scan at index 1, which
			// returns NO_OPTION (1).
			if (responseInt == 0) {
				return YES_OPTION;
			} else if (responseInt == 1) {
				return NO_OPTION;
			} else {
				return CANCEL_OPTION;
			}
		} else if (option.equals("ok_cancel")) {
			if (responseInt == 0) {
				return OK_OPTION;
			} else {
				return CANCEL_OPTION;
			}
		} else if (option.equals("retry_cancel")) {
			if (responseInt == 0) {
				return RETRY_OPTION;
			} else {
				return CANCEL_OPTION;
			}
		}


		// we should never get here
		return OK_OPTION;


	}

	/**
	 * Looks keys up in the client resource bundle from installerAccess, not in the shared
	 * resourceBundle field the other helpers use.
	 */
	public static String msg(String key) {
		return DistManUtils.msg(DistMan.installerAccess.getClientResourceBundle(), key);
	}

	/**
	 * With no class name given, it takes one from the call stack on Java 1.5 or later, then names
	 * every unnamed component in the tree.
	 */
	public static void labelComponentTree(Component topComponent,
													  String topClassName) {

		if (topClassName == null) {
			// The version check runs once and is cached in jdk15Bool; the java.version property is
			// compared with "1.5" through DistManUtils.compareVersions.
			if (jdk15Bool == null) {
				String javaVersion = System.getProperty("java.version");
					if (DistManUtils.compareVersions(javaVersion, "1.5") == -1) {
					jdk15Bool = new Boolean(false);
					ClientLog.println("DMGUIU> java.version is " + javaVersion + " do not auto-label component classes");
				} else {
					jdk15Bool = new Boolean(true);
					ClientLog.println("DMGUIU> java.version is " + javaVersion + " auto-label component classes");
				}
			} 
			if (jdk15Bool.booleanValue()) {
				StackTraceElement[] tStack= Thread.currentThread().getStackTrace();
				// Fallback when every frame is skipped: the class of the first stack frame.
				topClassName = tStack[0].getClassName();
				// look back in stack for a likely candidate installer calling class
				for (int i = 0; i < tStack.length; i++) {
					String stackName = tStack[i].getClassName();
					// Frames from the JDK and from these dialog helpers are skipped so the first
					// remaining frame names the installer class that built the UI.
					if (stackName.startsWith("java.") || stackName.startsWith("javax.")
						 || stackName.startsWith("com.wm.distman.install.DistManGUIUtils")
						 || stackName.startsWith("com.wm.distman.install.DistManDialog")
						 || stackName.startsWith("com.wm.distman.install.StringListDialog")
						 || stackName.startsWith("com.wm.distman.custominstall.ServerSideUtils")) {
						continue;
					} else {
						topClassName = stackName;
						ClientLog.println("DMGUIU> labelComponentTree, set calling class to: " + topClassName);
						break;
					}
				}
			}

		}

		labelComponentTree(topComponent, null, topClassName);
	}

	
	public static void labelComponentTree(Component comp,
													  String path,
													  String topClassName) {

		if (comp == null) return;

		// Existing names are never replaced. A new name joins class name, path ("top" for the
		// root) and simple class name with underscores, such as "SomePanel_0,1_JButton".
		if (comp.getName() == null) {
			StringBuffer autoBuffer = new StringBuffer();
			if (topClassName != null) {
				autoBuffer.append(topClassName).append("_");
			}
			autoBuffer.append(path == null ? "top" : path).append("_");
			String compClassName = comp.getClass().getName();
			compClassName = 
				compClassName.substring(compClassName.lastIndexOf(".")+1);
			autoBuffer.append(compClassName);
			comp.setName(autoBuffer.toString());
		}

		Component[] childrenComps = null;
		int numChildren = 0;

		if (comp instanceof Container) {

			childrenComps = ((Container)comp).getComponents();

			if (childrenComps == null || childrenComps.length == 0) {
				numChildren = 0;
			} else {
				numChildren = childrenComps.length;
			}

		}
		
		if (numChildren > 0) {   

			// Child paths use the same comma-separated index format as debugComponentTree and
			// grabChild.
			for (int i = 0; i < childrenComps.length; i++) {
				labelComponentTree(childrenComps[i], 
										 (path == null ? Integer.toString(i) : (path + "," + i)),
										 topClassName);
			}
		}

	}


	public static void updateBannerText(IInstallerAccess installerAccess, String bannerText) {

		updatePanelElements(installerAccess, bannerText, null, -1, null, null);

	}

	public static void updateFooterText(IInstallerAccess installerAccess, String footerText) {

		updatePanelElements(installerAccess, null, footerText, -1, null, null);

	}

	public static void updateProgressBar(IInstallerAccess installerAccess, int progress) {

		updatePanelElements(installerAccess, null, null, progress, null, null);

	}

	/**
	 * Passes no installerAccess, so the console check below is skipped and the text goes to the
	 * given component.
	 */
	public static void updateGenericComponent(String newText, Boolean enableBool, Component uiComponent) {
		updatePanelElements(null, newText, null, -1, enableBool, uiComponent);
	}


	/**
	 * Shared worker for the update helpers; -1 for progress and null for the other arguments mean
	 * "leave unchanged".
	 */
	private static void updatePanelElements(final IInstallerAccess installerAccess, 
														 final String         bannerText,
														 final String         footerText,
														 final int            progress,
														 final Boolean        enableBool,
														 final Component      uiComponent) {

		// handle console version
		if (installerAccess != null && installerAccess.isConsoleInstall()) {
			// Console installs only move the console progress bar; text updates are dropped there.
			if (progress != -1) {
				installerAccess.getConsoleProgressBar().update(progress);
			}
			
			return;

		}

		// handle on Swing Thread
		if (!EventQueue.isDispatchThread()) {

			Runnable r = new Runnable () {
					
					public void run() {
						// Calls this same method again on the dispatch thread, where the
						// isDispatchThread test lets it reach the Swing updates.
						updatePanelElements(installerAccess, bannerText, footerText, progress, enableBool, uiComponent);
					}
				};

			try {
				// Waits for the update to finish; both exceptions are caught and ignored, so a
				// failed update returns silently.
				EventQueue.invokeAndWait(r);
			} catch (InterruptedException e) {
			} catch (java.lang.reflect.InvocationTargetException e) {
			}

			return;
		}


		// assume on Swing thread here!

		if (uiComponent != null) {

			// With a target component only it is changed, and the banner, footer and progress bar
			// of installerAccess stay as they are. Buttons take only the enabled flag; labels also
			// take bannerText as their new text.
			if (uiComponent instanceof DMButton) {
				DMButton button = (DMButton) uiComponent;

				if (enableBool != null) {
					button.setEnabled(enableBool.booleanValue());
				}

			}

			if (uiComponent instanceof DMLabel) {
				DMLabel label = (DMLabel) uiComponent;

				if (enableBool != null) {
					label.setEnabled(enableBool.booleanValue());
				}
				
				if (bannerText != null) {
					label.setText(bannerText);
				}
				
			}

			if (uiComponent instanceof JLabel) {
				JLabel label = (JLabel) uiComponent;

				if (enableBool != null) {
					label.setEnabled(enableBool.booleanValue());
				}
				
				if (bannerText != null) {
					label.setText(bannerText);
				}
				
			}


			return;
		}

		if (bannerText != null) {
			// installerAccess must be non-null from here on; only the three update helpers that
			// pass it get this far without a uiComponent.
			DMLabel bannerLabel = installerAccess.getBannerLabel();
			if (bannerLabel != null) {
				bannerLabel.setText(bannerText);
			}
		}

		if (footerText != null) {
			DMLabel footerLabel = installerAccess.getFooterLabel();
			if (footerLabel != null) {
				footerLabel.setText(footerText);
			}
		}

		if (progress != -1) {
			DMProgressBar progressBar = installerAccess.getProgressBar();
			if (progressBar != null) {
				progressBar.setValue(progress);
			}
		}

	}


	/**
	 * Only DMTextField and DMPasswordField components get focus; calls from other threads re-run
	 * this on the dispatch thread and wait.
	 */
	public static void requestFocus(final Component uiComponent) {

		if (EventQueue.isDispatchThread()) {
			if (uiComponent instanceof DMTextField) {
				DMTextField textField = (DMTextField) uiComponent;
				textField.requestFocus();
			}
			if (uiComponent instanceof DMPasswordField) {
				DMPasswordField textField = (DMPasswordField) uiComponent;
				textField.requestFocus();
			}
		} else {
			Runnable r = new Runnable () {
					public void run() {
						requestFocus(uiComponent);
					}
			};
			try {
				EventQueue.invokeAndWait(r);
			} catch (InterruptedException e) {
			} catch (java.lang.reflect.InvocationTargetException e) {
			}
		}
	}

	
	/*
		Returns the dialog's current size, grown to at least the given
		default width and height.
	*/
	public static Dimension calculateAppropriateDialogSizeForKDE(JDialog dialog, String defaultWidth, String defaultHeight) {
        // Component.getSize returns a new Dimension, so raising its fields below doesn't resize
        // the dialog; the caller must apply the result. Example: a 300x200 dialog with defaults
        // "400" and "150" gives 400x200.
        Dimension cSize = dialog.getSize();
    	DebugLog.debug(DebugLog.SEVERITY_INTERNAL, "DMGU> current dialog size:  " +  cSize);
    	// The defaults arrive as strings; a non-numeric value makes Integer.parseInt throw
    	// NumberFormatException.
    	int mainWidth = Integer.parseInt(defaultWidth);
    	int mainHeight = Integer.parseInt(defaultHeight);
    	if(cSize.width < mainWidth) {
    		DebugLog.debug(DebugLog.SEVERITY_INTERNAL, "DMGU> width too small, adjust to " + mainWidth);
    		cSize.width = mainWidth;
    	}
    	if(cSize.height < mainHeight) {
    		DebugLog.debug(DebugLog.SEVERITY_INTERNAL, "DMGU> height too small, adjust to " + mainHeight);
    		cSize.height = mainHeight;
    	}
        return cSize;	
	}

	/**
	 * Null until labelComponentTree first runs without a class name, then holds whether the
	 * running Java is 1.5 or later.
	 */
	private static Boolean jdk15Bool = null;
}
