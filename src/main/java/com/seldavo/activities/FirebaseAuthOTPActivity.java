/*
 * Verifies the user's phone number with Firebase Auth before opening the dashboard. onCreate reads
 * the number from the launching intent and starts verification; the shared mCallbacks object shows
 * the code field once a code is sent, keeps the verification id and resend token, and signs in
 * either with a typed or auto-retrieved code or with the credential directly. A successful
 * Firebase sign-in leads to a backend check that stores the logged-in flag and opens the
 * dashboard. After 20 seconds the user can request a resend or open a dialog to replace the
 * number, which is updated on the backend and then verified again.
 */
package com.seldavo.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.seldavo.R;
import com.seldavo.utils.AppConstants;
import com.seldavo.utils.Callback;
import com.seldavo.utils.MyPrefStuff;
import com.seldavo.utils.Validation;
import com.seldavo.utils.WebRequest;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthOptions;
import com.google.firebase.auth.PhoneAuthProvider;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class FirebaseAuthOTPActivity extends AppCompatActivity implements View.OnClickListener {
    Context context;
    MyPrefStuff myPrefStuff;
    Validation validation;
    private FirebaseAuth mAuth;
    EditText editTextCode;
    /**
     * Number without the +91 prefix, which the send and resend methods add; it starts as the
     * "mobile" intent extra and is replaced after a successful backend update.
     */
    String mobile = "";
    Button buttonSignIn;
    /**
     * Set in onCodeSent and passed to resendVerificationCode so Firebase sends a new code for the
     * same number.
     */
    private PhoneAuthProvider.ForceResendingToken mResendToken;
    /**
     * Set in onCodeSent; verifyVerificationCode pairs it with a code to build the credential.
     */
    private String mVerificationId;
    /**
     * Holds an SMS code that Firebase retrieved automatically, so onCodeSent can still use it if
     * it arrives first.
     */
    String code = "";
    ProgressBar progressbar;
    TextView tvPhone, tvResendOtp;
    MaterialButton btnUpdateMobileNumber;
    /**
     * Recreated each time the dialog opens; the Done handler dismisses it after a valid update.
     */
    Dialog myDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_firebase_auth_o_t_p);

        context = FirebaseAuthOTPActivity.this;
        myPrefStuff = new MyPrefStuff();
        validation = new Validation(context);
        mAuth = FirebaseAuth.getInstance();

        mobile = getIntent().getStringExtra("mobile");

        tvPhone = findViewById(R.id.tvPhone);
        tvPhone.setText("We will send you authentication code on " + mobile);

        tvResendOtp = findViewById(R.id.tvResendOtp);
        tvResendOtp.setVisibility(View.GONE);

        btnUpdateMobileNumber = findViewById(R.id.btnUpdateMobileNumber);
        // Updating the number stays disabled, with no listener, until the 20-second delay below
        // arms it.
        btnUpdateMobileNumber.setEnabled(false);
        btnUpdateMobileNumber.setOnClickListener(null);

        editTextCode = findViewById(R.id.editTextCode);
        buttonSignIn = findViewById(R.id.buttonSignIn);
        progressbar = findViewById(R.id.progressbar);

        // Code entry stays hidden until onCodeSent reveals it.
        editTextCode.setVisibility(View.GONE);
        buttonSignIn.setVisibility(View.GONE);

        buttonSignIn.setOnClickListener(v -> {
            // Only a six-character entry is submitted; anything else marks the field with an error
            // and makes no Firebase call.
            if (editTextCode.getText().toString().length() == 6) {
                verifyVerificationCode(editTextCode.getText().toString());
            } else {
                editTextCode.setError("Please enter valid code.");
            }
        });

        // Verification starts at once, and its result comes back through mCallbacks.
        sendVerificationCode(mobile);

        // After 20000 ms (20 s), resend appears and the update button is enabled with this
        // activity as its listener, so taps reach onClick.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                tvResendOtp.setVisibility(View.VISIBLE);
                btnUpdateMobileNumber.setEnabled(true);
                btnUpdateMobileNumber.setOnClickListener(FirebaseAuthOTPActivity.this);
            }
        }, 20000);

        tvResendOtp.setOnClickListener(v -> {
            // Hiding the link blocks repeat taps until it reappears 30 seconds later; an empty
            // number instead sends the user back to login and closes this screen.
            tvResendOtp.setVisibility(View.GONE);

            if (!mobile.equals("")) {
                resendVerificationCode(mobile, mResendToken);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        tvResendOtp.setVisibility(View.VISIBLE);
                    }
                }, 30000);
            } else {
                startActivity(new Intent(context, LoginActivity.class));
                finish();
            }
        });
    }

    //the method is sending verification code
    private void sendVerificationCode(String mobile) {
        // Builds the request with "+91" prepended, so a ten-digit number d is verified as "+91"
        // followed by d, with a 60-second timeout and this activity bound to mCallbacks.
        PhoneAuthOptions options =
                PhoneAuthOptions.newBuilder(mAuth)
                        .setPhoneNumber("+91" + mobile)       // Phone number to verify
                        .setTimeout(60L, TimeUnit.SECONDS) // Timeout and unit
                        .setActivity(this)                 // Activity (for callback binding)
                        .setCallbacks(mCallbacks)          // OnVerificationStateChangedCallbacks
                        .build();
        PhoneAuthProvider.verifyPhoneNumber(options);
    }

    //the callback to detect the verification status
    private final PhoneAuthProvider.OnVerificationStateChangedCallbacks mCallbacks =
            new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {

                // Called when Firebase verifies the number without the user typing a code. A
                // retrieved code is stored in the field and signed in with at once.
                @Override
                public void onVerificationCompleted(PhoneAuthCredential phoneAuthCredential) {
                    code = phoneAuthCredential.getSmsCode();

                    if (code != null) {
                        verifyVerificationCode(code);
                    } else {
                        // Verified instantly: the credential itself signs in, with no SMS code.
                        signInWithPhoneAuthCredential(phoneAuthCredential);
                    }
                }

                // Only reports the failure. The spinner and hidden code field stay as they are, so
                // the user must wait for resend or update the number.
                @Override
                public void onVerificationFailed(FirebaseException e) {
                    AppConstants.showToast(FirebaseAuthOTPActivity.this, "Authentication failed. Make sure you entered correct phone number.");
                    AppConstants.showLog("FirebaseException", e.getMessage());
                }

                // Swaps the waiting text and spinner for the code entry, and stores the id and
                // token that sign-in and resend need.
                @Override
                public void onCodeSent(String s, PhoneAuthProvider.ForceResendingToken forceResendingToken) {
                    super.onCodeSent(s, forceResendingToken);

                    tvPhone.setVisibility(View.GONE);
                    progressbar.setVisibility(View.GONE);
                    AppConstants.toastIconSuccess(context, "Authentication code is sent.");
                    editTextCode.setVisibility(View.VISIBLE);
                    buttonSignIn.setVisibility(View.VISIBLE);
                    mVerificationId = s;
                    mResendToken = forceResendingToken;

                    // If auto-retrieval already supplied a code, sign-in happens now that the
                    // verification id is stored.
                    if (code != null && !code.equals("")) {
                        verifyVerificationCode(code);
                    }
                }
            };

    /**
     * Depends on onCodeSent having stored mVerificationId, since the credential is built from that
     * id plus the given code.
     */
    private void verifyVerificationCode(String code) {
        AppConstants.showLog("mVerificationId", mVerificationId);
        PhoneAuthCredential credential = PhoneAuthProvider.getCredential(mVerificationId, code);
        signInWithPhoneAuthCredential(credential);
    }

    /**
     * On failure both listeners run: the failure listener toasts the exception text, and the
     * complete listener logs it and shows a generic toast. Only success goes on to verifyOtp. The
     * completion listener is tied to this activity, so it is dropped when the activity stops.
     */
    private void signInWithPhoneAuthCredential(PhoneAuthCredential credential) {
        mAuth.signInWithCredential(credential)
                .addOnFailureListener(new OnFailureListener() {
                    public void onFailure(@NonNull Exception e) {
                        AppConstants.showLog("Firebase Error", e.getMessage());
                        AppConstants.toastIconError(context, e.getMessage());
                    }
                })
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            verifyOtp();
                        } else {
                            AppConstants.showLog("error", task.getException().getMessage());
                            AppConstants.showToast(FirebaseAuthOTPActivity.this, "Authentication failed. Make sure you entered correct phone number.");
                        }
                    }
                });
    }

    //the method is resending the code
    private void resendVerificationCode(String phone,
                                        PhoneAuthProvider.ForceResendingToken token) {
        // Same request as sendVerificationCode plus the resend token, so Firebase sends a fresh
        // SMS to the same number.
        PhoneAuthOptions options =
                PhoneAuthOptions.newBuilder(mAuth)
                        .setPhoneNumber("+91" + phone)       // Phone number to verify
                        .setTimeout(60L, TimeUnit.SECONDS) // Timeout and unit
                        .setActivity(this)                 // Activity (for callback binding)
                        .setCallbacks(mCallbacks)          // OnVerificationStateChangedCallbacks
                        .setForceResendingToken(token)     // ForceResendingToken from callbacks
                        .build();
        PhoneAuthProvider.verifyPhoneNumber(options);
    }

    /**
     * Sends the stored user id to the backend after Firebase sign-in. If success and is_verify are
     * both true, it saves the logged-in flag and replaces this screen with the dashboard. If
     * is_verify is false, it shows "Invalid OTP", and if success is false, it asks the user to
     * verify their email. Malformed JSON or a missing key only prints the exception.
     */
    private void verifyOtp() {
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", myPrefStuff.getUserId(context));
        WebRequest.WebServiceCall(context, "https://api.example/Webservice/verify_mobile", params, true, "", new Callback() {
            @Override
            public void run(Object response) {
                String s = response.toString();
                AppConstants.showLog("res", s);

                try {
                    JSONObject jsonObject = new JSONObject(s);
                    if (jsonObject.getBoolean("success")) {
                        if (jsonObject.getBoolean("is_verify")) {
                            AppConstants.toastIconSuccess(context, "OTP Verified");
                            myPrefStuff.saveIsLoggedInUser(context, true);
                            Intent intent = new Intent(context, DashboardActivity.class);
                            startActivity(intent);
                            finish();
                        } else {
                            AppConstants.toastIconError(context, "Invalid OTP");
                        }
                    } else {
                        AppConstants.showToast(context, "Please Verify Email id");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        });
    }

    /**
     * Builds a dialog that cannot be cancelled and has a transparent window background. It closes
     * only when Done receives an accepted new number.
     */
    private void updateMobileNumber() {
        myDialog = new Dialog(context);
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        try {
            // If there is no window, the exception is caught and printed, and the dialog still
            // opens without the transparent background.
            Objects.requireNonNull(myDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        myDialog.setContentView(R.layout.custome_dialog_edit_number);
        myDialog.setCancelable(false);

        TextView tvAlertTitle = myDialog.findViewById(R.id.tvAlertTitle);
        EditText etPaytmNo = myDialog.findViewById(R.id.etPaytmNo);
        final TextInputLayout input_layout_mobile = myDialog.findViewById(R.id.input_layout_mobile);

        Button btnDone = myDialog.findViewById(R.id.btnDone);

        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Three checks run in order: exactly ten characters, then the Validation check,
                // then a number different from the current one. A nine-digit entry clears the
                // field and shows "Invalid Number"; entering the current number keeps the text and
                // shows "This is existing number".
                if (etPaytmNo.getText().toString().length() == 10) {
                    if (validation.isPhoneNumberTILError(etPaytmNo, input_layout_mobile)) {
                        if (!etPaytmNo.getText().toString().trim().equals(mobile)) {
                            //send webservice for update mobile
                            updateNumber(etPaytmNo.getText().toString().trim());
                            input_layout_mobile.setErrorEnabled(false);
                            myDialog.dismiss();

                        } else {
                            input_layout_mobile.setError("This is existing number");
                        }
                    } else {
                        etPaytmNo.setText("");
                        input_layout_mobile.setError("Invalid Number");
                    }
                } else {
                    etPaytmNo.setText("");
                    input_layout_mobile.setError("Invalid Number");
                }
            }
        });

        myDialog.show();
    }

    /**
     * Sends the device id and new number to the backend. If the number is already registered, an
     * error is shown. If it was updated, the new number is adopted, the user id and number from
     * the response are saved, and verification restarts with the code entry and update button
     * hidden. If success is false, the server's msg is shown.
     */
    private void updateNumber(String mobileNo) {
        HashMap<String, String> params = new HashMap<>();
        params.put("device_id", AppConstants.getDeviceUUID(context));
        params.put("mobile_no", mobileNo);

        WebRequest.WebServiceCall(context, "https://api.example/Webservice/update_mobile", params, true, "Loading", new Callback() {
            @Override
            public void run(Object response) {

                try {
                    JSONObject jsonObject = new JSONObject(response.toString());

                    if (jsonObject.getBoolean("success")) {
                        if (jsonObject.getBoolean("is_device")) {
                            if (jsonObject.getBoolean("is_mobile_already_registered")) {
                                AppConstants.toastIconError(context, "This mobile number is already registered.");
                            } else if (jsonObject.getBoolean("is_mobile_updated")) {
                                // Assigned before sendVerificationCode so later resends also use
                                // the new number.
                                mobile = mobileNo;
                                AppConstants.toastIconSuccess(context, "Mobile Number Updated Successfully.");
                                tvPhone.setText("We will send you authentication code on " + mobile);
                                myPrefStuff.saveUserId(context, jsonObject.getString("user_id"));
                                myPrefStuff.saveMobileNumber(context, jsonObject.getString("mobile_no"));
                                sendVerificationCode(mobile);
                                editTextCode.setVisibility(View.GONE);
                                buttonSignIn.setVisibility(View.GONE);
                                btnUpdateMobileNumber.setVisibility(View.GONE);
                            } else {
                                AppConstants.toastIconError(context, "Unable to update mobile number");
                            }
                        } else {
                            AppConstants.toastIconError(context, "User not found");
                        }
                    } else {
                        AppConstants.toastIconError(context, jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                AppConstants.showLog("Response", response.toString());
            }
        });
    }

    /**
     * Only the update button is routed here; it gets this listener after the 20-second delay.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnUpdateMobileNumber) {
            updateMobileNumber();
        }
    }
}
