/*
 * Reports one decode. Each public constructor sets either the fields for success or a cause for
 * failure, never both, so a caller tests getReturnCode before reading either.
 */
package com.cyvevex.digipass.sdk.utils.utilities.results;

import com.cyvevex.digipass.sdk.utils.utilities.encoding.CodeFields;

/** Outcome of CodeDecoder.decode: return code 0 and the fields, or an error code. */
public class DecodingResult {

  private final int returnCode;
  private final CodeFields fields;
  private final Throwable cause;

  public DecodingResult(int returnCode) {
    this(returnCode, null, null);
  }

  public DecodingResult(int returnCode, CodeFields fields) {
    this(returnCode, fields, null);
  }

  public DecodingResult(int returnCode, Throwable cause) {
    this(returnCode, null, cause);
  }

  /**
   * The single target of the three public constructors; the part that a result does not use stays
   * null, and a code-only failure has neither fields nor cause.
   */
  private DecodingResult(int returnCode, CodeFields fields, Throwable cause) {
    this.returnCode = returnCode;
    this.fields = fields;
    this.cause = cause;
  }

  public int getReturnCode() {
    return returnCode;
  }

  public CodeFields getFields() {
    return fields;
  }

  public Throwable getCause() {
    return cause;
  }
}
