/*
 * Tells whether a segment holds instructions or data.
 */
package unnamed;

public enum SegmentKind {
    INSTRUCTIONS,
    DATA
}
