/*
 * Stand-in for the DSAPP wrapper's result of a signature (vendor library, not served by any
 * registry): the status and the signature.
 */
package vendor.dsapp.core.wrapper.result;

public class DsappTransaction extends DsappEncryptResult implements vendor.dsapp.sdk.result.SignedResult {
    public DsappTransaction(int returnCode, byte[] stateData, String response) {
        super(returnCode, stateData, response);
    }

    public String getPayload() {
        return getResponse();
    }
}
