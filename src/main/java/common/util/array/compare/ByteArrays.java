/*
 * Compares byte arrays with MessageDigest.isEqual, so a null on either side, even on both, gives
 * false.
 */
package common.util.array.compare;

import java.security.MessageDigest;

/** Byte array comparison for keys and MACs. */
public final class ByteArrays {

  private ByteArrays() {}

  /** Equal length and content, in time that does not depend on where they differ. */
  public static boolean areEqual(byte[] a, byte[] b) {
    return a != null && b != null && MessageDigest.isEqual(a, b);
  }
}
