/*
 * Drives the app's push path under Robolectric. prepare installs a Play services package and gives
 * the active network internet access. It also registers the connectivity and notification managers
 * under the string keys the app asks getSystemService for. open and registeredStart call prepare
 * first, then start MainActivity: open from the notification that a delivered message posts, and
 * registeredStart after persisting accounts, waiting for their registrations. channelCode builds
 * the payload of a secure-channel push from an account's channel key, channel data and context id.
 */
package run;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.os.Bundle;
import android.os.Looper;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import com.cyvevex.digipass.mobile.android.core.MainActivity;
import com.cyvevex.digipass.mobile.android.core.Screens;
import com.cyvevex.digipass.sdk.utils.notification.client.NotificationIntentService;
import com.cyvevex.dp4mobile.common.managers.BackupManager;
import com.cyvevex.dp4mobile.common.managers.SecureChannelManager;
import com.cyvevex.dp4mobile.common.models.account.AccountEntry;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.messaging.RemoteMessage;

import app.mobile.client.android.common.notification.PushNotificationManager;
import dsapp.protocol.client.requests.DsappRequest;
import server.StandInServer;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.robolectric.Robolectric;

import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/** The device for push: Play services installed, internet, and its system services under the placeholder names the code asks for. */
public final class PushDevice {
    private PushDevice() {
    }

    public static void prepare(Application app) {
        PackageInfo gms = new PackageInfo();
        gms.packageName = GoogleApiAvailability.GOOGLE_PLAY_SERVICES_PACKAGE;
        // A package under the Play services name is enough for isGooglePlayServicesAvailable to
        // answer SUCCESS, since that check only asks the package manager for it.
        shadowOf(app.getPackageManager()).installPackage(gms);
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities internet = ShadowNetworkCapabilities.newInstance();
        shadowOf(internet).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        // The capabilities are attached to whichever network is active now. Code that asks for the
        // active network's capabilities therefore sees internet access.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), internet);
        ShadowApplication device = shadowOf(app);
        // The managers are registered again under the keys the app passes by string. Both
        // notification keys map to the same NotificationManager.
        device.setSystemService("s1586", connectivity);
        device.setSystemService("s187", app.getSystemService(Context.NOTIFICATION_SERVICE));
        device.setSystemService("s194", app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** A push message with this notification code is posted, and the user opens its notification: the main screen it starts. */
    public static MainActivity open(Application app, String payload) {
        prepare(app);
        android.app.NotificationManager manager = app.getSystemService(android.app.NotificationManager.class);
        // Clearing first leaves the notification posted for this message as the only one, so index
        // 0 below is that one.
        manager.cancelAll();
        Bundle data = new Bundle();
        data.putString("s196", "Approve");
        data.putString("s197", "Open the app to approve");
        data.putString("s198", "approvals");
        data.putString(PushNotificationManager.PAYLOAD, payload);
        // The next line expects the notification to be posted by the time onMessageReceived
        // returns. An empty list would make get(0) throw IndexOutOfBoundsException.
        Robolectric.setupService(NotificationIntentService.class).onMessageReceived(new RemoteMessage(data));
        Notification posted = shadowOf(manager).getAllNotifications().get(0);
        // Cleared once the posted notification has been read, so no notification from this
        // delivery is left behind.
        manager.cancelAll();
        // The intent saved in the notification's PendingIntent is the one a tap would deliver.
        // setup takes the activity through create, start and resume.
        return Robolectric.buildActivity(MainActivity.class, shadowOf(posted.contentIntent).getSavedIntent()).setup().get();
    }

    /**
     * A new start of the app with the server set over the stored accounts: its push registration
     * names each one with notifications on to the server, under its user. Accounts given come from
     * the tests' helper, which replaced the accounts in memory: the store is emptied before they are
     * written (no earlier account's values stay under their index) and their notifications are on.
     * The main screen of that start, once it shows.
     */
    public static MainActivity registeredStart(Application app, AccountEntry... given) throws Exception {
        prepare(app);
        // This is the backup's own list: adding to it or clearing it changes what persist writes.
        List<AccountEntry> accounts = BackupManager.getInstance().getBackup().getAccounts();
        if (given.length > 0) {
            accounts.clear();
            BackupManager.getInstance().persist();
            for (AccountEntry account : given) {
                accounts.add(account);
                // Notifications are turned on before the persist below runs, so the stored copy of
                // each account has them on.
                account.setNotificationsEnabled(true);
            }
        }
        // Runs even when no accounts are given, writing back the accounts as they were loaded.
        BackupManager.getInstance().persist();
        // The loop below reads this same list object. After this clear, its account check can hold
        // only for accounts that are put back into the list.
        accounts.clear();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Until the registrations are answered and the server's check of the setup has ended the splash.
        for (int i = 0; i < 100 && (accounts.stream().anyMatch(a -> a.isNotificationsEnabled() && a.getPushToken() == null)
                || Screens.texts(main.findViewById(android.R.id.content)).isEmpty()); i++) {
            // The wait is at most 100 rounds of 50 ms, about 5 seconds. The main looper is idled
            // each round so posted work runs. If the time runs out, the activity is returned as it
            // stands.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return main;
    }

    /** The notification code of a secure-channel push: the serial, then the action and the challenge key sealed under the account's channel. */
    public static String channelCode(AccountEntry account, String action, String challengeKey) throws Exception {
        // The account's channel key is followed by the UTF-8 bytes of its context id and hashed
        // with SHA-256. The first 16 bytes of that digest are the AES-128 key.
        byte[] key = MessageDigest.getInstance("SHA-256").digest(DsappRequest.concat(account.getChannelKey(),
                SecureChannelManager.getInstance().getContextId(account).getBytes(StandardCharsets.UTF_8)));
        Cipher aes = Cipher.getInstance("AES/CTR/NoPadding");
        // The counter starts at the channel data's first 16 bytes. Arrays.copyOf pads shorter data
        // with zeros.
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(key, 16), "AES"), new IvParameterSpec(Arrays.copyOf(account.getChannelData(), 16)));
        // CTR mode needs no padding, so the sealed bytes are exactly as long as the UTF-8 text.
        // The same separator string goes between the three fields.
        byte[] sealed = aes.doFinal(("push" + "s2141" + action + "s2141" + challengeKey).getBytes(StandardCharsets.UTF_8));
        // The serial's ASCII bytes go in front of the sealed bytes, and both are handed to
        // StandInServer.message with 0.
        return StandInServer.message(0, DsappRequest.concat(account.getSerialNumber().getBytes(StandardCharsets.US_ASCII), sealed));
    }
}
