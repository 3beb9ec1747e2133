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

        Integer otherIndex = owner.labelIndex.getLabels().indexOf(value);
        if (otherIndex == null ||otherIndex == row) {
            owner.labelIndex.addLabel(value);
            text = value;
        } else {
            throw new LabelException("Duplicate label.");
        }
    }

    int row;
    String text;

    final DataTable owner;
}
