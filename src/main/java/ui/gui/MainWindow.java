/*
 * Builds the simulator's frame and ties its parts together. The constructor creates the status
 * bar, highlighter, glass-pane animator, program area and registers, then wires the menus. setBusy
 * switches highlights, editing and action states between running and idle. openFile loads a
 * program and rebuilds one row per data region. As an observer of the CPU, update ends one step
 * display and begins the next during slow runs.
 */
package ui.gui;

import java.awt.BorderLayout;
import java.awt.Rectangle;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.WindowConstants;

import unnamed.DataTable;
import unnamed.SegmentKind;

/** The main window: the program area, the registers, the menus and the status bar. */
@SuppressWarnings("serial")
class MainWindow extends JFrame implements CursorListener, Observer {
    /**
     * True while a run is in progress; isEditable answers its opposite.
     */
    boolean running = false;
    /**
     * update reads the worker's slowly flag, and only while this is not null.
     */
    RunWorker runner = null;
    StatusBar statusBar;
    Animator animator;
    EventHighlighter highlighter;
    UndoHistory undoManager = new UndoHistory();
    /**
     * Each entry is asked to update on every updateActions call, e.g. after setBusy or openFile.
     */
    Vector<Updatable> updatables = new Vector<Updatable>();
    Vector<CursorListener> cursorListeners = new Vector<CursorListener>();
    /**
     * Holds the registers plus one entry per region row; setActive is broadcast to all of them.
     */
    ListenerList activatables;
    FontScale fontScale;
    final Simulation simulation;
    SplitPanel splitPanel;
    RegisterPanel registers;
    /**
     * Kept so quit can fall back to Save As.
     */
    private SaveAsAction saveAsAction;

    MainWindow(Simulation simulation) {
        super(simulation.cpu.getTitle());
        this.simulation = simulation;
        statusBar = new StatusBar(this);
        highlighter = new EventHighlighter(new HighlightEffect(Animator.blueOverlay),
                new HighlightEffect(Animator.redOverlay), new HighlightEffect(Animator.greenOverlay), null);
        // Every undoable edit of the program is recorded in the undo history.
        simulation.program.addUndoableEditListener(undoManager);
        fontScale = new FontScale(this);
        activatables = new ListenerList(this);

        AnimationLayer layer = new AnimationLayer();
        // The layer becomes the glass pane and is shown, so animations can paint over every
        // component beneath it.
        setGlassPane(layer);
        layer.setVisible(true);
        animator = new Animator(this, simulation.program, layer, 0, UI.valueFont);

        splitPanel = new SplitPanel(this);
        registers = new RegisterPanel(this);
        // Registers come first; openFile clears this list and adds them again before the new rows.
        activatables.add(registers);
        for (TablePanel panel : registers.valueViews) {
            panel.table.addCellListener(new RegisterAccessListener(panel, this));
        }
        // The CPU then calls update after its changes.
        simulation.cpu.addObserver(this);

        JMenuBar menuBar = new JMenuBar();
        menuBar.add(menu("File", new OpenAction(this), new SaveAction(this), saveAsAction = new SaveAsAction(this),
                new QuitAction(this)));
        menuBar.add(menu("Edit", new UndoAction(this), new RedoAction(this), new InsertAboveAction(this),
                new InsertBelowAction(this), new DeleteRowAction(this)));
        menuBar.add(menu("Run", new StepAction(this), new RunAction(this), new RunSlowlyAction(this),
                new HaltAction(this), new PauseAction(this), new FasterAction(this), new SlowerAction(this),
                new GotoAction(this), new SetBreakpointAction(this), new ClearBreakpointAction(this),
                new ClearBreaksAction(this)));
        menuBar.add(menu("Data", new CheckpointDataAction(this), new ResetDataAction(this)));
        menuBar.add(menu("View", new ShowAnimationAction(this), new EraseHighlightsAction(this),
                new IncreaseTextSizeAction(this), new MakeTextSmallerAction(this)));
        menuBar.add(menu("Help", new AboutAction(this)));
        setJMenuBar(menuBar);

        JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(splitPanel),
                new JScrollPane(registers, ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
                        ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED));
        // A weight of 1 gives all extra width to the program area on the left.
        split.setResizeWeight(1);
        getContentPane().add(split, BorderLayout.CENTER);
        getContentPane().add(statusBar, BorderLayout.SOUTH);
        // Closing does nothing by itself, so the window closes only when quit agrees.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                if (quit()) {
                    System.exit(0);
                }
            }
        });
        pack();
        updateActions();
    }

    private JMenu menu(String name, Action... actions) {
        JMenu menu = new JMenu(name);
        for (Action action : actions) {
            menu.add(new JMenuItem(action));
        }
        return menu;
    }

    void setBusy(boolean busy) {
        running = busy;
        // running is set first, so every action updated below sees the new state.
        activatables.setActive(busy);
        splitPanel.setEditable(!busy);
        updateActions();
    }

    void updateActions() {
        for (Updatable updatable : updatables) {
            updatable.update();
        }
    }

    TablePanel selectedPanel() {
        return splitPanel.findEditingRow();
    }

    /** The address of the selected row of an instruction table, or -1 when none is selected. */
    int selectedAddress() {
        // The first instruction-mode row with a selection wins; selections in other rows are
        // skipped. Selected index 3 gives the address of segment 3.
        for (RowPanel row : splitPanel.rows) {
            int selected = row.valueView.table.getSelectedRow();
            if (row.region.getMode() == SegmentKind.INSTRUCTIONS && selected != -1) {
                return row.region.getSegment(selected).getAddress();
            }
        }
        return -1;
    }

    boolean isEditable() {
        return !running;
    }

    void eraseHighlights(boolean all) {
        activatables.setActive(all);
    }

    void beginStep() {
        eraseHighlights(true);
    }

    void endStep() {
        // Refreshes only while the animator is recording.
        if (animator.isRecording()) {
            animator.refresh();
        }
    }

    /** Each step of a slow run ends the previous step's display and begins the next. */
    public void update(Observable o, Object arg) {
        // Single steps and fast runs are ignored here; only a slow run redraws after each change.
        if (running && runner != null && runner.slowly) {
            endStep();
            beginStep();
        }
    }

    public void onCursorChanged(boolean row) {
        for (CursorListener listener : cursorListeners) {
            listener.onCursorChanged(row);
        }
    }

    /** Lets the user save or discard a modified program; false when the user cancels. */
    boolean quit() {
        // An unmodified program quits without asking.
        if (!simulation.program.isModified()) {
            return true;
        }
        Object[] options = { "Save", "Discard", "Cancel" };
        int choice = JOptionPane.showOptionDialog(this, "The program has been modified. Save the changes?",
                "Save Changes", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null, options,
                options[0]);
        // Choice 0 is Save and 1 is Discard. Cancel (2) and a closed dialog (-1) both return
        // false.
        if (choice == 0) {
            // With nowhere to save yet, Save As runs, and success is judged by whether the program
            // is still modified afterwards.
            if (!simulation.program.canSave()) {
                saveAsAction.actionPerformed(null);
                return !simulation.program.isModified();
            }
            try {
                simulation.program.save(null);
            } catch (FileNotFoundException e) {
                statusBar.setMessage(e.getMessage());
                return false;
            }
            return true;
        }
        return choice == 1;
    }

    void openFile(String path) {
        try {
            simulation.load(path);
        } catch (IOException e) {
            statusBar.setMessage("Cannot open " + path + ": " + e.getMessage());
            return;
        }
        // Old edits are dropped so they cannot be undone against the new program.
        undoManager.discardAllEdits();
        splitPanel.clearRows();
        activatables.clear();
        activatables.add(registers);
        for (DataTable region : simulation.program.getRegions()) {
            RowPanel row = new RowPanel(this, region);
            splitPanel.addRow(row);
            activatables.add(row);
            // Cursor moves in each region's table reach onCursorChanged, which forwards them to
            // cursorListeners.
            row.valueView.table.addCursorListener(this);
        }
        pack();
        Rectangle screen = getGraphicsConfiguration().getBounds();
        // Packing fits the new rows, then the size is clamped to the screen: a 2000-pixel-tall
        // pack on a 1080-pixel screen becomes 1080.
        setSize(Math.min(getWidth(), screen.width), Math.min(getHeight(), screen.height));
        validate();
        showFile(path);
        statusBar.setMessage("Opened " + path + ".");
        updateActions();
    }

    /** Names the program file in the title. */
    void showFile(String path) {
        setTitle(simulation.cpu.getTitle() + " - " + path);
    }

    boolean confirmReset() {
        // True only when the user chooses Yes; closing the dialog counts as No.
        return JOptionPane.showConfirmDialog(this, "Restore all data regions from their checkpoint?",
                "Reset Data", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
    }

    void showAbout() {
        JOptionPane.showMessageDialog(this, "A simulator of a small 32-bit instruction set.\nCPU: "
                + simulation.cpu.getTitle(), "About", JOptionPane.INFORMATION_MESSAGE);
    }
}
