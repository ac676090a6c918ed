/*
 * Tests NotificationHelper's token fetch and NotificationIntentService's handling of a data
 * message under Robolectric, after PushDevice prepares the application. fetchToken stores either
 * the encoded token or the error code in results and idles the main looper, so the asynchronous
 * callback has run before any assertion. The second test feeds a data bundle straight into
 * onMessageReceived and reads the posted notification back from the shadow NotificationManager.
 */
package com.cyvevex.digipass.sdk.utils.notification.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;

import com.cyvevex.digipass.sdk.utils.notification.client.exceptions.NotificationSDKClientException;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import app.codec.CodecUtil;
import run.PushDevice;

@RunWith(RobolectricTestRunner.class)
public class NotificationClientTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Object> results = new ArrayList<>();

    @Before
    public void setUp() {
        PushDevice.prepare(app);
    }

    private void fetchToken() {
        NotificationHelper.fetchToken(app, new NotificationHelper.TokenCallback() {
            public void onToken(String encodedMessage) { results.add(encodedMessage); }
            public void onError(NotificationSDKClientException exception) { results.add(exception.getErrorCode()); }
        });
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tokenIsEncodedForTheCallbackAndNoNetworkGivesItsCode() {
        fetchToken();
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        // The callback gets a fixed prefix followed by the token's UTF-8 bytes as hex, not the raw
        // token.
        assertEquals("s1675s1676s1677" + CodecUtil.toHex(token.getBytes(StandardCharsets.UTF_8)), results.get(0));

        // With the default network inactive, the next fetch reports -5456 instead of a token;
        // results is cleared first, so index 0 holds that code.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
        results.clear();
        fetchToken();
        assertEquals(-5456, results.get(0));
    }

    @Test
    public void highPriorityMessagePostsItsNotificationOnTheHighPriorityChannel() {
        Bundle data = new Bundle();
        data.putString("s195", "42");
        data.putString("s196", "Approve payment");
        data.putString("s197", "A payment waits for your approval");
        data.putString("s198", "approvals");
        data.putString("s199", "s200");
        data.putString("serial", "0123456789");
        // The bundle's values decide the notification: it is looked up under tag s188 with id 42,
        // taken from the s195 value, and its channel id is the s198 value followed by a fixed
        // suffix.
        Robolectric.setupService(NotificationIntentService.class).onMessageReceived(new RemoteMessage(data));

        Notification notification = shadowOf(app.getSystemService(android.app.NotificationManager.class)).getNotification("s188", 42);
        assertEquals("Approve payment", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("A payment waits for your approval", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("approvals" + "s186", notification.getChannelId());
        // The s199 entry leads to PRIORITY_HIGH, and the notification carries a content intent for
        // when it is tapped.
        assertEquals(Notification.PRIORITY_HIGH, notification.priority);
        assertTrue(notification.contentIntent != null);
    }
}
