/*
 * Holds one slot's level, a levelSet flag, width, height and alignment, all 0 or false until set.
 * getType and getSource are second readings of level and alignment, so setLevel changes getType
 * and setAlignment changes getSource.
 */
package com.cyvevex.dp4mobile.common.models.activation.reader;

/** One of the eight slots of a catalog slot model: its level, size and alignment. */
public class Slot {
    private int level;
    /**
     * Kept apart from level, so a level of 0 after setLevel(0) and a level never set can be told
     * apart only by this flag; setLevel does not raise it.
     */
    private boolean levelSet;
    private int width;
    private int height;
    private int alignment;

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public boolean isLevelSet() {
        return levelSet;
    }

    public void setLevelSet(boolean levelSet) {
        this.levelSet = levelSet;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getAlignment() {
        return alignment;
    }

    public void setAlignment(int alignment) {
        this.alignment = alignment;
    }

    /** How the field gets its value: 0 typed, 1 scanned, 2 from its source (the level read). */
    public int getType() {
        return level;
    }

    /** Where a field of type 2 comes from: 0 template, 1 mode, 2 account, 3 time (the alignment read). */
    public int getSource() {
        return alignment;
    }
}
