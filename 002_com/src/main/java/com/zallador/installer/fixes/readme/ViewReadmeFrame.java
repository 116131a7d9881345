/*
 * Shows one or more readmes in an always-on-top window with one tab per readme. The constructor
 * stores the list and builds the whole window at once, so the list must be complete before
 * construction. HtmlPane converts each tab's text to HTML. That pane sits in a padded scroll pane
 * that jumps back to the top-left whenever its panel is shown. A change listener paints the
 * selected tab white and the others in the frame's background.
 */
package com.zallador.installer.fixes.readme;

import com.wm.distman.install.DMPanel;
import com.wm.distman.install.DistManUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Displays the readme of a fix in a separate window.
 *
 */
public class ViewReadmeFrame extends JFrame
{

    /**
     * The serial version UID.
     */
    private static final long serialVersionUID = 3433030773820902917L;

    /**
     * Read only while the tabs are built during construction; later changes to the list are not
     * shown.
     */
    private List< Readme > readmesList;
    /**
     * Used only to place the window relative to it.
     */
    private DMPanel dmPanel;
    /**
     * Also read by the change listener, which repaints the tab backgrounds.
     */
    private JTabbedPane tabbedPane;

    public ViewReadmeFrame( DMPanel dmPanel, String title, List< Readme > readmes )
    {
        this.dmPanel = dmPanel;
        // The icon is loaded from the class path and used without a check, so the resource is
        // expected to be present.
        ImageIcon imageIcon = DistManUtils.loadImage( getClass().getClassLoader(), "/com/wm/distman/install/icons/installer-icon-16.png" );
        this.setIconImage( imageIcon.getImage() );
        this.setTitle( title );
        this.readmesList = readmes;
        init();
    }

    private void init()
    {
        setAlwaysOnTop( true );
        setResizable( true );

        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        setMaximumSize( screenSize );

        // Minimum and preferred size are both 763 by 550, so the window opens at its smallest size
        // and can only grow, up to the screen size.
        Dimension minimumSize = new Dimension( 763, 550 );
        setMinimumSize( minimumSize );

        setPreferredSize( minimumSize );
        setLocationRelativeTo( dmPanel );

        // This local variable shadows the field of the same name; the field itself is assigned
        // inside getTabbedPane.
        JPanel tabbedPane = getTabbedPane();
        getContentPane().add( tabbedPane );
        pack();
    }

    /**
     * @return JPanel with tabbedPane of the JFrame.
     */
    public JPanel getTabbedPane()
    {
        JPanel pnlMain = new JPanel();
        pnlMain.setLayout( new GridLayout( 1, 1 ) );

        tabbedPane = new JTabbedPane( JTabbedPane.TOP, JTabbedPane.SCROLL_TAB_LAYOUT );

        tabbedPane.addChangeListener( new ChangeListener()
        {
            @Override
            public void stateChanged( ChangeEvent e )
            {
                // All tabs are first reset to the frame background, so only the newly selected tab
                // ends up white.
                int iTabCount = tabbedPane.getTabCount();
                for ( int i = 0 ; i < iTabCount ; i++ )
                {
                    tabbedPane.setBackgroundAt( i, getBackground() );
                }

                tabbedPane.setBackgroundAt( tabbedPane.getSelectedIndex(), Color.WHITE );
            }
        } );

        // create a tab for each readme
        for ( int i = 0 ; i < readmesList.size() ; i++ )
        {
            Readme respReadme = readmesList.get( i );
            String strDisplayName = respReadme.getDisplayName();
            String strName = respReadme.getName();
            // The display name labels the tab; the name and version appear only in its tooltip.
            String strVer = respReadme.getVersion();
            // create a panel for text
            JComponent panel = getPanel( respReadme.getReadme().getText() );
            // set tabbedPane
            tabbedPane.addTab( strDisplayName, null, panel, strDisplayName + " " + strName + " " + strVer );

            // A custom label replaces the default tab header and gives each tab the same 130 by 20
            // size regardless of name length.
            JLabel title = new JLabel( strDisplayName );
            title.setPreferredSize( new Dimension( 130, 20 ) );

            // Index i matches the tab just added, because tabs are appended in list order.
            tabbedPane.setTabComponentAt( i, title );
        }

        pnlMain.add( tabbedPane );
        tabbedPane.setTabLayoutPolicy( JTabbedPane.SCROLL_TAB_LAYOUT );

        return pnlMain;
    }

    /**
     * Return JPanel with inner JScrollPane.
     */
    protected JComponent getPanel( String text )
    {
        // JPanel for JScrollPane
        JPanel panel = new JPanel( false );

        // inner JScrollPane
        JScrollPane txt = getTxt( panel, text );

        // getTxt gives this panel a BorderLayout with the scroll pane in the center, so the text
        // fills the tab.
        panel.add( txt );

        return panel;
    }

    /**
     * Create the html text pane with a JScrollPane inside the JPanel that is sent as parameter.
     */
    public JScrollPane getTxt( JComponent pane, String text )
    {
        JComponent txtData = initTextArea( text );

        JScrollPane scrollPane = new javax.swing.JScrollPane( txtData );
        scrollPane.setName( "jScrollPane1" );
        // Adds 20 pixels of empty space on the left only, in place of the default scroll pane
        // border.
        Border leftPadding = BorderFactory.createEmptyBorder( 0, 20, 0, 0 );
        scrollPane.setBorder( leftPadding );

        BorderLayout layout = new BorderLayout();
        pane.setLayout( layout );

        pane.add( scrollPane, BorderLayout.CENTER );

        // Set scrollbars at the Top Left (min) corner.
        pane.addComponentListener( new ComponentListener()
        {

            @Override
            public void componentShown( ComponentEvent e )
            {
                JScrollBar verticalScrollBar = scrollPane.getVerticalScrollBar();
                JScrollBar horizontalScrollBar = scrollPane.getHorizontalScrollBar();

                // Each time the tab's panel becomes visible, the view returns to its start, so a
                // revisited tab does not keep its old scroll position.
                verticalScrollBar.setValue( verticalScrollBar.getMinimum() );
                horizontalScrollBar.setValue( horizontalScrollBar.getMinimum() );
            }

            @Override
            public void componentResized( ComponentEvent e )
            {
            }

            @Override
            public void componentMoved( ComponentEvent e )
            {

            }

            @Override
            public void componentHidden( ComponentEvent e )
            {
            }
        } );

        return scrollPane;
    }

    /**
     * Creates the html text area and adds it to the tab inner panes.
     */
    public JComponent initTextArea( String text )
    {
        // The text is encoded as UTF-8 because HtmlPane decodes its stream as UTF-8, so characters
        // survive the round trip.
        InputStream in = new ByteArrayInputStream( text.getBytes( Charset.availableCharsets().get( "UTF-8" ) ) );
        try
        {
            HtmlPane htmlPane = new HtmlPane( in );
            return htmlPane;
        }
        catch ( IOException e )
        {
            // On a read failure no pane is built and null is returned.
            return null;
        }
    }
}
