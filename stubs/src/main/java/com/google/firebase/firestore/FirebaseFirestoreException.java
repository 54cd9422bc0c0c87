// Stand-in for Firebase Firestore (not served here): a failed read or write.
package com.google.firebase.firestore;

import com.google.firebase.FirebaseException;

public class FirebaseFirestoreException extends FirebaseException {

    FirebaseFirestoreException(String detailMessage) {
        super(detailMessage);
    }
}
