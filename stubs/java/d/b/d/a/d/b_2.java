/*
 * Stand-in for the DSAPP client's session keys (vendor library, obfuscated): the 32 bytes shared
 * with the server, the first half the cipher key, the second the MAC key.
 */
package d.b.d.a.d;

public final class b_2 {
    private final byte[] sessionKey;

    public b_2(byte[] sessionKey) {
        this.sessionKey = sessionKey;
    }

    public byte[] c() {
        return sessionKey;
    }
}
