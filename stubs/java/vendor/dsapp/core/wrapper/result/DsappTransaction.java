/*
 * Stand-in for the DSAPP wrapper's result of a signature (vendor library, not served by any
 * registry): the status and the signature; d() is the name the controllers read it under.
 */
package vendor.dsapp.core.wrapper.result;

public class DsappTransaction extends DsappEncryptResult implements d.b.b.b.b.f_2 {
    public DsappTransaction(int returnCode, byte[] stateData, String response) {
        super(returnCode, stateData, response);
    }

    public String d() {
        return getResponse();
    }

    public String getPayload() {
        return getResponse();
    }
}
