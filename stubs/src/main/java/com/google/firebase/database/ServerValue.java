// Stand-in for Firebase Realtime Database (not served here): placeholder replaced by the server's time (ms) when written.
package com.google.firebase.database;

import java.util.Collections;
import java.util.Map;

public class ServerValue {

    public static final Map<String, String> TIMESTAMP = Collections.singletonMap(".sv", "timestamp");
}
