/*
 * Drives the course screens against BackendServer data for logged-in users. The dashboard's demo
 * and course lists, the test tab, and the price or "Subscribed." label depend on whether the user
 * has a payment, which addPayment records on the server; an unknown user id sends the dashboard
 * back to login. Taps then follow a course to its subscription offer, or, when paid, to
 * sub-categories, lessons and the online player, and a stale tap right after a list change must
 * start nothing. Expected video URLs are read from the same endpoints the app calls.
 */
package com.seldavo.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.seldavo.JobTest;
import com.seldavo.R;
import com.seldavo.utils.MyPrefStuff;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

public class CoursesTest extends JobTest {

    /** Waits until the list shows count rows and returns row i's view. */
    private static View row(Activity screen, int list, int count, int i) {
        RecyclerView recycler = screen.findViewById(list);
        waitFor(() -> recycler.getAdapter() != null && recycler.getAdapter().getItemCount() == count);
        // Forces a layout at a fixed 1080 by 1920 size so view holders are bound; without a layout
        // pass, findViewHolderForAdapterPosition returns null.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 1080, 1920);
        return recycler.findViewHolderForAdapterPosition(i).itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static void assertScreen(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    private boolean testTabShown(DashboardActivity dashboard) {
        // Waiting for the course list shows the dashboard response has arrived, so the tab's
        // visibility is read after the app has set it.
        row(dashboard, R.id.recyclerFullCourse, 2, 0);
        return ((BottomNavigationView) dashboard.findViewById(R.id.navigation)).getMenu().findItem(R.id.nav_test).isVisible();
    }

    @Test
    public void dashboardListsDemosAndCoursesAndShowsTestTabOnlyWhenPaid() throws Exception {
        // Each test uses its own mobile number, so registrations on the shared server from other
        // tests do not collide.
        String user = loggedInUser("9811100001", "1");
        DashboardActivity dashboard = open(DashboardActivity.class);
        assertFalse(testTabShown(dashboard));
        assertEquals("Competitive Exam Master", text(row(dashboard, R.id.recyclerDemoList, 2, 1), R.id.tvCategoryName));
        View course = row(dashboard, R.id.recyclerFullCourse, 2, 1);
        assertEquals("Competitive Exam Master", text(course, R.id.tvCategoryName));
        // 150000 is formatted with Indian digit grouping and two decimals.
        assertEquals("Course fee: \u20B91,50,000.00", text(course, R.id.tvCoursePrice));

        // A payment for course 2, valid for 30 more days, makes that course subscribed; a fresh
        // dashboard is opened to load the new state.
        server.addPayment(user, "2", "150000", LocalDate.now().plusDays(30));
        DashboardActivity paid = open(DashboardActivity.class);
        assertTrue(testTabShown(paid));
        assertEquals("Subscribed.", text(row(paid, R.id.recyclerFullCourse, 2, 1), R.id.tvCoursePrice));

        // An id the server does not know: the dashboard must send the user to login, show the
        // toast and finish itself.
        new MyPrefStuff().saveUserId(context, "999999");
        DashboardActivity unknown = open(DashboardActivity.class);
        assertScreen(LoginActivity.class, started(unknown));
        assertEquals("Please verify login.", ShadowToast.getTextOfLatestToast());
        assertTrue(unknown.isFinishing());
    }

    @Test
    public void demoCardPlaysItsVideo() throws Exception {
        String user = loggedInUser("9811100002", "1");
        // The expected URL comes from the dashboard endpoint the screen itself reads, with demo
        // entry 1 matching row 1.
        String video = post("dashboard", "user_id", user).getJSONArray("demo_video").getJSONObject(1).getString("video");
        DashboardActivity dashboard = open(DashboardActivity.class);
        assertTrue(row(dashboard, R.id.recyclerDemoList, 2, 1).performClick());
        Intent play = started(dashboard);
        assertScreen(PlayVideoFromLocalUrlActivity.class, play);
        assertEquals(video, play.getStringExtra("video_link"));
    }

    @Test
    public void unsubscribedCourseOpensItsSubscription() throws Exception {
        loggedInUser("9811100003", "1");
        DashboardActivity dashboard = open(DashboardActivity.class);
        assertTrue(row(dashboard, R.id.recyclerFullCourse, 2, 0).performClick());
        Intent intent = started(dashboard);
        assertScreen(SubscriptionsActivity.class, intent);
        // The subscription screen is opened with the exact intent the dashboard started, so its
        // extras carry the course.
        SubscriptionsActivity offer = open(SubscriptionsActivity.class, intent);
        assertEquals("Spoken English", ((TextView) offer.findViewById(R.id.tvCourseName)).getText().toString());
        assertEquals("Fee: \u20B91,500.00", ((TextView) offer.findViewById(R.id.tvPrice)).getText().toString());
    }

    @Test
    public void subscribedCourseOpensSubCategoriesThenLessonsThenOnlinePlayer() throws Exception {
        String user = loggedInUser("9811100004", "1");
        server.addPayment(user, "1", "1500", LocalDate.now().plusDays(30));
        // Subcategory 12 is the one the "Tenses" row opens, as the course_id check below confirms.
        String video = post("video_list", "user_id", user, "subcategory_id", "12").getJSONArray("data").getJSONObject(1).getString("video");
        DashboardActivity dashboard = open(DashboardActivity.class);
        assertTrue(row(dashboard, R.id.recyclerFullCourse, 2, 0).performClick());
        Intent intent = started(dashboard);
        assertScreen(SubCategoryListActivity.class, intent);
        assertEquals("1", intent.getStringExtra("course_id"));
        assertEquals("Spoken English", intent.getStringExtra("course_name"));

        SubCategoryListActivity subs = open(SubCategoryListActivity.class, intent);
        assertEquals("Greetings", text(row(subs, R.id.recyclerSubCatList, 2, 0), R.id.tvSubCategoryName));
        View tenses = row(subs, R.id.recyclerSubCatList, 2, 1);
        assertEquals("Tenses", text(tenses, R.id.tvSubCategoryName));
        assertTrue(tenses.performClick());
        intent = started(subs);
        assertScreen(FullCourseVideoListActivity.class, intent);
        assertEquals("12", intent.getStringExtra("course_id"));

        FullCourseVideoListActivity lessons = open(FullCourseVideoListActivity.class, intent);
        View lesson = row(lessons, R.id.recyclerFullCourseVideoList, 2, 1);
        assertEquals("Tenses Lesson 2", text(lesson, R.id.tvVideoName));
        assertTrue(lesson.findViewById(R.id.rlImageView).performClick());
        intent = started(lessons);
        assertScreen(VideoPlayerActivity.class, intent);
        // With a default of true, this passes only when the extra is present and false, which
        // means online playback.
        assertFalse(intent.getBooleanExtra("isOfflinePlay", true));
        assertEquals(video, intent.getStringExtra("videoUrl"));
    }

    /** A tap that lands after a list's data changed, before its next layout, finds no row and does nothing. */
    @Test
    public void tapWhileTheListChangesIsIgnored() throws Exception {
        String user = loggedInUser("9811100005", "1");
        server.addPayment(user, "1", "1500", LocalDate.now().plusDays(30));
        DashboardActivity dashboard = open(DashboardActivity.class);
        View course = row(dashboard, R.id.recyclerFullCourse, 2, 0);
        ((RecyclerView) dashboard.findViewById(R.id.recyclerFullCourse)).getAdapter().notifyDataSetChanged();
        assertTrue(course.performClick());
        assertNull(shadowOf(dashboard).getNextStartedActivity());

        // row lays the list out again, after which the same tap opens the sub-categories.
        assertTrue(row(dashboard, R.id.recyclerFullCourse, 2, 0).performClick());
        SubCategoryListActivity subs = open(SubCategoryListActivity.class, started(dashboard));
        View greetings = row(subs, R.id.recyclerSubCatList, 2, 0);
        ((RecyclerView) subs.findViewById(R.id.recyclerSubCatList)).getAdapter().notifyDataSetChanged();
        assertTrue(greetings.performClick());
        assertNull(shadowOf(subs).getNextStartedActivity());
    }
}
