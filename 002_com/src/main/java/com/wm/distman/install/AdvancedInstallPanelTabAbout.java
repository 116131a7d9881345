package com.wm.distman.install;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.time.LocalDate;
import java.util.Hashtable;

import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

public class AdvancedInstallPanelTabAbout extends AdvancedInstallPanelTab
{
   JEditorPane editor = new JEditorPane();

   /**
    * Only stores the shared hash and parent panel; all visible content is created later in
    * populateGUI.
    */
   public AdvancedInstallPanelTabAbout(
         JPanel parentPanel, Hashtable disableHash,
         ActionListener enterHandler) {
      this.disableHash = disableHash;
      this.parentPanel = parentPanel;
   }

   public void init() {
      // Nothing to do here...
   }

   public void populateGUI() {
      GridBagLayout gBL = new GridBagLayout();
      GridBagConstraints gBC = makeConstraints();

      setLayout(gBL);
      gBC.anchor = GridBagConstraints.NORTHWEST;
      gBC.fill = GridBagConstraints.HORIZONTAL;
      gBC.gridx = gBC.gridy = 0;
      gBC.gridwidth = GridBagConstraints.REMAINDER;
      gBC.gridheight = 1;
      gBC.weightx = gBC.weighty = 0.0;
      gBC.insets = new Insets(0, 6, 12, 6);

      // Take the string of the installer version and parse it apart
      String versionString = DistMan.installerAccess.getInstallerVersion(true);
      // Strips a leading "Version " prefix so extractVersionStrings sees the bare number; for
      // example, "Version 10.5.0" becomes "10.5.0".
      if (versionString.startsWith("Version ")) {
         versionString = versionString.substring("Version ".length());
      }

      // The returned array must hold at least five entries, since indexes 0 to 4 are read. Parts
      // 10, 5, 0, 0 and 12 give a build label of 10.5.0.0.12.
      String[] vInfo = DistManUtils.extractVersionStrings(versionString);
      StringBuffer vSB = new StringBuffer();
      vSB.append(vInfo[0] ).append(".");
      vSB.append(vInfo[1] ).append(".");
      vSB.append(vInfo[2] ).append(".");
      vSB.append(vInfo[3] ).append(".");
      vSB.append(vInfo[4]);

      // Build up "about" information from a couple of strings taken from
      // the resource bundle file...
      String installerLabel = (installerAccess.isInstaller()) ?
            msg("AdvancedInstallPanel.aboutText1") : msg("AdvancedInstallPanel.aboutText4");
      String releaseName = msg("DistMan.releaseLabel");
      // The release name is passed as the argument of a formatted message, so the bundle text
      // controls where it appears.
      String releaseLabel = msg("AdvancedInstallPanel.aboutText1Release", releaseName);
      String buildLabel = msg("AdvancedInstallPanel.aboutText1Build", vSB.toString());

      StringBuilder builder = new StringBuilder();
	  DMLabel dmlabel = new DMLabel(installerLabel);
	  // The list style is set to none so entries show as plain unbulleted lines; each empty li
	  // item acts as a blank spacer line between groups.
	  builder.append("<html><body><ul style=\"list-style-type:none\"><li>").append(installerLabel).append("</li>")
	      .append("<li></li>");
      dmlabel = new DMLabel(releaseLabel);
	  builder.append("<li>").append(releaseLabel).append("</li>");
      dmlabel = new DMLabel(buildLabel);
	  builder.append("<li>").append(buildLabel).append("</li>");

	  // Tries java.fullversion first, then java.runtime.version, then java.version. Each fallback
	  // is used only when the previous value is null or empty, because not every runtime defines
	  // the first two properties.
	  String javaVersion = System.getProperty("java.fullversion");
	  // Fall back to java.runtime.version if necessary.
	  if (javaVersion == null || javaVersion.equals("")) {
	      javaVersion = System.getProperty("java.runtime.version");
	  }
	  // Fall back to java.version if necessary.
	  if (javaVersion == null || javaVersion.equals("")) {
	      javaVersion = System.getProperty("java.version");
	  }

      dmlabel = new DMLabel(DistManUtils.msg(resourceBundle, "AdvancedInstallPanel.aboutText2",
                                    javaVersion));
	  builder.append("<li>")
	      .append(DistManUtils.msg(resourceBundle, "AdvancedInstallPanel.aboutText2", javaVersion))
	      .append("</li>");
      dmlabel = new DMLabel(DistManUtils.msg(resourceBundle, "AdvancedInstallPanel.aboutText3",
                                    System.getProperty("java.home")));
	  builder.append("<li>")
	      .append(DistManUtils.msg(resourceBundle, "AdvancedInstallPanel.aboutText3", System.getProperty("java.home")))
	      .append("</li>");
      builder.append("<li>")
	      .append(DistManUtils.msg(resourceBundle, "AdvancedInstallPanel.aboutText5", System.getProperty("java.vendor")))
	      .append("</li>")
	      .append("<li></li>");

      String copyright1Text = String.format(
            DistManUtils.msg(resourceBundle, "DistMan.copyright1"),
            LocalDate.now().getYear() + "");

	  builder.append("<li>")
	      .append(copyright1Text)
	      .append("</li>")
	      .append("<li></li>");

	  builder.append("<li>")
	      .append(DistManUtils.msg(resourceBundle, "DistMan.copyright2"))
	      .append("</li>")
	      .append("<li></li>");

	  builder.append("<li>")
	      .append(DistManUtils.msg(resourceBundle, "DistMan.copyright3"));
	  builder.append("<a href=\"")
	      .append(DistManUtils.msg(resourceBundle, "DistMan.copyrightURL"))
	      .append("\">")
	      .append(DistManUtils.msg(resourceBundle, "DistMan.copyrightURL"))
	      .append("</a>")
	    .append("</li>")
	      .append("<li></li>");

	  builder.append("<li>")
	      .append(DistManUtils.msg(resourceBundle, "DistMan.copyright4"));
	  builder.append("<a href=\"")
	      .append(DistManUtils.msg(resourceBundle, "DistMan.copyrightURL"))
	      .append("\">")
	      .append(DistManUtils.msg(resourceBundle, "DistMan.copyrightURL"))
	      .append("</a>")
	    .append(DistManUtils.msg(resourceBundle, "DistMan.copyright5"))
	      .append("</li>")
	      .append("<li></li>");

	  builder.append("<li>")
	      .append(DistManUtils.msg(resourceBundle, "DistMan.copyright6"))
	      .append("</li>")
	      .append("<li></li>");
	  builder.append("</ul></body></html>");

      // The tab and the editor share a 300 by 600 preferred size, which pack uses when the dialog
      // is sized.
      setPreferredSize(new Dimension(300, 600));

      // Borrows the font of a fresh DMLabel so the HTML text matches the look of label text
      // elsewhere.
      editor.setFont(new DMLabel("").getFont());
      // The HTML editor kit makes setText parse the markup. The pane must stay non-editable,
      // because Swing fires hyperlink events from HTML panes only when they are not editable.
      editor.setEditorKit(JEditorPane.createEditorKitForContentType("text/html"));
      editor.setEditable(false);
      editor.addHyperlinkListener(createHyperLinkListener());
      editor.setPreferredSize(new Dimension(300, 600));
      editor.setText(builder.toString());
      // The selection colour equals the default background and the selected text colour equals the
      // default foreground, so selecting text causes no visible highlight.
      editor.setSelectionColor(DeliteCustomPainter.getDefaultBackgroundColor());
      editor.setSelectedTextColor(DeliteCustomPainter.getDefaultForegroundColor());
      editor.setBackground(this.getBackground());

      adjustConstraints(gBC, 48);
      // Weights of 1.0 let the editor take the spare width and height of the tab.
      gBC.weightx = gBC.weighty = 1.0;
      addElement(editor, gBL, gBC);

      // Add a zero sized panel so that everything else collects at the top
      gBC.anchor = GridBagConstraints.NORTHWEST;
      gBC.fill = GridBagConstraints.BOTH;
      gBC.gridwidth = GridBagConstraints.REMAINDER;
      gBC.gridheight = 1;
      gBC.weightx = gBC.weighty = 1.0;
      gBC.insets = new Insets(0, 0, 0, 0);
      adjustConstraints(gBC, 48);
      // The empty panel takes any remaining vertical space, which keeps the editor pinned to the
      // top.
      addElement(new DMPanel(), gBL, gBC);
   }

   /**
    * Displays an error message
    *
    * @param resourceString
    *            A resource string to use to display a simple message.
    *
    * @param msg
    *            The full message to be displayed
    */
    protected void showError(String resourceString, String msg) {
        // Resolves the resource key into the short message, while msg is shown unchanged as the
        // full detail.
        DistManUtils.showError(this, DistManUtils.msg(resourceBundle, resourceString), msg);
    }

   /**
    * For a given exception, displays an error message built from the
    * given String's associated resource.
    *
    * @param resourceString
    *            A resource string to use to display a simple message. The Exception's
    *            toString() result is displayed as the full message.
    *
    * @param ex
    *            A non-null exception reference.
    */
    protected void showError(String resourceString, Exception ex) {
       // The stack trace is logged at critical severity before the exception text is shown to the
       // user.
       DebugLog.printStackTrace(DebugLog.SEVERITY_CRITICAL, ex);
       showError(resourceString, ex.toString());
    }

    public HyperlinkListener createHyperLinkListener() {
      return new HyperlinkListener() {
         public void hyperlinkUpdate(HyperlinkEvent e) {
            // Only clicks, reported as ACTIVATED, open a browser; ENTERED and EXITED events from
            // hovering are ignored.
            if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
               try {
                  // Launch browser
                  ClientLog.println("AIPTA> launch browser with URL: " + e.getURL());
                  // getURL is null when the href cannot be parsed as a URL. The
                  // NullPointerException from toExternalForm then falls to the generic catch and
                  // shows the browser error dialog.
                  BrowserLauncher.displayURL(e.getURL().toExternalForm());
               } catch (IOException ioe) {
                  showError("AdvancedInstallPanel.browserException",ioe);
               } catch (InterruptedException ie) {
                  showError("AdvancedInstallPanel.browserException",ie);
               } catch (Exception ex) {
                  showError("AdvancedInstallPanel.browserException",ex);
               }
            }
         }
      };
    }

    public boolean okToContinue() {
        return true;
    }

    /**
     * When a browser can be found, this adds a clickable label whose mouse and key listeners open
     * the URL. Otherwise it shows the URL text itself as a plain label.
     */
    private void addURLLabel(GridBagLayout gBL, GridBagConstraints gBC, Component parentPanel,
                             String urlTextKey, String urlLabelTextKey) {
        if (BrowserLauncher.isBrowserInPath()) {
            // Can launch browser
            gBC.insets = new Insets(0, 8, 12, 6);
            JLabel urlLabel = makeLabel(urlLabelTextKey);
            adjustConstraints(gBC, 48);
            addElement(urlLabel, gBL, gBC);

            URL url = null;
            try {
                // The URL is read through installerAccess's client bundle. If it is malformed, the
                // failure is only logged and the listeners receive a null url.
                url = new URL(DistManUtils.msg(installerAccess.getClientResourceBundle(), urlTextKey));
            } catch (MalformedURLException mue) {
                DebugLog.println("AIPTA> malformed URL Exception: " + mue);
            }
            LabelURLMouseListener luml = new LabelURLMouseListener(installerAccess, parentPanel, url);
            LabelURLKeyListener lukl = new LabelURLKeyListener(installerAccess, parentPanel, url);
            urlLabel.addMouseListener(luml);
            urlLabel.addKeyListener(lukl);
        } else {
            // Cannot launch browser and be useful
            gBC.insets = new Insets(0, 12, 12, 12);
            DMLabel urlLabel = makeDMLabel(urlTextKey);
            adjustConstraints(gBC, 48);
            addElement(urlLabel, gBL, gBC);
        }
    }
}
