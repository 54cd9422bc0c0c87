// Stand-in for PRDownloader (not served here): a small replacement that really downloads (HttpURLConnection, background
// threads) into the given folder, with ids stable per url+folder+name, status in memory, and resume restarting a
// paused or failed download.
package com.downloader;

import android.content.Context;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PRDownloader {

    private static final Map<Integer, DownloadRequest> requests = new ConcurrentHashMap<>();
    private static final ExecutorService executor = Executors.newFixedThreadPool(2, r -> {
        Thread t = new Thread(r, "PRDownloader");
        t.setDaemon(true);
        return t;
    });
    // Nothing to set up: the state is held in memory whatever the config says
    public static void initialize(Context context, PRDownloaderConfig downloaderConfig) {
    }

    public static DownloadRequestBuilder download(String url, String dirPath, String fileName) {
        return new DownloadRequestBuilder(url, dirPath, fileName);
    }

    static void enqueue(DownloadRequest request) {
        DownloadRequest running = requests.get(request.downloadId);
        if (running != null && (running.status == Status.RUNNING || running.status == Status.QUEUED)) {
            return; // already on its way
        }
        request.status = Status.QUEUED;
        requests.put(request.downloadId, request);
        executor.execute(request::run);
    }

    public static Status getStatus(int downloadId) {
        DownloadRequest request = requests.get(downloadId);
        return request == null ? Status.UNKNOWN : request.status;
    }

    public static void resume(int downloadId) {
        DownloadRequest request = requests.get(downloadId);
        if (request != null && (request.status == Status.PAUSED || request.status == Status.FAILED)) {
            request.status = Status.QUEUED;
            executor.execute(request::run);
        }
    }

    /**
     * Forgets downloads that did not complete and were last touched more than the given days ago, with their
     * partial files.
     */
    public static void cleanUp(int days) {
        long before = System.currentTimeMillis() - days * 24L * 60 * 60 * 1000;
        Iterator<DownloadRequest> it = requests.values().iterator();
        while (it.hasNext()) {
            DownloadRequest request = it.next();
            if ((request.status == Status.PAUSED || request.status == Status.FAILED) && request.lastTouched < before) {
                request.file().delete();
                it.remove();
            }
        }
    }
}
