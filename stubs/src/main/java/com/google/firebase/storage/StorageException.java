// Stand-in for Firebase Storage (not served here): a failed upload or a missing file.
package com.google.firebase.storage;

import com.google.firebase.FirebaseException;

public class StorageException extends FirebaseException {

    StorageException(String message, Throwable cause) {
        super(message, cause);
    }
}
