/*
 * Holds a processResponse outcome. The error constructors leave mode 0, tries 0 and data null.
 * source stays null until setSource is called, which no constructor does.
 */
package client.api.core.model.results;

/** Outcome of processResponse: the new session state and encoded session, or an error. */
public class VerifyResult {

  private final int returnCode;
  private final Throwable cause;
  private byte mode;
  private byte[] data;
  /**
   * Zero both when no tries are left and in error results, so read it together with the return
   * code.
   */
  private int remainingTries;
  private byte[] source;

  public VerifyResult(int returnCode) {
    this(returnCode, (Throwable) null);
  }

  public VerifyResult(int returnCode, Throwable cause) {
    this.returnCode = returnCode;
    this.cause = cause;
  }

  public VerifyResult(int returnCode, byte mode, byte[] data, int remainingTries) {
    this(returnCode, (Throwable) null);
    this.mode = mode;
    this.data = data;
    this.remainingTries = remainingTries;
  }

  /** The key data the session was decoded with. */
  public void setSource(byte[] source) {
    // The only field set after construction; the array is kept as passed.
    this.source = source;
  }

  public byte[] getSource() {
    return source;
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

  public byte[] getData() {
    return data;
  }

  public int getRemainingTries() {
    return remainingTries;
  }
}
