package ui.gui;

/** Shows a one-line message to the user. */
interface MessageDisplay {
    void setMessage(String message);
}
