/*
 * Maps a format version to a codec. Versions below 2, including zero and negatives, share one
 * default codec. Version 2 and above share one extended codec, which is made on the first request
 * for it.
 */
package app.codec;

/**
 * Gives the text codec of a code format version: version 1 is the default codec, later versions
 * use the extended character table.
 */
public final class CodecFactory {

    private static final int EXTENDED_VERSION = 2;

    private static final TextCodec DEFAULT_CODEC = new DefaultTextCodec();
    private static TextCodec extendedCodec;

    private CodecFactory() {
    }

    public static int getCurrentVersion() {
        return EXTENDED_VERSION;
    }

    public static synchronized TextCodec forVersion(int version) {
        if (version < EXTENDED_VERSION) {
            return DEFAULT_CODEC;
        }
        // The method is synchronized, so concurrent first calls still make one codec, and
        // forVersion(2) and forVersion(5) get the same instance.
        if (extendedCodec == null) {
            extendedCodec = new TextCodec(new ExtendedCharTable()) {
            };
        }
        return extendedCodec;
    }
}
