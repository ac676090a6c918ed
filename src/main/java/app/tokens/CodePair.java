package app.tokens;

import strings.StringTable;

/**
 * Represents a pair of code elements or sequences.
 *
 */
public class CodePair {

  /** the first element. */
  private Token first;

  /** the second element. */
  private Token second;

  /**
   * Constructor.
   *
   * @param ck1
   *            the first element
   * @param ck2
   *            the second element.
   */
  public CodePair(Token ck1, Token ck2) {
    // Either element may be null; toString prints a fallback for it.
    this.first = ck1;
    this.second = ck2;

  }

  /**
   * Returns the first element.
   *
   * @return the first element.
   */
  public Token getFirst() {
    return this.first;
  }

  /**
   * Returns the second element.
   *
   * @return the second element.
   */
  public Token getSecond() {
    return this.second;
  }

  /**
   * Stringifies the code pair.
   *
   * @return a code pair string
   */
  @Override
  public String toString() {
    String fallback = StringTable.get(418);
    String ck1Str = (first != null) ? first.toString() : fallback;
    String ck2Str = (second != null) ? second.toString() : fallback;
    // The separator is added only when the second part is non-empty. An empty second side yields
    // the first part alone.
    return (ck2Str.length() != 0) ? ck1Str + StringTable.get(419) + ck2Str : ck1Str;
  }

  /**
   * The common token type.
   */
  public interface Token {

  }

}
