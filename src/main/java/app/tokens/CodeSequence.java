package app.tokens;

import strings.StringTable;

import app.codec.CodecUtil;

import com.cyvevex.message.exception.SecureMessagingSDKException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;

/**
 * This object represents a sequence of code elements identified by their common
 * category.
 *
 */
public class CodeSequence implements CodePair.Token {

  /**
   * Only these categories produce a category prefix; blank writes none.
   */
  private static final List<Character> categoryLetters = Arrays.asList('L', 'C', 'D');

  private final List<CodeElement> elements = new ArrayList<CodeElement>();

  /**
   * Counts element starts without parsing them. Returns true only for two or more.
   */
  public static boolean hasMultipleMatches(String elements) {
    Matcher matches = CodeParser.matcher(elements);
    int count = 0;
    while (matches.find()) {
      count++;
    }
    return count > 1;
  }

  /**
   * Constructor. Builds a sequence from a list of code elements with a common
   * category.
   *
   * NOTE: any category specified in a code element is ignored. The
   * {@code category} parameter is used to create the sequence.
   *
   * @param elements
   *            list of code elements.
   * @param category
   *            the category for all code elements.
   * @param version
   *            the code format version.
   * @throws SecureMessagingSDKException
   *             if the sequence is empty or constructed with an empty code
   *             element.
   */
  public CodeSequence(List<CodeElement> elements, char category, int version) throws SecureMessagingSDKException {
    // Nothing to do if the list is null or empty
    if ((elements == null) || elements.isEmpty())
      throw new SecureMessagingSDKException(-4864);

    // copy each code element to our list.
    for (CodeElement ckElement : elements) {
      // A null or empty raw string fails with -4865.
      if (CodecUtil.isEmpty(ckElement.getRaw()))
        throw new SecureMessagingSDKException(-4865);

      // Each element is rebuilt from its raw string with the sequence's category and version. Its
      // own category is dropped and it is re-encoded. The caller's elements are not changed.
      CodeElement currentElement = new CodeElement(ckElement.getRaw(), ckElement.isSealed(), ckElement.isMarked(),
          ckElement.isExtended(), ckElement.getKind(), category, version);

      this.elements.add(currentElement);
    }
  }

  /**
   * Parses the given string and returns a code sequence..
   *
   * @param text
   *            the code sequence String.
   * @param version
   *            the code format version.
   * @return the code sequence instance.
   * @throws SecureMessagingSDKException
   *             if the string does not represent a code sequence.
   */
  public static CodeSequence parse(String text, int version) throws SecureMessagingSDKException {
    return CodeParser.parse(text, version);
  }

  /**
   * Returns the sequence category, taken from its first element.
   *
   * @return sequence category.
   */
  public char getCategory() {
    // The constructor rejects empty lists and gives every element the same category, so the first
    // one speaks for all.
    CodeElement lelement = elements.get(0);
    return lelement.getCategory();
  }

  /**
   * Stringifies the code sequence.
   *
   * @return the code sequence string.
   */
  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();

    char category = getCategory();
    // The category is written once for the whole sequence, since each element's format omits it.
    if (categoryLetters.contains(category)) {
      sb.append(StringTable.get(628));
      sb.append(category);
    }

    for (CodeElement codeElement : elements) {
      sb.append(codeElement.format());
    }
    return sb.toString();
  }
}
