/*
 * Stand-in for the DSAPP wrapper's result of a response-code computation (vendor library, not
 * served by any registry): the status and the code.
 */
package vendor.dsapp.core.wrapper.result;

public class DsappEncryptResult extends DsappStatus {
    private final String response;

    public DsappEncryptResult(int returnCode, byte[] stateData, String response) {
        super(returnCode, stateData);
        this.response = response;
    }

    public String getResponse() {
        return response;
    }
}
