/*
 * Converts between bytes and hex text, checks string shapes and runs the few byte operations the
 * library needs. Results come as ByteResult, with code 0 on success and a negative code with null
 * data otherwise. fromHex sizes the buffer and leaves parsing to loadTable, which validates with
 * isHex.
 */
package com.cyvevex.digipass.sdk.utils.utilities;

import com.cyvevex.digipass.sdk.utils.utilities.tables.model.TableData;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** Hex text, byte buffers and the small cryptographic helpers of the DIGIPASS library. */
public final class HexUtils {

  private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();
  private static final SecureRandom RANDOM = new SecureRandom();

  private HexUtils() {}

  /** Uppercase hex of the bytes. */
  public static String toHex(byte[] data) {
    char[] text = new char[data.length * 2];
    for (int i = 0; i < data.length; i++) {
      // The arithmetic shift keeps the sign bits, so the mask to four bits is needed: byte 0xAB
      // (-85) shifts to -6, which masks to 10, giving 'A', then 'B'.
      text[2 * i] = DIGITS[(data[i] >> 4) & 15];
      text[2 * i + 1] = DIGITS[data[i] & 15];
    }
    return new String(text);
  }

  public static String bytesToString(byte[] data) {
    return toHex(data);
  }

  /** Bytes of even-length hex text in either case; anything else is refused. */
  public static byte[] fromHex(String hex) {
    // A null hex throws NullPointerException here. An odd length is refused before loadTable,
    // which would otherwise leave the last digit unread.
    if (hex.length() % 2 != 0) {
      throw new IllegalArgumentException("odd hex length");
    }
    byte[] data = new byte[hex.length() / 2];
    loadTable(hex, data, 0);
    return data;
  }

  public static byte[] stringToBytes(String hex) {
    return fromHex(hex);
  }

  /** Decodes hex into dest from offset and returns the number of bytes written. */
  public static int loadTable(String hex, byte[] dest, int offset) {
    // Empty text passes and writes nothing. Called directly with an odd length, "ABC" writes only
    // 0xAB. dest must have room from offset, or the write throws ArrayIndexOutOfBoundsException.
    if (!isHex(hex)) {
      throw new IllegalArgumentException("not hex");
    }
    int count = hex.length() / 2;
    for (int i = 0; i < count; i++) {
      dest[offset + i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
    }
    return count;
  }

  public static boolean isHex(String text) {
    // The pattern allows zero characters, so the empty string counts as hex.
    return text != null && text.matches("[0-9A-Fa-f]*");
  }

  public static boolean isEmpty(String text) {
    return text == null || text.length() == 0;
  }

  public static boolean isNullOrEmpty(String text) {
    return isEmpty(text);
  }

  public static boolean isDigits(String text) {
    // Unlike isHex, these checks need at least one character, so empty text gives false.
    return text != null && text.matches("[0-9]+");
  }

  public static boolean isNumeric(String text) {
    return isDigits(text);
  }

  public static boolean isAlphanumeric(String text) {
    return text != null && text.matches("[0-9A-Za-z]+");
  }

  /** True for null or all-zero bytes (no PIN given). */
  public static boolean isZero(byte[] data) {
    // Both null and an empty array return true, since no byte differs from zero.
    if (data != null) {
      for (byte b : data) {
        if (b != 0) {
          return false;
        }
      }
    }
    return true;
  }

  /** Overwrites a key with zeros; null is allowed. */
  public static void wipe(byte[] data) {
    if (data != null) {
      Arrays.fill(data, (byte) 0);
    }
  }

  public static ByteResult random(int length) {
    // A negative length throws NegativeArraySizeException; zero gives an empty array with code 0.
    byte[] data = new byte[length];
    RANDOM.nextBytes(data);
    return new ByteResult(0, data);
  }

  /** Format 3 is plain binary and is returned as a copy; other formats give -4085. */
  public static ByteResult decode(byte format, byte[] data) {
    // Format 3 data is cloned, so the caller may wipe its input afterwards. Null data with format
    // 3 throws NullPointerException.
    return format == 3 ? new ByteResult(0, data.clone()) : new ByteResult(-4085, null);
  }

  /**
   * Algorithm 3 (AES) mode 1 (CBC-MAC): the last block of the AES-CBC encryption of data, zero
   * padded to whole blocks, from iv. Null data is one zero block, so the MAC is the key's check
   * value.
   */
  public static ByteResult computeMac(byte algorithm, byte mode, byte[] key, byte[] data,
      byte[] iv) {
    if (algorithm != 3 || mode != 1) {
      return new ByteResult(-4085, null);
    }
    // The padded length rounds up to a multiple of 16, with at least one block: 20 bytes become
    // 32, 16 stay 16, 0 becomes 16, and null becomes one zero block.
    byte[] blocks = Arrays.copyOf(data == null ? new byte[16] : data,
        Math.max(16, (data == null ? 16 : data.length + 15) / 16 * 16));
    try {
      Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
      // A key length that AES refuses, or an iv that is not 16 bytes, raises
      // GeneralSecurityException, which is returned as -4999.
      cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
      byte[] out = cipher.doFinal(blocks);
      // CBC chains every block, so the final 16 bytes of ciphertext depend on all the input.
      return new ByteResult(0, Arrays.copyOfRange(out, out.length - 16, out.length));
    } catch (GeneralSecurityException e) {
      return new ByteResult(-4999, null);
    }
  }

  /**
   * The table cipher that AES-cipher tokens use for their base key. Its algorithm goes with the
   * hidden table contents, which this build cannot have (LookupTables reads them from the string
   * table), so it refuses: such a token's activation ends in -4999 with this cause.
   */
  public static ByteResult buildTables(TableData base, byte[][][][] caseTables,
      byte[][][][] stepTables, byte[][][][][] tlvTables, byte[][][][][] paddingTables,
      byte[][][][][][] lutTables, byte[][][][][] statTables, byte[][][][][][] workTables,
      byte[][][][] blockTables, byte[][][][][] noRetryTables, TableData secondary,
      byte[][][][] finalTables, byte[] key) {
    throw new UnsupportedOperationException("table cipher: the tables are hidden");
  }

  /** Message texts come readable from the string table; they are returned as they are. */
  public static String translate(String text) {
    return text;
  }
}
