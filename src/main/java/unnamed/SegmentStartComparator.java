/*
 * Orders ProgramLine objects by ascending start address, casting the raw arguments; DataTable uses
 * it to sort touched segments.
 */
package unnamed;

import java.util.Comparator;

class SegmentStartComparator implements Comparator {
  final DataTable owner;
  
  SegmentStartComparator(DataTable owner) {
    this.owner = owner;
  }
  
  public int compareSegments(ProgramLine o1, ProgramLine o2) {
    return Integer.compare(o1.getAddress(), o2.getAddress());
  }
  
  public int compare(Object o1, Object o2) {
    return compareSegments((ProgramLine)o1, (ProgramLine)o2);
  }
}
