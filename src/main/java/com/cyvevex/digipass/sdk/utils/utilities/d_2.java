package com.cyvevex.digipass.sdk.utils.utilities;

/**
 * The result of a library operation: its return code (0 when done) and its output bytes.
 */
public final class d_2 {
    private final int returnCode;
    private final byte[] output;

    public d_2(int returnCode, byte[] output) {
        this.returnCode = returnCode;
        this.output = output;
    }

    public int b() {
        return returnCode;
    }

    public byte[] a() {
        return output;
    }
}
