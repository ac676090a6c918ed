/*
 * Passes camera frames to ScannerLibrary's decoders and finishes Cronto decoding in Java. QR
 * frames are decoded in one native call. Cronto frames are first predecoded; DecodeCrontoImage
 * then decrypts the processed bytes, strips their length prefix and returns them as upper-case
 * hex. Any failure along the Cronto path yields null.
 */
package com.cyvevex.digipass.sdk.utils.qrcodescanner;

import strings.StringTable;

import scannerlib.ScannerLibrary;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class QRCodeScannerSDKJNIWrapper {
	
	// JNI methods: the native library is stood in for by scannerlib.ScannerLibrary (stubs/)
	public static String DecodeQRImage(byte[] image, int width, int height) { return ScannerLibrary.decodeQRImage(image, width, height); }
	public static QRCodeScannerSDKJNIResult PredecodeCrontoImage(byte[] image, int width, int height) { return ScannerLibrary.predecodeCrontoImage(image, width, height); }
	
	// Java methods
	private static byte[] decrypt(byte[] input, byte[] key, byte[] IV) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

		// The key spec covers the whole key array, so the array length sets the key size. The
		// algorithm and transformation names come from the string table, and any failure is thrown
		// to the caller.
		int keySize = key.length;

		SecretKeySpec skeySpec = new SecretKeySpec(key, 0, keySize, StringTable.get(4511));

		IvParameterSpec iv = new IvParameterSpec(IV);

		Cipher cipher = Cipher.getInstance(StringTable.get(4512));
		cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);
		
		return cipher.doFinal(input);
	}
	/**
	 * A point count of 0x19 means a one-byte length prefix, and any other count a two-byte
	 * big-endian prefix. For example, [03, A, B, C, D] with 0x19 gives [A, B, C]; with another
	 * count, prefix 01 02 means 258 bytes starting at index 2. An empty array throws, which
	 * DecodeCrontoImage turns into null.
	 */
	static byte[] unwrapLengthPrefixed(byte[] array, int pointCount) {
		
		int from = 0, to;
		
		if (pointCount == 0x19) {
			// 1-byte length size
			from += 1;
			to = (array[0] & 0xFF) + from;
			
		} else {
			// 2-byte length size
			from += 2;
			to = (((array[0] & 0xFF) << 8) + (array[1] & 0xFF)) + from;
		}
		
		return Arrays.copyOfRange(array, from, to);
	}
	/**
	 * Masking with 0xFF makes negative bytes read as 0 to 255, so -1 gives FF. A single-digit
	 * result such as 0x0A, which gives A, gets table entry 4510 prepended.
	 */
	static String bytesToHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			StringBuilder low = new StringBuilder(Integer.toHexString(b & 0xFF).toUpperCase());
			if (low.length() % 2 == 1) {
				low.insert(0, StringTable.get(4510));
			}
			sb.append(low);
		}
		return sb.toString().toUpperCase();
	}
	public static String DecodeCrontoImage(byte[] predecodedImage, int width, int height) {	

		byte[] keyInput = new byte[16];
		byte[] cipherIV = new byte[16];

		// A null predecode result skips decryption and returns null. A failure in decryption,
		// unwrapping or hex conversion is caught below with the same result.
		QRCodeScannerSDKJNIResult result = PredecodeCrontoImage(predecodedImage, width, height);

		if (result != null) {

			try {
				byte[] encrypted = result.getProcessedCrontoImage();
				int pointCount = result.getCodePoints();
				
				return QRCodeScannerSDKJNIWrapper.bytesToHex(QRCodeScannerSDKJNIWrapper.unwrapLengthPrefixed(QRCodeScannerSDKJNIWrapper.decrypt(encrypted, keyInput, cipherIV), pointCount));
				
			} catch (Exception e) {
				// ensure that null will be returned
			}
		}
		
		return null;
	}
}
