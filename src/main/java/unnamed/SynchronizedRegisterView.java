package unnamed;

public class SynchronizedRegisterView extends RegisterView {
    public SynchronizedRegisterView( Register r ) {
        super( r );
        register2 = r;
    }

    @Override public int read() {
        if( register2.updated )
            try {
                return register2.awaitRead();
            } catch( TimingException x ) {
                throw new AssertionError( x );
            }
        else
            return register2.read();
    }
    
    @Override public int readCommitted() {
        if( register2.updated )
            try {
                return register2.awaitRawValue();
            } catch( TimingException x ) {
                throw new AssertionError( x );
            }
        else
            return register2.readCommitted();
    }

    @Override public void write( long x ) {
        register2.write( x );
    }

    final Register register2;
}
