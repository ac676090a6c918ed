/*
 * Stand-in for Firebase Messaging's FirebaseMessaging (com.google.firebase:firebase-messaging).
 * The real one asks Google's push servers for this install's registration token; they can't be had
 * here. This one makes a random token once per run of the app and hands it on in a completed Task
 * of the real Play services tasks library.
 */
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;
import java.util.Base64;

public class FirebaseMessaging {

    private static FirebaseMessaging instance;

    private final String token;

    private FirebaseMessaging() {
        byte[] bytes = new byte[32];
        new SecureRandom().nextBytes(bytes);
        token = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    /**
     * Needs no FirebaseApp here, whereas the library's getInstance throws IllegalStateException
     * without an initialised default FirebaseApp.
     */
    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    public Task<String> getToken() {
        return Tasks.forResult(token);
    }
}
