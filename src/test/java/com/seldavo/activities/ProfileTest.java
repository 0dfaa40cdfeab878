/*
 * Exercises the profile screen across its features. For a new user it checks the header and the
 * hidden paid-only sections, then the payment block and extra buttons once the dashboard has
 * fetched a payment. It also covers navigation from each button and from the bottom bar, renaming
 * through a bottom sheet, choosing a profile picture through the image picker, and logout. Each
 * test logs a fresh user in and opens the profile through profile(), which waits for the name to
 * load, then checks both the views and what the backend stores as reported by edit_profile.
 */
package com.seldavo.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.dhaval2404.imagepicker.ImagePickerActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.textfield.TextInputLayout;
import com.seldavo.JobTest;
import com.seldavo.R;
import com.seldavo.test.TestMainActivity;
import com.seldavo.utils.MyPrefStuff;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.Random;

public class ProfileTest extends JobTest {

    private ProfileActivity profile(Intent intent) {
        // Opening returns before the profile request answers; waiting for a non-empty name makes
        // the later assertions see loaded data.
        ProfileActivity p = open(ProfileActivity.class, intent);
        waitFor(() -> text(p, R.id.tvFullName).length() > 0);
        return p;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static String screen(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void profileShowsTheUserThePaymentWhenPaidAndOpensEachScreen() throws Exception {
        String userId = loggedInUser("9800000141", "1");
        ProfileActivity unpaid = profile(new Intent(context, ProfileActivity.class));
        assertEquals("Asha Patel", text(unpaid, R.id.tvFullName));
        // The header line under the name must show the mobile number with a +91 prefix.
        assertEquals("+91 9800000141", text(unpaid, R.id.tvEmailId));
        // Without a payment, the payment details and the notifications, test and downloaded-video
        // buttons are all hidden.
        for (int id : new int[]{R.id.llPaymentDetails, R.id.btnNotifications, R.id.btnTest, R.id.btnDownloadedVideo}) {
            assertFalse(shown(unpaid, id));
        }

        // the dashboard's fetch caches the paid flag that the profile reads at onCreate
        server.addPayment(userId, "2", "150000", LocalDate.now().plusDays(30));
        DashboardActivity dashboard = open(DashboardActivity.class);
        BottomNavigationView dashNav = dashboard.findViewById(R.id.navigation);
        // The test tab turning visible shows that the dashboard's fetch has finished, so the paid
        // flag is cached before the profile opens.
        waitFor(() -> dashNav.getMenu().findItem(R.id.nav_test).isVisible());
        assertEquals(R.id.nav_dashboard, dashNav.getSelectedItemId());
        dashNav.setSelectedItemId(R.id.nav_profile);
        // Selecting the profile tab makes the dashboard start the profile, and that intent is
        // opened as a real screen.
        ProfileActivity p = profile(started(dashboard));
        waitFor(() -> shown(p, R.id.llPaymentDetails));
        // Each payment line ends with ": " and its value; the amount and expiry come from
        // addPayment, and the payment date is today.
        assertTrue(text(p, R.id.tvPaymentAmount).endsWith(": 150000"));
        assertTrue(text(p, R.id.tvCourseName).endsWith(": Competitive Exam Master"));
        assertTrue(text(p, R.id.tvPaymentDate).endsWith(": " + LocalDate.now()));
        assertTrue(text(p, R.id.tvExpiryDate).endsWith(": " + LocalDate.now().plusDays(30)));

        // buttons and screens are parallel arrays: the button at index i must start the screen at
        // index i, so both must keep the same order and length.
        int[] buttons = {R.id.btnAboutUs, R.id.btnContactUs, R.id.btnPrivacyPolicy, R.id.btnTc,
                R.id.btnNotifications, R.id.btnDownloadedVideo, R.id.btnTest};
        Class<?>[] screens = {AboutUsActivity.class, ContactUsActivity.class, PrivacyPolicyActivity.class, TCActivity.class,
                NotificationsActivity.class, DownloadedVideoListActivity.class, TestMainActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            click(p, buttons[i]);
            assertEquals(screens[i].getName(), screen(started(p)));
        }
        BottomNavigationView nav = p.findViewById(R.id.navigation);
        assertEquals(R.id.nav_profile, nav.getSelectedItemId());
        nav.setSelectedItemId(R.id.nav_test);
        assertEquals(TestMainActivity.class.getName(), screen(started(p)));
        // Returning to the dashboard through the bottom bar also finishes the profile.
        nav.setSelectedItemId(R.id.nav_dashboard);
        assertEquals(DashboardActivity.class.getName(), screen(started(p)));
        assertTrue(p.isFinishing());
    }

    @Test
    public void renameThroughTheSheetIsShownAndKeptShortNamesAreRefused() throws Exception {
        String userId = loggedInUser("9800000151", "1");
        ProfileActivity p = profile(new Intent(context, ProfileActivity.class));
        click(p, R.id.btnEditProfile);
        BottomSheetDialog sheet = (BottomSheetDialog) ShadowDialog.getLatestDialog();
        TextView name = sheet.findViewById(R.id.edtFullName);
        assertEquals("Asha Patel", name.getText().toString());

        // "Ram" fails the full-name rule, so the sheet puts an error on its input layout instead
        // of sending anything.
        name.setText("Ram");
        assertTrue(sheet.findViewById(R.id.btnSubmit).performClick());
        assertEquals("Enter valid Full Name", ((TextInputLayout) sheet.findViewById(R.id.tlFullName)).getError());
        assertSame(sheet, ShadowDialog.getLatestDialog()); // no progress dialog: no request sent

        // A valid name updates the header, leaves the number line unchanged, closes the sheet and
        // is saved on the server.
        name.setText("Ravi Shah");
        assertTrue(sheet.findViewById(R.id.btnSubmit).performClick());
        waitFor(() -> text(p, R.id.tvFullName).equals("Ravi Shah"));
        assertEquals("+91 9800000151", text(p, R.id.tvEmailId));
        assertFalse(sheet.isShowing());
        assertEquals("Ravi Shah", post("edit_profile", "user_id", userId).getJSONObject("data").getString("full_name"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pickedPictureIsCroppedScaledCompressedAndStored() throws Exception {
        String userId = loggedInUser("9800000161", "1");
        ProfileActivity p = profile(new Intent(context, ProfileActivity.class));
        // a 1600x1200 photo of noise, which JPEG cannot squeeze much
        int[] pixels = new int[1600 * 1200];
        // The fixed seed makes the noise, and so the size of the resulting JPEG, identical on
        // every run.
        Random random = new Random(5);
        for (int i = 0; i < pixels.length; i++) {
            // Setting the top byte to ff keeps every random pixel fully opaque.
            pixels[i] = 0xff000000 | random.nextInt();
        }
        File photo = new File(context.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(pixels, 1600, 1200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // pick returns the picker's result intent, whose extra.file_path names the processed JPEG
        // the picker wrote.
        File file = new File(pick(p, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo))).getStringExtra("extra.file_path"));
        byte[] jpeg = Files.readAllBytes(file.toPath());
        Bitmap square = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        // The 4:3 input must come back as a 1080x1080 square and under 1 MiB (1048576 bytes).
        assertEquals(1080, square.getWidth());
        assertEquals(1080, square.getHeight());
        assertTrue(jpeg.length < 1024 * 1024);
        waitFor(() -> loadedPicture(p));
        // The upload must store exactly the bytes written locally, so the file is compared byte
        // for byte with what the profile_pic URL serves.
        String url = post("edit_profile", "user_id", userId).getJSONObject("data").getString("profile_pic");
        try (InputStream in = new URL(url).openStream()) {
            assertArrayEquals(jpeg, in.readAllBytes());
        }
        // A newly opened profile must also load the stored picture, not only the screen that
        // uploaded it.
        ProfileActivity again = profile(new Intent(context, ProfileActivity.class));
        waitFor(() -> loadedPicture(again));

        // Cancelling the system picker must end with the "Task Cancelled" toast.
        pick(p, Activity.RESULT_CANCELED, null);
        assertEquals("Task Cancelled", ShadowToast.getTextOfLatestToast());
    }

    /** True once the header shows a picture at the view's size, not the 48 px placeholder. */
    private static boolean loadedPicture(Activity a) {
        ImageView view = a.findViewById(R.id.ivProfile);
        // Comparing the drawable's intrinsic width with the view's width tells the loaded picture
        // apart from the smaller placeholder.
        return view.getDrawable() instanceof BitmapDrawable && view.getDrawable().getIntrinsicWidth() == view.getWidth();
    }

    /** Taps the picture, answers the system picker, hands the picker's result back to the profile and returns it. */
    private static Intent pick(ProfileActivity p, int resultCode, Intent picked) {
        click(p, R.id.ivProfile);
        // The profile starts the picker for a result; that intent is replayed into a real
        // ImagePickerActivity built with Robolectric.
        Intent start = shadowOf(p).getNextStartedActivityForResult().intent;
        ImagePickerActivity picker = Robolectric.buildActivity(ImagePickerActivity.class, start).setup().get();
        Intent system = shadowOf(picker).getNextStartedActivityForResult().intent;
        // The picker in turn asks the system for any image through ACTION_GET_CONTENT.
        assertEquals(Intent.ACTION_GET_CONTENT, system.getAction());
        assertEquals("image/*", system.getType());
        // Feeding the result code and data back lets the picker finish. Its result is then
        // delivered to the profile under the original start intent, so the profile's result
        // handling matches its request.
        shadowOf(picker).receiveResult(system, resultCode, picked);
        assertTrue(picker.isFinishing());
        Intent result = shadowOf(picker).getResultIntent();
        shadowOf(p).receiveResult(start, shadowOf(picker).getResultCode(), result);
        return result;
    }

    @Test
    public void logoutSignsOutClearsPreferencesAndTheNextStartIsLogin() throws Exception {
        loggedInUser("9800000171", "1");
        ProfileActivity p = profile(new Intent(context, ProfileActivity.class));
        click(p, R.id.btnLogout);
        assertEquals(LoginActivity.class.getName(), screen(started(p)));
        assertTrue(p.isFinishing());
        // Logout empties the stored user id and clears the logged-in flag, so the splash screen
        // next routes to login.
        assertEquals("", new MyPrefStuff().getUserId(context));
        assertFalse(new MyPrefStuff().getIsLoggedInUser(context));
        assertEquals(LoginActivity.class.getName(), screen(shadowOf(open(SplashScreenActivity.class)).getNextStartedActivity()));
    }
}
