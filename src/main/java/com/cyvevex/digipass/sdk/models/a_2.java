package com.cyvevex.digipass.sdk.models;

/**
 * A DIGIPASS message as the SDK hands it to the app: the DIGIPASS type (b), the user it is for
 * (d), its challenge (f), its data (h), and whether the challenge is signed without a PIN (i).
 */
public class a_2 {
    public byte b;
    public String d;
    public String f;
    public String h;
    public boolean i;
}
