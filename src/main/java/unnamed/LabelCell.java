package unnamed;

public class LabelCell
{
    public LabelCell(DataTable owner, int row, String s) {
        this.owner = owner;
        this.row = row;
        this.text = s;
    }
    
    @Override
    public String toString() {
        return text;
    }
    
    public void setValue(String value)
    {
        String newName = value.trim();
        if (newName.equals(text)) {
            return;
        }

        Integer otherIndex = owner.editor.getSegmentLog().findAddress(newName);
        if (otherIndex == null ||otherIndex == row) {
            text = value;
        } else {
            throw new LabelException("Duplicate label.");
        }
    }

    int row;
    String text;

    final DataTable owner;
}
