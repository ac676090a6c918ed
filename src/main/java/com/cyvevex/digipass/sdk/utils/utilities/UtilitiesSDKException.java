/*
 * Carries a utilities error code as a checked exception whose message is the code in decimal;
 * there is no constructor taking a cause.
 */
package com.cyvevex.digipass.sdk.utils.utilities;

/** A refused input of the utilities (code encoding and decoding), with its error code. */
public class UtilitiesSDKException extends Exception {

  private final int errorCode;

  public UtilitiesSDKException(int errorCode) {
    super(String.valueOf(errorCode));
    this.errorCode = errorCode;
  }

  public int getErrorCode() {
    return errorCode;
  }
}
