package ui.gui;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts assembly (.s) and machine code (.machine) file names.
 */
class AsmFileFilter implements FilenameFilter {

    AsmFileFilter(final SaveAsAction action) {
        this.action = action;
    }

    @Override
    public boolean accept(final File dir, final String name) {
        return name.matches(".*\\.(s|machine)");
    }

    final SaveAsAction action;
}
