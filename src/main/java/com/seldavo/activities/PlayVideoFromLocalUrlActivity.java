/*
 * Plays the video at the path in the video_link extra, full screen and in landscape, with a media
 * controller. onPause saves the playback position and suspends the player. onResume resumes the
 * player and seeks back to that position.
 */
package com.seldavo.activities;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.seldavo.R;
import com.seldavo.utils.AppConstants;

public class PlayVideoFromLocalUrlActivity extends AppCompatActivity {

    VideoView videoView;
    Context context;
    String strVideoLink = "";
    private MediaController ctlr;
    /**
     * Milliseconds captured in onPause. It is 0 on the first onResume after onCreate, so that seek
     * goes to the start.
     */
    private int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        // FLAG_FULLSCREEN hides the status bar so the landscape video uses the whole screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_play_video_from_local_url);

        context = this;
        videoView = findViewById(R.id.videoView);
        // setSecure marks the video surface secure, so its frames are left out of screenshots and
        // non-secure displays as well as the window.
        videoView.setSecure(true);


        strVideoLink = getIntent().getStringExtra("video_link");
        AppConstants.showLog("uri", strVideoLink);

        // Without a video_link extra nothing is set up, and the lifecycle methods below still run
        // on an empty VideoView.
        if (strVideoLink != null) {
            videoView.setVideoPath(strVideoLink);
            videoView.start();
            ctlr = new MediaController(context);
            ctlr.setMediaPlayer(videoView);
            videoView.setMediaController(ctlr);
            videoView.requestFocus();
        }


    }

    @Override
    protected void onResume() {
        // resume re-opens the player released by suspend in onPause, at the position saved there.
        videoView.resume();
        videoView.seekTo(position);
        super.onResume();
    }

    @Override
    protected void onPause() {
        // The position is captured before suspend, which releases the player and loses its current
        // position.
        position = videoView.getCurrentPosition();
        videoView.suspend();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        videoView.stopPlayback();
        super.onDestroy();
    }
}
