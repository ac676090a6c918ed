package run;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.Bundle;
import android.os.Looper;

import com.cyvevex.digipass.mobile.android.core.DPMobileApplication;
import com.cyvevex.digipass.mobile.android.core.MainActivity;
import com.cyvevex.digipass.mobile.android.core.Screens;
import com.cyvevex.digipass.sdk.utils.notification.client.NotificationHelper;
import com.cyvevex.digipass.sdk.utils.notification.client.NotificationIntentService;
import com.cyvevex.digipass.sdk.utils.notification.client.exceptions.NotificationSDKClientException;
import com.google.firebase.messaging.RemoteMessage;
import com.cyvevex.dp4mobile.common.managers.SessionHolder;
import com.cyvevex.dp4mobile.common.models.activation.AppModels;
import com.cyvevex.dp4mobile.common.utils.AbstractStaticProperties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start: Robolectric creates the Application that the manifest names and runs its
 * onCreate, as the Android host does; this prints what the app did.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {
    @Test
    public void start() {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("started " + app.getClass().getName());
        System.out.println("properties: " + AbstractStaticProperties.getInstance());
        System.out.println("screen density: " + DPMobileApplication.getScreenDensity());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("main screen: " + Screens.texts(main.getWindow().getDecorView()));
        AppModels catalog = SessionHolder.getActiveCatalog();
        System.out.println("catalog: " + (catalog == null ? "none" : catalog.getItemGroup().getItems().size()
                + " item-group entries, " + catalog.getAccountModel().getItems().size() + " list items, "
                + catalog.getUiModel().getItems().size() + " session items, theme "
                + catalog.getConfigModel().getTheme().getLabel()));
        push(app);
    }

    /** Push: the token message, then a message delivered to the service as the push service would. */
    private static void push(Application app) {
        PushDevice.prepare(app);
        NotificationHelper.fetchToken(app, new NotificationHelper.TokenCallback() {
            public void onToken(String encodedMessage) { System.out.println("push token message: " + encodedMessage); }
            public void onError(NotificationSDKClientException e) { System.out.println("push token error: " + e.a()); }
        });
        shadowOf(Looper.getMainLooper()).idle();
        Bundle data = new Bundle();
        data.putString("s196", "Approve payment");
        data.putString("s197", "A payment waits for your approval");
        data.putString("s198", "approvals");
        data.putString("s199", "s200");
        Robolectric.setupService(NotificationIntentService.class).onMessageReceived(new RemoteMessage(data));
        for (Notification n : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()) {
            System.out.println("notification posted: " + n.extras.getCharSequence(Notification.EXTRA_TITLE)
                    + " / " + n.extras.getCharSequence(Notification.EXTRA_TEXT) + " on channel " + n.getChannelId());
        }
    }
}
