// Stand-in for Firebase Firestore (not served here): a document location; reads and writes apply at once in memory.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DocumentReference {

    final FirebaseFirestore firestore;
    final List<String> path;

    DocumentReference(FirebaseFirestore firestore, List<String> path) {
        this.firestore = firestore;
        this.path = Collections.unmodifiableList(new ArrayList<>(path));
    }

    public String getId() {
        return path.get(path.size() - 1);
    }

    public String getPath() {
        return FirebaseFirestore.join(path);
    }

    public CollectionReference getParent() {
        return new CollectionReference(firestore, path.subList(0, path.size() - 1));
    }

    public CollectionReference collection(String collectionPath) {
        List<String> p = new ArrayList<>(path);
        p.addAll(FirebaseFirestore.split(collectionPath));
        return new CollectionReference(firestore, p);
    }

    public Task<DocumentSnapshot> get() {
        return Tasks.forResult(new DocumentSnapshot(this, firestore.store.read(path)));
    }

    /** Replaces the whole document with the map or bean. */
    public Task<Void> set(Object data) {
        firestore.store.set(path, data);
        return Tasks.forResult(null);
    }

    /** Fails with NOT_FOUND when the document doesn't exist. */
    public Task<Void> update(Map<String, Object> data) {
        if (!firestore.store.update(path, data)) {
            return Tasks.forException(new FirebaseFirestoreException(
                    "NOT_FOUND: No document to update: " + getPath()));
        }
        return Tasks.forResult(null);
    }

    public Task<Void> update(String field, Object value, Object... moreFieldsAndValues) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put(field, value);
        // With an odd count of extra arguments, the last name has no value and is dropped without
        // error; Firestore throws IllegalArgumentException there.
        for (int i = 0; i + 1 < moreFieldsAndValues.length; i += 2) {
            data.put((String) moreFieldsAndValues[i], moreFieldsAndValues[i + 1]);
        }
        return update(data);
    }

    public Task<Void> delete() {
        firestore.store.delete(path);
        return Tasks.forResult(null);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DocumentReference && ((DocumentReference) o).path.equals(path)
                && ((DocumentReference) o).firestore == firestore;
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }
}
