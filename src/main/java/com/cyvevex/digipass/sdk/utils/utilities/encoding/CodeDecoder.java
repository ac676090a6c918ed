/*
 * Turns a hex code string back into a CodeFields record and wraps it in a DecodingResult. decode
 * converts the hex to bytes, then parseHeader reads the fixed first 15 bytes: the control word,
 * the serial number and the key. extractPayload then uses the type and flags that parseHeader
 * stored to check the minimum length and take the bytes between header and footer, and extractKey
 * reads the trailing optional key. Exceptions are turned into an error code inside the result
 * rather than propagating.
 */
package com.cyvevex.digipass.sdk.utils.utilities.encoding;

import strings.StringTable;

import com.cyvevex.digipass.sdk.utils.utilities.HexUtils;
import com.cyvevex.digipass.sdk.utils.utilities.UtilitiesSDKException;
import com.cyvevex.digipass.sdk.utils.utilities.results.DecodingResult;

public class CodeDecoder {

    /**
     * Reads length bytes from offset as an unsigned big-endian number; (data[i] + 256) % 256 maps
     * a signed byte into 0..255 before it is shifted into place. With the bytes 0x01, 0x02 and
     * length 2 the result is (1 << 8) + 2 = 258. Callers in this class use lengths 2 and 3 only.
     */
    private static int readBigEndian(byte[] data, int offset, int length) {
        int v = 0;

        for (int i = offset; i < offset + length; i++) {
            v += (data[i] + 256) % 256 << (length - i + offset - 1) * 8;
        }

        return v;
    }

    // Splits the value into three base-40 digits and maps each onto the alphabet
    private static String toCharTriple(int value) {
        // For 1641: r is 1, and (1641 - 1) / 40 leaves 41; q is then 1, and (41 - 1) / 40 leaves
        // 1, which becomes p. All three characters come from alphabet index 1. p is not reduced
        // modulo 40, so it is whatever remains after the two divisions.
        int r = value % 40;
        value -= r;
        value /= 40;
        int q = value % 40;
        value -= q;
        value /= 40;
        int p = value;
        // The alphabet is read from string-table entry 202, while the encoder reads entry 201.
        String alphabet = StringTable.get(202);
        char[] buf = new char[]{alphabet.charAt(p), alphabet.charAt(q), alphabet.charAt(r)};
        return String.valueOf(buf);
    }

    private static void parseHeader(byte[] decoded, CodeFields fields) throws UtilitiesSDKException {
        // 15 bytes is the fixed header: 2 control bytes, 2 prefix bytes, 3 suffix bytes and an
        // 8-byte key.
        if (decoded.length < 15) {
            throw new UtilitiesSDKException(-4215);
        } else {
            int header = readBigEndian(decoded, 0, 2);
            // Control word layout: the top 4 bits are the version, the next 6 bits the type and
            // the low 6 bits the flags. '?' is char 63, used as a 6-bit mask. For 0x1081 this
            // gives version 1, type 2 and flags 1.
            fields.version = (byte) (header >> 12 & 15);
            fields.type = (byte) (header >> 6 & '?');
            fields.flags = (byte) (header & '?');
            // flagged is set only for the flags value 1.
            fields.flagged = fields.flags == 1;
            String serialPrefix = toCharTriple(readBigEndian(decoded, 2, 2));
            int serialSuffix = readBigEndian(decoded, 4, 3);
            // Three bytes can hold up to 16777215, but only values with at most seven decimal
            // digits are accepted, so the suffix always fits a seven-character field.
            if (serialSuffix >= 0 && serialSuffix <= 9999999) {
                String serialSuffixClearText = String.valueOf(serialSuffix);
                StringBuffer padding = new StringBuffer();

                // Adds one entry 203 for each missing digit, so a suffix of 42 gets five pad
                // entries in front of "42".
                for (int i = 0; i < 7 - serialSuffixClearText.length(); i++) {
                    padding.append(StringTable.get(203));
                }

                fields.serialNumber = serialPrefix + padding.toString() + serialSuffixClearText;
                byte[] keyValueBytes = new byte[8];
                // Bytes 7 to 14 hold the key, rendered as 16 hex characters.
                System.arraycopy(decoded, 7, keyValueBytes, 0, 8);
                fields.key = HexUtils.toHex(keyValueBytes);
            } else {
                throw new UtilitiesSDKException(-4214);
            }
        }
    }

    /**
     * Relies on the flags that parseHeader stored. It runs after extractPayload, which has already
     * checked that the code is long enough for the 8 trailing bytes.
     */
    private static void extractKey(byte[] decoded, CodeFields fields) {
        // Flags 1 and 17 make the last 8 bytes the optional key, as the encoder writes it.
        if (fields.flags == 1 || fields.flags == 17) {
            byte[] optionalKeyValueBytes = new byte[8];
            System.arraycopy(decoded, decoded.length - 8, optionalKeyValueBytes, 0, 8);
            fields.optionalKey = HexUtils.toHex(optionalKeyValueBytes);
        }

    }

    private static void extractPayload(byte[] decoded, CodeFields fields) throws UtilitiesSDKException {
        // Minimum code length depends on the type
        int header_size;
        switch (fields.type) {
            case 0:
                header_size = 54;
                break;
            case 1:
                header_size = 37;
                break;
            case 2:
                header_size = 17;
                break;
            default:
                header_size = 15;
        }

        // Codes carrying the optional key need 8 more bytes at the end.
        if (fields.flags == 1 || fields.flags == 17) {
            header_size += 8;
        }

        if (decoded.length < header_size) {
            throw new UtilitiesSDKException(-4215);
        }

        // The payload is whatever lies between the 15-byte header and the optional 8-byte footer.
        // A type 2 code of 20 bytes whose flags are neither 1 nor 17 yields a 5-byte payload. For
        // types above 2 the payload may be empty.
        int footer_size = fields.flags == 1 || fields.flags == 17 ? 8 : 0;
        byte[] payload = new byte[decoded.length - 15 - footer_size];
        System.arraycopy(decoded, 15, payload, 0, payload.length);
        fields.payload = HexUtils.toHex(payload);
    }

    /**
     * Null input and non-hex input are rejected before any byte is read. UtilitiesSDKException
     * codes pass straight into the result; any other exception is reported as -4299 with the
     * exception attached.
     */
    public static DecodingResult decode(String cypher) {
        try {
            if (cypher == null) {
                throw new UtilitiesSDKException(-4213);
            } else if (!HexUtils.isHex(cypher)) {
                throw new UtilitiesSDKException(-4214);
            } else {
                // raw keeps the input exactly as given, before hex conversion.
                CodeFields fields = new CodeFields();
                fields.raw = cypher;
                byte[] decoded = HexUtils.fromHex(cypher);
                // Order matters: extractPayload and extractKey both read the type and flags that
                // parseHeader stores.
                parseHeader(decoded, fields);
                extractPayload(decoded, fields);
                extractKey(decoded, fields);
                return new DecodingResult(0, fields);
            }
        } catch (UtilitiesSDKException e) {
            return new DecodingResult(e.getErrorCode());
        } catch (Exception e) {
            return new DecodingResult(-4299, e);
        }
    }
}
