/*
 * Holds the code of a createRequest call and either a cause or the RequestParams, never both,
 * since each constructor sets at most one.
 */
package client.api.core.model.results;

import com.cyvevex.digipass.sdk.models.RequestParams;

/** Outcome of createRequest: the signed request to send, or an error. */
public class RequestResult {

  private final int returnCode;
  private final Throwable cause;
  private RequestParams params;

  public RequestResult(int returnCode) {
    // The cast is needed: a bare null would match both the Throwable constructor and the
    // RequestParams constructor.
    this(returnCode, (Throwable) null);
  }

  public RequestResult(int returnCode, Throwable cause) {
    this.returnCode = returnCode;
    this.cause = cause;
  }

  public RequestResult(int returnCode, RequestParams params) {
    this(returnCode, (Throwable) null);
    this.params = params;
  }

  public int getReturnCode() {
    return returnCode;
  }

  public Throwable getCause() {
    return cause;
  }

  public RequestParams getParams() {
    return params;
  }
}
