/*
 * Drives the two phone-verification screens against the backend. A user is first registered
 * through login_new, then either the SMS-code screen or the code-entry screen is opened and fed a
 * malformed code, a wrong code and finally the right one. Codes are read back from log lines
 * tagged SMS or from the server's last SMS, and the wrong code is made from the right one by
 * changing its last digit. The resend delay and the change-number dialog with its validation
 * errors are covered too, and each successful path must start the dashboard and mark the user
 * logged in.
 */
package com.seldavo.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;
import com.seldavo.JobTest;
import com.seldavo.R;
import com.seldavo.utils.AppConstants;
import com.seldavo.utils.MyPrefStuff;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

public class PhoneCheckTest extends JobTest {
    /**
     * The preferences helper shared by these tests: register writes the user id and mobile through
     * it, and assertions read the logged-in flag back from it.
     */
    private final MyPrefStuff prefs = new MyPrefStuff();

    /** Registers an unverified user on this device and stores its id and mobile as login_new's answer does. */
    private String register(String mobile) throws Exception {
        String id = post("login_new", "first_name", "Ravi Kumar", "device_id", AppConstants.getDeviceUUID(context),
                "mobileno", mobile, "category_id", "1").getString("user_id");
        prefs.saveUserId(context, id);
        prefs.saveMobileNumber(context, mobile);
        return id;
    }

    private static List<ShadowLog.LogItem> sms() {
        return ShadowLog.getLogsForTag("SMS");
    }

    private static String lastCode(String phone) {
        // Takes the newest SMS log entry, which must end with the full +91 number; its first six
        // characters are the code. It throws if nothing was logged yet.
        String msg = sms().get(sms().size() - 1).msg;
        assertTrue(msg, msg.endsWith(phone));
        return msg.substring(0, 6);
    }

    /**
     * Replaces only the last character with the next digit modulo 10, so the result keeps its
     * length but differs: "123459" becomes "123450". The last character is assumed to be a digit.
     */
    private static String other(String code) {
        return code.substring(0, code.length() - 1) + (char) ('0' + (code.charAt(code.length() - 1) - '0' + 1) % 10);
    }

    private void signIn(FirebaseAuthOTPActivity screen, String code) {
        EditText field = screen.findViewById(R.id.editTextCode);
        // The code field becomes visible only when the screen is ready for input, so the test
        // waits for it before typing.
        waitFor(() -> field.getVisibility() == View.VISIBLE);
        field.setText(code);
        click(screen, R.id.buttonSignIn);
    }

    private FirebaseAuthOTPActivity openSmsCheck(String mobile) {
        return open(FirebaseAuthOTPActivity.class, new Intent(context, FirebaseAuthOTPActivity.class).putExtra("mobile", mobile));
    }

    @Test
    public void smsCodeSignsInAndVerifies() throws Exception {
        register("9876500001");
        FirebaseAuthOTPActivity screen = openSmsCheck("9876500001");
        String code = lastCode("+919876500001");
        // A five-digit code is rejected locally with a field error, before any sign-in attempt is
        // made.
        signIn(screen, "12345");
        assertEquals("Please enter valid code.", ((EditText) screen.findViewById(R.id.editTextCode)).getError().toString());
        // A code of the right length but wrong value reaches the sign-in step and fails with a
        // toast, and the user must still be logged out afterwards.
        signIn(screen, other(code));
        waitFor(() -> "Authentication failed. Make sure you entered correct phone number.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!prefs.getIsLoggedInUser(context));
        signIn(screen, code);
        assertEquals(DashboardActivity.class.getName(), started(screen).getComponent().getClassName());
        assertTrue(prefs.getIsLoggedInUser(context));
    }

    @Test
    public void resendAndUpdateNumberSendNewCodes() throws Exception {
        String id = register("9876500002");
        FirebaseAuthOTPActivity screen = openSmsCheck("9876500002");
        assertTrue(!screen.findViewById(R.id.btnUpdateMobileNumber).isEnabled());
        // Advances the main looper by 20 seconds of simulated time so the screen's delayed work
        // runs and the resend option appears.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tvResendOtp).getVisibility());
        click(screen, R.id.tvResendOtp);
        // One SMS was already sent when the screen opened, so a resend makes the count two.
        assertEquals(2, sms().size());
        lastCode("+919876500002");

        click(screen, R.id.btnUpdateMobileNumber);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText number = dialog.findViewById(R.id.etPaytmNo);
        TextInputLayout layout = dialog.findViewById(R.id.input_layout_mobile);
        // Three attempts cover the dialog's checks: five digits give "Invalid Number", the current
        // number gives "This is existing number", and only a new ten-digit number is accepted and
        // sent a code.
        number.setText("98765");
        dialog.findViewById(R.id.btnDone).performClick();
        assertEquals("Invalid Number", layout.getError());
        number.setText("9876500002");
        dialog.findViewById(R.id.btnDone).performClick();
        assertEquals("This is existing number", layout.getError());
        number.setText("9876500012");
        dialog.findViewById(R.id.btnDone).performClick();
        waitFor(() -> sms().size() == 3);
        String code = lastCode("+919876500012");
        // The accepted number is also stored on the server profile, as edit_profile returns it.
        assertEquals("9876500012", post("edit_profile", "user_id", id).getJSONObject("data").getString("mobile_no"));
        signIn(screen, code);
        assertEquals(DashboardActivity.class.getName(), started(screen).getComponent().getClassName());
    }

    @Test
    public void fourCharacterCodeFromLoginSmsVerifies() throws Exception {
        register("9876500003");
        // The login SMS puts the code after a fixed prefix; removing that prefix leaves the bare
        // code.
        String code = server.lastSms("9876500003").replace("Your verification code is ", "");
        OtpVerificationActivity screen = open(OtpVerificationActivity.class);
        EditText field = screen.findViewById(R.id.etVerificationCode);
        // One character too many is refused locally: the input layout shows an error and no
        // progress dialog is ever shown.
        field.setText(code + "1");
        click(screen, R.id.btnVerify);
        assertEquals("Enter verification code.", ((TextInputLayout) screen.findViewById(R.id.tlVerificationCode)).getError());
        assertNull(ShadowDialog.getLatestDialog());
        field.setText(other(code));
        click(screen, R.id.btnVerify);
        waitFor(() -> "Invalid OTP".equals(ShadowToast.getTextOfLatestToast()));
        // After the server rejects a code, the screen empties the field.
        assertEquals("", field.getText().toString());
        field.setText(code);
        click(screen, R.id.btnVerify);
        assertEquals(DashboardActivity.class.getName(), started(screen).getComponent().getClassName());
        assertTrue(prefs.getIsLoggedInUser(context));
    }
}
