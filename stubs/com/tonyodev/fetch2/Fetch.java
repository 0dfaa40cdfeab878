// Stand-in for the Fetch downloader (not served): real downloads over OkHttp with progress, pause/resume by HTTP Range and cancel; listeners hear on the main thread.
package com.tonyodev.fetch2;

import android.os.Handler;
import android.os.Looper;

import com.tonyodev.fetch2core.Func;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Unlike Fetch, which starts enqueued requests by itself and keeps its downloads in a database,
 * this stub holds them only in memory and starts each one only when resume is called.
 */
public interface Fetch {
    /** Queues the request; it starts on {@link #resume}. */
    void enqueue(Request request, Func<Request> func, Func<Error> func2);

    /** Starts a queued request, or continues a paused or failed one from the bytes already in its file. */
    void resume(int id);

    /** Stops the transfer and keeps the partial file; listeners hear onPaused before this returns. */
    void pause(int id);

    /** Stops every unfinished request and deletes its partial file; listeners hear onCancelled. */
    void cancelAll();

    void addListener(FetchListener listener);

    void removeListener(FetchListener listener);

    final class Impl implements Fetch {
        private static final int QUEUED = 0, RUNNING = 1, PAUSED = 2, DONE = 3, FAILED = 4, CANCELLED = 5;

        private final OkHttpClient client;
        private final ThreadPoolExecutor pool;
        private final Handler main = new Handler(Looper.getMainLooper());
        private final Map<Integer, Item> items = new ConcurrentHashMap<>();
        private final CopyOnWriteArrayList<FetchListener> listeners = new CopyOnWriteArrayList<>();

        private Impl(FetchConfiguration configuration) {
            client = configuration.downloader.getClient();
            pool = new ThreadPoolExecutor(configuration.concurrentLimit, configuration.concurrentLimit,
                    30, TimeUnit.SECONDS, new LinkedBlockingQueue<>(), r -> {
                Thread t = new Thread(r, "fetch-download");
                t.setDaemon(true);
                return t;
            });
            pool.allowCoreThreadTimeOut(true);
        }

        public static Fetch getInstance(FetchConfiguration configuration) {
            return new Impl(configuration);
        }

        private static final class Item implements Download {
            final Request request;
            volatile int state = QUEUED;
            volatile long done, total = -1;
            Object run; // the token of the live transfer; null when none runs
            Call call;

            Item(Request request) {
                this.request = request;
            }

            @Override
            public int getId() {
                return request.getId();
            }

            @Override
            public int getProgress() {
                if (state == DONE) return 100;
                long t = total;
                return t > 0 ? (int) Math.min(100, done * 100 / t) : 0;
            }
        }

        @Override
        public void enqueue(Request request, Func<Request> func, Func<Error> func2) {
            Item old = items.get(request.getId());
            if (old != null && old.state == RUNNING) {
                Error error = new Error(new IllegalStateException("Request " + request.getId() + " is already downloading"));
                main.post(() -> { if (func2 != null) func2.call(error); });
                return;
            }
            Item item = new Item(request);
            items.put(request.getId(), item);
            main.post(() -> {
                for (FetchListener l : listeners) {
                    l.onAdded(item);
                    l.onQueued(item, false);
                }
                if (func != null) func.call(request);
            });
        }

        @Override
        public void resume(int id) {
            Item item = items.get(id);
            if (item == null) return;
            Object run = new Object();
            boolean wasPaused;
            synchronized (item) {
                // Queued and failed requests also start here, while Fetch resumes only paused
                // downloads and uses retry for failed ones.
                if (item.state == RUNNING || item.state == DONE || item.state == CANCELLED) return;
                wasPaused = item.state == PAUSED;
                item.state = RUNNING;
                item.run = run;
            }
            if (wasPaused) post(item, run, l -> l.onResumed(item));
            pool.execute(() -> download(item, run));
        }

        @Override
        public void pause(int id) {
            Item item = items.get(id);
            if (item == null) return;
            Call call;
            synchronized (item) {
                if (item.state != RUNNING && item.state != QUEUED) return;
                item.state = PAUSED;
                item.run = null;
                call = item.call;
                item.call = null;
            }
            if (call != null) call.cancel();
            dispatch(l -> l.onPaused(item));
        }

        @Override
        public void cancelAll() {
            for (Item item : items.values()) {
                Call call;
                synchronized (item) {
                    if (item.state == DONE) continue;
                    item.state = CANCELLED;
                    item.run = null;
                    call = item.call;
                    item.call = null;
                }
                if (call != null) call.cancel();
                new File(item.request.file).delete();
                items.remove(item.getId());
                dispatch(l -> l.onCancelled(item));
            }
        }

        @Override
        public void addListener(FetchListener listener) {
            listeners.addIfAbsent(listener);
        }

        @Override
        public void removeListener(FetchListener listener) {
            listeners.remove(listener);
        }

        /** Runs on a pool thread: GET (with Range when part of the file is there), write, report. */
        private void download(Item item, Object run) {
            File file = new File(item.request.file);
            long have = file.length();
            okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(item.request.url);
            if (have > 0) builder.header("Range", "bytes=" + have + "-");
            Call call = client.newCall(builder.build());
            synchronized (item) {
                if (item.run != run) return;
                item.call = call;
            }
            try (Response response = call.execute()) {
                ResponseBody body = response.body();
                if (!response.isSuccessful() || body == null) {
                    throw new IOException("HTTP " + response.code() + " for " + item.request.url);
                }
                boolean append = have > 0 && response.code() == 206;
                long length = body.contentLength();
                item.done = append ? have : 0;
                item.total = length < 0 ? -1 : item.done + length;
                File dir = file.getParentFile();
                if (dir != null) dir.mkdirs();
                // onStarted gets an empty block list with a count of one, because this stub
                // downloads each file in a single part.
                post(item, run, l -> l.onStarted(item, Collections.emptyList(), 1));
                long start = System.currentTimeMillis(), from = item.done;
                int last = -1;
                try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file, append)) {
                    byte[] buffer = new byte[16 * 1024];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        synchronized (item) {
                            if (item.run != run) return;
                            out.write(buffer, 0, n);
                            item.done += n;
                        }
                        int progress = item.getProgress();
                        // Progress goes out on each change of whole percent, not on a timed
                        // reporting interval as in Fetch.
                        if (progress != last && item.total > 0) {
                            last = progress;
                            long speed = (item.done - from) * 1000 / Math.max(1, System.currentTimeMillis() - start);
                            long eta = speed > 0 ? (item.total - item.done) * 1000 / speed : -1;
                            post(item, run, l -> l.onProgress(item, eta, speed));
                        }
                    }
                }
                synchronized (item) {
                    if (item.run != run) return;
                    item.state = DONE;
                    item.run = null;
                    item.call = null;
                    item.total = item.done;
                }
                post(item, null, l -> l.onCompleted(item));
            } catch (IOException e) {
                synchronized (item) {
                    if (item.run != run) return; // paused or cancelled meanwhile
                    item.state = FAILED;
                    item.run = null;
                    item.call = null;
                }
                Error error = new Error(e);
                post(item, null, l -> l.onError(item, error, e));
            }
        }

        /** Tells the listeners on the main thread; with a run token, only while that transfer is still live. */
        private void post(Item item, Object run, Event event) {
            main.post(() -> {
                synchronized (item) {
                    if (run != null && item.run != run) return;
                }
                for (FetchListener l : listeners) event.to(l);
            });
        }

        /** Tells the listeners now when on the main thread, else posts it there. */
        private void dispatch(Event event) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                for (FetchListener l : listeners) event.to(l);
            } else {
                main.post(() -> { for (FetchListener l : listeners) event.to(l); });
            }
        }

        /** One listener call, made for each listener. */
        private interface Event {
            void to(FetchListener listener);
        }
    }
}
