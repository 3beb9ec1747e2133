/*
 * Test base class that launches the simulator window through Main with command-line arguments,
 * then clicks menus, fills cells, sends keys and answers dialogs the way a user would. Each Swing
 * access runs through onEdt, which executes the work on the event dispatch thread and waits for
 * its result. start stores the window it finds in the window field, and every other instance
 * helper reads that field, so start must run before them. answer must be armed before the click
 * that opens a dialog, because a modal dialog blocks that click until it closes.
 */
package ui.gui;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.EventQueue;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Callable;

import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.Timer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

/** Starts the window as the command line does and drives it through its menus as a user does. */
abstract class WindowDriver {
    /**
     * Loads the word at label value, doubles it and stores it back; the .pos 0x40 splits the
     * source into a code region and a data region, and the tests read these as rows 0 and 1.
     */
    static final String PROGRAM = "# doubles value\n"
        + "\t.pos 0\n"
        + "main:\tirmovl value, %ecx\t# address\n"
        + "\tmrmovl 0(%ecx), %ebx\n"
        + "\taddl %ebx, %ebx\n"
        + "\trmmovl %ebx, 0(%ecx)\n"
        + "\thalt\n"
        + "\t.pos 0x40\n"
        + "value:\t.long 5\n";

    /**
     * JUnit supplies a fresh directory for each test, and write puts every file it creates there.
     */
    @TempDir
    Path dir;
    MainWindow window;

    /**
     * Disposes every frame after each test; start calls it as well, so a second start in the same
     * test cannot pick up the earlier window.
     */
    @AfterEach
    void close() throws Exception {
        onEdt(() -> {
            for (Frame frame : Frame.getFrames())
                frame.dispose();
            return null;
        });
    }

    /**
     * invokeAndWait waits for the task to finish, so the value read from the one-slot array is
     * complete; a lambda cannot assign a local variable, which is why the array is used. It must
     * not be called from the event dispatch thread itself.
     */
    static <T> T onEdt(Callable<T> task) throws Exception {
        Object[] result = new Object[1];
        EventQueue.invokeAndWait(() -> {
            try {
                result[0] = task.call();
            } catch (Exception e) {
                // Checked exceptions are wrapped here, and invokeAndWait then rethrows any failure
                // as an InvocationTargetException, so the test still fails.
                throw new RuntimeException(e);
            }
        });
        @SuppressWarnings("unchecked") T t = (T) result[0];
        return t;
    }

    String write(String name, String text) throws Exception {
        return Files.writeString(dir.resolve(name), text).toString();
    }

    /** Starts the program as the command line does and returns its window. */
    MainWindow start(String... args) throws Exception {
        // Disposed frames are no longer displayable, so the search below skips them; if no
        // MainWindow is displayable, window becomes null.
        close();
        Main.main(args);
        return window = onEdt(() -> {
            for (Frame frame : Frame.getFrames())
                if (frame instanceof MainWindow && frame.isDisplayable())
                    return (MainWindow) frame;
            return null;
        });
    }

    JMenuItem item(String menu, String name) throws Exception {
        return onEdt(() -> {
            for (int i = 0; i < window.getJMenuBar().getMenuCount(); i++) {
                JMenu m = window.getJMenuBar().getMenu(i);
                // The menu-name test sits in the loop guard, so menus with other names are
                // skipped. Items are matched by prefix because labels such as Undo carry extra
                // text, and the first match wins.
                for (int j = 0; m.getText().equals(menu) && j < m.getItemCount(); j++)
                    if (m.getItem(j).getText().startsWith(name))
                        return m.getItem(j);
            }
            throw new AssertionError(menu + " > " + name);
        });
    }

    /** Clicks a menu item; returns the status text. */
    String press(JMenuItem item) throws Exception {
        onEdt(() -> {
            item.doClick();
            return null;
        });
        return status();
    }

    /** Clicks a menu item and waits until a run it started has ended; returns the status text. */
    String click(String menu, String name) throws Exception {
        press(item(menu, name));
        // Polls every 20 ms with no time limit; a run that never ends makes the test hang.
        while (onEdt(() -> window.running))
            Thread.sleep(20);
        return status();
    }

    String status() throws Exception {
        return onEdt(() -> window.statusBar.messageLabel.getText());
    }

    /** Answers the next file dialog with the file, or else the next option pane with the value. */
    static Timer answer(Object value) {
        // The Swing timer fires on the event dispatch thread every 50 ms, including while a modal
        // dialog is open, and keeps firing until it finds a matching window. A File fills in and
        // hides the next FileDialog; any other value is set on the JOptionPane that is the first
        // component of the next JDialog. A stopped timer therefore shows the dialog appeared.
        Timer timer = new Timer(50, null);
        timer.addActionListener(e -> {
            for (Window w : Window.getWindows()) {
                if (w.isShowing() && value instanceof File && w instanceof FileDialog) {
                    ((FileDialog) w).setDirectory(((File) value).getParent() + File.separator);
                    ((FileDialog) w).setFile(((File) value).getName());
                    w.setVisible(false);
                    timer.stop();
                } else if (w.isShowing() && !(value instanceof File) && w instanceof JDialog) {
                    ((JOptionPane) ((JDialog) w).getContentPane().getComponent(0)).setValue(value);
                    timer.stop();
                }
            }
        });
        timer.start();
        return timer;
    }

    JTable table(int region) throws Exception {
        return onEdt(() -> window.splitPanel.rows.get(region).valueView.table);
    }

    /** Types text into a cell as a user does: opens its editor, replaces the text, ends the edit. */
    static void edit(JTable table, int row, int column, String text) throws Exception {
        onEdt(() -> {
            assertTrue(table.editCellAt(row, column));
            ((JTextField) table.getEditorComponent()).setText(text);
            // The editor's accept or refuse result is returned but not checked by callers.
            return table.getCellEditor().stopCellEditing();
        });
    }

    /** Presses a key on the table with the focus, as a user does. */
    static void key(JTable table, int modifiers, int code, char c) throws Exception {
        onEdt(table::requestFocusInWindow);
        // Waits up to about 2 s (100 tries of 20 ms) for focus, and sends the key even if focus
        // never arrives.
        for (int i = 0; i < 100 && !onEdt(table::isFocusOwner); i++)
            Thread.sleep(20);
        onEdt(() -> {
            table.dispatchEvent(new KeyEvent(table, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), modifiers, code, c));
            return null;
        });
    }

    static String cell(JTable table, int row, int column) throws Exception {
        // String.valueOf turns a null cell into the text null.
        return onEdt(() -> String.valueOf(table.getValueAt(row, column)));
    }

    static void select(JTable table, int row) throws Exception {
        onEdt(() -> {
            // Column 3 is the instruction column; the false flags replace the selection with this
            // one row.
            table.changeSelection(row, 3, false, false);
            return null;
        });
    }
}
