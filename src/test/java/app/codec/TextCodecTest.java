/*
 * Checks the text codecs that CodecFactory gives for version 1 and for the current version: round
 * trips, the two escape forms, and the error codes for refused characters and null input.
 */
package app.codec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.cyvevex.message.exception.SecureMessagingSDKException;

import org.junit.Test;

/**
 * The escape texts are hidden strings, here their stand-in placeholders ("s" + number): the
 * pass-through set is "s4235", the map-escape prefix "s4233" with the key format "s4232", the
 * hex-escape prefix "s4236"; placeholder charsets are UTF-8.
 */
public class TextCodecTest {
    private final TextCodec plain = CodecFactory.forVersion(1);
    private final TextCodec extended = CodecFactory.forVersion(CodecFactory.getCurrentVersion());

    private static int codeOf(Runnable call) {
        // Runs the call, fails the test unless it throws SecureMessagingSDKException, and returns
        // that exception's code.
        return assertThrows(SecureMessagingSDKException.class, call::run).getErrorCode();
    }

    @Test
    public void passThroughTextMakesTheRoundTrip() {
        assertEquals("s4235", plain.decode(plain.encode("s4235")));
        // Null input encodes to a fixed text rather than to null.
        assertEquals("s4234", plain.encode(null));
    }

    @Test
    public void mappedCharactersTakeTheMapEscapeOthersTheHexEscape() {
        // 's' passes through unchanged; 'x' (0x78) is outside the pass-through set, so it becomes
        // the hex-escape prefix followed by 78.
        assertEquals("ss423678", plain.encode("sx"));
        assertEquals("s4233s4232", extended.encode("\u0100"));
    }

    @Test
    public void refusedCharactersAndFailuresGiveTheirCodes() {
        // Unmapped above 255, a reserved byte, and a first byte that is an extended key.
        assertEquals(-4861, codeOf(() -> extended.encode("\u4e00")));
        assertEquals(-4861, codeOf(() -> extended.encode("\n")));
        assertEquals(-4861, codeOf(() -> extended.encode("\u00e9")));
        // Null is an error on decode, unlike null on encode.
        assertEquals(-4800, codeOf(() -> extended.decode(null)));
    }
}
