/*
 * A Vector of Activatable objects that is itself Activatable. Each setActive call is forwarded to
 * the members in insertion order, and an empty list does nothing.
 */
package ui.gui;

import java.util.Vector;

/** Passes @setActive@ on to every listener in the list. */
class ListenerList extends Vector <Activatable> implements Activatable {
    final MainWindow window;
    
    ListenerList (MainWindow window_) {
        window = window_;
    }

    public void setActive (boolean active_) {
        for (Activatable listener: this) {
            listener.setActive (active_);
        }
    }
}
