/*
 * Pairs a return code with bytes; in HexUtils a code of 0 comes with data, and any other code
 * comes with null.
 */
package com.cyvevex.digipass.sdk.utils.utilities;

/** A byte array produced by one of the HexUtils operations, with its return code. */
public class ByteResult {

  private final int returnCode;
  private final byte[] data;

  public ByteResult(int returnCode, byte[] data) {
    this.returnCode = returnCode;
    this.data = data;
  }

  public int getReturnCode() {
    return returnCode;
  }

  public byte[] getData() {
    return data;
  }
}
