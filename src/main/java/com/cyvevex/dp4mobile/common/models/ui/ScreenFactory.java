/*
 * Builds every screen the controllers show, each with its state number and fields identified by
 * ids. Text comes from string resources of the current activity through text, and every label
 * shares one style through label. The home menu encodes each catalog item into a code range,
 * OPERATION, NOTE, ATTACHMENT or SLOT plus the item's index, that a controller subtracts back out.
 * The other builders produce fixed forms, mostly ending with close (0) and an action code.
 */
package com.cyvevex.dp4mobile.common.models.ui;

import co.uk.cynergybank.authenticator.R;

import com.cyvevex.digipass.mobile.android.core.DPMobileApplication;
import com.cyvevex.dp4mobile.common.managers.AppContext;
import com.cyvevex.dp4mobile.common.managers.BackupManager;
import com.cyvevex.dp4mobile.common.managers.EncryptedResourceManager;
import com.cyvevex.dp4mobile.common.models.view.text.Label;
import com.cyvevex.dp4mobile.common.models.account.AccountEntry;
import com.cyvevex.dp4mobile.common.models.activation.component.Color2;
import com.cyvevex.dp4mobile.common.models.activation.content.AccountContent;
import com.cyvevex.dp4mobile.common.models.activation.content.Attachment;
import com.cyvevex.dp4mobile.common.models.activation.data.ExtendedConfig;
import com.cyvevex.dp4mobile.common.models.activation.data.GroupEntry;
import com.cyvevex.dp4mobile.common.models.activation.reader.ReaderConfig;
import com.cyvevex.dp4mobile.common.models.activation.reader.TerminalConfig;
import com.cyvevex.dp4mobile.common.models.transactions.ParsedGroup;
import com.cyvevex.dp4mobile.common.models.transactions.ParsedItem;
import com.cyvevex.dp4mobile.common.models.screen.ButtonRow;
import com.cyvevex.dp4mobile.common.models.screen.InputField;
import com.cyvevex.dp4mobile.common.models.screen.MenuEntry;
import com.cyvevex.dp4mobile.common.models.screen.Screen;
import com.cyvevex.dp4mobile.common.models.screen.TextItem;

import com.cyvevex.dp4mobile.common.models.activation.reader.SlotModel;

import java.util.List;
import java.util.Map;

import lib.core.messaging.secure.ResponseStatus;

import vendor.dsapp.core.wrapper.result.DsappTransaction;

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
    /** The codes of the home menu's entries for the catalog's note n and attachment n (DataEntryController.handleSelection). */
    public static final int NOTE = 2000;
    /**
     * Each range is 1000 wide, so codes stay distinct while each list has fewer than 1000 items.
     * For example, item 2 gives 1002, 2002, 3002 or 4002.
     */
    public static final int ATTACHMENT = 3000;
    /** The secure-channel scan's state: the host opens the scanner on it. */
    public static final int SCAN = 38;
    /** The transactions that wait on the server for the current account. */
    public static final int TRANSACTIONS = 41;
    /** The activation forms' states (offline, online), their fields and their button. */
    public static final int ACTIVATION = 9;
    public static final int PROVISIONING = 35;
    public static final int SERIAL_NUMBER = 17;
    public static final int ACCOUNT = 18;
    /**
     * Shares 14 with RESPONSE. The activation forms hold ids 17, 18, 14, 15, 2 and 16, and the
     * response screen holds 14 only, so no screen sees both.
     */
    public static final int ACTIVATION_CODE = 14;
    public static final int ACTIVATION_DATA = 15;
    public static final int PIN_CONFIRMATION = 16;
    /**
     * The activate button's code, the same 1 that most other forms use for their action button.
     */
    public static final int ACTIVATE = 1;
    /** The field that the scanned text lands in. */
    public static final int SCANNED_TEXT = 12;
    /** The code of the home menu's entry that shows a response code (the code screen's state). */
    public static final int RESPONSE_CODE = 19;
    /** The code of the home menu's entry that changes the PIN (the PIN change screen's state). */
    public static final int CHANGE_PIN = 27;
    /** The PIN field of the forms that ask for the PIN (signings, confirmations, activations). */
    public static final int PIN = 2;
    /** The field that shows a secure-channel response. */
    public static final int RESPONSE = 14;

    private ScreenFactory() {
    }

    /**
     * Resolves a string resource, with format arguments, through the current activity. Every
     * builder here therefore needs an activity to be current.
     */
    static String text(int id, Object... args) {
        return DPMobileApplication.getCurrentActivity().getString(id, args);
    }

    /**
     * Every label gets the same text style and a null third argument.
     */
    static Label label(String text) {
        return new Label(text, LayoutStyles.TEXT_STYLE, null);
    }

    /** The account pick: one entry per account (code 300 + its position), and close (code 0). */
    public static Screen profileSelectionScreen() {
        // State 25 marks the account pick. The account list comes from the backup at call time.
        Screen pick = new Screen(25, text(R.string.choose_account));
        List<AccountEntry> accounts = BackupManager.getInstance().getBackup().getEntries();
        for (int n = 0; n < accounts.size(); n++) {
            // Account n gets code 300 + n, so the third account is 302 and a controller recovers
            // its index by subtracting 300.
            pick.add(new MenuEntry(label(accounts.get(n).getName()), 300 + n, null, null));
        }
        // Close is appended last and uses code 0, below all accounts.
        return pick.add(new MenuEntry(label(text(R.string.close)), 0, null, null));
    }

    /** The rename screen: the current account's name in field 13, close (code 0) and save (1). */
    public static Screen closingScreen() {
        // Needs a current account, whose name prefills field 13. Save returns code 1.
        return new Screen(RENAME_ACCOUNT, text(R.string.rename_account))
                .add(new InputField(label(text(R.string.account_name)), 13, AppContext.getInstance().getCurrentAccount().getName(), false, -1, false, false, false))
                .add(new ButtonRow(0, label(text(R.string.close)), 1, label(text(R.string.save))));
    }

    /** The home menu: one entry per operation of the catalog, then the app's own. */
    public static Screen createHome() {
        Screen home = new Screen(HOME, text(R.string.app_name));
        // The active catalog is fetched afresh for each list. Each list's index drives its code,
        // so operation 0 is 1000.
        List<GroupEntry> operations = EncryptedResourceManager.getActiveCatalog().getItemGroup().getSlotItems();
        for (int n = 0; n < operations.size(); n++) {
            home.add(new MenuEntry(label(operations.get(n).getNamedValue().getName()), OPERATION + n, null, null));
        }
        List<AccountContent> notes = EncryptedResourceManager.getActiveCatalog().getItemGroup().getNotes();
        for (int n = 0; n < notes.size(); n++) {
            home.add(new MenuEntry(label(notes.get(n).getNamedValue().getName()), NOTE + n, null, null));
        }
        List<Attachment> attachments = EncryptedResourceManager.getActiveCatalog().getItemGroup().getAttachments();
        for (int n = 0; n < attachments.size(); n++) {
            home.add(new MenuEntry(label(attachments.get(n).getNamedValue().getName()), ATTACHMENT + n, null, null));
        }
        // A grey Color2 goes into the element list between the catalog's entries and the app's own
        // entries.
        home.add(new Color2(0xBD, 0xBD, 0xBD));
        home.add(new MenuEntry(label(text(R.string.response_code)), RESPONSE_CODE, null, null));
        // Only SlotModel items with input fields get an entry, yet the code keeps the item's index
        // in the full list. If item 0 is not a slot and item 1 is, that entry is SLOT + 1 = 4001.
        List<Object> slots = EncryptedResourceManager.getActiveCatalog().getAccountModel().getItems();
        for (int n = 0; n < slots.size(); n++) {
            if (slots.get(n) instanceof SlotModel && ((SlotModel) slots.get(n)).hasInputFields()) {
                home.add(new MenuEntry(label(((SlotModel) slots.get(n)).getLabel()), SLOT + n, null, null));
            }
        }
        // The app's own entries follow in a fixed order, each coded with the state of the screen
        // it opens.
        home.add(new MenuEntry(label(text(R.string.change_pin)), CHANGE_PIN, null, null));
        home.add(new MenuEntry(label(text(R.string.rename_account)), RENAME_ACCOUNT, null, null));
        home.add(new MenuEntry(label(text(R.string.scan_message)), SCAN, null, null));
        home.add(new MenuEntry(label(text(R.string.transactions)), TRANSACTIONS, null, null));
        return home;
    }

    /** The secure-channel scan: the scanner's text lands in field 12, read back by the controller. */
    public static Screen startScreen(TerminalConfig config) {
        // config is not read. The field starts empty and disabled, so only the scanner can put
        // text in it.
        return new Screen(SCAN, text(R.string.scan_message))
                .add(new InputField(label(text(R.string.scanned_message)), SCANNED_TEXT, null, false, -1, false, true, false));
    }

    /**
     * The response code (id 3, copyable), then the PIN (field 2) and a challenge (field 11) for
     * another one: close (code 0) and compute (1).
     */
    public static Screen create(String code) {
        // The code has id 3 so it can be copied. The PIN field is numeric and masked, the
        // challenge numeric and visible, and neither has a length limit. Compute (1) recomputes
        // from these two fields.
        return new Screen(RESPONSE_CODE, text(R.string.response_code))
                .add(new TextItem(label(code), true, text(R.string.copied), 3))
                .add(new InputField(label(text(R.string.pin)), 2, null, true, -1, true, false, false))
                .add(new InputField(label(text(R.string.challenge)), 11, null, true, -1, false, false, false))
                .add(new ButtonRow(0, label(text(R.string.close)), 1, label(text(R.string.compute))));
    }

    /** The code screen of a demo or test build, with its sample code. */
    public static Screen createDefault() {
        // The same layout as a real code screen, filled with the resource sample text.
        return create(text(R.string.sample_code));
    }

    /** A secure-channel screen: the terminal's title, then the message's fields. */
    private static Screen message(int state, TerminalConfig config, ResponseStatus status) {
        // Falls back to the generic title when the terminal gives none. With a null status the
        // screen holds only its title, and callers append their own content.
        Screen screen = new Screen(state, config.getTitle() != null ? config.getTitle() : text(R.string.secure_message));
        if (status != null) {
            // Each map entry becomes one plain text, in the map's own iteration order.
            for (Map.Entry<String, String> field : status.getFields().entrySet()) {
                screen.add(new TextItem(label(text(R.string.message_field, field.getKey(), field.getValue())), false, null, -1));
            }
        }
        return screen;
    }

    private static InputField pinField() {
        // The shared PIN field: id PIN (2), digits, masked, no limit.
        return new InputField(label(text(R.string.pin)), PIN, null, true, -1, true, false, false);
    }

    /** The message to confirm (39): its fields, the PIN, close (0) and confirm (1). */
    public static Screen acknowledgement(TerminalConfig config, ResponseStatus status) {
        // State 39: the fields come first, then the PIN, then the button row.
        return message(39, config, status).add(pinField())
                .add(new ButtonRow(0, label(text(R.string.close)), 1, label(text(R.string.confirm))));
    }

    /** The message with its response (40): the fields, the response (masked if so set), close (0). */
    public static Screen transactionConfirmation(TerminalConfig config, ResponseStatus status, vendor.dsapp.sdk.result.SignedResult response,
            boolean provided, boolean masked, String title, int style) {
        // provided, title and style are not read. With a null response the screen shows only the
        // fields and close.
        Screen screen = message(40, config, status);
        if (response != null) {
            // Disabled so the response is shown but cannot be edited. masked decides whether it is
            // hidden.
            screen.add(new InputField(label(text(R.string.response)), RESPONSE, response.getResponse(), false, -1, masked, true, false));
        }
        return screen.add(new MenuEntry(label(text(R.string.close)), 0, null, null));
    }

    /** The result kept to be sent later (40): close (0). */
    public static Screen pendingResult(TerminalConfig config) {
        // No status is passed, so the only content is the pending note before close.
        return message(40, config, null).add(new TextItem(label(text(R.string.result_pending)), false, null, -1))
                .add(new MenuEntry(label(text(R.string.close)), 0, null, null));
    }

    /** The settings that a message sends (47): the device it names, the PIN, close (0) and send (17). */
    public static Screen settingsConfirmation(TerminalConfig config) {
        // The terminal's display name precedes the PIN. Send uses code 17, not 1.
        return message(47, config, null).add(new TextItem(label(config.getDisplayName()), false, null, -1))
                .add(pinField()).add(new ButtonRow(0, label(text(R.string.close)), 17, label(text(R.string.send))));
    }

    /** The action that a message asks for (46): its fields, the PIN, close (0), send (30) or sign (31). */
    public static Screen actionConfirmation(TerminalConfig config, ResponseStatus status) {
        // Two actions share one PIN field: send (30) in the row, and sign (31) as a menu entry
        // below it.
        return message(46, config, status).add(pinField())
                .add(new ButtonRow(0, label(text(R.string.close)), 30, label(text(R.string.send))))
                .add(new MenuEntry(label(text(R.string.sign)), 31, null, null));
    }

    /** A request to the server failed: close (0). */
    public static Screen createFailure() {
        // Uses the HOME state with just a close entry, so the answer is handled as on the home
        // menu.
        return new Screen(HOME, text(R.string.error_title)).add(new MenuEntry(label(text(R.string.close)), 0, null, null));
    }

    /** The code of the home menu's entry for the catalog's slot n (a signature) is SLOT + n. */
    public static final int SLOT = 4000;

    /**
     * A slot's fields (state 6): one per described field, 100 + i, prefilled with the given
     * values, then the PIN (field 2): close (code 0) and sign (1).
     */
    public static Screen fieldsScreen(SlotModel slot, String[] values, boolean prefilled) {
        // State 6. The title is the slot's label.
        Screen screen = new Screen(6, slot.getLabel());
        for (int i = 0; i < slot.getSlots().length; i++) {
            // Only fields whose isLevelSet is true appear, but the id and label keep the full
            // index i. With fields 0 and 2 set, the ids are 100 and 102, labelled field 1 and
            // field 3. A non-null values must have an entry at each such index.
            if (slot.getSlots()[i].isLevelSet()) {
                // prefilled sets the disabled flag, so a prefilled value cannot be changed.
                screen.add(new InputField(label(text(R.string.field, i + 1)), 100 + i, values == null ? null : values[i], false, -1, false, prefilled, false));
            }
        }
        return screen.add(new InputField(label(text(R.string.pin)), 2, null, true, -1, true, false, false))
                .add(new ButtonRow(0, label(text(R.string.close)), 1, label(text(R.string.sign))));
    }

    /** A hidden slot's confirmation: its fields screen, nothing to type but the PIN. */
    public static Screen confirmScreen(SlotModel slot) {
        // values is null, so every field is empty and disabled and only the PIN can be typed.
        return fieldsScreen(slot, null, true);
    }

    /** A slot's signature (state 18, id 3, copyable): close (code 0). */
    public static Screen responseScreen(SlotModel slot, DsappTransaction response) {
        // State 18. The payload text has id 3 and a copied note, and close is the only action.
        return new Screen(18, slot.getLabel())
                .add(new TextItem(label(response.getPayload()), true, text(R.string.copied), 3))
                .add(new MenuEntry(label(text(R.string.close)), 0, null, null));
    }

    /** The PIN change (27): the current PIN (2), the new one (20) twice (21); close (0), change (1). */
    public static Screen pinChangeScreen() {
        // The PIN fields are digits and masked. The controller compares field 20 with field 21,
        // and change returns 1.
        return new Screen(CHANGE_PIN, text(R.string.change_pin))
                .add(new InputField(label(text(R.string.pin)), 2, null, true, -1, true, false, false))
                .add(new InputField(label(text(R.string.new_pin)), 20, null, true, -1, true, false, false))
                .add(new InputField(label(text(R.string.confirm_pin)), 21, null, true, -1, true, false, false))
                .add(new ButtonRow(0, label(text(R.string.close)), 1, label(text(R.string.change))));
    }

    /** The offline activation: serial number, code, activation data (scanned or typed), PIN twice; close (0), activate (1). */
    public static Screen activationScreen(String[] values) {
        // values must hold at least three entries in order: serial number, activation code,
        // activation data. Null entries leave a field empty.
        return pinFields(new Screen(ACTIVATION, text(R.string.activate))
                .add(new InputField(label(text(R.string.serial_number)), SERIAL_NUMBER, values[0], false, -1, false, false, false))
                .add(new InputField(label(text(R.string.activation_code)), ACTIVATION_CODE, values[1], false, -1, false, false, false))
                .add(new InputField(label(text(R.string.activation_data)), ACTIVATION_DATA, values[2], false, -1, false, false, false)));
    }

    /** The online activation: the account at the bank, its activation code, PIN twice; close (0), activate (1). */
    public static Screen provisioningScreen() {
        // Unlike the offline form, nothing is prefilled.
        return pinFields(new Screen(PROVISIONING, text(R.string.activate))
                .add(field(R.string.account, ACCOUNT, false))
                .add(field(R.string.activation_code, ACTIVATION_CODE, false)));
    }

    /** A field to type in; a PIN is digits, masked. */
    private static InputField field(int name, int id, boolean pin) {
        // pin sets both numeric and masked, so a field is either plain text or masked digits.
        return new InputField(label(text(name)), id, null, pin, -1, pin, false, false);
    }

    private static Screen pinFields(Screen form) {
        // Appended last, so both activation forms end with PIN, confirmation and the close and
        // activate row.
        return form.add(field(R.string.pin, PIN, true))
                .add(field(R.string.pin_confirmation, PIN_CONFIRMATION, true))
                .add(new ButtonRow(0, label(text(R.string.close)), ACTIVATE, label(text(R.string.activate))));
    }

    /** A signature to type into the bank's page: the response, then the host's code when there is one. */
    public static Screen createSigning(ExtendedConfig config, String response, String hostCode) {
        // config is not read. A null hostCode leaves only the response; otherwise the host code
        // follows on a new line. The result is a MESSAGE screen.
        return MessageFactory.createMessage(hostCode == null ? response : response + "\n" + hostCode);
    }

    /** An attachment of the catalog, shown under the state given: close (code 0) goes home. */
    public static Screen createItem(Attachment attachment, int state) {
        // Titled with the attachment's name, under the state the caller passes, with only close.
        return new Screen(state, attachment.getNamedValue().getName()).add(new MenuEntry(label(text(R.string.close)), 0, null, null));
    }

    /** The server's transactions (13): one entry each (code 200 + its position), close (0). */
    public static Screen transactionListScreen(ReaderConfig reader, List<ParsedGroup> transactions) {
        // State 13, titled with the transactions text.
        Screen list = new Screen(13, text(R.string.transactions));
        for (int n = 0; n < transactions.size(); n++) {
            // Transaction n gets code 200 + n, so the second one is 201.
            list.add(new MenuEntry(label(transactions.get(n).getTitle()), 200 + n, null, null));
        }
        return list.add(new MenuEntry(label(text(R.string.close)), 0, null, null));
    }

    /** One transaction to sign (8): its title and challenges, the PIN, close (0) and sign (1). */
    public static Screen transactionScreen(ReaderConfig reader, ParsedGroup transaction) {
        // State 8, titled with the transaction. Each challenge is shown as field with its 1-based
        // index, a space, then its value.
        Screen screen = new Screen(8, transaction.getTitle());
        for (ParsedItem item : transaction.getItems()) {
            screen.add(new TextItem(label(text(R.string.field, item.getIndex()) + " " + item.getValue()), false, null, -1));
        }
        return screen.add(pinField()).add(new ButtonRow(0, label(text(R.string.close)), 1, label(text(R.string.sign))));
    }

    /** A signed message to answer (8): its fields, the PIN, close (0) and sign (1). */
    public static Screen signatureScreen(ReaderConfig reader, ResponseStatus status) {
        // Also state 8, so the controller answers it like a transaction. The reader's label is the
        // title and the message's fields are the lines.
        Screen screen = new Screen(8, reader.getLabel());
        for (Map.Entry<String, String> field : status.getFields().entrySet()) {
            screen.add(new TextItem(label(text(R.string.message_field, field.getKey(), field.getValue())), false, null, -1));
        }
        return screen.add(pinField()).add(new ButtonRow(0, label(text(R.string.close)), 1, label(text(R.string.sign))));
    }

    /** The PIN that opens the server's list (7): close (0) and OK (1). */
    public static Screen authenticationScreen(ReaderConfig reader) {
        // State 7, with only the PIN. OK returns 1 to open the list.
        return new Screen(7, text(R.string.transactions)).add(pinField())
                .add(new ButtonRow(0, label(text(R.string.close)), 1, label(text(R.string.ok))));
    }

    /** A transaction's signature (20, id 3, copyable): close (0) and send it to the server (10). */
    public static Screen transactionResponseScreen(ReaderConfig reader, vendor.dsapp.sdk.result.SignedResult response) {
        // State 20. The response text has id 3 and is copyable, and send returns code 10, not 1.
        return new Screen(20, text(R.string.response))
                .add(new TextItem(label(response.getResponse()), true, text(R.string.copied), 3))
                .add(new ButtonRow(0, label(text(R.string.close)), 10, label(text(R.string.send))));
    }
}
