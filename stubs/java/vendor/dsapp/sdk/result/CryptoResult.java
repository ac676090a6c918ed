/*
 * Stand-in for the DSAPP SDK's crypto result (vendor code, not served by any registry): a return code (0 = done)
 * and the output bytes.
 */
package vendor.dsapp.sdk.result;

public class CryptoResult {
    private final int returnCode;
    private final byte[] output;

    public CryptoResult(int returnCode, byte[] output) {
        this.returnCode = returnCode;
        this.output = output;
    }

    public int getReturnCode() {
        return returnCode;
    }

    public byte[] getOutput() {
        return output;
    }
}
