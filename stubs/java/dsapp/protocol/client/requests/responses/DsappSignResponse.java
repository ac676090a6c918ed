/*
 * Stand-in for the DSAPP client's response to a signing request (vendor library, not served by any
 * registry): a DsappResponse whose data is the account's activation data to store, with the
 * signature (the one-time password) that the request produced.
 */
package dsapp.protocol.client.requests.responses;

public class DsappSignResponse extends DsappResponse {
    private final String signature;

    public DsappSignResponse(int returnCode, byte[] data, byte[] stateData, String signature) {
        super(returnCode, data, stateData);
        this.signature = signature;
    }

    public String getSignature() {
        return signature;
    }
}
