/*
 * Holds one table's loaded bytes in a public final reference; the array itself stays mutable.
 */
package com.cyvevex.digipass.sdk.utils.utilities.tables.model;

/** One of the two single tables of the table cipher, as the bytes loaded for it. */
public class TableData {

  public final byte[] data;

  public TableData(byte[] data) {
    this.data = data;
  }
}
