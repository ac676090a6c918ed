/*
 * Eight holder classes wrap one string slot each. Each has a public static String value with no
 * initializer and a static block that calls StringTable.load with the holder's class and a fixed
 * index. Java initializes a nested class on its first active use, such as reading value, so each
 * load runs lazily and at most once. Holders never touched at runtime never run their load.
 */
package com.cyvevex.digipass.sdk.obfuscated;

public final class LabelStrings {

    public static final class HolderH {
        /**
         * No initializer, so this stays null unless assigned; a read of it first triggers the
         * static block below, which completes before the read returns.
         */
        public static String value;

        static {
            strings.StringTable.load(LabelStrings.HolderH.class, 27);
        }
    }

    public static final class HolderG {
        public static String value;

        static {
            strings.StringTable.load(LabelStrings.HolderG.class, 26);
        }
    }

    public static final class HolderF {
        public static String value;

        static {
            strings.StringTable.load(LabelStrings.HolderF.class, 30);
        }
    }

    public static final class HolderE {
        public static String value;

        static {
            strings.StringTable.load(LabelStrings.HolderE.class, 29);
        }
    }

    public static final class HolderD {
        public static String value;

        static {
            strings.StringTable.load(LabelStrings.HolderD.class, 33);
        }
    }

    public static final class HolderC {
        public static String value;

        static {
            strings.StringTable.load(LabelStrings.HolderC.class, 31);
        }
    }

    public static final class HolderB {
        public static String value;

        static {
            strings.StringTable.load(LabelStrings.HolderB.class, 32);
        }
    }

    public static final class HolderA {
        public static String value;

        static {
            strings.StringTable.load(LabelStrings.HolderA.class, 35);
        }
    }
}
