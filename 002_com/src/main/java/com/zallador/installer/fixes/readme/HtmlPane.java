package com.zallador.installer.fixes.readme;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/**
 * Default html styled pane that renders raw text files containing alterations
 * of plain text and html code in order to display more readable files and a
 * table of content.
 *
 */
class HtmlPane extends JTextPane implements HyperlinkListener
{

    /** The serial version UID. */
    private static final long serialVersionUID = -7363928883105827429L;
    private static final String CONTENTS = "Contents";
    private HashSet< String > contentsTitles = new HashSet<>();
    private static Map< Character, String > escapedSymbols = Stream
        .of(new Object[][]{{'&', "&amp;"},
            {'<', "&lt;"},
            {'>', "&gt;"},
            {'\u00C2', ""},
            {'\u00AE', "&reg;"},
            {'`', "&apos;"},
            {'\'', "&#39;"},
            {'"', "&quot;"}})
        .collect( Collectors.toMap( data -> ( Character ) data[0], data -> (String)data[1] ));
    /**
     * Constructor, creates a new <code>HtmlPane</code>.
     *
     * @throws IOException Signals that an I/O exception has occurred.
     */
    public HtmlPane(InputStream in) throws IOException
    {
        initPane(in);
    }
    /**
     * Initializes the <code>HtmlPane</code>
     *
     * @throws IOException Signals that an I/O exception has occurred.
     */
    private void initPane(InputStream in) throws IOException
    {
        //Prepare content
        String strHtmlText = readStreamAsHtml(in);

        //Prepare view
        this.setEditable(false);
        this.addHyperlinkListener(this);
        this.setContentType("text/html; charset=ISO646-US");
        Font font = new Font("Serif", Font.PLAIN, 14);
        this.setFont(font);
        this.setForeground(java.awt.Color.BLACK);

        StringBuilder sb = new StringBuilder(115);
        // The pre element keeps the readme's line breaks and runs of spaces as they are in the
        // file.
        sb.append("<html><meta charset=\"ISO-8859-1\"><body><pre style='display: inline; font-family: monospace;'>").append(strHtmlText).append("</pre></body></html>");
        String strContent = sb.toString();
        this.setText(strContent);

        //Change right click menu
        this.addMouseListener(new MouseListener()
        {

            @Override
            public void mouseReleased(MouseEvent e)
            {
                /*<This method intentionally left empty>*/}

            @Override
            public void mousePressed(MouseEvent e)
            {
                /*<This method intentionally left empty>*/}

            @Override
            public void mouseExited(MouseEvent e)
            {
                /*<This method intentionally left empty>*/}

            @Override
            public void mouseEntered(MouseEvent e)
            {
                /*<This method intentionally left empty>*/}

            @Override
            public void mouseClicked(MouseEvent e)
            {
                int iButtonNum = e.getButton();
                // The menu is rebuilt on every right click, so the Copy entry always reflects the
                // current selection.
                if (iButtonNum == MouseEvent.BUTTON3)
                {
                    // Right button pressed
            		showRightButtonMenu(e);
                }
            }

            private void showRightButtonMenu(MouseEvent e) {
        		JPopupMenu menu = new JPopupMenu();

				JMenuItem menuItem = new JMenuItem();
				menuItem.setText("Copy");

				
    			String strSelectedText = getSelectedText();
				// With no selection the entry stays visible but is disabled and shows a hint.
				if ((strSelectedText==null) || (strSelectedText.equals(""))){

    				menuItem.setEnabled(false);
    				menuItem.setText("Copy (Please select text)");

				}
				
				menuItem.addActionListener(new ActionListener() {
	                @Override
	                public void actionPerformed(ActionEvent e) {
	                	// Copy selected text to clipboard
	                	copy();
	                }
	            });
	            menu.add(menuItem);

            	
            	
				menu.show(e.getComponent(),e.getX(),e.getY());
			}
        	
        });
    }
    /**
     * Reads the stream and converts its text to html with a linked table of content.
     *
     * @return The html text used for rendering
     * @throws IOException Signals that an I/O exception has occurred.
     */
    public String readStreamAsHtml(InputStream in)  throws IOException
    {
        //object to be inspected
        InputStreamReader inputReader = new InputStreamReader(in,StandardCharsets.UTF_8);
        // Each line is escaped before any check below, so the checks and the stored titles see the
        // escaped form.
        BufferedReader objInBufferedReader = new BufferedReader(inputReader);
        String line;
        StringBuilder sb = new StringBuilder();
        // isInContents is true inside the table of contents block. booHasContents is set once one
        // entry is read, so only the first "Contents" heading opens a block.
        boolean isInContents = false;
        boolean booHasContents = false;
        boolean isInFirstLine = true;
        String copyRightChar =  Character.toString('\u0169');
        String uTF8Prefix =String.valueOf('\u00ef')+String.valueOf('\u00bb')+String.valueOf('\u00bf');//ï»¿
        while ((line = objInBufferedReader.readLine()) != null)
        {
        	line =  htmlEncodeAndBeutify(line);
        	// These three characters are not in escapedSymbols, so escaping leaves them intact.
        	// They are replaced by three spaces so the line keeps its width.
        	if(isInFirstLine && line.length() >= 3 &&  line.charAt(0)=='\u00ef' && line.charAt(1)=='\u00bb' && line.charAt(2)=='\u00bf')
        	{
        		line =  line.replace(uTF8Prefix, "   ");
        		isInFirstLine = false;
        	}
        	if(!line.isEmpty()  &&  line.indexOf("Copyright")>=0)
        	{
        		line = line.replace(copyRightChar, "&#169");
        		line = line.replace(String.valueOf('\u00C2'), "");
        		line = line.replace(String.valueOf('\u00A9'), "&copy;");
        		line = line.replace(String.valueOf('\uFFFD'), "&copy;");
        	}

        	// Titles are compared after trimming and collapsing whitespace runs, so "1.  Intro" in
        	// the contents matches "1. Intro" in the body.
        	String strrTrim = trimMoreSpaces(line.trim());
            // The first line starting with "Contents" becomes the anchor named Contents, which
            // every body heading links back to.
            if (!isInContents && !booHasContents && strrTrim.trim().startsWith(CONTENTS))
            {
                isInContents = true;
                addHiperLink(sb, CONTENTS, "href=\"", line);
            }
            else if (isInContents && !strrTrim.equals(""))
            {
                // Each non-blank line of the block is stored as a title and linked to "#title".
                contentsTitles.add(strrTrim);
                booHasContents = true;
                addHiperLink(sb, strrTrim, "href=\"#", line);
            }
            else if (isInContents && booHasContents && strrTrim.equals(""))
            {
                // A blank line ends the block only after at least one entry. Blank lines before
                // the first entry fall to the else branch and are copied unchanged.
                isInContents = false;
                sb.append(line);
                sb.append(System.lineSeparator());
            }
            else
            {
            	boolean isContains = contentsTitles.contains(strrTrim);
                if (!isInContents && isContains)
                {
                    // A body line whose normalized text equals a title becomes that title's
                    // anchor, linking back to Contents.
                    addHiperLink(sb, strrTrim, "href=\"", line);
                }
                else
                {
                    sb.append(line);
                    sb.append(System.lineSeparator());
                }
            }
        }
        return sb.toString();
    }
    /**
     * Adds the hiper link.
     *
     * @param sb the string build which is filled by this method
     * @param hrefName the html href name, which contents should not be longer than it should be visible.
     * @param hrefTag the html href tag, contains the href and the = sign, and the first quote
     * @param showedName the showed name you sould see in the real html page.
     */
    private void addHiperLink(StringBuilder sb, String hrefName, String hrefTag, String showedName)
    {
        // Tags ending in '#' are contents entries and get no name. The others are named after
        // hrefName so scrollToReference can find them. ("Intro", "href=\"#", " Intro") gives <a
        // href="#Intro"> Intro</a>.
        sb.append(hrefTag.endsWith("#") ? "<a " : "<a name=\"" + hrefName + "\" ");
        sb.append(hrefTag);
        sb.append(hrefName);
        sb.append("\">");
        sb.append(showedName);
        sb.append("</a>");
        sb.append(System.lineSeparator());
    }

    /**
     * Trim more spaces.
     *
     * @param trim the trim
     * @return the string after replacing more spaces with a single one
     */
    private String trimMoreSpaces(String trim)
    {
        return trim.replaceAll("[\\s]+", " ");
    }

    /**
     * (non-Javadoc)
     *
     * @see javax.swing.event.HyperlinkListener#hyperlinkUpdate(javax.swing.event.HyperlinkEvent)
     */
    @Override
    public void hyperlinkUpdate(HyperlinkEvent e)
    {
        // Hover enter and exit events are ignored; only clicks navigate.
        if (!e.getEventType().equals(HyperlinkEvent.EventType.ACTIVATED))
        {
            return;
        }
        String description = e.getDescription();
        // Links without a leading '#' are body headings and scroll back to Contents. "#title"
        // jumps to that heading only if it was listed in the contents.
        if ((description.length() > 0) && description.charAt(0) != '#')
        {
            scrollToReference(CONTENTS);
        }
        else
        {
            String substring = description.substring(1);
            if (contentsTitles.contains(substring))
            {
                scrollToReference(substring);
            }
        }
    }

    /**
     * Escapes each character through escapedSymbols. "a<b & 'c'" becomes "a&lt;b &amp;
     * &#39;c&#39;".
     */
    public String htmlEncodeAndBeutify(String input)
    {
        int iLength = input.length();
        StringBuilder sb = new StringBuilder(36);
        for (int i = 0; i < iLength; i++)
        {
            char c = input.charAt(i);
            if ( escapedSymbols.containsKey(c) )
            {
                sb.append(escapedSymbols.get(c));
            }
            else
            {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
