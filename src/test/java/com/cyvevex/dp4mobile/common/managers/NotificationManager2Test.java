/*
 * Exercises push-notification handling under Robolectric: token registration with a local server
 * at app start, accounts activated through the home screen, and pushed messages that do or do not
 * open a flow. setUp prepares the push device and activates serial 0123456789 with PIN 1234 before
 * each test. The push helper delivers a message through NotificationIntentService and opens the
 * posted notification's intent in MainActivity. It then returns what BackupManager's notification
 * store holds. The server tests point the session's server messages at the started server and stop
 * it in finally.
 */
package com.cyvevex.dp4mobile.common.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.cyvevex.digipass.mobile.android.core.MainActivity;
import com.cyvevex.digipass.mobile.android.core.Screens;
import com.cyvevex.dp4mobile.common.managers.controllers.ActivationTest;
import com.cyvevex.dp4mobile.common.models.activation.request.RequestParams;
import com.cyvevex.digipass.sdk.utils.notification.client.NotificationIntentService;
import com.cyvevex.dp4mobile.common.models.NotificationModel;
import com.cyvevex.dp4mobile.common.models.account.AccountEntry;
import com.cyvevex.dp4mobile.common.models.ui.ScreenFactory;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.charset.StandardCharsets;
import java.util.List;

import app.codec.CodecUtil;
import app.mobile.client.android.common.notification.PushNotificationManager;
import run.PushDevice;
import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class NotificationManager2Test {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        PushDevice.prepare(app);
        TestAccounts.activate("0123456789", "1234");
    }

    /** A push message for the serial; the user opens its notification. */
    private NotificationModel push(String serial) {
        Bundle data = new Bundle();
        data.putString("s196", "Approve login");
        data.putString("s197", "Open the app to approve");
        data.putString("s198", "approvals");
        // The payload joins 01, the serial, 01 and reader in that order; the test below expects
        // the serial and reader back as the stored model's serial and TdsActionId.
        data.putString(PushNotificationManager.PAYLOAD, "01" + serial + "01" + "reader");
        Robolectric.setupService(NotificationIntentService.class).onMessageReceived(new RemoteMessage(data));
        android.app.NotificationManager manager = app.getSystemService(android.app.NotificationManager.class);
        // Only the first posted notification is read, and with none posted get(0) throws.
        // cancelAll clears them, so a second push in the same test again finds its own at index 0.
        Notification posted = shadowOf(manager).getAllNotifications().get(0);
        manager.cancelAll();
        // The activity is started with the notification's saved content intent, the same path as
        // the user tapping it.
        Robolectric.buildActivity(MainActivity.class, shadowOf(posted.contentIntent).getSavedIntent()).setup();
        // Null here means the message was not stored.
        return BackupManager.getInstance().getBackup().getNotificationStore().load();
    }

    @Test
    public void tokenIsRegisteredWithTheServerForEachAccountWithNotificationsOn() throws Exception {
        StandInServer server = StandInServer.start();
        try {
            // Registration goes to the local server, so its URL replaces the session's before
            // anything is sent.
            SessionHolder.getInstance().getServerMessages().setServerUrl(server.url());
            AccountEntry on = BackupManager.getInstance().getBackup().getAccounts().get(0);
            on.setNotificationsEnabled(true);
            // The second account copies the first's vectors and is activated but keeps
            // notifications off, so only that flag separates the two.
            AccountEntry off = new AccountEntry();
            off.setSerialNumber("1111111111");
            off.setStaticVector(on.getStaticVector());
            off.setDynamicVector(on.getDynamicVector());
            off.setActivated(true);
            BackupManager.getInstance().getBackup().addAccount(off);

            // The app starts over the stored accounts: loading them renews their registration.
            PushDevice.registeredStart(app);
            // The accounts are read again after the start, since it loads them over, and the
            // earlier references may no longer be the stored objects.
            on = BackupManager.getInstance().getBackup().getAccounts().get(0);
            off = BackupManager.getInstance().getBackup().getAccounts().get(1);
            String token = FirebaseMessaging.getInstance().getToken().getResult();
            // The stored push token must end in the hex of the Firebase token's UTF-8 bytes; the
            // account with notifications off gets none.
            assertTrue(on.getPushToken().endsWith(CodecUtil.toHex(token.getBytes(StandardCharsets.UTF_8))));
            assertNull(off.getPushToken());
        } finally {
            server.stop();
        }
    }

    @Test
    public void twoAccountsActivatedFromTheHomeMenuAreRegisteredByTheAppsStartEachUnderItsUser() throws Exception {
        // ANDROID_ID is fixed, so both registrations carry the same device id, dev42.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "dev42");
        // Clearing the account that setUp activated leaves just the two made here.
        BackupManager.getInstance().getBackup().getAccounts().clear();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        String[][] accounts = {{"0011111111", "harbor.user"}, {"0022222222", "meadow.user"}};
        for (String[] account : accounts) {
            Screens.tappable(main.findViewById(android.R.id.content), "Activate").performClick();
            // The five values fill the activation form in order. First come the serial and the
            // activation code. Next is activation data built for that serial, with N plus the
            // serial as the label tapped later under Transactions and the user name. Last come the
            // PIN and its confirmation.
            String[] values = {account[0], "ABCDE12345", ActivationTest.activationData("ABCDE12345", account[0], "N" + account[0], account[1]), "1234", "1234"};
            int[] fields = {ScreenFactory.SERIAL_NUMBER, ScreenFactory.ACTIVATION_CODE, ScreenFactory.ACTIVATION_DATA, ScreenFactory.PIN, ScreenFactory.PIN_CONFIRMATION};
            for (int n = 0; n < fields.length; n++) {
                ((TextView) main.findViewById(fields[n])).setText(values[n]);
            }
            Screens.tappable(main.findViewById(android.R.id.content), "Activate").performClick();
            // The dialog that follows activation is dismissed with its negative button and the
            // looper drained, so the next pass can tap Activate again.
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        StandInServer server = StandInServer.start();
        try {
            SessionHolder.getInstance().getServerMessages().setServerUrl(server.url());
            // registeredStart restarts the app over the two stored accounts and returns the new
            // MainActivity, which replaces the earlier one for the taps below.
            main = PushDevice.registeredStart(app);
            List<AccountEntry> stored = BackupManager.getInstance().getBackup().getAccounts();
            assertEquals(2, stored.stream().filter(a -> a.isActivated() && a.getPushToken() != null).count());
            // Each user's list on the server knows the device: Transactions lists that account's own.
            for (String[] account : accounts) {
                RequestParams queue = new RequestParams();
                // Each user gets one queued transaction titled Pay plus the user name, with
                // challenge 7, sent through ServerRequestManager2 like any other request.
                queue.setQuery("op=queue&account=" + account[1] + "&title=Pay%20" + account[1] + "&challenge=7");
                ServerRequestManager2.getInstance().request(queue, SessionHolder.getInstance().getServerMessages());
            }
            for (String[] account : accounts) {
                Screens.tappable(main.findViewById(android.R.id.content), "Transactions").performClick();
                Screens.tappable(main.findViewById(android.R.id.content), "N" + account[0]).performClick();
                // The account's one transaction opens at once.
                for (int i = 0; i < 100 && AppController.getInstance().getState() != 8; i++) {
                    Thread.sleep(50);
                    shadowOf(Looper.getMainLooper()).idle();
                }
                // The first text on screen is the title with %20 decoded, so each account shows
                // its own user's transaction.
                assertEquals("Pay " + account[1], Screens.texts(main.findViewById(android.R.id.content)).get(0));
                Screens.tappable(main.findViewById(android.R.id.content), "Close").performClick();
            }
        } finally {
            server.stop();
        }
    }

    @Test
    public void pushForAnActivatedAccountIsStoredAndForAnUnknownSerialNot() {
        NotificationModel stored = push("0123456789");
        assertEquals("0123456789", stored.getSerial());
        assertEquals("reader", stored.getTdsActionId());

        // No flow starts for an unknown action or serial: the home menu opens.
        assertEquals(ScreenFactory.HOME, AppController.getInstance().getState());
        assertNull(AppController.getInstance().getCurrentController());
        // The store is cleared first, so the null below can only come from the second push. push
        // still reads a posted notification, so one is shown for the unknown serial even though
        // nothing is stored.
        BackupManager.getInstance().getBackup().getNotificationStore().clear();
        assertNull(push("9999999999"));
        assertEquals(ScreenFactory.HOME, AppController.getInstance().getState());
    }

    /** A stored notification without a reader action is checked against the actions, not crashed on: none matches, it goes. */
    @Test
    public void aNotificationWithoutAReaderActionIsInvalidAndCleared() throws Exception {
        // The model is stored directly with a null action, without going through push, and the
        // validity check also removes it from the store.
        NotificationManager2.store(new NotificationModel("0123456789", "Approve login", null));
        assertFalse(NotificationManager2.isNotificationValid());
        assertNull(BackupManager.getInstance().getBackup().getNotificationStore().load());
    }
}
