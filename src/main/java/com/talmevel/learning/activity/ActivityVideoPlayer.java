/*
 * Shows one sponsor view full screen in a window that blocks screenshots and keeps the screen on.
 * The page index comes from the "pageNumber" extra, the view comes from HelperCode, and the
 * sponsored content is released when the activity is destroyed.
 */
package com.talmevel.learning.activity;

import android.os.Bundle;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.talmevel.learning.app.HelperCode;

public class ActivityVideoPlayer extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // block screenshots, keep screen on and go full screen
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        RelativeLayout layout = new RelativeLayout(this);
        setContentView(layout);

        // A missing extra falls back to page 0.
        int position = getIntent().getIntExtra("pageNumber", 0);
        layout.addView(HelperCode.displaySponsorView(this, position));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        HelperCode.sponsoredContentDestroy();
    }
}
