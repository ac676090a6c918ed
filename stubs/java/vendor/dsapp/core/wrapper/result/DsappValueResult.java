/*
 * Stand-in for the DSAPP wrapper's result of a PIN-less value (vendor library, not served by any
 * registry).
 */
package vendor.dsapp.core.wrapper.result;

public class DsappValueResult extends DsappEncryptResult {
    public DsappValueResult(int returnCode, String value) {
        super(returnCode, null, value);
    }

    public String getValue() {
        return getResponse();
    }
}
