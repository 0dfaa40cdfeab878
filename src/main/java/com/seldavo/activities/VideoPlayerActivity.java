/*
 * Plays one lesson in a VideoView: onCreate picks a file path or a URL from the intent extras,
 * attaches a MediaController for play, pause and seeking, and starts playback at once; onDestroy
 * stops it.
 */
package com.seldavo.activities;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.seldavo.R;
import com.seldavo.utils.FilesUtils;

/**
 * Plays a lesson: offline from the video folder ("VideoName" + ".mp4"), online from "videoUrl".
 */
public class VideoPlayerActivity extends AppCompatActivity {

    VideoView videoView;
    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE blocks screenshots and screen recording of this window and blanks it in the
        // recent-apps preview.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_video_player);
        context = this;
        videoView = findViewById(R.id.videoView);

        if (getIntent().getBooleanExtra("isOfflinePlay", false)) {
            // The path is plain concatenation, folder then name then ".mp4", with no separator
            // added here.
            videoView.setVideoPath(FilesUtils.getVideoFilePath(this) + getIntent().getStringExtra("VideoName") + ".mp4");
        } else {
            // Streams from the network; the URL extra is parsed as given.
            videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("videoUrl")));
        }
        MediaController ctlr = new MediaController(context);
        ctlr.setMediaPlayer(videoView);
        videoView.setMediaController(ctlr);
        videoView.requestFocus();
        videoView.start();
    }

    @Override
    protected void onDestroy() {
        // Stops decoding when the screen goes away, before the activity is torn down.
        videoView.stopPlayback();
        super.onDestroy();
    }
}
