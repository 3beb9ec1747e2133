/*
 * Callbacks that receive segment output as plain text, fields and records at a position, and
 * labels; only writeText may throw IOException.
 */
package unnamed;

import java.io.IOException;

interface Sink {
    void writeText(String before, SegmentEditor seg) throws IOException;
    void writeField(int at, String before, String decode, String after, SegmentEditor seg);
    void writeRecord(int at, String before, String decode, String after, SegmentEditor seg);
    void writeLabel(String label, SegmentEditor seg);
}
