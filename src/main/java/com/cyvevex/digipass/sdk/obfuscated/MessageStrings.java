/*
 * Six holders each expose a public static String value and, in a static block, hand their own
 * class and a fixed index to StringTable.load. The block runs once, when the holder is first
 * initialized, for example by the first read of value. A holder that is never touched never runs
 * its load.
 */
package com.cyvevex.digipass.sdk.obfuscated;

public final class MessageStrings {

    public static final class HolderF {
        public static String value;

        static {
            strings.StringTable.load(MessageStrings.HolderF.class, 15);
        }
    }

    public static final class HolderE {
        public static String value;

        static {
            strings.StringTable.load(MessageStrings.HolderE.class, 12);
        }
    }

    public static final class HolderD {
        public static String value;

        static {
            strings.StringTable.load(MessageStrings.HolderD.class, 2);
        }
    }

    public static final class HolderC {
        public static String value;

        static {
            strings.StringTable.load(MessageStrings.HolderC.class, 0);
        }
    }

    public static final class HolderB {
        public static String value;

        static {
            strings.StringTable.load(MessageStrings.HolderB.class, 6);
        }
    }

    public static final class HolderA {
        /**
         * Public and non-final, so any code in the program may assign it after the holder's static
         * block has run.
         */
        public static String value;

        static {
            strings.StringTable.load(MessageStrings.HolderA.class, 4);
        }
    }
}
