/*
 * Stand-in for the DSAPP SDK's static crypto facade (vendor code, not served by any registry).
 * Only the calls the app makes are here: crypt, a symmetric cipher over a key and data, and
 * activate, a DIGIPASS activation bound to this device (the DSAPP client's activation, see
 * dsapp.protocol.client.requests.DsappRequest).
 */
package vendor.dsapp.sdk;

import vendor.dsapp.sdk.result.CryptoResult;

import dsapp.protocol.client.requests.DsappRequest;
import dsapp.protocol.client.requests.responses.DsappResponse;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class DsappSDK {
    /** Return code of an algorithm or mode this stand-in does not have. */
    public static final int UNSUPPORTED = -4200;
    /** Return code of a key or data the cipher refuses. */
    public static final int CRYPTO_ERROR = -4201;

    private DsappSDK() {
    }

    /**
     * Runs algorithm 3 (AES) in mode 3 (counter mode, where encrypting and decrypting are one
     * transform) over data; a null iv is all zeros.
     */
    public static CryptoResult crypt(byte algorithm, byte mode, byte[] key, byte[] iv, byte[] data) {
        if (algorithm != 3 || mode != 3) {
            return new CryptoResult(UNSUPPORTED, null);
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"),
                    new IvParameterSpec(iv == null ? new byte[16] : iv));
            return new CryptoResult(0, cipher.doFinal(data));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return new CryptoResult(CRYPTO_ERROR, null);
        }
    }

    /**
     * Activates from activation data (fad) and its activation code, bound to the device's
     * fingerprint and key; the third and fourth values are not used by the app (null).
     */
    public static DsappResponse activate(String fad, String code, String unusedA, String unusedB,
            String pin, String fingerprint, String deviceKey) {
        return DsappRequest.activate(fad, code, fingerprint + deviceKey, pin, null);
    }
}
