/*
 * Serializes a session by reflection over the public instance fields of its two records, taken in
 * name order, then seals the bytes with AES-GCM; decode reads them back field by field in the same
 * order. encode and decode must see the same field set, because adding, renaming or retyping a
 * public field changes the layout, and bytes written in the old layout then fail as -4031. The
 * three plain key fields are skipped in both directions, so after decode they keep whatever a new
 * SessionState holds.
 */
package com.cyvevex.digipass.sdk.models;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Turns a SessionContext into the stored session bytes and back. The public fields of the token
 * record and the session state are written by name order, except the plain keys (session, cipher
 * and extra cipher key), which exist only in wrapped form. The bytes are sealed with AES-GCM under
 * a key hashed from keyData: a wrong keyData or a changed byte gives -4031.
 */
public final class SessionCodec {

  /**
   * Names that fields() leaves out of the stored form; these fields hold unwrapped keys, which
   * SessionContext.close wipes.
   */
  private static final List<String> PLAIN_KEYS =
      Arrays.asList("sessionKey", "cipherKey", "extraCipherKey");

  private SessionCodec() {}

  public static byte[] encode(SessionContext context) throws SdkException {
    try {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(bytes);
      for (Object record : new Object[] {context.tokenRecord, context.sessionState}) {
        for (Field field : fields(record)) {
          Object value = field.get(record);
          // Strings, byte arrays and nulls share one layout: a text flag, a length (-1 for null)
          // and the bytes. For example, "abc" is written as true, 3 and three bytes. decode reads
          // this layout only for fields declared as String or byte[].
          if (value instanceof byte[] || value instanceof String || value == null) {
            byte[] data = value instanceof String
                ? ((String) value).getBytes("UTF-8") : (byte[]) value;
            out.writeBoolean(value instanceof String);
            out.writeInt(data == null ? -1 : data.length);
            out.write(data == null ? new byte[0] : data);
          } else if (value instanceof Boolean) {
            // A boolean is stored as a single byte.
            out.writeBoolean((Boolean) value);
          } else {
            // Every other value is taken as a Number and written as a 4-byte int; decode narrows
            // byte fields back from it.
            out.writeInt(((Number) value).intValue());
          }
        }
      }
      // A fresh random 12-byte IV on each encode, so encoding the same session twice gives
      // different bytes.
      byte[] iv = new byte[12];
      new SecureRandom().nextBytes(iv);
      byte[] sealed = cipher(Cipher.ENCRYPT_MODE, context.keyData, iv).doFinal(bytes.toByteArray());
      // The output is the IV followed by the ciphertext with its 16-byte tag, so n plain bytes
      // give 12 + n + 16 bytes.
      byte[] result = Arrays.copyOf(iv, 12 + sealed.length);
      System.arraycopy(sealed, 0, result, 12, sealed.length);
      return result;
    } catch (IOException | GeneralSecurityException | IllegalAccessException e) {
      // Every failure, including reflection errors, maps to the single code -4031.
      throw new SdkException(-4031);
    }
  }

  public static SessionContext decode(byte[] keyData, byte[] sessionData) throws SdkException {
    SessionContext context = new SessionContext();
    context.keyData = keyData;
    try {
      // The first 12 bytes are the IV. GCM checks the tag before it returns any plain bytes, so a
      // wrong keyData or a changed byte fails here rather than producing garbled fields.
      byte[] plain = cipher(Cipher.DECRYPT_MODE, keyData, Arrays.copyOf(sessionData, 12))
          .doFinal(sessionData, 12, sessionData.length - 12);
      DataInputStream in = new DataInputStream(new ByteArrayInputStream(plain));
      for (Object record : new Object[] {context.tokenRecord, context.sessionState}) {
        for (Field field : fields(record)) {
          // Here the branch is chosen by declared type, while encode chose by value; the two agree
          // only because fields() returns the same order both times.
          Class<?> type = field.getType();
          if (type == byte[].class || type == String.class) {
            boolean text = in.readBoolean();
            int length = in.readInt();
            // A length of -1 restores null.
            byte[] data = length < 0 ? null : new byte[length];
            if (data != null) {
              in.readFully(data);
            }
            // A null written by encode has its text flag false, so it also comes back as null for
            // a String field.
            field.set(record, text ? new String(data, "UTF-8") : data);
          } else if (type == boolean.class) {
            field.setBoolean(record, in.readBoolean());
          } else if (type == byte.class) {
            // Byte fields were written as ints and are narrowed back to a byte here.
            field.setByte(record, (byte) in.readInt());
          } else {
            field.setInt(record, in.readInt());
          }
        }
      }
      return context;
    } catch (IOException | GeneralSecurityException | IllegalAccessException
        | IllegalArgumentException e) {
      throw new SdkException(-4031);
    }
  }

  private static List<Field> fields(Object record) {
    List<Field> fields = new java.util.ArrayList<>();
    // getFields returns inherited public fields too, in no fixed order; the sort below is what
    // makes encode and decode agree.
    for (Field field : record.getClass().getFields()) {
      if (!Modifier.isStatic(field.getModifiers()) && !PLAIN_KEYS.contains(field.getName())) {
        fields.add(field);
      }
    }
    fields.sort(Comparator.comparing(Field::getName));
    return fields;
  }

  private static Cipher cipher(int mode, byte[] keyData, byte[] iv)
      throws GeneralSecurityException {
    // AES-128 key made from the first 16 bytes of SHA-256(keyData), so keyData may be any length
    // and the same keyData always gives the same key.
    byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(keyData), 16);
    Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
    // Uses a 128-bit authentication tag.
    cipher.init(mode, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
    return cipher;
  }
}
