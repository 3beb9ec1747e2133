/*
 * A one-line status panel with a top rule in the border colour and small padding, showing the
 * latest message left-aligned in the status font.
 */
package ui.gui;

import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;

/**
 * The status bar.
 *
 */
@SuppressWarnings("serial")
class StatusBar extends JPanel implements MessageDisplay {

    StatusBar(final MainWindow mainWindow) {
        super(new GridLayout(1, 1));
        this.owner = mainWindow;
        setBorder(new CompoundBorder(new MatteBorder(1, 0, 0, 0,
                UI.borderColor), new EmptyBorder(2, 4, 2, 4)));
        setBackground(UI.backgroundColor);
        messageLabel = new JLabel();
        messageLabel.setFont(UI.statusFont);
        messageLabel.setHorizontalAlignment(SwingConstants.LEFT);
        // Starts with a single space, the same placeholder setMessage uses when there is no
        // message.
        messageLabel.setText(" ");
        add(messageLabel);
    }

    @Override
    public void setMessage(final String message) {
        // A null, empty or all-blank message is shown as a single space, so the label never has
        // empty text and keeps its height.
        messageLabel
                .setText(message == null || message.trim().equals("") ? " "
                        : message);
    }

    JLabel messageLabel;
    final MainWindow owner;
}
