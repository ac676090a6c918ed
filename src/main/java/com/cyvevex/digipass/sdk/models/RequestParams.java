/*
 * A mutable message record that the library's helpers rewrite in place (data, header, pin).
 * computeHeader covers every field except status and header, so the header must be computed again
 * after any of those fields changes.
 */
package com.cyvevex.digipass.sdk.models;

/**
 * A message between the DIGIPASS library and the server. kind tells the message apart (0
 * activation, 1 server response, 3 OTP request, 36 request built by createRequest); data is hex,
 * encrypted while encrypted is true; header is the hex digest of the fields; pin is the request's
 * signature once createRequest has encoded it.
 */
public class RequestParams {

  public int status;
  public int kind;
  public String serialNumber;
  public String nonce;
  public String data;
  public int format;
  public String header;
  public boolean encrypted;
  public String pin;
}
