package com.cyvevex.dp4mobile.common.managers.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.cyvevex.digipass.mobile.android.core.MainActivity;
import com.cyvevex.digipass.mobile.android.core.Screens;
import com.cyvevex.dp4mobile.common.managers.TestAccounts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TransactionControllerTest {
    private MainActivity main;

    private String sign(String account, String amount) {
        View content = main.findViewById(android.R.id.content);
        Screens.tappable(content, "Sign a transfer").performClick();
        ((EditText) ApprovalFlowTest.field(content, 100)).setText(account);
        ((EditText) ApprovalFlowTest.field(content, 101)).setText(amount);
        ((EditText) ApprovalFlowTest.field(content, 2)).setText("1234");
        Screens.tappable(content, "Sign").performClick();
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        List<String> screen = Screens.texts(content);
        assertEquals(screen.toString(), "Sign a transfer", screen.get(0));
        Screens.tappable(content, "Close").performClick();
        return screen.get(1);
    }

    @Test
    public void slotsTwoTypedFieldsAreSignedAndEachCounts() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestAccounts.activate("SN0000007", "1234");
        String signature = sign("GB00BANK0001", "100.00");
        assertTrue(signature, signature.matches("\\d{8}"));
        assertEquals(signature, sign("GB00BANK0001", "100.00"));
        assertNotEquals(signature, sign("GB00BANK0001", "100.01"));
    }
}
