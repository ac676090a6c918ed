/*
 * Carries what activate returns. The error constructors set only the code and cause, leaving mode
 * 0 and the arrays and message null. The five-argument constructor fills the session fields and
 * leaves no cause.
 */
package client.api.core.model.results;

/** Outcome of activate: return code 0 with the session state, token id and session, or an error. */
public class ActivationResult {

  private final int returnCode;
  private final Throwable cause;
  private byte mode;
  private byte[] tokenId;
  private byte[] data;
  private String message;

  public ActivationResult(int returnCode) {
    // The cast picks the two-argument constructor and makes the null cause explicit.
    this(returnCode, (Throwable) null);
  }

  public ActivationResult(int returnCode, Throwable cause) {
    this.returnCode = returnCode;
    this.cause = cause;
  }

  public ActivationResult(int returnCode, byte mode, byte[] tokenId, byte[] data, String message) {
    this(returnCode, (Throwable) null);
    this.mode = mode;
    // The arrays are stored as passed, not copied, so changing one after construction changes the
    // result.
    this.tokenId = tokenId;
    this.data = data;
    this.message = message;
  }

  public int getReturnCode() {
    return returnCode;
  }

  public Throwable getCause() {
    return cause;
  }

  public byte getMode() {
    return mode;
  }

  /** The key data that the later calls take with the session. */
  public byte[] getTokenId() {
    return tokenId;
  }

  /** The encoded session. */
  public byte[] getData() {
    return data;
  }

  /** The activation message (hex) that the server checks. */
  public String getMessage() {
    return message;
  }
}
