package com.cyvevex.dp4mobile.common.models.ui;

import co.uk.cynergybank.authenticator.R;

import com.cyvevex.digipass.mobile.android.core.DPMobileApplication;
import com.cyvevex.dp4mobile.common.managers.AppContext;
import com.cyvevex.dp4mobile.common.managers.BackupManager;
import com.cyvevex.dp4mobile.common.managers.EncryptedResourceManager;
import com.cyvevex.dp4mobile.common.models.a.q.j;
import com.cyvevex.dp4mobile.common.models.account.AccountEntry;
import com.cyvevex.dp4mobile.common.models.activation.component.Color2;
import com.cyvevex.dp4mobile.common.models.activation.data.GroupEntry;
import com.cyvevex.dp4mobile.common.models.activation.reader.TerminalConfig;
import com.cyvevex.dp4mobile.common.models.f.f.a_2;
import com.cyvevex.dp4mobile.common.models.f.f.f_2;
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
    /** The secure-channel scan's state: the host opens the scanner on it. */
    public static final int SCAN = 38;
    /** The field that the scanned text lands in. */
    public static final int SCANNED_TEXT = 12;
    /** The code of the home menu's entry that shows a response code (the code screen's state). */
    public static final int RESPONSE_CODE = 19;

    private ScreenFactory() {
    }

    static String text(int id, Object... args) {
        return DPMobileApplication.getCurrentActivity().getString(id, args);
    }

    static j label(String text) {
        return new j(text, LayoutStyles.TEXT_STYLE, null);
    }

    /** The account pick: one entry per account (code 300 + its position), and close (code 0). */
    public static k profileSelectionScreen() {
        k pick = new k(25, text(R.string.choose_account));
        List<AccountEntry> accounts = BackupManager.getInstance().getBackup().getEntries();
        for (int n = 0; n < accounts.size(); n++) {
            pick.add(new com.cyvevex.dp4mobile.common.models.f.f.j(label(accounts.get(n).getName()), 300 + n, null, null));
        }
        return pick.add(new com.cyvevex.dp4mobile.common.models.f.f.j(label(text(R.string.close)), 0, null, null));
    }

    /** The rename screen: the current account's name in field 13, close (code 0) and save (1). */
    public static k closingScreen() {
        return new k(26, text(R.string.rename_account))
                .add(new f_2(label(text(R.string.account_name)), 13, AppContext.getInstance().getCurrentAccount().getName(), false, -1, false, false, false))
                .add(new a_2(0, label(text(R.string.close)), 1, label(text(R.string.save))));
    }

    /** The home menu: one entry per operation of the catalog, then the app's own. */
    public static k createHome() {
        k home = new k(HOME, text(R.string.app_name));
        List<GroupEntry> operations = EncryptedResourceManager.getActiveCatalog().getItemGroup().getSlotItems();
        for (int n = 0; n < operations.size(); n++) {
            home.add(new com.cyvevex.dp4mobile.common.models.f.f.j(label(operations.get(n).getNamedValue().getName()), OPERATION + n, null, null));
        }
        home.add(new Color2(0xBD, 0xBD, 0xBD));
        home.add(new com.cyvevex.dp4mobile.common.models.f.f.j(label(text(R.string.response_code)), RESPONSE_CODE, null, null));
        home.add(new com.cyvevex.dp4mobile.common.models.f.f.j(label(text(R.string.rename_account)), RENAME_ACCOUNT, null, null));
        return home;
    }

    /** The secure-channel scan: the scanner's text lands in field 12, read back by the controller. */
    public static k startScreen(TerminalConfig config) {
        return new k(SCAN, text(R.string.scan_message))
                .add(new f_2(label(text(R.string.scanned_message)), SCANNED_TEXT, null, false, -1, false, true, false));
    }

    /**
     * The response code (id 3, copyable), then the PIN (field 2) and a challenge (field 11) for
     * another one: close (code 0) and compute (1).
     */
    public static k create(String code) {
        return new k(RESPONSE_CODE, text(R.string.response_code))
                .add(new com.cyvevex.dp4mobile.common.models.f.f.i(label(code), true, text(R.string.copied), 3))
                .add(new f_2(label(text(R.string.pin)), 2, null, true, -1, true, false, false))
                .add(new f_2(label(text(R.string.challenge)), 11, null, true, -1, false, false, false))
                .add(new a_2(0, label(text(R.string.close)), 1, label(text(R.string.compute))));
    }

    /** The code screen of a demo or test build, with its sample code. */
    public static k createDefault() {
        return create(text(R.string.sample_code));
    }
}
