/*
 * Identity address translation: translate returns its argument unchanged and never throws.
 */
package unnamed;

public class AddressMapper {
    public int translate( int i )
        throws InvalidAddressException {
        return i;
    }
}
