// Stand-in for AuthResult of firebase-auth, which the registries here do not serve: the result of
// a sign-up or sign-in of the in-memory FirebaseAuth.
package com.google.firebase.auth;

public interface AuthResult {

    FirebaseUser getUser();
}
