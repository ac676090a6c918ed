/*
 * Holds one message's fields as public values with no checks and no behaviour, so any reference
 * field may be null.
 */
package com.cyvevex.digipass.sdk.models;

/**
 * A DIGIPASS message as the SDK hands it to the app: the DIGIPASS type, the user it is for, its
 * challenge, its data, and whether the challenge is signed without a PIN.
 */
public class DigipassMessage {
    public byte type;
    public String userId;
    public String challenge;
    public String data;
    public boolean pinless;
}
