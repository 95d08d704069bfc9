// Stand-in for FirebaseDatabase of firebase-database, which the registries here do not serve.
// Written from the app's calls: one in-memory tree per process that every reference reads and
// writes. Only the members the app uses.
package com.google.firebase.database;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

public class FirebaseDatabase {

    private static FirebaseDatabase instance;

    // The tree: nested TreeMaps keyed by child name; leaves are String, Long, Double or Boolean.
    // null means an empty database.
    private Object root;
    private long lastPushTime;
    private int pushSequence;
    private final Random random = new Random();

    private FirebaseDatabase() {
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, java.util.Collections.<String>emptyList());
    }

    /** Test support: empties the whole tree. */
    public static synchronized void resetForTesting() {
        getInstance().clear();
    }

    private synchronized void clear() {
        root = null;
    }

    /** Replaces the node at path with value (already normalized); null removes it. */
    synchronized void write(List<String> path, Object value) {
        root = put(root, path, 0, value);
    }

    /** A deep copy of the node at path, or null if nothing is stored there. */
    synchronized Object read(List<String> path) {
        Object node = root;
        for (String key : path) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return copy(node);
    }

    /**
     * A new child key: the time in milliseconds, a counter for keys made in the same millisecond
     * and a random tail, all as fixed-width hex, so keys sort in the order they were made.
     */
    synchronized String nextPushKey() {
        long now = Math.max(System.currentTimeMillis(), lastPushTime);
        pushSequence = now == lastPushTime ? pushSequence + 1 : 0;
        lastPushTime = now;
        return String.format(Locale.US, "%012x%04x%04x", now, pushSequence & 0xffff, random.nextInt(0x10000));
    }

    // Empty maps are dropped, so removing the last child removes its parent too.
    @SuppressWarnings("unchecked")
    private static Object put(Object node, List<String> path, int index, Object value) {
        if (index == path.size()) {
            return value;
        }
        Map<String, Object> map = node instanceof Map ? (Map<String, Object>) node : new TreeMap<String, Object>();
        String key = path.get(index);
        Object child = put(map.get(key), path, index + 1, value);
        if (child == null) {
            map.remove(key);
        } else {
            map.put(key, child);
        }
        return map.isEmpty() ? null : map;
    }

    private static Object copy(Object node) {
        if (!(node instanceof Map)) {
            return node;
        }
        Map<String, Object> copy = new TreeMap<>();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) node).entrySet()) {
            copy.put((String) entry.getKey(), copy(entry.getValue()));
        }
        return copy;
    }
}
