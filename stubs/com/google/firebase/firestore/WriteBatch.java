// Stand-in written for this project for the Firestore client: keeps all data in memory (no network).
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;

/** Writes collected and applied together at commit(), all or none. */
public class WriteBatch {
    private final FirebaseFirestore db;
    private final List<FirebaseFirestore.Write> writes = new ArrayList<>();

    WriteBatch(FirebaseFirestore db) {
        this.db = db;
    }

    public WriteBatch set(DocumentReference documentRef, Object data) {
        writes.add(FirebaseFirestore.Write.set(documentRef, data));
        return this;
    }

    public WriteBatch update(DocumentReference documentRef, String field, Object value, Object... moreFieldsAndValues) {
        writes.add(FirebaseFirestore.Write.update(documentRef, field, value, moreFieldsAndValues));
        return this;
    }

    public WriteBatch delete(DocumentReference documentRef) {
        writes.add(FirebaseFirestore.Write.delete(documentRef));
        return this;
    }

    public Task<Void> commit() {
        return db.write(new ArrayList<>(writes));
    }
}
