/*
 * Supplies precomputed byte tables, each kept in its own static field so that all instances share
 * one copy. On the first call, a getter rebuilds its table from string-table entries: either
 * several hex chunks copied one after another into a fixed-size buffer, or a single entry
 * converted with fromHex. The raw bytes then go to TableParser, which either returns a TableData
 * or fills a multi-dimensional array allocated by TableFactory. Entries 4435 to 4494 are each used
 * by exactly one getter.
 */
package com.cyvevex.digipass.sdk.utils.utilities.obfuscated;

import strings.StringTable;

import com.cyvevex.digipass.sdk.utils.utilities.HexUtils;
import com.cyvevex.digipass.sdk.utils.utilities.tables.TableFactory;
import com.cyvevex.digipass.sdk.utils.utilities.tables.TableParser;
import com.cyvevex.digipass.sdk.utils.utilities.tables.model.TableData;

// Each table set is decoded from hex chunks on first use and then cached
public class LookupTables {

    private static TableData secondaryTable;
    private static TableData primaryTable;
    /**
     * These arrays have 4 to 6 dimensions; their shapes come from TableFactory, and the matching
     * TableParser method fills that shape.
     */
    private static byte[][][][] keyTables;
    private static byte[][][][] blockTables;
    private static byte[][][][][] deltaTables;
    private static byte[][][][][] roundTables;
    private static byte[][][][][][] mixTables;
    private static byte[][][][][] roundKeyTables;
    private static byte[][][][][][] wideTables;
    private static byte[][][][] diffusionTables;
    private static byte[][][][][] indexTables;
    private static byte[][][][] reverseTables;

    public TableData getPrimaryTable() {
        if (primaryTable == null) {
            // Seven chunks, entries 4435 to 4441, go into 131120 bytes. offset advances by the
            // count that loadTable returns, so each chunk starts right after the previous one.
            byte[] pointer = new byte[131120];
            int offset = 0;
            // Chunk order matters: swapping two entries would move their bytes to different
            // offsets in the buffer.
            offset += HexUtils.loadTable(StringTable.get(4435), pointer, offset);
            offset += HexUtils.loadTable(StringTable.get(4436), pointer, offset);
            offset += HexUtils.loadTable(StringTable.get(4437), pointer, offset);
            offset += HexUtils.loadTable(StringTable.get(4438), pointer, offset);
            offset += HexUtils.loadTable(StringTable.get(4439), pointer, offset);
            offset += HexUtils.loadTable(StringTable.get(4440), pointer, offset);
            offset += HexUtils.loadTable(StringTable.get(4441), pointer, offset);
            // The field is assigned only after parsing returns, so a failure leaves it null and
            // the next call tries again.
            primaryTable = TableParser.parseTableData(pointer);
        }

        return primaryTable;
    }

    public TableData getSecondaryTable() {
        if (secondaryTable == null) {
            // Same scheme as the primary table, using entries 4442 to 4448 and another 131120-byte
            // buffer.
            byte[] pointer = new byte[131120];
            int offset = 0;
            offset += HexUtils.loadTable(StringTable.get(4442), pointer, offset);
            offset += HexUtils.loadTable(StringTable.get(4443), pointer, offset);
            offset += HexUtils.loadTable(StringTable.get(4444), pointer, offset);
            offset += HexUtils.loadTable(StringTable.get(4445), pointer, offset);
            offset += HexUtils.loadTable(StringTable.get(4446), pointer, offset);
            offset += HexUtils.loadTable(StringTable.get(4447), pointer, offset);
            offset += HexUtils.loadTable(StringTable.get(4448), pointer, offset);
            secondaryTable = TableParser.parseTableData(pointer);
        }

        return secondaryTable;
    }

    public byte[][][][] getKeyTables() {
        if (keyTables == null) {
            // Built from a single entry, so its byte length is whatever fromHex produces rather
            // than a fixed buffer size.
            byte[] pointer = HexUtils.fromHex(StringTable.get(4449));
            keyTables = TableFactory.newKeyTables();
            TableParser.parseKeyTables(pointer, keyTables);
        }

        return keyTables;
    }

    public byte[][][][] getBlockTables() {
        if (blockTables == null) {
            // Four chunks, entries 4450 to 4453, go into 65536 bytes.
            byte[] pointer = new byte[65536];
            int offset = 0;
            offset += HexUtils.loadTable(StringTable.get(4450), pointer, offset);
            offset += HexUtils.loadTable(StringTable.get(4451), pointer, offset);
            offset += HexUtils.loadTable(StringTable.get(4452), pointer, offset);
            offset += HexUtils.loadTable(StringTable.get(4453), pointer, offset);
            // The target array is allocated first and then filled in place by the parser.
            blockTables = TableFactory.newBlockTables();
            TableParser.parseBlockTables(pointer, blockTables);
        }

        return blockTables;
    }

    public byte[][][][] getReverseTables() {
        if (reverseTables == null) {
            // Built from the single entry 4454 and parsed into the shape that newReverseTables
            // allocates.
            byte[] pointer = HexUtils.fromHex(StringTable.get(4454));
            reverseTables = TableFactory.newReverseTables();
            TableParser.parseReverseTables(pointer, reverseTables);
        }

        return reverseTables;
    }

    public byte[][][][] getDiffusionTables() {
        if (diffusionTables == null) {
            // Four chunks, entries 4455 to 4458, go into 65536 bytes, the same size as the block
            // tables.
            byte[] pointer = new byte[65536];
            int offset = 0;
            offset += HexUtils.loadTable(StringTable.get(4455), pointer, offset);
            offset += HexUtils.loadTable(StringTable.get(4456), pointer, offset);
            offset += HexUtils.loadTable(StringTable.get(4457), pointer, offset);
            offset += HexUtils.loadTable(StringTable.get(4458), pointer, offset);
            diffusionTables = TableFactory.newDiffusionTables();
            TableParser.parseDiffusionTables(pointer, diffusionTables);
        }

        return diffusionTables;
    }

    public byte[][][][][] getRoundKeyTables() {
        if (roundKeyTables == null) {
            // Eight chunks, entries 4459 to 4466, go into 147456 bytes, which is 8 times 18432.
            byte[] pointer = new byte[147456];
            int offset = 0;
            offset += HexUtils.loadTable(StringTable.get(4459), pointer, offset);
            offset += HexUtils.loadTable(StringTable.get(4460), pointer, offset);
            offset += HexUtils.loadTable(StringTable.get(4461), pointer, offset);
            offset += HexUtils.loadTable(StringTable.get(4462), pointer, offset);
            offset += HexUtils.loadTable(StringTable.get(4463), pointer, offset);
            offset += HexUtils.loadTable(StringTable.get(4464), pointer, offset);
            offset += HexUtils.loadTable(StringTable.get(4465), pointer, offset);
            offset += HexUtils.loadTable(StringTable.get(4466), pointer, offset);
            roundKeyTables = TableFactory.newRoundKeyTables();
            TableParser.parseRoundKeyTables(pointer, roundKeyTables);
        }

        return roundKeyTables;
    }

    public byte[][][][][] getRoundTables() {
        if (roundTables == null) {
            // Same buffer size as the round-key tables, filled from the eight entries 4467 to
            // 4474.
            byte[] pointer = new byte[147456];
            int offset = 0;
            offset += HexUtils.loadTable(StringTable.get(4467), pointer, offset);
            offset += HexUtils.loadTable(StringTable.get(4468), pointer, offset);
            offset += HexUtils.loadTable(StringTable.get(4469), pointer, offset);
            offset += HexUtils.loadTable(StringTable.get(4470), pointer, offset);
            offset += HexUtils.loadTable(StringTable.get(4471), pointer, offset);
            offset += HexUtils.loadTable(StringTable.get(4472), pointer, offset);
            offset += HexUtils.loadTable(StringTable.get(4473), pointer, offset);
            offset += HexUtils.loadTable(StringTable.get(4474), pointer, offset);
            roundTables = TableFactory.newRoundTables();
            TableParser.parseRoundTables(pointer, roundTables);
        }

        return roundTables;
    }

    public byte[][][][][] getDeltaTables() {
        if (deltaTables == null) {
            // Four chunks, entries 4475 to 4478, go into 61440 bytes, which is 4 times 15360.
            byte[] pointer = new byte[61440];
            int offset = 0;
            offset += HexUtils.loadTable(StringTable.get(4475), pointer, offset);
            offset += HexUtils.loadTable(StringTable.get(4476), pointer, offset);
            offset += HexUtils.loadTable(StringTable.get(4477), pointer, offset);
            offset += HexUtils.loadTable(StringTable.get(4478), pointer, offset);
            deltaTables = TableFactory.newDeltaTables();
            TableParser.parseDeltaTables(pointer, deltaTables);
        }

        return deltaTables;
    }

    public byte[][][][][] getIndexTables() {
        if (indexTables == null) {
            // Same buffer size as the delta tables, filled from entries 4479 to 4482.
            byte[] pointer = new byte[61440];
            int offset = 0;
            offset += HexUtils.loadTable(StringTable.get(4479), pointer, offset);
            offset += HexUtils.loadTable(StringTable.get(4480), pointer, offset);
            offset += HexUtils.loadTable(StringTable.get(4481), pointer, offset);
            offset += HexUtils.loadTable(StringTable.get(4482), pointer, offset);
            indexTables = TableFactory.newIndexTables();
            TableParser.parseIndexTables(pointer, indexTables);
        }

        return indexTables;
    }

    public byte[][][][][][] getWideTables() {
        if (wideTables == null) {
            // Six chunks, entries 4483 to 4488, go into 110592 bytes, which is 6 times 18432.
            byte[] pointer = new byte[110592];
            int offset = 0;
            offset += HexUtils.loadTable(StringTable.get(4483), pointer, offset);
            offset += HexUtils.loadTable(StringTable.get(4484), pointer, offset);
            offset += HexUtils.loadTable(StringTable.get(4485), pointer, offset);
            offset += HexUtils.loadTable(StringTable.get(4486), pointer, offset);
            offset += HexUtils.loadTable(StringTable.get(4487), pointer, offset);
            offset += HexUtils.loadTable(StringTable.get(4488), pointer, offset);
            wideTables = TableFactory.newWideTables();
            TableParser.parseWideTables(pointer, wideTables);
        }

        return wideTables;
    }

    public byte[][][][][][] getMixTables() {
        if (mixTables == null) {
            // Same buffer size as the wide tables, filled from entries 4489 to 4494.
            byte[] pointer = new byte[110592];
            int offset = 0;
            offset += HexUtils.loadTable(StringTable.get(4489), pointer, offset);
            offset += HexUtils.loadTable(StringTable.get(4490), pointer, offset);
            offset += HexUtils.loadTable(StringTable.get(4491), pointer, offset);
            offset += HexUtils.loadTable(StringTable.get(4492), pointer, offset);
            offset += HexUtils.loadTable(StringTable.get(4493), pointer, offset);
            offset += HexUtils.loadTable(StringTable.get(4494), pointer, offset);
            mixTables = TableFactory.newMixTables();
            TableParser.parseMixTables(pointer, mixTables);
        }

        return mixTables;
    }
}
