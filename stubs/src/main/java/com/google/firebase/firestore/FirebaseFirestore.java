// Stand-in for Firebase Firestore (not served here): the documents held in memory in the app's process, loaded from the sample data at first use.
package com.google.firebase.firestore;

import com.google.firebase.standin.LocalFirebase;

import java.util.ArrayList;
import java.util.List;

public class FirebaseFirestore {

    private static FirebaseFirestore instance;

    private final int generation;
    final LocalStore store;

    private FirebaseFirestore(int generation) {
        this.generation = generation;
        this.store = new LocalStore(LocalFirebase.loadSample("firestore"));
    }

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null || instance.generation != LocalFirebase.generation()) {
            instance = new FirebaseFirestore(LocalFirebase.generation());
        }
        return instance;
    }

    /** "a" or "a/doc/b". */
    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, split(collectionPath));
    }

    /** "a/doc" or deeper. */
    public DocumentReference document(String documentPath) {
        return new DocumentReference(this, split(documentPath));
    }

    static List<String> split(String path) {
        List<String> out = new ArrayList<>();
        for (String part : path.split("/")) if (!part.isEmpty()) out.add(part);
        return out;
    }

    static String join(List<String> path) {
        return String.join("/", path);
    }
}
