/*
 * Base for the app's Robolectric screen tests. Before any test in a class, startServer launches
 * the in-process BackendServer and sets the seldavo.server property, so every WebRequest call from
 * the screens is redirected to it; stopServer undoes both afterwards. Before each test the Room
 * singleton is dropped. The helpers open activities, pump the main looper until a condition holds,
 * read the next started screen, tap views, post forms straight to the server and preset a
 * logged-in session.
 */
package com.seldavo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import backend.BackendServer;

import com.seldavo.db.LocalDatabase;
import com.seldavo.utils.AppConstants;
import com.seldavo.utils.MyPrefStuff;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

/** Runs the app's screens against the backend stand-in, started in-process on a free port. */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {
    protected static BackendServer server;
    protected final Context context = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() {
        server = BackendServer.start(0);
        // Must be set before any screen is opened; WebRequest reads the property on every call.
        System.setProperty("seldavo.server", server.baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        System.clearProperty("seldavo.server");
    }

    @Before
    public void forgetDatabase() throws Exception {
        // The app keeps one Room instance per process; each test gets a new app data folder.
        Field instance = LocalDatabase.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        // Closes any instance left from a previous test before clearing the field.
        if (instance.get(null) != null) {
            ((LocalDatabase) instance.get(null)).close();
        }
        instance.set(null, null);
    }

    /** Runs the main looper until the condition holds; network answers arrive on it. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Volley hands responses to the main looper, which Robolectric does not run by itself,
            // so each pass drains it before checking.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // Fails once 15 seconds have passed without the condition holding; the 20 ms sleep
            // gives the network thread time between passes.
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    protected <T extends Activity> T open(Class<T> screen) {
        return open(screen, new Intent(context, screen));
    }

    /** Waits for the next screen the activity starts and returns its intent. */
    protected static Intent started(Activity activity) {
        Intent[] next = new Intent[1];
        // getNextStartedActivity takes the intent off Robolectric's list, so each call to started
        // returns a different launch; the one-slot array lets the lambda hand the intent out.
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        // isShown also requires every parent to be visible, and performClick returns true only
        // when a click listener is set.
        assertTrue("a user can only tap what is shown", view.isShown());
        assertTrue(view.performClick());
    }

    /** Posts a form to the backend stand-in, as the app does. */
    protected static JSONObject post(String endpoint, String... keysAndValues) throws Exception {
        StringBuilder form = new StringBuilder();
        // Arguments are key, value pairs; values are URL-encoded and keys are not, so ("user_id",
        // "7") becomes "user_id=7". An odd count throws.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(keysAndValues[i]).append('=')
                    .append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/Webservice/" + endpoint).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
            // The \A delimiter makes the whole reply one token, which is parsed as a single JSON
            // object.
            return new JSONObject(in.useDelimiter("\\A").next());
        }
    }

    /** Registers a verified user on this device for the course and logs the app in as that user. */
    protected String loggedInUser(String mobile, String courseId) throws Exception {
        String userId = post("login_new", "first_name", "Asha Patel", "device_id", AppConstants.getDeviceUUID(context),
                "mobileno", mobile, "category_id", courseId).getString("user_id");
        post("verify_mobile", "user_id", userId);
        // Writes the same preferences a completed login would, so screens open as this user
        // without going through the login screen.
        MyPrefStuff prefs = new MyPrefStuff();
        prefs.saveUserId(context, userId);
        prefs.saveMobileNumber(context, mobile);
        prefs.saveIsLoggedInUser(context, true);
        return userId;
    }
}
