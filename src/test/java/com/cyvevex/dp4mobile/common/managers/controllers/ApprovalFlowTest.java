/*
 * Drives the response-code flow of MainActivity under Robolectric, from the home menu's "Response
 * code" entry to the code shown on screen. It checks each way the PIN can be supplied: a secret
 * cached in SecretCache, a PIN typed into a dialog, an account picked by name, and a fingerprint
 * that unlocks a PIN stored through ServerRequestManager. Each test builds the activity, activates
 * an account with a known PIN, taps through the screens and compares the screen's texts with
 * DigipassSessionHelper.computeResponse for that PIN. After each tap that posts work, the main
 * looper is idled so that dialogs and fragments exist before they are read. The recursive field
 * search finds dialog inputs, and the two fingerprint tests share the enrolled-sensor setup and
 * the use-the-PIN walk.
 */
package com.cyvevex.dp4mobile.common.managers.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.cyvevex.digipass.mobile.android.core.MainActivity;
import com.cyvevex.digipass.mobile.android.core.Screens;
import com.cyvevex.digipass.sdk.utils.biometricsensor.fingerprint.FingerprintAuthenticator;
import com.cyvevex.dp4mobile.common.managers.BackupManager;
import com.cyvevex.dp4mobile.common.managers.DigipassSessionHelper;
import com.cyvevex.dp4mobile.common.managers.ServerRequestManager;
import com.cyvevex.dp4mobile.common.managers.SecretCache;
import com.cyvevex.dp4mobile.common.managers.TestAccounts;
import com.cyvevex.dp4mobile.common.models.account.AccountEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowFingerprintManager;

import run.Device;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ApprovalFlowTest {
    @Test
    public void menuShowsTheCachedPinsCodeAndAWrongPinCostsATry() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AccountEntry account = TestAccounts.activate("SN0000006", "1234");
        // With the secret cached, tapping the menu entry shows the code straight away with no
        // prompt, which the next assertions check.
        SecretCache.setSecret("1234");
        Screens.tappable(main.findViewById(android.R.id.content), "Response code").performClick();
        List<String> screen = Screens.texts(main.findViewById(android.R.id.content));
        // The screen's first text is its title, so index 0 checks the order of the texts as well
        // as their content.
        assertEquals("Response code", screen.get(0));
        // The expected code comes from computeResponse with the same PIN and a null second
        // argument. The screen's whole text list is the failure message, so a mismatch shows
        // everything that was on screen.
        assertTrue(screen.toString(), screen.contains(DigipassSessionHelper.computeResponse("1234", null)));

        ((EditText) field(main.findViewById(android.R.id.content), 2)).setText("9999");
        // The host's getString(2) reads the field with id 2 that was just edited, so the typed
        // value is visible to the app before any tap or looper run.
        assertEquals("9999", com.cyvevex.dp4mobile.common.managers.AppController.getInstance().getHost().getString(2));
        Screens.tappable(main.findViewById(android.R.id.content), "Compute").performClick();
        // Compute's result is read only after the main looper is idled, so the error dialog has
        // been created by then.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Wrong PIN.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // One wrong PIN leaves the account's first salt byte at 2, the value this test ties to the
        // lost try.
        assertEquals(2, account.getSalt()[0]);
    }

    @Test
    public void withoutACachedPinTheCodeFollowsThePrompt() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestAccounts.activate("SN0000008", "1234");
        // Clearing the cache forces the path through the PIN dialog instead of the immediate code
        // of the first test.
        SecretCache.clearSecret();
        Screens.tappable(main.findViewById(android.R.id.content), "Response code").performClick();
        // getLatestAlertDialog returns the last dialog created, which here is the PIN prompt
        // opened by the tap.
        android.app.AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Enter your PIN", shadowOf(prompt).getTitle().toString());
        ((EditText) field(prompt.getWindow().getDecorView(), View.NO_ID)).setText("1234");
        // The positive button submits the typed PIN, and idling lets the computed code reach the
        // screen.
        prompt.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        List<String> screen = Screens.texts(main.findViewById(android.R.id.content));
        assertTrue(screen.toString(), screen.contains(DigipassSessionHelper.computeResponse("1234", null)));
    }

    @Test
    public void withTwoAccountsThePinPromptsAnswerGivesThePickedAccountsCode() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AccountEntry first = TestAccounts.activate("SN0000010", "1111");
        AccountEntry second = TestAccounts.activate("SN0000011", "2222");
        BackupManager.getInstance().getBackup().addAccount(first);
        first.setName("Alice");
        second.setName("Bob");
        SecretCache.clearSecret();
        Screens.tappable(main.findViewById(android.R.id.content), "Response code").performClick();
        // With two accounts, the menu entry first lists them by name. Tapping the first account's
        // name picks it, and only then does the PIN prompt open.
        Screens.tappable(main.findViewById(android.R.id.content), "Alice").performClick();
        android.app.AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) field(prompt.getWindow().getDecorView(), View.NO_ID)).setText("1111");
        prompt.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        List<String> screen = Screens.texts(main.findViewById(android.R.id.content));
        // The pick also makes that entry the current account in AppContext. The code shown is the
        // one for its PIN 1111, not for the second account's 2222.
        assertEquals(first, com.cyvevex.dp4mobile.common.managers.AppContext.getInstance().getCurrentAccount());
        assertTrue(screen.toString(), screen.contains(DigipassSessionHelper.computeResponse("1111", null)));
    }

    @Test
    public void aFingerprintStandsInForTheStoredPinAndItsErrorFallsBackToThePrompt() throws Exception {
        // The sensor is prepared with one fingerprint enrolled before the activity is built.
        ShadowFingerprintManager sensor = fingerprintEnrolled();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestAccounts.activate("SN0000009", "1234");
        SecretCache.clearSecret();
        // The PIN is stored under the current credential's account id. The fingerprint unlocks
        // this stored value in place of a typed or cached PIN.
        String id = BackupManager.getCurrentCredential().getAccountId();
        ServerRequestManager.getInstance().setStoredValue("1234", id);
        try {
            android.app.AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
            Screens.tappable(main.findViewById(android.R.id.content), "Response code").performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // The dialog fragment tagged s4270 must exist after the tap. Comparing the latest
            // dialog with the one from before the tap shows that no PIN dialog opened alongside
            // it.
            assertNotNull(main.getFragmentManager().findFragmentByTag("s4270"));
            assertEquals(before, ShadowAlertDialog.getLatestAlertDialog());
            // A successful match on the shadow sensor yields the stored PIN's code on screen.
            sensor.authenticationSucceeds();
            shadowOf(Looper.getMainLooper()).idle();
            List<String> screen = Screens.texts(main.findViewById(android.R.id.content));
            assertTrue(screen.toString(), screen.contains(DigipassSessionHelper.computeResponse("1234", null)));

            // Back leaves the code screen, and the cache is cleared again so the second tap takes
            // the fingerprint path once more.
            main.onBackPressed();
            SecretCache.clearSecret();
            Screens.tappable(main.findViewById(android.R.id.content), "Response code").performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // Lockout is delivered straight to the FingerprintAuthenticator singleton, not through
            // the shadow sensor, and the app answers it with the typed-PIN dialog.
            FingerprintAuthenticator.getInstance().onAuthenticationError(FingerprintManager.FINGERPRINT_ERROR_LOCKOUT, "locked");
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("Enter your PIN", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        } finally {
            // The stored value is reset in finally, so a failed assertion still leaves the account
            // without a stored PIN.
            ServerRequestManager.getInstance().setStoredValue(null, id);
        }
    }

    @Test
    public void useThePinThenATypedPinGivesTheErrorOrTheCodeAtOnce() throws Exception {
        fingerprintEnrolled();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestAccounts.activate("SN0000012", "1234");
        String id = BackupManager.getCurrentCredential().getAccountId();
        ServerRequestManager.getInstance().setStoredValue("1234", id);
        try {
            // The wrong PIN goes first and its error appears right after the typed entry. The
            // right PIN on the next round gives the code; both rounds pass the helper's check that
            // the fingerprint fragment is gone.
            typeAfterUseThePin(main, "9999");
            assertEquals("Wrong PIN.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            typeAfterUseThePin(main, "1234");
            List<String> screen = Screens.texts(main.findViewById(android.R.id.content));
            assertTrue(screen.toString(), screen.contains(DigipassSessionHelper.computeResponse("1234", null)));
        } finally {
            ServerRequestManager.getInstance().setStoredValue(null, id);
        }
    }

    /** Response code from the home menu, "use PIN" on the fingerprint prompt, the PIN typed: no prompt after it. */
    private static void typeAfterUseThePin(MainActivity main, String pin) {
        // Clearing the cache makes every call start from the fingerprint prompt. The first test
        // shows that a cached secret yields the code without any prompt.
        SecretCache.clearSecret();
        Screens.tappable(main.findViewById(android.R.id.content), "Response code").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The "Use the PIN" button is searched for in the dialog fragment's own view.
        View prompt = ((android.app.DialogFragment) main.getFragmentManager().findFragmentByTag("s4270")).getView();
        Screens.tappable(prompt, "Use the PIN").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The sensor's answer to the cancel.
        FingerprintAuthenticator.getInstance().onAuthenticationError(FingerprintManager.FINGERPRINT_ERROR_CANCELED, "canceled");
        // After the cancel, the latest dialog is the PIN entry that follows the fingerprint
        // prompt.
        android.app.AlertDialog entry = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) field(entry.getWindow().getDecorView(), View.NO_ID)).setText(pin);
        entry.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The fingerprint fragment is no longer found by its tag once the typed PIN is submitted,
        // whether the PIN was right or wrong.
        assertNull(main.getFragmentManager().findFragmentByTag("s4270"));
    }

    /** The fingerprint sensor as the code names it, with one finger enrolled. */
    private static ShadowFingerprintManager fingerprintEnrolled() {
        // The services are served and the grant is made before the shadow is extracted. Both
        // callers run this before the activity is built.
        Device.serve(4267, FingerprintManager.class);
        Device.serve(4268, FingerprintManager.class);
        Device.serve(4269, FingerprintManager.class);
        Device.grant(712, 4266);
        // The shadow comes from the application's own FingerprintManager, so setting hardware and
        // enrolled fingerprints here changes what the app sees.
        ShadowFingerprintManager sensor = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        return sensor;
    }

    /** The input field of the screen with this id. */
    static View field(View view, int id) {
        // The search is depth-first in child order and returns the first EditText whose id
        // matches. View.NO_ID matches an EditText that has no id, as in the PIN dialogs.
        if (view instanceof EditText && view.getId() == id) {
            return view;
        }
        // A view that holds the id but is not an EditText is skipped, and a leaf that doesn't
        // match ends its branch.
        if (view instanceof ViewGroup) {
            for (int n = 0; n < ((ViewGroup) view).getChildCount(); n++) {
                View found = field(((ViewGroup) view).getChildAt(n), id);
                if (found != null) {
                    return found;
                }
            }
        }
        // Null means no match in the whole tree, and every caller casts and dereferences the
        // result directly.
        return null;
    }
}
