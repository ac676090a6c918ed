/*
 * Gives access to a single SessionProvider that a subclass assigns to instance. getInstance throws
 * IllegalStateException until then, and the subclass supplies the token and status.
 */
package com.cyvevex.dp4mobile.common.managers;

import strings.StringTable;

public abstract class SessionProvider {

    protected static SessionProvider instance;

    public static SessionProvider getInstance() {
        if (instance == null) {
            throw new IllegalStateException(
                    StringTable.getString(2118));
        }

        return instance;
    }

    public abstract String getToken();

    public abstract int getStatus();
}
