// Stand-in for PRDownloader (not served here): the state of a download id.
package com.downloader;

public enum Status {
    QUEUED,
    RUNNING,
    PAUSED,
    COMPLETED,
    FAILED,
    UNKNOWN
}
