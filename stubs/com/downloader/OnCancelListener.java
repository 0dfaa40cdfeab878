// Stand-in for PRDownloader (not served): called on the main thread after a cancel.
package com.downloader;

public interface OnCancelListener {
    void onCancel();
}
