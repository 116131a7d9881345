/*
 * Drives the installer or uninstaller through its panels on the console. nextInstallerPanel loops:
 * it fetches the panel for the current direction into currentInstallerPanelStore, runs it through
 * the method for its type, and turns that method's boolean into direction 1 (forward) or 0 (back).
 * Wizard panels may be followed by the prompt from displayOptionsConsole, which returns 0, 1 or 2
 * or calls Cleanup.exit. Consecutive progress-group panels share one bar and one progress count
 * through inProgressGroup, consoleProgressBar and progressUpdater, until a panel of another type
 * clears the flag.
 */
package com.wm.distman.install;

import java.util.List;
import java.util.Vector;

/**
 *  Console-mode user-interface manager that walks through the installer panels.
 */
public class DistManConsole extends DistMan {
    /**
     * Shared by all panels of one progress-group run and created with a zero value when the first
     * of them starts.
     */
    protected ConsoleProgressBar consoleProgressBar = null;
    /**
     * Counts executed progress-group steps. It is built from zero and the increment from
     * calculateWorkUnits, and its value refreshes the console bar.
     */
    protected ProgressUpdater progressUpdater = null;

    @Override
    public void start() {
        // Starts the walk moving forward; the call returns once the walk has ended.
        nextInstallerPanel(1); // next panel
    }

    // ----------------------------------------------------------------------------------
    // Constructors and Instance Initializers
    // ----------------------------------------------------------------------------------

    public DistManConsole(boolean isInstaller, CommandLineArgs cla)  {
        super(isInstaller, cla);
    }


    /**
     *  Runs the installer panels one after another in console mode until the last panel is reached
     *  or the installer exits.
     * @param  direction  1 - next panel, 0 - previous panel, 2 - top panel
     */
    @Override
    void nextInstallerPanel(int direction) {
        // Resets the first and last flags that displayOptionsConsole reads to decide which answers
        // it offers.
        this.firstPanel = true;
        this.lastPanel = false;
        boolean goAgain = true;
        while (goAgain) {
            // Runs at the top of every pass, using the direction left by the previous pass.
            this.silentBackwardsCheck(direction);
            // Drops restore-defaults listeners left from earlier passes, so the prompt's restore
            // option depends only on listeners registered after this point.
            this.removeRestoreDefaultsListeners();
            ClientLog.println(new String[]{"DMC> grabNextPanel direction ", Integer.toString(direction)});
            // When no panel is taken, the pass is retried with the same direction; continue also
            // skips panelGetSilentOptions at the end of the loop.
            if (!grabNextPanel(direction))
                continue;
            ClientLog.println(new String[]{"DMC> after grabNextPanel panel is ", currentInstallerPanelStore.className});
            // A disabled panel is passed over in the same direction, so it is skipped whether the
            // walk moves forward or back.
            if (!panelIsEnabledCheck())
                continue;
            // A type outside 1 to 5 runs nothing and leaves direction as it was for the next pass.
            switch (currentInstallerPanelStore.type) {
                case 2: // action panel
                    ClientLog.println("DMC> CONSOLE ACTION PANEL");
                    // Every panel type except the progress group clears inProgressGroup, so the
                    // next progress-group panel recalculates work units and starts a new bar.
                    inProgressGroup = false;
                    if (displayActionProgressPanelConsole(false)) { // false = do not display progressbar
                        direction = 1;
                    } else {
                        direction = 0;
                    }
                    ClientLog.println(new String[]{"DMC> action panel goFoward? ", Integer.toString(direction)});
                    break;
                case 3: // progress panel
                    DebugLog.println("DMC> CONSOLE PROGRESS PANEL");
                    inProgressGroup = false;
                    if (displayActionProgressPanelConsole(true)) { // true = display progressbar
                        direction = 1;
                    } else {
                        direction = 0;
                    }
                    ClientLog.println(new String[]{"DMC> progress panel goForward? ", Integer.toString(direction)});
                    break;
                case 1: // wizard panel
                    ClientLog.println(new String[]{"DMC> CONSOLE WIZARD PANEL: ", currentInstallerPanelStore.className});
                    inProgressGroup = false;

                    // Determine if or if not we should skip the options modal
                    boolean skipModes = false;
                    InstallerPanelManager iPM = installerAccess.getInstallerPanelManager();
                    
                    boolean isInteractiveinstall = installerAccess.isInteractiveInstall();
                    // For a revert, the prompt is skipped only for panels that the panel manager
                    // reports as installer panels.
                    boolean aUninstall = installerAccess.isRevertInstall() 
                                && iPM.isInstallerPanel(currentInstallerPanelStore);

                    // The order of these steps decides the result. Non-interactive or revert gives
                    // true, an edit-script install then forces false, and the skip flags checked
                    // last force true again. Example: an edit-script install whose panel has
                    // SkipInstallConsoleOptions during install ends with true.
                    skipModes = (!isInteractiveinstall || aUninstall);
                    
                    if (installerAccess.isEditScriptInstall()) {
                        ClientLog.println("DMC> edit script install, skip modes is " 
                                + "true");
                        skipModes = false;
                    }

                    if (isInstaller
                            && currentInstallerPanelStore.isFlagType("SkipInstallConsoleOptions")) {
                        DebugLog.println("DMC> " + currentInstallerPanelStore.className + " has SkipInstallConsoleOptions true, skip modes true");
                        skipModes = true;
                    }

                    if (!isInstaller
                            && currentInstallerPanelStore.isFlagType("SkipUninstallConsoleOptions")) {
                        DebugLog.println("DMC> " + currentInstallerPanelStore.className + " has SkipUninstallConsoleOptions true, skip modes true");
                        skipModes = true;
                    }

                    DebugLog.println("DMC> skip modes is " + skipModes);
                    
                    // True if the wizard panel lets us move on
                    if (displayWizardPanelConsole()) {
                        DebugLog.println("DMC> wizard panel returned true, skip modes is " + skipModes);
                        // Skip options modal if skipModes is true
                        if (!skipModes) {
                            // Display options modal
                            do {
                                direction = displayOptionsConsole();
                                           
                                // stop if the user chose to exit
                                if (Cleanup.getExitCode() != null)
                                    return;
                                ClientLog.println(new String[]{"DMC> options panelDirection: ", Integer.toString(direction)});
                                // Because && binds tighter than ||, next and top are accepted at
                                // once, while back is accepted only when checkOkToPrevious allows
                                // it; a refused back shows the prompt again.
                                if (direction == 1 || direction == 2
                                        || direction == 0
                                        && checkOkToPrevious(currentInstallerPanelStore))
                                {
                                    break;
                                }
                                direction = 2;
                                ClientLog.println("DMC> checkOkToPrevious failed repeat");
                            } while (true);
                        } else {
                            // Effectively, don't use the options modal - just go next.
                            direction = 1;
                            ClientLog.println("DMC> skip modes true, so after wizard panel we reset to NEXT_PANEL always");
                        }
                    } else {
                        // Go back when the wizard panel returns false
                        ClientLog.println("DMC> displayWizardPanelConsole returned false, go back");
                        direction = 0;
                    }
                    break;
                case 4: // progress group panel
                    DebugLog.println("DMC> CONSOLE PROGRESS GROUP PANEL");
                    // This case leaves inProgressGroup set, which keeps the bar and count across
                    // consecutive progress-group panels.
                    if (displayProgressGroupPanelConsole()) {
                        direction = 1;
                    } else {
                        direction = 0;
                    }
                    ClientLog.println(new String[]{"DMC> progress group panel goForward? ", Integer.toString(direction)});
                    break;
                case 5: // condition panel
                    DebugLog.println("DMC> CONSOLE CONDITION PANEL");
                    inProgressGroup = false;
                    if (executeConditionPanel()) {
                        direction = 1;
                    } else {
                        direction = 0;
                    }
                    ClientLog.println(new String[]{"DMC> condition panel goForward? ", Integer.toString(direction)});
                    break;
            }

            // scriptNoExit is set by its command line switch, or when errors were registered
            // and the script error delay is -1
            boolean scriptNoExit = false;
            String scriptNoExitSwitch = installerAccess.getCommandLineSwitch("scriptNoExit");
            if (scriptNoExitSwitch!= null && "true".equals(scriptNoExitSwitch))
                    scriptNoExit = true;

            int term = installerAccess.getScriptErrorSeconds();
            int errors = Cleanup.numErrorsRegistered();
            if (term == -1 && errors > 0)
                scriptNoExit = true;

            // Wait for the installer to exit if we are on the last panel at stage 15,
            // not in interactive mode and not in scriptNoExit mode
            if (!installerAccess.isInteractiveInstall()
                    && installerPanelManager.currentInstallerPanelIsLast()
                    && currentInstallerPanelStore != null
                    && !scriptNoExit && (currentInstallerPanelStore.stage == 15))
            {
                DebugLog.println("DMC> waiting for installer to exit");
                return;
            }

            // Leaving the last panel forward finishes the run. A scripted silent run with
            // scriptNoExit first turns silent mode off and shows the prompt once, without using
            // its direction, so the run waits for the user before exiting.
            if (direction == 1 && installerPanelManager.currentInstallerPanelIsLast()) {
                if (!installerAccess.isInteractiveInstall() &&
                    installerAccess.isSilentInstall() &&
                        scriptNoExit)
                {
                    installerAccess.setSilentInstall(false);
                    displayOptionsConsole();
                    // stop if the user chose to exit
                    if (Cleanup.getExitCode() != null)
                        return;
                }
                DebugLog.println(DebugLog.SEVERITY_CRITICAL, "DMC> Last panel reached, exiting!");
                Cleanup.exit();
                // Ends the loop even if Cleanup.exit returns.
                goAgain = false;
            }
            // Runs only before another pass, never after the walk has ended or after a continue.
            if (goAgain)
                panelGetSilentOptions();
        }
    }


    /**
     * This method call a InstallerWizardPanel
     *
     * @return true if the process has to continue
     */
    protected boolean displayWizardPanelConsole() {
        boolean success = false;
        IInstallerWizardPanel wizardPanel = (IInstallerWizardPanel) currentInstallerPanelStore.installerPanel;
        try {
            if (isInstaller()) {
                ClientLog.println("DMC> installSetupUI");
                success = wizardPanel.installSetupUI();
            } else {
                ClientLog.println("DMC> uninstallSetupUI");
                success = wizardPanel.uninstallSetupUI();
            }
        } catch (Exception e) {
            StringListDialog.showStringListDialog(null,
                    new String[]{e.getClass().getName(),
                        DistManUtils.versionIdent(installerAccess),
                            currentInstallerPanelStore.canonicalName,
                            currentInstallerPanelStore.className}, e, false);

            success = false;
        }

        // A setup that returns false or throws counts the panel as passed: true is returned
        // without executing it, so the caller moves on.
        if (!success)
            return true;
        boolean trouble = false;
        do {
            try {
                if (isInstaller()) {
                    ClientLog.println(new String[]{"DMG> Calling installExecute () on ", wizardPanel.toString()});
                    // A false result from execute sends the walk back.
                    if (!wizardPanel.installExecute())
                        return false;
                    ClientLog.println(new String[]{"DMG> Calling installOkToContinue () on ", wizardPanel.toString()});
                    // A panel that is not ok to continue is executed again while interactive; an
                    // unattended run goes back instead.
                    trouble = !wizardPanel.installOkToContinue();
                    ClientLog.println(new String[]{"DMC> okToContinue () returned ", Boolean.toString(!trouble)});
                    // if false & !interactive, return false, go backwards
                    if (trouble && !installerAccess.isInteractiveInstall())
                        return false;
                } else {
                    ClientLog.println(new String[]{"DMG> Calling uninstallExecute () on ", wizardPanel.toString()});
                    if (!wizardPanel.uninstallExecute())
                        return false;
                    ClientLog.println(new String[]{"DMG> Calling uninstallOkToContinue () on ", wizardPanel.toString()});
                    trouble = !wizardPanel.uninstallOkToContinue();
                    ClientLog.println(new String[]{"DMC> okToContinue () returned ", Boolean.toString(!trouble)});
                    // if false & !interactive, return false, go backwards
                    if (trouble && !installerAccess.isInteractiveInstall())
                        return false;
                }
            } catch (Exception e) {
                StringListDialog.showStringListDialog(null,
                        new String[]{e.getClass().getName(),
                            DistManUtils.versionIdent(installerAccess),
                                currentInstallerPanelStore.canonicalName,
                                currentInstallerPanelStore.className}, e, false
                        );
                
                
                // An exception shows the error dialog and ends the loop, so the method returns
                // true and the walk continues forward.
                trouble = false;
            }

            // repeat while the panel is not ok to continue
        } while (trouble);

        // if we get here we should move forward
        return true;
    }


    /**
     * This method call a InstallerActionPanel or InstallerProgressPanel
     *
     * @param progress true if progress, false if not
     * @return true if the process has to continue
     */
    protected boolean displayActionProgressPanelConsole(boolean progress) {
        boolean success = false;
        IInstallerActionPanel actionPanel = (IInstallerActionPanel) currentInstallerPanelStore.installerPanel;
        if (progress) {
            // Only progress panels get a new console bar, and it is handed to installerAccess
            // before setup runs.
            installerAccess.setConsoleProgressBar(new ConsoleProgressBar());
        }
        try {
            if (isInstaller()) {
                success = actionPanel.installSetupUI();
            } else {
                success = actionPanel.uninstallSetupUI();
            }
        } catch (Exception e) {
            StringListDialog.showStringListDialog(null,
                    new String[]{e.getClass().getName(),
                        DistManUtils.versionIdent(installerAccess),
                            currentInstallerPanelStore.canonicalName,
                                currentInstallerPanelStore.className}, e, false);
            success = false;
        }
        // As with wizard panels, a setup that fails or throws returns true and the panel is not
        // executed.
        if (!success)
            return true;

        // Execute form
        try {
            // The execute result becomes the direction: true means forward and false means back.
            // An exception below shows the dialog and also returns true.
            return (isInstaller() ? actionPanel.installExecute()
                    : actionPanel.uninstallExecute());
        } catch (Exception e) {   // show the failure dialog
            StringListDialog.showStringListDialog(null,
                    new String[]{e.getClass().getName(),
                        DistManUtils.versionIdent(installerAccess),
                            currentInstallerPanelStore.canonicalName,
                                currentInstallerPanelStore.className}, e, false);
            return true;
        }
    }

    /**
     * Executes condition panel.
     * @return  false to go back; true otherwise, also when the panel throws
     */
    protected boolean executeConditionPanel() {
        IInstallerConditionPanel conditionPanel = (IInstallerConditionPanel) currentInstallerPanelStore.installerPanel;

        try {
            // The caller turns true into direction 1 and false into direction 0.
            return (isInstaller() ? conditionPanel.installExecute() : conditionPanel.uninstallExecute());
        } catch (Exception e) {
            StringListDialog.showStringListDialog(
                null,
                new String[] { e.getClass().getName(),
                    DistManUtils.versionIdent(installerAccess),
                    currentInstallerPanelStore.canonicalName,
                    currentInstallerPanelStore.className }, e, false);


            return true;
        }
    }


    /**
     * This method call a InstallerProgressGroupPanel
     * @return true if the process has to continue
     */

    protected boolean displayProgressGroupPanelConsole() {
        boolean success = false;
        boolean goAgain = true;
        DebugLog.println("DMC> We have hit a PG Panel");
        IInstallerProgressGroupPanel progressPanel = (IInstallerProgressGroupPanel) currentInstallerPanelStore.installerPanel;

        // calculate the number of work units for the progress bar
        if (!inProgressGroup) {
            // Only the first panel of a progress-group sequence sets up the count and the bar;
            // later panels in the sequence reuse them.
            int increment = calculateWorkUnits();
            DebugLog.println("Calculate progressbar update increment size: " + increment);
            // With no work units, the panel is not run and the flag stays false, so the next
            // progress-group panel tries the calculation again.
            if (increment == 0) {
                // if we fail, don't do anything but return & move on
                return true;
            }
            // Each executed step below adds 1 to this updater through addVal.
            progressUpdater = new ProgressUpdater(0, increment);
            // We only want to go through the following at the first of a PG sequence
            inProgressGroup = true;
            consoleProgressBar = new ConsoleProgressBar(0);
            consoleProgressBar.refresh();
        }

        try {
            if (isInstaller()) {
                success = progressPanel.installSetupUI();
            } else {
                success = progressPanel.uninstallSetupUI();
            }
        } catch (Exception e) {
            StringListDialog.showStringListDialog(null,
                    new String[]{e.getClass().getName(),
                        DistManUtils.versionIdent(installerAccess),
                            currentInstallerPanelStore.canonicalName,
                                currentInstallerPanelStore.className}, e, false);
            success = false;
        }

        if (success) {
            int gl = 1000; // prevent runaway progress panels from forcing infinite (n * 1000) loop
            int wu = 0;
            do {
                try {
                    if (isInstaller()) {
                        // Work units are asked for before each step; a value of zero or less stops
                        // the loop without executing again.
                        wu = (progressPanel.getInstallWorkUnits());
                        if (wu > 0) {
                            goAgain = progressPanel.installExecute();
                        }
                    } else {
                        wu = (progressPanel.getUninstallWorkUnits());
                        if (wu > 0) {
                            goAgain = progressPanel.uninstallExecute();
                        }
                    }

                } catch (Exception e) {
                    StringListDialog.showStringListDialog(null,
                            new String[]{e.getClass().getName(),
                                DistManUtils.versionIdent(installerAccess),
                                    currentInstallerPanelStore.canonicalName,
                                        currentInstallerPanelStore.className}, e, false);


                    // An exception ends the loop. goAgain keeps its last value, which is true
                    // unless an earlier execute returned false.
                    wu = 0;
                }

                if (wu > 0) {
                    System.out.println();
                    // Only steps that reported work units advance the bar.
                    progressUpdater.addVal(1);
                    consoleProgressBar.refresh(progressUpdater.getProgress());
                }

                ClientLog.println(new String[]{"DMC> Set progress bar to: ", Integer.toString(progressUpdater.getProgress())});

                // decrement max loop counter
                gl = gl - 1;
                // while panels continue to say they have work units && panels say goAgain && panels are willing to go another loop
            } while (wu > 0 && goAgain && (gl > 0));

            // gl is zero once 1000 passes have run, whatever ended the last of them.
            if (gl == 0) { // if we went through our max threshold of loops
                DebugLog.println(1, "WARNING: progress panel " + currentInstallerPanelStore.className + " has exceeded 1000 loops, exiting out");
            }
        }

        // The bar is refreshed even when setup failed. The method returns true to go forward, and
        // false only when an execute call returned false, which the caller turns into going back.
        System.out.println();
        consoleProgressBar.refresh(progressUpdater.getProgress());
        return goAgain;
    }

    /**
     *  Shows the console options prompt after a panel and handles the user's answer.
     *
     * @return int   0 - go back  1 - go forward  2 - go to top panel
     */
    int displayOptionsConsole() {
        String message = null;
        Vector<String> possibleResponses = new Vector<String>();
        Vector<String> possibleDescriptions = new Vector<String>();
        Vector<String> hiddenResponses = new Vector<String>();
        String response = null;
        String defaultResponse = null;


        ClientLog.println(new String[]{"DMC> optionsConsole current panel is ", currentInstallerPanelStore.className});

        // All prompt letters come from the resource bundle, and the answer is matched against them
        // ignoring case.
        String responseString = DistManUtils.msg(resourceBundle, "DistManConsole.selectText");

        String fString = DistManUtils.msg(resourceBundle, "DistManConsole.fText");
        String bString = DistManUtils.msg(resourceBundle, "DistManConsole.bText");
        String nString = DistManUtils.msg(resourceBundle, "DistManConsole.nText");
        String xString = DistManUtils.msg(resourceBundle, "DistManConsole.xText");
        String tString = DistManUtils.msg(resourceBundle, "DistManConsole.tText");
        String rString = DistManUtils.msg(resourceBundle, "DistManConsole.rText");

        String nextExitString =
            DistManUtils.msg(resourceBundle, "DistManConsole.nextExitText");
        String nextBackExitString =
            DistManUtils.msg(resourceBundle, "DistManConsole.nextBackExitText");
        
        // Registered restore-defaults listeners switch both descriptions to the variants that
        // mention defaults.
        List rdlList = installerAccess.getGenericUpdateListeners("restoreDefaults");
        if (rdlList != null && !rdlList.isEmpty()) {
            nextExitString =
                DistManUtils.msg(resourceBundle,
                                 "DistManConsole.nextExitDefaultsText");
            nextBackExitString =
                DistManUtils.msg(resourceBundle,
                                 "DistManConsole.nextBackExitDefaultsText");
        }
        String finishString =
            DistManUtils.msg(resourceBundle, "DistManConsole.finishText");
        String finishExitString =
            DistManUtils.msg(resourceBundle, "DistManConsole.finishExitText");


        // The first panel, or a panel flagged NoGoBackType that is not last, offers next. Exit and
        // top are hidden answers, and so is restore when listeners exist.
        if (firstPanel || (DistManUtils.flagEnabled(currentInstallerPanelStore.flags, "NoGoBackType") && !lastPanel)) {
            defaultResponse = nString;
            possibleResponses.add(nString);
            hiddenResponses.add(xString);
            hiddenResponses.add(tString);
            if (rdlList != null && !rdlList.isEmpty())
                hiddenResponses.add(rString);
            possibleDescriptions.add(nextExitString);
        } else if (lastPanel) {
            // On the last panel, finish is the default; exit is added as a hidden answer only for
            // an edit-script install.
            defaultResponse = fString;
            possibleResponses.add(fString);
            if (installerAccess.isEditScriptInstall()) {
                hiddenResponses.add(xString);
                possibleDescriptions.add(finishExitString);
            } else {
                possibleDescriptions.add(finishString);
            }
        } else {
            // Middle panels show next and hide back, exit, top and restore; restore is added here
            // even when no listener is registered.
            hiddenResponses.add(tString);
            hiddenResponses.add(rString);
            defaultResponse = nString;
            possibleResponses.add(nString);
            hiddenResponses.add(bString);
            hiddenResponses.add(xString);
            hiddenResponses.add(tString);
            if (rdlList != null && !rdlList.isEmpty())
                hiddenResponses.add(rString);
            possibleDescriptions.add(nextBackExitString);
        }

        System.out.println();
        response = Console.ListQuery(message, responseString, defaultResponse,
                                     possibleResponses, possibleDescriptions,
                                     hiddenResponses, true);

        if (response.equalsIgnoreCase(nString)) {
            DebugLog.println("DMC> user entered 'n' (next)");
            return 1;
        } else if (response.equalsIgnoreCase(bString)) {
            DebugLog.println("DMC> user entered 'b' (back)");
            return 0;
        } else if (response.equalsIgnoreCase(xString)) {
            DebugLog.println("DMC> user entered 'x' (exit)");
            // Marks the run as cancelled by the user before exiting; finish exits without this
            // mark.
            installerAccess.setInstallVar("com/wm/distman/custominstall/userCancel", "true");
            Cleanup.exit();
        } else if (response.equalsIgnoreCase(fString)) {
            DebugLog.println("DMC> user entered 'f' (finish)");
            Cleanup.exit();
        } else if (response.equalsIgnoreCase(tString)) {
            ClientLog.println("DMC> user entered 't' (top)");
            return 2;
        } else if (response.equalsIgnoreCase(rString)) {
            ClientLog.println("DMC> user entered 'r' (restore defaults)");
            GenericUpdateEvent e = new GenericUpdateEvent("restoreDefaults",-1,-1);
            installerAccess.sendGenericUpdateEvent(e);
            // Restore defaults returns the same value as top, so the walk goes back to the top
            // panel.
            return 2;
        }

        // Exit and finish also reach this line if Cleanup.exit returns; the caller then checks the
        // exit code.
        return 1;
    }


    /**
     * Whether the current panel runs as an install rather than an uninstall.
     */
    boolean isInstaller() {
        // Reads the flag through the current panel's own installerAccess, so a panel must have
        // been fetched first.
        return currentInstallerPanelStore.installerAccess.isInstaller();
    }
    
    private void removeRestoreDefaultsListeners() {
        List listenerList = installerAccess.getGenericUpdateListeners("restoreDefaults");
        if (listenerList != null && !listenerList.isEmpty()) {
            // The listeners are copied into an array first, so removals do not run over the list
            // being changed.
            GenericUpdateListener[] gulArray =
                (GenericUpdateListener[])listenerList.toArray(new GenericUpdateListener[0]);
            for (int j=0; j<gulArray.length; j++) 
                installerAccess.removeGenericUpdateListener("restoreDefaults", gulArray[j]);
        }
    }

}
