package com.talmevel.learning.webengine;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talmevel.learning.support.WebListener;

/**
 * Sets up a WebView for article content and web pages, and reports its loading through a
 * WebListener: onStart when a page starts, onProgress and onPageTitle while it loads, onLoaded when
 * it is finished, or onNetworkError instead when the page fails.
 */
public class WebEngine {

    // Text zoom per news font size of ActivitySettings ("Small", "Medium", "Large")
    private static final int[] NEWS_TEXT_ZOOM = {85, 100, 120};

    private WebView webView;
    private Activity mActivity;
    private WebListener webListener;
    private VideoView videoView;
    private boolean isPageFailed;

    public WebEngine(WebView webView, Activity activity) {
        this.webView = webView;
        this.mActivity = activity;
        this.videoView = new VideoView();
    }

    public void initWebView() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                isPageFailed = false;
                webListener.onStart();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // A failed page still finishes; it has been reported as a network error
                if (!isPageFailed) {
                    webListener.onLoaded();
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only a failed page counts, not one of its images or scripts
                if (request.isForMainFrame()) {
                    isPageFailed = true;
                    webListener.onNetworkError();
                }
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                webListener.onProgress(newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                webListener.onPageTitle(title);
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                videoView.showCustomView(mActivity, view, callback);
            }

            @Override
            public void onHideCustomView() {
                videoView.hideCustomView(mActivity);
            }
        });
    }

    public void initListeners(WebListener webListener) {
        this.webListener = webListener;
    }

    /**
     * Article content. The text follows the news font size chosen in ActivitySettings.
     */
    public void loadHtml(String htmlBody) {
        int fontSize = mActivity.getSharedPreferences("ActivitySettings", Context.MODE_PRIVATE)
                .getInt("appNewsFontSize", 1);
        webView.getSettings().setTextZoom(NEWS_TEXT_ZOOM[fontSize]);
        webView.loadDataWithBaseURL(null, htmlBody, "text/html", "UTF-8", null);
    }

    public void loadPage(String url) {
        webView.loadUrl(url);
    }
}
