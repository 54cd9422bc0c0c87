// Stand-in for Firebase Firestore (not served here): sentinels replaced when the write is applied (server time as a Date, numeric increment).
package com.google.firebase.firestore;

public abstract class FieldValue {

    FieldValue() {
    }

    public static FieldValue serverTimestamp() {
        return new ServerTimestamp();
    }

    public static FieldValue increment(long l) {
        return new Increment(l);
    }

    public static FieldValue increment(double l) {
        return new Increment(l);
    }

    public static FieldValue delete() {
        return new Delete();
    }

    static final class ServerTimestamp extends FieldValue {
    }

    static final class Delete extends FieldValue {
    }

    static final class Increment extends FieldValue {
        final Number by;

        Increment(Number by) {
            this.by = by;
        }
    }
}
