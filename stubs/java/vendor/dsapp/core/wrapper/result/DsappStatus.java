/*
 * Stand-in for the DSAPP wrapper's status of a call (vendor library, obfuscated, not served by any
 * registry): the return code of a DIGIPASS/DSAPP operation (0 = done, negative = the library's
 * error code) and, when the operation changed it, the account's new state bytes.
 */
package vendor.dsapp.core.wrapper.result;

public class DsappStatus {
    private final int returnCode;
    private final byte[] stateData;

    public DsappStatus(int returnCode) {
        this(returnCode, null);
    }

    public DsappStatus(int returnCode, byte[] stateData) {
        this.returnCode = returnCode;
        this.stateData = stateData;
    }

    public int getReturnCode() {
        return returnCode;
    }

    public byte[] getStateData() {
        return stateData;
    }
}
