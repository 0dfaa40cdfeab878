/*
 * Runs a single video download as a foreground service and mirrors its progress into a
 * notification, a local offline-video table and a static progress callback. onStartCommand reads
 * the download details from the intent, builds a custom notification with CANCEL and PAUSE buttons
 * that send broadcasts, goes foreground and calls fetchDownloading. fetchDownloading checks that
 * the file name stays inside the video folder, then sets up a Fetch instance backed by OkHttp,
 * enqueues the file, registers the two receivers and attaches a listener. Completion, error,
 * cancel and pause each clear the in-progress preference, detach the listener and stop the
 * service. The callbacks call the static progress listener directly, so setInterface has to supply
 * one before a download reports anything.
 */
package com.seldavo.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.IBinder;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.seldavo.R;
import com.seldavo.db.LocalDatabase;
import com.seldavo.model.OfflineVideoBean;
import com.tonyodev.fetch2.Download;
import com.tonyodev.fetch2.Fetch;
import com.tonyodev.fetch2.FetchConfiguration;
import com.tonyodev.fetch2.FetchListener;
import com.tonyodev.fetch2.NetworkType;
import com.tonyodev.fetch2.Priority;
import com.tonyodev.fetch2.Request;
import com.tonyodev.fetch2core.DownloadBlock;
import com.tonyodev.fetch2okhttp.OkHttpDownloader;

import org.jetbrains.annotations.NotNull;

import java.io.File;
import java.io.IOException;
import java.util.List;

import okhttp3.OkHttpClient;

public class VideoDownloadService extends Service {
    /**
     * Copied from the start intent; Name is both the notification title and the base name of the
     * file, which is stored as the video folder path plus Name plus ".mp4".
     */
    private String DownloadUrl, Description, Image, Name;
    private Notification notification;
    /**
     * DownloadRequestId lets the pause receiver reach the Fetch request. VideoId (0 when the extra
     * is missing) keys every row update in the offline table.
     */
    private int DownloadRequestId, VideoId;
    private NotificationManager notificationManager;
    /**
     * Static and public, so the Fetch instance is shared beyond this service object; each call to
     * fetchDownloading replaces it.
     */
    public static Fetch fetch;
    private RemoteViews contentView;
    private LocalDatabase db;
    private MyPrefStuff getPref;
    /**
     * When true, fetchDownloading keeps the existing database row instead of deleting and
     * reinserting it.
     */
    private boolean isResume;
    private NotificationCompat.Builder notificationBuilder;
    private DownloadCancelReceiver downloadCancelReceiver;
    private DownloadPauseReceiver downloadPauseReceiver;
    private FetchListener fetchListener;
    /**
     * Shared by all instances. It gets the percentage from onProgress and onPaused, 100 on
     * completion and 0 on cancel.
     */
    private static OnProgressUpdateListener progressListener;

    /**
     * Returns START_STICKY even for a null intent; in that case nothing is set up and no download
     * starts.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        if (intent != null) {
            getPref = new MyPrefStuff();
            db = LocalDatabase.getDatabase(this);
            DownloadUrl = intent.getStringExtra("DownloadUrl");
            Description = intent.getStringExtra("Description");
            Image = intent.getStringExtra("Image");
            Name = intent.getStringExtra("Name");
            VideoId = intent.getIntExtra("VideoId", 0);
            isResume = intent.getBooleanExtra("isResume", false);

            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // Notification channels exist only from API 26. Channel "id" is created at low
            // importance with no sound, lights or vibration, and the builder below posts to that
            // same id.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                int importance = NotificationManager.IMPORTANCE_LOW;
                NotificationChannel notificationChannel = new NotificationChannel("id", "Download", importance);
                notificationChannel.setDescription("no sound");
                notificationChannel.setSound(null, null);
                notificationChannel.enableLights(false);
                notificationChannel.setLightColor(Color.BLUE);
                notificationChannel.enableVibration(false);
                notificationManager.createNotificationChannel(notificationChannel);
            }
            contentView = new RemoteViews(getPackageName(), R.layout.item_download_notification);
            contentView.setTextViewText(R.id.tvTitle, Name);
            contentView.setTextColor(R.id.tvTitle, getResources().getColor(R.color.colorBlueCancel));
            Intent cancelIntent = new Intent("Download_Cancelled");
            PendingIntent pendingSwitchIntent;
            // From API 31 a PendingIntent must declare its mutability, so the immutable flag is
            // used there. Both broadcasts use request code 0, but their actions differ, so they
            // remain separate PendingIntents.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                pendingSwitchIntent = PendingIntent.getBroadcast(this, 0, cancelIntent, PendingIntent.FLAG_IMMUTABLE);
            else
                pendingSwitchIntent = PendingIntent.getBroadcast(this, 0, cancelIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            SpannableStringBuilder ssb1 = new SpannableStringBuilder("CANCEL");
            StyleSpan bss1 = new StyleSpan(Typeface.BOLD); // Span to make text bold
            // Indices 0 to 6 span the whole word "CANCEL", just as 0 to 5 span "PAUSE" below.
            ssb1.setSpan(bss1, 0, 6, 0);
            contentView.setTextViewText(R.id.tvCancel, ssb1);
            contentView.setTextColor(R.id.tvCancel, getResources().getColor(R.color.colorBlueCancel));
            contentView.setOnClickPendingIntent(R.id.tvCancel, pendingSwitchIntent);

            Intent pauseIntent = new Intent("Download_Paused");
            PendingIntent pausePendingIntent;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                pausePendingIntent = PendingIntent.getBroadcast(this, 0, pauseIntent, PendingIntent.FLAG_IMMUTABLE);
            else
                pausePendingIntent = PendingIntent.getBroadcast(this, 0, pauseIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            SpannableStringBuilder ssb11 = new SpannableStringBuilder("PAUSE");
            StyleSpan bss11 = new StyleSpan(Typeface.BOLD); // Span to make text bold
            ssb11.setSpan(bss11, 0, 5, 0);
            contentView.setTextViewText(R.id.tvPause, ssb11);
            contentView.setTextColor(R.id.tvPause, getResources().getColor(R.color.colorBlueCancel));
            contentView.setOnClickPendingIntent(R.id.tvPause, pausePendingIntent);


            contentView.setTextViewText(R.id.appName, getResources().getString(R.string.app_name));
            contentView.setTextColor(R.id.appName, Color.GRAY);

            SpannableStringBuilder ssb = new SpannableStringBuilder("0%");
            StyleSpan bss = new StyleSpan(Typeface.BOLD); // Span to make text bold
            // Only the "0" is bold here, while updateNotification bolds the whole percentage
            // string.
            ssb.setSpan(bss, 0, 1, 0);
            contentView.setTextViewText(R.id.tvPercentage, ssb);
            contentView.setTextColor(R.id.tvPercentage, getResources().getColor(R.color.colorGreen));

            contentView.setImageViewResource(R.id.ivIcon, android.R.drawable.stat_sys_download);
            contentView.setImageViewResource(R.id.ivAppIcon, R.mipmap.ic_launcher_round);

            // A maximum of 100 matches Fetch's percentage progress, so values from onProgress go
            // straight into the bar.
            contentView.setProgressBar(R.id.progress, 100, 0, false);

            // The custom layout is only the expanded view; the collapsed notification shows Name
            // as both title and text.
            notificationBuilder = new NotificationCompat.Builder(this, "id")
                    .setSmallIcon(android.R.drawable.stat_sys_download)
                    .setContentTitle(Name)
                    .setContentText(Name)
                    .setDefaults(0)
                    .setShowWhen(true)
                    .setAutoCancel(true)
                    .setCustomBigContentView(contentView);
            notification = notificationBuilder.build();
            // Id 1 is the same id that notify and cancel use later, so every update replaces this
            // notification.
            startForeground(1, notification);
            fetchDownloading();
        }
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void fetchDownloading() {
        // Name comes from the intent and is joined into a file path. A name that resolves outside
        // the folder stops the service before the preference flag, the Fetch instance or the
        // database row is touched.
        if (!isInsideVideoFolder(this, Name)) {
            Log.e("fetchDownloading", "Invalid video file name");
            stopForeground(true);
            stopSelf();
            return;
        }
        // Redirects are followed only within the same scheme; with followSslRedirects(false),
        // redirects between http and https are not followed.
        final OkHttpClient okHttpClient =
                new OkHttpClient.Builder()
                        .followRedirects(true)
                        .followSslRedirects(false)
                        .build();

        OkHttpDownloader downloader = new OkHttpDownloader(okHttpClient);
        // Set before the download begins. Completion, error, cancel, pause and onDestroy all reset
        // it.
        getPref.setIsDownloadInProgress(VideoDownloadService.this, true);
        FetchConfiguration fetchConfiguration = new FetchConfiguration.Builder(this)
                .setDownloadConcurrentLimit(3)
                .setHttpDownloader(downloader)
                .build();

        fetch = Fetch.Impl.getInstance(fetchConfiguration);

        final String url = DownloadUrl;
        // This path formula matches the stored video path and the file that the cancel receiver
        // deletes, so all three must change together.
        final String file = FilesUtils.getVideoFilePath(this) + Name + ".mp4";

        final Request request = new Request(url, file);
        request.setPriority(Priority.HIGH);
        request.setNetworkType(NetworkType.ALL);


        // The enqueue callbacks are empty, so outcomes reach the service only through
        // fetchListener.
        fetch.enqueue(request, updatedRequest -> {

        }, error -> {

        });
        // Resume is issued right after enqueue for the same id, so a download that Fetch holds
        // paused for this request starts again.
        fetch.resume(request.getId());

        downloadCancelReceiver = new DownloadCancelReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("Download_Cancelled");
        // Receivers are registered only here, so when the name check fails they stay null and
        // onDestroy skips unregistering them.
        registerReceiver(downloadCancelReceiver, intentFilter);

        downloadPauseReceiver = new DownloadPauseReceiver();
        IntentFilter intentFilter2 = new IntentFilter();
        intentFilter2.addAction("Download_Paused");
        registerReceiver(downloadPauseReceiver, intentFilter2);

        // Stored in a field because the pause receiver has no access to the local request.
        DownloadRequestId = request.getId();

        fetchListener = new FetchListener() {

            @Override
            public void onAdded(@NotNull Download download) {

            }

            @Override
            public void onQueued(@NotNull Download download, boolean b) {
                if (request.getId() == download.getId()) {
                }
                Log.e("onQueued", "onQueued");

            }

            @Override
            public void onWaitingNetwork(@NotNull Download download) {
            }

            @Override
            public void onCompleted(@NotNull Download download) {
                onDownloadComplete();
                Log.e("VideoId", VideoId + "");
                Log.e("onCompleted", "onCompleted");
                db.offlineDbo().updateDownloadStatus(VideoId, 1);
                progressListener.onProgressUpdate(100);
            }


            @Override
            public void onError(@NotNull Download download, @NotNull com.tonyodev.fetch2.Error error, @org.jetbrains.annotations.Nullable Throwable throwable) {
                // Writes -1 to the row but keeps the row and any partly written file.
                db.offlineDbo().updateDownloadStatus(VideoId, -1);
                getPref.setIsDownloadInProgress(VideoDownloadService.this, false);
                Log.e("OnError", "OnError");
                if (error.getThrowable() != null) {
                    error.getThrowable().printStackTrace();
                }
                stopSelf();
                stopForeground(true);
                notificationManager.cancel(1);

            }

            @Override
            public void onDownloadBlockUpdated(@NotNull Download download, @NotNull DownloadBlock downloadBlock, int i) {
            }

            @Override
            public void onStarted(@NotNull Download download, @NotNull List<? extends DownloadBlock> list, int i) {
            }

            @Override
            public void onProgress(@NotNull Download download, long l, long l1) {

                // The Fetch instance allows up to three concurrent downloads, so only updates for
                // this request's id are applied. Each update writes the percentage and a status of
                // 2, then refreshes the notification.
                if (request.getId() == download.getId()) {
                    int progress = download.getProgress();
                    Log.e("Progress", "" + progress);
                    db.offlineDbo().updateProgress(VideoId, progress);
                    db.offlineDbo().updateDownloadStatus(VideoId, 2);
                    updateNotification(progress);
                    progressListener.onProgressUpdate(progress);
                }
            }

            @Override
            public void onPaused(@NotNull Download download) {
                Log.e("onPaused", "onPaused");
                // Writes 3 and reports the percentage reached, so the UI can show where the
                // download stopped.
                db.offlineDbo().updateDownloadStatus(VideoId, 3);
                progressListener.onProgressUpdate(download.getProgress());
            }

            @Override
            public void onResumed(@NotNull Download download) {
            }

            @Override
            public void onCancelled(@NotNull Download download) {
            }

            @Override
            public void onRemoved(@NotNull Download download) {
            }

            @Override
            public void onDeleted(@NotNull Download download) {
                // Removes the row by VideoId when Fetch reports the download as deleted.
                db.offlineDbo().deleteVideoData(VideoId);
                Log.e("onDeleted", "onDeleted");

            }
        };
        // For a fresh start, any earlier row for this VideoId is deleted and a new one is inserted
        // with status 0. Its fetch id is set to VideoId, not to the Fetch request id.
        if (!isResume) {
            db.offlineDbo().deleteVideoData(VideoId);
            OfflineVideoBean offlineVideoBean = new OfflineVideoBean();
            offlineVideoBean.setFetchId(VideoId);
            offlineVideoBean.setPackageId(1);
            offlineVideoBean.setDownloadStatus(0);
            offlineVideoBean.setVideoPath(FilesUtils.getVideoFilePath(this) + Name + ".mp4");
            offlineVideoBean.setVideoTitle(Name + ".mp4");
            offlineVideoBean.setVideoId(VideoId);
            offlineVideoBean.setDescription(Description);
            offlineVideoBean.setImage(Image);
            db.offlineDbo().insertVideoData(offlineVideoBean);
        }
        // Attached only after the row exists, so the first progress update has a row to change.
        fetch.addListener(fetchListener);
    }


    /**
     * Builds the same path as the download and turns both it and the folder into canonical paths,
     * which resolves ".." and links. The target must start with the folder plus a separator. For
     * example, with base /data/v and name "../x", the target /data/x.mp4 fails the prefix
     * /data/v/. The added separator also stops a sibling folder such as /data/v2 from matching. A
     * null name or an IOException returns false.
     */
    private static boolean isInsideVideoFolder(Context context, String name) {
        if (name == null) {
            return false;
        }
        try {
            String basePath = FilesUtils.getVideoFilePath(context);
            String base = new File(basePath).getCanonicalPath();
            String target = new File(basePath + name + ".mp4").getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    private void updateNotification(int progress) {
        // For progress 42, the collapsed text becomes "Downloaded: 42%", the bar shows 42 of 100
        // and the bold label reads "42%".
        notificationBuilder.setContentText("Downloaded: " + progress + "%");

        notification.bigContentView.setProgressBar(R.id.progress, 100, progress, false);
        String percentage = progress + "%";
        SpannableStringBuilder ssb = new SpannableStringBuilder(percentage);
        StyleSpan bss = new StyleSpan(Typeface.BOLD); // Span to make text bold
        ssb.setSpan(bss, 0, percentage.length(), 0);
        // contentView is the builder's big content view, so the notification rebuilt below carries
        // the new label under id 1.
        contentView.setTextViewText(R.id.tvPercentage, ssb);
        notificationManager.notify(1, notificationBuilder.build());
    }


    /**
     * Posts the finished state, clears the in-progress flag and detaches the listener, then stops
     * the service and cancels notification 1.
     */
    private void onDownloadComplete() {
        notification.bigContentView.setProgressBar(R.id.progress, 100, 100, false);
        contentView.setTextViewText(R.id.tvPercentage, "100%");
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setContentText("Downloading Complete");
        notificationManager.notify(1, notificationBuilder.build());
        getPref.setIsDownloadInProgress(this, false);
        fetch.removeListener(fetchListener);
        stopSelf();
        stopForeground(true);
        notificationManager.cancel(1);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("OnDestroy", "OnDestroy");
        // These are null only when fetchDownloading returned early at the name check or never ran.
        if (downloadCancelReceiver != null)
            unregisterReceiver(downloadCancelReceiver);

        if (downloadPauseReceiver != null)
            unregisterReceiver(downloadPauseReceiver);

        if (fetch != null)
            if (fetchListener != null) {
                fetch.removeListener(fetchListener);
            }
        // Resetting the flag here also covers the system destroying the service while a download
        // is still running.
        if (getPref != null)
            getPref.setIsDownloadInProgress(VideoDownloadService.this, false);
    }

    /**
     * The listener is static, so whichever caller sets it last receives updates from every service
     * instance.
     */
    public static void setInterface(OnProgressUpdateListener listener) {
        progressListener = listener;
    }

    public interface OnProgressUpdateListener {
        void onProgressUpdate(int progress);
    }

    public class DownloadCancelReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Deletes the file at the same path the request wrote to, then removes the row by its
            // stored title (Name plus ".mp4") rather than by VideoId.
            boolean deleted = new File(FilesUtils.getVideoFilePath(context) + Name + ".mp4").delete();
            db.offlineDbo().deleteVideoDataFromName(Name + ".mp4");
            progressListener.onProgressUpdate(0);
            if (deleted) {
                Log.e("Deleted", "File Deleted Successfully");
            } else {
                Log.e("Deleted", "Error in File Delete");
            }
            getPref.setIsDownloadInProgress(VideoDownloadService.this, false);
            // The listener is removed before cancelAll, so Fetch's callbacks for the cancellation
            // never reach this service. cancelAll acts on every download in the shared Fetch
            // instance, not just this one.
            fetch.removeListener(fetchListener);
            fetch.cancelAll();
            stopSelf();
            stopForeground(true);
            notificationManager.cancel(1);
        }
    }

    public class DownloadPauseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("Pauses", "Download Paused");
            // Only this request is paused; the file and the row are kept, so a later start with
            // isResume set continues without resetting the row.
            fetch.pause(DownloadRequestId);
            // Fetch reports the pause later, after the listener is removed below, so the status is set here.
            db.offlineDbo().updateDownloadStatus(VideoId, 3);
            getPref.setIsDownloadInProgress(VideoDownloadService.this, false);
            fetch.removeListener(fetchListener);
            stopSelf();
            stopForeground(true);
            notificationManager.cancel(1);
        }
    }
}
