package ui.gui;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.KeyStroke;

import unnamed.StateListener;

/**
 * Executes a single instruction.
 */
class StepAction extends AbstractAction implements StateListener, Refreshable {

    public StepAction(final MainWindow mainWindow) {
        this.owner = mainWindow;
        putValue(Action.NAME, "Step");
        putValue(Action.MNEMONIC_KEY, KeyEvent.VK_S);
        putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_S,
                mainWindow.app.menuMask));
        putValue(Action.SHORT_DESCRIPTION,
                "Execute one instruction and stop.");
        setEnabled(false);
        mainWindow.app.emulator.assembler.addStateListener(this);
        mainWindow.actions.add(this);
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        owner.statusBar.setMessage("");
        owner.setBusy(true);
        owner.cpu.beginStep();
        owner.statusBar.setMessage(owner.app.emulator.execute(true, 0));
        owner.cpu.endStep();
        owner.setBusy(false);
    }

    @Override
    public void refreshEnabled() {
        setEnabled(!owner.running
                && owner.app.emulator.assembler.hasProgram());
    }

    @Override
    public void onStateChanged() {
        setEnabled(!owner.running
                && owner.app.emulator.assembler.hasProgram());
    }

    final MainWindow owner;
}
