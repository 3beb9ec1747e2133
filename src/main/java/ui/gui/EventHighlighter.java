/*
 * Forwards save, restore and apply calls to the effect registered for each of the four highlighted
 * change types; other types have no entry and are ignored.
 */
package ui.gui;

import java.util.EnumMap;
import java.util.Map;

import javax.swing.JComponent;

import unnamed.ChangeType;

/*  Maps change types to the effects that highlight them.  */
class EventHighlighter {
    Map<ChangeType, Effect> effects;
    
    EventHighlighter(Effect read, Effect wrote, Effect set, Effect clear) {
        effects = new EnumMap<ChangeType, Effect>(ChangeType.class);
        effects.put(ChangeType.READ, read);
        effects.put(ChangeType.WRITE, wrote);
        effects.put(ChangeType.CURSOR_SET, set);
        effects.put(ChangeType.CURSOR_CLEAR, clear);
    }
    
    static boolean isHighlightType(ChangeType type) {
        return type == ChangeType.READ || type == ChangeType.WRITE || type == ChangeType.CURSOR_SET || type == ChangeType.CURSOR_CLEAR;
    }
    
    void saveState(JComponent component) {
        // Every registered effect records the component's current state, so whichever effect later
        // restores it holds that state.
        for (ChangeType type : ChangeType.values()) {
            Effect effect = effects.get(type);
            if (effect != null) effect.saveState(component);
        }
    }
    
    void restoreState(JComponent component) {
        // Restoring goes through the READ effect alone and relies on the state it recorded in
        // saveState.
        Effect effect = effects.get(ChangeType.READ);
        if (effect != null) effect.restoreState(component);
    }
    
    void applyState(HighlightFade highlight, JComponent component) {
        // A type with no entry, or a null effect passed to the constructor, leaves the component
        // unchanged.
        Effect effect = effects.get(highlight.type);
        if (effect != null) effect.applyHighlight(highlight.selected, highlight.focused, highlight.alpha, component);
    }
}
