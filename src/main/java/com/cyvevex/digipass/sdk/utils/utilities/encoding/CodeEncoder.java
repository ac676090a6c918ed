/*
 * Builds the hex code string for a CodeFields record in the byte layout that CodeDecoder reads.
 * encode appends, in order, the 2-byte control word, the 3-character serial prefix, the 7-digit
 * serial suffix, the 8-byte key, the payload and, for flags 1 or 17, the optional 8-byte key,
 * checking each field as it goes. The first invalid field stops the build and its error code
 * becomes the result. The finished string is upper-cased before it is returned.
 */
package com.cyvevex.digipass.sdk.utils.utilities.encoding;

import strings.StringTable;

import com.cyvevex.digipass.sdk.utils.utilities.HexUtils;
import com.cyvevex.digipass.sdk.utils.utilities.UtilitiesSDKException;
import com.cyvevex.digipass.sdk.utils.utilities.results.EncodingResult;

public class CodeEncoder {

    // The three prefix characters are base-40 digits, packed into four hex characters
    private static void appendEncodedPrefix(String serialNumber, StringBuffer sb) throws UtilitiesSDKException {
        // Only the first three characters are used; appendSerial has already ensured the serial is
        // 10 characters long.
        String prefix = serialNumber.substring(0, 3);
        char c1 = prefix.charAt(0);
        char c2 = prefix.charAt(1);
        char c3 = prefix.charAt(2);
        String alph = StringTable.get(201);
        int v1 = alph.indexOf(c1);
        int v2 = alph.indexOf(c2);
        int v3 = alph.indexOf(c3);
        if (v1 != -1 && v2 != -1 && v3 != -1) {
            // Each character's alphabet index is one base-40 digit: indices 1, 1, 1 give 1600 + 40
            // + 1 = 1641, hex 669, padded to "0669". Indices below 40 keep the value at most
            // 63999, which fits in four hex digits.
            String prefixHex = Integer.toHexString(v1 * 40 * 40 + v2 * 40 + v3);
            StringBuffer padHex = new StringBuffer(prefixHex);
            while (padHex.length() < 4) {
                padHex.insert(0, '0');
            }
            sb.append(padHex.toString());
        } else {
            throw new UtilitiesSDKException(-4221);
        }
    }

    // 4-bit version, 6-bit type and 6-bit flags packed into two bytes
    private static void appendControlBytes(CodeFields fields, StringBuffer sb) throws UtilitiesSDKException {
        // The ranges match the bit widths: version has 4 bits, while type and flags have 6 bits
        // each, so larger values would spill into the neighbouring field.
        if (fields.version < 0 || fields.version > 15) {
            throw new UtilitiesSDKException(-4216);
        }
        if (fields.type < 0 || fields.type > 63) {
            throw new UtilitiesSDKException(-4217);
        }
        if (fields.flags < 0 || fields.flags > 63) {
            throw new UtilitiesSDKException(-4218);
        }
        // Version 1, type 2 and flags 1 give 4096 + 128 + 1 = 4225, written as the bytes 0x10 and
        // 0x81.
        int controlWord = fields.version << 12;
        controlWord += fields.type << 6;
        controlWord += fields.flags;
        byte[] headerBytes = new byte[]{(byte) (controlWord >> 8 & 255), (byte) (controlWord & 255)};
        sb.append(HexUtils.toHex(headerBytes));
    }

    private static void appendKeyValue(CodeFields fields, StringBuffer sb) throws UtilitiesSDKException {
        if (fields.key == null) {
            throw new UtilitiesSDKException(-4222);
        }
        // 16 hex characters are the 8 key bytes the decoder expects at offsets 7 to 14.
        if (fields.key.length() != 16) {
            throw new UtilitiesSDKException(-4223);
        }
        if (!HexUtils.isHex(fields.key)) {
            throw new UtilitiesSDKException(-4224);
        }
        // Appended as given; case is normalised once, at the end of encode.
        sb.append(fields.key);
    }

    private static void appendBody(CodeFields fields, StringBuffer sb) throws UtilitiesSDKException {
        // Together these write exactly 4 + 4 + 6 + 16 = 30 hex characters, the 15-byte header the
        // decoder requires.
        appendControlBytes(fields, sb);
        appendSerial(fields, sb);
        appendKeyValue(fields, sb);
    }

    private static void appendPayload(CodeFields fields, StringBuffer sb) throws UtilitiesSDKException {
        if (fields.payload == null) {
            throw new UtilitiesSDKException(-4225);
        }
        // The payload must be 2 to 1024 hex characters of even length, that is 1 to 512 whole
        // bytes. An empty, over-long or odd-length payload gives -4226.
        if (fields.payload.length() != 0 && fields.payload.length() <= 1024 && fields.payload.length() % 2 == 0) {
            if (!HexUtils.isHex(fields.payload)) {
                throw new UtilitiesSDKException(-4227);
            }
            sb.append(fields.payload);
        } else {
            throw new UtilitiesSDKException(-4226);
        }
    }

    private static void appendOptionalKey(CodeFields fields, StringBuffer sb) throws UtilitiesSDKException {
        // Flags 1 and 17 are the values for which the decoder strips an 8-byte footer, so both
        // classes must use the same pair.
        if (fields.flags == 1 || fields.flags == 17) {
            if (fields.optionalKey == null) {
                throw new UtilitiesSDKException(-4228);
            }
            if (fields.optionalKey.length() != 16) {
                throw new UtilitiesSDKException(-4229);
            }
            if (!HexUtils.isHex(fields.optionalKey)) {
                throw new UtilitiesSDKException(-4230);
            }
            sb.append(fields.optionalKey);
        }
    }

    /**
     * A null record gives -4213. A failure partway through discards the partly built buffer.
     */
    public static EncodingResult encode(CodeFields fields) {
        try {
            if (fields == null) {
                throw new UtilitiesSDKException(-4213);
            } else {
                StringBuffer sb = new StringBuffer();
                appendBody(fields, sb);
                appendPayload(fields, sb);
                appendOptionalKey(fields, sb);
                // Upper-casing here covers the key, payload and optional key as well as the
                // lower-case output of Integer.toHexString.
                String encoded = sb.toString().toUpperCase();
                return new EncodingResult(0, encoded);
            }
        } catch (UtilitiesSDKException e) {
            return new EncodingResult(e.getErrorCode());
        } catch (Exception e) {
            return new EncodingResult(-4299, e);
        }
    }

    private static void appendSerialNumber(String serialNumber, StringBuffer sb) throws UtilitiesSDKException {
        // The seven characters after the prefix must pass HexUtils.isDigits. The largest
        // seven-digit value, 9999999, is 0x98967F and fits in six hex characters.
        String end = serialNumber.substring(3);
        if (!HexUtils.isDigits(end)) {
            throw new UtilitiesSDKException(-4221);
        } else {
            int n = Integer.parseInt(end);
            String endHex = Integer.toHexString(n);
            StringBuffer padHex = new StringBuffer(endHex);

            // Left-padding to six hex characters keeps the suffix at exactly 3 bytes, so 42
            // becomes "00002a" before the final upper-casing.
            while (padHex.length() < 6) {
                padHex.insert(0, '0');
            }

            sb.append(padHex.toString());
        }
    }

    private static void appendSerial(CodeFields fields, StringBuffer sb) throws UtilitiesSDKException {
        if (fields.serialNumber == null) {
            throw new UtilitiesSDKException(-4219);
        } else if (fields.serialNumber.length() != 10) {
            throw new UtilitiesSDKException(-4220);
        } else {
            appendEncodedPrefix(fields.serialNumber, sb);
            appendSerialNumber(fields.serialNumber, sb);
        }
    }

}
