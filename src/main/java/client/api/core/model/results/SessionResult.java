/*
 * Immutable holder of a createSession code, its encoded session and its activation message, all
 * set once by the only constructor; the array is stored as passed.
 */
package client.api.core.model.results;

/** Outcome of SessionHolder.createSession: the session and the activation message. */
public class SessionResult {

  private final int returnCode;
  private final byte[] data;
  private final String message;

  public SessionResult(int returnCode, byte[] data, String message) {
    this.returnCode = returnCode;
    this.data = data;
    this.message = message;
  }

  public int getReturnCode() {
    return returnCode;
  }

  public String getMessage() {
    return message;
  }

  public byte[] getData() {
    return data;
  }
}
