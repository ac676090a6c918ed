package app.tokens;

import strings.StringTable;

import app.codec.CodecUtil;

import com.cyvevex.message.exception.SecureMessagingSDKException;

import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class is responsible for parsing a code sequence String and returning a
 * code sequence.
 *
 */
final class CodeParser {

  /**
   * Pattern whose matches mark where each code element starts.
   */
  private static final Pattern pattern = Pattern.compile(StringTable.get(526));

  /**
   * Parses the supplied code sequence String and returns a code sequence.
   *
   * @param text
   *            the code sequence String
   * @param version
   *            the version of the code sequence.
   * @return the code sequence instance.
   * @throws SecureMessagingSDKException
   *             if error occurs.
   */
  static CodeSequence parse(final String text, final int version) throws SecureMessagingSDKException {

    // Reject a null or empty string
    if (CodecUtil.isEmpty(text)) {
      // Null and empty input fail with the same code as a malformed element.
      throw new SecureMessagingSDKException(-4841);
    }
    // Perform an initial scan of the entire data.
    final Matcher matches = pattern.matcher(text);

    // Collect the start position of each code element.
    final List<Integer> positions = new LinkedList<Integer>();
    while (matches.find()) {
      // Only start positions are kept. Each element runs up to the next start.
      positions.add(matches.start());
    }

    // Create a separate list of code elements
    List<CodeElement> elements = splitElements(text, version, positions);

    // The first element's category becomes the sequence category. The CodeSequence constructor
    // discards categories parsed on later elements, and refuses a text with no element (-4864).
    char category = elements.isEmpty() ? ' ' : elements.get(0).getCategory();
    return new CodeSequence(elements, category, version);

  }

  /**
   * Splits the string into code elements at the given positions.
   *
   * @param text
   *            the code sequence string.
   * @param version
   *            the sequence version.
   * @param positions
   *            the positions of the code elements in the provided string.
   * @return a list of code elements.
   * @throws SecureMessagingSDKException
   *             if error occurs.
   */
  private static List<CodeElement> splitElements(final String text, final int version,
      final List<Integer> positions) throws SecureMessagingSDKException {

    int size = positions.size();
    List<CodeElement> elements = new LinkedList<CodeElement>();
    for (int i = 0; i < size; i++) {
      // The last element runs to the end of the string; every other
      // element ends where the next one starts.
      CodeElement lelement;
      // Example: positions 0, 5 and 9 in a 12-character string give [0,5), [5,9) and [9,12). Text
      // before the first match belongs to no element.
      String cstring = (i == size - 1) ? text.substring(positions.get(i)) : text
          .substring(positions.get(i), positions.get(i + 1));
      lelement = CodeElement.parse(cstring, version);
      elements.add(lelement);
    }

    return elements;
  }

  /**
   * Builds a matcher from the provided String based on the code element
   * pattern.
   *
   * @param text
   *            the code sequence string
   * @return the matcher for the provided string and the code element pattern
   */
  static Matcher matcher(final String text) {
    // Uses the same pattern as parse, so hasMultipleMatches counts the same element starts parse
    // splits on.
    return pattern.matcher(text);
  }
}
