// Stand-in for PRDownloader (not served): called on the main thread as the bytes arrive.
package com.downloader;

public interface OnProgressListener {
    void onProgress(Progress progress);
}
