// Stand-in for Firebase Auth (not served here): signs in with the Google Sign-In stand-in's credential, in memory for the process.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;
import com.google.firebase.standin.LocalFirebase;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FirebaseAuth {

    private static FirebaseAuth instance;

    private final int generation;
    private final List<AuthStateListener> listeners = new ArrayList<>();
    private FirebaseUser currentUser;

    private FirebaseAuth(int generation) {
        this.generation = generation;
    }

    public static synchronized FirebaseAuth getInstance() {
        // A new instance, with no user and no listeners, replaces the old one whenever
        // LocalFirebase's generation changes, while Firebase keeps one instance per app.
        if (instance == null || instance.generation != LocalFirebase.generation()) {
            instance = new FirebaseAuth(LocalFirebase.generation());
        }
        return instance;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /**
     * The Google id token of the stand-in is JSON of the account's name and email. The uid is
     * made from the email, so the same email is the same user in every run.
     */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        String name;
        String email;
        try {
            // Only this stub's own Google credential can be read here, so any other credential
            // gives a failed task, though Firebase also signs in with other providers.
            JSONObject token = new JSONObject(((GoogleAuthProvider.GoogleAuthCredential) credential).idToken);
            name = token.optString("name", null);
            email = token.getString("email");
        } catch (JSONException | ClassCastException | NullPointerException e) {
            return Tasks.forException(new FirebaseException("The supplied auth credential is malformed."));
        }
        final FirebaseUser user = new FirebaseUser(uidFor(email), email, name);
        synchronized (this) {
            currentUser = user;
        }
        notifyListeners();
        // The task is already complete when it is returned, while Firebase's task completes later,
        // once its server answers.
        return Tasks.forResult(new AuthResult() {
            @Override
            public FirebaseUser getUser() {
                return user;
            }
        });
    }

    public void signOut() {
        synchronized (this) {
            currentUser = null;
        }
        notifyListeners();
    }

    /** The listener is called on the main thread once now and at every sign-in and sign-out. */
    public void addAuthStateListener(final AuthStateListener listener) {
        synchronized (this) {
            listeners.add(listener);
        }
        LocalFirebase.post(() -> {
            if (isListening(listener)) listener.onAuthStateChanged(FirebaseAuth.this);
        });
    }

    public synchronized void removeAuthStateListener(AuthStateListener listener) {
        listeners.remove(listener);
    }

    private synchronized boolean isListening(AuthStateListener listener) {
        return listeners.contains(listener);
    }

    private void notifyListeners() {
        List<AuthStateListener> copy;
        synchronized (this) {
            copy = new ArrayList<>(listeners);
        }
        for (final AuthStateListener listener : copy) {
            LocalFirebase.post(() -> {
                if (isListening(listener)) listener.onAuthStateChanged(FirebaseAuth.this);
            });
        }
    }

    static String uidFor(String email) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1")
                    .digest(email.trim().toLowerCase(Locale.ROOT).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) sb.append(String.format(Locale.ROOT, "%02x", b));
            return sb.substring(0, 28);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth auth);
    }
}
