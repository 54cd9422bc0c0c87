/*
 * Shows one image full screen in a zoomable PhotoView, loaded through Glide. If the boolean extra
 * "isFromImage" is true, the "imageUrl" extra is loaded. Otherwise a non-empty URL extra is
 * loaded, or, when no URL is given, a local file is resolved from the Message extra and the
 * logged-in user's id.
 */
package com.talmevel.learning.discussion.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;
import com.talmevel.learning.R;
import com.talmevel.learning.discussion.model.Message;
import com.talmevel.learning.discussion.utils.Helper;

import java.io.File;

public class ActivityImageViewer extends AppCompatActivity {
    /**
     * Extra keys are prefixed with the package name, so both factory methods share the namespace
     * that onCreate reads.
     */
    private static final String URL = ActivityImageViewer.class.getPackage().getName() + ".URL";
    private static final String MESSAGE = ActivityImageViewer.class.getPackage().getName() + ".MESSAGE";
    boolean isFromImage;
    PhotoView photoView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.discussion_activity_image_viewer);

        photoView = findViewById(R.id.photo_view);

        // Neither factory method sets "isFromImage", so intents built by them always take the else
        // branch.
        isFromImage = getIntent().getBooleanExtra("isFromImage", false);

        if (isFromImage) {
            String url = getIntent().getStringExtra("imageUrl");
            Log.d("logImageViewer","URL: "+url);
            Glide.with(this).load(url).into(photoView);
        } else {
            Message message = getIntent().getParcelableExtra(MESSAGE);
            String url = getIntent().getStringExtra(URL);
            // newMessageInstance sets no URL, so its intents reach this branch. The Message extra
            // must then be present for Helper.getFile.
            if (url == null || url.equals("")) {
                File file = Helper.getFile(this, message, new Helper(this).getLoggedInUser().getId());
                Glide.with(this).load(file).into(photoView);
            } else {
                Glide.with(this).load(url).into(photoView);
            }
        }
    }

    public static Intent newUrlInstance(Context context, String url) {
        Intent intent = new Intent(context, ActivityImageViewer.class);
        intent.putExtra(URL, url);
        return intent;
    }

    public static Intent newMessageInstance(Context context, Message message) {
        Intent intent = new Intent(context, ActivityImageViewer.class);
        intent.putExtra(MESSAGE, message);
        return intent;
    }
}
