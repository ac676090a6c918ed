/*
 * A static holder: setActiveCatalog replaces the catalog, and getActiveCatalog and getInstance
 * return the same reference.
 */
package com.cyvevex.dp4mobile.common.managers;

import com.cyvevex.dp4mobile.common.models.activation.AppModels;

/**
 * Owns the app's catalog: the start (ResourceModule) parses it once and installs it here, and the
 * managers read it here.
 */
public final class EncryptedResourceManager {
    private static AppModels activeCatalog;

    private EncryptedResourceManager() {
    }

    public static void setActiveCatalog(AppModels catalog) {
        activeCatalog = catalog;
    }

    /** The catalog parsed at start, or null before that. */
    public static AppModels getActiveCatalog() {
        return activeCatalog;
    }

    /**
     * Returns the same value as getActiveCatalog: the catalog itself, not a manager object.
     */
    public static AppModels getInstance() {
        return activeCatalog;
    }
}
