/*
 * View whose reads, while a write is outstanding, wait for and return the pending value instead of
 * the committed one; otherwise they behave as in RegisterView.
 */
package unnamed;

public class SynchronizedRegisterView extends RegisterView {
    public SynchronizedRegisterView( Register r ) {
        super( r );
    }

    /**
     * The updated check is made without the register's lock, and a TimingException from the wait
     * becomes AssertionError.
     */
    @Override public int read() {
        if( register.updated )
            try {
                return register.awaitRead();
            } catch( TimingException x ) {
                throw new AssertionError( x );
            }
        else
            return register.read();
    }
    
    @Override public int readCommitted() {
        if( register.updated )
            try {
                return register.awaitRawValue();
            } catch( TimingException x ) {
                throw new AssertionError( x );
            }
        else
            return register.readCommitted();
    }

    @Override public void write( long x ) {
        register.write( x );
    }
}
