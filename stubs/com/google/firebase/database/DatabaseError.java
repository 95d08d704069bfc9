// Stand-in for DatabaseError of firebase-database, which the registries here do not serve. The app
// only receives it in ValueEventListener.onCancelled; the in-memory database never cancels a read.
package com.google.firebase.database;

public class DatabaseError {

    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
