/*
 * Stand-in for the DSAPP wrapper's result of a PIN check (vendor library, not served by any
 * registry): the status and the tries left.
 */
package vendor.dsapp.core.wrapper.result;

public class DsappResult extends DsappStatus {
    private final int retryCount;

    public DsappResult(int returnCode, byte[] stateData, int retryCount) {
        super(returnCode, stateData);
        this.retryCount = retryCount;
    }

    public int getRetryCount() {
        return retryCount;
    }
}
