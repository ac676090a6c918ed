/*
 * Drives the transfer-signing form of MainActivity under Robolectric and checks the signatures it
 * shows. Fields are found by numeric id through ApprovalFlowTest.field, and buttons are found by
 * their text through Screens.tappable. sign fills in the account, amount and PIN, taps Sign, runs
 * the main looper, reads the result screen's texts and closes it, returning the second text. Each
 * test must build the activity into main and activate an account before calling sign, because sign
 * reads main and signs with that account's PIN.
 */
package com.cyvevex.dp4mobile.common.managers.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.cyvevex.digipass.mobile.android.core.MainActivity;
import com.cyvevex.digipass.mobile.android.core.Screens;
import com.cyvevex.dp4mobile.common.managers.TestAccounts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import strings.StringTable;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TransactionControllerTest {
    /**
     * Set by each test before sign or any lookup runs; sign has no other way to reach the
     * activity's views.
     */
    private MainActivity main;

    /**
     * Fields 100 and 101 take the account and the amount, and field 2 takes the PIN "1234" that
     * the tests activate with; the returned value is the result screen's second text, the
     * signature.
     */
    private String sign(String account, String amount) {
        View content = main.findViewById(android.R.id.content);
        Screens.tappable(content, "Sign a transfer").performClick();
        ((EditText) ApprovalFlowTest.field(content, 100)).setText(account);
        ((EditText) ApprovalFlowTest.field(content, 101)).setText(amount);
        ((EditText) ApprovalFlowTest.field(content, 2)).setText("1234");
        Screens.tappable(content, "Sign").performClick();
        // Runs the work posted to the main looper, so the result screen is in place before its
        // texts are read.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        List<String> screen = Screens.texts(content);
        // The result must still carry the form's title as its first text; the full text list is
        // the failure message, so a wrong screen shows what it held.
        assertEquals(screen.toString(), "Sign a transfer", screen.get(0));
        // Closing returns to a screen where "Sign a transfer" can be tapped again, which the
        // second and third calls in the first test rely on.
        Screens.tappable(content, "Close").performClick();
        return screen.get(1);
    }

    @Test
    public void slotsTwoTypedFieldsAreSignedAndEachCounts() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestAccounts.activate("SN0000007", "1234");
        String signature = sign("GB00BANK0001", "100.00");
        // A signature is exactly eight digits, for example "12345678"; the signature itself is the
        // failure message.
        assertTrue(signature, signature.matches("\\d{8}"));
        // Signing is deterministic: the same account and amount give the same eight digits again.
        assertEquals(signature, sign("GB00BANK0001", "100.00"));
        // A one-cent change of amount, 100.00 to 100.01, must give a different signature, so the
        // amount field is part of what is signed.
        assertNotEquals(signature, sign("GB00BANK0001", "100.01"));
    }

    /** A field longer than its bound, or left empty, is refused with the slot's text; the form stays. */
    @Test
    public void aFieldOutOfItsBoundsIsRefusedWithTheSlotsText() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestAccounts.activate("SN0000010", "1234");
        View content = main.findViewById(android.R.id.content);
        Screens.tappable(content, "Sign a transfer").performClick();
        ((EditText) ApprovalFlowTest.field(content, 100)).setText("GB00BANK0001");
        ((EditText) ApprovalFlowTest.field(content, 2)).setText("1234");
        // Each row holds an amount to type and the exact dialog text expected: a 13-character
        // amount is too long, and an empty one triggers the minimum-length text, which embeds
        // string-table entry 243.
        String[][] refused = {{"1234567890.00", "A field is too long."},
                {"", "A field needs at least " + StringTable.get(243) + "1 characters."}};
        // The same form is reused on every pass, because a refusal leaves it on screen; only the
        // amount field changes.
        for (String[] amount : refused) {
            ((EditText) ApprovalFlowTest.field(content, 101)).setText(amount[0]);
            Screens.tappable(content, "Sign").performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(amount[1], shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        }
        ((EditText) ApprovalFlowTest.field(content, 101)).setText("100.00");
        Screens.tappable(content, "Sign").performClick();
        // After both refusals, a valid amount on the same form signs, which shows that the form
        // stayed open with its other fields intact.
        assertTrue(Screens.texts(content).get(1).matches("\\d{8}"));
    }
}
