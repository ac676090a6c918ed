/*
 * Stand-in for the secure-messaging SDK's decoded message (the maker's library, not served by any
 * registry): what SecureMessageCodec reads from a secure-channel message, with the members its
 * callers use and the fields that the confirmation screens show.
 */
package lib.core.messaging.secure;

import java.util.Map;

public class ResponseStatus {
    private final int flags;
    private final int credentialIndex;
    private final int code;
    private final Map<String, String> fields;

    ResponseStatus(int flags, int credentialIndex, int code, Map<String, String> fields) {
        this.flags = flags;
        this.credentialIndex = credentialIndex;
        this.code = code;
        this.fields = fields;
    }

    public boolean requiresResponse() {
        return (flags & 1) != 0;
    }

    public boolean requiresConfirmation() {
        return (flags & 2) != 0;
    }

    public boolean isAcknowledgeOnly() {
        return (flags & 4) != 0;
    }

    public int getCredentialIndex() {
        return credentialIndex;
    }

    /** The security code that a security-key message carries. */
    public int getCode() {
        return code;
    }

    /** The message's texts to show, label to value, in the message's order. */
    public Map<String, String> getFields() {
        return fields;
    }
}
