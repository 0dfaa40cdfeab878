/*
 * Tests lesson video downloads end to end. A paid user opens a course's lesson list and taps a row
 * to start VideoDownloadService, which the test runs itself. It then checks the status stored in
 * the local database, the file on disk against the server's bytes, and the icons on the row. The
 * statuses seen here are 1 after a finished download, 2 while one is running and 3 after a pause.
 * Pause and cancel are sent as broadcasts, and a slower server keeps a download observable while
 * it runs. Deletion and offline playback are checked from both the course list and the downloads
 * screen.
 */
package com.seldavo.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.seldavo.JobTest;
import com.seldavo.R;
import com.seldavo.activities.DownloadedVideoListActivity;
import com.seldavo.activities.FullCourseVideoListActivity;
import com.seldavo.activities.ProfileActivity;
import com.seldavo.activities.VideoPlayerActivity;
import com.seldavo.db.LocalDatabase;
import com.seldavo.db.OfflineDataDao;

import backend.BackendServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.LocalDate;

public class DownloadTest extends JobTest {
    /**
     * Counts users across the tests so each one logs in with a new number: "98765000" + 10 gives
     * 9876500010, then 9876500011 and so on.
     */
    private static int users;
    private FullCourseVideoListActivity list;
    private ServiceController<VideoDownloadService> service;
    /**
     * The last service intent seen by tap, kept so a test can read its extras.
     */
    private Intent started;

    /** A paid user's lessons of sub-category 11 (videos 101-103), opened as SubCategoryListActivity opens them. */
    private void openLessons() throws Exception {
        String user = loggedInUser("98765000" + (10 + users++), "1");
        server.addPayment(user, "1", "1500", LocalDate.now().plusDays(30));
        list = open(FullCourseVideoListActivity.class, new Intent(context, FullCourseVideoListActivity.class).putExtra("course_id", "11"));
        // Rows are touched only after the list's adapter has been attached.
        waitFor(() -> ((RecyclerView) list.findViewById(R.id.recyclerFullCourseVideoList)).getAdapter() != null);
    }

    private static View row(Activity a, int recycler, int i) {
        RecyclerView r = a.findViewById(recycler);
        r.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        r.layout(0, 0, 1080, 1920);
        return r.findViewHolderForAdapterPosition(i).itemView;
    }

    private boolean shown(int i, int id) {
        return row(list, R.id.recyclerFullCourseVideoList, i).findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Taps a view of lesson row i; a download service it starts is run as the system runs it. */
    private void tap(int i, int id) {
        assertTrue(row(list, R.id.recyclerFullCourseVideoList, i).findViewById(id).performClick());
        // Robolectric only records started services, so the test builds VideoDownloadService from
        // the recorded intent and delivers onStartCommand with flags 0 and start id 1.
        Intent next = shadowOf((android.app.Application) context).getNextStartedService();
        if (next != null) {
            started = next;
            service = Robolectric.buildService(VideoDownloadService.class, next).create().startCommand(0, 1);
        }
    }

    private void untilStopped() {
        // Each path waited on here ends with the service stopping itself; destroy then runs its
        // teardown as the system would.
        waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
    }

    /** Starts row i's download with the server slowed, so it is caught running (status 2). */
    private void startSlowly(int i) {
        // pieceDelayMs is static, so the server stays slow until fullSpeed sets it back to 10,
        // which also runs after every test.
        BackendServer.pieceDelayMs = 500;
        tap(i, R.id.rlImageContainer);
        // Video ids are 101 plus the row index, so row 0 is video 101.
        waitFor(() -> dao().getDownloadVideoStatus(101 + i) == 2);
    }

    @After
    public void fullSpeed() {
        BackendServer.pieceDelayMs = 10;
    }

    private void download(int i) {
        tap(i, R.id.rlImageContainer);
        untilStopped();
        assertEquals(1, dao().getDownloadVideoStatus(101 + i));
    }

    private OfflineDataDao dao() {
        return LocalDatabase.getDatabase(context).offlineDbo();
    }

    private File file(int i) {
        // Row i's file is "Greetings Lesson " followed by i + 1, so row 0 is Greetings Lesson
        // 1.mp4 in the app's video folder.
        return new File(FilesUtils.getVideoFilePath(context) + "Greetings Lesson " + (i + 1) + ".mp4");
    }

    private void assertWhole(int i) throws Exception {
        // The server serves row i's video at /media/v10 followed by i + 1, so row 0 is v101.mp4,
        // matching video id 101.
        try (InputStream in = new URL(server.baseUrl() + "/media/v10" + (i + 1) + ".mp4").openStream()) {
            assertArrayEquals(in.readAllBytes(), Files.readAllBytes(file(i).toPath()));
        }
    }

    private void confirm() {
        // Presses the positive button of the latest dialog, then idles the main looper so the work
        // posted by the deletion finishes before the assertions.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertPlaysOffline(Intent play, int i) {
        assertTrue(play.getBooleanExtra("isOfflinePlay", false));
        VideoView video = open(VideoPlayerActivity.class, play).findViewById(R.id.videoView);
        assertEquals(file(i).getPath(), shadowOf(video).getVideoPath());
    }

    @Test
    public void downloadShowsPercentThenPlayAndDelete() throws Exception {
        openLessons();
        assertTrue(shown(0, R.id.ivIsDownloaded));
        startSlowly(0);
        TextView percent = row(list, R.id.recyclerFullCourseVideoList, 0).findViewById(R.id.tvDownloadPercentage);
        // While running, the row shows the percentage in brackets, such as (42%).
        assertTrue(percent.getText().toString(), percent.getText().toString().matches("\\(\\d+%\\)"));
        tap(1, R.id.rlImageContainer);
        // While one download runs, tapping another row is refused with a toast.
        assertEquals("Download already in progress", ShadowToast.getTextOfLatestToast());
        // The notification's buttons cannot be filled in or redirected by other apps.
        for (String action : new String[] {"Download_Cancelled", "Download_Paused"}) {
            // FLAG_NO_CREATE returns an existing PendingIntent or null, so this checks that the
            // service created broadcast buttons for both actions and that they are immutable.
            PendingIntent button = PendingIntent.getBroadcast(context, 0, new Intent(action), PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
            assertTrue(action, button != null && shadowOf(button).isImmutable());
        }
        // Restoring the speed lets the first download finish quickly.
        fullSpeed();
        untilStopped();
        assertEquals(1, dao().getDownloadVideoStatus(101));
        assertWhole(0);
        assertTrue(shown(0, R.id.ivPlay) && shown(0, R.id.ivDelete) && !shown(0, R.id.ivIsDownloaded));
    }

    @Test
    public void pauseThenResumeFinishesTheFileAndCancelRemovesIt() throws Exception {
        openLessons();
        startSlowly(0);
        context.sendBroadcast(new Intent("Download_Paused"));
        untilStopped();
        fullSpeed();
        assertEquals(3, dao().getDownloadVideoStatus(101));
        // A paused file is partial: it is not empty but is smaller than 200 KiB, and the row
        // offers resume.
        assertTrue(file(0).length() > 0 && file(0).length() < 200 * 1024 && shown(0, R.id.tvResumeDownload));
        tap(0, R.id.tvResumeDownload);
        // The resume tap must start the service with isResume set, and the finished file must
        // still equal the server's.
        assertTrue(started.getBooleanExtra("isResume", false));
        untilStopped();
        assertEquals(1, dao().getDownloadVideoStatus(101));
        assertWhole(0);

        startSlowly(1);
        context.sendBroadcast(new Intent("Download_Cancelled"));
        untilStopped();
        assertFalse(file(1).exists());
        // Cancelling removes the second lesson's file and its database entry, so only the first
        // lesson's entry remains.
        assertEquals(1, dao().getAllVideoData().size());
    }

    @Test
    public void downloadedLessonPlaysOffline() throws Exception {
        openLessons();
        download(0);
        tap(0, R.id.llDetails);
        assertPlaysOffline(started(list), 0);
    }

    @Test
    public void deleteFromTheCourseListRemovesFileAndRow() throws Exception {
        openLessons();
        download(0);
        // On a downloaded row the same image area leads to a confirmation dialog for deletion
        // instead of a new download.
        tap(0, R.id.rlImageContainer);
        confirm();
        assertFalse(file(0).exists());
        assertTrue(dao().getAllVideoData().isEmpty());
        assertTrue(shown(0, R.id.ivIsDownloaded) && !shown(0, R.id.ivDelete));
    }

    @Test
    public void myDownloadsListsPlaysAndDeletes() throws Exception {
        openLessons();
        download(0);
        download(1);
        ProfileActivity profile = open(ProfileActivity.class);
        // The test waits for the downloaded-video button to become visible before tapping it.
        waitFor(() -> profile.findViewById(R.id.btnDownloadedVideo).getVisibility() == View.VISIBLE);
        click(profile, R.id.btnDownloadedVideo);
        DownloadedVideoListActivity mine = open(DownloadedVideoListActivity.class, started(profile));
        RecyclerView rows = mine.findViewById(R.id.recyclerDownloadedVideoList);
        assertEquals(2, rows.getAdapter().getItemCount());
        ImageView picture = row(mine, R.id.recyclerDownloadedVideoList, 0).findViewById(R.id.ivCatImage);
        waitFor(() -> picture.getDrawable() != null);
        assertTrue(row(mine, R.id.recyclerDownloadedVideoList, 0).performClick());
        assertPlaysOffline(started(mine), 0);
        // In this list the downloaded icon is the delete control, again confirmed through a
        // dialog.
        assertTrue(row(mine, R.id.recyclerDownloadedVideoList, 0).findViewById(R.id.ivIsDownloaded).performClick());
        confirm();
        assertFalse(file(0).exists());
        assertEquals(1, rows.getAdapter().getItemCount());
        assertEquals(1, dao().getAllVideoData().size());
        View left = row(mine, R.id.recyclerDownloadedVideoList, 0);
        assertEquals("Greetings Lesson 2", ((TextView) left.findViewById(R.id.tvVideoName)).getText().toString());
        // Lesson 2 has no description or picture; the reused row shows none of lesson 1's.
        assertEquals("", ((TextView) left.findViewById(R.id.tvVideoDisc)).getText().toString());
        assertNull(((ImageView) left.findViewById(R.id.ivCatImage)).getDrawable());
    }
}
