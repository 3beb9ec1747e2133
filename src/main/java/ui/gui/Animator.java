/*
 * Collects component states and launches animation tasks for the simulator display. Work happens
 * only while recording, not paused, with a positive scale and no task in progress. Access
 * listeners call putState to record each component's latest table and row, and call saveState
 * first to keep the previous one. flushSavedStates and refresh then run a sync task and a
 * show-cells task. Each task is held in currentAnimation only for the length of its play call.
 * suspend, resume and reset act on that task when one is present.
 */
package ui.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.HashMap;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/* Runs the access animations on the frame's glass pane. Only one animation runs at a time; the animation in progress
    can be finished, suspended or resumed from here. */
class Animator {
    private static final boolean enabled = true;
    static final Color blueOverlay = new Color (120, 120, 240, 125);
    static final Color redOverlay = new Color (240, 120, 120, 125);
    static final Color shadowColor = new Color (40, 40, 40, 210),
                       highlightColor = new Color (255, 255, 255, 200);
    
    final static Point offsetPoint = new Point (4, -1);
    
    private static final int cellWidth = 116, cellHeight = 21, gap = 4, labelWidth = 12, margin = 12;
    
    static final Color greenOverlay = new Color (100, 240, 100, 75);
    static final Color greenStrong = new Color (100, 240, 100, 245);
    private static final int padding = 6;
    private static final int arcStart = padding + 1, arcRadius = padding + 1, iconSize = arcRadius + 4, tickSize = arcRadius + 2, rowHeight = 21, labelHeight = 16;

    JFrame frame;
    unnamed.SegmentEditor program;
    Component canvas;
    /**
     * A copy of offsetPoint, so moving the scroll offset never changes the shared constant.
     */
    Point scrollOffset = new Point (offsetPoint);

    private int scale;    // animation length; 0 or less turns animations off
    Font font;
    JComponent[] components;

    AnimationQueue animationQueue = new AnimationQueue (this);
    private boolean recording = false;
    boolean paused = false;
    boolean suspended = false;
    
    private Playable currentAnimation = null;
    CheckpointList checkpoints = new CheckpointList (this);

    /**
     * Cleared on reset; its keys are integers, and nothing in this class fills it.
     */
    HashMap <Integer, EditableTable> valueCache = new HashMap <Integer, EditableTable> ();
    /**
     * Latest state per component, replaced on every putState.
     */
    HashMap <JComponent, SavedState> latestStates = new HashMap <JComponent, SavedState> ();
    /**
     * For each component, the latestStates entry it had at its first saveState since the last
     * flush. Emptied by flushSavedStates and reset.
     */
    HashMap <JComponent, SavedState> savedStates = new HashMap <JComponent, SavedState> ();


    Animator (JFrame frame_, unnamed.SegmentEditor program_, Component canvas_, int scale_, Font font_, JComponent... components_) {
        frame = frame_;
        program = program_;
        canvas = canvas_;
        scale = scale_;
        font = font_;
        components = components_;
    }
    
    // scales a unit to screen pixels
    int toScreenUnits (Unit u) {
        return (int) (scale * u.value + 0.5) / 16;
    }
    
    Rectangle toGlassRectangle (Component c, Rectangle r) {
        return SwingUtilities.convertRectangle (c, r, frame.getGlassPane ());
    }
    
    private Point toGlassPoint (Component c, Point p) {
        return SwingUtilities.convertPoint (c, p, frame.getGlassPane ());
    }

    private static Point clampToRect (Rectangle r, Point p) {
        int newX = Math.min (r.x + r.width - 1, Math.max (r.x, p.x));
        int newY = Math.min (r.y + r.height - 1, Math.max (r.y, p.y));
        return new Point (newX, newY);
    }

    void saveState (JComponent component_) {    // remembers the component's state once, until the next flush
        // Same gate as startAnimation. While a task runs, or after reset sets paused, nothing is
        // recorded.
        if (! (recording && ! paused && scale > 0 && currentAnimation == null)) {
            return;
        }

        // Only the first call per component since a flush stores anything. What it stores is the
        // entry from the previous putState, so callers must call this before putState. The entry
        // is null if putState never ran for the component, and containsKey still counts that null
        // as saved.
        if (! savedStates.containsKey (component_)) {
            savedStates.put (component_, latestStates.get (component_));
        }
    }

    void flushSavedStates () {
        synchronized (this) {
            // Asserts no task is in progress, since a new task replaces currentAnimation.
            assert currentAnimation == null;
            try {
                if (! savedStates.isEmpty ()) {
                    currentAnimation = new ComponentSyncTask (this);
                    currentAnimation.play ();
                    // Cleared only after play returns, and only when there was something to
                    // sync.
                    savedStates.clear ();
                }
            } finally {
                // Always resets, even if play throws. Otherwise the gate in saveState and
                // startAnimation would stay closed for good.
                currentAnimation = null;
            }
        }
    }
    
    void putState (JComponent parent, EditableTable table, int row) {
        latestStates.put (parent, new SavedState (this, table, row));
    }
    
    void startAnimation (AnimationKind kind_, AccessType access, EditableTable table, int nameColumn, int row, int column, int span) {
        assert kind_ != AnimationKind.INSTRUCTIONS;
        // Checked once before taking the lock so ignored accesses cost no synchronization.
        if (! (recording && ! paused && scale > 0 && currentAnimation == null)) {
            return;
        }
        // A pipeline stage must not wait for an animation while the other stages wait for it, so
        // its accesses are queued and shown by refresh at the end of the cycle.
        if (Thread.currentThread () instanceof unnamed.StageThread) {
            animationQueue.add (table, row, column);
            return;
        }
        
        synchronized (this) {
            assert currentAnimation == null;
            try {
                currentAnimation = new ValueTooltipTask (this, kind_, access, table, nameColumn, row, column, span);
                currentAnimation.play ();
            } finally {
                currentAnimation = null;
            }
        }
    }
    
    /**
     * Synchronized on the same monitor as flushSavedStates' block, which is reentrant here, so the
     * flush and the show-cells task run as one unit.
     */
    synchronized void refresh () {
        flushSavedStates ();
        // Returns without showing cells when the queue is empty and no checkpoints wait.
        if (animationQueue.isEmpty () && ! checkpoints.hasChanges ()) {
            return;
        }
        
        assert currentAnimation == null;
        try {
            currentAnimation = new ShowCellsTask (this);
            currentAnimation.play ();
        } finally {
            currentAnimation = null;
        }
    }

    void setScale (int scale_) {
        scale = scale_;
    }
    
    
    int getScale () {
        return scale;
    }

    void setRecording (boolean recording_) {
        recording = recording_;
        // Turning recording on reopens the gate by clearing paused. Turning it off goes through
        // reset, which closes it again and drops all queued and cached state.
        if (recording) {
            paused = false;
            suspended = false;
        } else {
            reset ();
        }
    }

    boolean isRecording () {
        return recording;
    }
    
    void reset () {
        // Stays true until setRecording (true) or resume clears it, so saveState and
        // startAnimation do nothing in between.
        paused = true;
        if (currentAnimation != null) {
            currentAnimation.stop ();
        }
        animationQueue.clear ();
        checkpoints.discardAll ();
        valueCache.clear ();
        savedStates.clear ();
    }
    
    void suspend () {
        suspended = true;
        if (currentAnimation != null) {
            currentAnimation.pause ();
        }
    }
    
    void resume () {
        suspended = false;
        paused = false;
        if (currentAnimation != null) {
            currentAnimation.resume ();
        }
    }
    
    boolean isSuspended () {
        return suspended;
    }
    
}
