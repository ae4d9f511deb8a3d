/*
 * Stand-in for Google's Firebase instance-ID client (com.google.firebase:firebase-iid), a push
 * service that can't be had here: no served version still holds FirebaseInstanceIdService. It
 * makes one random token for this device the first time it is asked, and keeps it.
 */
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

    private static FirebaseInstanceId instance;
    private String token;

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    public synchronized String getToken() {
        if (token == null) {
            token = UUID.randomUUID().toString();
        }
        return token;
    }
}
