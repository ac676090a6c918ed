/*
 * Connects push messaging to NotificationManager2. install sets the shared instance. refreshState
 * asks NotificationHelper for the push token asynchronously and hands it to scheduleNotifications.
 * onPushIntent reads an intent's data and passes its payload entry, along with the whole map, to
 * createNotification.
 */
package app.mobile.client.android.common.notification;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.cyvevex.digipass.sdk.utils.notification.client.NotificationHelper;
import com.cyvevex.digipass.sdk.utils.notification.client.exceptions.NotificationSDKClientException;
import com.cyvevex.dp4mobile.common.exceptions.ControllerException;
import com.cyvevex.dp4mobile.common.managers.NotificationManager2;
import com.cyvevex.dp4mobile.common.models.NotificationModel;

import java.util.Map;

/**
 * The app's NotificationManager2 on Android: it gets the push token and registers it for the
 * accounts, and turns the push message that opens the app into the stored notification.
 */
public class PushNotificationManager extends NotificationManager2 {

    static final String TAG = PushNotificationManager.class.getName();

    /** The key of the push message's data that holds the notification code (serial, action). */
    public static final String PAYLOAD = "payload";

    private final Context context;

    private PushNotificationManager(Context context) {
        this.context = context;
    }

    public static void install(Context context) {
        instance = new PushNotificationManager(context);
    }

    @Override
    protected void refreshState() {
        // The token arrives through the callback, not as a return value, so refreshState returns
        // before the token is known.
        NotificationHelper.fetchToken(context, new NotificationHelper.TokenCallback() {
            @Override
            public void onToken(String token) {
                scheduleNotifications(token);
            }

            @Override
            public void onError(NotificationSDKClientException exception) {
                // A token failure is only logged, by its error code; nothing is scheduled and no
                // retry is made here.
                Log.w(TAG, String.valueOf(exception.getErrorCode()));
            }
        });
    }

    /** The stored notification made from the intent of a push message, or null when there is none. */
    public static NotificationModel onPushIntent(Intent intent, boolean onStartup) {
        try {
            Map<String, String> data = NotificationHelper.getSerializedData(intent);
            // A message without a payload key passes null as the code; the false argument and
            // onStartup are passed through unchanged.
            return createNotification(data.get(PAYLOAD), data, false, onStartup);
        } catch (NotificationSDKClientException | ControllerException e) {
            // Both kinds of failure end as null, the same answer the caller gets for an intent
            // with no notification.
            Log.w(TAG, e.getMessage());
            return null;
        }
    }
}
