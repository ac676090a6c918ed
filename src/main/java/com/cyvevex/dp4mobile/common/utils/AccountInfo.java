/*
 * Decodes an account's key material once, in a constructor, into fields that the getters then only
 * read; hex and check digits are computed on demand. Bytes come from an account entry, a raw array
 * or a hex string through toKeyBytes, and all three go through parse, which walks the
 * tag-length-value records after the header. The first two constructors catch a parse failure and
 * only set invalid, so any fields read before the failure are kept. The string constructor throws
 * instead. Several getters are second names for the same field.
 */
package com.cyvevex.dp4mobile.common.utils;

import dsapp.protocol.client.requests.DsappRequest;
import vendor.dsapp.core.wrapper.result.DsappCounterTable;

import com.cyvevex.dp4mobile.common.exceptions.FadParseException;
import com.cyvevex.dp4mobile.common.models.account.AccountEntry;

import java.nio.charset.StandardCharsets;

/**
 * What an account's key material (its activation data, FAD: a hex string of the same bytes)
 * says about it: identity, PIN policy and state. The bytes are a 4-byte header (version, flags,
 * two reserved) followed by records of tag (1 byte), length (1 byte) and value, as the activation
 * code that rewrites them reads them. Tags: 0x01 serial number, 0x02 name, 0x03 PIN required,
 * 0x04 minimum PIN length, 0x05 maximum PIN length, 0x06 checksum, 0x08 maximum retries,
 * 0x09 user id, 0x0a index, 0x0c state (0 active, 1 pending, 2 disabled).
 * Header flags: 0x01 default, 0x02 primary, 0x04 alphanumeric input.
 */
public class AccountInfo {
    private static final int HEADER_LENGTH = 4;

    /**
     * The whole array as given, header included; getFad and getSeed return it, and getCounterEntry
     * passes it on.
     */
    private byte[] key;
    /**
     * Set only when a constructor caught a parse failure, and never reset.
     */
    private boolean invalid;
    private byte version;
    private int flags;
    private String serialNumber;
    private String name;
    private String userId;
    private boolean pinRequired;
    private int minPinLength;
    private int maxPinLength;
    private int maxRetries;
    private byte[] checksum;
    private int index;
    /**
     * Stays 0 (active) when no 0x0c record is present.
     */
    private int state;

    /** An account's credential; invalid when the account's key material cannot be read. */
    public AccountInfo(AccountEntry account) {
        try {
            parse(account.getStaticVector());
        } catch (FadParseException e) {
            invalid = true;
        }
    }

    public AccountInfo(byte[] key) {
        try {
            parse(key);
        } catch (FadParseException e) {
            invalid = true;
        }
    }

    public AccountInfo(String fad) throws FadParseException {
        parse(toKeyBytes(fad));
    }

    private void parse(byte[] bytes) throws FadParseException {
        // Null or empty input, such as an empty hex string, fails here with code 1 before any
        // field is set.
        if (bytes == null || bytes.length < HEADER_LENGTH) {
            throw new FadParseException(1, "short key material");
        }
        // Stored before the records are checked, so an instance that turns invalid still holds the
        // bytes and the header's version and flags.
        key = bytes;
        version = bytes[0];
        flags = bytes[1] & 0xff;
        int pos = HEADER_LENGTH;
        while (pos < bytes.length) {
            // Both the two-byte record head and its value must fit. With 6 bytes and a record at 4
            // declaring length 5, 4 + 2 + 5 = 11 exceeds 6, so code 2 is thrown.
            if (pos + 2 > bytes.length || pos + 2 + (bytes[pos + 1] & 0xff) > bytes.length) {
                throw new FadParseException(2, "truncated record at " + pos);
            }
            int tag = bytes[pos] & 0xff;
            int length = bytes[pos + 1] & 0xff;
            byte[] value = new byte[length];
            System.arraycopy(bytes, pos + 2, value, 0, length);
            // Advances past the head and value before dispatching, so unknown tags such as 0x07 or
            // 0x0b are skipped by the default branch. A repeated tag overwrites the earlier value.
            pos += 2 + length;
            switch (tag) {
                case 0x01: serialNumber = new String(value, StandardCharsets.US_ASCII); break;
                case 0x02: name = new String(value, StandardCharsets.UTF_8); break;
                case 0x03: pinRequired = number(value) != 0; break;
                case 0x04: minPinLength = number(value); break;
                case 0x05: maxPinLength = number(value); break;
                case 0x06: checksum = value; break;
                case 0x08: maxRetries = number(value); break;
                case 0x09: userId = new String(value, StandardCharsets.UTF_8); break;
                case 0x0a: index = number(value); break;
                case 0x0c: state = number(value); break;
                default: break;
            }
        }
        // Only the serial number is mandatory; other missing records leave their fields at 0,
        // false or null.
        if (serialNumber == null) {
            throw new FadParseException(3, "no serial number");
        }
    }

    /**
     * Reads the value as a big-endian unsigned number: {0x01, 0x02} gives 258 and an empty value
     * gives 0. With more than four bytes, only the last four survive the shifts.
     */
    private static int number(byte[] value) {
        int n = 0;
        for (byte b : value) {
            n = (n << 8) | (b & 0xff);
        }
        return n;
    }

    /** The bytes of a FAD hex string. */
    public static byte[] toKeyBytes(String fad) throws FadParseException {
        // Every byte needs two characters, so an odd length is refused. Either letter case is
        // accepted, because Character.digit reads both.
        if (fad == null || fad.length() % 2 != 0) {
            throw new FadParseException(4, "odd or missing hex");
        }
        byte[] bytes = new byte[fad.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            int hi = Character.digit(fad.charAt(2 * i), 16);
            int lo = Character.digit(fad.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0) {
                throw new FadParseException(4, "not hex at " + 2 * i);
            }
            bytes[i] = (byte) ((hi << 4) | lo);
        }
        return bytes;
    }

    /** One decimal digit over the FAD's hex digits (weights 1, 2, 1, 2 ... from the end). */
    public static String computeCheckDigit(String fad) {
        int sum = 0;
        // w alternates 1, 2, 1, ... starting from the last character. For "1A": 'A' is 10 × 1,
        // whose digits sum to 1 + 0 = 1; '1' is 1 × 2 = 2. The sum is 3, so the result is (10 − 3)
        // % 10 = 7.
        for (int i = fad.length() - 1, w = 1; i >= 0; i--, w = 3 - w) {
            int d = Character.digit(fad.charAt(i), 16) * w;
            // Adds the decimal digits of each product; the largest product, 15 × 2 = 30,
            // contributes 3 + 0.
            sum += d / 10 + d % 10;
        }
        // The outer % 10 turns a sum that is already a multiple of ten into 0 rather than 10.
        return Integer.toString((10 - sum % 10) % 10);
    }

    public static String deriveSuffix(String fad) {
        return computeCheckDigit(fad);
    }

    public String getFad() {
        StringBuilder hex = new StringBuilder();
        for (byte b : key) {
            // Two upper-case hex digits per byte, high nibble first: 0x0A becomes "0A", so
            // toKeyBytes reads the result back to the same bytes.
            hex.append(Character.toUpperCase(Character.forDigit((b >> 4) & 0xf, 16)))
                    .append(Character.toUpperCase(Character.forDigit(b & 0xf, 16)));
        }
        return hex.toString();
    }

    public boolean isInvalid() {
        return invalid;
    }

    public boolean isValid() {
        return !invalid;
    }

    public boolean isPending() {
        return state == 1;
    }

    public boolean isPendingActivation() {
        return isPending();
    }

    public boolean isDisabled() {
        return state == 2;
    }

    /**
     * isComplete and isUsable also require readable key material, whereas isPending and isDisabled
     * read the state alone.
     */
    public boolean isComplete() {
        return !invalid && state != 1;
    }

    public boolean isUsable() {
        return !invalid && state == 0;
    }

    public boolean isDefault() {
        return (flags & 0x01) != 0;
    }

    public boolean isPrimary() {
        return (flags & 0x02) != 0;
    }

    public boolean isAlphanumericInput() {
        return (flags & 0x04) != 0;
    }

    public byte getVersion() {
        return version;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public String getAccountId() {
        return serialNumber;
    }

    /** The key the secret for a biometric unlock is kept under: the account id. */
    public String getId() {
        return getAccountId();
    }

    public String getName() {
        return name;
    }

    public String getAccountName() {
        return name;
    }

    public String getUserId() {
        return userId;
    }

    public String getLoginId() {
        return userId;
    }

    public boolean isPinRequired() {
        return pinRequired;
    }

    public int getMinPinLength() {
        return minPinLength;
    }

    public int getMaxPinLength() {
        return maxPinLength;
    }

    public int getMaxRetries() {
        return maxRetries;
    }

    public byte[] getChecksum() {
        return checksum;
    }

    public byte[] getSeed() {
        return key;
    }

    public int getIndex() {
        return index;
    }

    public int getSlotNumber() {
        return index;
    }

    /** The DIGIPASS application of this index: its data fields' count and lengths, or null. */
    public DsappCounterTable.Entry getCounterEntry(int index) {
        // Asks for the counter table on every call and scans it in order; the first entry with a
        // matching index wins.
        for (DsappCounterTable.Entry entry : DsappRequest.getCounterTable(key, null).getEntries()) {
            if (entry.getIndex() == index) {
                return entry;
            }
        }
        return null;
    }

    public DsappCounterTable.Entry getLayout(int index) {
        return getCounterEntry(index);
    }

    /** The time a signed field of the time source carries: now, in seconds. */
    public long getTimestamp() {
        // Milliseconds divided by 1000, truncated.
        return System.currentTimeMillis() / 1000;
    }
}
