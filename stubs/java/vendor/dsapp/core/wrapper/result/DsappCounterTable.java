/*
 * Stand-in for the DSAPP wrapper's table of an account's counters (vendor library, not served by
 * any registry): the DIGIPASS type's name and one entry per application slot.
 */
package vendor.dsapp.core.wrapper.result;

public class DsappCounterTable {
    private final String name;
    private final Entry[] entries;
    private final long total;

    public DsappCounterTable(String name, Entry[] entries, long total) {
        this.name = name;
        this.entries = entries;
        this.total = total;
    }

    public String getName() {
        return name;
    }

    public boolean hasExtra() {
        return false;
    }

    public int getExtra() {
        return 0;
    }

    public Entry[] getEntries() {
        return entries;
    }

    public long getTotal() {
        return total;
    }

    /** One application slot: its index, its event counter, and its data-field count and lengths. */
    public static class Entry {
        private final int index;
        private final long value;
        private final byte[] lengths;

        public Entry(int index, long value, byte[] lengths) {
            this.index = index;
            this.value = value;
            this.lengths = lengths;
        }

        public int getIndex() {
            return index;
        }

        public long getValue() {
            return value;
        }

        public boolean isValid() {
            return true;
        }

        public boolean isLocked() {
            return false;
        }

        public boolean isReadable() {
            return true;
        }

        public byte getCount() {
            return (byte) lengths.length;
        }

        public byte[] getLengths() {
            return lengths;
        }
    }
}
