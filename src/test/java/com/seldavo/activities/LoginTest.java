/*
 * Exercises the login screen against BackendServer. It covers the course spinner, client-side
 * checks that stop a request before it is sent, server refusals shown as toasts, the route to
 * phone verification for an unverified user and to the dashboard for a verified one, and the
 * contact sheet's dial and mail rows. Network answers are awaited through waitFor, and server
 * state is prepared with direct posts.
 */
package com.seldavo.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.seldavo.JobTest;
import com.seldavo.R;
import com.seldavo.utils.AppConstants;
import com.seldavo.utils.MyPrefStuff;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends JobTest {

    private LoginActivity openLogin() {
        LoginActivity login = open(LoginActivity.class);
        Spinner spinner = login.findViewById(R.id.spinnerCategory);
        // The spinner has three entries once the course list has loaded. Position 0 is the
        // unselected entry, as the missing-course toast shows, and positions 1 and 2 are courses.
        waitFor(() -> spinner.getAdapter() != null && spinner.getAdapter().getCount() == 3);
        return login;
    }

    private static void pickCourse(LoginActivity login, int position, String shown) {
        Spinner spinner = login.findViewById(R.id.spinnerCategory);
        spinner.setSelection(position);
        // The selected view exists only after the spinner has been laid out on the looper.
        waitFor(() -> spinner.getSelectedView() != null);
        assertEquals(shown, ((TextView) spinner.getSelectedView()).getText().toString());
    }

    private static void login(LoginActivity login, String name, String mobile) {
        ((EditText) login.findViewById(R.id.edtFullName)).setText(name);
        ((EditText) login.findViewById(R.id.edtMobileNo)).setText(mobile);
        click(login, R.id.btnLogin);
    }

    private static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void newUserGoesToPhoneCheckAndVerifiedUserToDashboard() throws Exception {
        LoginActivity login = openLogin();
        pickCourse(login, 2, "Competitive Exam Master");
        login(login, "Asha Patel", "9800000011");
        Intent otp = started(login);
        assertEquals(FirebaseAuthOTPActivity.class.getName(), otp.getComponent().getClassName());
        assertEquals("9800000011", otp.getStringExtra("mobile"));
        // The login screen finishes once it hands off to verification, and the user id it saved is
        // read back below.
        assertTrue(login.isFinishing());

        // Verifies that saved user on the server, so the second login is of a verified user.
        post("verify_mobile", "user_id", new MyPrefStuff().getUserId(context));
        LoginActivity again = openLogin();
        pickCourse(again, 1, "Spoken English");
        login(again, "Asha Patel", "9800000011");
        assertEquals(DashboardActivity.class.getName(), started(again).getComponent().getClassName());
    }

    @Test
    public void refusedLoginsShowWhyAndBadFieldsSendNothing() throws Exception {
        LoginActivity login = openLogin();
        login(login, "Asha Patel", "9800000021");
        // The toast appears at once even with valid fields, because no course has been picked yet.
        assertEquals("Please select course.", ShadowToast.getTextOfLatestToast());
        pickCourse(login, 1, "Spoken English");
        login(login, "Tom", "9800000021");
        assertEquals("Enter valid Full Name", ((TextInputLayout) login.findViewById(R.id.tlFullName)).getError());
        // Five digits fail the ten-digit rule in Validation.
        login(login, "Asha Patel", "98000");
        assertEquals("Enter valid mobile number", ((TextInputLayout) login.findViewById(R.id.tlMobileNo)).getError());

        // From here each refusal comes from the server, so its toast is awaited.
        login(login, "Asha Patel", "9000000009");
        waitForToast("Err:201 Contact customer care.");
        // Registers this number from another device id, so this device's login with it is refused.
        post("login_new", "first_name", "Ravi Kumar", "device_id", "another-phone", "mobileno", "9800000022", "category_id", "1");
        login(login, "Asha Patel", "9800000022");
        waitForToast("Your mobile is registered in other device.");
        // Registers this device under one number, so logging in with a different number is
        // refused.
        post("login_new", "first_name", "Asha Patel", "device_id", AppConstants.getDeviceUUID(context), "mobileno", "9800000023", "category_id", "1");
        login(login, "Asha Patel", "9800000024");
        waitForToast("Mobile Number is already registered cannot login.");
        assertFalse(login.isFinishing());
        // No SMS was recorded for numbers that were refused before any request was sent.
        assertNull(server.lastSms("9800000021"));
        assertNull(server.lastSms("98000"));
    }

    @Test
    public void contactSheetRowsDialAndMail() {
        LoginActivity login = openLogin();
        click(login, R.id.btnContactUs);
        // The contact button shows a dialog, and the latest one shown is taken as the sheet.
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        assertTrue(sheet.findViewById(R.id.tvOne).performClick());
        Intent dial = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+910000000001", dial.getDataString());
        assertTrue(sheet.findViewById(R.id.tvThree).performClick());
        assertEquals("tel:+910000000003", shadowOf(login).getNextStartedActivity().getDataString());
        assertTrue(sheet.findViewById(R.id.tvEmail).performClick());
        Intent mail = shadowOf(login).getNextStartedActivity();
        // Mail uses ACTION_SENDTO rather than a dial action, with a mailto address.
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@mail.example", mail.getDataString());
    }
}
