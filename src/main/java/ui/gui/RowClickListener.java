package ui.gui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/*  Refreshes the window's actions when a row of an instruction table is clicked, so those acting on the selected row follow it.  */
class RowClickListener extends MouseAdapter {
    final MainWindow view;
    
    RowClickListener(InstructionsPanel panel, MainWindow view) {
        this.view = view;
    }
    
    @Override public void mouseClicked(MouseEvent event) {
        view.updateActions();
    }
}
