/*
 * Caches three tables that a subclass builds. Each package-private getter calls its create method
 * on first use and returns that same object afterward. The getters are synchronized on the
 * instance, so concurrent first calls still build each table once.
 */
package app.codec;

import java.util.List;
import java.util.Map;

/**
 * The character maps and reserved bytes a TextCodec works with. Each is built once by its
 * create method, on first use.
 */
public abstract class CharTable {

    private Map<Byte, String> extendedCharMap;
    private Map<Byte, String> basicCharMap;
    private List<Byte> reservedBytes;

    protected abstract Map<Byte, String> createExtendedCharMap();

    protected abstract List<Byte> createReservedBytes();

    protected abstract Map<Byte, String> createBasicCharMap();

    final synchronized Map<Byte, String> extendedCharMap() {
        // Null marks a table that is not built yet, so a create method that returns null is called
        // again on the next get.
        if (extendedCharMap == null) {
            extendedCharMap = createExtendedCharMap();
        }
        return extendedCharMap;
    }

    final synchronized Map<Byte, String> basicCharMap() {
        if (basicCharMap == null) {
            basicCharMap = createBasicCharMap();
        }
        return basicCharMap;
    }

    final synchronized List<Byte> reservedBytes() {
        if (reservedBytes == null) {
            reservedBytes = createReservedBytes();
        }
        return reservedBytes;
    }
}
