// Stand-in for the Fetch downloader (not served): a url to download into a file.
package com.tonyodev.fetch2;

public class Request {
    final String url;
    final String file;

    public Request(String url, String file) {
        this.url = url;
        this.file = file;
    }

    /** The same url and file always give the same id, so a new Request can resume a paused one. */
    public int getId() {
        return 31 * url.hashCode() + file.hashCode();
    }

    /** Kept for the caller: downloads here run in the order they start, on any network. */
    public void setPriority(Priority priority) {
    }

    public void setNetworkType(NetworkType networkType) {
    }
}
