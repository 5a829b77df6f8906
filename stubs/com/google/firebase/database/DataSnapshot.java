// Stand-in for Firebase Realtime Database (com.google.firebase.database): no registry here serves it.
// A copy of the in-process tree's value at one path, taken when the event was raised.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public boolean exists() {
        return value != null;
    }

    public Object getValue() {
        return value;
    }

    public <T> T getValue(Class<T> type) {
        return type.cast(FirebaseDatabase.fromTree(value, type));
    }

    public String getKey() {
        return key;
    }

    public DataSnapshot child(String path) {
        Object node = value;
        String last = key;
        for (String segment : path.split("/")) {
            if (segment.isEmpty()) continue;
            node = node instanceof Map ? ((Map<?, ?>) node).get(segment) : null;
            last = segment;
        }
        return new DataSnapshot(last, node);
    }

    /**
     * Children come in the held map's own iteration order, unlike Firebase, which by default hands
     * a snapshot's children back sorted by key.
     */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                children.add(new DataSnapshot((String) e.getKey(), e.getValue()));
            }
        }
        return children;
    }
}
