/*
 * Opens MainActivity with a VIEW intent carrying a link, as the system would, and checks where
 * UriRouter.handleUri sends it. open runs the activity to resumed and then drains the main looper,
 * so the routing has finished before any assert. A link either opens a form or secure-channel
 * controller with its values on screen, or ends in an alert dialog with no current controller. The
 * secure-channel test answers with the PIN and reads the reply URL from the next started activity.
 */
package com.cyvevex.dp4mobile.common.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.cyvevex.digipass.mobile.android.core.MainActivity;
import com.cyvevex.digipass.mobile.android.core.Screens;
import com.cyvevex.dp4mobile.common.managers.controllers.FormOperation;
import com.cyvevex.dp4mobile.common.managers.controllers.SecureChannelController;
import com.cyvevex.dp4mobile.common.managers.controllers.SecureChannelControllerTest;
import com.cyvevex.dp4mobile.common.models.ui.ScreenFactory;

import lib.core.messaging.secure.SecureMessageCodecTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The app opened by a link (the manifest's VIEW filter): MainActivity hands it to UriRouter.handleUri. */
@RunWith(RobolectricTestRunner.class)
public class UriRouterTest {
    /** A link of the code's form: the operation after s2179, its values after s2180 (key s2178 value, joined by s2177). */
    public static MainActivity open(String link) {
        // setup() runs create, start and resume, so the intent is handled the same way as on a
        // real launch.
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
        // Runs the work posted during startup; without this the controller and screen may not be
        // in place yet.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    @Test
    public void aLinkNamingAnOperationOpensItWithItsValues() {
        // The values typed into the link appear, in order, among the form's texts after its title
        // and labels.
        MainActivity main = open("security:s2179ACTIVATIONs2180s2192s217812345678s2177s2193s21780123456789");
        assertTrue(AppController.getInstance().getCurrentController() instanceof FormOperation);
        String screen = Screens.texts(main.findViewById(android.R.id.content)).toString();
        assertTrue(screen, screen.startsWith("[Activate, Serial number, 12345678, Activation code, 0123456789, Activation data, PIN"));
    }

    @Test
    public void aValueOverFortyCharactersEndsInTheLinksError() {
        // Four times "1234567890" plus "1" is 41 characters, one over the limit, so the link is
        // refused.
        open("security:s2179activations2180s2194s2178" + "1234567890".repeat(4) + "1");
        assertEquals("The link's values cannot open this operation.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // A refused link pushes no controller.
        assertEquals(null, AppController.getInstance().getCurrentController());
    }

    @Test
    public void aSecureChannelLinkShowsTheMessageAndRepliesWithItsSignature() throws Exception {
        // The account and the cached PIN must exist before the link arrives, because the message
        // is addressed to that serial.
        TestAccounts.activate("SN123456", "1234");
        SecretCache.setSecret("1234");
        // The URL-encoded host, reused as the prefix of all three URLs in the link.
        String url = "s2178http%3A%2F%2Flocalhost%2F";
        // The message body is built by the codec test helper and wrapped with qrText for serial
        // SN123456, with two field pairs that later appear on screen.
        String message = SecureChannelControllerTest.qrText("SN123456", SecureMessageCodecTest.message(7, 0, 0, "Payee", "ACME Ltd", "Amount", "120.00"));
        MainActivity main = open("security:s2179s2181s2180s2213" + url + "r%3Fd%3Ds2211s2177s2214" + url + "b"
                + "s2177s2215" + url + "cs2177s2216s2178" + message);
        assertTrue(AppController.getInstance().getCurrentController() instanceof SecureChannelController);
        // The secure-channel controller has reached state 39, the state in which it shows the
        // message and the PIN field.
        assertEquals(39, AppController.getInstance().getState());
        String screen = Screens.texts(main.findViewById(android.R.id.content)).toString();
        assertTrue(screen, screen.contains("Payee: ACME Ltd") && screen.contains("Amount: 120.00"));
        ((TextView) main.findViewById(ScreenFactory.PIN)).setText("1234");
        Screens.tappable(main.findViewById(android.R.id.content), "Confirm").performClick();
        // The signed response goes back in the caller's URL, in place of its placeholder.
        String reply = shadowOf(main).getNextStartedActivity().getDataString();
        assertTrue(reply, reply.matches("http://localhost/r\\?d=\\w+") && !reply.endsWith("s2211"));
    }

    /** The allowed "http://localhost" allows its own paths only, not a host whose name begins with it. */
    @Test
    public void aLinkWhoseUrlsOnlyBeginWithTheAllowedHostIsRefused() throws Exception {
        TestAccounts.activate("SN123456", "1234");
        String url = "s2178http%3A%2F%2Flocalhost.example%2F";
        open("security:s2179s2181s2180s2213" + url + "rs2177s2214" + url + "bs2177s2215" + url + "cs2177s2216s2178text");
        assertEquals("The link's request cannot be answered.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(null, AppController.getInstance().getCurrentController());
    }
}
