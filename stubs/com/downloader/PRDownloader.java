// Stand-in for PRDownloader (not served): real downloads of a url into dirPath/fileName over OkHttp on a background thread, callbacks on the main thread, cancel by id.
package com.downloader;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class PRDownloader {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final ExecutorService POOL = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "prdownloader");
        t.setDaemon(true);
        return t;
    });
    private static final AtomicInteger NEXT_ID = new AtomicInteger();
    private static final Map<Integer, DownloadRequest> RUNNING = new ConcurrentHashMap<>();

    private PRDownloader() {
    }

    private static void onMain(Runnable action) {
        new Handler(Looper.getMainLooper()).post(action);
    }

    public static RequestBuilder download(String url, String dirPath, String fileName) {
        return new RequestBuilder(url, dirPath, fileName);
    }

    /** Stops the download, deletes its partial file and calls its OnCancelListener. */
    public static void cancel(int downloadId) {
        DownloadRequest request = RUNNING.remove(downloadId);
        if (request != null) request.cancel();
    }

    public static final class RequestBuilder {
        private final String url, dirPath, fileName;

        RequestBuilder(String url, String dirPath, String fileName) {
            this.url = url;
            this.dirPath = dirPath;
            this.fileName = fileName;
        }

        public DownloadRequest build() {
            return new DownloadRequest(url, dirPath, fileName);
        }
    }

    public static final class DownloadRequest {
        private final String url;
        private final File file;
        private OnStartOrResumeListener onStartOrResume;
        private OnCancelListener onCancel;
        private OnProgressListener onProgress;
        private volatile boolean cancelled;
        private volatile Call call;
        private int id;

        DownloadRequest(String url, String dirPath, String fileName) {
            this.url = url;
            this.file = new File(dirPath, fileName);
        }

        public DownloadRequest setOnStartOrResumeListener(OnStartOrResumeListener listener) {
            onStartOrResume = listener;
            return this;
        }

        /** Kept for the caller; this stand-in has no pause, so the listener is not kept. */
        public DownloadRequest setOnPauseListener(OnPauseListener listener) {
            return this;
        }

        public DownloadRequest setOnCancelListener(OnCancelListener listener) {
            onCancel = listener;
            return this;
        }

        public DownloadRequest setOnProgressListener(OnProgressListener listener) {
            onProgress = listener;
            return this;
        }

        /** Starts the download on a background thread and returns its id for {@link PRDownloader#cancel}. */
        public int start(OnDownloadListener listener) {
            id = NEXT_ID.incrementAndGet();
            RUNNING.put(id, this);
            POOL.execute(() -> run(listener));
            return id;
        }

        private void run(OnDownloadListener listener) {
            onMain(() -> {
                if (!cancelled && onStartOrResume != null) onStartOrResume.onStartOrResume();
            });
            try {
                Call c = CLIENT.newCall(new Request.Builder().url(url).build());
                call = c;
                if (cancelled) c.cancel();
                try (Response response = c.execute()) {
                    ResponseBody body = response.body();
                    if (!response.isSuccessful() || body == null) {
                        throw new IOException("HTTP " + response.code() + " for " + url);
                    }
                    long total = body.contentLength(), done = 0;
                    int last = -1;
                    File dir = file.getParentFile();
                    if (dir != null) dir.mkdirs();
                    // Bytes go straight into the final file, unlike PRDownloader, which writes to
                    // a fileName.temp file in the same folder and renames it when the download
                    // finishes. Here a partial download sits under the final name until it
                    // completes or is deleted.
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                        byte[] buffer = new byte[16 * 1024];
                        for (int n; (n = in.read(buffer)) != -1; ) {
                            if (cancelled) throw new IOException("Cancelled");
                            out.write(buffer, 0, n);
                            done += n;
                            int percent = total > 0 ? (int) (done * 100 / total) : -1;
                            if (percent != last && total > 0) {
                                last = percent;
                                Progress progress = new Progress(done, total);
                                onMain(() -> {
                                    if (!cancelled && onProgress != null) onProgress.onProgress(progress);
                                });
                            }
                        }
                    }
                }
                if (cancelled) throw new IOException("Cancelled");
                onMain(() -> {
                    if (RUNNING.remove(id) != null) listener.onDownloadComplete();
                });
            } catch (IOException | RuntimeException e) {
                file.delete();
                if (!cancelled) {
                    onMain(() -> {
                        if (RUNNING.remove(id) != null) listener.onError(new Error());
                    });
                }
            }
        }

        private void cancel() {
            cancelled = true;
            Call c = call;
            if (c != null) c.cancel();
            file.delete();
            onMain(() -> {
                if (onCancel != null) onCancel.onCancel();
            });
        }
    }
}
