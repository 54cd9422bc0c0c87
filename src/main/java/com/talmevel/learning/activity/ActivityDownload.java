/*
 * Shows the files in the app download folder and opens a tapped one in another app. onCreate wires
 * the adapter to the shared modelDownloads list, then calls loadDownloads, which refills that list
 * from the folder and toggles the empty view. AdapterDownload reports taps through
 * downloadItemClickOpen. It looks the file up by row position in the same list and sends a view
 * intent whose type comes from the extension.
 */
package com.talmevel.learning.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talmevel.learning.R;
import com.talmevel.learning.adapters.AdapterDownload;
import com.talmevel.learning.app.HelperCode;
import com.talmevel.learning.app.InterfaceApp;
import com.talmevel.learning.model.ModelDownload;

import java.io.File;
import java.util.ArrayList;

/**
 * Lists the files saved in the app download folder. AdapterDownload hands a tapped row back
 * through InterfaceApp, and the file is opened by the app that handles its type.
 */
public class ActivityDownload extends AppCompatActivity implements InterfaceApp {

    RecyclerView downloadRv;
    View downloadEmpty;
    AdapterDownload adapterDownload;
    /**
     * Owned here but read by the adapter. Its order is the row order, so positions passed back by
     * taps index into it.
     */
    ArrayList<ModelDownload> modelDownloads = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.content_title_downloads);

        downloadRv = findViewById(R.id.downloadRv);
        downloadEmpty = findViewById(R.id.downloadEmpty);
        adapterDownload = new AdapterDownload(ActivityDownload.this, modelDownloads, this);
        downloadRv.setLayoutManager(new LinearLayoutManager(ActivityDownload.this));
        downloadRv.setAdapter(adapterDownload);

        loadDownloads();
    }

    private void loadDownloads() {
        // Cleared first so a second call does not list the files twice.
        modelDownloads.clear();
        // The download folder also holds the sponsor and chat folders, so only files are listed.
        File[] files = new File(HelperCode.getAppFolderForDownloadList(this)).listFiles();
        // listFiles returns null when the path is missing or is not a folder. In that case the
        // list stays empty and the empty view is shown.
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) modelDownloads.add(new ModelDownload(file, file.getName()));
            }
        }
        adapterDownload.notifyDataSetChanged();
        downloadEmpty.setVisibility(modelDownloads.size() == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * AdapterDownload passes the row position and the file's extension.
     */
    @Override
    public void downloadItemClickOpen(int position, String fileExtension) {
        File file = modelDownloads.get(position).getFile();
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension);
        Intent openIntent = new Intent(Intent.ACTION_VIEW);
        openIntent.setDataAndType(Uri.fromFile(file), type == null ? "*/*" : type);
        try {
            startActivity(openIntent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(ActivityDownload.this, "No app found to open this file", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            finish();

        return super.onOptionsItemSelected(item);
    }
}
