/*
 * Checks screens that need no server data: the splash screen's routing by the logged-in flag, the
 * text of the info screens, the contact screen's dial and mail intents, the local video player
 * with and without a path, and the subject list's heading.
 */
package com.seldavo.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.seldavo.JobTest;
import com.seldavo.R;
import com.seldavo.utils.MyPrefStuff;

import org.junit.Test;

public class AppStartTest extends JobTest {

    private Class<?> firstScreen() {
        // The splash screen finishes during setup, and the screen it starts decides the result;
        // anything other than the dashboard is reported as the login screen.
        SplashScreenActivity splash = open(SplashScreenActivity.class);
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName().equals(DashboardActivity.class.getName())
                ? DashboardActivity.class : LoginActivity.class;
    }

    @Test
    public void startGoesToLoginUntilTheUserIsLoggedIn() {
        // Each test starts with empty preferences, so the flag reads false here.
        assertEquals(LoginActivity.class, firstScreen());
        new MyPrefStuff().saveIsLoggedInUser(context, true);
        assertEquals(DashboardActivity.class, firstScreen());
    }

    @Test
    public void infoScreensShowTheirText() {
        assertText(open(AboutUsActivity.class), R.string.screens_about_us_text);
        assertText(open(PrivacyPolicyActivity.class), R.string.screens_privacy_policy_text);
        assertText(open(TCActivity.class), R.string.screens_tc_text);

        ContactUsActivity contact = open(ContactUsActivity.class);
        click(contact, R.id.tvTwo);
        Intent dial = shadowOf(contact).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+910000000002", dial.getDataString());
        click(contact, R.id.tvEmail);
        assertEquals("mailto:support@mail.example", shadowOf(contact).getNextStartedActivity().getDataString());
    }

    private void assertText(Activity screen, int text) {
        assertEquals(context.getString(text), ((TextView) screen.findViewById(R.id.tvText)).getText().toString());
    }

    @Test
    public void localPlayerPlaysTheGivenPathAndStaysBlankWithoutOne() {
        PlayVideoFromLocalUrlActivity player = open(PlayVideoFromLocalUrlActivity.class,
                new Intent(context, PlayVideoFromLocalUrlActivity.class).putExtra("video_link", "/data/lesson.mp4"));
        assertEquals("/data/lesson.mp4", shadowOf(player.videoView).getVideoPath());

        PlayVideoFromLocalUrlActivity blank = open(PlayVideoFromLocalUrlActivity.class);
        // Without a video_link extra, no path is set on the view.
        assertNull(shadowOf(blank.videoView).getVideoPath());
    }

    @Test
    public void subjectListOpens() {
        FullCourseSubjectListActivity subjects = open(FullCourseSubjectListActivity.class);
        ViewGroup content = subjects.findViewById(android.R.id.content);
        // The title is read as the first child of the layout's root view, so this check depends on
        // that layout order.
        assertEquals("Subjects", ((TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0)).getText().toString());
    }
}
