package ui.gui;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;

/*package*/ class SlowerAction extends AbstractAction
implements PropertyChangeListener, RunStateListener {
    public SlowerAction(MainWindow v) {
        owner = v;
        putValue(NAME, "Slower");
        putValue(MNEMONIC_KEY, KeyEvent.VK_S);
        putValue(ACCELERATOR_KEY,
                 KeyStroke.getKeyStroke(KeyEvent.VK_CLOSE_BRACKET,owner.env.shortcutMask));
        putValue(SHORT_DESCRIPTION, "Run slower.");
        setEnabled(false);
        owner.runStateListeners.add((RunStateListener)this);
    }

    public void actionPerformed(ActionEvent ev) {
        // durations and pauses grow in steps of 200 ms
        if (owner.animator.isEnabled()) {
            owner.animator.setDuration(Math.max(200,
                                    owner.animator.getDuration()+200));
            if (owner.running) {
                owner.statusBar.showMessage(String.format("Running with %3.1fs long animation ...",
                                        owner.animator.getDuration()/1000.0));
            } else
                owner.statusBar.showMessage(String.format("Animation is %3.1fs.",
                        owner.animator.getDuration()/1000.0));
        } else {
            owner.env.cpu.setDelay(Math.max(0,owner.env.cpu.getDelay() +
                    200));
            owner.statusBar.showMessage(String.format("Running with %3.1fs pause ...",
                    owner.env.cpu.getDelay()/1000.0));
        }
        owner.updateActions();
    }

    public void updateEnabled() {
        // 5000 ms is the slowest setting
        setEnabled(owner.animator.isEnabled() ?
                   owner.animator.getDuration()<5000 :
                        owner.running &&
                        owner.env.cpu.getDelay()<5000);
    }

    public void runStateChanged() {updateEnabled();}
    public void propertyChange(PropertyChangeEvent e) {updateEnabled();}

    final MainWindow owner;
}
