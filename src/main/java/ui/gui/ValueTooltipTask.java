/*
 * Builds a value tooltip for a register or memory cell of a table, but only when that cell is
 * fully visible. The bounds of the run of span cells are joined and converted with
 * toGlassRectangle, the value is read from the table model, and a ValueTooltip listener is created
 * from them. Memory tooltips are limited to one per row through the animator's valueCache, which
 * ShowCellsTask.play clears at the start of each animation.
 */
package ui.gui;

import java.awt.Rectangle;

class ValueTooltipTask extends EventDispatchTask {
    private final AnimationKind kind;
    private final AccessType access;
    private final EditableTable table;
    private final int nameColumn;
    private final int row;
    private final int column;
    private final int span;

    final Animator animator;

    ValueTooltipTask(Animator animator, AnimationKind kind,
                                   final AccessType access, EditableTable table,
                                   int nameColumn, int row, int column,
                                   int span) {
        super(animator);
        this.animator = animator;
        this.kind = kind;
        this.access = access;
        this.table = table;
        this.nameColumn = nameColumn;
        this.row = row;
        this.column = column;
        this.span = span;
    }

    @Override
    public void run() {
        // Only show the tooltip if the cell is visible.
        final Rectangle visible = this.table.getVisibleRect();
        final Rectangle cell =
                this.table.getCellRect(this.row, this.column, false);
        // contains requires the whole cell rectangle inside the visible one, so a partly
        // scrolled-off cell gets no tooltip.
        if (visible.contains(cell)) {
            Rectangle fieldBounds;
            String tooltip;

            // Kinds other than MEMORY and REGISTER have no case and produce no tooltip.
            switch (this.kind) {
                case MEMORY:
                    // Show at most one tooltip per memory row.
                    boolean skip = false;
                    // The first task for a row stores its table and continues; any later task for
                    // the same row finds the entry and is skipped.
                    final EditableTable dataTip =
                            this.animator.valueCache.get(row);
                    if (dataTip == null)
                        this.animator.valueCache.put(row, this.table);
                    else if (dataTip != null)
                        skip = true;
                    // Without the skip, control falls through into the REGISTER case, which shares
                    // the bounds computation.
                    if (skip)
                        break;
                case REGISTER:
                    Rectangle addressBounds = null;

                    // Get the bounds for the whole span of cells so that we can
                    // show a single value tooltip.
                    fieldBounds = this.table.getCellRect(this.row, this.column, false);
                    // With span 1, only the first cell is used. The first cell is measured without
                    // intercell spacing, the following cells with it.
                    for (int offset= 1; offset < this.span; offset++)
                        fieldBounds = fieldBounds.union(this.table.getCellRect(this.row, this.column + offset, true));
                    fieldBounds = this.animator.toGlassRectangle(this.table,
                                                                              fieldBounds);

                    int addressValue;
                    int value;
                    switch (this.kind) {
                        case MEMORY:
                            addressValue = (Integer)this.table.getModel().getValueAt(this.row, this.nameColumn);

                            // This is a bit of glue to decode big-endian memory values.
                            value = 0;
                            // Bytes are read in column order, most significant first: span 2 with
                            // 0x12 then 0x34 gives 0x12, then 0x1234. The & 0xff keeps a negative
                            // byte such as 0x80 from sign-extending over the higher bits. With a
                            // span above 4, only the last four bytes remain in the int.
                            for (int offset = 0; offset < this.span; offset++)
                                value = (value << 8) | (((Byte)this.table.getModel().
                                        getValueAt(this.row, this.column + offset)).byteValue() & 0xff);

                            value = this.animator.program.convertByteOrder(value, this.span);
                            tooltip = String.format("mem: 0x%x", value);

                            addressBounds =
                                    this.table.getCellRect(this.row, this.nameColumn, false);
                            addressBounds = this.animator.toGlassRectangle(this.table, addressBounds);
                            break;
                        case REGISTER:
                            // For registers, the row index serves as the address and addressBounds
                            // stays null, so only memory tooltips carry address bounds.
                            addressValue = this.row;
                            value = ((Number)this.table.getModel().getValueAt(this.row, this.column)).intValue();
                            tooltip = String.format("%s: 0x%x",
                                                    (String)this.table.getModel().getValueAt(this.row, this.nameColumn),
                                                    value);
                            break;
                        default:
                            // Unreachable, since the outer switch reaches this point only for
                            // MEMORY or REGISTER.
                            throw new AssertionError();
                    }

                    setListener(new ValueTooltip(this.animator, this.kind, this.access, addressValue, addressBounds, value, fieldBounds, tooltip));
                    break;
            }
        }
    }
}
