/*
 * Stand-in for the DSAPP wrapper's result of a PIN check (vendor library, not served by any
 * registry): the status and the tries left; for a secure-channel message (DsappRequest.parseCode),
 * the message.
 */
package vendor.dsapp.core.wrapper.result;

public class DsappResult extends DsappStatus {
    private final int retryCount;
    private Payload payload;

    /** A secure-channel message: the serial number of the account it is for, and its sealed body. */
    public static class Payload {
        public final String serial;
        public final byte[] body;

        public Payload(String serial, byte[] body) {
            this.serial = serial;
            this.body = body;
        }
    }

    public DsappResult(int returnCode, Payload payload) {
        this(returnCode, null, 0);
        this.payload = payload;
    }

    public DsappResult(int returnCode, byte[] stateData, int retryCount) {
        super(returnCode, stateData);
        this.retryCount = retryCount;
    }

    public Payload getPayload() {
        return payload;
    }

    public int getRetryCount() {
        return retryCount;
    }
}
