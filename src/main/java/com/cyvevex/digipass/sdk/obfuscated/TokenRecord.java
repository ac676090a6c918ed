/*
 * Token configuration, reached as context.tokenRecord. Activation and request handling require
 * activated to be true. serialNumber must match the request and is also mixed into the activation
 * key. usesAesCipher chooses how payload becomes the base key, and digitCount becomes the
 * session's pinLength. Each nested holder calls StringTable.load with its own index when that
 * holder is first initialized.
 */
package com.cyvevex.digipass.sdk.obfuscated;

import strings.StringTable;

public class TokenRecord {

  /**
   * This is the 16-byte token key material that activate transforms into the base key. The
   * constructor allocates it, so it is never null.
   */
  public byte[] payload;
  public boolean usesAesCipher;
  public int timeWindow;
  public byte type;
  public byte keyScheme;
  public boolean timeBased;
  public boolean eventBased;
  public boolean challengeEnabled;
  public byte responseLength;
  public byte hostCodeLength;
  public byte digitCount;
  public String serialNumber;
  public byte checkDigitMode;
  public int maxAttempts;
  public boolean signatureEnabled;
  public boolean hostCodeEnabled;
  public boolean pinChangeAllowed;
  public int length;
  /**
   * Must be true before activation or any later session call proceeds; otherwise the call fails
   * with -4075.
   */
  public boolean activated;
  public byte pinMinLength;
  public byte pinMaxLength;
  public boolean enabled;
  public boolean pinRequired;

  public TokenRecord() {
    this.payload = new byte[16];
  }

  public static final class ChallengeStrings {
    static { StringTable.load(ChallengeStrings.class, 76); }

    public static String value;

  }

  public static final class FlagStrings {
    static { StringTable.load(FlagStrings.class, 79); }

    public static String value;

  }

  public static final class FieldStrings {
    static { StringTable.load(FieldStrings.class, 78); }

    public static String value;

  }

  public static final class RequestStrings {
    static { StringTable.load(RequestStrings.class, 80); }

    public static String value;

  }

  public static final class SessionStrings {
    static { StringTable.load(SessionStrings.class, 84); }

    public static String value;

  }

  public static final class TokenStrings {
    static { StringTable.load(TokenStrings.class, 83); }

    public static String value;

  }

  public static final class ResponseStrings {
    static { StringTable.load(ResponseStrings.class, 82); }

    public static String value;

  }
}
