// Stand-in for PRDownloader (not served here): one download, fetched with HttpURLConnection on a background
// thread straight into dirPath/fileName, the file it was asked for.
package com.downloader;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadRequest {

    final String url;
    final String dirPath;
    final String fileName;
    final int downloadId;
    volatile Status status = Status.QUEUED;
    volatile long lastTouched = System.currentTimeMillis();
    OnDownloadListener listener;

    DownloadRequest(String url, String dirPath, String fileName) {
        this.url = url;
        this.dirPath = dirPath;
        this.fileName = fileName;
        // Same url, folder and name give the same id
        this.downloadId = (url + File.separator + dirPath + File.separator + fileName).hashCode();
    }

    public int start(OnDownloadListener listener) {
        this.listener = listener;
        PRDownloader.enqueue(this);
        return downloadId;
    }

    File file() {
        return new File(dirPath, fileName);
    }

    void run() {
        status = Status.RUNNING;
        lastTouched = System.currentTimeMillis();
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(20000);
            connection.setReadTimeout(20000);
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                fail("HTTP " + code);
                return;
            }
            new File(dirPath).mkdirs();
            // Opening the file without append mode overwrites any earlier partial file, so a
            // resumed or retried download starts again from byte zero, unlike PRDownloader, which
            // continues from the bytes already saved.
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file())) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
            }
            status = Status.COMPLETED;
            lastTouched = System.currentTimeMillis();
            final OnDownloadListener l = listener;
            if (l != null) new Handler(Looper.getMainLooper()).post(l::onDownloadComplete);
        } catch (Exception e) {
            fail(e.toString());
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    private void fail(String message) {
        status = Status.FAILED;
        lastTouched = System.currentTimeMillis();
        final OnDownloadListener l = listener;
        if (l != null) new Handler(Looper.getMainLooper()).post(() -> l.onError(new Error(message)));
    }
}
