/*
 * Holds one public static string and calls StringTable.load with 47 at class initialization.
 */
package com.cyvevex.digipass.sdk.obfuscated;

import strings.StringTable;

public final class ResourceConstants {

  public static String value;
  static { 
    StringTable.load(ResourceConstants.class, 47);
  }

}
