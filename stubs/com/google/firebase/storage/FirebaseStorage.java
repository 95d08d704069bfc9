// Stand-in for FirebaseStorage of firebase-storage, which the registries here do not serve.
// Written from the app's calls: objects are kept as files under the application's files folder
// (files/storage/<object path>). The app passes no Context, so the running Application is taken
// from android.app.ActivityThread, which also works under Robolectric.
package com.google.firebase.storage;

import android.content.Context;

import java.io.File;

public class FirebaseStorage {

    private static FirebaseStorage instance;

    private FirebaseStorage() {
    }

    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) {
            instance = new FirebaseStorage();
        }
        return instance;
    }

    public StorageReference getReference() {
        return new StorageReference("");
    }

    static Context application() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("No running Application", e);
        }
    }

    /** The folder that holds the stored objects. */
    static File root() {
        return new File(application().getFilesDir(), "storage");
    }
}
