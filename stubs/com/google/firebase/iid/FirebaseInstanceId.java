// Stand-in for com.google.firebase.iid.FirebaseInstanceId (firebase-iid 20.0.1). The served one
// throws in getInstance() unless a FirebaseApp is initialised with a Google project config (app id,
// project id, sender id), and gets its token from Google Play services over the network. This one
// hands out one token made on this device, the same for the life of the process.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

    private static FirebaseInstanceId instance;

    private final String token = UUID.randomUUID().toString();

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    public String getToken() {
        return token;
    }
}
