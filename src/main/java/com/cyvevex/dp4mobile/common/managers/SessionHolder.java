/*
 * Gives static access to the active catalog. All four getters return
 * EncryptedResourceManager.getActiveCatalog() on each call, so they always agree and nothing is
 * cached here.
 */
package com.cyvevex.dp4mobile.common.managers;

import com.cyvevex.dp4mobile.common.models.activation.AppModels;

/**
 * Holds the app's session and the catalog that the managers read: both are the catalog that
 * EncryptedResourceManager parsed at start (its card is the current view, its layout the context).
 */
public final class SessionHolder {
    private SessionHolder() {
    }

    /**
     * Does no work: every getter below reads EncryptedResourceManager's active catalog each time
     * it is called.
     */
    public static void initialize() {
    }

    public static AppModels getActiveCatalog() {
        return EncryptedResourceManager.getActiveCatalog();
    }

    public static AppModels getModel() {
        return EncryptedResourceManager.getActiveCatalog();
    }

    public static AppModels getInstance() {
        return EncryptedResourceManager.getActiveCatalog();
    }

    public static AppModels getSession() {
        return EncryptedResourceManager.getActiveCatalog();
    }
}
