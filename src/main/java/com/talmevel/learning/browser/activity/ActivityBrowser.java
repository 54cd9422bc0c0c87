/*
 * Shows one web address in an in-app WebView and keeps the screen's title and progress bar in step
 * with the page load. onCreate reads the address from the intent and finds the views. WebEngine
 * then sets up the WebView, and a WebListener is registered whose callbacks drive the loader,
 * progress bar, empty view and title. Only after that is the page loaded. Back navigation walks
 * the WebView's history before leaving the screen.
 */
package com.talmevel.learning.browser.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talmevel.learning.R;
import com.talmevel.learning.activity.ActivityBase;
import com.talmevel.learning.support.WebListener;
import com.talmevel.learning.webengine.WebEngine;

/**
 * In-app browser for pages and websites. Shows the page named by the "browserURL" extra; the title
 * bar shows the address until the page reports its own title.
 */
public class ActivityBrowser extends ActivityBase {

    private WebView webView;
    private WebEngine webEngine;
    private TextView browserTitle;
    private ProgressBar browserProgress;
    private String browserURL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser);

        browserURL = getIntent().getStringExtra("browserURL");

        browserTitle = findViewById(R.id.browserTitle);
        browserProgress = findViewById(R.id.browserProgress);
        webView = findViewById(R.id.browserWebView);
        initLoader();

        // Shows the address as a placeholder title until onPageTitle replaces it.
        browserTitle.setText(browserURL);

        webEngine = new WebEngine(webView, this);
        webEngine.initWebView();
        // Registered before loadPage is called, so callbacks from the first load reach these
        // handlers.
        webEngine.initListeners(new WebListener() {
            @Override
            public void onStart() {
                showLoader();
                // The progress bar is visible only between onStart and onLoaded; onProgress moves
                // it in between.
                browserProgress.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoaded() {
                hideLoader();
                browserProgress.setVisibility(View.GONE);
            }

            @Override
            public void onNetworkError() {
                // On a network error only the empty view changes; the loader and progress bar keep
                // whatever state they were last given.
                showEmptyView();
            }

            @Override
            public void onPageTitle(String pageTitle) {
                browserTitle.setText(pageTitle);
            }

            @Override
            public void onProgress(int progress) {
                browserProgress.setProgress(progress);
            }
        });

        // If the intent lacks "browserURL", null is passed here and also shown as the title.
        webEngine.loadPage(browserURL);
    }

    @Override
    public void onBackPressed() {
        // Back goes through the pages opened here before it leaves the browser
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
