/*
 * Read-only handle that returns the register's committed value through read.
 */
package unnamed;

public class RegisterReader {
    public RegisterReader( Register r ) {
        register = r;
    }

    public int get() {
        return register.read();
    }

    final Register register;
}
