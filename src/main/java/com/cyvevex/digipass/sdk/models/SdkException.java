/*
 * Lets a library return code leave nested steps as an exception; the exception's message is the
 * code in decimal.
 */
package com.cyvevex.digipass.sdk.models;

/** A failure of the DIGIPASS library, carrying the return code that the caller's result gets. */
public class SdkException extends Exception {

  private final int code;

  public SdkException(int code) {
    super(String.valueOf(code));
    this.code = code;
  }

  public int getCode() {
    return code;
  }
}
