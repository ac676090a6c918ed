/*
 * Stand-in for the DSAPP client's result of an activation step (vendor library, not served by any
 * registry): the IV of the sealed activation data, the server's encrypted nonce as received, the ERC (the
 * authentication id that the server computes alike) and the activation data opened.
 */
package dsapp.protocol.client.session;

public final class ActivationStep {
    private final String iv;
    private final String encryptedServerNonce;
    private final String erc;
    private final String activationData;

    public ActivationStep(String iv, String encryptedServerNonce, String erc, String activationData) {
        this.iv = iv;
        this.encryptedServerNonce = encryptedServerNonce;
        this.erc = erc;
        this.activationData = activationData;
    }

    public String getIv() {
        return iv;
    }

    public String getEncryptedServerNonce() {
        return encryptedServerNonce;
    }

    public String getErc() {
        return erc;
    }

    public String getActivationData() {
        return activationData;
    }
}
