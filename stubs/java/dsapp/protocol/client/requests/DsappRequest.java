/*
 * Stand-in for the DSAPP client's requests (vendor library, obfuscated, not served by any
 * registry), written from the activation code's calls: offline activation of an account from its
 * activation data and activation code, completion of an activation, and the parsing of a message
 * that the server sends. The other names the code imports it under point here.
 *
 * Activation data (FAD) is the hex of the layout that AccountInfo reads: a 4-byte header, then
 * records of tag, length, value. Record 0x06 is its check value: the DIGIPASS library's MAC
 * (HexUtils.computeMac, AES CBC-MAC) over the data with that value zeroed, under the key that
 * PBKDF2-HMAC-SHA256 derives from the activation code (upper case) and the serial number.
 * Activating checks it, derives the account's 16-byte token key the same way with the binding
 * value added to the salt, and returns the
 * data to store: the activation data with record 0x07, the token key encrypted (AES) under a key
 * made from the PIN, the serial number and the app's context id, and record 0x0d, the token key's
 * check value (for the PIN check of the DSAPP wrapper's stand-in); its state bytes are the tries
 * left (record 0x08, else 3) and a 4-byte event counter at 0.
 * A server message is the hex of: 4-byte return code (big endian), payload, CRC32 of the two.
 * A secure-channel message is a server message whose payload is the account's serial number (10
 * characters) and its body, sealed (AES/CTR) under a key made from the account's channel key and
 * the app's context id, the counter starting at the channel data's first 16 bytes.
 * It also turns a server's time (seconds since 1970) into the app's timestamp (milliseconds).
 *
 * The DSAPP wrapper's DIGIPASS operations (imported under vendor.dsapp.core.wrapper, pointed here)
 * work on an account activated as above. The key is the stored activation data, whose
 * record 0x07 holds the token key encrypted (AES) under a key made from the PIN, the serial number
 * and the context id, and record 0x0d the token key's check value; the state is the tries left,
 * a 4-byte event counter and, once the PIN was changed, the token key encrypted under the new PIN.
 * A wrong PIN costs a try (-4029) and the last one locks the account (-4030); a right one gives
 * the tries back. Codes are 8 digits from the DIGIPASS library: its one-time password
 * (AppController.computeOtp) of a library session keyed by the token key, over the 30-second time
 * step (the clock plus the server's offset, set by syncTime), with the SHA-256 of the slot index
 * and the data signed as its header.
 */
package dsapp.protocol.client.requests;

import client.api.core.model.results.ActivationResult;
import client.api.core.model.results.OtpResult;
import client.api.core.model.results.VerifyResult;
import com.cyvevex.digipass.sdk.models.RequestParams;
import com.cyvevex.digipass.sdk.obfuscated.AppController;
import com.cyvevex.digipass.sdk.utils.utilities.ByteResult;
import com.cyvevex.digipass.sdk.models.DigipassMessage;
import com.cyvevex.digipass.sdk.utils.utilities.HexUtils;

import dsapp.protocol.client.requests.responses.DsappResponse;
import vendor.dsapp.core.wrapper.result.DsappCounterTable;
import vendor.dsapp.core.wrapper.result.DsappDigipassResult;
import vendor.dsapp.core.wrapper.result.DsappEncryptResult;
import vendor.dsapp.core.wrapper.result.DsappResult;
import vendor.dsapp.core.wrapper.result.DsappStatus;
import vendor.dsapp.core.wrapper.result.DsappTransaction;
import vendor.dsapp.core.wrapper.result.DsappValueResult;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.zip.CRC32;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public final class DsappRequest {
    /** No activation code or PIN where one is needed. */
    public static final int MISSING_INPUT = -4064;
    /** Activation data or a message that is not hex of the layout. */
    public static final int BAD_DATA = -4070;
    /** No serial number in the activation data. */
    public static final int NO_SERIAL = -4001;
    /** The check value does not match (wrong code or altered data). */
    public static final int CHECK_VALUE = -4074;
    /** The platform refused a cipher or digest. */
    public static final int CRYPTO_ERROR = -4999;

    static final int TAG_SERIAL = 0x01;
    static final int TAG_CHECK_VALUE = 0x06;
    static final int TAG_TOKEN_KEY = 0x07;
    static final int TAG_MAX_RETRIES = 0x08;
    static final int TAG_KEY_CHECK = 0x0d;
    private static final int HEADER_LENGTH = 4;

    private DsappRequest() {
    }

    /**
     * Activates from activation data and its activation code; the inner key, when given, is
     * the binding value. The firmware version and session key do not take part offline.
     */
    public static DsappResponse createSendRequest(String seed, String code, String activationData,
            String firmwareVersion, String innerKey, String pin, String contextId,
            String sessionKey) {
        return activate(activationData, code, innerKey, pin, contextId);
    }

    /**
     * Completes an activation: the activation password is the code, the server's nonce the
     * binding value, and a typed code, when given, must be the check value's first 3 bytes as hex.
     */
    public static DsappResponse createCompleteRequest(String fad, String nonce, String userInput,
            String passwordAuth, String pin, String contextId, String sessionKey) {
        DsappResponse response = activate(fad, passwordAuth, nonce, pin, contextId);
        if (response.getReturnCode() == 0 && userInput != null && !userInput.isEmpty()) {
            byte[] check = record(response.getData(), TAG_CHECK_VALUE);
            if (!userInput.equalsIgnoreCase(HexUtils.toHex(Arrays.copyOf(check, 3)))) {
                return new DsappResponse(CHECK_VALUE);
            }
        }
        return response;
    }

    /** Reads a server message: its return code and payload, or BAD_DATA / CHECK_VALUE. */
    public static DsappResponse parse(String message) {
        byte[] bytes = fromHex(message);
        if (bytes == null || bytes.length < 8) {
            return new DsappResponse(BAD_DATA);
        }
        CRC32 crc = new CRC32();
        crc.update(bytes, 0, bytes.length - 4);
        if ((int) crc.getValue() != ByteBuffer.wrap(bytes, bytes.length - 4, 4).getInt()) {
            return new DsappResponse(CHECK_VALUE);
        }
        return new DsappResponse(ByteBuffer.wrap(bytes, 0, 4).getInt(),
                Arrays.copyOfRange(bytes, 4, bytes.length - 4), null);
    }

    /** Reads a secure-channel message: its serial number and sealed body, or the error. */
    public static DsappResult parseCode(String code) {
        DsappResponse message = parse(code);
        byte[] data = message.getData();
        if (message.getReturnCode() != 0 || data.length <= 10) {
            return new DsappResult(message.getReturnCode() != 0 ? message.getReturnCode() : BAD_DATA, null);
        }
        return new DsappResult(0, new DsappResult.Payload(new String(data, 0, 10, StandardCharsets.US_ASCII),
                Arrays.copyOfRange(data, 10, data.length)));
    }

    /** Opens a secure-channel message's body with the account's channel: the body's text as data. */
    public static DsappResponse sign(byte[] channelKey, byte[] channelData, DsappResult.Payload payload,
            String contextId) {
        if (channelKey == null || channelData == null || payload == null) {
            return new DsappResponse(MISSING_INPUT);
        }
        try {
            byte[] key = MessageDigest.getInstance("SHA-256").digest(concat(channelKey, utf8(contextId)));
            Cipher aes = Cipher.getInstance("AES/CTR/NoPadding");
            aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Arrays.copyOf(key, 16), "AES"),
                    new IvParameterSpec(Arrays.copyOf(channelData, 16)));
            return new DsappResponse(0, aes.doFinal(payload.body), null);
        } catch (GeneralSecurityException e) {
            return new DsappResponse(CRYPTO_ERROR);
        }
    }

    /** The server's time (seconds) that a reply carries: synced as syncTime does; in ms. */
    public static long toTimestamp(long seconds) {
        return syncTime(seconds);
    }

    /** The activation shared by the offline, completing and device-bound calls. */
    public static DsappResponse activate(String activationData, String code, String binding,
            String pin, String contextId) {
        if (code == null || code.isEmpty()) {
            return new DsappResponse(MISSING_INPUT);
        }
        byte[] data = fromHex(activationData);
        if (data == null || !wellFormed(data)) {
            return new DsappResponse(BAD_DATA);
        }
        byte[] serial = record(data, TAG_SERIAL);
        byte[] check = record(data, TAG_CHECK_VALUE);
        if (serial == null) {
            return new DsappResponse(NO_SERIAL);
        }
        try {
            if (check == null || !MessageDigest.isEqual(check, checkValue(code, data))) {
                return new DsappResponse(CHECK_VALUE);
            }
            byte[] tokenKey = derive(code, concat(serial, utf8(binding)));
            Cipher aes = Cipher.getInstance("AES/ECB/NoPadding");
            aes.init(Cipher.ENCRYPT_MODE, pinKey(pin, serial, bound(data, contextId)));
            byte[] stored = concat(without(data, TAG_TOKEN_KEY),
                    new byte[] {TAG_TOKEN_KEY, 16}, aes.doFinal(tokenKey), new byte[] {TAG_KEY_CHECK, 4},
                    keyCheck(tokenKey));
            byte[] retries = record(data, TAG_MAX_RETRIES);
            byte tries = retries == null || retries.length == 0 ? 3 : retries[retries.length - 1];
            return new DsappResponse(0, stored, new byte[] {tries, 0, 0, 0, 0});
        } catch (GeneralSecurityException e) {
            return new DsappResponse(CRYPTO_ERROR);
        }
    }

    /** The check value of activation data for an activation code. */
    public static byte[] checkValue(String code, byte[] data) throws GeneralSecurityException {
        byte[] zeroed = data.clone();
        int pos = find(data, TAG_CHECK_VALUE);
        if (pos >= 0) {
            Arrays.fill(zeroed, pos + 2, pos + 2 + (data[pos + 1] & 0xff), (byte) 0);
        }
        byte[] serial = record(data, TAG_SERIAL);
        ByteResult mac = HexUtils.computeMac((byte) 3, (byte) 1,
                derive(code, serial == null ? new byte[0] : serial), zeroed, new byte[16]);
        if (mac.getReturnCode() != 0) {
            throw new GeneralSecurityException("MAC " + mac.getReturnCode());
        }
        return mac.getData();
    }

    private static byte[] derive(String code, byte[] salt) throws GeneralSecurityException {
        PBEKeySpec spec = new PBEKeySpec(code.toUpperCase().toCharArray(), salt, 1000, 128);
        return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
    }

    /**
     * The app's context id that an account's key is bound to: from version 3 on (but 56), as the
     * app sends it when it signs; none for the earlier versions.
     */
    private static String bound(byte[] data, String contextId) {
        return data[0] >= 3 && data[0] != 56 ? contextId : null;
    }

    /** The key that the token key is stored under. */
    public static SecretKeySpec pinKey(String pin, byte[] serial, String contextId)
            throws GeneralSecurityException {
        byte[] digest = MessageDigest.getInstance("SHA-256")
                .digest(concat(utf8(pin), serial, utf8(contextId)));
        return new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
    }

    /** The value of the first record with this tag, or null. */
    public static byte[] record(byte[] data, int tag) {
        int pos = find(data, tag);
        return pos < 0 ? null : Arrays.copyOfRange(data, pos + 2, pos + 2 + (data[pos + 1] & 0xff));
    }

    private static int find(byte[] data, int tag) {
        for (int pos = HEADER_LENGTH; pos + 1 < data.length; pos += 2 + (data[pos + 1] & 0xff)) {
            if ((data[pos] & 0xff) == tag) {
                return pos;
            }
        }
        return -1;
    }

    private static boolean wellFormed(byte[] data) {
        int pos = HEADER_LENGTH;
        while (pos + 1 < data.length) {
            pos += 2 + (data[pos + 1] & 0xff);
        }
        return data.length >= HEADER_LENGTH && pos == data.length;
    }

    private static byte[] without(byte[] data, int tag) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(data, 0, HEADER_LENGTH);
        for (int pos = HEADER_LENGTH; pos + 1 < data.length; pos += 2 + (data[pos + 1] & 0xff)) {
            if ((data[pos] & 0xff) != tag) {
                out.write(data, pos, 2 + (data[pos + 1] & 0xff));
            }
        }
        return out.toByteArray();
    }

    public static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }

    private static byte[] utf8(String text) {
        return text == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_8);
    }

    /** The bytes of a hex text, or null when it is not even-length hex. */
    public static byte[] fromHex(String hex) {
        return hex != null && hex.length() % 2 == 0 && HexUtils.isHex(hex) ? HexUtils.fromHex(hex) : null;
    }

    // The DIGIPASS operations on an activated account (the DSAPP wrapper).

    public static final int WRONG_PIN = -4029;
    public static final int PIN_LOCKED = -4030;
    private static final int STEP = 30;

    /** Seconds added to the clock: the server's time less this device's. */
    private static long offset;

    /** The token key and the state after the PIN check, or the check's failure. */
    private static final class Unlocked {
        int returnCode;
        int retries;
        byte[] state;
        byte[] tokenKey;
    }

    private static Unlocked unlock(byte[] key, byte[] salt, String pin, String contextId) {
        Unlocked u = new Unlocked();
        byte[] serial = key == null ? null : record(key, TAG_SERIAL);
        byte[] check = key == null ? null : record(key, TAG_KEY_CHECK);
        if (serial == null || check == null || salt == null || salt.length < 5) {
            u.returnCode = BAD_DATA;
            return u;
        }
        u.state = salt.clone();
        if (u.state[0] <= 0) {
            u.returnCode = PIN_LOCKED;
            return u;
        }
        try {
            byte[] sealed = u.state.length >= 21 ? Arrays.copyOfRange(u.state, 5, 21)
                    : record(key, TAG_TOKEN_KEY);
            Cipher aes = Cipher.getInstance("AES/ECB/NoPadding");
            aes.init(Cipher.DECRYPT_MODE, pinKey(pin, serial, bound(key, contextId)));
            byte[] tokenKey = aes.doFinal(sealed);
            if (!MessageDigest.isEqual(check, keyCheck(tokenKey))) {
                u.state[0]--;
                u.retries = u.state[0];
                u.returnCode = u.retries == 0 ? PIN_LOCKED : WRONG_PIN;
                return u;
            }
            byte[] max = record(key, TAG_MAX_RETRIES);
            u.state[0] = max == null || max.length == 0 ? 3 : max[max.length - 1];
            u.retries = u.state[0];
            u.tokenKey = tokenKey;
        } catch (GeneralSecurityException e) {
            u.returnCode = CRYPTO_ERROR;
        }
        return u;
    }

    /** The check value of a token key: the first 4 bytes of its HMAC-SHA256 over nothing. */
    public static byte[] keyCheck(byte[] tokenKey) throws GeneralSecurityException {
        return Arrays.copyOf(mac(tokenKey, new byte[0]), 4);
    }

    private static byte[] mac(byte[] key, byte[] data) throws GeneralSecurityException {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key, "HmacSHA256"));
        return mac.doFinal(data);
    }

    /**
     * An 8-digit code of the token key over the time step, the slot index and the data: the
     * DIGIPASS library's one-time password (computeOtp) with the SHA-256 of the index and the data
     * as its 32-byte header.
     */
    private static String code(byte[] tokenKey, int index, String... data)
            throws GeneralSecurityException {
        long time = clock();
        StringBuilder text = new StringBuilder();
        for (String field : data) {
            text.append(field == null ? "" : field).append('\0');
        }
        byte[] header = MessageDigest.getInstance("SHA-256").digest(concat(
                ByteBuffer.allocate(4).putInt(index).array(), utf8(text.toString())));
        OtpResult otp = libraryOtp(tokenKey, time, header);
        if (otp.getReturnCode() != 0) {
            throw new GeneralSecurityException("DIGIPASS " + otp.getReturnCode());
        }
        return otp.getOtp();
    }

    /**
     * The DIGIPASS library's one-time password at a time (seconds) for a 32-byte header, from a
     * library session whose session key is the token key: activation data in the library's layout
     * (type 1, the key sealed at 17 under the library's activation key, its check value at 36, the
     * serial from 39), then the library's reply to it (format 0, MAC at 1, 8 digits).
     */
    public static OtpResult libraryOtp(byte[] tokenKey, long time, byte[] header)
            throws GeneralSecurityException {
        byte[] id = Arrays.copyOf(mac(tokenKey, utf8("id")), 4);
        String serial = HexUtils.toHex(id);
        byte[] base = aes(new byte[16], Arrays.copyOf(mac(id, new byte[0]), 16));
        byte[] blob = new byte[39 + id.length];
        blob[0] = 1;
        System.arraycopy(aes(Arrays.copyOf(mac(base, utf8(serial)), 16), tokenKey), 0, blob, 17, 16);
        System.arraycopy(HexUtils.computeMac((byte) 3, (byte) 1, tokenKey, null, new byte[16])
                .getData(), 0, blob, 36, 3);
        System.arraycopy(id, 0, blob, 39, id.length);
        ActivationResult activation = AppController.activate(libraryMessage(0, serial, blob),
                null, serial, (byte) 0, time);
        byte[] reply = new byte[39];
        System.arraycopy(mac(tokenKey, concat(id, utf8(serial))), 0, reply, 1, 4);
        reply[5] = 3;
        System.arraycopy(mac(tokenKey, utf8("seed")), 0, reply, 6, 16);
        reply[22] = 8;
        byte[] pin = {0, 0, 0, 0};
        VerifyResult session = AppController.processResponse(id, activation.getData(),
                libraryMessage(1, serial, reply), pin, 4, null, false, serial);
        if (activation.getReturnCode() != 0 || session.getReturnCode() != 0) {
            return new OtpResult(activation.getReturnCode() != 0 ? activation.getReturnCode()
                    : session.getReturnCode());
        }
        RequestParams params = libraryMessage(3, serial, null);
        params.format = 1;
        params.header = HexUtils.toHex(header);
        return AppController.computeOtp(id, session.getData(), params, pin, 4, null, false, time, 0,
                serial, (byte) 0, false);
    }

    private static RequestParams libraryMessage(int kind, String serial, byte[] data) {
        RequestParams params = new RequestParams();
        params.kind = kind;
        params.serialNumber = serial;
        params.nonce = "0000000000000000";
        params.data = data == null ? null : HexUtils.toHex(data);
        return params;
    }

    private static byte[] aes(byte[] key, byte[] data) throws GeneralSecurityException {
        Cipher aes = Cipher.getInstance("AES/ECB/NoPadding");
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
        return aes.doFinal(data);
    }

    /** Checks a PIN: the new state and the tries left. */
    public static DsappResult checkPin(byte[] key, byte[] salt, String pin, String contextId) {
        Unlocked u = unlock(key, salt, pin, contextId);
        return new DsappResult(u.returnCode, u.state, u.retries);
    }

    /** A response code for the user data (a challenge, or none), the event counter counted up. */
    public static DsappEncryptResult computeResponse(byte[] key, byte[] salt, String pin,
            long counter, int version, String contextId, String userData) {
        DsappTransaction t = sign(key, salt, pin, 0, contextId, userData);
        return new DsappEncryptResult(t.getReturnCode(), t.getStateData(), t.getResponse());
    }

    private static DsappTransaction sign(byte[] key, byte[] salt, String pin, int index,
            String contextId, String... data) {
        Unlocked u = unlock(key, salt, pin, contextId);
        if (u.tokenKey == null) {
            return new DsappTransaction(u.returnCode, u.state, null);
        }
        try {
            ByteBuffer.wrap(u.state, 1, 4).putInt(ByteBuffer.wrap(u.state, 1, 4).getInt() + 1);
            return new DsappTransaction(0, u.state, code(u.tokenKey, index, data));
        } catch (GeneralSecurityException e) {
            return new DsappTransaction(CRYPTO_ERROR, u.state, null);
        }
    }

    /** A signature of the message's challenge with the PIN. */
    public static DsappTransaction signChallenge(byte[] key, byte[] salt, DigipassMessage message,
            String pin, long counter, int index, String contextId) {
        return sign(key, salt, pin, index, contextId, message.challenge);
    }

    /** The same, with the client's score signed as well. */
    public static DsappTransaction signChallengeWithCounter(byte[] key, byte[] salt, DigipassMessage message,
            String pin, long counter, int index, String contextId, byte score) {
        return sign(key, salt, pin, index, contextId, message.challenge, Byte.toString(score));
    }

    /** A signature of the transaction's data fields with the PIN. */
    public static DsappTransaction signTransactions(byte[] key, byte[] salt, String[] fields,
            String pin, long counter, int index, String contextId) {
        return sign(key, salt, pin, index, contextId, fields);
    }

    public static DsappTransaction signTransactionsWithCounter(byte[] key, byte[] salt,
            String[] fields, String pin, long counter, int index, String contextId, byte score) {
        String[] all = Arrays.copyOf(fields, fields.length + 1);
        all[fields.length] = Byte.toString(score);
        return sign(key, salt, pin, index, contextId, all);
    }

    /** A one-time password of the slot, no data signed. */
    public static DsappTransaction signData(byte[] key, byte[] salt, String pin, long counter,
            int index, String contextId) {
        return sign(key, salt, pin, index, contextId);
    }

    public static DsappTransaction signDataWithCounter(byte[] key, byte[] salt, String pin,
            long counter, int index, String contextId, byte score) {
        return sign(key, salt, pin, index, contextId, Byte.toString(score));
    }

    /** A value for the message without the PIN: keyed with the account's activation data. */
    public static DsappValueResult fetchValue(byte[] key, byte[] salt, DigipassMessage message,
            String contextId) {
        try {
            return new DsappValueResult(0, code(Arrays.copyOf(MessageDigest.getInstance("SHA-256")
                    .digest(key), 16), 0, message.challenge));
        } catch (GeneralSecurityException | RuntimeException e) {
            return new DsappValueResult(BAD_DATA, null);
        }
    }

    /**
     * The DIGIPASS of the account for the registration of an identifier with the server (its only
     * caller registers the push token): its type, its serial number as its user, the identifier.
     */
    public static DsappDigipassResult fetchDigipassInfo(byte[] key, byte[] salt, String identifier,
            byte type, String contextId) {
        byte[] serial = key == null ? null : record(key, TAG_SERIAL);
        if (serial == null) {
            return new DsappDigipassResult(BAD_DATA, null);
        }
        DigipassMessage info = new DigipassMessage();
        info.type = type;
        info.userId = new String(serial, StandardCharsets.UTF_8);
        info.data = identifier;
        return new DsappDigipassResult(0, info);
    }

    /**
     * The account's applications: 8 slots (index 1 to 8) sharing the state's event counter, each
     * signing up to 8 data fields of at most 40 characters.
     */
    public static DsappCounterTable getCounterTable(byte[] key, byte[] salt) {
        long counter = salt == null || salt.length < 5 ? 0 : ByteBuffer.wrap(salt, 1, 4).getInt();
        DsappCounterTable.Entry[] entries = new DsappCounterTable.Entry[8];
        for (int i = 0; i < entries.length; i++) {
            byte[] lengths = new byte[8];
            Arrays.fill(lengths, (byte) 40);
            entries[i] = new DsappCounterTable.Entry(i + 1, counter, lengths);
        }
        return new DsappCounterTable("DSAPP", entries, counter);
    }

    /** Seals the token key under the new PIN into the state. */
    public static DsappStatus changePin(byte[] key, byte[] salt, String oldPin, String newPin,
            String contextId) {
        Unlocked u = unlock(key, salt, oldPin, contextId);
        if (u.tokenKey == null) {
            return new DsappStatus(u.returnCode, u.state);
        }
        try {
            Cipher aes = Cipher.getInstance("AES/ECB/NoPadding");
            aes.init(Cipher.ENCRYPT_MODE, pinKey(newPin, record(key, TAG_SERIAL), bound(key, contextId)));
            return new DsappStatus(0, concat(Arrays.copyOf(u.state, 5), aes.doFinal(u.tokenKey)));
        } catch (GeneralSecurityException e) {
            return new DsappStatus(CRYPTO_ERROR, u.state);
        }
    }

    /** The codes' clock in seconds: the device's clock plus the server's offset. */
    public static long clock() {
        return System.currentTimeMillis() / 1000 + offset;
    }

    /** Takes the server's time (seconds) and keeps its offset from the clock; returns it in ms. */
    public static long syncTime(long serverSeconds) {
        offset = serverSeconds - System.currentTimeMillis() / 1000;
        return serverSeconds * 1000L;
    }

    // The server-assisted activation and signing: the server's DIGIPASS message carries the
    // account's activation data (h, hex) and its activation code (f).

    /**
     * Activates the account of the server's message under the PIN, bound to the app's id; the
     * session key does not take part.
     */
    public static DsappResponse createTransactionRequest(String appId, String sessionKey,
            DigipassMessage digipass, String pin, String contextId) {
        return activate(digipass.data, digipass.challenge, appId, pin, contextId);
    }

    /**
     * Activates the account of the server's message without a PIN, bound to the app's name, and
     * signs with it: the code over the app's counter (in the slot index's place) and the score.
     */
    public static dsapp.protocol.client.requests.responses.DsappSignResponse createOtpRequest(
            DigipassMessage device, String appName, String contextId, byte score, int counter) {
        DsappResponse activated = activate(device.data, device.challenge, appName, null, contextId);
        if (activated.getReturnCode() != 0) {
            return new dsapp.protocol.client.requests.responses.DsappSignResponse(
                    activated.getReturnCode(), null, null, null);
        }
        DsappTransaction t = sign(activated.getData(), activated.getStateData(), null, counter,
                contextId, Byte.toString(score));
        return new dsapp.protocol.client.requests.responses.DsappSignResponse(t.getReturnCode(),
                activated.getData(), t.getStateData(), t.getResponse());
    }
}
