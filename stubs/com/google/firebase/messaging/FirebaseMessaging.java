/*
 * Stand-in for Firebase Cloud Messaging's FirebaseMessaging, with only the members the app calls.
 * No push service here: getToken answers with a token generated on this device (the same one until
 * deleteToken drops it), through a completed Task (play-services-tasks, whose listeners run on the
 * main looper).
 */
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseMessaging {

    private static final FirebaseMessaging instance = new FirebaseMessaging();

    private String token;

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    public synchronized Task<String> getToken() {
        if (token == null) {
            token = UUID.randomUUID().toString();
        }
        return Tasks.forResult(token);
    }

    public synchronized Task<Void> deleteToken() {
        token = null;
        return Tasks.forResult(null);
    }
}
