/*
 * Stand-in for the DSAPP client's session keys (vendor library, not served by any registry): the
 * 32 bytes shared with the server, the first half the cipher key, the second the MAC key.
 */
package dsapp.protocol.client.session;

public final class SessionKeys {
    private final byte[] sessionKey;

    public SessionKeys(byte[] sessionKey) {
        this.sessionKey = sessionKey;
    }

    public byte[] getSessionKey() {
        return sessionKey;
    }
}
