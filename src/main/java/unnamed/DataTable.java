/*
 * Keeps a table of program segments in address order, held both as a row list and as a map keyed
 * by start address, which every mutating method updates together. Inserting, deleting or resizing
 * a segment moves the start addresses of the segments after it by the change in length, updates
 * the editor's address book and range, and reports the affected rows. Structural edits record an
 * undo command first, then send CHANGING before and ROWS_INSERTED or ROWS_DELETED after the
 * change.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.Vector;

public abstract class DataTable extends ObservableTableModel {
  private SegmentKind mode;
  Vector<ProgramLine> segments;
  SegmentEditor editor;
  SortedMap<Integer, ProgramLine> segmentsByAddress;
  private Vector<Executable> listeners = new Vector<Executable>();

  public boolean hasSameSegments(DataTable other) {
    boolean same = segments.size() == other.segments.size();
    for(int i = 0; same && i < segments.size(); i++)
      same &= segments.get(i).hasSameValue(other.segments.get(i));
    
    return same;
  }
  
  public Vector<ProgramLine> getSegments() {
    return segments;
  }
  
  public SegmentKind getMode() {
    return mode;
  }
  
  public int getSegmentCount() {
    return segments.size();
  }
  
  /**
   * Start of the lowest-addressed segment, or 0 when the table is empty.
   */
  public int getFirstAddress() {
    return segmentsByAddress.size() > 0 ? 
        segmentsByAddress.get(segmentsByAddress.firstKey()).getAddress() : 0;
  }
  
  /**
   * Span from the first start address to the end of the last segment; segments at 0x100 of 2 bytes
   * and 0x102 of 4 bytes give 0x106 - 0x100 = 6.
   */
  public int getLength() {
    if(segmentsByAddress.size() > 0) {
      ProgramLine last = segmentsByAddress.get(segmentsByAddress.lastKey());
      return last.getAddress() + last.getByteLength() - getFirstAddress();
    }
    
    return 0;
  }
  
  public ProgramLine getSegment(int i) {
    return segments.get(i);
  }
  
  public int indexOfAddress(int i) {
    return segments.indexOf(segmentsByAddress.get(i));
  }
  
  /**
   * Looks up an exact start address first, then scans for the segment whose byte range covers the
   * address, and returns null when none does.
   */
  public ProgramLine findSegmentAt(int i) {
    ProgramLine seg = segmentsByAddress.get(i);
    if(seg != null)
      return seg;  // a segment starts exactly at this address
    
    for(ProgramLine s: segments)
      if(i >= s.getAddress() && 
          i <= s.getAddress() + s.getByteLength() - 1)
        return s;
    
    return null;
  }
  
  /**
   * Moves every segment from index to the end by delta bytes. All old map keys are removed before
   * any new key is added, since a moved segment's new address may equal a later segment's old one:
   * with segments at 10 and 12 and delta 2, removing key 12 after re-adding the first segment
   * would drop it. The editor range grows from the first moved segment's old start, or shrinks
   * from its new start with the old end passed.
   */
  private void shiftSegments(int index, int delta) {
    assert(index >= 0 && index < segments.size());
    
    for(int i = index; i < segments.size(); i++) {
      ProgramLine seg = segments.get(i);
      int address = seg.getAddress();
      
      segmentsByAddress.remove(address);
      seg.setAddress(address + delta);
    }
    
    for(int i = index; i < segments.size(); i++) {
      ProgramLine seg = segments.get(i);
      segmentsByAddress.put(seg.getAddress(), seg);
      seg.commit();
        
      notifyChange(new ChangeEvent(ChangeType.WRITE_BY_USER, i,
          0));
    }
    
    Vector<ProgramLine> vector = new Vector<ProgramLine>();
    for(int i = index; i < segments.size(); i++)
      vector.add(segments.get(i));
    editor.getAddressBook().updateItems(vector);
    
    if(delta > 0)
      editor.growRange(segments.get(index).getAddress() - delta, 
        delta, getFirstAddress() + getLength() - 1);
    else editor.shrinkRange(segments.get(index).getAddress(), 
        -delta, getFirstAddress() + getLength() - 1 - delta);
  }
  
  DataTable(SegmentEditor editor, SegmentKind mode) {
    this.editor = editor;
    this.mode = mode;
    segments = new Vector<ProgramLine>();
    segmentsByAddress = new TreeMap<Integer, ProgramLine>();
  }
  
  @Override
  public boolean insertRows(int i) {
    assert(i >= 0 && i <= segments.size());
    // A new row takes the start address of the row it displaces, or the address just past the last
    // segment when appending.
    ProgramLine seg = createSegment(i < segments.size() ? segments.get(i).getAddress() :
      getFirstAddress() + getLength());

    // The undo command is recorded before the table changes.
    editor.addCommand(new InsertRowCommand(this, i, seg));
    insertSegment(i, seg);
    editor.setModified(true);
    
    return true;
  }
  
  /**
   * The rows after the new one shift by its length before it enters the map, because the displaced
   * row shared its address and shiftSegments removes that key; after a 2-byte insert at 0x10, rows
   * at 0x10 and 0x12 move to 0x12 and 0x14.
   */
  void insertSegment(int i, ProgramLine seg) {
    notifyChange(new ChangeEvent(ChangeType.CHANGING, indexChanges(i)));
    segments.insertElementAt(seg, i);
    if(i + 1 < segments.size())
      shiftSegments(i + 1, seg.getByteLength());
    segmentsByAddress.put(seg.getAddress(), seg);
    editor.getAddressBook().updateItem(seg);
    notifyListeners();
    seg.commit();
    notifyChange(new ChangeEvent(ChangeType.ROWS_INSERTED, i, i));
  }
  
  abstract ProgramLine createSegment(int address);
  
  @Override
  public boolean canInsertRows(int i) {
    return true;
  }
  
  @Override
  public boolean deleteRows(int i) {
    assert(i >= 0 && i < segments.size());
    
    if(canDeleteRows(i)) {
      ProgramLine seg = segments.get(i);
      editor.addCommand(new DeleteRowCommand(this, i, seg));
      deleteSegment(i);
      editor.setModified(true);
      return true;
    }
    return false;
  }
  
  /**
   * The removed segment leaves the map before the shift, so the following segment that moves onto
   * its address keeps its new entry.
   */
  final void deleteSegment(int i) {
    assert canDeleteRows(i);

    notifyChange(new ChangeEvent(ChangeType.CHANGING, indexChanges(i)));
    ProgramLine seg = segments.get(i);
    segmentsByAddress.remove(seg.getAddress());
    segments.removeElementAt(i);
    
    if(i < segments.size())
      shiftSegments(i, -seg.getByteLength());
    editor.getAddressBook().removeItem(seg);
    notifyListeners();
    notifyChange(new ChangeEvent(ChangeType.ROWS_DELETED, i, i));
  }
  
  @Override
  public boolean canDeleteRows(int i) {
    return segments.size() > 1;
  }
  
  /**
   * A segment equal to the one already at its address changes nothing. A different one has its
   * contents copied into the existing object, which keeps its list and map slots, and later
   * segments shift by any change in length. A segment at a new address is appended when its
   * address is the highest, and otherwise the row list is rebuilt from the map.
   */
  protected void addSegment(ProgramLine seg) {
    assert (this.mode == SegmentKind.INSTRUCTIONS && seg instanceof InstructionLine) ||
        (this.mode == SegmentKind.DATA && seg instanceof DataLine);
    
    Integer address = seg.getAddress();
    ProgramLine existing = segmentsByAddress.get(address);
    
    if(existing == null || !existing.equals(seg)) {
      int oldLength = getLength();

      if(existing != null) {
        int oldByteLength = existing.getByteLength();
        existing.copyFrom(seg);
        seg = existing;  
        
        int indexOf = segments.indexOf(seg);
        if(indexOf != segments.size() - 1 && oldByteLength != seg.getByteLength())
          shiftSegments(indexOf + 1, seg.getByteLength() - oldByteLength);
        
        // segment is already in list
        seg.commit();
        notifyChange(new ChangeEvent(ChangeType.WRITE_BY_USER, 
            indexChanges(indexOf)));
      } else {
        segmentsByAddress.put(address, seg);
        
        if(segmentsByAddress.lastKey().equals(address)) {
          // we are the last element on the list
          segments.add(seg);
          notifyChange(new ChangeEvent(ChangeType.WRITE_BY_USER, 
              indexChanges(segments.size() - 1)));
        } else {
          rebuildSegmentList();
        }
      }

      seg.commit();
      editor.getAddressBook().updateItem(seg);
      if(getLength() != oldLength)
        notifyListeners();
    }
  }
  
  /**
   * Removals come before additions so a replacement at the same address stays in the map; either
   * vector may be null.
   */
  protected void replaceSegments(Vector<ProgramLine> removed, Vector<ProgramLine> added) {
    if(removed != null)
      for(ProgramLine seg: removed) {
        segmentsByAddress.remove(seg.getAddress());
        editor.getAddressBook().removeItem(seg);
      }
    if(added != null)
      for(ProgramLine seg: added) {
        segmentsByAddress.put(seg.getAddress(), seg);
        editor.getAddressBook().updateItem(seg);
      }
    
    rebuildSegmentList();
  }
  
  /**
   * Turns a change keyed by address (each row is an address) into per-segment row events, and
   * returns an event listing every address of each touched segment in column 1. Addresses outside
   * the table's range are skipped. For writes, a touched segment is refreshed and resized if its
   * byte length changed; a write at 0x13 inside a 3-byte segment at 0x12 returns addresses 0x12,
   * 0x13 and 0x14.
   */
  ChangeEvent toSegmentChange(ChangeEvent change) {
    Set<ProgramLine> segs = new HashSet<ProgramLine>();
    List<IndexChange> newChanges = new Vector<IndexChange>();
    
    for(IndexChange cq: change.getChanges()) {
      int index = cq.row;
    
      if(index < getFirstAddress() || index > getFirstAddress() + getLength() - 1)
        continue;
      
      ProgramLine seg = findSegmentAt(index);
      if(seg != null) {
        segs.add(seg);
        // A column that acceptsValue rejects marks the editor modified.
        if(!acceptsValue(cq.column))
          editor.setModified(true);
      }
    }
    
    List<ProgramLine> sortedSegs = new ArrayList<ProgramLine>(segs);
    Collections.sort(sortedSegs, new SegmentStartComparator(this));
        
    for(ProgramLine seg: sortedSegs) {
      if(change.getType() == ChangeType.WRITE ||
          change.getType() == ChangeType.WRITE_BY_USER) {
        // Skipping here also leaves the segment out of the row notification and the returned
        // addresses.
        if(!segmentsByAddress.containsKey(seg.getAddress()))
          // column modified in a segment that isn't in our list
          continue;
        
        int oldByteLength = seg.getByteLength();
        if(seg.refresh()) {
          if(seg.getByteLength() != oldByteLength)
            resizeSegment(seg, oldByteLength);

          if(mode == SegmentKind.INSTRUCTIONS) 
            editor.setModified(true);
        }
      }
        
      notifyChange(new ChangeEvent(change.getType(), indexChanges(segments.indexOf(seg))));
      // report every address covered by the segment
      for(int k = 0; k < seg.getByteLength(); k++)
        newChanges.add(new IndexChange(seg.getAddress() + k, 1));
    }
    
    return new ChangeEvent(change.getType(), newChanges);
  }
  
  abstract void resizeSegment(ProgramLine seg, int oldLength);
  abstract boolean acceptsValue(int column);
  
  /**
   * Recreates the row list in address order from the map and reports each row whose segment
   * differs from the old row at that index.
   */
  void rebuildSegmentList() {
    Vector<ProgramLine> oldSegs = segments;
    
    segments = new Vector<ProgramLine>(segmentsByAddress.values());
    for(ProgramLine seg: segments) {
      int indexOf = segments.indexOf(seg);
      if(indexOf >= oldSegs.size() || !seg.equals(oldSegs.get(indexOf)))
        notifyChange(new ChangeEvent(ChangeType.WRITE_BY_USER, 
            indexChanges(indexOf)));
    }
  }
  
  /**
   * Reports cell getMaxLength() of each read-only segment's row, and reports nothing when
   * getMaxLength() is negative.
   */
  void refreshStartFlags() {
    for(ProgramLine seg: segments) {
      if(seg.isReadOnly() && getMaxLength() >= 0)
        notifyChange(new ChangeEvent(ChangeType.WRITE_BY_USER, segments.indexOf(seg), getMaxLength()));
    }
  }
  
  void refreshEndFlags() {
    for(ProgramLine seg: segments) {
      if(seg.isVisible() && getMaxLength() >= 0)
        notifyChange(new ChangeEvent(ChangeType.WRITE_BY_USER, segments.indexOf(seg), getMaxLength()));
    }
  }
  
  List<IndexChange> indexChanges(int i) {
    List<IndexChange> changes = new Vector<IndexChange>();
    for(int column = 0; column < getColumnCount(); column++)
      changes.add(new IndexChange(i, column));
    
    return changes;
  }
  
  @Override
  public int getRowCount() {
    return segments.size();
  }
  
  public abstract int getMaxLength();
  
  public void addListener(Executable executable) {
    listeners.add(executable);
  }
  
  protected void notifyListeners() {
    for(Executable e: listeners)
      e.execute();
  }
}
