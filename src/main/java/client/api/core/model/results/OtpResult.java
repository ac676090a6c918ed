/*
 * Holds one computeOtp outcome. Only the three-argument constructor sets otp and the seconds, so
 * error results have a null otp and -1 seconds.
 */
package client.api.core.model.results;

/** Outcome of computeOtp: the one-time password and the seconds left in its time step. */
public class OtpResult {

  private final int returnCode;
  private final Throwable cause;
  private String otp;
  private int remainingSeconds = -1;

  public OtpResult(int returnCode) {
    // The cast makes the null cause explicit; no other two-argument constructor exists here.
    this(returnCode, (Throwable) null);
  }

  public OtpResult(int returnCode, Throwable cause) {
    this.returnCode = returnCode;
    this.cause = cause;
  }

  public OtpResult(int returnCode, String otp, int remainingSeconds) {
    this(returnCode, (Throwable) null);
    this.otp = otp;
    this.remainingSeconds = remainingSeconds;
  }

  public int getReturnCode() {
    return returnCode;
  }

  public Throwable getCause() {
    return cause;
  }

  public String getOtp() {
    return otp;
  }

  /** -1 unless the seconds were asked for. */
  public int getRemainingSeconds() {
    return remainingSeconds;
  }
}
