// Stand-in for Firebase Realtime Database (not served here): a location in the in-memory database; toString() is its loopback REST address.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DatabaseReference extends Query {

    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static final SecureRandom RANDOM = new SecureRandom();
    private static long lastPushTime;
    private static final int[] lastRandom = new int[12];

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        super(database, Collections.unmodifiableList(new ArrayList<>(path)));
    }

    static List<String> split(String pathString) {
        List<String> out = new ArrayList<>();
        for (String part : pathString.split("/")) if (!part.isEmpty()) out.add(part);
        return out;
    }

    /** The path may hold several levels, "a/b/c". */
    public DatabaseReference child(String pathString) {
        // Keys are not checked here, while Firebase throws DatabaseException for a path that holds
        // '.', '#', '$', '[' or ']'.
        List<String> p = new ArrayList<>(path);
        p.addAll(split(pathString));
        return new DatabaseReference(database, p);
    }

    public DatabaseReference getParent() {
        return path.isEmpty() ? null : new DatabaseReference(database, path.subList(0, path.size() - 1));
    }

    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    /** A child with a new key that sorts after the keys pushed before it, as Firebase's push ids do. */
    public DatabaseReference push() {
        return child(nextPushId());
    }

    /** Maps, Lists, Strings, numbers, Booleans, beans and ServerValue.TIMESTAMP; null deletes. */
    public Task<Void> setValue(Object value) {
        Map<List<String>, Object> values = new LinkedHashMap<>();
        values.put(path, value);
        database.tree.write(values);
        // The write is done before this returns and the task is already complete, while Firebase's
        // task completes only once the server accepts the write.
        return Tasks.forResult(null);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof DatabaseReference && ((DatabaseReference) other).path.equals(path)
                && ((DatabaseReference) other).database == database;
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }

    /** http://127.0.0.1:port/db/a/b: adding ".json?auth=..." makes the REST read of the location. */
    @Override
    public String toString() {
        // Firebase gives the https address of the database here, not a loopback one.
        StringBuilder sb = new StringBuilder(FirebaseDatabase.restRoot());
        try {
            for (String part : path) sb.append('/').append(URLEncoder.encode(part, "UTF-8").replace("+", "%20"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    private static synchronized String nextPushId() {
        long now = System.currentTimeMillis();
        boolean duplicate = now == lastPushTime;
        lastPushTime = now;
        char[] time = new char[8];
        for (int i = 7; i >= 0; i--) {
            time[i] = PUSH_CHARS.charAt((int) (now % 64));
            now = now / 64;
        }
        StringBuilder id = new StringBuilder(new String(time));
        if (!duplicate) {
            for (int i = 0; i < 12; i++) lastRandom[i] = RANDOM.nextInt(64);
        } else {
            int i = 11;
            while (i >= 0 && lastRandom[i] == 63) {
                lastRandom[i] = 0;
                i--;
            }
            if (i >= 0) lastRandom[i]++;
        }
        for (int i = 0; i < 12; i++) id.append(PUSH_CHARS.charAt(lastRandom[i]));
        return id.toString();
    }
}
