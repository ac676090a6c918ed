package com.cyvevex.dp4mobile.common.models.f.f;

import com.cyvevex.dp4mobile.common.models.a.q.j;

/**
 * A row of two texts side by side: a() left, b() right.
 */
public class h {
    private final j left;
    private final j right;

    public h(j left, j right) {
        this.left = left;
        this.right = right;
    }

    public j a() {
        return left;
    }

    public j b() {
        return right;
    }
}
