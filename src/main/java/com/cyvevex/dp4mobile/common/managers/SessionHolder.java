package com.cyvevex.dp4mobile.common.managers;

import com.cyvevex.dp4mobile.common.models.activation.AppModels;
import com.cyvevex.dp4mobile.common.models.activation.session.Session;

/**
 * Holds the app's session and the catalog that the managers read: the catalog is the one
 * EncryptedResourceManager parsed at start, and the session is that catalog's session section.
 */
public final class SessionHolder {
    private SessionHolder() {
    }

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

    public static Session getSession() {
        AppModels catalog = EncryptedResourceManager.getActiveCatalog();
        return catalog == null ? null : catalog.getUiModel();
    }
}
