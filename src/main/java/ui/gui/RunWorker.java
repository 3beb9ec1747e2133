package ui.gui;

import javax.swing.SwingUtilities;

/** Runs the CPU of the window's simulation on its own thread for one step or until it stops. */
class RunWorker implements Runnable {
    final MainWindow window;
    final boolean slowly;
    final boolean step;

    RunWorker(MainWindow window, boolean slowly) {
        this(window, slowly, false);
    }

    RunWorker(MainWindow window, boolean slowly, boolean step) {
        this.window = window;
        this.slowly = slowly;
        this.step = step;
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
        final String result = window.simulation.execute(step, slowly);
        window.endStep();
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                window.runner = null;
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
