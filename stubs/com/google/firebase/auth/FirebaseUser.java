// Stand-in for FirebaseUser of firebase-auth, which the registries here do not serve. Written from
// the app's calls: one signed-up account of the in-memory FirebaseAuth.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseUser {

    private final String uid;
    private final String email;
    private final String phoneNumber;

    FirebaseUser(String uid, String email, String phoneNumber) {
        this.uid = uid;
        this.email = email;
        this.phoneNumber = phoneNumber;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    /** null for an e-mail account. */
    public String getPhoneNumber() {
        return phoneNumber;
    }

    /** No verification link is ever followed here, so this stays false. */
    public boolean isEmailVerified() {
        return false;
    }

    /** Succeeds; no mail is sent. */
    public Task<Void> sendEmailVerification() {
        return Tasks.forResult(null);
    }
}
