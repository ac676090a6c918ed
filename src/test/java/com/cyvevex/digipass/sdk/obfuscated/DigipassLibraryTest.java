/*
 * Drives AppController end to end, with this class playing the server. activationData builds the
 * activation blob, activate turns it into a session, and response seals the answer that
 * processResponse checks. ready chains both steps into a session that computeOtp, createRequest
 * and verifyState accept. Expected values are derived with the same CryptoHelper, SessionManager
 * and HexUtils calls rather than written out. activationData also sets CryptoHelper's keys, and
 * because it is evaluated as an argument, that happens before each AppController.activate call
 * runs.
 */
package com.cyvevex.digipass.sdk.obfuscated;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import client.api.core.model.results.ActivationResult;
import client.api.core.model.results.OtpResult;
import client.api.core.model.results.RequestResult;
import client.api.core.model.results.VerifyResult;
import com.cyvevex.digipass.sdk.models.KeyConstants;
import com.cyvevex.digipass.sdk.models.RequestParams;
import com.cyvevex.digipass.sdk.utils.utilities.HexUtils;
import java.util.Arrays;
import org.junit.Test;

/**
 * The DIGIPASS library's jobs through AppController, with a server side built here from the
 * library's own primitives: activation data, the response to the activation and later messages.
 */
public class DigipassLibraryTest {

  /**
   * Shared fixtures: the serial goes into every message and into the token key, and the session
   * key, both seeds and the PIN are what response and the OTP tests build on.
   */
  static final String SERIAL = "s201234567";
  static final byte[] TOKEN_ID = {0x12, 0x34, 0x56, 0x78};
  static final String PASSWORD = "activation password";
  static final byte[] SESSION_KEY = HexUtils.fromHex("00112233445566778899AABBCCDDEEFF");
  static final byte[] OTP_SEED = HexUtils.fromHex("0F0E0D0C0B0A09080706050403020100");
  static final byte[] EXTRA_SEED = HexUtils.fromHex("A0A1A2A3A4A5A6A7A8A9AAABACADAEAF");
  static final byte[] PIN = "1234".getBytes();

  /** Activation data: type, 16 free bytes, seed at 17, check value at 36, tail from 39. */
  static RequestParams activationData(int type) throws Exception {
    byte[] secret = {9, 8, 7, 6, 5, 4, 3, 2};
    // Type 1 ends with the token id and other types end with the secret. Only type 2 also passes
    // the secret to CryptoHelper.setKeys; type 1 passes null.
    byte[] tail = type == 1 ? TOKEN_ID : secret;
    CryptoHelper.setKeys(TOKEN_ID, type == 2 ? secret : null);
    byte[] payload = SessionManager.open(TOKEN_ID, null, SERIAL).tokenRecord.payload;
    // The token key is built the server's way: the payload of the record SessionManager.open
    // returns is transformed, then combined with the serial's bytes.
    byte[] tokenKey = CryptoHelper.combine(
        CryptoHelper.transform(true, new byte[16], payload, (byte) 1), SERIAL.getBytes());
    // The length is 39 plus the tail. For type 1 that is 39 + 4 = 43 bytes, or 86 hex characters;
    // for type 2 it is 39 + 8 = 47 bytes.
    byte[] blob = new byte[39 + tail.length];
    blob[0] = (byte) type;
    // The session key, encrypted under the token key, fills bytes 17 to 32; bytes 1 to 16 and 33
    // to 35 stay zero.
    System.arraycopy(CryptoHelper.transform(true, tokenKey, SESSION_KEY, (byte) 1), 0, blob, 17, 16);
    // The first 3 bytes of a MAC over the session key form the check value at bytes 36 to 38.
    // These are hex characters 72 to 77, which eachWrongInputGetsItsCode overwrites with zeros to
    // get -4074.
    System.arraycopy(HexUtils.computeMac((byte) 3, (byte) 1, SESSION_KEY, null, new byte[16])
        .getData(), 0, blob, 36, 3);
    System.arraycopy(tail, 0, blob, 39, tail.length);
    return message(0, HexUtils.toHex(blob));
  }

  /**
   * Every message carries the same serial and nonce. The activation test rebuilds its expected
   * message from these nonce characters, so the two must change together.
   */
  static RequestParams message(int kind, String data) {
    RequestParams params = new RequestParams();
    params.kind = kind;
    params.serialNumber = SERIAL;
    params.nonce = "0102030405060708";
    params.data = data;
    return params;
  }

  /** The server encrypts data under the message keys of secret and hides its IV. */
  static RequestParams sealed(RequestParams params, byte[] secret, byte[] ivLabel,
      byte[] dataLabel) throws Exception {
    // The data field is first encrypted under the key combined from secret and dataLabel. The IV
    // is then computed from the first 16 ciphertext bytes and written over them, so this order of
    // steps is required.
    byte[] data = HexUtils.fromHex(
        CryptoHelper.transformField(true, params, CryptoHelper.combine(secret, dataLabel)));
    byte[] iv = CryptoHelper.transform(true, CryptoHelper.combine(secret, ivLabel),
        Arrays.copyOf(data, 16), (byte) 1);
    System.arraycopy(iv, 0, data, 0, 16);
    params.data = HexUtils.toHex(data);
    params.encrypted = true;
    return params;
  }

  /** Response layout: format 0, MAC at 1, algorithm at 5, OTP seed at 6, digits 22, seed 23. */
  static RequestParams response(byte[] keyData, boolean rightMac) throws Exception {
    byte[] serial = SERIAL.getBytes();
    // The MAC input is keyData followed by the serial's bytes; for TOKEN_ID that is 4 + 10 = 14
    // bytes, and the MAC keeps the first 4 bytes of combining it with the session key.
    byte[] macInput = Arrays.copyOf(keyData, keyData.length + serial.length);
    System.arraycopy(serial, 0, macInput, keyData.length, serial.length);
    byte[] plain = new byte[39];
    System.arraycopy(CryptoHelper.combine(SESSION_KEY, macInput), 0, plain, 1, 4);
    // Flipping the lowest bit of the MAC's first byte makes processResponse reject the response
    // with -4077.
    plain[1] ^= rightMac ? 0 : 1;
    plain[5] = 3;
    System.arraycopy(OTP_SEED, 0, plain, 6, 16);
    // Eight digits, which otpDependsOnTheTimeStep checks as the OTP's length.
    plain[22] = 8;
    System.arraycopy(EXTRA_SEED, 0, plain, 23, 16);
    // Responses are message kind 1, sealed under the session key with the plain IV and data
    // labels.
    return sealed(message(1, HexUtils.toHex(plain)), SESSION_KEY, KeyConstants.IV_KEY_LABEL,
        KeyConstants.DATA_KEY_LABEL);
  }

  /**
   * OTP requests are kind 3 with a 32-byte header; eachWrongInputGetsItsCode shows that format 1
   * is accepted and format 0 gives -4085.
   */
  static RequestParams otpRequest(int format) {
    RequestParams params = message(3, null);
    params.format = format;
    params.header = "00112233445566778899AABBCCDDEEFF00112233445566778899AABBCCDDEEFF";
    return params;
  }

  static ActivationResult activate() throws Exception {
    return AppController.activate(activationData(2), HexUtils.toHex(TOKEN_ID), PASSWORD,
        (byte) 0, 1700000000L);
  }

  /**
   * Each call runs a fresh activation and a correct response, and returns the session bytes that
   * later calls take.
   */
  static byte[] ready() throws Exception {
    ActivationResult activation = activate();
    return AppController.processResponse(activation.getTokenId(), activation.getData(),
        response(TOKEN_ID, true), PIN, 4, null, false, PASSWORD).getData();
  }

  /**
   * Fixes the other computeOtp arguments the way the tests share them. eachWrongInputGetsItsCode
   * calls computeOtp directly, changing the 4 to 5 and the last flag to false, and expects -4025.
   */
  static OtpResult otp(byte[] session, RequestParams params, byte[] pin, long time) {
    return AppController.computeOtp(TOKEN_ID, session, params, pin, 4, null, false, time, 0,
        PASSWORD, (byte) 0, true);
  }

  /**
   * Decrypts the extra seed sent in the response under the session key; the server side of the
   * request and state tests works under the resulting key.
   */
  static byte[] extraKey() throws Exception {
    return CryptoHelper.transform(false, SESSION_KEY, EXTRA_SEED, (byte) 1);
  }

  @Test
  public void activationGivesTheSessionAndItsMessage() throws Exception {
    ActivationResult result = activate();
    assertEquals(0, result.getReturnCode());
    assertEquals(4, result.getMode());
    assertTrue(Arrays.equals(TOKEN_ID, result.getTokenId()));
    // The expected message is the first 8 bytes of combining the session key with a 20-byte input,
    // in hex: the 4-byte token id followed by the 16 ASCII bytes of the nonce string.
    byte[] input = Arrays.copyOf(TOKEN_ID, 20);
    System.arraycopy("0102030405060708".getBytes(), 0, input, 4, 16);
    assertEquals(HexUtils.toHex(Arrays.copyOf(CryptoHelper.combine(SESSION_KEY, input), 8)),
        result.getMessage());
  }

  @Test
  public void responseReadiesTheSession() throws Exception {
    ActivationResult activation = activate();
    VerifyResult result = AppController.processResponse(activation.getTokenId(),
        activation.getData(), response(TOKEN_ID, true), PIN, 4, null, false, PASSWORD);
    assertEquals(0, result.getReturnCode());
    assertEquals(1, result.getMode());
    assertTrue(Arrays.equals(TOKEN_ID, result.getSource()));
  }

  @Test
  public void otpDependsOnTheTimeStep() throws Exception {
    byte[] session = ready();
    OtpResult first = otp(session, otpRequest(1), PIN, 1700000110L);
    assertEquals(0, first.getReturnCode());
    assertEquals(8, first.getOtp().length());
    // At time 1700000110, 20 seconds remain, so the step ends at 1700000130. Time 1700000119
    // therefore falls in the same step and gives the same OTP, while 1700000160 lies past the step
    // and gives a different one.
    assertEquals(20, first.getRemainingSeconds());
    assertEquals(first.getOtp(), otp(session, otpRequest(1), PIN, 1700000119L).getOtp());
    assertNotEquals(first.getOtp(), otp(session, otpRequest(1), PIN, 1700000160L).getOtp());
  }

  @Test
  public void signedRequestAndServerStateRoundTrip() throws Exception {
    byte[] session = ready();
    RequestResult request = AppController.createRequest(TOKEN_ID, session, "CAFE", (byte) 1,
        PASSWORD);
    assertEquals(0, request.getReturnCode());
    RequestParams sent = request.getParams();
    // createRequest answers with message kind 36, whose data the server reads under the extra
    // key's request data label.
    assertEquals(36, sent.kind);
    // The server reads the data, checks the signature over the first header and the header.
    assertEquals("CAFE", CryptoHelper.transformField(false, sent,
        CryptoHelper.combine(extraKey(), KeyConstants.REQUEST_DATA_KEY_LABEL)));
    String signature = sent.pin;
    String header = sent.header;
    // The signature in pin was computed with pin set to sixteen zeros and the header recomputed
    // over that state. The test rebuilds that state, encodes it under the request PIN label and
    // compares the result.
    sent.pin = "0000000000000000";
    sent.header = CryptoHelper.computeHeader(sent);
    assertEquals(signature, CryptoHelper.encodeField(sent,
        CryptoHelper.combine(extraKey(), KeyConstants.REQUEST_PIN_KEY_LABEL)));
    sent.pin = signature;
    sent.header = header;
    // With the real signature and header put back, the header computed over the final message
    // still matches.
    assertEquals(header, CryptoHelper.computeHeader(sent));

    // State replies are kind 2, sealed under the extra key with the extra labels; verifyState
    // hands back the plain data.
    RequestParams reply = sealed(message(2, "BEEF"), extraKey(),
        KeyConstants.EXTRA_IV_KEY_LABEL, KeyConstants.EXTRA_DATA_KEY_LABEL);
    assertEquals("BEEF", AppController.verifyState(TOKEN_ID, session, reply, PASSWORD).getData());
  }

  @Test
  public void eachWrongInputGetsItsCode() throws Exception {
    String serialHex = HexUtils.toHex(TOKEN_ID);
    // Each call changes one input of an otherwise good call and expects that input's own code;
    // null activation data gives -4067.
    assertEquals(-4067, AppController.activate(null, serialHex, PASSWORD, (byte) 0, 0)
        .getReturnCode());
    RequestParams wrongKind = activationData(2);
    wrongKind.kind = 1;
    assertEquals(-4070, AppController.activate(wrongKind, serialHex, PASSWORD, (byte) 0, 0)
        .getReturnCode());
    assertEquals(-4072, AppController.activate(activationData(2), serialHex, PASSWORD, (byte) 3,
        0).getReturnCode());
    assertEquals(-4001, AppController.activate(activationData(2), null, PASSWORD, (byte) 0, 0)
        .getReturnCode());
    // Type 1 activation data with mode 2 succeeds, whereas type 2 data with mode 3 gives -4072.
    assertEquals(0, AppController.activate(activationData(1), serialHex, PASSWORD, (byte) 2, 0)
        .getReturnCode());
    // A serial hex of FF in place of the token id's hex is refused with -4073.
    assertEquals(-4073, AppController.activate(activationData(1), "FF", PASSWORD, (byte) 0, 0)
        .getReturnCode());
    RequestParams wrongCheck = activationData(2);
    wrongCheck.data = wrongCheck.data.substring(0, 72) + "000000" + wrongCheck.data.substring(78);
    assertEquals(-4074, AppController.activate(wrongCheck, serialHex, PASSWORD, (byte) 0, 0)
        .getReturnCode());

    ActivationResult activation = activate();
    RequestParams otherSerial = response(TOKEN_ID, true);
    otherSerial.serialNumber = "s209999999";
    assertEquals(-4076, AppController.processResponse(TOKEN_ID, activation.getData(), otherSerial,
        PIN, 4, null, false, PASSWORD).getReturnCode());
    assertEquals(-4077, AppController.processResponse(TOKEN_ID, activation.getData(),
        response(TOKEN_ID, false), PIN, 4, null, false, PASSWORD).getReturnCode());
    // An empty password gives -4064.
    assertEquals(-4064, AppController.processResponse(TOKEN_ID, activation.getData(),
        response(TOKEN_ID, true), PIN, 4, null, false, "").getReturnCode());
    // Activation data that has not yet gone through processResponse is refused as a session by
    // both verifyState and createRequest, with -4079.
    assertEquals(-4079, AppController.verifyState(TOKEN_ID, activation.getData(),
        message(2, "BEEF"), PASSWORD).getReturnCode());
    assertEquals(-4079, AppController.createRequest(TOKEN_ID, activation.getData(), "CAFE",
        (byte) 0, PASSWORD).getReturnCode());

    byte[] session = ready();
    assertEquals(-4070, AppController.verifyState(TOKEN_ID, session, message(1, "BEEF"),
        PASSWORD).getReturnCode());
    assertEquals(-4085, otp(session, otpRequest(0), PIN, 0).getReturnCode());
    assertEquals(-4029, otp(session, otpRequest(1), "9999".getBytes(), 0).getReturnCode());
    assertEquals(-4025, AppController.computeOtp(TOKEN_ID, session, otpRequest(1), PIN, 5, null,
        false, 0, 0, PASSWORD, (byte) 0, false).getReturnCode());
    // A 40-byte blank session is refused with -4031.
    assertEquals(-4031, otp(new byte[40], otpRequest(1), PIN, 0).getReturnCode());
    // Request data that is empty gives -4082, data with non-hex characters gives -4084 and data of
    // odd length gives -4083; a valid payload with request type 2 gives -4085.
    assertEquals(-4082, AppController.createRequest(TOKEN_ID, session, "", (byte) 0, PASSWORD)
        .getReturnCode());
    assertEquals(-4084, AppController.createRequest(TOKEN_ID, session, "XY", (byte) 0, PASSWORD)
        .getReturnCode());
    assertEquals(-4083, AppController.createRequest(TOKEN_ID, session, "ABC", (byte) 0, PASSWORD)
        .getReturnCode());
    assertEquals(-4085, AppController.createRequest(TOKEN_ID, session, "AB", (byte) 2, PASSWORD)
        .getReturnCode());
  }
}
