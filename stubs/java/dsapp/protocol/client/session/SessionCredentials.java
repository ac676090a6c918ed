/*
 * Stand-in for the DSAPP client's session credentials (vendor library, not served by
 * any registry): made from an account's activation data for one exchange with the server. The
 * client's ephemeral EC key (P-256) and what is sent to the server: its public key and the serial
 * number; the protocol version (2 DSAPP, 1 the earlier one) takes part in the session key.
 */
package dsapp.protocol.client.session;

import java.security.PrivateKey;

public final class SessionCredentials {
    private final PrivateKey privateKey;
    private final String serialNumber;
    private final byte version;
    private final byte[] activationData;
    private final String publicKey;

    public SessionCredentials(PrivateKey privateKey, String serialNumber, byte version, byte[] activationData,
            String publicKey) {
        this.privateKey = privateKey;
        this.serialNumber = serialNumber;
        this.version = version;
        this.activationData = activationData;
        this.publicKey = publicKey;
    }

    public PrivateKey getPrivateKey() {
        return privateKey;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public byte getVersion() {
        return version;
    }

    public byte[] getActivationData() {
        return activationData;
    }

    /** The public key as hex of its X.509 encoding. */
    public String getPublicKey() {
        return publicKey;
    }
}
