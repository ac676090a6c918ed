/*
 * Drives a token's lifecycle. activate parses an activation blob, checks a check value derived
 * from a MAC over the new session key, and returns an encoded session context in mode 4.
 * processResponse accepts only that mode-4 context: it checks a MAC, derives the cipher and MAC
 * keys, and moves the session to mode 1. verifyState, computeOtp and createRequest then work on
 * the stored session. Every public method turns SdkException into a result carrying its code and
 * any other exception into -4999, so callers read return codes instead of catching. prepareSession
 * and loadAndVerify decode the stored context, check it against the request and decrypt the
 * request data in place.
 */
package com.cyvevex.digipass.sdk.obfuscated;

import client.api.core.model.results.ActivationResult;
import client.api.core.model.results.OtpResult;
import client.api.core.model.results.RequestResult;
import client.api.core.model.results.SessionResult;
import client.api.core.model.results.StateResult;
import client.api.core.model.results.VerifyResult;
import com.cyvevex.digipass.sdk.models.KeyConstants;
import com.cyvevex.digipass.sdk.models.RequestParams;
import com.cyvevex.digipass.sdk.models.SdkException;
import com.cyvevex.digipass.sdk.models.SessionCodec;
import com.cyvevex.digipass.sdk.models.SessionContext;
import com.cyvevex.digipass.sdk.utils.utilities.ByteResult;
import com.cyvevex.digipass.sdk.utils.utilities.HexUtils;
import com.cyvevex.digipass.sdk.utils.utilities.obfuscated.LookupTables;
import com.cyvevex.digipass.sdk.utils.utilities.tables.model.TableData;
import common.util.array.compare.ByteArrays;

public final class AppController {

  private AppController() {}

  /**
   * Activates a token from a kind-0 request; targetChannel must be 0 to 2. The token serial comes
   * from the blob, from serialHex, or from both if they agree. On success the result carries mode
   * 4 and the encoded context, which processResponse later requires.
   */
  public static ActivationResult activate(RequestParams params, String serialHex,
      String secretKey, byte targetChannel, long timestamp) {
    try {
      if (params == null) {
        throw new SdkException(-4067);
      }
      if (params.kind != 0) {
        throw new SdkException(-4070);
      }
      if (targetChannel < 0 || targetChannel > 2) {
        throw new SdkException(-4072);
      }

      MessageBuffers.ActivationBuffers buffers = new MessageBuffers.ActivationBuffers();

      // The blob's length is not checked here, so a blob shorter than the fixed offsets throws
      // from the array copies and comes back as -4999 through the generic catch.
      byte[] rawBlob = HexUtils.stringToBytes(params.data);
      byte encodingType = rawBlob[0];

      System.arraycopy(rawBlob, 17, buffers.seed, 0, buffers.seed.length);
      System.arraycopy(rawBlob, 36, buffers.checkValue, 0, buffers.checkValue.length);

      // Byte 0 decides what the tail from offset 39 holds: type 1 gives the serial, type 2 gives
      // the secret, and any other type leaves both null. For example, a 45-byte type-1 blob yields
      // a 6-byte serial taken from offsets 39 to 44.
      if (encodingType == 1) {
        buffers.serial = new byte[rawBlob.length - 39];
        System.arraycopy(rawBlob, 39, buffers.serial, 0, buffers.serial.length);
      } else if (encodingType == 2) {
        buffers.secret = new byte[rawBlob.length - 39];
        System.arraycopy(rawBlob, 39, buffers.secret, 0, buffers.secret.length);
      }

      byte[] tokenId = buffers.serial;
      if (serialHex == null && tokenId == null) {
        throw new SdkException(-4001);
      }
      // The comparison is String.equals against the output of HexUtils.bytesToString, so serialHex
      // must match that output character for character, including letter case.
      if (serialHex != null && tokenId != null
          && !serialHex.equals(HexUtils.bytesToString(tokenId))) {
        throw new SdkException(-4073);
      }

      if (tokenId == null) {
        tokenId = HexUtils.stringToBytes(serialHex);
      }

      CryptoHelper.setKeys(tokenId, buffers.secret);

      SessionContext context = SessionManager.open(tokenId, null, params.serialNumber);
      TokenRecord token = context.tokenRecord;

      if (!token.activated) {
        throw new SdkException(-4075);
      }

      context.sessionState.locked = true;

      // The base key comes from token.payload in one of two ways. Either it passes through the
      // table transform, or it is transformed with a 16-byte key built from the four keyPart
      // arrays in order.
      byte[] baseKey;
      if (token.usesAesCipher) {
        baseKey = AppController.transformWithTables(token.payload);
      } else {
        byte[] keyBuffer = new byte[16];
        System.arraycopy(AppController.keyPart1, 0, keyBuffer, 0, 4);
        System.arraycopy(AppController.keyPart2, 0, keyBuffer, 4, 4);
        System.arraycopy(AppController.keyPart3, 0, keyBuffer, 8, 4);
        System.arraycopy(AppController.keyPart4, 0, keyBuffer, 12, 4);
        baseKey = CryptoHelper.transform(true, keyBuffer, token.payload, (byte) 1);
        HexUtils.wipe(keyBuffer);
      }

      // The serial number's bytes, in the platform default charset, are mixed into the base key
      // before the blob seed turns it into the session key.
      byte[] combinedKey = CryptoHelper.combine(baseKey, context.tokenRecord.serialNumber.getBytes());
      HexUtils.wipe(baseKey);

      context.sessionState.sessionKey =
          CryptoHelper.transform(false, combinedKey, buffers.seed, (byte) 1);
      HexUtils.wipe(combinedKey);

      // The first three bytes of a MAC over the new session key must equal the blob's check value.
      // A mismatch means the seed or the token key does not fit, and it yields -4074.
      byte[] emptyKey = new byte[16];
      byte[] verificationMac =
          HexUtils.computeMac((byte) 3, (byte) 1,
              context.sessionState.sessionKey, null, emptyKey).getData();

      byte[] expectedCheck = new byte[3];
      System.arraycopy(verificationMac, 0, expectedCheck, 0, 3);
      if (!ByteArrays.areEqual(expectedCheck, buffers.checkValue)) {
        throw new SdkException(-4074);
      }

      // The session key is stored only in wrapped form under a key derived from secretKey, and the
      // plain copy is wiped. processResponse reverses this with transform(false, ..., wrappedKey,
      // 2).
      byte[] sessionKeyCopy = CryptoHelper.deriveSession(context, secretKey);

      context.sessionState.wrappedKey =
          CryptoHelper.transform(true, sessionKeyCopy, context.sessionState.sessionKey,
              (byte) 2);

      HexUtils.wipe(context.sessionState.sessionKey);

      // The platform code from detectPlatform is kept in timeStep and travels inside the encoded
      // context.
      byte platformId = detectPlatform(targetChannel);

      context.sessionState.timeStep = platformId;
      context.sessionState.mode = 1;

      SessionResult sessionResult =
          SessionHolder.createSession(tokenId,
              SessionCodec.encode(context),
              timestamp, 100,
              null, 0,
              sessionKeyCopy,
              true,
              params.nonce,
              secretKey);

      // The wipe runs before the return-code check, so the derived key is cleared on failure as
      // well.
      HexUtils.wipe(sessionKeyCopy);

      if (sessionResult.getReturnCode() != 0) {
        throw new SdkException(sessionResult.getReturnCode());
      }

      String message = sessionResult.getMessage();

      // The context returned by createSession is decoded again and forced to mode 4, the only mode
      // processResponse accepts.
      SessionContext challengeContext =
          SessionCodec.decode(tokenId, sessionResult.getData());
      challengeContext.sessionState.mode = 4;

      byte[] challengeData = SessionCodec.encode(challengeContext);
      ActivationResult result =
          new ActivationResult(0,
              challengeContext.sessionState.mode,
              tokenId,
              challengeData,
              message);
      challengeContext.close();
      return result;

    } catch (SdkException e) {
      return new ActivationResult(e.getCode());
    } catch (Exception e) {
      return new ActivationResult(-4999, e);
    }
  }

  /**
   * Decodes the stored context and rejects it unless params is present, the password is non-empty,
   * the token is activated and its serial equals params.serialNumber. The password is only checked
   * for emptiness here.
   */
  private static SessionContext loadAndVerify(byte[] keyData, byte[] sessionData,
      RequestParams params, String password) throws SdkException {
    if (params == null) {
      throw new SdkException(-4067);
    }
    if (HexUtils.isEmpty(password)) {
      throw new SdkException(-4064);
    }

    SessionContext context = SessionCodec.decode(keyData, sessionData);
    TokenRecord token = context.tokenRecord;

    if (!token.activated) {
      throw new SdkException(-4075);
    }
    if (!token.serialNumber.equals(params.serialNumber)) {
      throw new SdkException(-4076);
    }

    return context;
  }

  /**
   * Completes activation from a kind-1 server response. A null params passes the kind check but is
   * rejected with -4067 inside prepareSession. Key buffers are wiped and the context is closed on
   * both the success and the failure paths, because the catch blocks assign the result instead of
   * returning.
   */
  public static VerifyResult processResponse(byte[] devUuid, byte[] extraKey,
      RequestParams params, byte[] pin, int pinLen, byte[] payload,
      boolean reverseMac, String password) {
    SessionContext context = null;
    VerifyResult result;
    byte[] encKey = null;
    byte[] macKey = null;
    byte[] responsePayload = null;

    try {
      Validator.check(pin, pinLen);

      if (params != null && params.kind != 1) {
        throw new SdkException(-4070);
      }

      context = prepareSession(devUuid, extraKey, params, password, false);
      if (context.sessionState.mode != 4) {
        throw new SdkException(-4031);
      }

      MessageBuffers.VerifyBuffers verifyBuffers = new MessageBuffers.VerifyBuffers();

      // params.data has already been replaced by its decrypted form inside prepareSession. Its
      // layout is: byte 0 is the format, the MAC starts at offset 1, the algorithm is at 5, and
      // the IV seed starts at 6. Only format 0 adds digits at 22 and an extra seed from 23, which
      // enables the extra keys.
      byte[] rawBlob = HexUtils.stringToBytes(params.data);
      byte format = rawBlob[0];

      System.arraycopy(rawBlob, 1, verifyBuffers.expectedMac, 0, verifyBuffers.expectedMac.length);
      verifyBuffers.algorithm = rawBlob[5];
      System.arraycopy(rawBlob, 6, verifyBuffers.ivSeed, 0, verifyBuffers.ivSeed.length);

      if (format == 0) {
        verifyBuffers.hasExtraKeys = true;
        verifyBuffers.digits = rawBlob[22];
        System.arraycopy(rawBlob, 23, verifyBuffers.extraSeed, 0, verifyBuffers.extraSeed.length);
      }

      macKey = MacCalculator.computeMac(context, context.keyData, password, false);

      if (!ByteArrays.areEqual(macKey, verifyBuffers.expectedMac)) {
        throw new SdkException(-4077);
      }

      // This is the inverse of the wrap done in activate. It recovers the plain session key from
      // wrappedKey.
      encKey = CryptoHelper.deriveSession(context, password);

      context.sessionState.sessionKey =
          CryptoHelper.transform(false, encKey, context.sessionState.wrappedKey, (byte) 2);

      Validator.Result validationResult =
          SessionManager.verify(context, pin, pinLen, payload, reverseMac, password);
      if (validationResult.getReturnCode() != 0) {
        throw new SdkException(validationResult.getReturnCode());
      }
      responsePayload = validationResult.data;

      // The cipher key depends on the session key and the IV seed. The MAC key then depends on the
      // payload returned by SessionManager.verify, so these two steps must follow that verify
      // call.
      context.sessionState.cipherKey =
          CryptoHelper.transform(false, context.sessionState.sessionKey, verifyBuffers.ivSeed,
              (byte) 1);

      context.sessionState.macKey =
          CryptoHelper.transform(true, responsePayload, context.sessionState.cipherKey, (byte) 2);

      context.sessionState.hasExtraKeys = verifyBuffers.hasExtraKeys;
      if (context.sessionState.hasExtraKeys) {
        context.sessionState.extraCipherKey =
            CryptoHelper.transform(false, context.sessionState.sessionKey, verifyBuffers.extraSeed,
                (byte) 1);

        context.sessionState.extraMacKey =
            CryptoHelper.transform(true, encKey, context.sessionState.extraCipherKey, (byte) 2);
      }

      context.sessionState.mode = 1;
      context.sessionState.algorithm = verifyBuffers.algorithm;
      context.sessionState.digits = verifyBuffers.digits;
      // pinLength is copied from the token's digitCount. hasPin records whether HexUtils.isZero
      // reports the supplied pin as non-zero.
      context.sessionState.pinLength = context.tokenRecord.digitCount;
      context.sessionState.hasPin = !HexUtils.isZero(pin);

      byte[] resultData = SessionCodec.encode(context);
      result = new VerifyResult(0, context.sessionState.mode, resultData, 0);
      result.setSource(devUuid);

    } catch (SdkException e) {
      result = new VerifyResult(e.getCode());
    } catch (Exception e) {
      result = new VerifyResult(-4999, e);
    }

    HexUtils.wipe(macKey);
    HexUtils.wipe(encKey);
    HexUtils.wipe(responsePayload);
    if (context != null) {
      context.close();
    }

    return result;
  }

  /**
   * Rejects kinds 0 and 1; a null params reaches prepareSession and yields -4067. Because it takes
   * the extra-key path, the session must have hasExtraKeys set, which processResponse does only
   * for format 0. On success the result returns params.data, which by then holds the decrypted
   * data.
   */
  public static StateResult verifyState(byte[] devUuid, byte[] extraKey,
      RequestParams params, String password) {
    try {
      if (params != null &&
          (params.kind == 0 ||
           params.kind == 1)) {
        throw new SdkException(-4070);
      }

      SessionContext context = prepareSession(devUuid, extraKey, params, password, true);
      if (!context.isValid()) {
        throw new SdkException(-4031);
      }

      StateResult result = new StateResult(0, params.data);
      context.close();
      return result;
    } catch (SdkException e) {
      return new StateResult(e.getCode());
    } catch (Exception e) {
      return new StateResult(-4999, e);
    }
  }

  /**
   * loadAndVerify runs before the kind check, so a null params yields -4067 rather than a null
   * dereference. The context it returns is discarded; generateOtp works again from keyData and
   * sessionData.
   */
  public static OtpResult computeOtp(byte[] keyData, byte[] sessionData,
      RequestParams params, byte[] pin, int pinLen, byte[] payload,
      boolean reverseMac, long timestamp, int tolerance,
      String password, byte intFormat, boolean showSeconds) {
    try {
      Validator.check(pin, pinLen);
      loadAndVerify(keyData, sessionData, params, password);

      if (params.kind != 3 &&
          params.kind != 1) {
        throw new SdkException(-4070);
      }

      if (params.format == 0) {
        throw new SdkException(-4085);
      }

      // A decode failure is rethrown as a plain Exception whose message is the code, so the caller
      // sees -4999.
      ByteResult headerBytes =
          HexUtils.decode((byte) 3, HexUtils.stringToBytes(params.header));
      if (headerBytes.getReturnCode() != 0) {
        throw new Exception("" + headerBytes.getReturnCode());
      }

      byte[] blocks = headerBytes.getData();
      String[] blocksHex = new String[4];
      byte[] blockBuffer = new byte[8];

      // Block i starts at i << 3, that is at 0, 8, 16 and 24, so the decoded header must hold at
      // least 32 bytes.
      for (int i = 0; i < 4; i++) {
        System.arraycopy(blocks, i << 3, blockBuffer, 0, 8);
        blocksHex[i] = HexUtils.bytesToString(blockBuffer);
      }

      return SessionHolder.generateOtp(keyData, sessionData, timestamp, tolerance,
          pin, pinLen, payload, reverseMac, null, false,
          blocksHex, true, password, null, false, intFormat, showSeconds);

    } catch (SdkException e) {
      return new OtpResult(e.getCode());
    } catch (Exception e) {
      return new OtpResult(-4999, e);
    }
  }

  /**
   * Builds a kind-36 request from a hex message of even length, at most 1024 characters (512
   * bytes), for a session that has extra keys. Method 0 leaves the data plain. Method 1 encrypts
   * the data and encodes a fixed pin field, and both keys are derived from the same secret under
   * different labels.
   */
  public static RequestResult createRequest(byte[] keyData, byte[] sessionData,
      String message, byte httpMethod, String password) {
    try {
      if (HexUtils.isEmpty(password)) {
        throw new SdkException(-4064);
      }
      if (httpMethod != 0 && httpMethod != 1) {
        throw new SdkException(-4085);
      }
      if (HexUtils.isEmpty(message)) {
        throw new SdkException(-4082);
      }
      if (!HexUtils.isHex(message)) {
        throw new SdkException(-4084);
      }
      if ((message.length() % 2 != 0) || message.length() > 1024) {
        throw new SdkException(-4083);
      }

      SessionContext context = SessionCodec.decode(keyData, sessionData);
      if (!context.sessionState.hasExtraKeys) {
        throw new SdkException(-4079);
      }

      // The nonce is 8 random bytes, carried as 16 hex characters.
      byte[] nonceBytes = HexUtils.random(8).getData();
      String nonce = HexUtils.bytesToString(nonceBytes);

      RequestParams params = new RequestParams();
      params.status = 0;
      params.kind = 36;
      params.serialNumber = context.tokenRecord.serialNumber;
      params.nonce = nonce;
      params.data = message;
      params.encrypted = false;
      params.pin = null;

      if (httpMethod == 0) {
        params.format = 0;
        params.header = CryptoHelper.computeHeader(params);
      } else {
        params.format = 1;

        byte[] defaultPin = new byte[16];
        // A fixed 16-byte value fills the pin field before that field is encoded.
        int[] pinBytes = {
          0x30, 0x30, 0x30, 0x30, 0x30, 0x30, 0x30, 0x30,
          0x30, 0x30, 0x30, 0x30, 0x30, 0x30, 0x30, 0x30
        };
        for (int i = 0; i < 16; i++) {
          defaultPin[i] = (byte) pinBytes[i];
        }
        params.pin = new String(defaultPin);

        byte[] derivedKey = CryptoHelper.deriveSecret(context, password);
        byte[] macKey = CryptoHelper.combine(derivedKey, KeyConstants.REQUEST_DATA_KEY_LABEL);

        // The data is encrypted before the first header is computed, so the header covers the
        // encrypted data. derivedKey is wiped only after both labels have been combined with it.
        params.data = CryptoHelper.transformField(true, params, macKey);
        params.encrypted = true;

        HexUtils.wipe(macKey);

        params.header = CryptoHelper.computeHeader(params);

        byte[] encKey = CryptoHelper.combine(derivedKey, KeyConstants.REQUEST_PIN_KEY_LABEL);
        HexUtils.wipe(derivedKey);

        params.pin = CryptoHelper.encodeField(params, encKey);
        HexUtils.wipe(encKey);

        // The header is computed again once the pin field has been encoded.
        params.header = CryptoHelper.computeHeader(params);
      }

      return new RequestResult(0, params);

    } catch (SdkException e) {
      return new RequestResult(e.getCode());
    } catch (Exception e) {
      return new RequestResult(-4999, e);
    }
  }

  /**
   * Decrypts params.data in place, so the caller's params object is changed. With useExtraKeys the
   * secret comes from deriveSecret with the EXTRA labels; otherwise it comes from deriveSecretAlt
   * with the standard labels. One label-derived key is applied as the IV, then a second
   * label-derived key decrypts the data. Despite its name, encKey holds only a label.
   */
  private static SessionContext prepareSession(byte[] keyData, byte[] sessionData,
      RequestParams params, String password, boolean useExtraKeys) throws Exception {

    SessionContext context = loadAndVerify(keyData, sessionData, params, password);

    if (useExtraKeys && !context.sessionState.hasExtraKeys) {
      throw new SdkException(-4079);
    }

    byte[] encKey;
    byte[] macKey;
    byte[] derivedKey;

    if (useExtraKeys) {
      derivedKey = CryptoHelper.deriveSecret(context, password);
      macKey = CryptoHelper.combine(derivedKey, KeyConstants.EXTRA_IV_KEY_LABEL);
      encKey = KeyConstants.EXTRA_DATA_KEY_LABEL;
    } else {
      derivedKey = CryptoHelper.deriveSecretAlt(context, password);
      macKey = CryptoHelper.combine(derivedKey, KeyConstants.IV_KEY_LABEL);
      encKey = KeyConstants.DATA_KEY_LABEL;
    }

    CryptoHelper.applyIv(params, macKey);
    HexUtils.wipe(macKey);

    macKey = CryptoHelper.combine(derivedKey, encKey);
    HexUtils.wipe(derivedKey);

    params.data = CryptoHelper.transformField(false, params, macKey);
    params.encrypted = false;
    HexUtils.wipe(macKey);

    return context;
  }

  // Table-based key transformation; the tables are fetched under a class lock.
  private static byte[] transformWithTables(byte[] key) {
    byte[][][][][] tlvTables;
    byte[][][][][][] lutTables;
    byte[][][][][] statTables;
    byte[][][][][][] workTables;
    byte[][][][] blockTables;
    byte[][][][] stepTables;
    byte[][][][] caseTables;
    byte[][][][][] noRetryTables;
    byte[][][][][] paddingTables;
    TableData baseTable;
    TableData secondaryTable;
    byte[][][][] finalTables;

    LookupTables tables = new LookupTables();

    // Only the table getters are serialized across threads; HexUtils.buildTables runs with the key
    // outside the lock.
    synchronized (AppController.class) {
      baseTable = tables.getPrimaryTable();
      caseTables = tables.getKeyTables();
      stepTables = tables.getReverseTables();
      tlvTables = tables.getRoundKeyTables();
      paddingTables = tables.getRoundTables();
      lutTables = tables.getWideTables();
      statTables = tables.getDeltaTables();
      workTables = tables.getMixTables();
      blockTables = tables.getBlockTables();
      noRetryTables = tables.getIndexTables();
      secondaryTable = tables.getSecondaryTable();
      finalTables = tables.getDiffusionTables();
    }

    return HexUtils.buildTables(
        baseTable, caseTables, stepTables, tlvTables, paddingTables,
        lutTables, statTables, workTables, blockTables, noRetryTables,
        secondaryTable, finalTables, key).getData();
  }

  /**
   * Builds a class name from a 32-entry code table, using the platform default charset.
   * detectPlatform uses it as the second class it tries to load.
   */
  private static String getFallbackClassName() {
    byte[] name = new byte[32];
    int[] values = { 106, 97, 118, 97, 120, 46, 109, 105, 99, 114, 111, 101, 100,
        105, 116, 105, 111, 110, 46, 109, 105, 100, 108, 101, 116, 46, 77, 73,
        68, 108, 101, 116 };
    for (int idx = 0; idx < 32; idx++) {
      name[idx] = (byte) values[idx];
    }
    return new String(name);
  }

  // Returns a platform code depending on which runtime classes can be loaded.
  private static byte detectPlatform(byte channel) {
    // If the first class loads, the result is 7, or 9 for channel 2. If only the fallback class
    // loads, the result is 15. If neither loads, or any other Throwable occurs, the result is 1.
    // For example, channel 2 with the first class present gives 9.
    try {
      try {
        byte[] className = new byte[20];
        int[] values = { 97, 110, 100, 114, 111, 105, 100, 46, 97, 112, 112,
            46, 65, 99, 116, 105, 118, 105, 116, 121 };
        for (int idx = 0; idx < 20; idx++) {
          className[idx] = (byte) values[idx];
        }
        Class.forName(new String(className));
      } catch (ClassNotFoundException e1) {
        try {
          String name = AppController.getFallbackClassName();
          Class.forName(name);
          return 15;
        } catch (ClassNotFoundException e2) {
        }
        return 1;
      }
    } catch (Throwable t) {
      return 1;
    }

    return (channel != 2) ? (byte) 7 : (byte) 9;
  }

  /**
   * These four 4-byte parts are joined in order into the 16-byte key used on activate's non-table
   * path.
   */
  private static final byte[] keyPart1 = { 0, 0, 0, 0 };
  private static final byte[] keyPart2 = { 0, 0, 0, 0 };
  private static final byte[] keyPart3 = { 0, 0, 0, 0 };
  private static final byte[] keyPart4 = { 0, 0, 0, 0 };
}
