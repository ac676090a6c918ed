/*
 * Each of the four holders calls StringTable.load from its static block with its own class and an
 * index. Nested classes initialize independently, so reading one holder's value runs only that
 * holder's load, and only the first time.
 */
package com.cyvevex.digipass.sdk.obfuscated;

public final class HintStrings {

    public static final class HolderD {
        public static String value;

        static {
            strings.StringTable.load(HintStrings.HolderD.class, 66);
        }
    }

    public static final class HolderC {
        public static String value;

        static {
            strings.StringTable.load(HintStrings.HolderC.class, 65);
        }
    }

    public static final class HolderB {
        public static String value;

        static {
            strings.StringTable.load(HintStrings.HolderB.class, 75);
        }
    }

    public static final class HolderA {
        public static String value;

        static {
            strings.StringTable.load(HintStrings.HolderA.class, 74);
        }
    }
}
