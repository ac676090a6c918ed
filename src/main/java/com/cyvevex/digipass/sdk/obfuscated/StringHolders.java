/*
 * Groups four holder classes. Each exposes one public static string and calls StringTable.load
 * with its own index (48, 43, 45 or 25) when that holder is first initialized.
 */
package com.cyvevex.digipass.sdk.obfuscated;

import strings.StringTable;

public final class StringHolders {

  public static final class HeaderStrings {
    static { StringTable.load(HeaderStrings.class, 48);}

    public static String value;

  }

  public static final class CodeStrings {
    static { StringTable.load(CodeStrings.class, 43);}

    public static String value;

  }

  public static final class DeviceStrings {
    static { StringTable.load(DeviceStrings.class, 45);}

    public static String value;

  }

  public static final class ParamStrings {
    static { StringTable.load(ParamStrings.class, 25);}

    public static String value;

  }

}
