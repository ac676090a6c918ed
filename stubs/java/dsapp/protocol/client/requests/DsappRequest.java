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
 */
package dsapp.protocol.client.requests;

import com.cyvevex.digipass.sdk.utils.utilities.ByteResult;
import com.cyvevex.digipass.sdk.utils.utilities.HexUtils;

import dsapp.protocol.client.requests.responses.DsappResponse;
import vendor.dsapp.core.wrapper.result.DsappResult;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.zip.CRC32;

import javax.crypto.Cipher;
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

    public static long toTimestamp(long seconds) {
        return seconds * 1000L;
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
            aes.init(Cipher.ENCRYPT_MODE, pinKey(pin, serial, contextId));
            byte[] stored = concat(without(data, TAG_TOKEN_KEY),
                    new byte[] {TAG_TOKEN_KEY, 16}, aes.doFinal(tokenKey), new byte[] {TAG_KEY_CHECK, 4},
                    vendor.dsapp.core.wrapper.DsappRequest.keyCheck(tokenKey));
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
}
