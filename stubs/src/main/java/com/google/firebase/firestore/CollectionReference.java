// Stand-in for Firebase Firestore (not served here): a collection location, also the query of all its documents.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

public class CollectionReference extends Query {

    CollectionReference(FirebaseFirestore firestore, List<String> path) {
        super(firestore, path);
    }

    public String getId() {
        return path.get(path.size() - 1);
    }

    public String getPath() {
        return FirebaseFirestore.join(path);
    }

    public DocumentReference getParent() {
        return path.size() < 2 ? null : new DocumentReference(firestore, path.subList(0, path.size() - 1));
    }

    public DocumentReference document(String documentPath) {
        List<String> p = new ArrayList<>(path);
        p.addAll(FirebaseFirestore.split(documentPath));
        return new DocumentReference(firestore, p);
    }

    /** A document with a new random id. */
    public DocumentReference document() {
        return document(LocalStore.autoId());
    }

    public Task<DocumentReference> add(Object data) {
        DocumentReference ref = document();
        ref.set(data);
        return Tasks.forResult(ref);
    }
}
