/*
 * Modes for Register.advance: commit pending, keep committed, or reset to initial.
 */
package unnamed;

public enum RegisterUpdate {
    NORMAL, STALL, BUBBLE
}
