/*
 * Supplies a character table as three collections. There is a map from single escape bytes to the
 * strings they stand for, a list of bytes that may never be escaped, and a smaller basic
 * byte-to-string map filled from the string table. Every factory method builds a fresh collection
 * per call and the class keeps no fields. In TextCodec, a table's extended map is searched before
 * its basic map when escaping a character. An escaped byte that is an extended key decodes to that
 * key's string, and a reserved byte makes both encoding and decoding fail.
 */
package app.codec;

import strings.StringTable;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Character table with an extended character map.
 */
public final class ExtendedCharTable extends CharTable {

    /**
     * Builds the map of extended characters.
     *
     * @return the map of extended characters.
     */
	@Override
    protected final Map<Byte, String> createExtendedCharMap() {
        // HashMap iteration does not follow the order of the puts below. TextCodec.findEscape
        // returns the first key in keySet() whose value matches, so if two keys ever shared a
        // string, which key is emitted would depend on that order.
        final Map<Byte, String> lEncodedCharacters = new HashMap<Byte, String>();
		// Every value comes from CodecUtil.bytesToString with one charset named in the string
		// table. If that charset is unsupported, the very first put throws, and the method returns
		// an empty map instead of failing.
		try {
			// Keys in the low range skip 0x00, 0x0A and 0x0D, which createReservedBytes lists. No
			// reserved byte, including 0x3B, 0x60, 0x7E and 0x7F, is given an extended meaning
			// anywhere in this map.
			lEncodedCharacters.put((byte) 0x01, CodecUtil.bytesToString((byte) 0xC4, (byte) 0x80));
			lEncodedCharacters.put((byte) 0x02, CodecUtil.bytesToString((byte) 0xC4, (byte) 0x81));
			lEncodedCharacters.put((byte) 0x03, CodecUtil.bytesToString((byte) 0xC4, (byte) 0x84));
			lEncodedCharacters.put((byte) 0x04, CodecUtil.bytesToString((byte) 0xC4, (byte) 0x85));
			lEncodedCharacters.put((byte) 0x05, CodecUtil.bytesToString((byte) 0xC4, (byte) 0x86));
			lEncodedCharacters.put((byte) 0x06, CodecUtil.bytesToString((byte) 0xC4, (byte) 0x87));
			lEncodedCharacters.put((byte) 0x07, CodecUtil.bytesToString((byte) 0xC4, (byte) 0x8C));
			lEncodedCharacters.put((byte) 0x08, CodecUtil.bytesToString((byte) 0xC4, (byte) 0x8D));
			lEncodedCharacters.put((byte) 0x09, CodecUtil.bytesToString((byte) 0xC4, (byte) 0x8E));
			lEncodedCharacters.put((byte) 0x0B, CodecUtil.bytesToString((byte) 0xC4, (byte) 0x8F));
			lEncodedCharacters.put((byte) 0x0C, CodecUtil.bytesToString((byte) 0xC4, (byte) 0x92));
			lEncodedCharacters.put((byte) 0x0E, CodecUtil.bytesToString((byte) 0xC4, (byte) 0x93));
			lEncodedCharacters.put((byte) 0x0F, CodecUtil.bytesToString((byte) 0xC4, (byte) 0x96));
			lEncodedCharacters.put((byte) 0x10, CodecUtil.bytesToString((byte) 0xC4, (byte) 0x97));
			lEncodedCharacters.put((byte) 0x11, CodecUtil.bytesToString((byte) 0xC4, (byte) 0x98));
			lEncodedCharacters.put((byte) 0x12, CodecUtil.bytesToString((byte) 0xC4, (byte) 0x99));
			lEncodedCharacters.put((byte) 0x13, CodecUtil.bytesToString((byte) 0xC4, (byte) 0x9A));
			lEncodedCharacters.put((byte) 0x14, CodecUtil.bytesToString((byte) 0xC4, (byte) 0x9B));
			lEncodedCharacters.put((byte) 0x15, CodecUtil.bytesToString((byte) 0xC4, (byte) 0xA2));
			lEncodedCharacters.put((byte) 0x16, CodecUtil.bytesToString((byte) 0xC4, (byte) 0xA3));
			lEncodedCharacters.put((byte) 0x17, CodecUtil.bytesToString((byte) 0xC4, (byte) 0xAA));
			lEncodedCharacters.put((byte) 0x18, CodecUtil.bytesToString((byte) 0xC4, (byte) 0xAB));
			lEncodedCharacters.put((byte) 0x19, CodecUtil.bytesToString((byte) 0xC4, (byte) 0xAE));
			lEncodedCharacters.put((byte) 0x1A, CodecUtil.bytesToString((byte) 0xC4, (byte) 0xAF));
			lEncodedCharacters.put((byte) 0x1B, CodecUtil.bytesToString((byte) 0xC4, (byte) 0xB6));
			lEncodedCharacters.put((byte) 0x1C, CodecUtil.bytesToString((byte) 0xC4, (byte) 0xB7));
			lEncodedCharacters.put((byte) 0x1D, CodecUtil.bytesToString((byte) 0xC4, (byte) 0xB9));
			lEncodedCharacters.put((byte) 0x1E, CodecUtil.bytesToString((byte) 0xC4, (byte) 0xBA));
			lEncodedCharacters.put((byte) 0x1F, CodecUtil.bytesToString((byte) 0xC4, (byte) 0xBB));
			// Between 0x20 and 0x7F only 0x22, the run 0x5B to 0x5E, and 0x7C are remapped; every
			// other byte there has no entry.
			lEncodedCharacters.put((byte) 0x22, CodecUtil.bytesToString((byte) 0xC3, (byte) 0xA7));
			lEncodedCharacters.put((byte) 0x5B, CodecUtil.bytesToString((byte) 0xC5, (byte) 0x90));
			lEncodedCharacters.put((byte) 0x5C, CodecUtil.bytesToString((byte) 0xC5, (byte) 0x91));
			lEncodedCharacters.put((byte) 0x5D, CodecUtil.bytesToString((byte) 0xC5, (byte) 0xB0));
			lEncodedCharacters.put((byte) 0x5E, CodecUtil.bytesToString((byte) 0xC5, (byte) 0xB1));
			lEncodedCharacters.put((byte) 0x7C, CodecUtil.bytesToString((byte) 0xC3, (byte) 0xAE));
			// Keys 0x80 to 0x83, and 0xA4 further down, take three-byte sequences; every other
			// value is built from two bytes.
			lEncodedCharacters.put((byte) 0x80, CodecUtil.bytesToString((byte) 0xE2, (byte) 0x96, (byte) 0xB6));
			lEncodedCharacters.put((byte) 0x81, CodecUtil.bytesToString((byte) 0xE2, (byte) 0x96, (byte) 0xB2));
			lEncodedCharacters.put((byte) 0x82, CodecUtil.bytesToString((byte) 0xE2, (byte) 0x97, (byte) 0x80));
			lEncodedCharacters.put((byte) 0x83, CodecUtil.bytesToString((byte) 0xE2, (byte) 0x96, (byte) 0xBC));
			lEncodedCharacters.put((byte) 0x84, CodecUtil.bytesToString((byte) 0xC4, (byte) 0xBC));
			lEncodedCharacters.put((byte) 0x85, CodecUtil.bytesToString((byte) 0xC4, (byte) 0xBD));
			lEncodedCharacters.put((byte) 0x86, CodecUtil.bytesToString((byte) 0xC4, (byte) 0xBE));
			// The loop fills the eight keys 0x87 to 0x8E, each with lead byte 0xC5 and a second
			// byte that rises in step from 0x81. The counter i only counts passes: i = 7 writes
			// key 0x87 with 0x81, and i = 14 writes key 0x8E with 0x88. Both counters stay within
			// signed byte range (-121 to -114), so nothing wraps.
			byte lDecomposedChar1 = (byte) 0x87;
			byte lDecomposedChar2 = (byte) 0x81;
			for (int i = 7; i <= 14; i++, lDecomposedChar1++, lDecomposedChar2++) {
				lEncodedCharacters.put(lDecomposedChar1, CodecUtil.bytesToString((byte) 0xC5, lDecomposedChar2));
			}
			// Explicit entries resume right after the last loop key. A put for a key in 0x87 to
			// 0x8E placed after the loop would replace the loop's value.
			lEncodedCharacters.put((byte) 0x8F, CodecUtil.bytesToString((byte) 0xC5, (byte) 0x94));
			lEncodedCharacters.put((byte) 0x90, CodecUtil.bytesToString((byte) 0xC5, (byte) 0x95));
			lEncodedCharacters.put((byte) 0x91, CodecUtil.bytesToString((byte) 0xC5, (byte) 0x98));
			lEncodedCharacters.put((byte) 0x92, CodecUtil.bytesToString((byte) 0xC5, (byte) 0x99));
			lEncodedCharacters.put((byte) 0x93, CodecUtil.bytesToString((byte) 0xC5, (byte) 0x9A));
			lEncodedCharacters.put((byte) 0x94, CodecUtil.bytesToString((byte) 0xC5, (byte) 0x9B));
			lEncodedCharacters.put((byte) 0x95, CodecUtil.bytesToString((byte) 0xC5, (byte) 0xA4));
			lEncodedCharacters.put((byte) 0x96, CodecUtil.bytesToString((byte) 0xC5, (byte) 0xA5));
			lEncodedCharacters.put((byte) 0x97, CodecUtil.bytesToString((byte) 0xC5, (byte) 0xAA));
			lEncodedCharacters.put((byte) 0x98, CodecUtil.bytesToString((byte) 0xC5, (byte) 0xAB));
			lEncodedCharacters.put((byte) 0x99, CodecUtil.bytesToString((byte) 0xC5, (byte) 0xAE));
			lEncodedCharacters.put((byte) 0x9A, CodecUtil.bytesToString((byte) 0xC5, (byte) 0xAF));
			lEncodedCharacters.put((byte) 0x9B, CodecUtil.bytesToString((byte) 0xC5, (byte) 0xB2));
			lEncodedCharacters.put((byte) 0x9C, CodecUtil.bytesToString((byte) 0xC5, (byte) 0xB3));
			lEncodedCharacters.put((byte) 0x9D, CodecUtil.bytesToString((byte) 0xC5, (byte) 0xB8));
			lEncodedCharacters.put((byte) 0x9E, CodecUtil.bytesToString((byte) 0xC5, (byte) 0xB9));
			lEncodedCharacters.put((byte) 0x9F, CodecUtil.bytesToString((byte) 0xC5, (byte) 0xBA));
			lEncodedCharacters.put((byte) 0xA0, CodecUtil.bytesToString((byte) 0xC5, (byte) 0xBB));
			lEncodedCharacters.put((byte) 0xA1, CodecUtil.bytesToString((byte) 0xC5, (byte) 0xBC));
			// From here keys have gaps, for example 0xA3, 0xA5, 0xC1 and 0xC4. TextCodec.decode
			// turns such an escaped byte into text with the codec's own charset instead.
			lEncodedCharacters.put((byte) 0xA2, CodecUtil.bytesToString((byte) 0xD0, (byte) 0x91));
			lEncodedCharacters.put((byte) 0xA4, CodecUtil.bytesToString((byte) 0xE2, (byte) 0x82, (byte) 0xAC));
			lEncodedCharacters.put((byte) 0xA6, CodecUtil.bytesToString((byte) 0xC5, (byte) 0xA0));
			lEncodedCharacters.put((byte) 0xA7, CodecUtil.bytesToString((byte) 0xD0, (byte) 0x93));
			lEncodedCharacters.put((byte) 0xA8, CodecUtil.bytesToString((byte) 0xC5, (byte) 0xA1));
			lEncodedCharacters.put((byte) 0xA9, CodecUtil.bytesToString((byte) 0xD0, (byte) 0x94));
			lEncodedCharacters.put((byte) 0xAA, CodecUtil.bytesToString((byte) 0xD0, (byte) 0x96));
			lEncodedCharacters.put((byte) 0xAB, CodecUtil.bytesToString((byte) 0xD0, (byte) 0x97));
			lEncodedCharacters.put((byte) 0xAC, CodecUtil.bytesToString((byte) 0xD0, (byte) 0x98));
			lEncodedCharacters.put((byte) 0xAD, CodecUtil.bytesToString((byte) 0xD0, (byte) 0x99));
			lEncodedCharacters.put((byte) 0xAE, CodecUtil.bytesToString((byte) 0xD0, (byte) 0x9B));
			lEncodedCharacters.put((byte) 0xAF, CodecUtil.bytesToString((byte) 0xD0, (byte) 0x9F));
			lEncodedCharacters.put((byte) 0xB0, CodecUtil.bytesToString((byte) 0xD0, (byte) 0xA3));
			lEncodedCharacters.put((byte) 0xB1, CodecUtil.bytesToString((byte) 0xD0, (byte) 0xA4));
			lEncodedCharacters.put((byte) 0xB2, CodecUtil.bytesToString((byte) 0xD0, (byte) 0xA6));
			lEncodedCharacters.put((byte) 0xB3, CodecUtil.bytesToString((byte) 0xD0, (byte) 0xA7));
			lEncodedCharacters.put((byte) 0xB4, CodecUtil.bytesToString((byte) 0xC5, (byte) 0xBD));
			lEncodedCharacters.put((byte) 0xB5, CodecUtil.bytesToString((byte) 0xD0, (byte) 0xA8));
			lEncodedCharacters.put((byte) 0xB6, CodecUtil.bytesToString((byte) 0xD0, (byte) 0xA9));
			lEncodedCharacters.put((byte) 0xB7, CodecUtil.bytesToString((byte) 0xD0, (byte) 0xAD));
			lEncodedCharacters.put((byte) 0xB8, CodecUtil.bytesToString((byte) 0xC5, (byte) 0xBE));
			lEncodedCharacters.put((byte) 0xB9, CodecUtil.bytesToString((byte) 0xD0, (byte) 0xAE));
			lEncodedCharacters.put((byte) 0xBA, CodecUtil.bytesToString((byte) 0xD0, (byte) 0xAF));
			lEncodedCharacters.put((byte) 0xBB, CodecUtil.bytesToString((byte) 0xD0, (byte) 0xB1));
			lEncodedCharacters.put((byte) 0xBC, CodecUtil.bytesToString((byte) 0xD0, (byte) 0xB2));
			lEncodedCharacters.put((byte) 0xBD, CodecUtil.bytesToString((byte) 0xD0, (byte) 0xB3));
			lEncodedCharacters.put((byte) 0xBE, CodecUtil.bytesToString((byte) 0xD0, (byte) 0xB4));
			lEncodedCharacters.put((byte) 0xBF, CodecUtil.bytesToString((byte) 0xD0, (byte) 0xB6));
			lEncodedCharacters.put((byte) 0xC0, CodecUtil.bytesToString((byte) 0xD0, (byte) 0xB7));
			lEncodedCharacters.put((byte) 0xC2, CodecUtil.bytesToString((byte) 0xD0, (byte) 0xB8));
			lEncodedCharacters.put((byte) 0xC3, CodecUtil.bytesToString((byte) 0xD0, (byte) 0xB9));
			lEncodedCharacters.put((byte) 0xC5, CodecUtil.bytesToString((byte) 0xC3, (byte) 0x85));
			// 0xC6, and 0xE6 further down, are keys both here and in the basic map.
			// TextCodec.decode reads only the extended map, so for these two bytes the value here
			// is what decoding yields.
			lEncodedCharacters.put((byte) 0xC6, CodecUtil.bytesToString((byte) 0xC3, (byte) 0x86));
			lEncodedCharacters.put((byte) 0xC7, CodecUtil.bytesToString((byte) 0xD0, (byte) 0xBA));
			lEncodedCharacters.put((byte) 0xC8, CodecUtil.bytesToString((byte) 0xD0, (byte) 0xBB));
			lEncodedCharacters.put((byte) 0xCA, CodecUtil.bytesToString((byte) 0xD0, (byte) 0xBC));
			lEncodedCharacters.put((byte) 0xCC, CodecUtil.bytesToString((byte) 0xD0, (byte) 0xBD));
			lEncodedCharacters.put((byte) 0xCF, CodecUtil.bytesToString((byte) 0xD0, (byte) 0xBF));
			lEncodedCharacters.put((byte) 0xD0, CodecUtil.bytesToString((byte) 0xD1, (byte) 0x82));
			lEncodedCharacters.put((byte) 0xD1, CodecUtil.bytesToString((byte) 0xD1, (byte) 0x84));
			lEncodedCharacters.put((byte) 0xD2, CodecUtil.bytesToString((byte) 0xD1, (byte) 0x86));
			lEncodedCharacters.put((byte) 0xD7, CodecUtil.bytesToString((byte) 0xD1, (byte) 0x87));
			lEncodedCharacters.put((byte) 0xD8, CodecUtil.bytesToString((byte) 0xC3, (byte) 0x98));
			lEncodedCharacters.put((byte) 0xD9, CodecUtil.bytesToString((byte) 0xD1, (byte) 0x88));
			lEncodedCharacters.put((byte) 0xDE, CodecUtil.bytesToString((byte) 0xD1, (byte) 0x89));
			lEncodedCharacters.put((byte) 0xE1, CodecUtil.bytesToString((byte) 0xC3, (byte) 0xA1));
			lEncodedCharacters.put((byte) 0xE5, CodecUtil.bytesToString((byte) 0xC3, (byte) 0xA5));
			lEncodedCharacters.put((byte) 0xE6, CodecUtil.bytesToString((byte) 0xC3, (byte) 0xA6));
			lEncodedCharacters.put((byte) 0xE7, CodecUtil.bytesToString((byte) 0xD1, (byte) 0x8A));
			lEncodedCharacters.put((byte) 0xEE, CodecUtil.bytesToString((byte) 0xD1, (byte) 0x8B));
			lEncodedCharacters.put((byte) 0xF0, CodecUtil.bytesToString((byte) 0xD1, (byte) 0x8C));
			lEncodedCharacters.put((byte) 0xF1, CodecUtil.bytesToString((byte) 0xD1, (byte) 0x8D));
			lEncodedCharacters.put((byte) 0xF7, CodecUtil.bytesToString((byte) 0xD1, (byte) 0x8E));
			lEncodedCharacters.put((byte) 0xF8, CodecUtil.bytesToString((byte) 0xC3, (byte) 0xB8));
			lEncodedCharacters.put((byte) 0xFA, CodecUtil.bytesToString((byte) 0xC3, (byte) 0xBA));
			// TextCodec.encode refuses a character whose first charset-encoded byte is a key of
			// this map. Adding a key here therefore also blocks every character whose encoding
			// starts with that byte.
			lEncodedCharacters.put((byte) 0xFE, CodecUtil.bytesToString((byte) 0xD1, (byte) 0x8F));
		} catch (UnsupportedEncodingException e) {
			// The exception is only printed and execution falls through to the return. A failure
			// part way leaves just the entries put before it.
			e.printStackTrace();
		}
        return lEncodedCharacters;
	}

    /**
     * Builds the list of reserved bytes.
     */
	@Override
    protected final List<Byte> createReservedBytes() {
		// Arrays.asList gives a fixed-size list, so add or remove throws
		// UnsupportedOperationException. The literals are boxed to Byte, which contains() compares
		// against. For example, TextCodec.decode rejects an escape whose two hex digits parse to
		// 0x3B, and encode rejects a character whose (byte) cast lands in this list.
		return Arrays.asList(new Byte[]{0x00, 0x0A, 0x0D, 0x3B, 0x60, 0x7e, 0x7f});
    }

    /**
     * Builds the map of basic characters.
     *
     * @return the map of basic characters.
     */
	@Override
    protected final Map<Byte, String> createBasicCharMap() {
		// Builds 26 entries whose strings come from consecutive string-table indices 3445 to 3470,
		// one per key in ascending key order. Most keys lie below 0x80; 0xC6, 0xCB, 0xE6, 0xE8 and
		// 0xEB are the exceptions.
		final Map<Byte, String> lEncodedCharacters = new HashMap<Byte, String>();
		// TextCodec.encode tries the extended map first, so a string that is a value in both maps
		// is escaped with its extended key.
		lEncodedCharacters.put((byte) 0x41, StringTable.get(3445));
		lEncodedCharacters.put((byte) 0x42, StringTable.get(3446));
		lEncodedCharacters.put((byte) 0x43, StringTable.get(3447));
		lEncodedCharacters.put((byte) 0x45, StringTable.get(3448));
		lEncodedCharacters.put((byte) 0x48, StringTable.get(3449));
		lEncodedCharacters.put((byte) 0x4B, StringTable.get(3450));
		lEncodedCharacters.put((byte) 0x4D, StringTable.get(3451));
		lEncodedCharacters.put((byte) 0x4F, StringTable.get(3452));
		lEncodedCharacters.put((byte) 0x50, StringTable.get(3453));
		lEncodedCharacters.put((byte) 0x53, StringTable.get(3454));
		lEncodedCharacters.put((byte) 0x54, StringTable.get(3455));
		lEncodedCharacters.put((byte) 0x58, StringTable.get(3456));
		lEncodedCharacters.put((byte) 0x61, StringTable.get(3457));
		lEncodedCharacters.put((byte) 0x63, StringTable.get(3458));
		lEncodedCharacters.put((byte) 0x65, StringTable.get(3459));
		lEncodedCharacters.put((byte) 0x69, StringTable.get(3460));
		lEncodedCharacters.put((byte) 0x6F, StringTable.get(3461));
		lEncodedCharacters.put((byte) 0x70, StringTable.get(3462));
		lEncodedCharacters.put((byte) 0x73, StringTable.get(3463));
		lEncodedCharacters.put((byte) 0x78, StringTable.get(3464));
		lEncodedCharacters.put((byte) 0x79, StringTable.get(3465));
		lEncodedCharacters.put((byte) 0xC6, StringTable.get(3466));
		lEncodedCharacters.put((byte) 0xCB, StringTable.get(3467));
		lEncodedCharacters.put((byte) 0xE6, StringTable.get(3468));
		lEncodedCharacters.put((byte) 0xE8, StringTable.get(3469));
		lEncodedCharacters.put((byte) 0xEB, StringTable.get(3470));
        // TextCodec.decode never reads this map. An escaped basic key decodes through the extended
        // map when it is a key there too (0xC6, 0xE6), and otherwise through the codec's charset.
        return lEncodedCharacters;
	}
}
