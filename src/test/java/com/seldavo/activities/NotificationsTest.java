/*
 * Checks the notification list end to end. A logged-in user's notifications are fetched straight
 * from the backend with post, and the list screen is opened and laid out so that its two rows can
 * be compared with what the server sent. Tapping the second row, which carries an image, must
 * start the detail screen with the title, image URL and flags taken from that server entry.
 * Opening that same intent must then show the title, the message and the image.
 */
package com.seldavo.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.seldavo.JobTest;
import com.seldavo.R;

import org.json.JSONObject;
import org.junit.Test;

public class NotificationsTest extends JobTest {

    /**
     * Reads the text of a TextView found inside a row or a window; the cast throws
     * ClassCastException if the id names some other kind of view.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void notificationRowOpensItsDetailWithImage() throws Exception {
        String user = loggedInUser("9822200001", "1");
        // Index 1 is the second notification, the one expected to carry an image; its fields are
        // later compared with the extras of the launched screen.
        JSONObject sent = post("get_notification", "user_id", user).getJSONArray("data").getJSONObject(1);
        NotificationsActivity list = open(NotificationsActivity.class);
        RecyclerView recycler = list.findViewById(R.id.rv_notification);
        // The adapter fills asynchronously, so the test waits until both rows exist before asking
        // for view holders.
        waitFor(() -> recycler.getAdapter().getItemCount() == 2);
        // The RecyclerView binds no view holders until it is measured and laid out, here at a
        // fixed 1080x1920, and findViewHolderForAdapterPosition would otherwise return null.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 1080, 1920);
        View first = recycler.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Welcome", text(first, R.id.tvTitle));
        assertEquals(View.GONE, first.findViewById(R.id.ivNotiImage).getVisibility());
        View second = recycler.findViewHolderForAdapterPosition(1).itemView;
        assertEquals(View.VISIBLE, second.findViewById(R.id.ivNotiImage).getVisibility());

        // The whole row is the click target; performClick returns true only if a listener handled
        // the tap.
        assertTrue(second.performClick());
        Intent intent = started(list);
        assertEquals(NotificationViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(sent.getString("title"), intent.getStringExtra("title"));
        assertEquals(sent.getString("image_url"), intent.getStringExtra("imageUrl"));
        assertTrue(intent.getBooleanExtra("is_image", false) && intent.getBooleanExtra("isFromList", false));

        NotificationViewActivity view = open(NotificationViewActivity.class, intent);
        assertEquals("New lessons", text(view.getWindow().getDecorView(), R.id.tvTitle));
        assertEquals(sent.getString("message"), text(view.getWindow().getDecorView(), R.id.tvMessage));
        assertEquals(View.VISIBLE, view.findViewById(R.id.ivNotiImage).getVisibility());
    }
}
