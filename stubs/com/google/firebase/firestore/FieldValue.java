// Stand-in written for this project for the Firestore client: keeps all data in memory (no network).
package com.google.firebase.firestore;

/** Markers for values that are worked out when a write is applied. */
public final class FieldValue {
    static final FieldValue DELETE = new FieldValue();
    static final FieldValue SERVER_TIMESTAMP = new FieldValue();
    /** For increment(): the amount added to the stored number. */
    final long increment;

    private FieldValue() {
        this(0);
    }

    private FieldValue(long increment) {
        this.increment = increment;
    }

    public static FieldValue delete() {
        return DELETE;
    }

    public static FieldValue serverTimestamp() {
        return SERVER_TIMESTAMP;
    }

    public static FieldValue increment(long l) {
        return new FieldValue(l);
    }
}
