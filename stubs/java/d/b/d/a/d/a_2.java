/*
 * Stand-in for the DSAPP client's result of an activation step (vendor library, obfuscated): the
 * IV of the sealed activation data, the server's encrypted nonce as received, the ERC (the
 * authentication id that the server computes alike) and the activation data opened.
 */
package d.b.d.a.d;

public final class a_2 {
    private final String iv;
    private final String encryptedServerNonce;
    private final String erc;
    private final String activationData;

    public a_2(String iv, String encryptedServerNonce, String erc, String activationData) {
        this.iv = iv;
        this.encryptedServerNonce = encryptedServerNonce;
        this.erc = erc;
        this.activationData = activationData;
    }

    public String a() {
        return iv;
    }

    public String b() {
        return encryptedServerNonce;
    }

    public String c() {
        return erc;
    }

    public String d() {
        return activationData;
    }
}
