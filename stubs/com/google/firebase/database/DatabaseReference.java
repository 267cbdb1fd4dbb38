// Stand-in for the Firebase realtime database client and its server, which no registry here
// serves: a path in the in-memory tree of a FirebaseDatabase. setValue plays the server's part.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;

public class DatabaseReference {
    private final FirebaseDatabase database;
    final List<String> path;

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        this.database = database;
        this.path = path;
    }

    public DatabaseReference child(String pathString) {
        List<String> childPath = new ArrayList<>(path);
        childPath.addAll(FirebaseDatabase.segments(pathString));
        return new DatabaseReference(database, childPath);
    }

    /**
     * Delivers before returning, while the real client calls listeners later, on the main thread.
     */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.addListener(this, listener);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        database.removeListener(listener);
    }

    public void setValue(Object value) {
        database.setValue(path, value);
    }

    @Override
    public String toString() {
        return database.url + String.join("/", path);
    }
}
