/*
 * Per-cell fade state: the change type, the selection and focus flags, and an alpha that starts at
 * 1.0 and falls on each advance.
 */
package ui.gui;

import unnamed.ChangeType;

/*  Holds the per-cell highlighting information currently required for a renderer to "fade" a highlight.  */
class HighlightFade {
    static final int DEFAULT_FRAMES = 5;
    
    ChangeType type;
    boolean selected;
    boolean focused;
    double alpha;

    HighlightFade(ChangeType t, boolean s, boolean f) {
        alpha = 1.0;
        type = t;
        selected = s;
        focused = f;
    }

    /*  The "fading" is actually a sequence of calls to this method for each frame.
     *  Returns false if fade is not complete.
     */
    boolean advanceFade() {
        // ... Cursor highlights never fade.
        if (type == ChangeType.CURSOR_SET || type == ChangeType.CURSOR_CLEAR) return false;
        // ... The first step fades further than the later ones.
        alpha -= 0.2 * (alpha == 1.0 ? 3.1 : 1.0);
        // From 1.0 the first step subtracts 0.62 to reach 0.38, then 0.2 to about 0.18 and then
        // about -0.02, so a fade ends on the third call, which returns true.
        return alpha <= 0.0;
    }

    /*  True once the fade has run out, so the state can be dropped.  */
    boolean isFinished() {
        return alpha <= 0.0;
    }
}
