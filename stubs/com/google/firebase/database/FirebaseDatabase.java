// Stand-in for the Firebase realtime database client and its server, which no registry here
// serves: one in-memory tree of values per database URL (a node is a sorted map of its children).
// A value listener gets the current value when it is added and again whenever a setValue changes
// it; goOffline holds deliveries back and goOnline hands every listener the current value.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class FirebaseDatabase {
    private static final Map<String, FirebaseDatabase> instances = new HashMap<>();

    final String url;
    private Object root;
    private boolean online = true;
    private final Map<ValueEventListener, DatabaseReference> listeners = new LinkedHashMap<>();

    private FirebaseDatabase(String url) {
        this.url = url;
    }

    public static synchronized FirebaseDatabase getInstance(String url) {
        FirebaseDatabase database = instances.get(url);
        if (database == null) {
            database = new FirebaseDatabase(url);
            instances.put(url, database);
        }
        return database;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new ArrayList<String>());
    }

    public DatabaseReference getReference(String path) {
        return getReference().child(path);
    }

    public synchronized void goOffline() {
        online = false;
    }

    public synchronized void goOnline() {
        if (!online) {
            online = true;
            // Every listener hears again, whether or not its value changed; the real client raises
            // events only for changed data.
            for (Map.Entry<ValueEventListener, DatabaseReference> entry : new ArrayList<>(listeners.entrySet())) {
                deliver(entry.getValue(), entry.getKey());
            }
        }
    }

    synchronized void addListener(DatabaseReference reference, ValueEventListener listener) {
        listeners.put(listener, reference);
        if (online) {
            deliver(reference, listener);
        }
    }

    synchronized void removeListener(ValueEventListener listener) {
        listeners.remove(listener);
    }

    synchronized void setValue(List<String> path, Object value) {
        Map<ValueEventListener, Object> before = new HashMap<>();
        for (Map.Entry<ValueEventListener, DatabaseReference> entry : listeners.entrySet()) {
            before.put(entry.getKey(), valueAt(root, entry.getValue().path));
        }
        root = withValue(root, path, 0, tree(value));
        // The real client still raises events for its own writes while offline.
        if (!online) {
            return;
        }
        for (Map.Entry<ValueEventListener, DatabaseReference> entry : new ArrayList<>(listeners.entrySet())) {
            if (!Objects.equals(before.get(entry.getKey()), valueAt(root, entry.getValue().path))) {
                deliver(entry.getValue(), entry.getKey());
            }
        }
    }

    private void deliver(DatabaseReference reference, ValueEventListener listener) {
        List<String> path = reference.path;
        String key = path.isEmpty() ? null : path.get(path.size() - 1);
        listener.onDataChange(new DataSnapshot(key, valueAt(root, path)));
    }

    static List<String> segments(String path) {
        List<String> segments = new ArrayList<>(Arrays.asList(path.split("/")));
        segments.removeAll(Arrays.asList(""));
        return segments;
    }

    static Object valueAt(Object node, List<String> path) {
        for (String key : path) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return node;
    }

    /** A copy of node with value at path; nodes left with no children disappear. */
    private static Object withValue(Object node, List<String> path, int index, Object value) {
        if (index == path.size()) {
            return value;
        }
        TreeMap<String, Object> copy = new TreeMap<>();
        if (node instanceof Map) {
            copy.putAll((Map<String, ?>) node);
        }
        Object child = withValue(copy.get(path.get(index)), path, index + 1, value);
        if (child == null) {
            copy.remove(path.get(index));
        } else {
            copy.put(path.get(index), child);
        }
        return copy.isEmpty() ? null : copy;
    }

    /** Maps become sorted nodes, without empty children. */
    private static Object tree(Object value) {
        // Numbers keep the type they were set with; the real client reads whole numbers back as
        // Long.
        if (!(value instanceof Map)) {
            return value;
        }
        TreeMap<String, Object> node = new TreeMap<>();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
            Object child = tree(entry.getValue());
            if (child != null) {
                node.put(String.valueOf(entry.getKey()), child);
            }
        }
        return node.isEmpty() ? null : node;
    }
}
