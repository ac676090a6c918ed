/*
 * Checks the PIN arguments of a verification before the PIN is used and carries its outcome,
 * pairing the return code with the key bytes.
 */
package com.cyvevex.digipass.sdk.obfuscated;

import com.cyvevex.digipass.sdk.models.SdkException;

/** PIN input checks and the outcome of a PIN verification. */
final class Validator {

  private Validator() {}

  /** A PIN is optional (null); a given one must hold pinLen bytes, else -4025. */
  static void check(byte[] pin, int pinLen) throws SdkException {
    // Example: a 6-byte pin passes with pinLen 0 to 6 and fails with 7 or -1, while a null pin
    // passes with any pinLen.
    if (pin != null && (pinLen < 0 || pinLen > pin.length)) {
      throw new SdkException(-4025);
    }
  }

  /** Return code 0 with the PIN-protection key in data, or the refusal's code. */
  static final class Result {
    private final int returnCode;
    byte[] data;

    Result(int returnCode, byte[] data) {
      this.returnCode = returnCode;
      this.data = data;
    }

    int getReturnCode() {
      return returnCode;
    }
  }
}
