/*
 * Accepts any name ending in ".s" or ".machine", ignoring the directory.
 */
package ui.gui;

import java.io.File;
import java.io.FilenameFilter;

class AssemblyFileFilter implements FilenameFilter {
    final MainWindow window;
    final OpenAction action;

    AssemblyFileFilter (OpenAction action_, MainWindow window_) {
        action = action_;
        window = window_;
    }

    /**
     * String.matches needs the whole name to match and is case-sensitive: "prog.s" and even ".s"
     * pass, while "prog.S" and "prog.s.bak" fail.
     */
    public boolean accept (File file, String name) {
        return name.matches (".*\\.(s|machine)");
    }
}
