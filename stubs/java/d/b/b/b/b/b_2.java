/*
 * Stand-in for the DSAPP SDK's crypto result (vendor code, obfuscated): a return code (0 = done)
 * and the output bytes.
 */
package d.b.b.b.b;

public class b_2 {
    private final int returnCode;
    private final byte[] output;

    public b_2(int returnCode, byte[] output) {
        this.returnCode = returnCode;
        this.output = output;
    }

    public int getReturnCode() {
        return returnCode;
    }

    public byte[] a() {
        return output;
    }
}
