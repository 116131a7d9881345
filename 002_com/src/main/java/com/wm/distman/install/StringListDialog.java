package com.wm.distman.install;

import java.awt.Component;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.CharArrayWriter;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
    Static Class that handles displays Dialogs with Strings and JScrollPanes
 */

public class StringListDialog
{
    // the two standard buttons
    protected static DMButton button1, button2;

    // did the user press the button ?
    protected static boolean button1Pressed, button2Pressed;

    /*
    * Returns a String array formated as a Scrollpane. Returns null if there is nothing to show
    * or if the strings were printed to the console instead.
    *
    *
    * @param  stringList String Array containing the StringList
    * @param  t  Throwable
    * @param  wrap boolean
    * @return JScrollPane JScrollPane containing the list formated String
    */

    public static JScrollPane getStringListScrollPane(String[] stringList, Throwable t, boolean wrap)
    {
        // do we need to print an exception ?
        String[] fullStringList = stringList;

        // With a throwable, its full stack trace becomes one extra, final entry after the given
        // strings. The caller's array is not changed.
        if( t != null ) {
           // add the stack trace...

            Vector v = DistManUtils.arrayToVector(stringList);
            // A null list with a throwable still gives a one-entry list that holds only the trace.
            if (v == null) v = new Vector();
            CharArrayWriter w = new CharArrayWriter();
            t.printStackTrace(new PrintWriter(w));
            v.add(w.toString());
            fullStringList = DistManUtils.vectorToArray(v);
        }

        // Null here means neither strings nor a throwable were given, so there is nothing to show.
        if (fullStringList == null) return null;

        // Console mode prints instead of building a pane, so callers get null even when there was
        // content.
        if ( DistMan.installerAccess.isConsoleInstall() ) {
            System.out.println();
            // The loop stops before the last entry on purpose: that entry goes through
            // Console.OkQuery, so the console user has to acknowledge it. Null entries print as
            // blank lines.
            for (int i = 0; i < fullStringList.length - 1; i++)
                if (fullStringList[i] == null) System.out.println("");
                else System.out.println(fullStringList[i]);

            Console.OkQuery(fullStringList[fullStringList.length - 1]);
            return null;
        }


        StringBuffer stringBuf = new StringBuffer();

        DMTextArea textArea = new DMTextArea(true, true);
        textArea.setEditable(false);
        // Selection colours equal the normal background and foreground, so selected text shows no
        // visible highlight.
        textArea.setSelectionColor(DeliteCustomPainter.getDefaultBackgroundColor());
        textArea.setSelectedTextColor(DeliteCustomPainter.getDefaultForegroundColor());
        textArea.setLineWrap(true);
        JScrollPane errorPane = new JScrollPane(textArea);


        // append


        for( int i = 0; i < fullStringList.length; i++ ) 
        {
            // line separator between the entries
            if (i == 0) {
                // Entries are joined with the platform line separator, with none after the last.
                // For example {"a","b"} becomes "a" + separator + "b". A null entry would show as
                // "null", which is why showStringListDialog blanks nulls first.
                stringBuf.append(fullStringList[i]);
            } else {
                stringBuf.append(DistManUtils.getLineSeparator() + fullStringList[i]);
            }
        }

        DebugLog.println("SLD> Simplified scrollpane");
        textArea.setText(stringBuf.toString());

        return errorPane;
    }




    /**
     * Convenience form with no throwable.
     */
    public static void showStringListDialog(Component parentComponent, String[] stringList)
    {
        showStringListDialog(parentComponent, stringList, null, true);
    }

    public static void showStringListDialog(Component parentComponent, String[] stringList, Throwable t)
    {
        boolean wrap = false;
        if( t == null ) wrap = true;
        showStringListDialog(parentComponent, stringList, t, true);
    }


    /**
     * Shows the strings, plus the stack trace of t when given, in a warning dialog with no choice
     * buttons. A throwable is also registered as an installer error.
     */
    public static void showStringListDialog(Component parentComponent, String[] stringList, 
            Throwable t, boolean wrap)
    {

        // if in console install mode then just print the strings in the array to stdout
        // (and return). This also includes printing the contents of a throwable if it is not null.

        if ( DistMan.installerAccess.isConsoleInstall() )  {
            // Called only for its console printing; the returned value is null in this mode.
            getStringListScrollPane(stringList, t, wrap); 
            return;
        }





        // use the passed in component as owner if it is a Frame, otherwise the first known frame
        Frame parentFrame;
        // Owner fallback is the first known frame, or null when no frame exists yet.
        if (parentComponent instanceof Frame) {
            parentFrame = (Frame) parentComponent;
        } else {
            Frame[] tempFrames = Frame.getFrames();
            parentFrame = (tempFrames.length > 0 ? tempFrames[0] : null);
        }


        // Null entries are replaced in place, so the caller's array is modified.
        if( stringList != null && stringList.length > 0 ) {
            for( int i = 0; i < stringList.length; i++ ) {
                if( stringList[i] == null )
                    stringList[i] = "";
            }
        }

        // work in with a vector instead of a String array
        Vector v = DistManUtils.arrayToVector(stringList);

        if( v == null ) {
            v = new Vector();
        }


        // append the Throwable if available

        if( t != null ) {
            // The trace is appended after the strings; the combined text is also stored as an
            // installer error below.
            CharArrayWriter w = new CharArrayWriter();

            t.printStackTrace(new PrintWriter(w));
            v.add(w.toString());

            DebugLog.println("SLD> StringListDialog called with an exception");
            DebugLog.println("SLD> " + w.toString());

            StringBuffer errBuf = new StringBuffer();
            // Every element is cast to String, so the vector must hold only strings.
            for( Enumeration e = v.elements(); e.hasMoreElements(); ) {
                String errString = (String)e.nextElement();
                errBuf.append(errString).append(DistManUtils.getLineSeparator());
            }

            // and put it into the error log
            InstallerError ie = new InstallerError( "Installer", 0, errBuf.toString() );

            if (DistMan.installerAccess != null)
                DistMan.installerAccess.registerError(ie);

            errBuf = null;
        }

        // The throwable is passed as null because its trace is already the last element of v;
        // passing it again would add it twice.
        displayStringListDialog(false,false, v, null, parentFrame);
    }

    // Extension to allow for additional text below the scrollpane of errors. The text
    // is shown in a text area under the scrollpane
    public static boolean displayStringListDialog(boolean yesNo, boolean okCancel,
    		Vector stringVector, String text, Frame parentFrame) {
        
        // the "container" for the String Vector is a String Array
        DebugLog.println("SLD> displayStringListDialog, " + stringVector.size() + " items");
        // Null throwable, so no trace is appended here; callers put any trace into the vector
        // themselves.
        JScrollPane sPane = getStringListScrollPane(DistManUtils.vectorToArray(stringVector), null, false);
        Component dialogComp = sPane;
        
        // With extra text, the scroll pane sits in row 0 and takes all spare height (weighty 1).
        // The text area in the row below has weighty 0, so it keeps its preferred height.
        if(text != null){
            JPanel dialogPanel = new JPanel();
            // panel that contains the ScrollPane with the text below it
            GridBagLayout  gBL = new GridBagLayout();
            GridBagConstraints gBC =new GridBagConstraints();
		    dialogPanel.setLayout(gBL);
		    gBC.anchor = GridBagConstraints.NORTHWEST;
		    gBC.fill = GridBagConstraints.BOTH; 
		    gBC.gridx =0;
		    gBC.gridy =0;
		    gBC.gridwidth=GridBagConstraints.REMAINDER;
		    gBC.gridheight=1;
		    gBC.weightx=1;
		    gBC.weighty=1;
		    // Six-pixel margin on every side. gBC is reused for the second row, so the margin
		    // applies there too.
		    gBC.insets  = new Insets(6,6,6,6);
		    gBL.setConstraints(sPane, gBC);
		    dialogPanel.add(sPane, gBC);
		    
		    gBC.fill =  GridBagConstraints.BOTH;
		    // Only the fields changed below differ from row 0; everything else carries over from
		    // the shared gBC.
		    ++gBC.gridy;
		    gBC.gridwidth=GridBagConstraints.REMAINDER;
		    gBC.gridheight=GridBagConstraints.REMAINDER;
		    gBC.weighty=0;
		    DMTextArea textArea = new DMTextArea(text, true, false);
		    gBL.setConstraints(textArea, gBC);
		    dialogPanel.add(textArea, gBC);
		    dialogComp = dialogPanel;
		}
        
      Frame[] tempFrames = Frame.getFrames();
      Frame tempFrame = null;
      if( tempFrames != null && tempFrames.length > 0 ) {
          tempFrame = tempFrames[0];
      }
      
        // An explicit parent always wins over the first known frame.
        if (parentFrame == null) {
            parentFrame = tempFrame;
        }
        

	    // now display it depending on the options
		if( yesNo == false && okCancel == false ) {
	    	// no buttons requested, do it the simple way
	    	DistManDialog.warningMessage(parentFrame, dialogComp);
	    	// A plain warning offers no choice, so this path always returns false.
	    	return false;
		} else {
	    	// the user wants some buttons

	    	if( yesNo ) {
	    		// return is true if user pressed yes
	    		int response = DistManDialog.confirmDialog(parentFrame, dialogComp, "yes_no");
	    		DebugLog.println("SLD> response: " + response);
	    		// Only response 0, the first option, counts as yes; any other value, including a
	    		// closed dialog, is false.
	    		if( response == 0 )
	    			return true;
	    		else
                {
			    	return false;
                }
	    	} else if( okCancel ) {
		    	// returns true if ok pressed
	    		int response = DistManDialog.confirmDialog(parentFrame, dialogComp,"ok_cancel");
	    		DebugLog.println("SLD> response: " + response);
	    		// As with yes/no, only response 0 counts as OK.
	    		if( response == 0 )
			    	return true;
		    	else
	    			return false;
	        } 
		    // and if no button was pressed
		    // (never should happen)
		    return false;
		}
	}
}
