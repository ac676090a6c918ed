package app.codec;

import strings.StringTable;

/**
 * This class implements TextCodec for DefaultCharTable.
 */
public final class DefaultTextCodec extends TextCodec {

    /**
     * Constructor.
     */
    public DefaultTextCodec() {
        // This uses DefaultCharTable and the charset named by entry 3413 instead of the default
        // from entry 4231.
        super(new DefaultCharTable(), StringTable.get(3413));
    }
}
