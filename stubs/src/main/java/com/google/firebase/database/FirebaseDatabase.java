// Stand-in for Firebase Realtime Database (not served here): the database held in memory in the app's process, loaded from the sample data at first use.
package com.google.firebase.database;

import com.google.firebase.standin.LocalFirebase;
import com.google.gson.GsonBuilder;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Besides the Java API, the data answers REST reads on the loopback server:
 * GET &lt;getReference().toString()&gt;/&lt;path&gt;.json?auth=... gives the location as JSON.
 */
public class FirebaseDatabase {

    private static FirebaseDatabase instance;
    private static boolean serving;

    private final int generation;
    final LocalTree tree;

    private FirebaseDatabase(int generation) {
        this.generation = generation;
        this.tree = new LocalTree(LocalFirebase.loadSample("database"));
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null || instance.generation != LocalFirebase.generation()) {
            instance = new FirebaseDatabase(LocalFirebase.generation());
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new ArrayList<String>());
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, DatabaseReference.split(path));
    }

    static synchronized String restRoot() {
        if (!serving) {
            LocalFirebase.serve("/db", exchange -> {
                String raw = exchange.getRequestURI().getRawPath().substring("/db".length());
                if (raw.endsWith(".json")) raw = raw.substring(0, raw.length() - ".json".length());
                List<String> path = new ArrayList<>();
                for (String part : DatabaseReference.split(raw)) path.add(URLDecoder.decode(part, "UTF-8"));
                Object value = LocalTree.plain(getInstance().tree.get(path));
                String json = new GsonBuilder().serializeNulls().create().toJson(value);
                LocalFirebase.send(exchange, 200, "application/json; charset=utf-8",
                        json.getBytes(StandardCharsets.UTF_8));
            });
            serving = true;
        }
        return LocalFirebase.baseUrl() + "/db";
    }
}
