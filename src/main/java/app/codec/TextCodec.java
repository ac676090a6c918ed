package app.codec;

import strings.StringTable;

import com.cyvevex.message.exception.SecureMessagingSDKException;

import lombok.SneakyThrows;

import java.util.HashMap;
import java.util.Map;

/**
 * Encodes and decodes text with the help of a character table.
 */
public abstract class TextCodec {

	private final CharTable table;
	private String charset;

	/**
	 * This map is shared by every instance. Encode maps keys to values and decode maps values back
	 * to keys, so the values must stay distinct.
	 */
	private static final Map<String, String> replacements = new HashMap<String, String>();
	static {
		replacements.put(StringTable.get(4227), StringTable.get(4228));
		replacements.put(StringTable.get(4229), StringTable.get(4230));
	}

	/**
	 * The default charset comes from table entry 4231.
	 */
	TextCodec(CharTable pTable) {
		this(pTable, StringTable.get(4231));
	}

	TextCodec(CharTable pTable, String pCharset) {
		table = pTable;
		charset = pCharset;
	}

	/**
	 * Returns the encoded value of a given string.
	 *
	 * @param pValue
	 *            the string value.
	 * @return the encoded value of a string.
	 */
	@SneakyThrows
	public final String encode(final String pValue) {
		String lValue;
		if (pValue == null) {
			// A null input is encoded as table entry 4234 rather than failing.
			lValue = StringTable.get(4234);
		} else {
			lValue = pValue;
		}
		StringBuilder lResult = new StringBuilder(lValue.length());

		try {
			for (int i = 0; i < lValue.length(); i++) {
				char lChar = lValue.charAt(i);
				String lCharAsString = String.valueOf(lChar);

				if (StringTable.get(4235).contains(lCharAsString)) {
					/*
					 * Characters of this set are copied unchanged
					 */
					lResult.append(lValue.charAt(i));
					continue;
				}
				String lEncoding;
				// The order sets precedence: the pass-through set, then replacements, the extended
				// map, the basic map, the two rejections, and finally a hex escape. A value found
				// in both maps always gets the extended escape.
				if (replacements.containsKey(lCharAsString)) {
					lEncoding = replacements.get(lCharAsString);

				}
				/*
				 * Encoding characters of the extended character map
				 */
				else if ((lEncoding = findEscape(table.extendedCharMap(), lCharAsString)) != null) {
				}
				else if ((lEncoding = findEscape(table.basicCharMap(), lCharAsString)) != null) {
				} 
				/*
				 * Extended codecs reject characters above 255, and reserved
				 * bytes are always rejected
				 */
				else if (isExtended() && lChar > 255) {
					throw new SecureMessagingSDKException(-4861);
				} else if (table.reservedBytes().contains((byte) lChar)) {
					throw new SecureMessagingSDKException(-4861);
				}
				
				/*
				 * Reject characters whose first byte clashes with the extended
				 * map, hex-encode the others
				 */
				else {
					byte[] lCharBytes = lCharAsString.getBytes(charset);
					// Only the first encoded byte is checked, because an escape starting with an
					// extended key would decode to that map's string instead.
					if (table.extendedCharMap().containsKey(lCharBytes[0]) ) {						
						throw new SecureMessagingSDKException(-4861);
					} else {
						// Each encoded byte becomes one pair of upper-case hex digits, so
						// multi-byte characters give longer escapes.
						lEncoding = new StringBuilder(StringTable.get(4236)).append(CodecUtil.toHex(lCharBytes)).toString();
					}
				}
				lResult.append(lEncoding);
			}
		} catch (SecureMessagingSDKException e) {
			// SDK errors keep their own code, and any other failure is wrapped as -4800.
			throw e;
		} catch (Exception anException) {
			throw new SecureMessagingSDKException(-4800, anException);
		}
		return lResult.toString();
	}

	/**
	 * Returns a decoded string for a specified encoded string.
	 *
	 * @param pEncodedValue
	 *            the encoded string.
	 * @return the decoded string.
	 */
	@SneakyThrows
	public final String decode(final String pEncodedValue) {

		try {
			// A null input fails here and is reported as -4800.
			StringBuilder lResult = new StringBuilder(pEncodedValue.length());
			for (int i = 0; i < pEncodedValue.length(); i++) {
				String lCurrent = String.valueOf(pEncodedValue.charAt(i));

				/*
				 * A marker character followed by two hex digits
				 */
				if (StringTable.get(4237).equals(lCurrent)) {
					// The marker must be followed by at least two more characters.
					if (i + 3 > pEncodedValue.length()) {
						throw new SecureMessagingSDKException(-4841);
					}
					String lSubString = pEncodedValue.substring(i + 1, i + 3);

					if (CodecUtil.isHex(lSubString)) {
						// The byte cast gives negative values from 0x80 upward, which matches how
						// the map keys were stored.
						byte lChar = (byte) Integer.parseInt(lSubString, 16);

						// Reserved bytes are refused in escapes, just as encode refuses them.
						if (table.reservedBytes().contains(lChar)) {
							throw new SecureMessagingSDKException(-4841);
						}

						Map<Byte, String> extCharMap = table.extendedCharMap();

						if (extCharMap.containsKey(lChar)) {
							lResult.append(extCharMap.get(lChar));
						} else {
							byte[] lBytes = { lChar };
							String lString = new String(lBytes, charset);
							lResult.append(lString);
						}
						// Together with the loop increment, this consumes the marker and both
						// digits.
						i += 2;
					} else {
						throw new SecureMessagingSDKException(-4841);
					}
				} else {
					if (replacements.containsValue(lCurrent)) {
						// The containsValue check above ensures this lookup finds a key.
						lCurrent = findReplacement(lCurrent);
					}
					lResult.append(lCurrent);
				}
			}
			return lResult.toString();
		} catch (SecureMessagingSDKException e) {
			throw e;
		} catch (Exception anException) {
			throw new SecureMessagingSDKException(-4800, anException);
		}
	}

	/**
	 * Returns the encoded form of the key that maps to a given value.
	 * 
	 * @param pMap
	 *            the map in which we have to find the key
	 * @param pValue
	 *            the value corresponding to the key we want
	 * @return the encoded key or null if no key corresponds to the value.
	 */
	private static String findEscape(Map<Byte, String> pMap, String pValue) {
		if (pMap == null) {
			return null;
		}

		// The containsValue test avoids the scan when the value is absent. If several keys share
		// the value, HashMap iteration order decides which one is used.
		if (pMap.containsValue(pValue)) {
			for (Byte key : pMap.keySet()) {
				String tempkey = String.format(StringTable.get(4232), key);
				if (pValue.equals(pMap.get(key))) {
					return new StringBuilder(StringTable.get(4233)).append(tempkey).toString();
				}
			}
		}
		return null;
	}

	/**
	 * this function returns the key in the hashmap corresponding to a given
	 * value;
	 * 
	 * @param pValue
	 *            the value corresponding to the key we want
	 * @return the key found or null if no key corresponds to the value.
	 */
	private static String findReplacement(String pValue) {

		for (Map.Entry<String, String> entry : replacements.entrySet()) {
			if (pValue.equals(entry.getValue())) {
				return entry.getKey();
			}
		}
		return null;
	}

	/**
	 * Returns the extended status of the TextCodec
	 * 
	 * @return true if the TextCodec is extended false otherwise.
	 */
	boolean isExtended() {
		// This method is non-final and package-private, so a subclass in this package could
		// override it. Here it makes encode reject every unmapped character above 255.
		return true;
	}
}
