/*
 * Parses the installer command line, sets up debug logging and JVM network properties, then starts
 * either a console or a GUI installer or uninstaller. launch drives the whole sequence. It first
 * scans the raw arguments for a new-style subcommand, which switches the option prefix from "-" to
 * "--" before the debug options are read, and then builds the argument map and CommandLineArgs. In
 * console mode the raw arguments first go through picocli in executeNewCommand, which can end the
 * process before DistManConsole starts. The static cla and argsHash keep the parsed arguments for
 * other classes to read.
 */
package com.wm.distman.install;

import java.io.File;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;

import picocli.CommandLine;

/**
 * Picocli uses an instance of this class as the root command in executeNewCommand, with create as
 * its only registered subcommand.
 */
@CommandLine.Command(
	name = "",
	subcommands = {CreateCommand.class}
)
public class DistManMain extends DistManLaunchUtils {

	private boolean install;
	private String[] argv;
	// Prefix put in front of every debug option name in debugOptions: "-" by default, "--" once
	// isNewCommand finds a new-style command.
	private String argPrefix;
	private List<String> newCommands;
	private boolean consoleMode;
	private int exitCode;

	// Holds all raw arguments joined by spaces, so isOldDockerCommand can test for an option with
	// a substring search.
	String commandArguments;
	private boolean newDockerCommand;
	// Set with exitCode by executeNewCommand; either one makes launch call System.exit instead of
	// starting the console installer.
	private boolean exit;
	
	private static CommandLineArgs cla;
	
	/** Hash map of all arguments */
	public static Map argsHash;

	
    public static CommandLineArgs getCla() {
        return cla;
    }

    public static void setCla(String[] arg) {
    	cla = new CommandLineArgs(arg);
    }
	
	public DistManMain(boolean install, String[] argv) {
		super(install, argv);
		this.install = install; 	
		this.argv = argv;
		this.newCommands = Arrays.asList("create");
		this.exit = false;
	}

	void launch() {
		argPrefix = "-";
				
		// Concatenating all command arguments
		commandArguments = String.join(" ", argv);
			
		// Check if it's a new command
		isNewCommand(argv);
		
		/** Parse the arguments and hash them into the argsHash variable */
		argsHash = extractArgs(argv);
		
		if (forceUninstall(argsHash)) {
			install = false;
		}

		debugOptions(argsHash);
		
		// Prefer the IPv4 stack unless disabled by switch
		if (install && !isSwitch(argsHash, "-noPreferIPv4Stack"))
			System.setProperty("java.net.preferIPv4Stack", "true");

	    // Allow all authentication schemes for HTTPS proxy tunneling
		System.setProperty("jdk.http.auth.tunneling.disabledSchemes","");
			
		consoleMode = isConsole(argsHash);
		
		// When we have Docker command then console mode will be triggered (except for windows installer)
		if ((this.newDockerCommand || isOldDockerCommand()) && !isWindows()) {
			consoleMode = true;
		}
		
		// Keeps the unadjusted arguments, because picocli must see the original tokens after argv
		// is replaced for console mode.
		String[] rawArgv = argv;
		// If switch "-console" is present, adjust the argv
		if (consoleMode) {
			argv = adjustConsoleArgv(argv);
		}
		
		cla = new CommandLineArgs(install, argv);
		
		// Install or uninstall
		DistMan dm = null;

        // Starts in console Mode
		if (consoleMode) {
			executeNewCommand(rawArgv, cla);
		    if (this.exitCode != 0 || this.exit) {
		    	System.exit(exitCode);
		    }
			dm = new DistManConsole(install, cla);
		} else {
			dm = new DistManGUI(install, cla);
		}
			
		dm.start();		
	}
	
	// Matches whole tokens only: for ["create", "container-image"] the first token hits, the
	// prefix becomes "--" and the method returns true, while "-create" would not match.
	private boolean isNewCommand(String[] rawArg) {
	    // Check new Commands
		for (String command: rawArg) {
	        if (this.newCommands.contains(command)) {
	        	this.argPrefix = "--";
	        	this.newDockerCommand = true;
	        	return true;
	        }
	    }
		return false;
	}
	
	private boolean isOldDockerCommand() {
	    if (commandArguments.contains("-dockerCreateImage") == true) {
	    	return true;
	    }
		return false;
	}
	
	// Runs only on the console path. parseArgs is called first so the original tokens are
	// available for the help check, and execute then parses them again and runs the matched
	// subcommand. An empty argument array returns at once and leaves exit false.
	void executeNewCommand(String[] rawArgv, CommandLineArgs cla) {
		if (rawArgv.length == 0) {
			return;
		}
		
		CommandLine cmd = new CommandLine(this);
		cliHelpDimentions(cmd);
		
		try {
			CommandLine.ParseResult parseResult = cmd.parseArgs(rawArgv);
			this.exitCode = cmd.execute(rawArgv);
			
			List<String> args = parseResult.originalArgs();
			
		    if (args.contains("help") || args.contains("-h") || args.contains("--help")) {
		        this.exit = true;
		    }
		} 
		catch (CommandLine.ParameterException ex) {
			// If it's old Docker command
			if (isOldDockerCommand() == true) {
				System.out.println("\"-dockerCreateImage\" option is already deprecated. For the same purposes please use \"create container-image\" command.");
				cmd.execute("create", "container-image", "help");
				this.exit = true;
				return;
			}
			
			// only format the exception if new command is used
			if (isNewCommand(rawArgv) == false) {
				return;
			}
								
		    cmd.getErr().println(ex.getMessage());
		    if (!CommandLine.UnmatchedArgumentException.printSuggestions(ex, cmd.getErr())) {
		        ex.getCommandLine().usage(cmd.getErr());
		    }
			this.exit = true;			
		}
	}
		
	private void cliHelpDimentions(CommandLine cmd) {
		cmd.setUsageHelpAutoWidth(true);
		cmd.setUsageHelpLongOptionsMaxWidth(30);
		cmd.setUsageHelpWidth(100);		
	}
	
	// Later switches win: "debug" overrides "debugLvl", and "verbose", if present at all, raises
	// the level to SEVERITY_INTERNAL regardless of either.
	private void debugOptions(Map argsHash) {
		DebugLog.isInstaller = install;

		// set the debug level
		String debugLvl = getSwitch(argsHash,argPrefix+"debugLvl");
		if ((debugLvl!=null) && (!debugLvl.equals(""))) {
			DebugLog.setDebugLevel(DistManUtils.debugLevelToInt(debugLvl));
		}

		debugLvl = getSwitch(argsHash,argPrefix+"debug");
		if ((debugLvl!=null) && (!debugLvl.equals(""))) {
			DebugLog.setDebugLevel(DistManUtils.debugLevelToInt(debugLvl));
		}
		String verbose = getSwitch(argsHash,argPrefix+"verbose");
		if (verbose != null) {
			DebugLog.setDebugLevel(DebugLog.SEVERITY_INTERNAL);
		}

		
		// set debugging output streams
		if (isSwitch(argsHash,argPrefix+"debug") || isSwitch(argsHash,argPrefix+"debugErr")) {
			DebugLog.setDebugToErr(true);
		}
		if (isSwitch(argsHash,argPrefix+"debugOut")) {
			DebugLog.setDebugToOut(true);
		}					

		// set the debugging log file
		if (isSwitch(argsHash,argPrefix+"debugFile")) {
			logFile(argsHash, argPrefix+"debugFile", consoleMode, install);
		}
	}
	
	// Confirms the log file was accepted by comparing DebugLog's stored file with the requested
	// absolute path. A null or different file means it could not be written, so the error is shown
	// on stderr in console mode or in a dialog otherwise, followed by Cleanup.exit(1).
	public static void logFile(Map argsHash, String logFileOption, boolean consoleMode, boolean install) {
		File debugFile = new File(getSwitch(argsHash,logFileOption));
		debugFile = DistManUtils.makeAbsoluteFile(debugFile, false);
		DebugLog.setDebugLogFile(debugFile);
		
		File setFile = DebugLog.getDebugLogFile();
		
		//Check for errors writing debug file
		if ((setFile == null) || (!setFile.equals(debugFile))) {
			ResourceBundle rb = ResourceBundle.getBundle("com.wm.distman.install.InstallerClientMessages");
			String title = rb.getString(install? "DistMan.installMainTitle" : "DistMan.uninstallMainTitle");
			String errMsg = MessageFormat.format(rb.getString("AdvancedInstallPanel.debugIsUnwritableError"), debugFile);
			if (consoleMode) {
				System.err.println(errMsg);
				Cleanup.exit(1);
			}
			JOptionPane.showMessageDialog(null, errMsg, title, JOptionPane.ERROR_MESSAGE);
			Cleanup.exit(1);
		}
}
}
