/*
 * Walks a paid user through a practice test. The dashboard's test tab opens the test list, a test
 * opens a question-count grid, and choosing a count opens the question pager at that question. The
 * test then checks the option colours after a tap on a wrong option and after the answer button,
 * the next and back buttons, and the page counter in the toolbar. It also checks that the solution
 * sheet survives the screen being recreated. Rows are reached by measuring and laying out each
 * RecyclerView, including the one inside ViewPager2.
 */
package com.seldavo.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.seldavo.JobTest;
import com.seldavo.R;
import com.seldavo.activities.DashboardActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.LocalDate;

public class PracticeTestTest extends JobTest {

    private static View row(RecyclerView list, int i) {
        // A fixed 1080x1920 measure and layout make the list bind its visible rows, so a view
        // holder exists at position i; a row outside the laid-out area would give null and fail
        // here.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    /**
     * Checks that from started the expected screen, then opens it with that same intent so its
     * extras carry over.
     */
    private static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = started(from);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return open(screen, intent);
    }

    private static String html(View web) {
        // Returns the HTML last passed to loadDataWithBaseURL, which is how questions, options and
        // solutions are rendered.
        return shadowOf((WebView) web).getLastLoadDataWithBaseURL().data;
    }

    /** Colours of the options of the question at page i. */
    private static String colours(ViewPager2 pager, int i) {
        // ViewPager2 keeps its pages in an inner RecyclerView at child 0, so page i is row i of
        // that list.
        RecyclerView options = row((RecyclerView) pager.getChildAt(0), i).findViewById(R.id.rv_options);
        StringBuilder s = new StringBuilder();
        for (int o = 0; o < options.getAdapter().getItemCount(); o++) {
            int c = shadowOf((WebView) row(options, o)).getBackgroundColor();
            // Each option's background maps to one letter: #13EAC6 to G, #F67070 to R, white to W
            // and anything else to ?. So "RRGR" means only the third option has the G colour.
            s.append(c == Color.parseColor("#13EAC6") ? 'G' : c == Color.parseColor("#F67070") ? 'R' : c == Color.WHITE ? 'W' : '?');
        }
        return s.toString();
    }

    @Test
    public void paidUserPracticesATest() throws Exception {
        // The payment is added for the freshly logged-in user before the dashboard opens, so the
        // test tab becomes visible.
        server.addPayment(loggedInUser("9876500021", "1"), "1", "1500", LocalDate.now().plusDays(30));
        DashboardActivity dashboard = open(DashboardActivity.class);
        BottomNavigationView nav = dashboard.findViewById(R.id.navigation);
        waitFor(() -> nav.getMenu().findItem(R.id.nav_test).isVisible());
        nav.setSelectedItemId(R.id.nav_test);

        TestMainActivity tests = next(dashboard, TestMainActivity.class);
        RecyclerView testList = tests.findViewById(R.id.rv_category);
        waitFor(() -> testList.getAdapter().getItemCount() == 2);
        assertEquals("English", ((TextView) row(testList, 1).findViewById(R.id.tv_test_name)).getText().toString());
        row(testList, 0).performClick();

        QuestionCountActivity count = next(tests, QuestionCountActivity.class);
        RecyclerView grid = count.findViewById(R.id.rv_category);
        // Four questions give four count cells; cell 2 is labelled 3 and starts the test at page
        // index 2, shown as 3/4.
        assertEquals(4, grid.getAdapter().getItemCount());
        assertEquals("3", ((TextView) row(grid, 2).findViewById(R.id.tv_count)).getText().toString());
        row(grid, 2).performClick();

        ActivityController<TestQuestionActivity> screen;
        // The stand-in answers under its own lock: holding it lets the questions arrive after the first
        // frame, as over a phone's network (the screen's menu item is only found at that frame).
        synchronized (server) {
            screen = Robolectric.buildActivity(TestQuestionActivity.class, started(count)).setup();
        }
        TestQuestionActivity question = screen.get();
        ViewPager2 pager = question.findViewById(R.id.viewPager);
        // The pager must both hold all four questions and have moved to the chosen page.
        waitFor(() -> pager.getAdapter().getItemCount() == 4 && pager.getCurrentItem() == 2);
        Toolbar bar = question.findViewById(R.id.toolBar);
        // The toolbar item shows the page number counted from 1, over the total.
        assertEquals("3/4", bar.getMenu().findItem(R.id.opt_total).getTitle().toString());
        assertEquals("What is 100 / 4?", html(row((RecyclerView) pager.getChildAt(0), 2).findViewById(R.id.web_question)));
        assertEquals("WWWW", colours(pager, 2));
        RecyclerView options = row((RecyclerView) pager.getChildAt(0), 2).findViewById(R.id.rv_options);
        // Option 1 reads 40 for 100 / 4; tapping it turns that option R while the third one turns
        // G.
        assertTrue(html(row(options, 1)).contains("40"));
        View option = row(options, 1); // a quick tap: ClickableWebView turns it into a click
        // Both events use time 0 and the same point (5, 5), so they form a tap with no movement
        // and no delay.
        option.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        option.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        assertEquals("RRGR", colours(pager, 2));

        row((RecyclerView) pager.getChildAt(0), 2).findViewById(R.id.btn_next).performClick();
        waitFor(() -> pager.getCurrentItem() == 3);
        assertEquals("4/4", bar.getMenu().findItem(R.id.opt_total).getTitle().toString());
        assertEquals("WWWW", colours(pager, 3));
        View answer = row((RecyclerView) pager.getChildAt(0), 3).findViewById(R.id.btn_ans);
        // The answer button reveals the correct option, here the last of the four.
        answer.performClick();
        answer.performClick(); // a double tap: the second comes before the list is laid out again
        assertEquals("RRRG", colours(pager, 3));

        row((RecyclerView) pager.getChildAt(0), 3).findViewById(R.id.btn_solution).performClick();
        // The solution sheet is added asynchronously under the tag "solution", and its view exists
        // only after it has been created.
        waitFor(() -> question.getSupportFragmentManager().findFragmentByTag("solution") != null);
        SolutionDialog sheet = (SolutionDialog) question.getSupportFragmentManager().findFragmentByTag("solution");
        waitFor(() -> sheet.getView() != null);
        assertEquals("12 - 5 = 7", html(sheet.getView().findViewById(R.id.web_solution)));

        // Back returns to page index 2, and the counter returns to 3/4.
        row((RecyclerView) pager.getChildAt(0), 3).findViewById(R.id.btn_back).performClick();
        waitFor(() -> pager.getCurrentItem() == 2);
        assertEquals("3/4", bar.getMenu().findItem(R.id.opt_total).getTitle().toString());

        // Turning the phone recreates the screen with its open sheet, which still shows the solution.
        synchronized (server) {
            // Recreation also runs under the server's lock, so the refetched questions again
            // arrive after the first frame.
            screen.recreate();
        }
        // The sheet is looked up again on the new activity, because the old fragment belonged to
        // the destroyed one.
        SolutionDialog restored = (SolutionDialog) screen.get().getSupportFragmentManager().findFragmentByTag("solution");
        waitFor(() -> restored.getView() != null);
        assertEquals("12 - 5 = 7", html(restored.getView().findViewById(R.id.web_solution)));
    }
}
