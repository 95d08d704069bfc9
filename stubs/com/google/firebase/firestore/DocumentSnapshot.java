// Stand-in written for this project for the Firestore client: keeps all data in memory (no network).
package com.google.firebase.firestore;

import androidx.annotation.Nullable;

import java.util.Map;

/** A document as it stood when it was read; data is null when the document does not exist. */
public class DocumentSnapshot {
    final DocumentReference ref;
    final Map<String, Object> data;

    DocumentSnapshot(DocumentReference ref, @Nullable Map<String, Object> data) {
        this.ref = ref;
        this.data = data;
    }

    public boolean exists() {
        return data != null;
    }

    public String getId() {
        return ref.getId();
    }

    @Nullable
    public <T> T toObject(Class<T> valueType) {
        return data == null ? null : Mapper.toBean(data, valueType);
    }

    @Nullable
    public Long getLong(String field) {
        Object v = data == null ? null : Mapper.field(data, field);
        if (v == null || v == Mapper.ABSENT || v == FieldValue.SERVER_TIMESTAMP) {
            return null;
        }
        if (!(v instanceof Number)) {
            throw new RuntimeException("Field '" + field + "' is not a java.lang.Number");
        }
        return ((Number) v).longValue();
    }
}
