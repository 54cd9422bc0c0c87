/*
 * Fetches every user except the caller from the Firebase Realtime Database on the IntentService
 * worker thread and hands the list to the app as a local broadcast. startMyUsersService packs the
 * caller's id and ID token into an Intent, and onHandleIntent reads them back, downloads the whole
 * User node as JSON over the REST endpoint, turns each child object into a User with Gson, then
 * broadcasts the list under action "com.talmevel.learning.MY_USERS" with extra "data". The fields
 * myId, idToken and myUsers are set per intent and shared between the fetch and broadcast steps,
 * so the fetch must finish before the broadcast runs. The static STARTED flag is set at the start
 * of handling and cleared after the broadcast step.
 */
package com.talmevel.learning.discussion.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.talmevel.learning.discussion.model.User;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceFetchMyUsers extends IntentService {

    /**
     * Extra keys shared by startMyUsersService and onHandleIntent; both sides must use the same
     * names, or the handler reads null.
     */
    private static String EXTRA_PARAM1 = "my_id";
    private static String EXTRA_PARAM2 = "token";

    private String myId;
    private String idToken;

    private ArrayList<User> myUsers;

    public static boolean STARTED = false;

    public ServiceFetchMyUsers() {
        super("ServiceFetchMyUsers");
    }

    /**
     * Each call queues one intent; IntentService handles queued intents one at a time, so a later
     * request waits for an earlier one.
     */
    public static void startMyUsersService(Context context, String myId, String idToken) {
        Intent intent = new Intent(context, ServiceFetchMyUsers.class);
        intent.putExtra(EXTRA_PARAM1, myId);
        intent.putExtra(EXTRA_PARAM2, idToken);
        context.startService(intent);
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        STARTED = true;
        myId = intent.getStringExtra(EXTRA_PARAM1);
        idToken = intent.getStringExtra(EXTRA_PARAM2);
        // Order matters: broadcastMyUsers reads the myUsers list that this call builds.
        fetchMyUsers();
        broadcastMyUsers();
        STARTED = false;
    }

    private void broadcastMyUsers() {
        if (myUsers != null) {
            Intent intent = new Intent("com.talmevel.learning.MY_USERS");
            // A failed fetch leaves myUsers null, so nothing is sent.
            intent.putParcelableArrayListExtra("data", myUsers);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
    }

    /**
     * Background task to fetch myUsers list from firebase database
     */
    private void fetchMyUsers() {
        // A fresh list per request keeps users from an earlier intent out; with no other users, an
        // empty list is still broadcast.
        myUsers = new ArrayList<>();
        try {
            StringBuilder sb = new StringBuilder();
            // The root reference's toString gives the database URL; adding "/User.json?auth=" and
            // the token asks the REST API for the whole User node, authorised by the ID token.
            URL url = new URL(FirebaseDatabase.getInstance().getReference().toString()
                    + "/User.json?auth=" + idToken);
            URLConnection uc = url.openConnection();
            // try-with-resources closes the reader even if reading fails; lines are joined with a
            // space, which the JSON parser treats as whitespace.
            try (BufferedReader br = new BufferedReader(new InputStreamReader(uc.getInputStream()))) {
                String line;
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                    sb.append(" ");
                }
            }
            final JSONObject json = new JSONObject(sb.toString());
            Gson gson = new GsonBuilder().create();
            // Each top-level key is one child of User, and its value is re-serialised to a string
            // so Gson can map it to a User.
            Iterator<String> iterator = json.keys();
            while (iterator.hasNext()) {
                if (iterator.hasNext()) {
                    User user = gson.fromJson(json.getJSONObject(iterator.next()).toString(), User.class);
                    if (!user.getId().equals(myId))
                        //Fetch my userList excluding my self.
                        myUsers.add(user);
                }
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            // Null rather than empty marks a failed fetch, so no broadcast goes out for it.
            myUsers = null;
        }
    }
}
