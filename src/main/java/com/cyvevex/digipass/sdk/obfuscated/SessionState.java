/*
 * Per-session key and flag store, reached as context.sessionState and serialized by SessionCodec.
 * Activation fills sessionKey, wrappedKey, timeStep, mode and locked. Processing a response fills
 * cipherKey, macKey, the extra keys, algorithm, digits, pinLength and hasPin. Each nested holder
 * calls StringTable.load with its own index when that holder is first initialized.
 */
package com.cyvevex.digipass.sdk.obfuscated;

import strings.StringTable;

public class SessionState {

  public static final class KeyStrings {
    static { StringTable.load(KeyStrings.class, 5); }

    public static String value;

  }

  public static final class TimeStrings {
    static { StringTable.load(TimeStrings.class, 7); }

    public static String value;

  }

  public static final class ErrorStrings {
    static { StringTable.load(ErrorStrings.class, 1); }

    public static String value;

  }

  public static final class ProtocolStrings {
    static { StringTable.load(ProtocolStrings.class, 14); }

    public static String value;

  }

  public static final class ChannelStrings {
    static { StringTable.load(ChannelStrings.class, 16); }

    public static String value;

  }

  public static final class LabelStrings {
    static { StringTable.load(LabelStrings.class, 11); }

    public static String value;

  }

  public static final class ConfigStrings {
    static { StringTable.load(ConfigStrings.class, 3); }

    public static String value;

  }

  public byte version;
  public byte status;
  public byte[] key;
  public byte[] cipherKey;
  public byte[] macKey;
  public byte[] salt;
  public byte[] iv;
  public byte sequence;
  public byte counter;
  /**
   * In the shown code, mode is 4 while a session waits for the server response and 1 after
   * activation setup or response processing.
   */
  public byte mode;
  public byte timeStep;
  public byte algorithm;
  public byte digits;
  public byte pinLength;
  public boolean hasPin;
  public boolean retryFlag;
  /**
   * Set only when the response format was 0. createRequest and verifyState reject sessions without
   * it, with -4079.
   */
  public boolean hasExtraKeys;
  public byte[] extraCipherKey;
  public byte[] extraMacKey;
  public boolean locked;
  public byte[] sessionKey;
  public byte[] wrappedKey;


  /**
   * key gets 4 bytes and every other array gets 16, so the fields are never null after
   * construction.
   */
  public SessionState() {
    this.key = new byte[4];
    this.cipherKey = new byte[16];
    this.macKey = new byte[16];
    this.salt = new byte[16];
    this.iv = new byte[16];
    this.sessionKey = new byte[16];
    this.wrappedKey = new byte[16];
    this.extraCipherKey = new byte[16];
    this.extraMacKey = new byte[16];
  }

}
