/*
 * Prepares new sessions and checks PINs against them. open builds a fresh context from the token
 * id and the activation secret left in CryptoHelper by setKeys. verify derives the PIN-protection
 * key from the password, the PIN and the payload. In mode 4 it records that key's check value; in
 * other modes it compares against the recorded one.
 */
package com.cyvevex.digipass.sdk.obfuscated;

import com.cyvevex.digipass.sdk.models.SessionContext;
import com.cyvevex.digipass.sdk.utils.utilities.HexUtils;
import common.util.array.compare.ByteArrays;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;

/** Opens a token for activation and verifies the PIN that protects its OTP key. */
final class SessionManager {

  /**
   * The label under which the 4-byte PIN check value is derived; changing it makes every stored
   * check value fail to match.
   */
  private static final byte[] PIN_CHECK_LABEL = "PIN".getBytes(StandardCharsets.UTF_8);

  private SessionManager() {}

  /**
   * A new session for the token: bound to keyData (the token id when null), active when it has a
   * serial, with its key payload taken from the token id and the secret given to setKeys.
   */
  static SessionContext open(byte[] tokenId, byte[] keyData, String serial)
      throws GeneralSecurityException {
    SessionContext context = new SessionContext();
    context.keyData = keyData != null ? keyData : tokenId;
    TokenRecord token = context.tokenRecord;
    token.serialNumber = serial;
    token.activated = serial != null;
    // A 30-second step, by which generateOtp divides the timestamp.
    token.timeWindow = 30;
    // The secret is used only when this token is the one passed to setKeys. Otherwise an empty
    // secret gives a payload that depends on the token id alone.
    byte[] secret = Arrays.equals(tokenId, CryptoHelper.activationTokenId)
        && CryptoHelper.activationSecret != null ? CryptoHelper.activationSecret : new byte[0];
    token.payload = CryptoHelper.combine(tokenId, secret);
    return context;
  }

  /**
   * The PIN-protection key, from the password-derived key, the first pinLen PIN bytes and the
   * payload. In mode 4 (the first response) its 4-byte check value is kept in the state; later a
   * PIN whose check value differs gives -4029.
   */
  static Validator.Result verify(SessionContext context, byte[] pin, int pinLen, byte[] payload,
      boolean reverseMac, String password) throws GeneralSecurityException {
    // Only the first pinLen bytes count. A null pin is treated as empty, and a pinLen longer than
    // the array pads with zero bytes.
    byte[] pinBytes = pin == null ? new byte[0] : Arrays.copyOf(pin, pinLen);
    byte[] input = Arrays.copyOf(pinBytes, pinBytes.length + (payload == null ? 0 : payload.length));
    if (payload != null) {
      System.arraycopy(payload, 0, input, pinBytes.length, payload.length);
    }
    byte[] base = CryptoHelper.deriveSession(context, password);
    byte[] key = CryptoHelper.combine(base, input);
    HexUtils.wipe(base);
    // Only this 4-byte check value of the key is ever stored, never the key itself.
    byte[] check = Arrays.copyOf(CryptoHelper.combine(key, PIN_CHECK_LABEL), 4);
    if (context.sessionState.mode == 4) {
      // In mode 4 any PIN is accepted, and its check value becomes the reference for later calls.
      context.sessionState.key = check;
    } else if (!ByteArrays.areEqual(check, context.sessionState.key)) {
      // On a mismatch the derived key is wiped and not returned.
      HexUtils.wipe(key);
      return new Validator.Result(-4029, null);
    }
    return new Validator.Result(0, key);
  }
}
