/*
 * Shows the videos of one subscribed course, fetched from a web service, and lets the user play,
 * download, resume or delete each one. onCreate reads the course id and sets up the shared
 * helpers, then getFullCourseVideoList builds the models list and the adapter, whose click
 * callbacks drive everything else. Downloads normally go to VideoDownloadService through
 * startDownloading, which then calls back into onProgressUpdate so the list redraws. Two
 * in-activity download paths (downloadVideo and the DownloadFileFromURL task) use PRDownloader
 * directly. They share the status, myDialog, downloaderId, fileName and dirPath fields with the
 * progress dialog, and finish by writing to the local DBAdapter and calling updateAdapter.
 */
package com.seldavo.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.downloader.Error;
import com.downloader.OnCancelListener;
import com.downloader.OnDownloadListener;
import com.downloader.OnPauseListener;
import com.downloader.OnProgressListener;
import com.downloader.OnStartOrResumeListener;
import com.downloader.PRDownloader;
import com.downloader.Progress;
import com.seldavo.R;
import com.seldavo.adapters.SubscribedCourseVideoListAdapter;
import com.seldavo.db.DBAdapter;
import com.seldavo.db.LocalDatabase;
import com.seldavo.model.SubscribedCourseVideoListModel;
import com.seldavo.utils.AppConstants;
import com.seldavo.utils.Callback;
import com.seldavo.utils.FilesUtils;
import com.seldavo.utils.MyPrefStuff;
import com.seldavo.utils.VideoDownloadService;
import com.seldavo.utils.WebRequest;
import com.google.android.material.button.MaterialButton;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the service's progress listener so the running download can ask this screen to
 * redraw; the registration happens in onCreate.
 */
public class FullCourseVideoListActivity extends AppCompatActivity implements VideoDownloadService.OnProgressUpdateListener {

    Context context;
    ImageView ivBackButton;
    TextView lblToolbarName;
    /**
     * Comes from the "course_id" intent extra and is sent as subcategory_id; a null or empty value
     * closes the screen before any request is made.
     */
    String course_id = "";
    RecyclerView recyclerFullCourseVideoList;
    MyPrefStuff myPrefStuff;
    SubscribedCourseVideoListAdapter adapter;
    RecyclerView.LayoutManager layoutManager;
    SubscribedCourseVideoListModel model;
    /**
     * Recreated at the start of each fetch. Rows are later changed in place (is_downloaded) by
     * updateAdapter and by the delete dialog, and the adapter holds this same list.
     */
    ArrayList<SubscribedCourseVideoListModel> models;
    String url = "";
    private Dialog myDialog = null;
    /**
     * Download percentage, 0 to 100, written by the PRDownloader progress callbacks and read by
     * the dialog's polling thread; every pause, cancel, error and completion puts it back to 0.
     */
    int status = 0;
    /**
     * Id of the most recent PRDownloader request; the dialog's cancel button passes it to
     * PRDownloader.cancel.
     */
    int downloaderId;
    /**
     * Last path segment of the download URL with its first letter upper-cased; stored in the
     * database as the saved file's name on completion.
     */
    String fileName;
    /**
     * Built with no Looper argument while the activity is created, so it binds to the main thread
     * and its posted runnables may touch views.
     */
    Handler handler = new Handler();
    /**
     * Static and overwritten by each download path with the root download directory before the
     * request starts.
     */
    private static String dirPath;
    DBAdapter db;
    /**
     * Each size unit is 1024 times the one before; bytes2String compares against them in ascending
     * order.
     */
    private static double SPACE_KB = 1024;
    private static double SPACE_MB = 1024 * SPACE_KB;
    private static double SPACE_GB = 1024 * SPACE_MB;
    private static double SPACE_TB = 1024 * SPACE_GB;
    private LocalDatabase localDb;
    /**
     * Set just before each startDownloading call (false for a new download, true from the resume
     * button) and sent to the service as the "isResume" extra.
     */
    boolean isResume = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_full_course_video_list);

        // FLAG_SECURE keeps this window's content out of screenshots and screen recordings.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        ivBackButton = findViewById(R.id.ivBackButton);
        lblToolbarName = findViewById(R.id.lblToolbarName);
        // The service keeps this activity as its listener, so later service progress reaches
        // onProgressUpdate below.
        VideoDownloadService.setInterface(this);
        localDb = LocalDatabase.getDatabase(FullCourseVideoListActivity.this);

        ivBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        context = this;
        myPrefStuff = new MyPrefStuff();
        // The DBAdapter must be initialised before the fetch, because parsing each row calls
        // db.isAdded to set its downloaded flag.
        db = new DBAdapter();
        db.initialize(context);

        AppConstants.showLog("FullCourseVideoListActivity", "************ dsdsd d ************");

        course_id = getIntent().getStringExtra("course_id");

        // The return is needed: finish() alone does not stop onCreate, and the fetch would
        // otherwise run with no course id.
        if (course_id == null || course_id.equals("")) {
            finish();
            return;
        }

        recyclerFullCourseVideoList = findViewById(R.id.recyclerFullCourseVideoList);

        layoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        recyclerFullCourseVideoList.setLayoutManager(layoutManager);

        getFullCourseVideoList();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();


    }

    /**
     * Posts user_id and subcategory_id to the video_list endpoint; all parsing and UI setup happen
     * in the callback. Because models is replaced before the request, a failed or empty reply
     * leaves an empty list for updateAdapter and checkIfFileExists.
     */
    private void getFullCourseVideoList() {
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", myPrefStuff.getUserId(context));
        params.put("subcategory_id", course_id);
        models = new ArrayList<SubscribedCourseVideoListModel>();

        WebRequest.WebServiceCall(context, "https://videos.example/Webservice/video_list", params, true, "", new Callback() {
            @Override
            public void run(Object result) {
                String res = result.toString();
                AppConstants.showLog("res", res);

                try {
                    JSONObject jsonObject = new JSONObject(res);

                    // Two flags are checked in turn. success false shows an authentication toast;
                    // success true with is_list false shows "No videos found."
                    if (jsonObject.getBoolean("success")) {
                        if (jsonObject.getBoolean("is_list")) {
                            // The data field is read as a string and then parsed as a JSON array,
                            // so it may arrive either as a nested array or as a string that holds
                            // one.
                            JSONArray jsonArray = new JSONArray(jsonObject.getString("data"));

                            for (int i = 0; i < jsonArray.length(); i++) {
                                SubscribedCourseVideoListModel model = new SubscribedCourseVideoListModel();

                                JSONObject responseObj = (JSONObject) jsonArray.get(i);
                                model.setVideo_id(responseObj.getString("sv_id"));
                                // sv_id is read twice: as a string for the model id and as an int
                                // for the local lookup. A non-numeric id throws JSONException and
                                // ends in the generic error toast.
                                model.setIs_downloaded(db.isAdded(responseObj.getInt("sv_id")));
                                model.setVideo_title(responseObj.getString("video_title"));
                                model.setVideo_description(responseObj.getString("video_description"));
                                model.setVideo(responseObj.getString("video"));
                                model.setImage(responseObj.getString("image"));
                                model.setVideo_download_url(responseObj.getString("video_download_url"));
                                model.setVideo_size(responseObj.getString("video_size"));
                                // Every row from this endpoint counts as subscribed, so the price
                                // is left blank.
                                model.setPrice("");
                                model.setIs_subscription(true);

                                models.add(model);
                            }

                            // With an empty array no adapter is set or replaced and no message
                            // appears, so any adapter from an earlier fetch stays attached.
                            if (jsonArray.length() > 0) {
                                if (recyclerFullCourseVideoList.getAdapter() != null) {
                                    // Detaches the old adapter before the new one is set, so the
                                    // list is bound to the fresh models only.
                                    recyclerFullCourseVideoList.setAdapter(null);
                                }
                                adapter = new SubscribedCourseVideoListAdapter(context);
                                adapter.setItems(models);
                                recyclerFullCourseVideoList.setLayoutManager(layoutManager);
                                recyclerFullCourseVideoList.setAdapter(adapter);
                                adapter.setOnItemClickListener(new SubscribedCourseVideoListAdapter.OnItemClickListener() {
                                    @Override
                                    public void onVideoPlayClickListener(View view, SubscribedCourseVideoListModel model, int position) {
                                        String url = model.getVideo();
                                        Intent video = null;
                                        // videoFile returns null when the title would resolve
                                        // outside the video directory, and the check below treats
                                        // that as not available offline.
                                        File path = videoFile(model.getVideo_title()); // absolute file path in device
                                        // Offline play needs two things: the .mp4 exists on disk
                                        // and the local offline table marks this video id with
                                        // status 1. Otherwise the video streams, and the two
                                        // intents differ only in the isOfflinePlay flag.
                                        if (path != null && path.exists() && localDb.offlineDbo().getDownloadVideoStatus(Integer.parseInt(model.getVideo_id())) == 1) {
                                            video = new Intent(context, VideoPlayerActivity.class);
                                            video.putExtra("isOfflinePlay", true);
                                            video.putExtra("VideoName", model.getVideo_title());
                                        } else {
                                            video = new Intent(context, VideoPlayerActivity.class);
                                            video.putExtra("isOfflinePlay", false);
                                            video.putExtra("VideoName", model.getVideo_title());
                                        }
                                        // The online URL is passed in both cases; the player gets
                                        // the offline or online choice from isOfflinePlay and the
                                        // file from VideoName.
                                        video.putExtra("videoUrl", url);
                                        startActivity(video);
                                    }

                                    @Override
                                    public void onDownloadCLick(View v, SubscribedCourseVideoListModel m,int position) {
                                        // Rows already marked downloaded only get a toast, so a
                                        // finished download is never started again from here.
                                        if (m.isIs_downloaded()) {
                                            AppConstants.toastIconSuccess(context, "This Video is downloaded");
                                        } else {
                                            isResume = false;
                                            startDownloading(m.getVideo_download_url(), m.getVideo_title(), Integer.parseInt(m.getVideo_id()), m.getVideo_description(),m.getImage());
                                        }
                                    }

                                    @Override
                                    public void onDeleteCLick(View v, SubscribedCourseVideoListModel m,int position) {
                                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                        builder.setMessage("Are You Sure Want to Delete?").setCancelable(false)
                                                .setTitle("Delete Downloaded Video")
                                                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                    }
                                                }).setPositiveButton("Yes", new DialogInterface.OnClickListener()
                                        {
                                            public void onClick(DialogInterface dialog, int id) {
                                                dialog.cancel();
                                                // The file is resolved from the title again.
                                                // Database rows are removed only when the delete
                                                // succeeds, so a failed delete leaves the records
                                                // and the downloaded flag unchanged.
                                                File fileToDelete = videoFile(m.getVideo_title());
                                                if (fileToDelete != null && fileToDelete.delete()) {
                                                    // The offline table is keyed by file name, which is
                                                    // the title with ".mp4" appended, matching the name
                                                    // videoFile builds.
                                                    localDb.offlineDbo().deleteVideoDataFromName(m.getVideo_title() + ".mp4");
                                                    db.removeFromCart(m.getVideo_id());
                                                    m.setIs_downloaded(false);
                                                    Toast.makeText(context, "File Deleted Successfully", Toast.LENGTH_SHORT).show();
                                                } else {
                                                    Toast.makeText(context, "Some error occurred", Toast.LENGTH_SHORT).show();
                                                }
                                                // Redraws after either outcome so the row shows its
                                                // current downloaded state.
                                                if (adapter != null) {
                                                    adapter.notifyDataSetChanged();
                                                }
                                            }
                                        });
                                        AlertDialog alert = builder.create();
                                        alert.show();
                                    }

                                    @Override
                                    public void onResumeCLick(View v, SubscribedCourseVideoListModel m,int position) {
                                        // Same call as a new download except for the flag, which
                                        // tells the service to continue the earlier download.
                                        isResume = true;
                                        startDownloading(m.getVideo_download_url(), m.getVideo_title(), Integer.parseInt(m.getVideo_id()), m.getVideo_description(),m.getImage());
                                    }
                                });
                            }
                        } else {
                            AppConstants.toastIconError(context, "No videos found.");
                        }
                    } else {
                        AppConstants.showToast(context, "Authentication Problem");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    AppConstants.showToast(context, "Something went wrong. Please try again.");
                }
            }
        });
    }

    /**
     * Joins the video directory with the title and ".mp4", adding no separator, then compares
     * canonical paths. A title such as "../x" resolves outside the base and yields null, and an
     * IOException during canonicalisation also yields null.
     */
    private File videoFile(String title) {
        String base = FilesUtils.getVideoFilePath(context);
        File file = new File(base + title + ".mp4");
        try {
            // The trailing separator stops a sibling folder whose name starts with the base
            // folder's name from passing the prefix test.
            String basePath = new File(base).getCanonicalPath() + File.separator;
            if (file.getCanonicalPath().startsWith(basePath)) {
                return file;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Removes the given id from the DBAdapter when fileName is missing from the root download
     * directory. The file and id do not change with i, so the same check runs once per model, and
     * with an empty models list nothing is checked.
     */
    public void checkIfFileExists(String fileName, String id) {
        dirPath = AppConstants.getRootDirPath(context);
        for (int i = 0; i < models.size(); i++) {
            File file = new File(dirPath, fileName);

            boolean fileExists = file.exists();

            if (!fileExists) {
                db.removeFromCart(id);
            }
        }
    }

    /**
     * Starts a PRDownloader request into the root directory and ties its callbacks to the progress
     * dialog. The file name comes from the URL, for example ".../intro.mp4" becomes "Intro.mp4".
     */
    public void downloadVideo(SubscribedCourseVideoListModel videoModel) {
        dirPath = AppConstants.getRootDirPath(context);

        AppConstants.showLog("FOLDER PATH", dirPath);
        url = videoModel.getVideo_download_url();
        fileName = url.substring(url.lastIndexOf('/') + 1);
        fileName = fileName.substring(0, 1).toUpperCase() + fileName.substring(1);

        downloaderId = PRDownloader.download(url, dirPath, fileName)
                .build()
                .setOnStartOrResumeListener(new OnStartOrResumeListener() {
                    @Override
                    public void onStartOrResume() {
                        // Called on both the first start and a resume, and each call builds a new
                        // dialog and polling thread.
                        startProgressBar(context);
                    }
                })
                .setOnPauseListener(new OnPauseListener() {
                    @Override
                    public void onPause() {
                        status = 0;
                        hideProgressBar();
                    }
                })
                .setOnCancelListener(new OnCancelListener() {
                    @Override
                    public void onCancel() {
                        status = 0;
                        AppConstants.showLog("setOnCancelListener", "setOnCancelListener ");
                        hideProgressBar();
                    }
                })
                .setOnProgressListener(new OnProgressListener() {
                    @Override
                    public void onProgress(Progress progress) {
                        long totalBytes = progress.totalBytes;
                        long downloadedBytes = progress.currentBytes;
                        // Multiplying before dividing keeps integer precision: 30,000,000 of
                        // 120,000,000 bytes gives 3,000,000,000 / 120,000,000 = 25.
                        status = (int) ((downloadedBytes * 100) / totalBytes);
                    }
                })
                .start(new OnDownloadListener() {
                    @Override
                    public void onDownloadComplete() {
                        AppConstants.toastIconSuccess(context, "Video is downloaded");
                        // The database is opened, written and closed around this completion.
                        // updateAdapter runs while it is open, because it calls db.isAdded for
                        // every row.
                        db.open();
                        db.insertDownloadedVideo(Integer.parseInt(videoModel.getVideo_id()), videoModel.getVideo_title(), videoModel.getImage(),videoModel.getVideo_title(),videoModel.getVideo_description(), fileName, dirPath,videoModel.getVideo());
                        // status is reset before hideProgressBar, so the polling loop stops
                        // because myDialog is null, not because it saw 100.
                        status = 0;
                        hideProgressBar();
                        updateAdapter();
                        db.close();
                        AppConstants.showLog("onDownloadComplete", "onDownloadComplete " + dirPath);
                    }

                    @Override
                    public void onError(Error error) {
                        status = 0;
                        hideProgressBar();
                        AppConstants.showToast(context, "Error while downloading. Please try again later!");
                    }
                });
    }

    /**
     * Sets is_downloaded on every row the database reports as added and then redraws. It never
     * clears a flag, and it needs the adapter built by the fetch.
     */
    public void updateAdapter() {
        for (int i = 0; i < models.size(); i++) {
            SubscribedCourseVideoListModel model = models.get(i);
            if (db.isAdded(Integer.parseInt(model.getVideo_id()))) {
                model.setIs_downloaded(true);
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Shows a non-cancelable dialog with a bar, a percent label and a cancel button. A worker
     * thread wakes every 200 ms and posts the current status to the UI thread through handler,
     * because the views may only be touched there.
     */
    private void startProgressBar(Context mContext) {
        myDialog = new Dialog(mContext);
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        try {
            //noinspection ConstantConditions
            myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        myDialog.setContentView(R.layout.custome_progress_bar);
        myDialog.setCancelable(false);

        final ProgressBar progressBar = myDialog.findViewById(R.id.progress_horizontal);
        final TextView valueText = myDialog.findViewById(R.id.value123);
        final MaterialButton cancelDownload = myDialog.findViewById(R.id.btnCancelDownload);
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                // Ends when the download is cancelled (interrupt) or its dialog is hidden.
                while (status < 100 && myDialog != null) {
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        return;
                    }

                    // Update the progress bar and display the
                    //current value in text view
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setProgress(status);
                            valueText.setText(String.valueOf(status));
                            // Closes the dialog itself if it sees a full percentage before the
                            // completion callback does.
                            if (status == 100) {
                                myDialog.dismiss();
                            }
                        }
                    });
                }
            }
        });
        t.start();

        cancelDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling the request triggers the download's cancel listener, which resets
                // status and hides the dialog; the interrupt wakes the worker from sleep so it
                // returns at once.
                PRDownloader.cancel(downloaderId);
                t.interrupt();
            }
        });

        myDialog.show();
        // Sets full width and content height, applied here after show().
        myDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * myDialog is nulled only when it was showing. A dialog that was never shown stays referenced,
     * and the polling loop keeps running while status is below 100.
     */
    private void hideProgressBar() {
        try {

            if (myDialog != null && myDialog.isShowing()) {
                myDialog.dismiss();
                myDialog = null;
            }
        } catch (NullPointerException | IllegalStateException e) {
            e.printStackTrace();
        }
    }
    /**
     * Chooses the largest unit the size reaches and formats with at most two decimals, for example
     * 1536 gives "1.5 KB" and 5,242,880 gives "5 MB". DecimalFormat uses the default locale, so
     * grouping and decimal marks follow it, as in "1,000 Byte(s)".
     */
    public static String bytes2String(long sizeInBytes) {

        NumberFormat nf = new DecimalFormat();
        nf.setMaximumFractionDigits(2);

        try {
            double kb = 0;
            if (sizeInBytes < SPACE_KB) {
                return nf.format(sizeInBytes) + " Byte(s)";
            } else if (sizeInBytes < SPACE_MB) {
                kb = SPACE_KB;
                return nf.format(sizeInBytes / kb) + " KB";
            } else if (sizeInBytes < SPACE_GB) {
                kb = SPACE_MB;
                return nf.format(sizeInBytes / kb) + " MB";
            } else if (sizeInBytes < SPACE_TB) {
                kb = SPACE_GB;
                return nf.format(sizeInBytes / kb) + " GB";
            } else {
                kb = SPACE_TB;
                return nf.format(sizeInBytes / kb) + " TB";
            }
        } catch (Exception e) {
            // Any formatting failure falls back to the raw byte count.
            return sizeInBytes + " Byte(s)";
        }
    }

    /*Background Async Task to download file*/
    public class DownloadFileFromURL extends AsyncTask<String, Integer, String> {

        int id = 10;
        NotificationManager notificationManager;
        NotificationCompat.Builder notificationBuilder;
        int progress = 0;
        long totalBytes = 0, currentBytes = 0;
        SubscribedCourseVideoListModel myModel;

        public DownloadFileFromURL(SubscribedCourseVideoListModel model) {
            myModel = model;
            AppConstants.showLog("Downloading", "****** video ********");

            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), context.getString(R.string.default_notification_channel_id))
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setOngoing(true)
                    .setOnlyAlertOnce(true)
                    .setProgress(100, 0, false)
                    .setContentTitle("Downloading...")
                    .setSmallIcon(R.drawable.ic_download)
                    .setAutoCancel(false);

            // From Android O, notifications need a registered channel, so the channel named by the
            // resource id is created before the first notify.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel = new NotificationChannel(context.getString(R.string.default_notification_channel_id), "default", NotificationManager.IMPORTANCE_DEFAULT);
                notificationManager.createNotificationChannel(notificationChannel);
            }
            if (notificationManager != null) {
                notificationManager.notify(id, notificationBuilder.build());
            } else {
                AppConstants.showLog("NULL", "Null");
            }
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Starts the download of the model's video in the background
         */
        @Override
        protected String doInBackground(String... f_url) {
            // Same path and name derivation as downloadVideo, writing the shared dirPath, url and
            // fileName fields.
            dirPath = AppConstants.getRootDirPath(context);

            url = myModel.getVideo_download_url();
            fileName = url.substring(url.lastIndexOf('/') + 1);
            fileName = fileName.substring(0, 1).toUpperCase() + fileName.substring(1);

            int taskId = PRDownloader.download(url, dirPath, fileName)
                    .build()
                    .setOnStartOrResumeListener(new OnStartOrResumeListener() {
                        @Override
                        public void onStartOrResume() {
                            AppConstants.showLog("downloading", "********** dsdds ***********");
                            startProgressBar(context);
                        }
                    })
                    .setOnPauseListener(new OnPauseListener() {
                        @Override
                        public void onPause() {
                            status = 0;
                            notificationManager.cancel(id);
                            hideProgressBar();
                        }
                    })
                    .setOnCancelListener(new OnCancelListener() {
                        @Override
                        public void onCancel() {
                            status = 0;
                            notificationManager.cancel(id);
                            AppConstants.showLog("setOnCancelListener", "setOnCancelListener ");
                            hideProgressBar();
                        }
                    })
                    .setOnProgressListener(new OnProgressListener() {
                        @Override
                        public void onProgress(Progress progress) {
                            totalBytes = progress.totalBytes;
                            currentBytes = progress.currentBytes;
                            status = (int) ((currentBytes * 100) / totalBytes);
                            // Forwards the percentage to onProgressUpdate, which AsyncTask runs on
                            // the UI thread to update the notification.
                            publishProgress(status);
                        }
                    }).start(new OnDownloadListener() {
                        @Override
                        public void onDownloadComplete() {
                            AppConstants.toastIconSuccess(context, "Video is downloaded");
                            db.open();
                            db.insertDownloadedVideo(Integer.parseInt(myModel.getVideo_id()), myModel.getVideo_title(), myModel.getImage(),myModel.getVideo_title(),myModel.getVideo_description(), fileName, dirPath, myModel.getVideo());
                            status = 0;
                            hideProgressBar();
                            updateAdapter();
                            db.close();
                            AppConstants.showLog("onDownloadComplete", "onDownloadComplete " + dirPath);
                        }

                        @Override
                        public void onError(Error error) {
                            status = 0;
                            hideProgressBar();
                            notificationManager.cancel(id);
                            AppConstants.showToast(context, "Error while downloading. Please try again later!");
                        }
                    });
            // start() only queues the request and returns its id, so doInBackground ends at once.
            // onPostExecute therefore runs while the file is still downloading, and the listeners
            // above report the real end.
            downloaderId = taskId;
            return String.valueOf(taskId);
        }

        /**
         * Updating the download notification
         */
        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            // setting progress percentage
            AppConstants.showLog("value", "" + progress[0]);
            // Sub text reads like "12.5 MB/50 MB 25%", using the byte counts stored by the last
            // progress callback.
            notificationBuilder.setSubText(bytes2String(currentBytes) + "/" + bytes2String(totalBytes) + " " + progress[0] + "%");
            notificationBuilder.setOngoing(true);
            notificationBuilder.setProgress(100, progress[0], false);
            if (notificationManager != null) {
                notificationManager.notify(id, notificationBuilder.build());
            } else {
                AppConstants.showLog("NULL", "Null");
            }
            // At 100 percent the notification posted just above is removed again.
            if (progress[0] == 100) {
                notificationManager.cancel(id);
            }
        }

        /**
         * After completing background task
         * re-post the ongoing notification
         **/
        @Override
        protected void onPostExecute(String file_url) {
            super.onPostExecute(file_url);
            // Re-posts the ongoing notification once the task returns, since the download itself
            // continues after this point.
            notificationBuilder.setOngoing(true);
            if (notificationManager != null) {
                notificationManager.notify(id, notificationBuilder.build());
            } else {
                AppConstants.showLog("NULL", "Null");
            }
        }
    }
    /**
     * Called by VideoDownloadService. The percentage is not used: the whole list is redrawn, and
     * adapter is null until the first successful fetch.
     */
    @Override
    public void onProgressUpdate(int percentage) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Only one download at a time: the preference flag read first blocks a second request with a
     * toast. Otherwise the video data goes to the service as intent extras.
     */
    public void startDownloading(String downloadUrl, String name, int videoId, String description, String image) {
        if (myPrefStuff.getIsDownloadInProgress(FullCourseVideoListActivity.this)) {
            Toast.makeText(this, "Download already in progress", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(this, VideoDownloadService.class);
        intent.putExtra("DownloadUrl", downloadUrl);
        intent.putExtra("Name", name);
        intent.putExtra("VideoId", videoId);
        intent.putExtra("isResume", isResume);
        intent.putExtra("Image", image);
        intent.putExtra("Description", description);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From API 26 the service is started with startForegroundService after stopping any
            // running instance; earlier versions use plain startService, since the foreground
            // variant does not exist there.
            stopService(intent);
            startForegroundService(intent);
        } else {
            startService(intent);
        }
    }
}
