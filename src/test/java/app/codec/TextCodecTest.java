package app.codec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.cyvevex.message.exception.SecureMessagingSDKException;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * The escape texts are hidden strings, here their stand-in placeholders ("s" + number): the
 * pass-through set is "s4235", the hex-escape prefix "s4236".
 */
public class TextCodecTest {

    private static int codeOf(Runnable call) {
        return assertThrows(SecureMessagingSDKException.class, call::run).getErrorCode();
    }

    @Test
    public void passThroughTextMakesTheRoundTrip() {
        TextCodec codec = CodecFactory.forVersion(1);
        assertEquals("s4235", codec.encode("s4235"));
        assertEquals("s4235", codec.decode(codec.encode("s4235")));
        assertEquals("s4234", codec.encode(null));
    }

    @Test
    public void otherCharactersAreHexEscapedInTheCharset() {
        TextCodec codec = new TextCodec(new ExtendedCharTable(), "UTF-8") {
        };
        assertEquals("ss4236C3A9", codec.encode("s\u00e9"));
    }

    @Test
    public void refusedCharactersAndFailuresGiveTheirCodes() {
        TextCodec extended = CodecFactory.forVersion(CodecFactory.getCurrentVersion());
        // Above 255, and a reserved byte.
        assertEquals(-4861, codeOf(() -> extended.encode("\u0100")));
        assertEquals(-4861, codeOf(() -> extended.encode("\n")));
        // A character whose first byte is an extended key.
        TextCodec clashing = new TextCodec(new CharTable() {
            protected Map<Byte, String> createExtendedCharMap() {
                return Collections.singletonMap((byte) 0xC3, "\u0100");
            }

            protected List<Byte> createReservedBytes() {
                return Collections.emptyList();
            }

            protected Map<Byte, String> createBasicCharMap() {
                return Collections.emptyMap();
            }
        }, "UTF-8") {
        };
        assertEquals(-4861, codeOf(() -> clashing.encode("\u00e9")));
        // Any other failure: the default codec's charset is a placeholder no charset answers to.
        assertEquals(-4800, codeOf(() -> CodecFactory.forVersion(1).encode("x")));
        assertEquals(-4800, codeOf(() -> extended.decode(null)));
    }
}
