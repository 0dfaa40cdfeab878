// Stand-in for the Fetch downloader (not served): how many downloads run at once and on which client.
package com.tonyodev.fetch2;

import android.content.Context;

import com.tonyodev.fetch2okhttp.OkHttpDownloader;

public class FetchConfiguration {
    final int concurrentLimit;
    final OkHttpDownloader downloader;

    private FetchConfiguration(int concurrentLimit, OkHttpDownloader downloader) {
        this.concurrentLimit = concurrentLimit;
        this.downloader = downloader;
    }

    public static class Builder {
        private int concurrentLimit = 1;
        private OkHttpDownloader downloader;

        /**
         * The context is ignored here, while Fetch's builder keeps it.
         */
        public Builder(Context context) {
        }

        public Builder setDownloadConcurrentLimit(int limit) {
            concurrentLimit = Math.max(1, limit);
            return this;
        }

        public Builder setHttpDownloader(OkHttpDownloader downloader) {
            this.downloader = downloader;
            return this;
        }

        public FetchConfiguration build() {
            return new FetchConfiguration(concurrentLimit, downloader != null ? downloader : new OkHttpDownloader(null));
        }
    }
}
