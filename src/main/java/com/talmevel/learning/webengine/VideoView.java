package com.talmevel.learning.webengine;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;

/**
 * Full screen video of a web page. Holds the view that WebChromeClient hands over in
 * onShowCustomView and lays it over the whole window until onHideCustomView.
 */
public class VideoView {

    private View customView;
    private WebChromeClient.CustomViewCallback customViewCallback;

    public VideoView() {
    }

    public void showCustomView(Activity activity, View view, WebChromeClient.CustomViewCallback callback) {
        // Only one full screen view at a time
        if (customView != null) {
            callback.onCustomViewHidden();
            return;
        }
        customView = view;
        customViewCallback = callback;
        ((FrameLayout) activity.getWindow().getDecorView()).addView(customView,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void hideCustomView(Activity activity) {
        if (customView == null) {
            return;
        }
        ((FrameLayout) activity.getWindow().getDecorView()).removeView(customView);
        customView = null;
        customViewCallback.onCustomViewHidden();
        customViewCallback = null;
    }
}
