/*
 * Faster command. Each use cuts 200 ms either from the animator's animation length while recording
 * or from the simulation's pause otherwise. It reports the new value on the status bar and asks
 * the window to refresh its states. Enablement is recomputed from the same recording test on state
 * changes and on property changes.
 */
package ui.gui;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.KeyStroke;

/** Faster command. While animating it shortens the animation, otherwise it shortens the pause between
 * steps. The command is deactivated if neither can be shortened. */
class FasterAction extends AbstractAction implements PropertyChangeListener, Updatable {
    final MainWindow window;

    public FasterAction (MainWindow window_) {
        super ();
        window = window_;
        putValue (Action.NAME, "Faster");
        putValue (Action.MNEMONIC_KEY, KeyEvent.VK_F);
        putValue (Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke ( KeyEvent.VK_OPEN_BRACKET, UI.shortcutMask));
        putValue (Action.SHORT_DESCRIPTION, "Run faster.");

        setEnabled (false);
        window.updatables.add (this);
    }

    public void actionPerformed (ActionEvent e) {
        if (window.animator.isRecording ()) {
            // The floor of 200 means this action never turns animation off. For example, 1000
            // becomes 800 and 300 becomes 200, and at 200 it stays 200.
            window.animator.setScale (Math.max (200, window.animator.getScale () - 200));
            if (window.running) {
                // The length is shown in seconds with one decimal, so a scale of 800 reads "0.8s".
                window.statusBar.setMessage (String.format ("Running with %3.1fs long animation ...", window.animator.getScale () / 1000D));
            } else {
                window.statusBar.setMessage (String.format ("Animation is %3.1fs.", window.animator.getScale () / 1000D));
            }
        } else {
            // The pause floors at 0: 300 becomes 100, then 0.
            window.simulation.setDelay (Math.max (0, window.simulation.getDelay () - 200));
            window.statusBar.setMessage (String.format ("Running with %3.1fs pause ...", window.simulation.getDelay () / 1000D));
        }
        window.updateActions ();
    }
    
    public void updateEnabled () {
        boolean canShorten;
        if (window.animator.isRecording ()) {
            // Mirrors the floor above: at 200 or less no further cut is possible, so the action
            // greys out.
            canShorten = window.animator.getScale () > 200;
        } else {
            // Outside recording the action is available only during a run that still has a pause
            // to shorten.
            canShorten = window.running && (window.simulation.getDelay () > 0);
        }
        
        setEnabled (canShorten);
    }

    public void update () {
        updateEnabled ();
    }
    
    public void propertyChange (PropertyChangeEvent e) {
        updateEnabled ();
    }
}
