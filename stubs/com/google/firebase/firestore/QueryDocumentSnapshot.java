// Stand-in written for this project for the Firestore client: keeps all data in memory (no network).
package com.google.firebase.firestore;

import java.util.Map;

/** A document that is part of a query result, so it always exists. */
public class QueryDocumentSnapshot extends DocumentSnapshot {

    QueryDocumentSnapshot(DocumentReference ref, Map<String, Object> data) {
        super(ref, data);
    }
}
