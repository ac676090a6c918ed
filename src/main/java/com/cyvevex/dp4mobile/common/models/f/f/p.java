package com.cyvevex.dp4mobile.common.models.f.f;

import java.util.List;

/**
 * A section: b() its title, a() its rows.
 */
public class p {
    private final i title;
    private final List<h> rows;

    public p(i title, List<h> rows) {
        this.title = title;
        this.rows = rows;
    }

    public i b() {
        return title;
    }

    public List<h> a() {
        return rows;
    }
}
