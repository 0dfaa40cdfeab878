/*
 * Shows the signed-in user's profile. onCreate binds the views and navigation, then getProfile
 * fetches the profile from the web service and fills in the name, phone and picture, plus the
 * payment panel for paid users. The userName and userEmail fields hold state shared between
 * methods. The edit sheet prefills from userName, isValidView overwrites it with the trimmed
 * input, and updateProfile posts both fields back. Tapping the avatar opens the image picker,
 * whose result comes back through onActivityResult to uploadImage, which sends the file as
 * multipart data and reloads the picture from the returned link. Logout calls the service first
 * and clears local state only after a success reply.
 */
package com.seldavo.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.seldavo.R;
import com.seldavo.test.TestMainActivity;
import com.seldavo.utils.AppConstants;
import com.seldavo.utils.Callback;
import com.seldavo.utils.MyPrefStuff;
import com.seldavo.utils.Validation;
import com.seldavo.utils.VolleyMultipartRequest;
import com.seldavo.utils.WebRequest;
import com.github.dhaval2404.imagepicker.ImagePicker;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.auth.FirebaseAuth;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileActivity extends AppCompatActivity {
    ImageView ivProfile;
    TextView tvFullName, tvEmailId, tvPaymentAmount, tvPaymentDate, tvExpiryDate, tvCourseName;
    Context context;
    MaterialButton btnEditProfile, btnDownloadedVideo, btnAboutUs, btnContactUs, btnPrivacyPolicy, btnTc, btnTest, btnNotifications;
    BottomNavigationView navigation;

    /**
     * Behavior of the bottom_sheet view embedded in this layout. It is used only to collapse that
     * sheet before the separate edit dialog opens.
     */
    private BottomSheetBehavior mBehavior;
    /**
     * The edit dialog while it is showing, or null once it has been dismissed. The success
     * callback in updateProfile relies on that null to decide whether to dismiss it.
     */
    private BottomSheetDialog mBottomSheetDialog;
    private View bottom_sheet;
    /**
     * tlFullName and edtFullName are bound only when showBottomSheetDialog inflates the sheet, so
     * isValidView can run only after that.
     */
    TextInputLayout tlFullName, tlEmail;
    TextInputEditText edtFullName, edtEmail;
    /**
     * These stay empty strings until getProfile's reply arrives. isValidView later replaces
     * userName with the trimmed edited name, so it holds the value to send by the time
     * updateProfile runs.
     */
    String userName = "", userEmail = "", userPhone = "";
    Validation validation;
    MyPrefStuff myPrefStuff;
    LinearLayout llPaymentDetails;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait. FLAG_SECURE then keeps the window's content out of
        // screenshots and non-secure displays.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_profile);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        context = ProfileActivity.this;
        myPrefStuff = new MyPrefStuff();
        validation = new Validation(context);
        ivProfile = findViewById(R.id.ivProfile);
        tvFullName = findViewById(R.id.tvFullName);
        tvEmailId = findViewById(R.id.tvEmailId);
        btnEditProfile = findViewById(R.id.btnEditProfile);
        btnDownloadedVideo = findViewById(R.id.btnDownloadedVideo);
        btnTest = findViewById(R.id.btnTest);
        btnAboutUs = findViewById(R.id.btnAboutUs);
        btnContactUs = findViewById(R.id.btnContactUs);
        btnPrivacyPolicy = findViewById(R.id.btnPrivacyPolicy);
        btnNotifications = findViewById(R.id.btnNotifications);
        btnTc = findViewById(R.id.btnTc);
        llPaymentDetails = findViewById(R.id.llPaymentDetails);
        tvPaymentAmount = findViewById(R.id.tvPaymentAmount);
        tvPaymentDate = findViewById(R.id.tvPaymentDate);
        tvExpiryDate = findViewById(R.id.tvExpiryDate);
        tvCourseName = findViewById(R.id.tvCourseName);

        // The payment panel starts hidden. getProfile makes it visible only when the reply's
        // is_payment is true.
        llPaymentDetails.setVisibility(View.GONE);
        bottom_sheet = findViewById(R.id.bottom_sheet);
        mBehavior = BottomSheetBehavior.from(bottom_sheet);

        btnEditProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showBottomSheetDialog();
            }
        });

        btnAboutUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, AboutUsActivity.class);
                startActivity(intent);
            }
        });
        btnNotifications.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, NotificationsActivity.class);
                startActivity(intent);
            }
        });
        btnDownloadedVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, DownloadedVideoListActivity.class);
                startActivity(intent);
            }
        });

        btnTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, TestMainActivity.class);
                startActivity(intent);
            }
        });

        btnContactUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ContactUsActivity.class);
                startActivity(intent);
            }
        });
        btnPrivacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, PrivacyPolicyActivity.class);
                startActivity(intent);
            }
        });
        btnTc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, TCActivity.class);
                startActivity(intent);
            }
        });

        // These visibilities and the nav_test item below come from the paid flag cached by an
        // earlier fetch. getProfile refreshes that cache but does not touch these three views, so
        // a changed flag shows here only on the next onCreate.
        if (myPrefStuff.getIsPaidInUser(context)) {
            btnNotifications.setVisibility(View.VISIBLE);
            btnTest.setVisibility(View.VISIBLE);
        } else {
            btnNotifications.setVisibility(View.GONE);
            btnTest.setVisibility(View.GONE);
        }

        navigation = findViewById(R.id.navigation);
        navigation.getMenu().findItem(R.id.nav_test).setVisible(
                myPrefStuff.getIsPaidInUser(context));
        // The profile item is checked before the listener is attached, so marking it does not
        // trigger any navigation.
        navigation.getMenu().findItem(R.id.nav_profile).setChecked(true);

        navigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // The dashboard replaces this screen because finish() closes it. The test screen
                // is stacked on top, so back returns here. The profile item and any other id fall
                // through and return true, which keeps the item selected.
                switch (item.getItemId()) {
                    case R.id.nav_dashboard:
                        Intent intent = new Intent(context, DashboardActivity.class);
                        startActivity(intent);
                        finish();
                        break;
                    case R.id.nav_test:
                        Intent intent1 = new Intent(context, TestMainActivity.class);
                        startActivity(intent1);
                        break;
                }

                return true;
            }
        });

        // The reply arrives later through the callback, so until then the views show their layout
        // defaults and the payment panel stays hidden.
        getProfile();
        findViewById(R.id.btnLogout).setOnClickListener(v -> logOut());
        ivProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picked, cropped file is not handed back here. It returns through
                // onActivityResult as a file path extra.
                ImagePicker.with(ProfileActivity.this)
                        .cropSquare()	    			//Crop square image
                        .compress(1024)			//Final image size will be less than 1 MB
                        .maxResultSize(1080, 1080)	//Final image resolution will be less than 1080 x 1080
                        .start();
            }
        });
    }

    /**
     * Posts user_id and branches on the reply. When success and is_user_found are both true, it
     * caches the returned user id, phone and paid flag in preferences and fills the views. When
     * success is true but no user is found, it opens the login screen and closes this one. When
     * success is false, it only shows a toast. On a JSONException, such as a missing key, the
     * exception is only printed, and every step before the failing key stays applied.
     */
    private void getProfile() {
        Map<String, String> map = new HashMap<>();
        map.put("user_id", myPrefStuff.getUserId(context));
        WebRequest.WebServiceCall(context, "https://service.example/Webservice/edit_profile", map, true, "", new Callback() {
            @Override
            public void run(Object response) {
                String json = response.toString();
                AppConstants.showLog("res", json);
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    if (jsonObject.getBoolean("success")) {
                        if (jsonObject.getBoolean("is_user_found")) {
                            // The "data" field holds a JSON object encoded as a string, so it has
                            // to be parsed a second time.
                            JSONObject object = new JSONObject(jsonObject.getString("data"));

                            myPrefStuff.saveUserId(context, object.getString("user_id"));
                            userName = object.getString("full_name");
                            userEmail = object.getString("email_id");
                            userPhone = object.getString("mobile_no");
                            String profilePicLink = object.getString("profile_pic");
                            myPrefStuff.saveMobileNumber(context, userPhone);

                            Glide.with(ProfileActivity.this).load(profilePicLink).placeholder(R.drawable.ic_account_box).into(ivProfile);
                            tvFullName.setText(userName);
                            tvEmailId.setText(String.format("+91 %s", userPhone));

                            // The paid flag is cached before the branch, so the next onCreate here
                            // can set the notification and test buttons and the nav_test item from
                            // it.
                            myPrefStuff.saveIsPaidInUser(context, object.getBoolean("is_payment"));

                            if (object.getBoolean("is_payment")) {
                                llPaymentDetails.setVisibility(View.VISIBLE);
                                btnDownloadedVideo.setVisibility(View.VISIBLE);
                                // Each line joins a fixed label with the server's string as
                                // received, with no number or date formatting applied.
                                tvPaymentAmount.setText(String.format("ફી: %s", object.getString("payment_amount")));
                                tvCourseName.setText(String.format("કોર્ષનું નામ: %s", object.getString("cource_name")));
                                tvPaymentDate.setText(String.format("ફીની તારીખ: %s", object.getString("payment_date")));
                                tvExpiryDate.setText(String.format("એક્સપાયરી ડેટ: %s", object.getString("expire_date")));
                            } else {
                                btnDownloadedVideo.setVisibility(View.GONE);
                                llPaymentDetails.setVisibility(View.GONE);
                            }
                        } else {
                            AppConstants.toastIconError(context, "Authentication Problem!");
                            Intent intent = new Intent(context, LoginActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    } else {
                        AppConstants.showToast(context, "Authentication Problem");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The length check counts the raw, untrimmed text, which must be longer than 3 characters. For
     * example, "  ab " has length 5, so it passes and userName becomes "ab". On failure the method
     * shows the error, focuses the field and returns false, leaving userName unchanged.
     */
    public boolean isValidView() {
        if (edtFullName.getText().length() > 3) {
            userName = edtFullName.getText().toString().trim();
            tlFullName.setErrorEnabled(false);
        } else {
            tlFullName.setError("Enter valid Full Name");
            edtFullName.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * Each call inflates a fresh sheet and builds a new dialog, prefilled with the current
     * userName. Submit validates and then sends updateProfile, and the dialog stays open until a
     * success reply or the user dismisses it.
     */
    private void showBottomSheetDialog() {
        // Collapses the activity's embedded sheet first if it is expanded, before the separate
        // dialog is shown.
        if (mBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            mBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
        View view = getLayoutInflater().inflate(R.layout.bottom_sheet_eidit_profile, null);

        tlFullName = view.findViewById(R.id.tlFullName);
        edtFullName = view.findViewById(R.id.edtFullName);
        MaterialButton btnSubmit = view.findViewById(R.id.btnSubmit);
        edtFullName.setText(userName);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isValidView()) {
                    updateProfile();
                }
            }
        });
        mBottomSheetDialog = new BottomSheetDialog(context);
        mBottomSheetDialog.setContentView(view);
        // On API 21 and above, the status bar is made translucent behind the dialog's window.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mBottomSheetDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        mBottomSheetDialog.show();
        // The listener is attached after show() and clears the field on dismiss. That cleared
        // field is what the null check in updateProfile's callback depends on.
        mBottomSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                mBottomSheetDialog = null;
            }
        });
    }

    /**
     * Sends the edited name together with the email from the last profile fetch, which is
     * unchanged. On success it shows the new name; tvEmailId keeps the "+91" phone text.
     */
    private void updateProfile() {
        Map<String, String> map = new HashMap<>();
        map.put("user_id", myPrefStuff.getUserId(context));
        map.put("full_name", userName);
        map.put("email_id", userEmail);
        // A failure reply only shows a toast and leaves the sheet open for another try. userName
        // already holds the edited name, so the next sheet prefills it even though tvFullName
        // still shows the old one.
        WebRequest.WebServiceCall(context, "https://service.example/Webservice/update_profile", map, true, "", new Callback() {
            @Override
            public void run(Object response) {
                String json = response.toString();
                AppConstants.showLog("res", json);
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    if (jsonObject.getBoolean("success")) {
                        AppConstants.toastIconSuccess(context, "Profile updated successfully.");
                        tvFullName.setText(userName);
                        // the sheet may already have been dismissed while the request was running
                        if (mBottomSheetDialog != null) {
                            mBottomSheetDialog.dismiss();
                        }
                    } else {
                        AppConstants.showToast(context, "Please try again.");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The web call comes first. Only a success reply signs out of Firebase, clears every stored
     * preference and opens the login screen. A failure reply or a JSON error leaves the user
     * signed in on this screen.
     */
    private void logOut() {
        Map<String, String> map = new HashMap<>();
        map.put("user_id", myPrefStuff.getUserId(context));
        WebRequest.WebServiceCall(context, "https://service.example/Webservice/logout", map, true, "", new Callback() {
            @Override
            public void run(Object response) {
                String json = response.toString();
                AppConstants.showLog("res", json);
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    if (jsonObject.getBoolean("success")) {
                        FirebaseAuth.getInstance().signOut();
                        myPrefStuff.clearSharedPreference(context);
                        Intent intent = new Intent(context, LoginActivity.class);
                        // CLEAR_TOP removes any activities above an existing login instance in the
                        // task, and finish() then closes this screen.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    } else {
                        AppConstants.showToast(context, "Authentication Problem");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * requestCode is not compared, so any RESULT_OK result that carries data is treated as a
     * picked image, and its path is read from the extra.file_path extra. An ImagePicker error
     * shows the picker's message, and any other code, such as a cancel, shows the cancelled toast.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (data != null) {
                Log.e("IMAGE", data.getStringExtra("extra.file_path"));
                uploadImage(data.getStringExtra("extra.file_path"));
            }
        } else if (resultCode == ImagePicker.RESULT_ERROR) {
            Toast.makeText(this, ImagePicker.getError(data), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "Task Cancelled", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reads the whole file into a byte array, sized by casting the file length from long to int.
     * It sends the bytes under the profile_pic part with the file's own name, alongside user_id.
     * An IOException while reading shows a toast and returns before any request is made.
     */
    private void uploadImage(String imagePath) {
        Map<String, String> map = new HashMap<>();
        map.put("user_id", myPrefStuff.getUserId(context));
        File file = new File(imagePath);

        int size = (int) file.length();
        byte[] bytes = new byte[size];
        try {
            BufferedInputStream buf = new BufferedInputStream(new FileInputStream(file));
            buf.read(bytes, 0, bytes.length);
            buf.close();
        } catch (IOException e) {
            e.printStackTrace();
            AppConstants.showToast(context, "Something went wrong. Please try again.");
            return;
        }
        Map<String, VolleyMultipartRequest.DataPart> volleyFile = new HashMap<>();
        volleyFile.put("profile_pic", new VolleyMultipartRequest.DataPart(file.getName(), bytes));
        WebRequest.WebServiceCallPostFormDataMultipart2(context, "https://service.example/Webservice/update_profile_pic", map, volleyFile, true, "", new Callback() {
            @Override
            public void run(Object res) {
                String json = res.toString();
                AppConstants.showLog("res", json);
                try {
                    // The reply's success flag is not read. The profile_pic link goes straight to
                    // Glide, and a reply without that key only prints the JSONException.
                    JSONObject jsonObject = new JSONObject(json);
                    Glide.with(ProfileActivity.this).load(jsonObject.getString("profile_pic")).placeholder(R.drawable.ic_account_box).into(ivProfile);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
