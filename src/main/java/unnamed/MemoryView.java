/*
 * Adapter that translates the starting address through an AddressMapper and forwards the call to a
 * MemoryDevice. Only the start is translated, so a multi-byte access covers consecutive device
 * addresses after it. Plain methods use the device's range-checked accessors, while the Unchecked
 * ones call its do* variants that skip checkRange. Both kinds can throw InvalidAddressException
 * from the mapper as well as from the device.
 */
package unnamed;

public class MemoryView {
    public MemoryView( MemoryDevice m, AddressMapper map ){
        memory = m;
        mapper = map;
    }
    
    public MemoryCell[] readRegisters( int addr, int length )
        throws InvalidAddressException {
        return memory.readRegisters( mapper.translate( addr ), length );
    }

    /**
     * Skips the range check but still fires the device's READ event.
     */
    public MemoryCell[] readRegistersUnchecked( int addr, int length )
        throws InvalidAddressException {
        return memory.doReadRegisters( mapper.translate( addr ), length );
    }
    
    public int readWord( int addr ) throws InvalidAddressException {
        return memory.readWord( mapper.translate( addr ) );
    }
    
    public int readWordUnchecked( int addr ) throws InvalidAddressException {
        return memory.doReadWord( mapper.translate( addr ) );
    }

    public void writeRegisters( int n, MemoryCell[] values )
        throws InvalidAddressException {
        memory.writeRegisters( mapper.translate( n ), values );
    }

    public void writeRegistersUnchecked( int n, MemoryCell[] values )
        throws InvalidAddressException {
        memory.doWriteRegisters( mapper.translate( n ), values );
    } 

    public void writeWord( int n, int value ) throws InvalidAddressException {
        memory.writeWord( mapper.translate( n ), value );
    }

    public void writeWordUnchecked( int n, int value ) throws InvalidAddressException {
        memory.doWriteWord( mapper.translate( n ), value );
    }
    
    AddressMapper mapper;
    final MemoryDevice memory;
}
