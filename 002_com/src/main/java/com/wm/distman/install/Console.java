package com.wm.distman.install;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.stream.Collectors;

/**
 * Handles user selections across the command line.
 * <br>
 * <br>When using YesNoQuery, YesNoExitQuery, or RetryCancelQuery:
 * <br>
 * <br>First set String message(parameter of type String) to whatever
 * question you want to ask the user. First parameter can be null if
 * you do not want to ask a question.
 * <br>
 * <br>Integer returned by YesNoQuery, YesNoExitQuery, and RetryCancelQuery:
 * <br> - Yes is 1
 * <br> - No	 is	0
 * <br> - Exit is 2
 * <br> - Retry is 3
 * <br> - Cancel is 4
 */
public class Console
{
//	Return values for the Yes No Exit Query
	public final static int NO = 0;
	public final static int YES = 1;
	public final static int EXIT = 2;
	public final static int RETRY = 3;
	public final static int CANCEL = 4;

	/**
	 * Shows a message and waits until the user hits the Enter key.
	 */
	public static void OkQuery(String message)
	{
		System.out.println();
		if (message != null) System.out.println(message);
		System.out.println(DistManUtils.msg(DistMan.installerAccess.getClientResourceBundle(), "Console.enterToContinue"));
		GetInput();
	}

	/**
	 * Shows a message and waits until the user hits the Enter key
	 * or the timeout has passed.
	 * @param message Message to be displayed
	 * @param timeout Milliseconds to wait before continuing without input
	 */
	public static void OkQuery(String message, long timeout)
	{
		System.out.println();
		if (message != null) System.out.println(message);
		System.out.println(DistManUtils.msg(DistMan.installerAccess.getClientResourceBundle(), "Console.enterToContinue"));
		long waited = 0;
		InputReader reader = new InputReader();
		Thread thread = new Thread(reader);
		thread.setDaemon(true);
		thread.start();
		while (waited < timeout && !reader.hasFinished()) {
			try {
				Thread.sleep(100);
				waited += 100;
			}
			catch (InterruptedException e) {}
		}
		// a line typed later is the answer to the next question
		reader.cancelled = true;
	}

	/**
	 * Reads one line of input in a separate thread.
	 * See OkQuery with a timeout.
	 */
	private static class InputReader implements Runnable {
		private volatile boolean hasFinished;
		private volatile boolean cancelled;
		InputReader() { hasFinished = false; }
		public void run() {
			// read only once a line is there, and no more once the wait is over
			try {
				while (!cancelled && System.in.available() == 0)
					Thread.sleep(50);
			} catch (IOException | InterruptedException e) {}
			if (!cancelled)
				GetInput();
			hasFinished = true;
		}
		public boolean hasFinished() {
			return hasFinished;
		}
	}
	
	/**
	 * Return	YES/NO
	 * @param defaultResponse Default means default "YES" or "NO"
	 * @return 1 = YES; 0 = NO
	 */
	public static int YesNoQuery(String message, int defaultResponse)
	{
		String nString, yString, defaultString;
		nString = DistManUtils.msg(DistMan.installerAccess.getClientResourceBundle(), "Console.n");
		yString = DistManUtils.msg(DistMan.installerAccess.getClientResourceBundle(), "Console.y");
		
	if(defaultResponse==YES)
			defaultString = yString;
		else
			defaultString = nString;			
		String responseString = DistManUtils.msg(DistMan.installerAccess.getClientResourceBundle(), "Console.yesNo");
		Vector responses = new Vector();
			responses.addElement(yString);
		responses.addElement(nString);			
		return ConvertToInt(ListQuery(message, responseString, defaultString,
			responses));	
	}

	/**
	 * Return	YES/NO/EXIT
	 * @param defaultResponse Default means default "YES" or "NO" or "EXIT"
	 * @return 1 = YES; 0 = NO; 2 = EXIT
	 */
	public static int YesNoExitQuery(String message, int defaultResponse)
	{
		String nString, yString, xString, defaultString;
		nString = DistManUtils.msg(DistMan.installerAccess.getClientResourceBundle(), "Console.n");
		yString = DistManUtils.msg(DistMan.installerAccess.getClientResourceBundle(), "Console.y");
		xString = DistManUtils.msg(DistMan.installerAccess.getClientResourceBundle(), "Console.x");
				
		if(defaultResponse==YES)
			defaultString = yString;
		else if(defaultResponse==EXIT)
			defaultString = xString;
		else
			defaultString = nString;			
			
		String responseString = DistManUtils.msg(DistMan.installerAccess.getClientResourceBundle(), "Console.yesNoExit");
		Vector responses = new Vector();
		responses.addElement(yString);
		responses.addElement(nString);			
		responses.addElement(xString);
		return ConvertToInt(ListQuery(message, responseString, defaultString,
			responses));	
	}

	/**
	 * Return	RETRY/CANCEL
	 * @param defaultResponse Default means "RETRY" or "CANCEL"
	 * @return 3 = RETRY; 4 = CANCEL
	 */
	public static int RetryCancelQuery(String message, int defaultResponse)
	{
		String rString,cString,defaultString;
		rString = DistManUtils.msg(DistMan.installerAccess.getClientResourceBundle(), "Console.r");
		cString = DistManUtils.msg(DistMan.installerAccess.getClientResourceBundle(), "Console.c");
	
		if(defaultResponse==RETRY)
			defaultString = rString;
		else
			defaultString = cString;			

		String responseString = DistManUtils.msg(DistMan.installerAccess.getClientResourceBundle(), "Console.retryCancel");
		Vector responses = new Vector();
		responses.addElement(rString);
		responses.addElement(cString);
		return ConvertToInt(ListQuery(message, responseString, defaultString,
			responses));	
	}

	/**
	 * Asks a question and returns an answer.
	 * Return:	String of user input
	 * @param message		String to display
	 * @param prefix		String to disply preceeding cursor
	 * @param defaultResponse String user if only "Enter" is pressed
	 */
	public static String TextQuery(String message, String prefix, String defaultResponse)
	{ 
		if (message != null) {
			System.out.println(message);
			System.out.println();
		}
			
		if (prefix != null) {
			System.out.print(prefix);
		}
			
		if (defaultResponse == null) {
			defaultResponse = "";
		}
			
		String leftBracket = 
			DistManUtils.msg(DistMan.installerAccess.getClientResourceBundle(), "Console.leftBracket");
		String rightBracket = 
			DistManUtils.msg(DistMan.installerAccess.getClientResourceBundle(), "Console.rightBracket");
		String questionString = 
			DistManUtils.msg(DistMan.installerAccess.getClientResourceBundle(), "Console.questionMark");
		System.out.print(leftBracket + defaultResponse + rightBracket + " " + 
			questionString + " ");

		String choiceString = GetInput();
		String response; 

		if (choiceString.equals("")) {
			response = defaultResponse;
		}	
		else {
			response = choiceString;
		}

		return response;

	}

    /**
     * Reads a password from the console without echoing it.
     * Returns the default if no console is available or nothing was entered.
     *
     * @param message String to display at start
     * @param prefix String to display preceeding cursor
     * @param defaultResponse Default password
     * @return String User entered password
     */
     public static String PasswordQuery(String message, String prefix, String defaultResponse) {

		String response = null;
		String choiceString = null;
		String prompt = "";

		if (message != null) {
			System.out.println(); System.out.println(message);
		}
		if (prefix != null) {
			System.out.print(prefix);
		}
        java.io.Console cons = System.console();
        if(cons==null) {
            // cannot readPassword from console without cons object!
            return defaultResponse;
        }
		char [] pw = cons.readPassword();
		if((pw==null)||(pw.length==0)) return defaultResponse;
		return new String(pw);
     }

    /**
     *
     * @see Console#ListQuery(String, String, String, Vector, Vector, Vector, boolean)
     */
    public static String ListQuery(String message, String responseString,
			String defaultResponse, Vector possibleResponses,
				boolean ignoreCase)
	{

		return ListQuery(message, responseString, defaultResponse, 
			possibleResponses, null, ignoreCase);

	}

    /**
     *
     * @see Console#ListQuery(String, String, String, Vector, Vector, Vector, boolean)
     */
    public static String ListQuery(String message, String responseString,
			String defaultResponse, Vector possibleResponses,
			Vector possibleDescriptions)
	{

		return ListQuery(message, responseString, defaultResponse,
			possibleResponses, possibleDescriptions, false); 

	}

    /**
     *
     * @see Console#ListQuery(String, String, String, Vector, Vector, Vector, boolean)
     */
    public static String ListQuery(String message, String responseString,
			String defaultResponse, Vector possibleResponses) 
	{
		return ListQuery(message, responseString, defaultResponse,
			possibleResponses, null, true);
	}

    /**
     *
     * @see Console#ListQuery(String, String, String, Vector, Vector, Vector, boolean)
     */
    public static String ListQuery(String message, String responseString,
			String defaultResponse, Vector possibleResponses, 
			Vector possibleDescriptions, boolean ignoreCase) {

		return ListQuery(message, responseString, defaultResponse,
			possibleResponses, possibleDescriptions, null, ignoreCase);
	}

    /**
     * Shows a message and returns the trimmed input line.
     */
    public static String getInputFromUser(String message) {
    
    	if (message!=null) {	
    		System.out.println();
    		System.out.println(message);
    	}
    	return GetInput();

    }
    
    /**
     * Asks a question and returns the answer without validating it;
     * the default is returned if only "Enter" is pressed.
     */
    public static String ListQuery(String message, String responseString,
			String defaultResponse)
    {
    	String leftBracket = 
    					DistManUtils.msg(DistMan.installerAccess.getClientResourceBundle(), "Console.leftBracket");
		String rightBracket = 
					DistManUtils.msg(DistMan.installerAccess.getClientResourceBundle(), "Console.rightBracket");
		String questionMark = 
				 DistManUtils.msg(DistMan.installerAccess.getClientResourceBundle(), "Console.questionMark");
				
    	if ((message != null)) {
    		System.out.println();
    		System.out.println(message);
    	}
    	System.out.println();
    	System.out.print(responseString);
    	System.out.print(" " + leftBracket + defaultResponse + rightBracket +
			" " + questionMark);
		String choiceString = GetInput();
		
		final String theResultantString;
		if ("".equals(choiceString)) {		
			theResultantString = defaultResponse;
		} else {
			theResultantString = choiceString;
		}
		return theResultantString;
    }

	/**
	 * Asks a question and returns an answer.
	 * Return:	String of user input
	 * Display a preliminary message and verifies user input against valid
	 * responses, asking again until a valid response or "Enter" is given
	 * @param message		String to display
	 * @param responseString String to show user in the input area
	 * @param defaultResponse String to use if "Enter" pressed
	 * @param possibleResponses Vector of acceptable Strings
	 * @param possibleDescriptions Vector of descriptions shown next to the responses
	 * @param hiddenResponses Vector of further acceptable Strings that are not listed
	 * @param ignoreCase		boolean to toggle whether the case is important or not
	 */
	public static String ListQuery(String message, String responseString,
			String defaultResponse, Vector possibleResponses,
			Vector possibleDescriptions, Vector hiddenResponses,
			boolean ignoreCase)
	{
		boolean invalidChoice = true;
		String response = null;

		String leftBracket = 
			DistManUtils.msg(DistMan.installerAccess.getClientResourceBundle(), "Console.leftBracket");
		String rightBracket = 
			DistManUtils.msg(DistMan.installerAccess.getClientResourceBundle(), "Console.rightBracket");
		String rightParenthesis = 
			DistManUtils.msg(DistMan.installerAccess.getClientResourceBundle(), "Console.rightParenthesis");
		String questionMark = 
			DistManUtils.msg(DistMan.installerAccess.getClientResourceBundle(), "Console.questionMark");
		String choiceSeparator =
			DistManUtils.msg(DistMan.installerAccess.getClientResourceBundle(), "Console.choiceSeparator");
		
		while (invalidChoice) {

			if (message != null) {
				System.out.println();
				System.out.println(message);
			}

		if (possibleDescriptions != null) {
				String[] responses = DistManUtils.vectorToArray(possibleResponses);
				String[] descriptions = 
					DistManUtils.vectorToArray(possibleDescriptions);
				for (int i=0; i<responses.length; i++) {
					if (responses[i] != null && descriptions[i] != null) {
						System.out.println(responses[i] + rightParenthesis + " " +
							descriptions[i]);
					}
				}
			}

			System.out.println();
			System.out.print(responseString);
			System.out.print(" " + leftBracket + defaultResponse + rightBracket +
				" " + questionMark);
			String choiceString = GetInput();

			if (choiceString.equals("")) {
				invalidChoice = false;
				response = defaultResponse;
			}
			else if (correctChoice(possibleResponses, choiceString, ignoreCase)) {
				invalidChoice = false;
				response = choiceString;
			}
			else if(hiddenResponses != null) {
			    if(correctChoice(hiddenResponses, choiceString, ignoreCase)){
				    invalidChoice = false;
				    response = choiceString;
			    }
			}

			if (invalidChoice) {
				// create a String list of possible responses
				List<String> responses = new ArrayList<String>(Arrays.asList(DistManUtils.vectorToArray(possibleResponses)));
				if(hiddenResponses!=null) {
					String[] hiddenArray = DistManUtils.vectorToArray(hiddenResponses);
					// vectorToArray may return null
					if(hiddenArray!=null)
						responses.addAll(Arrays.asList(hiddenArray));
				}
				System.out.println();
				System.out.println(DistManUtils.msg(DistMan.installerAccess.getClientResourceBundle(), 
				 "Console.invalidChoiceError", responses.stream().collect(Collectors.joining(choiceSeparator))));
				System.out.println();
			}
		}

		return response;
	}

    private static String GetInput() {
        SilentDialogTerminator sdt = null;
        if((DistMan.installerAccess!=null)&&(!DistMan.installerAccess.isInteractiveInstall())&&
            (DistMan.installerAccess.getScriptErrorSeconds()!=-1)) {
            sdt = new SilentDialogTerminator(DistMan.installerAccess.getScriptErrorSeconds());
            sdt.activate();
        }

	ByteArrayOutputStream choice = new ByteArrayOutputStream();
        try {
            // one line: what follows it answers the next question
            for (int b; (b = System.in.read()) != -1 && b != '\n'; )
                choice.write(b);
        } catch (IOException ioe) {
            // if this failed, ignore and try to return the input.
        }
		if(sdt!=null) sdt.setDelaySeconds(-1);

		String tmp = new String(choice.toByteArray());
		return tmp.trim();
    }
		
	/**
	 * Converts a localized response letter to its int value.
	 * @param response	the letter entered by the user
	 * @return YES, NO, EXIT, RETRY or CANCEL; NO if the letter is unknown
	 */
	public static int ConvertToInt(String response)
	{
		final String[] keys = { "y", "n", "x", "r", "c" };
		final int[] values = { YES, NO, EXIT, RETRY, CANCEL };
		for (int i=0; i<keys.length; i++) {
			String letterString = DistManUtils.msg(DistMan.installerAccess.getClientResourceBundle(), "Console." + keys[i]);
			if (letterString.equalsIgnoreCase(response)) {
				return values[i];
			}
		}
		DebugLog.println("C> cannot determine key, return no");
		return NO;
	}

	/**
	 *
	 * @return true if choiceString is contained in possibleResponses
	 */
	private static boolean correctChoice(Vector possibleResponses,
		String choiceString, boolean ignoreCase) 
	{
		boolean contains = false;
		for (int i=0; i<possibleResponses.size(); i++) {
			String element = (String) possibleResponses.elementAt(i);
			if (ignoreCase && element.equalsIgnoreCase(choiceString)) {
				contains = true;
				break;	
			} else if (element.equals(choiceString)) {		
				contains = true;
				break;
			}
		}
		return contains;
	}

}
