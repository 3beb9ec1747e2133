/*
 * A Swing undoable edit whose caption and significance are fixed when it is built; subclasses
 * supply the actual undo and redo.
 */
package unnamed;

import javax.swing.undo.AbstractUndoableEdit;

abstract class UndoableCommand extends AbstractUndoableEdit
{
    private final String caption;
    private final boolean significant;

    UndoableCommand(String caption, boolean significant) {
        this.caption = caption;
        this.significant = significant;
    }

    @Override
    public String getPresentationName() {
        return caption;
    }

    /**
     * An UndoManager's undo also takes back the insignificant edits that follow a significant one.
     */
    @Override
    public boolean isSignificant() {
        return significant;
    }
}
