// Stand-in for DataSnapshot of firebase-database, which the registries here do not serve.
// Written from the app's calls: an immutable copy of one node of the in-memory tree.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private final String key;
    // As stored: a Map of children, a String, Long, Double or Boolean, or null if absent.
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public boolean exists() {
        return value != null;
    }

    /** pathString may hold several segments separated by '/'. */
    public DataSnapshot child(String pathString) {
        String childKey = key;
        Object node = value;
        for (String segment : DatabaseReference.segments(pathString)) {
            childKey = segment;
            node = node instanceof Map ? ((Map<?, ?>) node).get(segment) : null;
        }
        return new DataSnapshot(childKey, node);
    }

    public long getChildrenCount() {
        return value instanceof Map ? ((Map<?, ?>) value).size() : 0;
    }

    /** Whole numbers come back as Long; a node comes back as a Map, or a List when its keys are array indexes. */
    public Object getValue() {
        return toJava(value);
    }

    // A node whose keys are all indexes 0..max, with more than half of them present, reads as a
    // List with nulls in the gaps.
    private static Object toJava(Object node) {
        if (!(node instanceof Map)) {
            return node;
        }
        Map<?, ?> map = (Map<?, ?>) node;
        int max = -1;
        for (Object childKey : map.keySet()) {
            int index = arrayIndex((String) childKey);
            if (index < 0) {
                max = -1;
                break;
            }
            max = Math.max(max, index);
        }
        if (max >= 0 && max < 2 * map.size()) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i <= max; i++) {
                list.add(toJava(map.get(String.valueOf(i))));
            }
            return list;
        }
        Map<String, Object> result = new HashMap<>();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            result.put((String) entry.getKey(), toJava(entry.getValue()));
        }
        return result;
    }

    private static int arrayIndex(String childKey) {
        if (childKey.isEmpty() || childKey.length() > 9 || (childKey.length() > 1 && childKey.charAt(0) == '0')) {
            return -1;
        }
        for (int i = 0; i < childKey.length(); i++) {
            if (childKey.charAt(i) < '0' || childKey.charAt(i) > '9') {
                return -1;
            }
        }
        return Integer.parseInt(childKey);
    }
}
