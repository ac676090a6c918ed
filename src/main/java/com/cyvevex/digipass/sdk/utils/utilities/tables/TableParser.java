/*
 * Turns a flat byte array into table arrays. Each parse method walks its target depth first
 * through fill and copies consecutive bytes, so the data's layout must match the shape
 * TableFactory allocated.
 */
package com.cyvevex.digipass.sdk.utils.utilities.tables;

import com.cyvevex.digipass.sdk.utils.utilities.tables.model.TableData;

/** Fills the arrays made by TableFactory from the loaded bytes, innermost index fastest. */
public final class TableParser {

  private TableParser() {}

  public static TableData parseTableData(byte[] data) {
    // Wraps the same array without copying, so later changes to data show in the TableData.
    return new TableData(data);
  }

  public static void parseKeyTables(byte[] data, byte[][][][] tables) {
    fill(data, 0, tables);
  }

  public static void parseBlockTables(byte[] data, byte[][][][] tables) {
    fill(data, 0, tables);
  }

  public static void parseReverseTables(byte[] data, byte[][][][] tables) {
    fill(data, 0, tables);
  }

  public static void parseDiffusionTables(byte[] data, byte[][][][] tables) {
    fill(data, 0, tables);
  }

  public static void parseRoundKeyTables(byte[] data, byte[][][][][] tables) {
    fill(data, 0, tables);
  }

  public static void parseRoundTables(byte[] data, byte[][][][][] tables) {
    fill(data, 0, tables);
  }

  public static void parseDeltaTables(byte[] data, byte[][][][][] tables) {
    fill(data, 0, tables);
  }

  public static void parseIndexTables(byte[] data, byte[][][][][] tables) {
    fill(data, 0, tables);
  }

  public static void parseWideTables(byte[] data, byte[][][][][][] tables) {
    fill(data, 0, tables);
  }

  public static void parseMixTables(byte[] data, byte[][][][][][] tables) {
    fill(data, 0, tables);
  }

  // Copies data from offset into the nested arrays in order and returns the next offset.
  private static int fill(byte[] data, int offset, Object tables) {
    // At a byte[] leaf a whole row is copied. Data shorter than the arrays need throws
    // IndexOutOfBoundsException, and extra bytes stay unread, since the public methods drop the
    // returned offset.
    if (tables instanceof byte[]) {
      byte[] row = (byte[]) tables;
      System.arraycopy(data, offset, row, 0, row.length);
      return offset + row.length;
    }
    // Example for a 16 by 16 by 16 by 16 table: data[4097] lands in tables[1][0][0][1].
    for (Object inner : (Object[]) tables) {
      offset = fill(data, offset, inner);
    }
    return offset;
  }
}
