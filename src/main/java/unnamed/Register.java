/*
 * Single-value register with two-phase state. write masks a value into pending, and advance later
 * commits it, keeps the old value, or resets both to initial. read and readCommitted return the
 * committed value, while awaitRead and awaitRawValue wait for a write and return the pending
 * value. Reads are sign-extended from the width, which TYPE_BITS gives per valueType, unless
 * unextended is set. As a one-row table it shows the name and the pending value.
 */
package unnamed;

import java.util.HashMap;

public class Register
    extends ObservableTableModel {
    public RegisterView view()
        { return new RegisterView( this ); }
    /**
     * returns a view that reads the pending value
     * while a write is outstanding.
     */
    public SynchronizedRegisterView blockingView() 
        { return new SynchronizedRegisterView( this ); }
    public RegisterReader reader()
        { return new RegisterReader( this ); }
    public RegisterAccessor accessor()
        { return new RegisterAccessor( this ); }

    /**
     * committed and pending both start at initial, which is not masked to the width; initMasks
     * throws AssertionError for a valueType missing from TYPE_BITS.
     */
    Register( String name, Class<?> valueType, boolean unextended, boolean editable, long initial ) {
        this.name = name;
        this.editable = editable;
        this.unextended = unextended;
        this.valueType = valueType;
        this.initial = initial;
        this.committed = this.pending = this.initial;
        initMasks();
    }

    public boolean equalsCommitted( Register that ) {
        return this.committed == that.committed;
    }

    // registers are sized on representations, used for sign extension.
    private void initMasks() {
        Integer bits =
            TYPE_BITS.get( valueType );
        if( bits == null )
            throw new AssertionError();
        // For Byte, bits = 8 gives extensionMask 0xFFFFFFFFFFFFFF00, valueMask 0xFF and signBit
        // 0x80; for ByteNumber, bits = 4 gives valueMask 0xF and signBit 0x8.
        if( bits != 64 ) {
            this.extensionMask =
                -1L << bits;
            this.valueMask =
                ~extensionMask;
            this.signBit =
                1 << (bits - 1);
        } else {
            this.extensionMask = 0;
            this.valueMask = -1;
            this.signBit = 0;
        }
    }
    
    /**
     * Copies the sign bit into every higher bit and narrows the result to int: with 8 bits, 0xF0
     * becomes 0xFFFFFFF0, which is -16, while 0x70 stays 112.
     */
    private int extend( int b ) {
        return (int) (b | (((signBit & b) != 0) ? extensionMask : 0 ));
    }

    /**
     * Gives the primitive parameter type of the valueType constructor used by getValueAt;
     * WideNumber and Long both fall through to long.
     */
    private Class<?> getPrimitiveType() {
        if( valueType == ByteNumber.class ) {
            return Byte.TYPE;
        } else if( valueType == Byte.class ) {
            return Byte.TYPE;
        } else if( valueType == Short.class ) {
            return Short.TYPE;
        } else if( valueType == Integer.class ) {
            return Integer.TYPE;
        } else {
            return Long.TYPE;
        }
    }

    private Number toNumber( long l ) {
        if( valueType == ByteNumber.class ) {
            return (byte) l;
        } else if( valueType == Byte.class ) {
            return (byte) l;
        } else if( valueType == Short.class ) {
            return (short) l;
        } else if( valueType == Integer.class ) {
            return (int) l;
        } else {
            return l;
        }
    }
    
    public String getName() { return name; }

    // stores the pending value and wakes threads waiting in awaitRawValue.
    private synchronized void setPending( long e ) {
        // Masking keeps only the register width, so writing 0x1FF to an 8-bit register stores
        // 0xFF.
        pending = (e & valueMask);
        updated = true;
        notifyAll();
    }

    /**
     * Only pending changes here; read still returns the old committed value until advance(NORMAL).
     * The event fires outside the lock.
     */
    public void write( long e ) {
        setPending( e );
        notifyChange( new ChangeEvent( ChangeType.WRITE, 0, 1 ) );
    }
    
    /**
     * The committed value is narrowed to int, so a 64-bit register loses its upper half; with
     * unextended set, the raw masked bits are returned.
     */
    public int read() {
        return unextended ? readCommitted() : extend( readCommitted() );
    }

    public int readCommitted() {
        notifyChange( new ChangeEvent( ChangeType.READ, 0, 1 ) );
        return (int) committed;
    }

    public synchronized int awaitRead() 
        throws TimingException {
        return unextended ? awaitRawValue() : extend( awaitRawValue() );
    }

    /**
     * Returns pending, not committed. wait releases the monitor so that setPending can run and
     * notify. A TimingException is thrown if updated is still false after the single wait, whether
     * from timeout or an early wakeup, or if the thread is interrupted.
     */
    public synchronized int awaitRawValue() 
        throws TimingException {
        try {
            // wait up to two seconds for a pending write.
            if( !updated )
                wait( 2000 );
            if( !updated )
                throw new InterruptedException();
            notifyChange( new ChangeEvent( ChangeType.READ, 0, 1 ) );
            return (int) pending;
        } catch( InterruptedException i ) {
            throw new TimingException( this );
        }
    }
    
    /**
     * Clearing updated makes the next awaitRawValue wait for a fresh write, so a register not
     * written after advance times out instead of returning the old pending value.
     */
    public synchronized void advance( RegisterUpdate update ) {
        // NORMAL commits pending, STALL discards pending by copying committed back, and BUBBLE
        // resets both to initial.
        switch( update ) {
        case NORMAL:
            committed = pending;
            break;
        case STALL:
            pending = committed;
            break;
        case BUBBLE:
            committed = pending = initial;
            break;
        }
        updated = false;
        notifyChange( new ChangeEvent( ChangeType.WRITE_BY_USER, 0, 1 ) );
    }

    @Override
    public int getColumnCount() { return 2; }

    @Override
    public Class<?> getColumnClass( int i ) {
        if( i == 0 ) {
            return String.class;
        } else if( i == 1 ) {
            return valueType;
        } else
            throw new AssertionError();
    }

    @Override
    public String getColumnName( int i ) {
        if( i == 0 ) {
            return "Reg";
        } else if( i == 1 ) {
            return "Value";
        } else
            throw new AssertionError();
    }
    
    @Override
    public int getRowCount() { return 1; }
    
    /**
     * Shows pending rather than committed, boxed by calling valueType's constructor with the
     * matching primitive; any reflection failure becomes AssertionError.
     */
    @Override
    public Object getValueAt( int i, int j ) {
        if( j == 0 ) {
            return name;
        } else if( j == 1 ) {
            try {
                return valueType.getConstructor( getPrimitiveType() )
                    .newInstance( toNumber( pending ) );
            } catch( Exception x ) {
                throw new AssertionError( x );
            }
        } else
            throw new AssertionError();
    }

    @Override
    public boolean isCellEditable( int i, int j ) {
        if( j == 0 ) {
            return false;
        } else if( j == 1 ) {
            return editable;
        } else
            throw new AssertionError();
    }
    
    /**
     * A table edit commits at once: it sets pending, runs advance(NORMAL), which fires
     * WRITE_BY_USER, and then fires WRITE. A non-Number value throws ClassCastException.
     */
    @Override
    public void setValueAt( Object e, int i, int j ) {
        if( j == 1 ) {
            if( !(e instanceof Number) )
                throw new ClassCastException();
            setPending( ((Number) e).longValue() );
            advance( RegisterUpdate.NORMAL );
            notifyChange( new ChangeEvent( ChangeType.WRITE, 0, 1 ) );
        } else 
            throw new AssertionError();
    }

    @Override
    public void insertValueAt( Object e, int i, int j ) {
        if( j == 1 ) {
            if( !(e instanceof Number) )
                throw new ClassCastException();
            setPending( ((Number) e).longValue() );
            advance( RegisterUpdate.NORMAL );
            notifyChange( new ChangeEvent( ChangeType.WRITE_BY_USER, 0, 1 ) );
        } else 
            throw new AssertionError();
    }

    private static HashMap<Class<?>, Integer> TYPE_BITS =
        new HashMap<Class<?>, Integer>();
    
    static {
        TYPE_BITS.put( ByteNumber.class, 4 );
        TYPE_BITS.put( Byte.class, 8 );
        TYPE_BITS.put( Short.class, 16 );
        TYPE_BITS.put( Integer.class, 32 );
        TYPE_BITS.put( WideNumber.class, 48 );
        TYPE_BITS.put( Long.class, 64 );
    }

    private long extensionMask;
    private long valueMask;
    private long signBit;
    
    String name;
    private boolean editable;
    private boolean unextended;
    
    private long committed;
    private long pending;
    private long initial;
    /**
     * Set by setPending and cleared by advance; SynchronizedRegisterView reads it directly without
     * taking the lock.
     */
    boolean updated;
    private Class<?> valueType;
}
