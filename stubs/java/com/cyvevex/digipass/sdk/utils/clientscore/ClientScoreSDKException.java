/*
 * Stand-in for the DIGIPASS client-score SDK's exception (vendor library, not served by any
 * registry): getErrorCode() is its error code.
 */
package com.cyvevex.digipass.sdk.utils.clientscore;

public class ClientScoreSDKException extends Exception {
    private final int code;

    public ClientScoreSDKException(int code) {
        super(Integer.toString(code));
        this.code = code;
    }

    public int getErrorCode() {
        return code;
    }
}
