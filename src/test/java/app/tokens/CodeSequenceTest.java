/*
 * Checks how CodeElement, CodeSequence and CodePair render to text and parse, and which error code
 * each bad input gives.
 */
package app.tokens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.cyvevex.message.exception.SecureMessagingSDKException;

import java.util.Collections;
import java.util.List;

import org.junit.Test;

/**
 * The token texts are hidden strings, here their stand-in placeholders ("s" + number): the
 * allowed characters are those of "s460", the sequence category prefix "s628", the unsealed
 * prefix "s462", the kind prefix "s458", the pair separator "s419".
 */
public class CodeSequenceTest {

    private interface Call {
        /**
         * Unlike Runnable, this may throw the checked exception, so constructors and parse can be
         * called inside the lambdas.
         */
        void run() throws SecureMessagingSDKException;
    }

    private static int codeOf(Call call) {
        return assertThrows(SecureMessagingSDKException.class, call::run).getErrorCode();
    }

    @Test
    public void sequenceWritesItsCategoryOnceThenEachElement() throws SecureMessagingSDKException {
        CodeElement element = new CodeElement("s4", false, false, false, 'B', 'C', 1);
        CodeSequence sequence = new CodeSequence(List.of(element), 'L', 1);
        assertEquals('L', sequence.getCategory());
        // The order is the category prefix, 'L', the unsealed prefix, then the element as its kind
        // prefix, 'B' and its text "s4".
        assertEquals("s628Ls462s458Bs4", sequence.toString());
        // A pair is its first element's text, the separator, then the whole sequence text.
        assertEquals("s458Bs4s419s628Ls462s458Bs4", new CodePair(new CodeElement("s4", 'B'), sequence).toString());
    }

    @Test
    public void parsedElementKeepsItsText() throws SecureMessagingSDKException {
        CodeElement element = CodeElement.parse("s46", 1);
        assertEquals("s46", element.getRaw());
        // The parsed text has no kind prefix, so the kind is a space.
        assertEquals(' ', element.getKind());
    }

    @Test
    public void badInputGivesItsCode() {
        assertEquals(-4840, codeOf(() -> new CodeElement("s4", 'X')));
        assertEquals(-4839, codeOf(() -> new CodeElement("s4", false, false, false, 'B', 'X')));
        // 'x' is not among the allowed characters, so parsing fails with -4841, as it also does
        // for empty text.
        assertEquals(-4841, codeOf(() -> CodeElement.parse("s4x", 1)));
        assertEquals(-4864, codeOf(() -> new CodeSequence(Collections.emptyList(), 'L', 1)));
        // An element with empty text is accepted by the element constructor but refused by the
        // sequence.
        assertEquals(-4865, codeOf(() -> new CodeSequence(List.of(new CodeElement("", 'B')), 'L', 1)));
        assertEquals(-4841, codeOf(() -> CodeSequence.parse("", 1)));
        // A text in which no element starts.
        assertEquals(-4864, codeOf(() -> CodeSequence.parse("s4", 1)));
    }
}
