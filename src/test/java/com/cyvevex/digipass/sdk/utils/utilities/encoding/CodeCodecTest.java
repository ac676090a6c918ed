/*
 * Round-trips CodeFields through CodeEncoder and CodeDecoder, and checks the return code each bad
 * input gets. fields builds one valid record and only its flags change between tests. With flag 1
 * the optional key survives decoding, with flag 2 the decoded record has none although one was
 * set, and flag 17 without one is refused.
 */
package com.cyvevex.digipass.sdk.utils.utilities.encoding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/**
 * CodeEncoder and CodeDecoder. The serial's first three characters are base-40 digits of a hidden
 * alphabet; with the string table's placeholders ("s201"/"s202") they are 's', '2' and '0'.
 */
public class CodeCodecTest {

  static CodeFields fields(int flags) {
    CodeFields fields = new CodeFields();
    fields.version = 1;
    fields.type = 2;
    fields.flags = (byte) flags;
    fields.serialNumber = "s201234567";
    fields.key = "0011223344556677";
    fields.payload = "abcd";
    fields.optionalKey = "8899AABBCCDDEEFF";
    return fields;
  }

  @Test
  public void decodeGivesBackTheEncodedFields() {
    String code = CodeEncoder.encode(fields(1)).getCode();
    // Hex fields come back in upper case: the payload abcd decodes as ABCD.
    assertEquals("1081002A12D6870011223344556677ABCD8899AABBCCDDEEFF", code);
    CodeFields decoded = CodeDecoder.decode(code).getFields();
    assertEquals(1, decoded.version);
    assertEquals(2, decoded.type);
    assertEquals(1, decoded.flags);
    assertEquals("s201234567", decoded.serialNumber);
    assertEquals("0011223344556677", decoded.key);
    assertEquals("ABCD", decoded.payload);
    assertEquals("8899AABBCCDDEEFF", decoded.optionalKey);
  }

  @Test
  public void flagsWithoutOptionalKeyKeepThePayload() {
    CodeFields decoded = CodeDecoder.decode(CodeEncoder.encode(fields(2)).getCode()).getFields();
    assertEquals("ABCD", decoded.payload);
    assertNull(decoded.optionalKey);
  }

  @Test
  public void wrongInputGetsItsCode() {
    String code = CodeEncoder.encode(fields(1)).getCode();
    // Replacing A with G puts a non-hex character into the code and gives -4214; cutting the code
    // to 40 characters gives -4215, and null for either direction gives -4213.
    assertEquals(-4214, CodeDecoder.decode(code.replace('A', 'G')).getReturnCode());
    assertEquals(-4215, CodeDecoder.decode(code.substring(0, 40)).getReturnCode());
    assertEquals(-4213, CodeDecoder.decode(null).getReturnCode());
    assertEquals(-4213, CodeEncoder.encode(null).getReturnCode());
    CodeFields badSerial = fields(1);
    badSerial.serialNumber = "xyz1234567";
    // A serial whose first three characters are outside the serial alphabet gives -4221.
    assertEquals(-4221, CodeEncoder.encode(badSerial).getReturnCode());
    CodeFields noOptionalKey = fields(17);
    noOptionalKey.optionalKey = null;
    assertEquals(-4228, CodeEncoder.encode(noOptionalKey).getReturnCode());
    CodeFields oddPayload = fields(0);
    oddPayload.payload = "abc";
    // A payload of 3 hex characters, an odd count, gives -4226.
    assertEquals(-4226, CodeEncoder.encode(oddPayload).getReturnCode());
  }
}
