/*
 * Four nested holders each pair a public static String field with a static block that passes the
 * holder's own class and a fixed index to StringTable.load. The JVM runs that block once, on the
 * holder's first use, such as a read of value.
 */
package com.cyvevex.digipass.sdk.obfuscated;

public final class ErrorStrings {

    public static final class HolderA {
        public static String value;

        static {
            strings.StringTable.load(ErrorStrings.HolderA.class, 72);
        }
    }

    public static final class HolderD {
        public static String value;

        static {
            strings.StringTable.load(ErrorStrings.HolderD.class, 68);
        }
    }

    public static final class HolderC {
        public static String value;

        static {
            strings.StringTable.load(ErrorStrings.HolderC.class, 70);
        }
    }

    public static final class HolderB {
        public static String value;

        static {
            strings.StringTable.load(ErrorStrings.HolderB.class, 69);
        }
    }
}
