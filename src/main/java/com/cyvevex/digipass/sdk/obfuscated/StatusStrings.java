/*
 * Six holder classes each keep one public static String field and call StringTable.load with their
 * class and an index from a static block. The JVM runs each block on that holder's first use, such
 * as the first read of value, and never again for that class.
 */
package com.cyvevex.digipass.sdk.obfuscated;

public final class StatusStrings {

    public static final class HolderF {
        /**
         * Starts null and has no initializer of its own; the first read waits for the static block
         * below.
         */
        public static String value;

        static {
            strings.StringTable.load(StatusStrings.HolderF.class, 36);
        }
    }

    public static final class HolderE {
        public static String value;

        static {
            strings.StringTable.load(StatusStrings.HolderE.class, 38);
        }
    }

    public static final class HolderD {
        public static String value;

        static {
            strings.StringTable.load(StatusStrings.HolderD.class, 37);
        }
    }

    public static final class HolderC {
        public static String value;

        static {
            strings.StringTable.load(StatusStrings.HolderC.class, 40);
        }
    }

    public static final class HolderB {
        public static String value;

        static {
            strings.StringTable.load(StatusStrings.HolderB.class, 39);
        }
    }

    public static final class HolderA {
        public static String value;

        static {
            strings.StringTable.load(StatusStrings.HolderA.class, 42);
        }
    }
}
