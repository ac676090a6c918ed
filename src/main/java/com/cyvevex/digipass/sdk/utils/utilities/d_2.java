package com.cyvevex.digipass.sdk.utils.utilities;

/**
 * The result of a library operation under its shrunk name: a ByteResult, with b() for its
 * return code (0 when done) and a() for its output bytes.
 */
public final class d_2 extends ByteResult {

    public d_2(int returnCode, byte[] output) {
        super(returnCode, output);
    }

    public int b() {
        return getReturnCode();
    }

    public byte[] a() {
        return getData();
    }
}
