/*
 * Wraps the app's private shared-preferences file behind one cached instance. getInstance keys
 * that instance on the application context, so an activity passed in is not held. setString writes
 * a single key with apply.
 */
package com.talmevel.learning.data.preference;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's own preference file, holding the signed-in user's name and email.
 */
public class AppPreference {

    private static final String PREF_NAME = "AppPreference";
    private static AppPreference appPreference = null;
    private final Context appContext;
    private final SharedPreferences sharedPreferences;

    private AppPreference(Context context) {
        appContext = context;
        sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * One instance per application.
     */
    public static AppPreference getInstance(Context context) {
        // Builds a new instance when none exists yet, or when the stored one holds a different
        // application context object.
        if (appPreference == null || appPreference.appContext != context.getApplicationContext()) {
            appPreference = new AppPreference(context.getApplicationContext());
        }
        return appPreference;
    }

    public void setString(String key, String value) {
        // apply updates the in-memory values at once and writes to disk in the background, so the
        // call does not wait for the write.
        sharedPreferences.edit().putString(key, value).apply();
    }
}
