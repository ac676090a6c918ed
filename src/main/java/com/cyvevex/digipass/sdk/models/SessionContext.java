/*
 * Bundles a token's record, its session state and the key under which SessionCodec seals them.
 * isValid gates code generation. close wipes the three unwrapped keys, which SessionCodec never
 * stores.
 */
package com.cyvevex.digipass.sdk.models;

import com.cyvevex.digipass.sdk.obfuscated.SessionState;
import com.cyvevex.digipass.sdk.obfuscated.TokenRecord;
import com.cyvevex.digipass.sdk.utils.utilities.HexUtils;

/** A token and its session, opened for one operation; keyData is the key its encoding is bound to. */
public class SessionContext {

  public TokenRecord tokenRecord = new TokenRecord();
  public SessionState sessionState = new SessionState();
  public byte[] keyData;

  /** Ready for messages and codes: activated and past the server's response (mode 1). */
  public boolean isValid() {
    // Mode 1 is the only state in which generateOtp goes on; any other mode fails there with
    // -4031.
    return tokenRecord.activated && sessionState.mode == 1;
  }

  /** Wipes the plain keys that the operation unwrapped. */
  public void close() {
    HexUtils.wipe(sessionState.sessionKey);
    HexUtils.wipe(sessionState.cipherKey);
    HexUtils.wipe(sessionState.extraCipherKey);
  }
}
