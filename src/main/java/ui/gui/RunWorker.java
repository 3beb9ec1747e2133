package ui.gui;

import javax.swing.SwingUtilities;

/** Runs the CPU of the window's simulation on its own thread until it stops. */
class RunWorker implements Runnable {
    final MainWindow window;
    final boolean slowly;

    RunWorker(MainWindow window, boolean slowly) {
        this.window = window;
        this.slowly = slowly;
    }

    void start() {
        window.runner = this;
        window.statusBar.setMessage("");
        window.setBusy(true);
        if (window.animator.isRecording()) {
            window.animator.setRecording(true);
        }
        window.beginStep();
        new Thread(this, "RunWorker").start();
    }

    public void run() {
        final String result = window.simulation.execute(false, slowly ? window.simulation.getDelay() : 0);
        window.endStep();
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                window.setBusy(false);
                window.statusBar.setMessage(result);
                window.repaint();
            }
        });
    }

    /** Lets an animation that holds the CPU thread go, so the run can end. */
    void stop() {
        window.animator.reset();
    }
}
