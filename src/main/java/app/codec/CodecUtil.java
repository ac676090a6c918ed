/*
 * Static string and byte helpers that share no state. decodeTriplets turns each group of four hex
 * digits into three characters taken from a string-table alphabet. bytesToString decodes bytes
 * with a charset named in the string table, and splitString cuts text on a literal separator.
 * toHex, fromHex, isHex and isEmpty convert and test hex text.
 */
package app.codec;

import strings.StringTable;

import com.cyvevex.message.exception.SecureMessagingSDKException;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class CodecUtil {
	/**
	 * Each group of four hex digits holds three base-40 indices into a
	 * character table; every group yields three characters.
	 */
	public static String decodeTriplets(final String pString) throws SecureMessagingSDKException {
		int lLength = pString.length();
		if (lLength % 4 != 0) {
			throw new SecureMessagingSDKException(-4841);
		}
		final int lTripletCount = lLength / 4;
		StringBuilder lDecoded = new StringBuilder();
		for (int i = 0; i < lTripletCount; i++) {
			// Each group is read as one number and split into base-40 digits, lowest first. For
			// example, 0x0640 = 1600 gives 0, then 1600/40 = 40 gives 0, then 40/40 = 1, so the
			// output is alphabet[1], alphabet[0], alphabet[0]. A group that is not hex makes
			// parseInt throw NumberFormatException.
			int lInt = Integer.parseInt(pString.substring(i * 4, (i + 1) * 4),16);
			int lTransitInt = lInt % 40;
			lInt = (lInt - lTransitInt)/ 40;
			int lTransitInt2 = lInt % 40;
			lInt = (lInt - lTransitInt2)/ 40;
			// Only the top digit can reach 40, which happens for groups from 0xFA00 (64000)
			// upward.
			if (lTransitInt >= 40 || lTransitInt2 >= 40 || lInt >= 40) {
				throw new SecureMessagingSDKException(-4841);
			}
			// Indices go up to 39, so the alphabet string needs at least 40 characters.
			String lChars = StringTable.get(4244);
			lDecoded.append(new char[] {lChars.charAt(lInt), lChars.charAt(lTransitInt2),
					lChars.charAt(lTransitInt)});
		}
		return lDecoded.toString();
	}

	public static String bytesToString(final byte... pBytes) throws UnsupportedEncodingException {
		return new String(pBytes, StringTable.get(4245));
	}

	public static String[] splitString(final String pStringToSplit, final String pSegment) {
		if (pStringToSplit == null) {
			return null;
		}
		int index = pStringToSplit.indexOf(pSegment);
		if (index == -1) {
			return new String[] { pStringToSplit };
		}
		List<String> list = new ArrayList<String>();
		String nextstr = pStringToSplit;
		while (true) {
			// The scan moves past the whole separator at each match. Empty pieces between adjacent
			// separators are kept, so "a,,b" split on "," gives "a", "", "b".
			list.add(nextstr.substring(0, index));
			if (nextstr.length() > index + pSegment.length()) {
				nextstr = nextstr.substring(index + pSegment.length());
			} else {
				nextstr = StringTable.get(4246);
			}
			index = nextstr.indexOf(pSegment);
			if (index == -1) {
				if (!isEmpty(nextstr)) {
					list.add(nextstr);
				}
				break;
			}
		}
		String[] strArray = new String[list.size()];
		list.toArray(strArray);
		return strArray;
	}

	public static String toHex(byte[] buf) {
		if (buf == null)
			return null;
		StringBuffer result = new StringBuffer();
		for (int i = 0; i < buf.length; i++) {
			// Masking with 0xFF maps a negative byte to 0..255, and a single digit gets a leading
			// zero: -1 gives FF and 10 gives 0A.
			int intVal = buf[i] & 0xFF;
			String temp = Integer.toHexString(intVal);
			if (temp.length() == 1) {
				result.append('0');
			}
			result.append(temp);
		}
		return result.toString().toUpperCase();
	}

	public static boolean isEmpty(String pValue) {
		return pValue == null || pValue.length() == 0;
	}

	public static boolean isHex(final String pString) {
		// A null or empty string counts as hex.
		if (isEmpty(pString)) {
			return true;
		}
		for (int i = 0; i < pString.length(); i++) {
			char aChar = pString.charAt(i);
			if ((aChar < '0' || aChar > '9') && (aChar < 'A' || aChar > 'F') && (aChar < 'a' || aChar > 'f')) {
				return false;
			}
		}
		return true;
	}

	public static byte[] fromHex(final String pString) {
		if (pString == null) {
			return null;
		}
		// An odd trailing character is dropped and digits are not validated, so "A1F" yields the
		// single byte 0xA1.
		byte[] result = new byte[pString.length() / 2];
		for (int i = 0; i < pString.length() / 2; i++) {
			result[i] = (byte) ((hexDigitValue(pString.charAt(2 * i)) << 4) + hexDigitValue(pString.charAt(2 * i + 1)));
		}
		return result;
	}

    private static byte hexDigitValue(final char pChar) {
        // There is no range check. Anything below 'A' is read as a decimal digit, 'A' up to before
        // 'a' as an uppercase letter, and the rest as lowercase. For example, "7F" gives (7 << 4)
        // + 15 = 127.
        return (byte) (pChar < 'a' ? (pChar < 'A' ? pChar - '0' : pChar - 'A' + 10) : pChar - 'a' + 10);
    }
}
