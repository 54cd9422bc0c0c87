// Stand-in for PRDownloader (not served here): download callbacks, on the main thread.
package com.downloader;

public interface OnDownloadListener {
    void onDownloadComplete();

    void onError(Error error);
}
