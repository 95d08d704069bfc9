// Stand-in written for this project for the Firestore client: keeps all data in memory (no network).
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.util.Collections;

public class DocumentReference {
    final FirebaseFirestore db;
    /** Full path, e.g. "users/u1/posts/p1". */
    final String path;

    DocumentReference(FirebaseFirestore db, String path) {
        this.db = db;
        this.path = path;
    }

    public String getId() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(db, path + "/" + collectionPath);
    }

    /** Replaces the whole document with a map or a bean. */
    public Task<Void> set(Object data) {
        return db.write(Collections.singletonList(FirebaseFirestore.Write.set(this, data)));
    }

    /** Field/value pairs; fails with NOT_FOUND if the document does not exist. */
    public Task<Void> update(String field, Object value, Object... moreFieldsAndValues) {
        return db.write(Collections.singletonList(FirebaseFirestore.Write.update(this, field, value, moreFieldsAndValues)));
    }

    public Task<Void> delete() {
        return db.write(Collections.singletonList(FirebaseFirestore.Write.delete(this)));
    }

    public Task<DocumentSnapshot> get() {
        return FirebaseFirestore.complete(new DocumentSnapshot(this, db.read(path)), null);
    }

    public ListenerRegistration addSnapshotListener(EventListener<DocumentSnapshot> listener) {
        return db.watch(null, this, listener, null);
    }
}
