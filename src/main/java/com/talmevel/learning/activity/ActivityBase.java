/*
 * Base class for screens that share loading and empty-state views and a static pointer to the
 * latest created instance. Subclasses call initLoader after setContentView to bind the two views.
 * showLoader, hideLoader and showEmptyView then toggle them, skipping any view the layout lacks.
 * getTTSLanguage maps the stored app language to a locale tag through the static pointer.
 */
package com.talmevel.learning.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.ads.AudienceNetworkAds;
import com.talmevel.learning.R;
import com.talmevel.learning.utility.ActivityUtils;

public class ActivityBase extends AppCompatActivity {

    LinearLayout loadingView,noDataView;
    public static Activity mActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called on every subclass creation, before the subclass sets its layout.
        AudienceNetworkAds.initialize(this);
        // mActivity always points to the most recently created ActivityBase. getTTSLanguage uses
        // it.
        mActivity = this;
    }

    /**
     * findViewById returns null before setContentView, so calling this earlier leaves both fields
     * null and the toggles do nothing.
     */
    public void initLoader(){
        loadingView = findViewById(R.id.loadingView);
        noDataView = findViewById(R.id.noDataView);
    }

    public void showLoader(){
        if (loadingView!=null)
            loadingView.setVisibility(View.VISIBLE);
        if (noDataView!=null)
            noDataView.setVisibility(View.GONE);
    }

    public void hideLoader(){
        if (loadingView!=null)
            loadingView.setVisibility(View.GONE);
        if (noDataView!=null)
            noDataView.setVisibility(View.GONE);
    }

    public void showEmptyView(){
        if (loadingView!=null)
            loadingView.setVisibility(View.GONE);
        if (noDataView!=null)
            noDataView.setVisibility(View.VISIBLE);
    }

    public void showAdThenActivity(final Class<?> activity, final boolean shouldFinish){
        ActivityUtils.getInstance().invokeActivity(this, activity, shouldFinish);
    }

    // Get the current language of app
    public static String getTTSLanguage() {
        // For example, a stored "bn" yields "bn_IN". When nothing is stored, the value reads as
        // "en" and yields "en_US".
        SharedPreferences sp = mActivity.getSharedPreferences("ActivitySettings", MODE_PRIVATE);
        String language = sp.getString("appLanguage", "en");
        if (language.equals("en")) return "en_US";
        else if (language.equals("bn")) return "bn_IN";
        // Any other language falls back to English
        return "en_US";
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }
}
