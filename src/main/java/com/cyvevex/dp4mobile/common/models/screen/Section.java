/*
 * Groups a title text with a list of two-column rows. The list is kept as passed, not copied.
 */
package com.cyvevex.dp4mobile.common.models.screen;

import java.util.List;

/**
 * A section: its title and its rows.
 */
public class Section {
    private final TextItem title;
    private final List<TextRow> rows;

    public Section(TextItem title, List<TextRow> rows) {
        this.title = title;
        this.rows = rows;
    }

    public TextItem getTitle() {
        return title;
    }

    public List<TextRow> getRows() {
        return rows;
    }
}
