/*
 * Stand-in for the DSAPP client's response (vendor library, not served by any registry): a status
 * with the bytes an activation produced (the account's activation data to store) or, for a message
 * parsed from the server, its payload as hex.
 */
package dsapp.protocol.client.requests.responses;

import com.cyvevex.digipass.sdk.utils.utilities.HexUtils;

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
}
