/*
 * Holds the window's look and platform settings: operating system detection, the menu shortcut
 * mask, colours, fonts and layout flags. Every value is a static final set once when the class
 * loads, and the private constructor keeps the class from being instantiated. Several entries
 * reuse another entry's object, so changing one also changes whatever is set from it.
 */
package ui.gui;

import java.awt.Color;
import java.awt.Font;
import java.awt.Toolkit;

/** Look and platform constants of the window: fonts, colours, key masks and layout flags. */
final class UI {
    private UI() {
    }

    /**
     * The empty default makes this false when the os.name property is absent, rather than failing
     * on null.
     */
    static final boolean isMacOs = System.getProperty("os.name", "").startsWith("Mac");
    /**
     * True on every platform but macOS.
     */
    static final boolean exitMode = !isMacOs;
    /**
     * The toolkit's menu shortcut modifier, Command on macOS and Control elsewhere; the method is
     * deprecated, hence the suppression.
     */
    @SuppressWarnings("deprecation")
    static final int shortcutMask = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();

    static final Color backgroundColor = new Color(238, 238, 238);
    static final Color borderColor = new Color(160, 160, 160);
    static final Color frameColor = new Color(200, 200, 200);

    /**
     * Compile-time constants; RegisterPanel, for one, reads showLabels and hideRowLabels to choose
     * its layout.
     */
    static final boolean compact = false;
    static final boolean hideHeadings = false;
    static final boolean hideRowLabels = false;
    static final boolean showAddresses = true;
    static final boolean showLabels = true;
    static final boolean wideLayout = false;

    static final Font labelFont = new Font(Font.DIALOG, Font.PLAIN, 12);
    static final Font compactLabelFont = new Font(Font.DIALOG, Font.BOLD, 10);
    static final Color labelColor = new Color(60, 60, 60);
    static final Font instructionFont = new Font(Font.MONOSPACED, Font.PLAIN, 13);
    static final Font compactInstructionFont = new Font(Font.MONOSPACED, Font.PLAIN, 11);
    static final Color instructionColor = Color.black;
    static final Font addressFont = new Font(Font.MONOSPACED, Font.PLAIN, 13);
    static final Color addressColor = new Color(90, 90, 90);
    static final Color cellBackground = Color.white;
    static final Font cellFont = new Font(Font.MONOSPACED, Font.PLAIN, 13);
    static final Color symbolColor = new Color(0, 0, 140);
    static final Font commentFont = new Font(Font.MONOSPACED, Font.ITALIC, 13);
    static final Color commentColor = new Color(0, 110, 0);
    /**
     * These share the Font and Color objects of the entries they name.
     */
    static final Font opcodeFont = cellFont;
    static final Color opcodeColor = addressColor;
    static final Font operandFont = cellFont;
    static final Color operandColor = symbolColor;
    static final Font hexFont = commentFont;
    static final Color hexColor = commentColor;
    static final Color checkBoxBackground = backgroundColor;
    static final Font headerFont = new Font(Font.DIALOG, Font.BOLD, 12);
    static final Font valueFont = new Font(Font.MONOSPACED, Font.PLAIN, 13);
    static final Font statusFont = new Font(Font.DIALOG, Font.PLAIN, 12);
}
