/*
 * Called when SegmentEditor's modified flag flips, and after every load or save.
 */
package unnamed;

public interface ModifiedListener {
  void onModifiedChanged();
}
