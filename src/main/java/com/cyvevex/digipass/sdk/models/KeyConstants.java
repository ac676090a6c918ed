/*
 * Holds fixed 3-byte labels, each used as the input of a keyed derivation to give one key per
 * purpose. The last byte groups them into the response, later-message and request sets. Changing
 * any byte changes every key derived with that label.
 */
package com.cyvevex.digipass.sdk.models;

/**
 * Labels combined with a derived secret to give one key per purpose: the IV and data keys of a
 * server message (DATA/IV for responses, EXTRA_* for later messages) and the data and signature
 * keys of a request built by the client.
 */
public final class KeyConstants {

  public static final byte[] IV_KEY_LABEL = {0x49, 0x56, 0x01};
  public static final byte[] DATA_KEY_LABEL = {0x44, 0x54, 0x01};
  public static final byte[] EXTRA_IV_KEY_LABEL = {0x49, 0x56, 0x02};
  public static final byte[] EXTRA_DATA_KEY_LABEL = {0x44, 0x54, 0x02};
  public static final byte[] REQUEST_DATA_KEY_LABEL = {0x44, 0x54, 0x03};
  public static final byte[] REQUEST_PIN_KEY_LABEL = {0x50, 0x4E, 0x03};

  private KeyConstants() {}
}
