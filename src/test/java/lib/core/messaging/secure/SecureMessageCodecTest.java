/*
 * Builds secure-channel messages as hex records and checks how SecureMessageCodec.decode reads
 * them. It checks the flags, credential index, code and ordered label/value fields, and it checks
 * which error code each kind of malformed input raises. message is public so other tests can build
 * valid messages.
 */
package lib.core.messaging.secure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cyvevex.message.exception.SecureMessagingSDKException;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

/** The secure-channel message's decode rules. */
public class SecureMessageCodecTest {

    /** A message's hex: flags, credential index, security code and fields, as records. */
    public static String message(int flags, int credential, int code, String... labelsAndValues) {
        // The three header records are tag 01 with length 01 and the flags, tag 02 with length 01
        // and the credential, and tag 03 with length 04 and the code in eight hex digits; flags 3,
        // credential 2 and code 1234567 give "010103", "020102" and "03040012D687".
        StringBuilder hex = new StringBuilder(String.format("0101%02X0201%02X0304%08X", flags, credential, code));
        for (int n = 0; n < labelsAndValues.length; n += 2) {
            String label = labelsAndValues[n];
            String text = label + labelsAndValues[n + 1];
            // Each field is a tag 04 record: its length counts the label-length byte plus label
            // and value, so "Amount" and "120.00", 12 characters, give "040D06".
            hex.append(String.format("04%02X%02X", text.length() + 1, label.length()));
            for (char c : text.toCharArray()) {
                // Each character becomes its code in two hex digits, so texts must use characters
                // below 256.
                hex.append(String.format("%02X", (int) c));
            }
        }
        return hex.toString();
    }

    @Test
    public void aMessageGivesItsStatusCodeAndFieldsInOrder() throws Exception {
        ResponseStatus status = SecureMessageCodec.decode(message(3, 2, 1234567, "Payee", "ACME Ltd", "Amount", "120.00"));
        // Flags 3 set both the response and confirmation bits, so the message is not
        // acknowledge-only.
        assertTrue(status.requiresResponse());
        assertTrue(status.requiresConfirmation());
        assertFalse(status.isAcknowledgeOnly());
        assertEquals(2, status.getCredentialIndex());
        assertEquals(1234567, status.getCode());
        Map<String, String> fields = new LinkedHashMap<>();
        fields.put("Payee", "ACME Ltd");
        fields.put("Amount", "120.00");
        assertEquals(fields, status.getFields());
        // A message with only a flags record of 04 decodes as acknowledge-only.
        assertTrue(SecureMessageCodec.decode("010104").isAcknowledgeOnly());
    }

    @Test
    public void malformedMessagesAreRefusedWithTheirError() {
        // Each input is paired with the error code it must raise: an unknown tag, lengths that
        // disagree with the data, a first record other than flags, an odd digit count, and non-hex
        // characters.
        refused("0101010901FF", SecureMessageCodec.BAD_TAG);
        refused("01010102050001", SecureMessageCodec.BAD_LENGTH);
        refused("01010104020541", SecureMessageCodec.BAD_LENGTH);
        refused("01020001", SecureMessageCodec.BAD_LENGTH);
        refused("020100", SecureMessageCodec.NO_FLAGS);
        refused("01010", SecureMessageCodec.NOT_HEX);
        refused("0101ZZ", SecureMessageCodec.NOT_HEX);
    }

    /**
     * Fails, naming the message, when decode accepts it; the message is also the text of the
     * error-code assertion.
     */
    private static void refused(String message, int error) {
        try {
            SecureMessageCodec.decode(message);
            fail(message);
        } catch (SecureMessagingSDKException e) {
            assertEquals(message, error, e.getErrorCode());
        }
    }
}
