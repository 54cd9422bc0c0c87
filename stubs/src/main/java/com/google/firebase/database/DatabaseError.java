// Stand-in for Firebase Realtime Database (not served here): an error given to onCancelled (the in-memory database reports none).
package com.google.firebase.database;

public class DatabaseError {

    private final String message;

    private DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
