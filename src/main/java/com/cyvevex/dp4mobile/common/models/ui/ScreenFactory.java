package com.cyvevex.dp4mobile.common.models.ui;

import co.uk.cynergybank.authenticator.R;

import com.cyvevex.digipass.mobile.android.core.DPMobileApplication;
import com.cyvevex.dp4mobile.common.models.a.q.j;
import com.cyvevex.dp4mobile.common.models.f.f.k;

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
        home.add(new com.cyvevex.dp4mobile.common.models.f.f.j(label(text(R.string.rename_account)), RENAME_ACCOUNT, null, null));
        return home;
    }
}
