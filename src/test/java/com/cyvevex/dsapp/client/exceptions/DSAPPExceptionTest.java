/*
 * Checks DSAPPException messages: -5700 has its own entry, -4521 is built from two entries around
 * "32", and an unknown code is entry 901 followed by the code.
 */
package com.cyvevex.dsapp.client.exceptions;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Texts are the string table's placeholders: entry 904 is -5700's, 901 the prefix of others. */
public class DSAPPExceptionTest {

  @Test
  public void messageOfKnownAndUnknownCodes() {
    assertEquals("s904", new DSAPPException(-5700).getMessage());
    assertEquals("s963" + "32" + "s903", new DSAPPException(-4521).getMessage());
    assertEquals("s901" + "-42", new DSAPPException(-42).getMessage());
  }
}
