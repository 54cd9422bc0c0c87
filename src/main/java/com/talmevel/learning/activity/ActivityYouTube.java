/*
 * Loads one YouTube Data API playlistItems page for the configured playlist and shows each entry's
 * title and video id in a grid. onCreate builds the request URL and the adapter, then starts
 * YouTubeDataFetch. That task downloads the raw text off the main thread with docNoiDung_Tu_URL.
 * Back on the main thread, onPostExecute parses the JSON into ModelBase items and appends them to
 * the list the adapter holds. The progress bar is hidden once parsing ends, whether or not it
 * worked.
 */
package com.talmevel.learning.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talmevel.learning.R;
import com.talmevel.learning.adapters.AdapterYouTube;
import com.talmevel.learning.model.ModelBase;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityYouTube extends AppCompatActivity {

    RecyclerView youtubeList;
    ArrayList<ModelBase> modelYouTube;
    ProgressBar youtubeProgress;
    AdapterYouTube adapterYouTube;
    boolean canLoadAgain;

    String youtubeAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_you_tube);

        modelYouTube = new ArrayList<>();

        // maxResults=100 caps one response at 100 items, and no page token is sent, so only the
        // first page is ever requested.
        youtubeAddress = "https://www.googleapis.com/youtube/v3/playlistItems?part=snippet&maxResults=100&playlistId=" + ActivityConfig.PLAYLIST_ID + "&key=" + ActivityConfig.YOUTUBE_API_KEY;
        Log.d("youtubeData", "Playlist: " + ActivityConfig.PLAYLIST_ID);

        youtubeList = findViewById(R.id.youtubeList);
        youtubeProgress = findViewById(R.id.youtubeProgress);
        adapterYouTube = new AdapterYouTube(ActivityYouTube.this, modelYouTube);

        // First item spans the full width, the rest form two columns
        GridLayoutManager gridLayoutManager = new GridLayoutManager(ActivityYouTube.this, 2);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // With five items, position 0 fills a row alone, then positions 1 and 2 share a
                // row, and 3 and 4 share the next.
                return position == 0 ? 2 : 1;
            }
        });

        youtubeList.setNestedScrollingEnabled(false);
        youtubeList.setHasFixedSize(true);
        youtubeList.setLayoutManager(gridLayoutManager);
        youtubeList.setAdapter(adapterYouTube);

        // The task is started from the main thread, as AsyncTask requires.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new YouTubeDataFetch().execute(youtubeAddress);
            }
        });
    }

    /**
     * Returns the whole response body with every line followed by "\n". On any exception the stack
     * trace is printed and whatever was read so far is returned, possibly an empty string, instead
     * of throwing.
     */
    private static String docNoiDung_Tu_URL(String theUrl) {
        StringBuilder content = new StringBuilder();
        try {
            URL url = new URL(theUrl);
            URLConnection urlConnection = url.openConnection();

            // The reader is closed even when reading throws midway.
            try (BufferedReader bufferedReader = new BufferedReader(
                    new InputStreamReader(urlConnection.getInputStream()))) {

                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    content.append(line + "\n");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return content.toString();
    }

    class YouTubeDataFetch extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            // Runs off the main thread; params[0] is the address given to execute.
            return docNoiDung_Tu_URL(params[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread, so the adapter, the views and modelYouTube can be touched
            // here.
            super.onPostExecute(result);
            String title, videoId;
            try {
                // Empty or cut-off text throws JSONException here. It is caught below, where the
                // progress bar is hidden and the user told; canLoadAgain stays false.
                JSONObject jsObject = new JSONObject(result);

                JSONObject pageInfo = jsObject.getJSONObject("pageInfo");
                // The loop bound below is the smaller of totalResults and the items count. With
                // totalResults 250 and 100 items returned, 100 entries are added; with 3 and 3,
                // three are added.
                int totalResults = Integer.parseInt(pageInfo.getString("totalResults"));

                JSONArray jsArray = jsObject.getJSONArray("items");

                // The response holds at most one page of items
                for (int i = 0; i < Math.min(totalResults, jsArray.length()); i++) {
                    // Each item needs snippet.title and snippet.resourceId.videoId. A missing key
                    // throws JSONException, which ends parsing and goes to the catch below.
                    JSONObject nestedObject = jsArray.getJSONObject(i).getJSONObject("snippet");
                    title = nestedObject.getString("title");
                    videoId = nestedObject.getJSONObject("resourceId").getString("videoId");
                    modelYouTube.add(new ModelBase(title, videoId));
                }
                adapterYouTube.notifyDataSetChanged();
                youtubeProgress.setVisibility(View.GONE);
                canLoadAgain = true;
            } catch (JSONException e) {
                e.printStackTrace();
                youtubeProgress.setVisibility(View.GONE);
                Toast.makeText(ActivityYouTube.this, "Something went wrong. Please try again!", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
