package com.wm.distman.install;

import java.awt.Toolkit;
import java.awt.event.KeyEvent;

import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.plaf.synth.Region;
import javax.swing.plaf.synth.SynthStyle;
import javax.swing.plaf.synth.SynthStyleFactory;

/**
 *  We need this to reset the copy-paste keyboard shortcut to
 *  what Apple expects it to be on MacOSX
 */
public class InstallerStyleFactory extends SynthStyleFactory
{
    /**
     *  Default SynthStyleFactory that we will delegate to
     */
    private SynthStyleFactory delegate;

    /**
     *  Constructor.  We must save the SynthStyleFactory that would have
     *  acted in place of this class so that we can delegate to it.
     */
    public InstallerStyleFactory(SynthStyleFactory delegate)
    {
        this.delegate = delegate;
    }

    /**
     *  This function is called whenever the SynthStyleFactory is asked for
     *  a SynthStyle object.  This allows us to swap out the default menu
     *  keyboard shortcut for copy-paste, cut and select-all on Macs only.
     */
    public SynthStyle getStyle(JComponent component, Region id)
    {
        if (DistManUtils.isMacOSX())
        {
            InputMap inputMap = component.getInputMap();
            if (inputMap == null)
            {
                inputMap = new InputMap();
            }
            // On macOS the menu shortcut mask is the Command key, so these bindings become
            // Command+C/V/X/A.
            int meta = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
            // The action names are the standard Swing text actions that editor kits register.
            inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_C, meta), "copy-to-clipboard");
            inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_V, meta), "paste-from-clipboard");
            inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_X, meta), "cut-to-clipboard");
            inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_A, meta), "select-all");
            UIManager.put(component, inputMap);
        }

        // Only key bindings are altered here; the style itself always comes from the wrapped
        // factory.
        return delegate.getStyle(component, id);
    }
}
