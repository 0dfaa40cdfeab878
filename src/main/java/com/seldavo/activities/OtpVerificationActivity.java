/*
 * Checks a four-character verification code with the server for the user saved at login. The
 * button runs isValidView and, only when it passes, verifyOtp. verifyOtp posts the stored user id
 * with the code and, on a verified reply, marks the user logged in and opens the dashboard.
 */
package com.seldavo.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.seldavo.R;
import com.seldavo.utils.AppConstants;
import com.seldavo.utils.Callback;
import com.seldavo.utils.MyPrefStuff;
import com.seldavo.utils.WebRequest;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import android.content.pm.ActivityInfo;

public class OtpVerificationActivity extends AppCompatActivity {

    Context context;
    MyPrefStuff myPrefStuff;
    TextInputLayout tlVerificationCode;
    TextInputEditText etVerificationCode;
    MaterialButton btnVerify;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_otp_verification);

        // FLAG_SECURE keeps the code screen out of screenshots and non-secure displays. setFlags
        // still takes effect after setContentView, unlike requesting window features.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        context = this;
        myPrefStuff = new MyPrefStuff();
        tlVerificationCode = findViewById(R.id.tlVerificationCode);
        etVerificationCode = findViewById(R.id.etVerificationCode);
        btnVerify = findViewById(R.id.btnVerify);

        btnVerify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isValidView()) {
                    verifyOtp();
                }
            }
        });
    }

    public boolean isValidView() {
        // Exactly four characters are required: "123" or "12345" sets the error and refocuses the
        // field, while "1234" clears it. Only the length is checked, not that the characters are
        // digits.
        if (Objects.requireNonNull(etVerificationCode.getText()).length() != 4) {
            tlVerificationCode.setError("Enter verification code.");
            etVerificationCode.requestFocus();
            return false;
        } else {
            tlVerificationCode.setErrorEnabled(false);
        }
        return true;
    }

    private void verifyOtp() {
        Map<String, String> params = new HashMap<>();
        // user_id comes from MyPrefStuff, saved by the login flow when can_login was true.
        params.put("user_id", myPrefStuff.getUserId(context));
        params.put("otp", etVerificationCode.getText().toString().trim());
        WebRequest.WebServiceCall(context, "https://api.example/Webservice/verify_mobile", params, true, "", new Callback() {
            @Override
            public void run(final Object result) {
                String res = result.toString();
                AppConstants.showLog("res", res);
                try {
                    JSONObject objRes = new JSONObject(res);
                    // success and is_verify are separate checks. A false success shows a message
                    // without looking at the code. A true success with is_verify false clears the
                    // field for another try.
                    boolean success = objRes.getBoolean("success");
                    if (success) {
                        boolean is_verify = objRes.getBoolean("is_verify");
                        if (is_verify) {
                            AppConstants.toastIconSuccess(context, "OTP Verified");
                            // The logged-in flag is set here for a user who arrived unverified;
                            // finish takes this screen off the back stack so back from the
                            // dashboard does not return to it.
                            myPrefStuff.saveIsLoggedInUser(context, true);
                            Intent intent = new Intent(context, DashboardActivity.class);
                            startActivity(intent);
                            finish();
                        } else {
                            AppConstants.toastIconError(context, "Invalid OTP");
                            etVerificationCode.setText("");
                            etVerificationCode.requestFocus();

                        }
                    } else {
                        AppConstants.showToast(context, "Please Verify Email id");
                    }
                } catch (JSONException e) {
                    // A missing key or malformed body is only printed; the user sees no message.
                    e.printStackTrace();
                }

            }
        });
    }
}
