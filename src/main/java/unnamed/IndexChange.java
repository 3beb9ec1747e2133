package unnamed;

/**
 * A changed cell of a table model, by row and column.
 */
public class IndexChange {
  public final int row;
  public final int column;
  
  public IndexChange(int row, int column) {
    this.row = row;
    this.column = column;
  }
  
  @Override
  public boolean equals(Object o) {
    if(o instanceof IndexChange) {
      IndexChange c = (IndexChange)o;
      return row == c.row && column == c.column;
    }
    return false;
  }
  
  @Override
  public int hashCode() {
    return row * 31 + column;
  }
}
