package com.wm.distman.install;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
*  This class is responsible for defining the display of the "task list" in the
*  Installer's wizard.  The task list looks different depending on whether we are
*  installing, installing from an image, or uninstalling.  This class contains the
*  "Rules" to follow when the task list display needs to change.
*
*  Uses String[][] to define the display rules.  
*
*  The rules array holds pairs of (comparison + panel class name, task key) that
*  determine which task is active for the current panel.
*
*  The task keys array represents the order in which the task list items should be
*  presented.
*/
public class TaskListDisplay extends GenericClientSide {
	
	private IInstallerAccess installerAccess;

	/**
	 * -1 shows an empty task list. -2, from the Clear action, shows every task with none
	 * highlighted. 0 and up highlights that entry of the current task key row.
	 */
	private int taskIndex;
	private int rulesIndex;
	private String[][] taskRules;
	private String[][] taskKeys;
	/**
	 * Starts at -1 so the first panel lookup clears the cache, unless the panel manager also
	 * reports -1.
	 */
	private int lastChangeIndex;
	/**
	 * Maps a panel's position in the panel manager list to its computed task index. It is cleared
	 * when the mode, the panel list change index, the rules or the task keys change, because
	 * cached positions would no longer fit.
	 */
	private Map<Integer,Integer> taskCacheMap;

	// Panel class names
	public static final String CHECK_CONNECT_WIZARD_PANEL = "com.wm.distman.install.CheckConnectWizardPanel";
	public static final String USER_PASS_WIZARD_PANEL     = "com.wm.distman.install.UserPassWizardPanel";
	public static final String SERVER_CHOOSER_WIZARD_PANEL = "com.wm.distman.install.ServerChooserWizardPanel";
	public static final String DL_INIT_FILES_PROGRESS_PANEL = "com.wm.distman.install.DLInitFilesProgressPanel";
	public static final String INSTALL_DIR_WIZARD_PANEL     = "com.wm.distman.custominstall.InstallDirWizardPanel";
	public static final String DL_JARS_PROGRESS_PANEL       = "com.wm.distman.custominstall.DLJarsProgressPanel";
	public static final String LANG_PACK_SELECT_WIZARD_PANEL= "com.wm.distman.custominstall.LangPackSelectWizardPanel";
	public static final String LANG_PACK_SELECT_CLEAN_PANEL= "com.wm.distman.custominstall.LangPackSelectCleanPanel";
	public static final String READY_WIZARD_PANEL            = "com.wm.distman.custominstall.ReadyWizardPanel";
	public static final String FINISHED_WIZARD_PANEL         = "com.wm.distman.custominstall.FinishedWizardPanel";
	public static final String COMPONENT_SELECT_WIZARD_PANEL = "com.wm.distman.custominstall.ComponentSelectWizardPanel";
	
	// UI strings that show up in task list
	public static final String PRODUCTS		  = "Products";
	public static final String LANGUAGES	  = "Languages";
	public static final String NONE           = "None";
	public static final String PROXY		  = "Proxy";
	public static final String CREDENTIALS 	  = "Credentials";
	public static final String AUTHENTICATE	  = "Authenticate";
	public static final String DIRECTORY	  = "Directory";
	public static final String CONFIGURE	  = "Configure";
	public static final String INSTALL 		  = "Install";
	public static final String CLEAR 		  = "Clear";
	
	/**
	 * Each row is a flat list of pairs: an operator ("<", "<=", "=", ">", ">=") joined to a panel
	 * class name, then the task key it selects. Row 0 is install, 1 is install from image and 2 is
	 * uninstall, and the rows must line up with the task key rows. Rules are tried top to bottom,
	 * so a "<" rule must come before the "=" rule for the same panel.
	 */
	private final String[][] TASK_RULES = {
		{ // rules for install
			"<" +CHECK_CONNECT_WIZARD_PANEL,        NONE,
			"<=" +CHECK_CONNECT_WIZARD_PANEL,       PROXY,
			"<=" +USER_PASS_WIZARD_PANEL,           CREDENTIALS,
			"<=" +"com.wm.distman.install.EmpowerLicenseAgreementWizardPanel", CREDENTIALS,
			"<=" +SERVER_CHOOSER_WIZARD_PANEL,       AUTHENTICATE,
			"<=" +DL_INIT_FILES_PROGRESS_PANEL,      DIRECTORY,
			"<=" +INSTALL_DIR_WIZARD_PANEL,         DIRECTORY,
			"<="  +DL_JARS_PROGRESS_PANEL,            PRODUCTS,
			"<"  +LANG_PACK_SELECT_WIZARD_PANEL,     PRODUCTS,
			"="  +LANG_PACK_SELECT_WIZARD_PANEL,     LANGUAGES,
			"<=" +"com.wm.distman.install.DownloadFixesMetadataPanel", "Updates",
			"<=" +"com.zallador.installer.fixes.tree.FixTreePanel", "Updates",
			"<" +READY_WIZARD_PANEL,		        CONFIGURE,
			"=" +READY_WIZARD_PANEL,			    CONFIGURE,
			"<" +FINISHED_WIZARD_PANEL,		        INSTALL,
			"=" +FINISHED_WIZARD_PANEL,			    CLEAR
		},  // [0]
		{ // rules for install from an image
			"<" +INSTALL_DIR_WIZARD_PANEL,          NONE,
			"="  +INSTALL_DIR_WIZARD_PANEL,          DIRECTORY,
			"<=" +DL_INIT_FILES_PROGRESS_PANEL,      DIRECTORY,
			"<=" +DL_JARS_PROGRESS_PANEL,            PRODUCTS,
			"<"  +LANG_PACK_SELECT_WIZARD_PANEL,     PRODUCTS,
			"="  +LANG_PACK_SELECT_WIZARD_PANEL,     LANGUAGES,
			"<=" +"com.wm.distman.install.DownloadFixesMetadataPanel", "Updates",
			"<=" +"com.zallador.installer.fixes.tree.FixTreePanel", "Updates",
			"<" +READY_WIZARD_PANEL,		        CONFIGURE,
			"=" +READY_WIZARD_PANEL,		        "Confirm",
			"<" +FINISHED_WIZARD_PANEL,		        INSTALL,
			"=" +FINISHED_WIZARD_PANEL,			    CLEAR
		},  // [1]
		{ // rules for uninstall
			"="+"com.wm.distman.install.WelcomeWizardPanel", NONE,
			"<=" +DL_INIT_FILES_PROGRESS_PANEL,      NONE,
			"<"  +COMPONENT_SELECT_WIZARD_PANEL,     NONE,
			"="  +COMPONENT_SELECT_WIZARD_PANEL,     PRODUCTS,
			"<"  +LANG_PACK_SELECT_WIZARD_PANEL,     PRODUCTS,
			"="  +LANG_PACK_SELECT_WIZARD_PANEL,     LANGUAGES,
			"<" +READY_WIZARD_PANEL,                "Options",
			"=" +READY_WIZARD_PANEL,	            "Confirm",
			"<=" +"com.wm.distman.custominstall.CopyFilesProgressPanel",  "Uninstall",
			">=" +"com.wm.distman.custominstall.FinishedWizardPanel", CLEAR
		}   // [2]
	};
	
	// one task list per rule set above
	private final String[][] TASK_KEYS = {
		{ // the tasks for install
		PROXY,
		CREDENTIALS,
		AUTHENTICATE,
		DIRECTORY,
		PRODUCTS,
		LANGUAGES,
		"Updates",
		CONFIGURE,
		INSTALL
		},
		{ // the tasks for install from an image
		DIRECTORY,
		PRODUCTS,
		LANGUAGES,
		"Updates",
		CONFIGURE,
		"Confirm",
		INSTALL
		},
		{ // the tasks for uninstall
		    PRODUCTS,
		    LANGUAGES,
		    "Options",
		    "Confirm",
		    "Uninstall"
		}
	};
	
	public TaskListDisplay(IInstallerAccess installerAccess) {
	   this.installerAccess = installerAccess;
	   taskRules = TASK_RULES;
	   taskKeys = TASK_KEYS;
	   lastChangeIndex = -1;
	   taskIndex = -1;
	   taskCacheMap = new HashMap<Integer,Integer>();
	   // This must run after installerAccess is set. Its value selects the row in both the rule
	   // and the task key arrays.
	   rulesIndex = calculateRulesIndex();
	   
	   if (rulesIndex == 2) {
		   ClientLog.println("TLD> init for uninstall");
	   } else if (rulesIndex == 1){
		   ClientLog.println("TLD> init for read image");
	   } else {
		   ClientLog.println("TLD> init for install");
	   }
	   
	   loadImages();
	}
	
	/**
	 * returns the rules index value depending on which mode we are in right now.
	 */
	private int calculateRulesIndex() {
		// The uninstall check wins over the image flag.
		if (!installerAccess.isInstaller()) {
			return 2;
		}
		if (installerAccess.isImageReaderInstall()) {
			ClientLog.println("TLD> init for read image");
			return 1;
		}
		
		return 0; // 0 == installer
	}
	
	/** Loads the arrow icons shown next to the tasks. */
    private void loadImages() {
		ClassLoader classLoader = getClass().getClassLoader();
    	activeArrow = DistManGUIUtils.loadImage(classLoader, "/com/wm/distman/install/icons/arrowActive.png");
    	inactiveArrow = DistManGUIUtils.loadImage(classLoader, "/com/wm/distman/install/icons/arrowInactive.png");
    }
    
    private ImageIcon activeArrow = null;
    private ImageIcon inactiveArrow = null;

	public void setTaskIndex(int taskIndex) {
		this.taskIndex = taskIndex;
	}
	
	/**
	 * Update the task list display given a panel. The modes can dynamically change
	 * based on which panel you are on.
	 */
	public void setTaskIndex(IInstallerPanel currentPanel) {
		if (currentPanel == null) {
			return;
		}
		
		// First, check and see if we went from one mode to another, might have 
		// have gone from image reader to installer mode for instance.
		int newRulesIndex = calculateRulesIndex();
		// Cached indices belong to the old rule set, so they are dropped before switching.
		if (newRulesIndex != rulesIndex) {
			ClientLog.println("TLD> install mode changed, update task list info");
			resetInternal();
			rulesIndex = newRulesIndex;
		}

		String className = currentPanel.getClass().getName();
		ClientLog.println(new String[] { "TLD> calling setTaskIndex for panel ",className});
		
		InstallerPanelManager ipm = null;
		try {
		  ipm = installerAccess.getInstallerPanelManager();
		} catch (IllegalAccessException e) {
			// no panel manager available
		}
		if (ipm == null) {
			return;
		}
		
		int currentIndex = ipm.findClassIndex(className);
		
		// Clear the cache if the panel list has changed since the last call.
		int currentChangeIndex = ipm.getChangeIndex();
		if (currentChangeIndex != lastChangeIndex) {
			ClientLog.println(new String[] { "TLD> panel change index ",Integer.toString(currentChangeIndex)," does not match ", Integer.toString(lastChangeIndex), " clear task index cache"});
			resetInternal();
			lastChangeIndex = currentChangeIndex;
		}
		
		// this is where we check if we've already been here before and are caching the results
		Integer cachedTaskIndex = taskCacheMap.get(new Integer(currentIndex));
		if (cachedTaskIndex != null) {
			// A cached panel position skips rule evaluation entirely.
			setTaskIndex(cachedTaskIndex.intValue());
			return;
		}
		
		// this is where we decide what the task index should be
		String[] rules = taskRules[rulesIndex];
		String[] tasks = taskKeys[rulesIndex];
		
		// If the rule row is empty, these starting values remain and the task list shows cleared.
		String rule = "dummy";
		String action = CLEAR;
		
		// find the first rule that matches from top to bottom, if none matches then
		// the last rule's action is used.
		for (int i = 0; i <= rules.length - 2; i = i+2) {
			rule = rules[i];
			action = rules[i+1];
			String ruleClassName;
			// Two-character operators are tested first because "<=" also starts with "<".
			if (rule.startsWith(">=") || rule.startsWith("<=")) {
				ruleClassName = rule.substring(2);
			} else {
				ruleClassName = rule.substring(1);
			}
			int ruleClassIndex = ipm.findClassIndex(ruleClassName);

			ClientLog.println(new String[] { "TLD> rule ", rule, " has class ", ruleClassName, " which has index ", Integer.toString(ruleClassIndex), " current panel index is ", Integer.toString(currentIndex), " and resulting action would be ", action});
			// A rule whose panel is not in the current panel list (index -1) is skipped.
			if (ruleClassIndex == -1) {
				continue;
			}
			boolean success = false;
			// Same ordering as above. A prefix matching none of these never succeeds.
			if (rule.startsWith(">=")) {
				success = (currentIndex >= ruleClassIndex);
			} else if (rule.startsWith("<=")) {
				success = (currentIndex <= ruleClassIndex);
			} else if (rule.startsWith("<")) {
				success = (currentIndex < ruleClassIndex);
			} else if (rule.startsWith(">")) {
				success = (currentIndex > ruleClassIndex);
			} else if (rule.startsWith("=")) {
				success = (currentIndex == ruleClassIndex);
			}
			
			if (success) {
				break;
			}
		}
		int calcTaskIndex = -1;
		
		if (action.equals(CLEAR)) {
			calcTaskIndex = -2;
		} else {
			// now match the action "String" to the tasks array
			for (int i = 0; i < tasks.length; i++) {
				if (tasks[i].equals(action)) {
					calcTaskIndex = i;
				}
			}
		}
		ClientLog.println(new String[] { "TLD> className ", className, " maps to task string ", action, " rule ", rule, " index ", Integer.toString(calcTaskIndex)});
		
		// cache the result in hash map
		taskCacheMap.put(new Integer(currentIndex), new Integer(calcTaskIndex));
		setTaskIndex(calcTaskIndex);
	}

	public int getTaskIndex() {
		return taskIndex;
	}
	
	/**
	 * Replacing the arrays does not change rulesIndex, so each new array still needs a row at that
	 * index.
	 */
	public void setTaskKeys(String[][] taskKeys) {
		this.taskKeys = taskKeys;
		resetInternal();
	}

	public String[][] getTaskKeys() {
		return taskKeys;
	}

	public void setTaskRules(String[][] taskRules) {
		this.taskRules = taskRules;
		resetInternal();
	}

	public String[][] getTaskRules() {
		return this.taskRules;
	}
	
	/**
	 * Recomputes the task index for this panel before building.
	 */
	public JPanel createTaskListPanel(IInstallerPanel currentPanel) {
		setTaskIndex(currentPanel);
		return createTaskListPanel();
	}

	/**
	*  This method is called to dynamically build a task list panel from the task keys array
	*  based on the task index provided.  If the index == -1 (default) then an empty panel is
	*  returned.
	*/
	public JPanel createTaskListPanel() {
		
		JPanel retPanel = new JPanel();
		retPanel.setBackground(InstallerDefaultResources.getBannerBackground());
		retPanel.setForeground(InstallerDefaultResources.getBannerForeground());
		GridBagLayout gBL = new GridBagLayout();
		GridBagConstraints gBC = new GridBagConstraints();
		retPanel.setLayout(gBL);
		retPanel.setMinimumSize(InstallerDefaultResources.fetchDimension("DistMan.taskListDimension"));
		
		gBC.gridwidth = 1;
		gBC.gridheight = 0;
		gBC.fill = GridBagConstraints.HORIZONTAL;
		gBC.anchor = GridBagConstraints.WEST;
		gBC.weightx = 1.0;
		gBC.weighty = 0.0;
		// gridx starts at -1 because it is incremented before each label, which puts the first
		// label at column 0.
		gBC.gridx = -1;
		gBC.gridy = 0;
		gBC.insets = new Insets(0, 0, 0, 0);
		
		// Only -1 returns empty. -2 falls through and draws all tasks unhighlighted.
		if (taskIndex == -1) {
			return retPanel; 	// no tasks to display
		}
		
		
		String[] tasks = taskKeys[rulesIndex];
		for (int i = 0; i < tasks.length; i++) {
			
			// get the key string built from the task array
			StringBuffer keyBuf = new StringBuffer("TaskListDisplay.display");
			keyBuf.append(tasks[i]);
			// The message key is the prefix plus the task key, for example
			// "TaskListDisplay.displayProducts".
			String taskString = msg(keyBuf.toString());

			gBC.gridx++;
			JLabel taskLabel = new JLabel(taskString);
			boolean isWindows = DistManUtils.isAnyWindows();
			// Every label is measured in bold and keeps that size, so moving the highlight between
			// tasks does not change label widths.
			taskLabel.setFont(InstallerDefaultResources.getDefaultBoldFont());// measure size with bold font
			Dimension minDim = taskLabel.getMinimumSize();
		
			if (i == taskIndex) {
				taskLabel.setFont(InstallerDefaultResources.getDefaultBoldFont());
				taskLabel.setForeground(InstallerDefaultResources.getTaskListActiveForeground());
				if (isWindows) {
					taskLabel.setIcon(activeArrow);
				}
			} else {
				taskLabel.setFont(InstallerDefaultResources.getDefaultFont());
				taskLabel.setForeground(InstallerDefaultResources.getTaskListForeground());
				if (isWindows) {
					taskLabel.setIcon(inactiveArrow);
				}
			}
			if (isWindows) {
				taskLabel.setIconTextGap(1);
			}
			taskLabel.setMinimumSize(minDim);
			taskLabel.setPreferredSize(minDim);
			taskLabel.setBackground(InstallerDefaultResources.getBannerBackground());
			// The last label ends the row.
			if (i == tasks.length - 1) {
				gBC.gridwidth = GridBagConstraints.REMAINDER;
			}
			gBL.setConstraints(taskLabel, gBC);
			retPanel.add(taskLabel);
		}
		DistManGUIUtils.debugComponentTree(retPanel);
		
		return retPanel;
	}

	private void resetInternal() {
		taskCacheMap.clear();
	}
}
