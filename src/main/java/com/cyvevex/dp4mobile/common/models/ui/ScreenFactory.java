package com.cyvevex.dp4mobile.common.models.ui;

import co.uk.cynergybank.authenticator.R;

import com.cyvevex.digipass.mobile.android.core.DPMobileApplication;
import com.cyvevex.dp4mobile.common.managers.EncryptedResourceManager;
import com.cyvevex.dp4mobile.common.models.a.q.j;
import com.cyvevex.dp4mobile.common.models.activation.component.Color2;
import com.cyvevex.dp4mobile.common.models.activation.data.GroupEntry;
import com.cyvevex.dp4mobile.common.models.f.f.k;

import java.util.List;

import ui.view.style.LayoutStyles;

/**
 * Builds the screens that the controllers hand to their host. Each screen has the state number
 * that its controller checks when the user answers it.
 */
public final class ScreenFactory {
    /** The home menu's state. */
    public static final int HOME = 0;
    /** The code of the home menu's entry that renames an account (the rename screen's state). */
    public static final int RENAME_ACCOUNT = 26;
    /** The code of the home menu's entry for the catalog's operation n is OPERATION + n. */
    public static final int OPERATION = 1000;

    private ScreenFactory() {
    }

    static String text(int id, Object... args) {
        return DPMobileApplication.getCurrentActivity().getString(id, args);
    }

    static j label(String text) {
        return new j(text, LayoutStyles.TEXT_STYLE, null);
    }

    /** The home menu: one entry per operation of the catalog, then the app's own. */
    public static k createHome() {
        k home = new k(HOME, text(R.string.app_name));
        List<GroupEntry> operations = EncryptedResourceManager.getActiveCatalog().getItemGroup().getSlotItems();
        for (int n = 0; n < operations.size(); n++) {
            home.add(new com.cyvevex.dp4mobile.common.models.f.f.j(label(operations.get(n).getNamedValue().getName()), OPERATION + n, null, null));
        }
        home.add(new Color2(0xBD, 0xBD, 0xBD));
        home.add(new com.cyvevex.dp4mobile.common.models.f.f.j(label(text(R.string.rename_account)), RENAME_ACCOUNT, null, null));
        return home;
    }
}
