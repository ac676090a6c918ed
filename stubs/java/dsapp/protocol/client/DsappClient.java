/*
 * Stand-in for the DSAPP client (vendor library, not served by any registry), written
 * from the activation code's calls. The client and the server agree on a session key by ECDH over
 * P-256: SHA-256 of the shared secret, the protocol version, the client nonce and the
 * registration code. What the server sends sealed is hex of IV (16 bytes) and AES-CTR cipher text
 * under the key's first half, with a tag: HMAC-SHA256 under its second half over IV and cipher
 * text, first 16 bytes. Failures throw DSAPPException: BAD_INPUT, or CHECK_VALUE for a tag that
 * does not match. The server side (the stand-in server) seals with seal and sessionKey.
 */
package dsapp.protocol.client;

import com.cyvevex.digipass.sdk.utils.utilities.HexUtils;
import com.cyvevex.dsapp.client.exceptions.DSAPPException;

import dsapp.protocol.client.session.SessionKeys;
import dsapp.protocol.client.session.SessionCredentials;
import dsapp.protocol.client.requests.DsappRequest;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class DsappClient {
    public static final int BAD_INPUT = DsappRequest.BAD_DATA;
    public static final int CHECK_VALUE = DsappRequest.CHECK_VALUE;

    private DsappClient() {
    }

    /** Credentials for the DSAPP protocol. */
    public static SessionCredentials dsappCredentials(String activationData) throws DSAPPException {
        return credentials(activationData, (byte) 2);
    }

    /** Credentials for the earlier protocol. */
    public static SessionCredentials legacyCredentials(String activationData) throws DSAPPException {
        return credentials(activationData, (byte) 1);
    }

    /** The activation step: opens the activation data that the server sealed (stepCode). */
    public static dsapp.protocol.client.session.ActivationStep activationStep(PrivateKey key, byte[] activationData, String stepCode,
            String encryptedServerNonce, String hostPrint, String regCode, byte version,
            String clientNonce) throws DSAPPException {
        byte[] session = sessionKey(key, hostPrint, version, clientNonce, regCode);
        byte[] sealed = DsappRequest.fromHex(stepCode);
        if (sealed == null || sealed.length < 32) {
            throw new DSAPPException(BAD_INPUT);
        }
        int end = sealed.length - 16;
        byte[] opened = open(HexUtils.toHex(Arrays.copyOf(sealed, end)), session,
                HexUtils.toHex(Arrays.copyOfRange(sealed, end, sealed.length)));
        String erc = HexUtils.toHex(Arrays.copyOf(mac(session, opened), 8));
        return new dsapp.protocol.client.session.ActivationStep(HexUtils.toHex(Arrays.copyOf(sealed, 16)),
                encryptedServerNonce, erc, HexUtils.toHex(opened));
    }

    /** The session keys of the last step of the exchange. */
    public static SessionKeys sessionKeys(PrivateKey key, byte[] activationData, String clientNonce, String hostPrint,
            byte version, String regCode) throws DSAPPException {
        return new SessionKeys(sessionKey(key, hostPrint, version, clientNonce, regCode));
    }

    /** Opens a sealed text (gc) with its tag (ka). */
    public static byte[] open(String sealed, byte[] sessionKey, String tag) throws DSAPPException {
        byte[] bytes = DsappRequest.fromHex(sealed);
        byte[] expected = DsappRequest.fromHex(tag);
        if (bytes == null || bytes.length < 16 || expected == null || sessionKey == null) {
            throw new DSAPPException(BAD_INPUT);
        }
        if (!MessageDigest.isEqual(Arrays.copyOf(mac(sessionKey, bytes), 16), expected)) {
            throw new DSAPPException(CHECK_VALUE);
        }
        return ctr(sessionKey, Arrays.copyOf(bytes, 16), Arrays.copyOfRange(bytes, 16, bytes.length));
    }

    /** Seals a text: hex of IV and cipher text, and the tag; the server's side of open. */
    public static String[] seal(byte[] sessionKey, byte[] plain) throws DSAPPException {
        byte[] iv = HexUtils.random(16).getData();
        byte[] bytes = DsappRequest.concat(iv, ctr(sessionKey, iv, plain));
        return new String[] {HexUtils.toHex(bytes),
                HexUtils.toHex(Arrays.copyOf(mac(sessionKey, bytes), 16))};
    }

    /** The shared session key, from one side's private key and the other side's public key. */
    public static byte[] sessionKey(PrivateKey own, String peerPublicKey, byte version,
            String clientNonce, String regCode) throws DSAPPException {
        byte[] encoded = DsappRequest.fromHex(peerPublicKey);
        if (own == null || encoded == null) {
            throw new DSAPPException(BAD_INPUT);
        }
        try {
            PublicKey peer = KeyFactory.getInstance("EC").generatePublic(new X509EncodedKeySpec(encoded));
            KeyAgreement agreement = KeyAgreement.getInstance("ECDH");
            agreement.init(own);
            agreement.doPhase(peer, true);
            return MessageDigest.getInstance("SHA-256").digest(DsappRequest.concat(
                    agreement.generateSecret(), new byte[] {version}, utf8(clientNonce), utf8(regCode)));
        } catch (GeneralSecurityException e) {
            throw new DSAPPException(BAD_INPUT, e);
        }
    }

    /** A new P-256 key pair, for either side. */
    public static KeyPair keyPair() throws DSAPPException {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
            generator.initialize(new ECGenParameterSpec("secp256r1"));
            return generator.generateKeyPair();
        } catch (GeneralSecurityException e) {
            throw new DSAPPException(BAD_INPUT, e);
        }
    }

    private static SessionCredentials credentials(String activationData, byte version) throws DSAPPException {
        byte[] data = DsappRequest.fromHex(activationData);
        byte[] serial = data == null ? null : DsappRequest.record(data, 0x01);
        if (serial == null) {
            throw new DSAPPException(BAD_INPUT);
        }
        KeyPair pair = keyPair();
        return new SessionCredentials(pair.getPrivate(), new String(serial, StandardCharsets.US_ASCII), version,
                data, HexUtils.toHex(pair.getPublic().getEncoded()));
    }

    private static byte[] ctr(byte[] sessionKey, byte[] iv, byte[] data) throws DSAPPException {
        try {
            Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(sessionKey, 0, 16, "AES"),
                    new IvParameterSpec(iv));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new DSAPPException(BAD_INPUT, e);
        }
    }

    private static byte[] mac(byte[] sessionKey, byte[] data) throws DSAPPException {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(sessionKey, 16, 16, "HmacSHA256"));
            return mac.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new DSAPPException(BAD_INPUT, e);
        }
    }

    private static byte[] utf8(String text) {
        return text == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_8);
    }
}
