/*
 * Lists the downloaded videos stored in the local database for package id 1 and lets the user play
 * or delete them. onCreate loads the rows once, then setAdapter either attaches an adapter with
 * play and delete callbacks or hides the list when there are none. Play opens the player only when
 * the file exists and the database reports status 1 for that video id. Delete asks for
 * confirmation, removes the file and then its row, and refreshes the adapter.
 */
package com.seldavo.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.seldavo.R;
import com.seldavo.adapters.DownloadedVideoListAdapter;
import com.seldavo.db.LocalDatabase;
import com.seldavo.model.OfflineVideoBean;
import com.seldavo.utils.FilesUtils;
import com.seldavo.utils.MyPrefStuff;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadedVideoListActivity extends AppCompatActivity {
    Context context;
    MyPrefStuff myPrefStuff;
    RecyclerView recyclerDownloadedVideoList;
    RecyclerView.LayoutManager layoutManager;
    DownloadedVideoListAdapter adapter;
    private List<OfflineVideoBean> listOfflineVideo;
    private LocalDatabase db;
    ImageView ivBackButton;
    TextView lblToolbarName;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_downloaded_video_list);

        ivBackButton = findViewById(R.id.ivBackButton);
        lblToolbarName = findViewById(R.id.lblToolbarName);
        lblToolbarName.setText("My Downloads");
        ivBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        context = this;
        myPrefStuff = new MyPrefStuff();
        db = LocalDatabase.getDatabase(this);
        listOfflineVideo = new ArrayList<>();
        // The query result replaces the empty list. The call returns the list directly, so it is
        // complete before setAdapter reads it.
        listOfflineVideo = db.offlineDbo().getVideoListFromPackageId(1);
        recyclerDownloadedVideoList = findViewById(R.id.recyclerDownloadedVideoList);
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerDownloadedVideoList.setLayoutManager(layoutManager);
        getDownloadVideoList();
    }

    private void getDownloadVideoList() {
        setAdapter();
    }

    public void setAdapter() {
        // The size is checked only here. An empty result hides the list and leaves adapter null.
        if (listOfflineVideo.size() > 0) {
            adapter = new DownloadedVideoListAdapter(this);
            adapter.setItems(listOfflineVideo);
            adapter.setOnItemClickListener(new DownloadedVideoListAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View v, OfflineVideoBean obj, int pos) {
                    String videoPathPlay = obj.getVideoPath();
                    // Existence is checked at the video folder path plus the title, while the
                    // player gets the stored videoPath. Both the file and a status of 1 are
                    // needed; otherwise the tap does nothing.
                    File videoPlay = new File(FilesUtils.getVideoFilePath(context) + obj.getVideoTitle());
                    if (videoPlay.exists() && db.offlineDbo().getDownloadVideoStatus(obj.getVideoId()) == 1) {
                        Intent intent = new Intent(context, VideoPlayerActivity.class);
                        intent.putExtra("isOfflinePlay", true);
                        // The extras mark the play as offline and pass the stored path and the
                        // title with .mp4 removed.
                        intent.putExtra("VideoName", obj.getVideoTitle().replaceAll(".mp4", ""));
                        intent.putExtra("videoUrl", videoPathPlay);
                        startActivity(intent);
                    }

                }

                @Override
                public void onDownloadClick(View v, OfflineVideoBean data, int position) {
                    // The dialog cannot be dismissed by the back key, so the user must choose Yes
                    // or No.
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(DownloadedVideoListActivity.this);
                    alertDialog.setMessage("Are You Sure Want to Delete?")
                            .setCancelable(false)
                            .setTitle("Delete Downloaded Video")
                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface alert, int id) {
                                    alert.dismiss();
                                }
                            })
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                    dialog.cancel();
                                    // The row and the list entry are removed only after the file
                                    // delete succeeds. For example, a missing file makes delete
                                    // return false, so the row stays and an error toast shows.
                                    if (new File(data.getVideoPath()).delete()) {
                                        db.offlineDbo().deleteVideoDataFromName(data.getVideoTitle());
                                        Toast.makeText(DownloadedVideoListActivity.this, "File Deleted Successfully", Toast.LENGTH_SHORT).show();
                                        // remove matches by equals, dropping the bean passed to
                                        // this callback from the backing list.
                                        listOfflineVideo.remove(data);

                                    } else {
                                        Toast.makeText(DownloadedVideoListActivity.this, "Some error occurred", Toast.LENGTH_SHORT).show();

                                    }
                                    // The adapter is refreshed on both outcomes. If the last video
                                    // is removed, the list stays visible but empty.
                                    if (adapter != null) {


                                        adapter.setItems(listOfflineVideo);
                                    }
                                }
                            });
                    AlertDialog dialog = alertDialog.create();
                    dialog.show();
                }

            });
            recyclerDownloadedVideoList.setAdapter(adapter);

        } else {
            recyclerDownloadedVideoList.setVisibility(View.GONE);
        }

    }
}
