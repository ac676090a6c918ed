/*
 * Stand-in for the DSAPP wrapper (vendor library, obfuscated, not served by any registry): the
 * DIGIPASS operations on an account activated by the DSAPP client's stand-in
 * (dsapp.protocol.client.requests.DsappRequest). The key is the stored activation data, whose
 * record 0x07 holds the token key encrypted (AES) under a key made from the PIN, the serial number
 * and the context id, and record 0x0d the token key's check value; the state is the tries left,
 * a 4-byte event counter and, once the PIN was changed, the token key encrypted under the new PIN.
 * A wrong PIN costs a try (-4029) and the last one locks the account (-4030); a right one gives
 * the tries back. Codes are 8 digits: HMAC-SHA256 under the token key over the 30-second time
 * step (the clock plus the server's offset, set by syncTime), the slot index and the data signed,
 * cut as one-time passwords are (RFC 4226).
 */
package vendor.dsapp.core.wrapper;

import com.cyvevex.digipass.sdk.models.a_2;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import vendor.dsapp.core.wrapper.result.DsappCounterTable;
import vendor.dsapp.core.wrapper.result.DsappDigipassResult;
import vendor.dsapp.core.wrapper.result.DsappEncryptResult;
import vendor.dsapp.core.wrapper.result.DsappResult;
import vendor.dsapp.core.wrapper.result.DsappStatus;
import vendor.dsapp.core.wrapper.result.DsappTransaction;
import vendor.dsapp.core.wrapper.result.DsappValueResult;

import static dsapp.protocol.client.requests.DsappRequest.concat;
import static dsapp.protocol.client.requests.DsappRequest.pinKey;
import static dsapp.protocol.client.requests.DsappRequest.record;

public final class DsappRequest {
    public static final int WRONG_PIN = -4029;
    public static final int PIN_LOCKED = -4030;
    public static final int BAD_DATA = -4070;
    public static final int CRYPTO_ERROR = -4999;
    private static final int TAG_SERIAL = 0x01;
    private static final int TAG_TOKEN_KEY = 0x07;
    private static final int TAG_MAX_RETRIES = 0x08;
    private static final int TAG_KEY_CHECK = 0x0d;
    private static final int STEP = 30;

    /** Seconds added to the clock: the server's time less this device's. */
    private static long offset;

    private DsappRequest() {
    }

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
            aes.init(Cipher.DECRYPT_MODE, pinKey(pin, serial, contextId));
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

    /** An 8-digit code of the token key over the time step, the slot index and the data. */
    private static String code(byte[] tokenKey, int index, String... data)
            throws GeneralSecurityException {
        long step = (System.currentTimeMillis() / 1000 + offset) / STEP;
        StringBuilder text = new StringBuilder();
        for (String field : data) {
            text.append(field == null ? "" : field).append('\0');
        }
        byte[] h = mac(tokenKey, concat(ByteBuffer.allocate(12).putLong(step).putInt(index).array(),
                text.toString().getBytes(StandardCharsets.UTF_8)));
        int o = h[h.length - 1] & 0x0f;
        int bin = (h[o] & 0x7f) << 24 | (h[o + 1] & 0xff) << 16 | (h[o + 2] & 0xff) << 8 | (h[o + 3] & 0xff);
        return String.format("%08d", bin % 100000000);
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
    public static DsappTransaction signChallenge(byte[] key, byte[] salt, a_2 message,
            String pin, long counter, int index, String contextId) {
        return sign(key, salt, pin, index, contextId, message.f);
    }

    /** The same, with the client's score signed as well. */
    public static DsappTransaction signChallengeWithCounter(byte[] key, byte[] salt, a_2 message,
            String pin, long counter, int index, String contextId, byte score) {
        return sign(key, salt, pin, index, contextId, message.f, Byte.toString(score));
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
    public static DsappValueResult fetchValue(byte[] key, byte[] salt, a_2 message,
            String contextId) {
        try {
            return new DsappValueResult(0, code(MessageDigest.getInstance("SHA-256").digest(key),
                    0, message.f));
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
        a_2 info = new a_2();
        info.b = type;
        info.d = new String(serial, StandardCharsets.UTF_8);
        info.h = identifier;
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
            aes.init(Cipher.ENCRYPT_MODE, pinKey(newPin, record(key, TAG_SERIAL), contextId));
            return new DsappStatus(0, concat(Arrays.copyOf(u.state, 5), aes.doFinal(u.tokenKey)));
        } catch (GeneralSecurityException e) {
            return new DsappStatus(CRYPTO_ERROR, u.state);
        }
    }

    /** Takes the server's time (seconds) and keeps its offset from the clock; returns it in ms. */
    public static long syncTime(long serverSeconds) {
        offset = serverSeconds - System.currentTimeMillis() / 1000;
        return serverSeconds * 1000L;
    }
}
