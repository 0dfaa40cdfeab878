/*
 * Shows the home screen. On creation it wires a bottom navigation bar and two horizontal lists,
 * then posts the stored user id to the dashboard web service. The callback parses the JSON reply
 * and stores the paid flag in preferences, which shows or hides the test tab. It then fills the
 * demo list and the full-course list, each with its own adapter and layout manager. Tapping a demo
 * opens the player with its video link, and tapping a course opens its sub-categories or the
 * subscription screen. A reply without a valid user sends the user to login and closes this
 * screen.
 */
package com.seldavo.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.seldavo.R;
import com.seldavo.adapters.CategoryAdapter;
import com.seldavo.adapters.CourseVideoAdapter;
import com.seldavo.adapters.DemoVideoAdapter;
import com.seldavo.model.CategoryModel;
import com.seldavo.model.CourseVideoModel;
import com.seldavo.model.DemoVideoModel;
import com.seldavo.test.TestMainActivity;
import com.seldavo.utils.AppConstants;
import com.seldavo.utils.Callback;
import com.seldavo.utils.MyPrefStuff;
import com.seldavo.utils.WebRequest;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields are filled in onCreate and in the web callback. The three model lists are recreated on
 * each getDashboard call, so they hold only the latest reply.
 */
public class DashboardActivity extends AppCompatActivity {
    Context context;
    MyPrefStuff myPrefStuff;
    TextView tvViewAllDemo, tvViewAllDemoFullCourse;
    BottomNavigationView navigation;
    RecyclerView recyclerDemoList,recyclerFullCourse;
    RecyclerView.LayoutManager layoutManager,layoutManager2;
    DemoVideoAdapter demoVideoAdapter;
    CourseVideoAdapter courseVideoAdapter;
    ArrayList<CategoryModel> categoryModels;
    ArrayList<DemoVideoModel> demoVideoModels;
    ArrayList<CourseVideoModel> courseVideoModels;
    CategoryAdapter adapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_dashboard);
        // FLAG_SECURE keeps this window out of screenshots and off non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);

        context = this;
        myPrefStuff = new MyPrefStuff();

        tvViewAllDemo = findViewById(R.id.tvViewAllDemo);
        tvViewAllDemoFullCourse = findViewById(R.id.tvViewAllDemoFullCourse);
        recyclerDemoList = findViewById(R.id.recyclerDemoList);
        recyclerFullCourse = findViewById(R.id.recyclerFullCourse);
        navigation = findViewById(R.id.navigation);

        // Dashboard does nothing because this screen is already shown. Test opens on top and keeps
        // this activity in the back stack. Profile finishes this activity, so pressing back from
        // profile does not return here.
        navigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.nav_dashboard:
                        break;
                    case R.id.nav_test:
                        Intent intent1= new Intent(context, TestMainActivity.class);
                        startActivity(intent1);
                        break;
                    case R.id.nav_profile:

                        Intent intent2 = new Intent(context, ProfileActivity.class);
                        startActivity(intent2);
                        finish();
                        break;

                }
                // Returning true for every item, including ids not listed, lets the bar mark the
                // tapped item as selected.
                return true;
            }
        });
        // Each list gets its own manager, since a LinearLayoutManager can serve only one
        // RecyclerView at a time.
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        recyclerDemoList.setLayoutManager(layoutManager);

        layoutManager2 = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        recyclerFullCourse.setLayoutManager(layoutManager2);
        // The request starts only after the views and managers exist, because the callback uses
        // them.
        getDashboard();
    }

    private void getDashboard() {
        Map<String, String> data = new HashMap<>();
        // The user id comes from preferences, and the reply decides whether that user is still
        // accepted.
        data.put("user_id", myPrefStuff.getUserId(context));
        categoryModels = new ArrayList<>();
        demoVideoModels = new ArrayList<>();
        courseVideoModels = new ArrayList<>();
        // The reply arrives in the Callback as an object, and its string form is parsed as JSON.
        WebRequest.WebServiceCall(context, "https://backend.example/Webservice/dashboard", data, true, "", new Callback() {
            @Override
            public void run(Object result) {
                String res = result.toString();
                AppConstants.showLog("res", res);
                try {
                    JSONObject jsonObject = new JSONObject(res);
                    if (jsonObject.getBoolean("success")) {
                        // payment_info is read as a string and parsed again into its own object.
                        // The paid flag is saved first and the tab visibility is then read back
                        // from preferences, so the test tab follows the stored value; for example,
                        // is_paid false hides it.
                        JSONObject paymentInfo = new JSONObject(jsonObject.getString("payment_info"));
                        myPrefStuff.saveIsPaidInUser(context, paymentInfo.getBoolean("is_paid"));
                        navigation.getMenu().findItem(R.id.nav_test).setVisible(myPrefStuff.getIsPaidInUser(context));
                        // When is_user_available is false the stored login is not accepted. The
                        // user is told, login opens and this screen finishes, and neither list is
                        // filled.
                        if (jsonObject.getBoolean("is_user_available")) {

                            // Each element must be an object with all six keys. A missing key
                            // throws JSONException, which stops parsing at that element.
                            JSONArray jsonArrayDemo = new JSONArray(jsonObject.getString("demo_video"));
                            for (int i = 0; i < jsonArrayDemo.length(); i++) {
                                DemoVideoModel demoVideoModel = new DemoVideoModel();

                                JSONObject obj = (JSONObject) jsonArrayDemo.get(i);
                                demoVideoModel.setVideo_id(obj.getString("video_id"));
                                demoVideoModel.setCategory_name(obj.getString("category_name"));
                                demoVideoModel.setVideo_title(obj.getString("video_title"));
                                demoVideoModel.setVideo_description(obj.getString("video_description"));
                                demoVideoModel.setVideo(obj.getString("video"));
                                demoVideoModel.setImage(obj.getString("image"));
                                demoVideoModels.add(demoVideoModel);
                            }

                            // With an empty array no adapter is set, so the list keeps whatever it
                            // showed before. Otherwise any old adapter is detached and a fresh one
                            // is built from the new list.
                            if (jsonArrayDemo.length() > 0) {
                                if (recyclerDemoList.getAdapter() != null) {
                                    recyclerDemoList.setAdapter(null);
                                }
                                demoVideoAdapter = new DemoVideoAdapter(context);
                                demoVideoAdapter.setItems(demoVideoModels);
                                recyclerDemoList.setLayoutManager(layoutManager);
                                recyclerDemoList.setAdapter(demoVideoAdapter);
                                // A tap on a demo passes only the model's video link to the
                                // player.
                                demoVideoAdapter.setOnItemClickListener(new DemoVideoAdapter.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(View v, DemoVideoModel obj, int pos) {
                                        Intent intent = new Intent(context, PlayVideoFromLocalUrlActivity.class);
                                        intent.putExtra("video_link", obj.getVideo());
                                        startActivity(intent);
                                    }
                                });
                            }

                            // full_video is parsed the same way, but each element also needs price
                            // and the boolean is_subscription.
                            JSONArray jsonArrayFullCourse= new JSONArray(jsonObject.getString("full_video"));
                            for (int i = 0; i < jsonArrayFullCourse.length(); i++) {
                                CourseVideoModel courseVideoModel = new CourseVideoModel();

                                JSONObject obj = (JSONObject) jsonArrayFullCourse.get(i);
                                courseVideoModel.setVideo_id(obj.getString("video_id"));
                                courseVideoModel.setCategory_name(obj.getString("category_name"));
                                courseVideoModel.setVideo_title(obj.getString("video_title"));
                                courseVideoModel.setVideo_description(obj.getString("video_description"));
                                courseVideoModel.setVideo(obj.getString("video"));
                                courseVideoModel.setImage(obj.getString("image"));
                                courseVideoModel.setPrice(obj.getString("price"));
                                courseVideoModel.setIs_subscription(obj.getBoolean("is_subscription"));
                                courseVideoModels.add(courseVideoModel);
                            }

                            if (jsonArrayFullCourse.length() > 0) {
                                if (recyclerFullCourse.getAdapter() != null) {
                                    recyclerFullCourse.setAdapter(null);
                                }
                                courseVideoAdapter = new CourseVideoAdapter(context);
                                courseVideoAdapter.setItems(courseVideoModels);
                                recyclerFullCourse.setLayoutManager(layoutManager2);
                                recyclerFullCourse.setAdapter(courseVideoAdapter);
                                // is_subscription decides where a tap goes. For example, true
                                // opens the sub-category list with video_id sent as course_id and
                                // category_name as course_name, while false hands the whole model
                                // to the subscription screen.
                                courseVideoAdapter.setOnItemClickListener(new CourseVideoAdapter.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(View v, CourseVideoModel obj, int pos) {
                                        if (obj.isIs_subscription()) {
                                            Intent intent = new Intent(context, SubCategoryListActivity.class);
                                            intent.putExtra("course_id", obj.getVideo_id());
                                            intent.putExtra("course_name", obj.getCategory_name());
                                            startActivity(intent);
                                        } else {
                                            Intent intent = new Intent(context, SubscriptionsActivity.class);
                                            intent.putExtra("model", obj);
                                            startActivity(intent);
                                        }
                                    }
                                });
                            }
                        } else {
                            AppConstants.toastIconInfo(context, "Please verify login.");
                            Intent intent = new Intent(context, LoginActivity.class);
                            startActivity(intent);
                            finish();
                        }

                    } else {
                        // When success is false only a toast is shown; preferences, tab visibility
                        // and the lists are left as they were.
                        AppConstants.showToast(context, "Authentication Problem");
                    }


                } catch (JSONException e) {
                    // A parse failure shows a toast. A list that was already attached before the
                    // failure stays on screen.
                    e.printStackTrace();
                    AppConstants.showToast(context, "Something went wrong. Please try again.");
                }

            }
        });
    }
}
