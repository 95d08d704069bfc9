// Stand-in for PhoneAuthProvider of firebase-auth, which the registries here do not serve. Written
// from PhoneLogin's calls: no text message is sent; every number in international form (a "+" and
// digits) is verified at once, as automatic code retrieval reports it, and any other number fails.
// Callbacks run on the main looper.
package com.google.firebase.auth;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.firebase.FirebaseException;

import java.util.concurrent.TimeUnit;

public class PhoneAuthProvider {

    private static final PhoneAuthProvider instance = new PhoneAuthProvider();

    private PhoneAuthProvider() {
    }

    public static PhoneAuthProvider getInstance() {
        return instance;
    }

    public void verifyPhoneNumber(final String phoneNumber, long timeout, TimeUnit unit, Activity activity,
                                  final OnVerificationStateChangedCallbacks callbacks) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (phoneNumber.matches("\\+[0-9]+")) {
                    callbacks.onVerificationCompleted(new PhoneAuthCredential(phoneNumber));
                } else {
                    callbacks.onVerificationFailed(new FirebaseException("The format of the phone number provided is incorrect."));
                }
            }
        });
    }

    public abstract static class OnVerificationStateChangedCallbacks {

        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException e);
    }
}
