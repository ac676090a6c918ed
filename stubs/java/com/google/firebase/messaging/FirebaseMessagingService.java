/*
 * Stand-in for Firebase Messaging's FirebaseMessagingService (com.google.firebase:firebase-messaging).
 * The push service that delivers messages to the device is not rebuilt here: whoever delivers a
 * message (a run, a test) creates the service and hands onMessageReceived a RemoteMessage, as the
 * real service does when a message arrives.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Gives no binder, whereas the library's service returns its own in-app binder.
        return null;
    }
}
