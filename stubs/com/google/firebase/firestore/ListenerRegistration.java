// Stand-in written for this project for the Firestore client: keeps all data in memory (no network).
package com.google.firebase.firestore;

public interface ListenerRegistration {
    void remove();
}
