/*
 * Collects a full name, mobile number and course category, then signs the user in through a web
 * call and sends them to the dashboard or to an OTP screen. onCreate wires the views and starts
 * getCategories. Its callback fills categorySelectionModels and hands the list to setCategories,
 * which builds the spinner; the spinner listener keeps categoryId in step with the choice. The
 * login button runs isValidView and, only when it passes, sendLogin, which posts the fields plus
 * categoryId and branches on the flags in the response. A second button opens a contact bottom
 * sheet with dial and email actions.
 */
package com.seldavo.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.seldavo.R;
import com.seldavo.adapters.NothingSelectedSpinnerAdapter;
import com.seldavo.model.CategorySelectionModel;
import com.seldavo.utils.AppConstants;
import com.seldavo.utils.Callback;
import com.seldavo.utils.MyPrefStuff;
import com.seldavo.utils.Validation;
import com.seldavo.utils.WebRequest;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {

    Context context;
    MyPrefStuff myPrefStuff;
    TextInputLayout tlFullName, tlMobileNo;
    TextInputEditText edtFullName, edtMobileNo;
    MaterialButton btnLogin, btnContactUs;
    RelativeLayout rlCategory;
    Spinner spinnerCategory;
    /**
     * Category id sent with the login. "0" is the no-choice value: isValidView rejects it, and the
     * spinner listener restores it when position 0 is picked.
     */
    private String categoryId = "0";
    /**
     * Filled by the getCategories callback in response order. The spinner listener reads it at
     * position minus one, so its order must match the adapter's.
     */
    private ArrayList<CategorySelectionModel> categorySelectionModels = new ArrayList<>();
    Validation validation;

    /*bottom sheet*/
    private View bottom_sheet;
    /**
     * Behavior of the in-layout bottom_sheet view; showBottomSheetDialog uses it only to collapse
     * that sheet before showing the dialog.
     */
    private BottomSheetBehavior mBehavior;
    /**
     * Dialog currently shown by showBottomSheetDialog; set back to null when it is dismissed.
     */
    private BottomSheetDialog mBottomSheetDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // FLAG_SECURE keeps this window's content out of screenshots and non-secure displays; it
        // is set along with the orientation before the layout is inflated.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);

        setContentView(R.layout.activity_login);
        context = this;
        myPrefStuff = new MyPrefStuff();
        validation = new Validation(context);
        tlFullName = findViewById(R.id.tlFullName);
        tlMobileNo = findViewById(R.id.tlMobileNo);
        edtFullName = findViewById(R.id.edtFullName);
        edtMobileNo = findViewById(R.id.edtMobileNo);
        btnLogin = findViewById(R.id.btnLogin);
        rlCategory = findViewById(R.id.rlCategory);
        spinnerCategory = findViewById(R.id.spinnerCategory);
        // Login runs only after all three checks in isValidView pass; a failed check has already
        // shown its own error, so nothing else happens here.
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isValidView()) {
                    sendLogin();
                }
            }
        });

        bottom_sheet = findViewById(R.id.bottom_sheet);
        mBehavior = BottomSheetBehavior.from(bottom_sheet);
        btnContactUs = findViewById(R.id.btnContactUs);
        btnContactUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBottomSheetDialog();
            }
        });
        // Categories are fetched once per creation. Until the callback calls setCategories the
        // spinner has no adapter and categoryId stays "0".
        getCategories();
    }

    /**
     * Checks run in order and stop at the first failure: name, then phone, then category. The name
     * needs at least four characters, so "Ann" (3) sets an error and focuses the field while
     * "Anna" (4) clears it. Phone errors are set by Validation on the layout passed in; a category
     * still at "0" only shows a toast.
     */
    public boolean isValidView() {
        if (Objects.requireNonNull(edtFullName.getText()).length() <= 3) {
            tlFullName.setError("Enter valid Full Name");
            edtFullName.requestFocus();
            return false;
        } else {
            tlFullName.setErrorEnabled(false);
        }

        if (!(validation.isPhoneNumberTILError(edtMobileNo, tlMobileNo))) {
            return false;
        }
        if (categoryId.equals("0")) {
            AppConstants.toastIconInfo(context, "Please select course.");
            return false;
        }

        return true;
    }


    /**
     * Requests the category list with an empty parameter map. When success is true, each element
     * of data becomes a CategorySelectionModel appended to categorySelectionModels. When success
     * is false nothing is added, but setCategories still runs, so the spinner shows only its
     * prompt. A missing key or malformed body throws JSONException, which skips setCategories and
     * shows a retry toast.
     */
    public void getCategories() {
        Map<String, String> params = new HashMap<>();
        WebRequest.WebServiceCall(context, "https://api.example/Webservice/categories", params, true, "", new Callback() {
            @Override
            public void run(Object result) {
                String response = result.toString();
                try {
                    JSONObject objRes = new JSONObject(response);
                    boolean res = objRes.getBoolean("success");
                    if (res) {
                        JSONArray dataArray = objRes.getJSONArray("data");
                        for (int i = 0; i < dataArray.length(); i++) {
                            // Each element is read as a string and parsed again, so every entry
                            // must be a JSON object; getString throws if category_id,
                            // category_name or price is absent.
                            JSONObject jsonObject = new JSONObject(dataArray.getString(i));
                            CategorySelectionModel categorySelectionModel = new CategorySelectionModel(jsonObject.getString("category_id"), jsonObject.getString("category_name"), jsonObject.getString("price"));
                            categorySelectionModel.setCategory_id(jsonObject.getString("category_id"));
                            categorySelectionModel.setCategory_name(jsonObject.getString("category_name"));
                            categorySelectionModel.setPrice(jsonObject.getString("price"));
                            categorySelectionModels.add(categorySelectionModel);
                        }
                    }

                    setCategories();
                } catch (JSONException e) {
                    e.printStackTrace();
                    AppConstants.showToast(context, "Something went wrong. Please try again.");
                }
            }
        });

    }

    /**
     * Wraps the plain adapter in NothingSelectedSpinnerAdapter with a title layout and sets the
     * listener that turns spinner positions into categoryId.
     */
    private void setCategories() {
        ArrayAdapter<CategorySelectionModel> itemsAdapter =
                new ArrayAdapter<CategorySelectionModel>(context, android.R.layout.simple_spinner_dropdown_item, categorySelectionModels);
        spinnerCategory.setPrompt("Select Category");
        spinnerCategory.setAdapter(new NothingSelectedSpinnerAdapter(itemsAdapter, R.layout.title_spinner_course, context));
        spinnerCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position 0 means no course and resets categoryId to "0". Position i maps to list
                // index i - 1, so position 2 selects the second category and stores its id.
                if (i > 0) {
                    CategorySelectionModel cat = categorySelectionModels.get(i - 1);
                    categoryId = cat.getCategory_id();
                } else {
                    categoryId = "0";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Posts first_name, device_id, mobileno and category_id, all as strings. The callback reads
     * success, then is_blocked_user, then can_login. Each getBoolean throws JSONException when its
     * key is missing, which lands in the catch and its retry toast.
     */
    private void sendLogin() {
        Map<String, String> params = new HashMap<>();
        params.put("first_name", edtFullName.getText().toString());
        params.put("device_id", AppConstants.getDeviceUUID(context));
        params.put("mobileno", edtMobileNo.getText().toString());
        params.put("category_id", String.valueOf(categoryId));


        WebRequest.WebServiceCall(context, "https://api.example/Webservice/login_new", params, true, "", new Callback() {
            @Override
            public void run(Object result) {
                String response = result.toString();
                AppConstants.showLog("res", response);
                try {
                    JSONObject objRes = new JSONObject(response);
                    boolean res = objRes.getBoolean("success");
                    if (res) {
                        boolean is_blocked_user = objRes.getBoolean("is_blocked_user");
                        if (is_blocked_user) {
                            AppConstants.toastIconError(context, "Err:201 Contact customer care.");
                        } else {
                            boolean canLogin = objRes.getBoolean("can_login");
                            // Only an allowed login stores the user id and mobile number, which
                            // later screens read back from MyPrefStuff.
                            if (canLogin) {
                                myPrefStuff.saveUserId(context, objRes.getString("user_id"));
                                myPrefStuff.saveMobileNumber(context, objRes.getString("mobile_no"));
                                boolean is_user_verified = objRes.getBoolean("is_user_verify");
                                // A verified user is marked logged in and goes straight to the
                                // dashboard. An unverified one goes to the OTP screen with the
                                // typed number and is not yet marked logged in.
                                if (is_user_verified) {
                                    myPrefStuff.saveIsLoggedInUser(context, true);
                                    Intent intent = new Intent(context, DashboardActivity.class);
                                    startActivity(intent);
                                } else {
                                    Intent intent = new Intent(context, FirebaseAuthOTPActivity.class);
                                    intent.putExtra("mobile", edtMobileNo.getText().toString());
                                    startActivity(intent);
                                }
                                // Both routes finish this screen, so back from the next screen
                                // does not return to the login form.
                                finish();
                                AppConstants.toastIconSuccess(context, "Login Successfully...");
                            } else {
                                // When login is refused, is_device chooses between the
                                // other-device message and the already-registered message.
                                boolean is_device = objRes.getBoolean("is_device");
                                if (is_device) {
                                    AppConstants.toastIconError(context, "Your mobile is registered in other device.");
                                } else {
                                    AppConstants.toastIconError(context, "Mobile Number is already registered cannot login.");
                                }
                            }
                        }
                    } else {
                        // A false success flag is reported without reading any other field.
                        AppConstants.showToast(context, "Server error");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    AppConstants.showToast(context, "Something went wrong. Please try again.");
                }
            }
        });
    }


    // custom bottom sheet dialog
    private void showBottomSheetDialog() {

        // Collapses the layout's own sheet if it is expanded, so it does not stay open under the
        // dialog.
        if (mBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            mBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }

        // Inflated with a null parent because the dialog supplies the container in setContentView
        // below.
        final View view = getLayoutInflater().inflate(R.layout.bottom_sheet_contact_us, null);

        TextView tvOne = view.findViewById(R.id.tvOne);
        TextView tvTwo = view.findViewById(R.id.tvTwo);
        TextView tvThree = view.findViewById(R.id.tvThree);
        TextView tvEmail = view.findViewById(R.id.tvEmail);

        tvOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppConstants.goToDialPad(context, "+910000000001");
            }
        });

        tvTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppConstants.goToDialPad(context, "+910000000002");
            }
        });

        tvThree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppConstants.goToDialPad(context, "+910000000003");
            }
        });
        tvEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppConstants.openEmailId(context, "support@mail.example");
            }
        });

        // A new dialog and a fresh inflation are made on each call. The dismiss listener is
        // attached after show and drops the field's reference when the dialog closes.
        mBottomSheetDialog = new BottomSheetDialog(context);
        mBottomSheetDialog.setContentView(view);
        Objects.requireNonNull(mBottomSheetDialog.getWindow()).addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        mBottomSheetDialog.show();
        mBottomSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mBottomSheetDialog = null;
            }
        });
    }
}
