/*
 * Computes the short MAC of a server message, sized like the 4-byte expectedMac of a response. The
 * key is unwrapped for this one call and wiped before returning.
 */
package com.cyvevex.digipass.sdk.obfuscated;

import com.cyvevex.digipass.sdk.models.SessionContext;
import com.cyvevex.digipass.sdk.utils.utilities.HexUtils;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;

/** The 4-byte MAC that a server message must carry for this session. */
final class MacCalculator {

  private MacCalculator() {}

  /**
   * The first 4 bytes of HMAC-SHA256 over keyData and the serial, keyed by the session key (or by
   * the extra key when extra is set).
   */
  static byte[] computeMac(SessionContext context, byte[] keyData, String password, boolean extra)
      throws GeneralSecurityException {
    byte[] key = extra ? CryptoHelper.deriveSecret(context, password)
        : CryptoHelper.deriveSecretAlt(context, password);
    byte[] serial = context.tokenRecord.serialNumber.getBytes(StandardCharsets.UTF_8);
    // The input is keyData followed by the serial's UTF-8 bytes; for example, 16 bytes of keyData
    // and an 8-character serial give 24 bytes.
    byte[] input = Arrays.copyOf(keyData, keyData.length + serial.length);
    System.arraycopy(serial, 0, input, keyData.length, serial.length);
    // combine already cuts the HMAC to 16 bytes; only the first 4 of those are kept.
    byte[] mac = Arrays.copyOf(CryptoHelper.combine(key, input), 4);
    HexUtils.wipe(key);
    return mac;
  }
}
