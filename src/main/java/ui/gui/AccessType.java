/*
 * Maps a ChangeType to the access kind of the same name, READ, WRITE or CURSOR_SET; any other
 * ChangeType yields null.
 */
package ui.gui;

import unnamed.ChangeType;

public enum AccessType {
    READ, WRITE, CURSOR_SET;

    static AccessType fromAccessKind(final ChangeType kind) {
        switch (kind) {
        case READ:
            return READ;
        case WRITE:
            return WRITE;
        case CURSOR_SET:
            return CURSOR_SET;
        default:
            return null;
        }
    }
}
