/*
 * A plain holder with public mutable fields and no checks of its own. DecodingResult carries it,
 * so the field rules above hold only as far as whoever fills it enforces them.
 */
package com.cyvevex.digipass.sdk.utils.utilities.encoding;

/**
 * The fields of a code: 4-bit version, 6-bit type and flags, a 10-character serial number (3
 * alphabet characters and 7 digits), a 16-hex-character key, the hex payload and, for flags 1 and
 * 17, a 16-hex-character optional key. raw is the code as the decoder got it.
 */
public class CodeFields {

  public String raw;
  public byte version;
  public byte type;
  public byte flags;
  public boolean flagged;
  public String serialNumber;
  public String key;
  public String optionalKey;
  public String payload;
}
