/*
 * Holds one public static string and calls StringTable.load with 49 at class initialization.
 */
package com.cyvevex.digipass.sdk.obfuscated;

import strings.StringTable;

public final class LocaleConstants {

  public static String value;
  static { 
    StringTable.load(LocaleConstants.class, 49);
  }

}
