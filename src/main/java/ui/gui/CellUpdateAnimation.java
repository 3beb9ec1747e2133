package ui.gui;

// Redraws a cell so it shows its new value; one frame.
class CellUpdateAnimation extends AnimationListener {
    private final AnimatedCell cell;

    CellUpdateAnimation(Animator animator, AnimatedCell cell) {
        super(animator);
        this.cell = cell;
    }

    @Override
    boolean advance() {
        this.cell.table.repaint(this.cell.table.getCellRect(this.cell.row, this.cell.column, false));
        return false;
    }
}
