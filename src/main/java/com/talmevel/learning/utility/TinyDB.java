package com.talmevel.learning.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talmevel.learning.model.ModelArticleCategory;
import com.talmevel.learning.model.ModelSponsor;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Small key-value store over the app's default SharedPreferences. Missing keys read as "", 0,
 * false or an empty list. Lists of strings are joined with a separator; lists of models are kept
 * as Gson text.
 */
public class TinyDB {

    private static final String LIST_SEPARATOR = "‚‗‚";
    private static final String KEY_SPONSOR_DATA = "sponsorData";

    private final SharedPreferences preferences;
    private final Gson gson = new Gson();

    public TinyDB(Context appContext) {
        preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
    }

    public String getString(String key) {
        return preferences.getString(key, "");
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public int getInt(String key) {
        return preferences.getInt(key, 0);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public ArrayList<String> getListString(String key) {
        String joined = preferences.getString(key, "");
        if (joined.isEmpty())
            return new ArrayList<>();
        // limit -1 keeps empty entries at the end, so positions stay as stored
        return new ArrayList<>(Arrays.asList(joined.split(LIST_SEPARATOR, -1)));
    }

    /**
     * A null entry is stored as the text "null".
     */
    public void putListString(String key, ArrayList<String> stringList) {
        StringBuilder joined = new StringBuilder();
        for (int i = 0; i < stringList.size(); i++) {
            if (i > 0)
                joined.append(LIST_SEPARATOR);
            joined.append(stringList.get(i));
        }
        preferences.edit().putString(key, joined.toString()).apply();
    }

    public ArrayList<ModelSponsor> getSponsorData() {
        ArrayList<ModelSponsor> list = gson.fromJson(preferences.getString(KEY_SPONSOR_DATA, ""),
                new TypeToken<ArrayList<ModelSponsor>>() {}.getType());
        return list != null ? list : new ArrayList<ModelSponsor>();
    }

    public void putSponsorData(ArrayList<ModelSponsor> sponsorData) {
        preferences.edit().putString(KEY_SPONSOR_DATA, gson.toJson(sponsorData)).apply();
    }

    /**
     * The document id of each category (its WordPress id) is kept with it.
     */
    public ArrayList<ModelArticleCategory> getWPCategory(String key) {
        ArrayList<ModelArticleCategory> list = gson.fromJson(preferences.getString(key, ""),
                new TypeToken<ArrayList<ModelArticleCategory>>() {}.getType());
        return list != null ? list : new ArrayList<ModelArticleCategory>();
    }

    public void putWPCategory(String key, ArrayList<ModelArticleCategory> categories) {
        preferences.edit().putString(key, gson.toJson(categories)).apply();
    }

    /**
     * Removes every stored value (sign-out).
     */
    public void clear() {
        preferences.edit().clear().apply();
    }
}
