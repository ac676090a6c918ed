/*
 * Works on a stored session in the same order each time: decode it with SessionCodec, then change
 * or use it. createSession encodes the changed session back for storing, while generateOtp stores
 * nothing. Errors come back as return codes inside the result objects: SdkException codes are
 * passed on as they are, and crypto failures become -4999.
 */
package com.cyvevex.digipass.sdk.obfuscated;

import client.api.core.model.results.OtpResult;
import client.api.core.model.results.SessionResult;
import com.cyvevex.digipass.sdk.models.SdkException;
import com.cyvevex.digipass.sdk.models.SessionCodec;
import com.cyvevex.digipass.sdk.models.SessionContext;
import com.cyvevex.digipass.sdk.utils.utilities.HexUtils;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/** Creates a token's session at activation and computes its one-time passwords. */
final class SessionHolder {

  private SessionHolder() {}

  /**
   * Settles the activated session (attempt limit, time mode) and builds the activation message:
   * hex of the first 8 bytes of HMAC-SHA256 over token id and nonce under the session key, which
   * is unwrapped with key. The PIN is set later, with the server's response.
   */
  static SessionResult createSession(byte[] tokenId, byte[] session, long timestamp,
      int maxAttempts, byte[] pin, int pinLen, byte[] key, boolean timeBased, String nonce,
      String password) {
    try {
      // The token id doubles as the key the stored session is sealed under, so decoding with a
      // different id fails as -4031.
      SessionContext context = SessionCodec.decode(tokenId, session);
      context.tokenRecord.maxAttempts = maxAttempts;
      context.tokenRecord.timeBased = timeBased;
      // key must be the session key's wrapping key. A wrong key still decrypts without an error
      // and only yields a different message.
      byte[] sessionKey =
          CryptoHelper.transform(false, key, context.sessionState.wrappedKey, (byte) 2);
      // A null nonce counts as empty, so the MAC then covers the token id alone.
      byte[] nonceBytes = (nonce == null ? "" : nonce).getBytes(StandardCharsets.UTF_8);
      byte[] input = ByteBuffer.allocate(tokenId.length + nonceBytes.length)
          .put(tokenId).put(nonceBytes).array();
      byte[] mac = CryptoHelper.combine(sessionKey, input);
      HexUtils.wipe(sessionKey);
      // Keeps the first 8 of the 32 HMAC bytes.
      String message = HexUtils.bytesToString(java.util.Arrays.copyOf(mac, 8));
      // The new attempt limit and time mode are saved only through this encode; the unwrapped key
      // has already been wiped by this point.
      return new SessionResult(0, SessionCodec.encode(context), message);
    } catch (SdkException e) {
      return new SessionResult(e.getCode(), null, null);
    } catch (GeneralSecurityException e) {
      return new SessionResult(-4999, null, null);
    }
  }

  /**
   * A time-based code: the OTP key is unwrapped with the PIN-protection key, then HMAC-SHA256
   * over the time step (timestamp in seconds / the token's window) and the challenge blocks is
   * truncated to the session's digits (6 when the response gave none). The remaining seconds of
   * the step are given when showSeconds is set. tolerance, intFormat and the unnamed arguments
   * are not used by this library.
   */
  static OtpResult generateOtp(byte[] keyData, byte[] sessionData, long timestamp, int tolerance,
      byte[] pin, int pinLen, byte[] payload, boolean reverseMac, String serverData,
      boolean serverFlag, String[] blocksHex, boolean useBlocks, String password,
      String extraData, boolean extraFlag, byte intFormat, boolean showSeconds) {
    try {
      SessionContext context = SessionCodec.decode(keyData, sessionData);
      // A session not yet past the server's response also fails here with -4031.
      if (!context.isValid()) {
        return new OtpResult(-4031);
      }
      Validator.Result pinKey =
          SessionManager.verify(context, pin, pinLen, payload, reverseMac, password);
      if (pinKey.getReturnCode() != 0) {
        return new OtpResult(pinKey.getReturnCode());
      }
      byte[] otpKey =
          CryptoHelper.transform(false, pinKey.data, context.sessionState.macKey, (byte) 2);
      HexUtils.wipe(pinKey.data);
      int window = context.tokenRecord.timeWindow;
      Mac mac = Mac.getInstance("HmacSHA256");
      mac.init(new SecretKeySpec(otpKey, "HmacSHA256"));
      // SecretKeySpec keeps its own copy of the key bytes, so wiping otpKey after init leaves the
      // Mac usable.
      HexUtils.wipe(otpKey);
      // The step counter as 8 big-endian bytes; for example, timestamp 95 with a window of 30
      // gives step 3.
      mac.update(ByteBuffer.allocate(8).putLong(timestamp / window).array());
      if (useBlocks) {
        for (String block : blocksHex) {
          mac.update(HexUtils.stringToBytes(block));
        }
      }
      byte[] hash = mac.doFinal();
      // The low 4 bits of the last byte pick an offset from 0 to 15. The 4 bytes from that offset,
      // with the top bit cleared, give a 31-bit value.
      int offset = hash[hash.length - 1] & 15;
      int value = ByteBuffer.wrap(hash, offset, 4).getInt() & 0x7fffffff;
      int digits = context.sessionState.digits > 0 ? context.sessionState.digits : 6;
      // For example, value 1234567 with 6 digits gives 234567, and value 42 is padded below to
      // 000042.
      String otp = String.valueOf(value % (long) Math.pow(10, digits));
      while (otp.length() < digits) {
        otp = "0" + otp;
      }
      // Seconds left in the step: timestamp 95 with a window of 30 gives 30 - 5 = 25. The value is
      // -1 when showSeconds is off.
      return new OtpResult(0, otp, showSeconds ? (int) (window - timestamp % window) : -1);
    } catch (SdkException e) {
      return new OtpResult(e.getCode());
    } catch (GeneralSecurityException e) {
      return new OtpResult(-4999, e);
    }
  }
}
