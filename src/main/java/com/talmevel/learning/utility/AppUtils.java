package com.talmevel.learning.utility;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.google.android.material.snackbar.Snackbar;
import com.talmevel.learning.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AppUtils {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * Tells the user there is no connection; nothing is retried from here.
     */
    public static void noInternetWarning(View view, Activity activity) {
        Snackbar.make(view, activity.getString(R.string.no_internet_warning), Snackbar.LENGTH_INDEFINITE).show();
    }

    /**
     * Turns the site's date text ("yyyy-MM-dd'T'HH:mm:ss", as posts and comments carry it) into a
     * date for display, e.g. "05 Mar 2021". Returns null when the text is missing or cannot be
     * read.
     */
    public static String getFormattedDate(String oldDate) {
        if (oldDate == null)
            return null;
        try {
            Date date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).parse(oldDate);
            return new SimpleDateFormat("dd MMM yyyy", Locale.US).format(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }
}
