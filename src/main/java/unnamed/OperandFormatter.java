/*
 * Describes an instruction field bitWidth bits wide and renders it three ways from a Memory value.
 * formatHex passes the raw bits and the instruction address to valueFormat. formatPrimary and
 * formatSecondary pass the bits through mapValue and then to lowFormat and highFormat. readValueAt
 * builds the field from the next value of a FieldValues sequence after passing it through
 * mapIndex. mapIndex and mapValue return their input unchanged and are not final, so a subclass
 * can override them.
 */
package unnamed;

public class OperandFormatter implements FormatElement {
    public OperandFormatter( InstructionSetBase owner, int bits, String valueFormat, String lowFormat, String highFormat ) {
        this.owner = owner;
        this.bitWidth = bits;
        this.valueFormat = valueFormat;
        this.lowFormat = lowFormat;
        this.highFormat = highFormat;
    }
    
    int mapIndex( int i, int address ) {
        return i;
    }

    int mapValue( int i, int address ) {
        return i;
    }
    
    @Override
    public String formatHex( Memory mem, int offsetInBits, int address ) {
        return String.format( valueFormat, mem.extractBits( offsetInBits, bitWidth ), address );
    }
    
    @Override
    public String formatPrimary( Memory mem, int offsetInBits, int address ) {
        return String.format( lowFormat, mapValue( mem.extractBits( offsetInBits, bitWidth ), address ) );
    }
    
    @Override
    public String formatSecondary( Memory mem, int offsetInBits, int address ) {
        return String.format( highFormat, mapValue( mem.extractBits( offsetInBits, bitWidth ), address ) );
    }
    
    @Override
    public Memory readValueAt( FieldValues fields, int address ) {
        return new Memory( bitWidth, mapIndex( fields.next(), address ) );
    }
    
    @Override
    public Memory readValue( StateSnapshot snapshot ) {
        return snapshot.readBits( bitWidth );
    }

    @Override
    public int getSize() {
        return bitWidth;
    }
    
    /**
     * Counts whole bytes only: integer division gives 1 for a 12-bit field and 0 for a 4-bit one.
     */
    @Override
    public int getOffset() {
        return getSize() / 8;
    }
    
    @Override
    public int indexOf( FormatElement p ) {
        assert p == this;
        return 0;
    }
    
    /**
     * Returns this when it is an instance of myType, otherwise null.
     */
    @Override
    public FormatElement adapt( Class<?> myType ) {
        if( myType.isInstance( this ) )
            return this;
        else
            return null;
    }

    int bitWidth;
    String valueFormat, lowFormat, highFormat;
    final InstructionSetBase owner;
}
