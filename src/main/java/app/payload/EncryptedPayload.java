package app.payload;

import strings.StringTable;

import java.io.Serializable;
import java.util.Arrays;

/**
 * This class is a wrapper for the encrypted data and its IV
 *
 */
public class EncryptedPayload implements Serializable {

  private static final long serialVersionUID = 0L;
  static {
    StringTable.register(EncryptedPayload.class, 44);
  }
  public final byte data[];

  public final byte iv[];

  public final boolean string;

  public EncryptedPayload(byte iv[], byte data[], boolean string) {
    // The arrays are stored by reference and the getters return them as is, so clear also wipes
    // what callers hold.
    this.iv = iv;
    this.data = data;
    this.string = string;
  }

  /**
   * Zeroes the data and the IV.
   */
  public void clear() {
    // Zeroes in place; the final fields still refer to the same arrays.
    Arrays.fill(data, (byte)0);
    Arrays.fill(iv, (byte)0);
  }

  /**
   * @return the data
   */
  public byte[] getData() {
    return data;
  }

  /**
   * @return the iv
   */
  public byte[] getIv() {
    return iv;
  }

  /**
   * @return the string status
   */
  public boolean isString() {
    return string;
  }
}
