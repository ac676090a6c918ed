/*
 * Eight nested holders each declare a public static String value and, in a static initializer,
 * pass their own class with a fixed index to StringTable.load. Class initialization is lazy and
 * per class, so a holder's load runs only when that holder is first used, for example by reading
 * its value. It runs at most once, and unrelated holders stay uninitialized. The declaration order
 * of the holders has no effect on when their loads run.
 */
package com.cyvevex.digipass.sdk.obfuscated;

public final class PromptStrings {

    public static final class HolderB {
        /**
         * No initializer here; reading this first runs the static block below before the value is
         * returned.
         */
        public static String value;

        static {
            strings.StringTable.load(PromptStrings.HolderB.class, 53);
        }
    }

    public static final class HolderA {
        public static String value;

        static {
            strings.StringTable.load(PromptStrings.HolderA.class, 52);
        }
    }

    public static final class HolderH {
        public static String value;

        static {
            strings.StringTable.load(PromptStrings.HolderH.class, 57);
        }
    }

    public static final class HolderG {
        public static String value;

        static {
            strings.StringTable.load(PromptStrings.HolderG.class, 60);
        }
    }

    public static final class HolderF {
        public static String value;

        static {
            strings.StringTable.load(PromptStrings.HolderF.class, 59);
        }
    }

    public static final class HolderE {
        public static String value;

        static {
            strings.StringTable.load(PromptStrings.HolderE.class, 63);
        }
    }

    public static final class HolderD {
        public static String value;

        static {
            strings.StringTable.load(PromptStrings.HolderD.class, 61);
        }
    }

    public static final class HolderC {
        public static String value;

        static {
            strings.StringTable.load(PromptStrings.HolderC.class, 62);
        }
    }
}
