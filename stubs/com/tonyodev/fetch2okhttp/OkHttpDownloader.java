// Stand-in for the Fetch downloader (not served): carries the OkHttp client that the downloads run on.
package com.tonyodev.fetch2okhttp;

import okhttp3.OkHttpClient;

public class OkHttpDownloader {
    private final OkHttpClient client;

    public OkHttpDownloader(OkHttpClient client) {
        this.client = client != null ? client : new OkHttpClient();
    }

    public OkHttpClient getClient() {
        return client;
    }
}
