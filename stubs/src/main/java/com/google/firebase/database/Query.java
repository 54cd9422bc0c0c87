// Stand-in for Firebase Realtime Database (not served here): listeners on a location, called on the main thread.
package com.google.firebase.database;

public class Query {

    final FirebaseDatabase database;
    final java.util.List<String> path;

    Query(FirebaseDatabase database, java.util.List<String> path) {
        this.database = database;
        this.path = path;
    }

    public DatabaseReference getRef() {
        return new DatabaseReference(database, path);
    }

    /** The current value. */
    public com.google.android.gms.tasks.Task<DataSnapshot> get() {
        return com.google.android.gms.tasks.Tasks.forResult(new DataSnapshot(getRef(), database.tree.get(path)));
    }

    /** Called once with the current value, then at every change. */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.tree.addValue(getRef(), listener, false);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.tree.addValue(getRef(), listener, true);
    }

    /** onChildAdded for each present child, then added/changed/removed as they change. */
    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        database.tree.addChild(getRef(), listener);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        database.tree.remove(path, listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        database.tree.remove(path, listener);
    }
}
