package ui.gui;

import java.util.List;

import unnamed.ChangeEvent;
import unnamed.IndexChange;

/*  Extracts information from MemoryTableModel which is lost when events from sources have to be filtered or concatenated.  */
interface MemoryModelListener {
    /*  Raised with each event from the source, translated to local coordinates.  */
    void onModelEvent(ChangeEvent event);
    /*  Raised before cells change: true for changes announced by the source, false for values set through the model.  */
    void onCellsChanged(boolean isChanging, List<IndexChange> changedCells);
}
