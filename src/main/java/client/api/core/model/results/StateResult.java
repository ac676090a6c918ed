/*
 * Holds a verifyState code with either a cause or the hex data string, each constructor setting at
 * most one of them.
 */
package client.api.core.model.results;

/** Outcome of verifyState: the message's data in plain hex, or an error. */
public class StateResult {

  private final int returnCode;
  private final Throwable cause;
  private String data;

  public StateResult(int returnCode) {
    // The cast picks the Throwable constructor over the String one, which a bare null would leave
    // ambiguous.
    this(returnCode, (Throwable) null);
  }

  public StateResult(int returnCode, Throwable cause) {
    this.returnCode = returnCode;
    this.cause = cause;
  }

  public StateResult(int returnCode, String data) {
    this(returnCode, (Throwable) null);
    this.data = data;
  }

  public int getReturnCode() {
    return returnCode;
  }

  public Throwable getCause() {
    return cause;
  }

  public String getData() {
    return data;
  }
}
