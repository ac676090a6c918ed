/*
 * Checks the Change PIN screen of MainActivity: the old PIN is verified before the new one is
 * taken, and after the change the new PIN yields the code the old one gave. The loop fills the
 * same form twice. The first pass uses a wrong old PIN, which must show "Wrong PIN." and be
 * closed; the second pass uses the right PIN.
 */
package com.cyvevex.dp4mobile.common.managers.controllers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.cyvevex.digipass.mobile.android.core.MainActivity;
import com.cyvevex.digipass.mobile.android.core.Screens;
import com.cyvevex.dp4mobile.common.managers.DigipassSessionHelper;
import com.cyvevex.dp4mobile.common.managers.TestAccounts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PinChangeControllerTest {
    @Test
    public void menuChangesThePinAfterTheOldOneIsChecked() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestAccounts.activate("SN0000010", "1234");
        // The code is computed before the change, with the old PIN and second argument "7", for
        // comparison afterwards.
        String code = DigipassSessionHelper.computeResponse("1234", "7");
        View content = main.findViewById(android.R.id.content);
        for (String old : new String[] {"4321", "1234"}) {
            Screens.tappable(content, "Change PIN").performClick();
            ((EditText) main.findViewById(2)).setText(old);
            ((EditText) main.findViewById(20)).setText("5678");
            ((EditText) main.findViewById(21)).setText("5678");
            Screens.tappable(content, "Change").performClick();
            shadowOf(Looper.getMainLooper()).idle();
            if (old.equals("4321")) {
                assertEquals("Wrong PIN.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
                // Closing the error returns to where "Change PIN" can be tapped again on the next
                // pass.
                Screens.tappable(content, "Close").performClick();
            }
        }
        assertEquals("The PIN is changed.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The new PIN with the same "7" gives exactly the earlier code, so the change kept every
        // other input of the response.
        assertEquals(code, DigipassSessionHelper.computeResponse("5678", "7"));
    }
}
