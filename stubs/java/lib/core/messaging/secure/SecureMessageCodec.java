/*
 * Stand-in for the secure-messaging SDK's message decoder (the maker's library, not served by any
 * registry), written from its callers: the secure-channel controller reads a message's security
 * code, and the response processor its status, from the text that a secure-channel message
 * carries. The message's texts go through the project's own text codec (app.codec).
 *
 * A message is the hex of records: tag (1 byte), length (1 byte), value (length bytes).
 *   0x01 flags (1 byte, required): bit 0 a response is required, bit 1 it is confirmed first,
 *        bit 2 the confirmation only acknowledges;
 *   0x02 the index of the credential that answers (1 byte, default 0);
 *   0x03 the security code (1 to 4 bytes, big endian, unsigned);
 *   0x04 a field to show: the label's length (1 byte), the label, then the value, both texts in
 *        the text codec's encoding (current version), ASCII.
 * Text that is not hex of whole bytes, an unknown tag, a record longer than what is left, or a
 * message without flags is refused with its SecureMessagingSDKException error.
 */
package lib.core.messaging.secure;

import app.codec.CodecFactory;
import app.codec.CodecUtil;
import app.codec.TextCodec;

import com.cyvevex.message.exception.SecureMessagingSDKException;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

public final class SecureMessageCodec {
    /** Not hex of whole bytes. */
    public static final int NOT_HEX = -4841;
    /** A record with a tag that the format does not know. */
    public static final int BAD_TAG = -4842;
    /** A record (or a field's label) longer than what is left. */
    public static final int BAD_LENGTH = -4843;
    /** No flags record. */
    public static final int NO_FLAGS = -4844;

    static final int TAG_FLAGS = 0x01;
    static final int TAG_CREDENTIAL = 0x02;
    static final int TAG_CODE = 0x03;
    static final int TAG_FIELD = 0x04;

    private SecureMessageCodec() {
    }

    public static ResponseStatus decode(String message) throws SecureMessagingSDKException {
        if (CodecUtil.isEmpty(message) || message.length() % 2 != 0 || !CodecUtil.isHex(message)) {
            throw new SecureMessagingSDKException(NOT_HEX);
        }
        byte[] data = CodecUtil.fromHex(message);
        TextCodec codec = CodecFactory.forVersion(CodecFactory.getCurrentVersion());
        Integer flags = null;
        int credential = 0;
        int code = 0;
        Map<String, String> fields = new LinkedHashMap<String, String>();
        int pos = 0;
        while (pos < data.length) {
            if (pos + 2 > data.length || pos + 2 + (data[pos + 1] & 0xff) > data.length) {
                throw new SecureMessagingSDKException(BAD_LENGTH);
            }
            int tag = data[pos] & 0xff;
            byte[] value = Arrays.copyOfRange(data, pos + 2, pos + 2 + (data[pos + 1] & 0xff));
            pos += 2 + value.length;
            if (tag == TAG_FLAGS && value.length == 1) {
                flags = value[0] & 0xff;
            } else if (tag == TAG_CREDENTIAL && value.length == 1) {
                credential = value[0] & 0xff;
            } else if (tag == TAG_CODE && value.length >= 1 && value.length <= 4) {
                code = 0;
                for (byte b : value) {
                    code = (code << 8) | (b & 0xff);
                }
            } else if (tag == TAG_FIELD && value.length >= 1) {
                int labelLength = value[0] & 0xff;
                if (1 + labelLength > value.length) {
                    throw new SecureMessagingSDKException(BAD_LENGTH);
                }
                fields.put(codec.decode(new String(value, 1, labelLength, StandardCharsets.US_ASCII)),
                        codec.decode(new String(value, 1 + labelLength, value.length - 1 - labelLength,
                                StandardCharsets.US_ASCII)));
            } else if (tag == TAG_FLAGS || tag == TAG_CREDENTIAL || tag == TAG_CODE || tag == TAG_FIELD) {
                throw new SecureMessagingSDKException(BAD_LENGTH);
            } else {
                throw new SecureMessagingSDKException(BAD_TAG);
            }
        }
        if (flags == null) {
            throw new SecureMessagingSDKException(NO_FLAGS);
        }
        return new ResponseStatus(flags, credential, code, fields);
    }
}
