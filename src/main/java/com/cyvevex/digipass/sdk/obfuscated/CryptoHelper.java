/*
 * Gathers the library's key handling. transform is raw AES in ECB or zero-IV CBC, and combine is a
 * truncated HMAC-SHA256 that turns a key and a label into a 16-byte key. The derive methods unwrap
 * session fields with a key made from the password and the serial. For requests, computeHeader
 * digests the fields, transformField handles the data and encodeField signs the header; applyIv
 * prepares a server message before transformField decrypts it. The activation token id and secret
 * are static state that SessionManager.open reads.
 */
package com.cyvevex.digipass.sdk.obfuscated;

import com.cyvevex.digipass.sdk.models.RequestParams;
import com.cyvevex.digipass.sdk.models.SessionContext;
import com.cyvevex.digipass.sdk.utils.utilities.HexUtils;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;
import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES and HMAC-SHA256 primitives of the library, and the keys derived from a session.
 * Secret-derived keys are 16 bytes. The password keys the wrapping of the session key, so the
 * client and the server (which knows the session key) derive the message keys alike.
 */
final class CryptoHelper {

  // The token being activated: its id and the secret from its activation data (may be null).
  static byte[] activationTokenId;
  /**
   * Static and shared across sessions: setKeys replaces both values, and they stay until the next
   * call.
   */
  static byte[] activationSecret;

  private CryptoHelper() {}

  static void setKeys(byte[] tokenId, byte[] secret) {
    activationTokenId = tokenId;
    activationSecret = secret;
  }

  /** AES without padding: mode 1 is ECB, mode 2 is CBC from a zero IV. */
  static byte[] transform(boolean encrypt, byte[] key, byte[] data, byte mode)
      throws GeneralSecurityException {
    // Any mode other than 1 selects CBC.
    Cipher cipher = Cipher.getInstance(mode == 1 ? "AES/ECB/NoPadding" : "AES/CBC/NoPadding");
    int op = encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE;
    if (mode == 1) {
      cipher.init(op, new SecretKeySpec(key, "AES"));
    } else {
      // With NoPadding, data must be a whole number of 16-byte blocks or doFinal throws.
      cipher.init(op, new SecretKeySpec(key, "AES"), new IvParameterSpec(new byte[16]));
    }
    return cipher.doFinal(data);
  }

  /** The first 16 bytes of HMAC-SHA256(key, label): one key per label. */
  static byte[] combine(byte[] key, byte[] label) throws GeneralSecurityException {
    Mac mac = Mac.getInstance("HmacSHA256");
    mac.init(new SecretKeySpec(key, "HmacSHA256"));
    // Truncated to 16 bytes, so the result is always an AES-128 key whatever the label's length.
    return Arrays.copyOf(mac.doFinal(label), 16);
  }

  /** The key that wraps the session key: the password combined with the token's serial. */
  static byte[] deriveSession(SessionContext context, String password)
      throws GeneralSecurityException {
    // The password bytes are the HMAC key and the serial is the message, so the same password and
    // serial always give the same wrapping key.
    return combine(password.getBytes(StandardCharsets.UTF_8),
        context.tokenRecord.serialNumber.getBytes(StandardCharsets.UTF_8));
  }

  /** The extra (message) key, unwrapped from extraMacKey. */
  static byte[] deriveSecret(SessionContext context, String password)
      throws GeneralSecurityException {
    // extraMacKey must be a whole number of 16-byte blocks for the CBC unwrap to succeed.
    return transform(false, deriveSession(context, password), context.sessionState.extraMacKey,
        (byte) 2);
  }

  /** The session key, unwrapped from wrappedKey. */
  static byte[] deriveSecretAlt(SessionContext context, String password)
      throws GeneralSecurityException {
    return transform(false, deriveSession(context, password), context.sessionState.wrappedKey,
        (byte) 2);
  }

  /** Hex SHA-256 digest (32 bytes) of the request's fields. */
  static String computeHeader(RequestParams params) throws GeneralSecurityException {
    // Fields are joined with | and a null prints as the text null. For example, kind 3, format 0,
    // serial S1, nonce n, data ab, not encrypted and no pin give "3|0|S1|n|ab|false|null". Because
    // pin is included, a header computed after pin is set differs from one computed before.
    String fields = params.kind + "|" + params.format + "|" + params.serialNumber + "|"
        + params.nonce + "|" + params.data + "|" + params.encrypted + "|" + params.pin;
    return HexUtils.bytesToString(
        MessageDigest.getInstance("SHA-256").digest(fields.getBytes(StandardCharsets.UTF_8)));
  }

  /**
   * Encrypts params.data (hex) with AES-CBC/PKCS5 under key, as the random IV followed by the
   * ciphertext; decrypting reverses it and leaves data that is not encrypted as it is.
   */
  static String transformField(boolean encrypt, RequestParams params, byte[] key)
      throws GeneralSecurityException {
    // Decrypting a message that is not encrypted returns it unchanged; encrypting neither reads
    // nor sets the encrypted flag.
    if (!encrypt && !params.encrypted) {
      return params.data;
    }
    byte[] data = HexUtils.stringToBytes(params.data);
    Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
    SecretKeySpec spec = new SecretKeySpec(key, "AES");
    if (!encrypt) {
      // The first 16 bytes are the IV and the rest is the ciphertext.
      cipher.init(Cipher.DECRYPT_MODE, spec, new IvParameterSpec(data, 0, 16));
      return HexUtils.bytesToString(cipher.doFinal(data, 16, data.length - 16));
    }
    // A new random IV on every call. The output is the IV plus the padded ciphertext; for example,
    // 20 data bytes give 16 + 32 = 48 bytes.
    byte[] iv = HexUtils.random(16).getData();
    cipher.init(Cipher.ENCRYPT_MODE, spec, new IvParameterSpec(iv));
    byte[] sealed = cipher.doFinal(data);
    byte[] out = Arrays.copyOf(iv, 16 + sealed.length);
    System.arraycopy(sealed, 0, out, 16, sealed.length);
    return HexUtils.bytesToString(out);
  }

  /** The request's signature: hex of the first 16 bytes of HMAC-SHA256(key, header). */
  static String encodeField(RequestParams params, byte[] key) throws GeneralSecurityException {
    // Signs the header rather than the fields, so computeHeader must run first.
    return HexUtils.bytesToString(combine(key, params.header.getBytes(StandardCharsets.UTF_8)));
  }

  /**
   * A server message carries its IV encrypted (AES-ECB) under the IV key; this puts the plain IV
   * back in front of the encrypted data.
   */
  static void applyIv(RequestParams params, byte[] key) throws GeneralSecurityException {
    if (params.encrypted) {
      byte[] data = HexUtils.stringToBytes(params.data);
      // Only the first block changes: ECB-decrypting it with the IV key recovers the IV that
      // transformField then reads, and the rest of the data stays as it was.
      byte[] iv = transform(false, key, Arrays.copyOf(data, 16), (byte) 1);
      System.arraycopy(iv, 0, data, 0, 16);
      params.data = HexUtils.bytesToString(data);
    }
  }
}
