/*
 * Supplies empty, non-null tables from all three create methods, so CharTable caches them on first
 * use and never calls these methods again.
 */
package app.codec;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The default table: no character maps and no reserved bytes, so every character outside the
 * pass-through set is hex-escaped.
 */
public final class DefaultCharTable extends CharTable {

    @Override
    protected Map<Byte, String> createExtendedCharMap() {
        return Collections.emptyMap();
    }

    @Override
    protected List<Byte> createReservedBytes() {
        return Collections.emptyList();
    }

    @Override
    protected Map<Byte, String> createBasicCharMap() {
        return Collections.emptyMap();
    }
}
