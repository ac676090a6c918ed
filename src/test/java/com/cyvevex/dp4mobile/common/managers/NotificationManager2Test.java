package com.cyvevex.dp4mobile.common.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.os.Bundle;
import android.os.Looper;

import com.cyvevex.digipass.mobile.android.core.MainActivity;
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

import java.nio.charset.StandardCharsets;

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
        data.putString(PushNotificationManager.PAYLOAD, "01" + serial + "01" + "reader");
        Robolectric.setupService(NotificationIntentService.class).onMessageReceived(new RemoteMessage(data));
        android.app.NotificationManager manager = app.getSystemService(android.app.NotificationManager.class);
        Notification posted = shadowOf(manager).getAllNotifications().get(0);
        manager.cancelAll();
        Robolectric.buildActivity(MainActivity.class, shadowOf(posted.contentIntent).getSavedIntent()).setup();
        return BackupManager.getInstance().getBackup().getNotificationStore().load();
    }

    @Test
    public void tokenIsRegisteredWithTheServerForEachAccountWithNotificationsOn() throws Exception {
        StandInServer server = StandInServer.start();
        try {
            SessionHolder.getInstance().getServerMessages().setServerUrl(server.url());
            AccountEntry on = BackupManager.getInstance().getBackup().getAccounts().get(0);
            on.setNotificationsEnabled(true);
            AccountEntry off = new AccountEntry();
            off.setSerialNumber("1111111111");
            off.setStaticVector(on.getStaticVector());
            off.setDynamicVector(on.getDynamicVector());
            off.setActivated(true);
            BackupManager.getInstance().getBackup().addAccount(off);

            // The app starts over the stored accounts: loading them renews their registration.
            BackupManager.getInstance().persist();
            BackupManager.getInstance().getBackup().getAccounts().clear();
            Robolectric.buildActivity(MainActivity.class).setup();
            on = BackupManager.getInstance().getBackup().getAccounts().get(0);
            off = BackupManager.getInstance().getBackup().getAccounts().get(1);
            for (int i = 0; i < 100 && on.getPushToken() == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            String token = FirebaseMessaging.getInstance().getToken().getResult();
            assertTrue(on.getPushToken().endsWith(CodecUtil.toHex(token.getBytes(StandardCharsets.UTF_8))));
            assertNull(off.getPushToken());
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
        BackupManager.getInstance().getBackup().getNotificationStore().clear();
        assertNull(push("9999999999"));
        assertEquals(ScreenFactory.HOME, AppController.getInstance().getState());
    }
}
