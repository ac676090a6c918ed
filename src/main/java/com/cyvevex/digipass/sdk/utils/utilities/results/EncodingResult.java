/*
 * Reports one encode in the same way as DecodingResult: a code string on success or a cause on
 * failure, each null when not set, chosen by the constructor used.
 */
package com.cyvevex.digipass.sdk.utils.utilities.results;

/** Outcome of CodeEncoder.encode: return code 0 and the hex code, or an error code. */
public class EncodingResult {

  private final int returnCode;
  private final String code;
  private final Throwable cause;

  /**
   * Return code only; both the code and the cause stay null.
   */
  public EncodingResult(int returnCode) {
    this(returnCode, null, null);
  }

  public EncodingResult(int returnCode, String code) {
    this(returnCode, code, null);
  }

  public EncodingResult(int returnCode, Throwable cause) {
    this(returnCode, null, cause);
  }

  private EncodingResult(int returnCode, String code, Throwable cause) {
    this.returnCode = returnCode;
    this.code = code;
    this.cause = cause;
  }

  public int getReturnCode() {
    return returnCode;
  }

  public String getCode() {
    return code;
  }

  public Throwable getCause() {
    return cause;
  }
}
