package ui.gui;

import java.util.Vector;

// The cells waiting to be faded out and updated at the end of a step.
@SuppressWarnings("serial")
class AnimationQueue extends Vector<AnimatedCell> {
    AnimationQueue(Animator animator) {
    }

    // Queues a cell that is not waiting yet.
    synchronized void add(EditableTable table, int row, int column) {
        for (AnimatedCell cell : this) {
            if (cell.table == table && cell.row == row && cell.column == column) {
                return;
            }
        }
        add(new AnimatedCell(table, row, column));
    }
}
