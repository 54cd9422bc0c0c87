/*
 * Plays one YouTube video, given by the "videoID" intent extra, in a YouTubePlayerView initialized
 * with the configured API key. On success the player is forced into fullscreen with its fullscreen
 * toggle hidden, and then the video is cued and started. On failure the user sees a toast and the
 * activity closes.
 */
package com.talmevel.learning.activity;

import android.os.Bundle;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.talmevel.learning.R;

public class ActivityYouTubePlayer extends YouTubeBaseActivity {
    YouTubePlayerView youtubePlayer;
    String videoID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_you_tube_player);
        // Without extras, videoID stays null, and that null is what reaches cueVideo.
        if (getIntent().getExtras() != null) {
            videoID = getIntent().getStringExtra("videoID");
        }
        youtubePlayer = findViewById(R.id.youtubePlayer);
        youtubePlayer.initialize(ActivityConfig.YOUTUBE_API_KEY, new YouTubePlayer.OnInitializedListener() {
            @Override
            public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer, boolean b) {
                youTubePlayer.setShowFullscreenButton(false);
                youTubePlayer.setFullscreen(true);
                // cueVideo only loads the video; the play call that follows starts playback.
                youTubePlayer.cueVideo(videoID);
                youTubePlayer.play();
            }

            @Override
            public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult youTubeInitializationResult) {
                Toast.makeText(ActivityYouTubePlayer.this, "Failed to play video!", Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }
}
