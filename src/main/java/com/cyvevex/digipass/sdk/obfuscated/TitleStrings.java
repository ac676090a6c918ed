/*
 * Four holders each load on first use: a static block passes the holder's class and an index to
 * StringTable.load, and it runs once when value is first read.
 */
package com.cyvevex.digipass.sdk.obfuscated;

public final class TitleStrings {

    public static final class HolderD {
        public static String value;

        static {
            strings.StringTable.load(TitleStrings.HolderD.class, 85);
        }
    }

    public static final class HolderC {
        public static String value;

        static {
            strings.StringTable.load(TitleStrings.HolderC.class, 88);
        }
    }

    public static final class HolderB {
        public static String value;

        static {
            strings.StringTable.load(TitleStrings.HolderB.class, 86);
        }
    }

    public static final class HolderA {
        public static String value;

        static {
            strings.StringTable.load(TitleStrings.HolderA.class, 87);
        }
    }
}
