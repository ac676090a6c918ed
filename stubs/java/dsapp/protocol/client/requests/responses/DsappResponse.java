/*
 * Stand-in for the DSAPP client's response (vendor library, not served by any registry): a status
 * with the bytes an activation produced (the account's activation data to store) or, for a message
 * parsed from the server, its payload as hex, or the DIGIPASS message that the payload carries.
 * That message is records of tag (1 byte), length (1 byte), value: 0x01 the DIGIPASS type (b),
 * 0x02 the serial number it is for (d), 0x03 its challenge (f), 0x04 its data (h), 0x05 whether
 * the challenge is to be opened with the account's key (i, 1 byte, non-zero); texts are UTF-8.
 * Reading stops at a record longer than what is left; other tags are skipped.
 */
package dsapp.protocol.client.requests.responses;

import com.cyvevex.digipass.sdk.models.DigipassMessage;
import com.cyvevex.digipass.sdk.utils.utilities.HexUtils;

import java.nio.charset.StandardCharsets;

import vendor.dsapp.core.wrapper.result.DsappStatus;

public class DsappResponse extends DsappStatus {
    private final byte[] data;

    public DsappResponse(int returnCode) {
        this(returnCode, null, null);
    }

    public DsappResponse(int returnCode, byte[] data, byte[] stateData) {
        super(returnCode, stateData);
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }

    /** The data as upper-case hex, null when there is none. */
    public String getPayload() {
        return data == null ? null : HexUtils.toHex(data);
    }

    /** The DIGIPASS message of a server message's payload, null when there is no payload. */
    public DigipassMessage getMessage() {
        if (data == null) {
            return null;
        }
        DigipassMessage message = new DigipassMessage();
        for (int pos = 0; pos + 1 < data.length && pos + 2 + (data[pos + 1] & 0xff) <= data.length; pos += 2 + (data[pos + 1] & 0xff)) {
            String text = new String(data, pos + 2, data[pos + 1] & 0xff, StandardCharsets.UTF_8);
            switch (data[pos]) {
                case 1: message.type = data[pos + 1] == 0 ? 0 : data[pos + 2]; break;
                case 2: message.userId = text; break;
                case 3: message.challenge = text; break;
                case 4: message.data = text; break;
                case 5: message.pinless = data[pos + 1] != 0 && data[pos + 2] != 0; break;
                default: break;
            }
        }
        return message;
    }
}
