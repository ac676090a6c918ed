package app.tokens;

import strings.StringTable;

import app.codec.CodecFactory;

import com.cyvevex.message.exception.SecureMessagingSDKException;

/**
 * An element keeps its raw string and that string encoded for its version. Only the constructor
 * and parse set them, so the two always match.
 */
public class CodeElement implements CodePair.Token {

   private char kind;
   private char category;
   private boolean sealed;
   private boolean marked;
   private boolean extended;
   private int version;

   // The raw (decoded) element string.
   private String raw;

   // The formatted element is the raw element encoded for the element's version.
   private String formatted;

   /**
    *
    * Constructor
    * Create an element
    *
    * @param code String
    * @param sealed boolean
    * @param marked boolean
    * @param extended boolean
    * @param kind char
    * @param category char
    * @param version int
    * @throws SecureMessagingSDKException
    */
   public CodeElement (String code, boolean sealed, boolean marked,
      boolean extended, char kind, char category, int version)
      throws SecureMessagingSDKException
   {
      super();

      this.sealed = sealed;
      this.marked = marked;
      this.extended = extended;
      // Kind and category are checked before any encoding. An invalid value throws -4840 or -4839
      // and no codec is called.
      setKind(kind);
      setCategory(category);

      this.raw = code;
      // The codec for the requested version is used, not the current one. The version is stored
      // only after encoding returns.
      this.formatted = CodecFactory.forVersion(version).encode(code);
      this.version = version;
   }

   /**
    * Constructor with default version
    *
    * @param rawCode String raw element
    * @param sealed boolean
    * @param marked boolean
    * @param extended boolean
    * @param kind char
    * @param category char
    * @throws SecureMessagingSDKException
    */
   public CodeElement (String rawCode, boolean sealed, boolean marked,
      boolean extended, char kind, char category)
      throws SecureMessagingSDKException
   {
      // Falls back to the codec's current version.
      this(rawCode, sealed, marked, extended, kind, category,
            CodecFactory.getCurrentVersion());
   }

   /**
    * Constructor with default sealed, marked, extended, category and version
    *
    * @param rawCode String raw element
    * @param kind char
    * @throws SecureMessagingSDKException
    */
   public CodeElement (String rawCode, char kind)
   throws SecureMessagingSDKException
   {
      // All flags are false and the category is blank, so toString writes no category flag.
      this(rawCode, false, false, false, kind, ' ');
   }

   /**
    * Default Constructor
    * @throws SecureMessagingSDKException
    */
   public CodeElement() throws SecureMessagingSDKException {
      // Blank kind and category, no flags, current version. parse starts from this instance and
      // overwrites what the input's flags set.
      this(StringTable.get(454), ' ');
   }

   /**
    * Sets the kind of element.
    *
    * @param kind the kind
    */
   private void setKind (char kind) throws SecureMessagingSDKException {
      // Validate.
      if (kind != ' ' &&
          kind != 'B' &&
          kind != 'G' &&
          kind != 'K' &&
          kind != 'R')
      {
         throw new SecureMessagingSDKException(-4840);
      }
      // A blank kind is accepted but never written out. appendFlags emits only the four letter
      // kinds.
      this.kind = kind;
   }

   /*
    * Sets the category of element.
    *
    * @param category the category
    *
    */
   private void setCategory(char category) throws SecureMessagingSDKException {
      // Validate.
      if (category != ' ' &&
          category != 'L' &&
          category != 'C' &&
          category != 'D')
      {
         throw new SecureMessagingSDKException(-4839);
      }
      // A blank category produces no category flag in toString.
      this.category = category;
   }

   /*
    *  Parses an element string for the given version and returns the element.
    *
    *  Exceptions will be :
    *
    *  - a character outside the allowed set
    *  - a flag token that is not at the start or is incomplete
    *  - incorrect kinds and categories
    *
    */
   public static CodeElement parse(String element, int version)
      throws SecureMessagingSDKException
   {
      // A null element is replaced by a table entry and then checked like any other input.
      if (element == null)
         element = StringTable.get(459);

      // The check covers the whole string, flags included. An empty string passes it.
      boolean valid = true;

      // Valid only if every character is in the allowed set
      for (int i = 0; i < element.length(); i++) {
         char c = element.charAt(i);
         if (StringTable.get(460).indexOf(c) == -1) {
            valid = false;
            break;
         }
      }

      if (!valid)
         throw new SecureMessagingSDKException(-4841);

      String text = element;
      // Any flag absent from the input keeps the default: not sealed, not marked, not extended,
      // blank kind and category.
      CodeElement csNew = new CodeElement();

      // Read all leading flag tokens
      while (true) {
         // Each flag token is read as three characters, the third being the flag letter. The
         // marker must sit at the very start. Parsing fails with -4841 if the marker occurs
         // anywhere later, including inside the data after the flags, or if fewer than three
         // characters remain.
         int pos = text.indexOf(StringTable.get(461));

         if (pos == -1)
            break;
         else if (pos == 0 && text.length() >= 3) {
            char c = text.charAt(pos + 2);

            // Repeated flags are allowed. A later kind or category letter replaces an earlier one.
            switch (c) {
               case 'S':
                  csNew.sealed = true;
                  break;

               case 'I':
                  csNew.marked = true;
                  break;

               case 'A':
                  csNew.extended = true;
                  break;

               // N is accepted and changes nothing.
               case 'N':
                  break;

               case 'B':
               case 'K':
               case 'G':
               case 'R':
                  // Every parse failure is reported as -4841, whatever the setter threw.
                  try {
                     csNew.setKind(c);
                  } catch (SecureMessagingSDKException e) {
                     throw new SecureMessagingSDKException(-4841);
                  }
                  break;

               case 'L':
               case 'C':
               case 'D':
                  try {
                     csNew.setCategory(c);
                  } catch (SecureMessagingSDKException e) {
                     throw new SecureMessagingSDKException(-4841);
                  }
                  break;

            default:
               throw new SecureMessagingSDKException(-4841);
            }
         } else
            throw new SecureMessagingSDKException(-4841);

         // Drop the flag token
         text = text.substring(3);
      }

      // What remains after the flags is kept as the encoded form. The given version replaces the
      // default constructor's current version.
      csNew.formatted = text;
      csNew.version = version;

      // Ready for decode
      csNew.raw = CodecFactory.forVersion(version).decode(csNew.formatted);

      return csNew;
   }

   /**
    * Formats the element into a piece of code string.
    *
    * @return String the code string.
    */
   final String format() {
      // Unlike toString, no category flag is written, because CodeSequence writes the shared
      // category once before all elements. The leading prefix appears only when the element is
      // unsealed. The sealed flag itself comes from appendFlags.
      StringBuffer buf = new StringBuffer();

         // Only include this prefix when the element is not sealed.
         if (!this.sealed)
            buf.append(StringTable.get(462));

         // Next append all of the remaining flags.
         appendFlags(buf);

         // Finally include the data element.
         buf.append(this.formatted);

      return buf.toString();
   }


   /**
    * Returns the raw element string.
    *
    * @return String the raw element string
    */
   public String getRaw () {
      return this.raw;
   }

   /**
    * Returns the element kind.
    *
    * @return the kind
    */
   public char getKind () {
      return this.kind;
   }

   /**
    * Returns the category of the code element.
    *
    * @return the category
    */
   public char getCategory () {
      return this.category;
   }

   /**
    * Indicates whether the code element is sealed or not.
    *
    * @return true if sealed; false otherwise
    */
   public boolean isSealed () {
      return this.sealed;
   }

   /**
    * Indicates whether the extended flag is present.
    *
    * @return true if the extended flag is set; false otherwise.
    */
   public boolean isExtended () {
      return this.extended;
   }

   /**
    * Indicates whether the marked flag is set.
    *
    * @return true if the marked flag is set; false otherwise.
    */
   public boolean isMarked () {
      return this.marked;
   }


    /**
     * Appends the flags of the element.
     *
     * @param   buf The buffer to which content will be appended.
     */
    private void appendFlags (StringBuffer buf) {
      // Flags are always written in this order: sealed, marked, extended, then kind.
      if (this.sealed) {
         buf.append(StringTable.get(455));
      }
      if (this.marked) {
         buf.append(StringTable.get(456));
      }
      if (this.extended) {
         buf.append(StringTable.get(457));
      }
      if (this.kind == 'B' ||
            this.kind == 'G' ||
            this.kind == 'K' ||
            this.kind == 'R')
      {
         buf.append(StringTable.get(458));
         buf.append(this.kind);
      }
   }


   /**
    * Returns the flags, the category flag and the formatted element string.
    *
    * @return String the element string
    */
   @Override
   public String toString () {
      // Append the flags.
      StringBuffer buf = new StringBuffer();
      // Uses the same flag order as format, but without the unsealed prefix. The category goes
      // between the flags and the data, only when it is C, D or L.
      appendFlags(buf);

      // Append the category flag next, if present.
      if (this.category == 'C' ||
            this.category == 'D' ||
            this.category == 'L')
      {
         buf.append(StringTable.get(463));
         buf.append(this.category);
      }

      // Finally, append the data, which has already been formatted.
      buf.append(this.formatted);

      return buf.toString();
   }
}
