/*
 * Fixed-size holders that parsed server messages are copied into. Each array's size is the byte
 * length of its field, and serial and secret stay null until a type with a tail sets them.
 */
package com.cyvevex.digipass.sdk.obfuscated;

/** The fields that AppController copies out of the server's messages. */
final class MessageBuffers {

  private MessageBuffers() {}

  /**
   * Activation data: the 16-byte seed (the session key encrypted under the token's key), the
   * 3-byte check value of the session key, and the tail (serial or secret) when the type has one.
   */
  static final class ActivationBuffers {
    byte[] seed = new byte[16];
    byte[] checkValue = new byte[3];
    byte[] serial;
    byte[] secret;
  }

  /**
   * Server response: the 4-byte MAC it expects, the algorithm, the 16-byte seed of the OTP key and,
   * for format 0, the digits and the 16-byte seed of the extra (message) keys.
   */
  static final class VerifyBuffers {
    byte[] expectedMac = new byte[4];
    byte algorithm;
    byte[] ivSeed = new byte[16];
    /**
     * Set for format 0, when digits and extraSeed are present.
     */
    boolean hasExtraKeys;
    byte digits;
    byte[] extraSeed = new byte[16];
  }
}
