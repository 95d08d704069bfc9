// Stand-in for PhoneAuthCredential of firebase-auth, which the registries here do not serve: a
// verified phone number, handed by PhoneAuthProvider to FirebaseAuth.signInWithCredential.
package com.google.firebase.auth;

public class PhoneAuthCredential {

    final String phoneNumber;

    PhoneAuthCredential(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
}
