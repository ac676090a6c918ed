/*
 * Creates the zero-filled multi-dimensional byte arrays that TableParser later fills. The aliases
 * give each table kind its own name while sharing four shapes, and each call returns new arrays.
 */
package com.cyvevex.digipass.sdk.utils.utilities.tables;

import java.lang.reflect.Array;

/**
 * Allocates the table arrays of the table cipher. Each shape holds exactly the bytes that
 * LookupTables loads for it (65536, 147456, 61440 and 110592); the single-string key and reverse
 * tables take the block tables' shape.
 */
public final class TableFactory {

  private TableFactory() {}

  public static byte[][][][] newKeyTables() {
    // Array.newInstance with several lengths allocates every level, so no inner array is null; 16
    // by 16 by 16 by 16 is 65536 bytes.
    return (byte[][][][]) Array.newInstance(byte.class, 16, 16, 16, 16);
  }

  public static byte[][][][] newBlockTables() {
    return newKeyTables();
  }

  public static byte[][][][] newReverseTables() {
    return newKeyTables();
  }

  public static byte[][][][] newDiffusionTables() {
    return newKeyTables();
  }

  public static byte[][][][][] newRoundKeyTables() {
    return (byte[][][][][]) Array.newInstance(byte.class, 9, 4, 4, 256, 4);
  }

  public static byte[][][][][] newRoundTables() {
    return newRoundKeyTables();
  }

  public static byte[][][][][] newDeltaTables() {
    return (byte[][][][][]) Array.newInstance(byte.class, 15, 4, 4, 16, 16);
  }

  public static byte[][][][][] newIndexTables() {
    return newDeltaTables();
  }

  public static byte[][][][][][] newWideTables() {
    // 9 by 4 by 3 by 4 by 16 by 16 gives 110592 bytes.
    return (byte[][][][][][]) Array.newInstance(byte.class, 9, 4, 3, 4, 16, 16);
  }

  public static byte[][][][][][] newMixTables() {
    return newWideTables();
  }
}
