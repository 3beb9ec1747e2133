/*
 * Describes one table change as a ChangeType plus the cells it touches, given as row and column
 * pairs.
 */
package unnamed;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;

public class ChangeEvent {
  private ChangeType type;
  
  private List<IndexChange> changes;
  
  public ChangeEvent(ChangeType type, List<IndexChange> changes) {
    this.type = type;
    this.changes = changes;
  }
  
  public ChangeEvent(ChangeType type, int index, int column) {
    this(type, Arrays.asList(new IndexChange(index, column)));
  }
  
  public ChangeType getType() { return type; }
  /**
   * Returns a copy, so callers cannot alter the event's own list.
   */
  public List<IndexChange> getChanges() { return new Vector<>(changes); }
  
  /**
   * Needs at least one change, and all changes must be on the same row or an AssertionError is
   * thrown.
   */
  public int getIndex() {
    int index = changes.get(0).row;    
    for(IndexChange change: changes)
      if(change.row != index)
        throw new AssertionError();
    
    return index;
  }
}
