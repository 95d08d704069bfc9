// Stand-in for ValueEventListener of firebase-database, which the registries here do not serve.
// Written from the app's anonymous implementations.
package com.google.firebase.database;

public interface ValueEventListener {

    void onDataChange(DataSnapshot dataSnapshot);

    void onCancelled(DatabaseError databaseError);
}
