/*
 * Lists the sub-categories of one course. onCreate requires a non-empty course_id extra and sends
 * it as video_id to the sub-category endpoint. The rows are built from the reply in the request
 * callback. Clicking a row opens the full video list, passing that row's subcategory id under the
 * same course_id extra key.
 */
package com.seldavo.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.seldavo.R;
import com.seldavo.adapters.SubCategoryListAdapter;
import com.seldavo.model.SubCategoryListModel;
import com.seldavo.utils.AppConstants;
import com.seldavo.utils.Callback;
import com.seldavo.utils.MyPrefStuff;
import com.seldavo.utils.WebRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubCategoryListActivity extends AppCompatActivity {
    ImageView ivBackButton;
    RecyclerView recyclerSubCatList;
    TextView lblToolbarName;
    ArrayList<SubCategoryListModel> models;
    Context context;
    MyPrefStuff myPrefStuff;
    RecyclerView.LayoutManager layoutManager;
    SubCategoryListAdapter adapter;
    /**
     * Holds the course_id extra taken from the intent, which the request then sends as video_id.
     */
    String video_id = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_sub_category_list);

        ivBackButton = findViewById(R.id.ivBackButton);
        lblToolbarName = findViewById(R.id.lblToolbarName);
        ivBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        context = SubCategoryListActivity.this;
        myPrefStuff = new MyPrefStuff();

        video_id = getIntent().getStringExtra("course_id");
        // A missing or empty id closes the screen and returns before the list is set up or any
        // request is made.
        if (video_id == null || video_id.equals("")) {
            finish();
            return;
        }
        recyclerSubCatList = findViewById(R.id.recyclerSubCatList);
        layoutManager = new LinearLayoutManager(context,
                LinearLayoutManager.VERTICAL, false);
        recyclerSubCatList.setLayoutManager(layoutManager);
        getSubCatList();
    }

    /**
     * Installs the toolbar as the action bar, titled "Course" and showing an up arrow. Taps on the
     * arrow reach onOptionsItemSelected as android.R.id.home.
     */
    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setTitle("Course");

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item closes the screen but is still passed on to the superclass, whose result
        // is returned.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Each call starts from a new, empty models list and fills it from the reply's data array. An
     * adapter is built only when the array has items, so an empty array with is_list true leaves
     * the list blank and shows no message. When is_list is false, an info toast is shown. A
     * JSONException on any row stops parsing and shows the retry toast.
     */
    private void getSubCatList() {
        Map<String, String> map = new HashMap<>();
        map.put("user_id", myPrefStuff.getUserId(context));
        map.put("video_id", video_id);
        models = new ArrayList<>();
        WebRequest.WebServiceCall(context, "https://service.example/Webservice/sub_categories", map, true, "", new Callback() {
            @Override
            public void run(Object response) {
                String json = response.toString();
                AppConstants.showLog("res", json);
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    if (jsonObject.getBoolean("success")) {
                        if (jsonObject.getBoolean("is_list")) {
                            // The "data" field holds a JSON array encoded as a string, so it is
                            // parsed again here.
                            JSONArray jsonArray = new JSONArray(jsonObject.getString("data"));
                            for (int i = 0; i < jsonArray.length(); i++) {
                                SubCategoryListModel model = new SubCategoryListModel();
                                JSONObject object = (JSONObject) jsonArray.get(i);
                                model.setSubcategory_id(object.getString("subcategory_id"));
                                model.setSubcategory_name(object.getString("subcategory_name"));
                                models.add(model);
                            }
                            if (jsonArray.length() > 0) {
                                // Any previous adapter is detached before the new one is attached,
                                // so a repeated call replaces the rows instead of adding to them.
                                if (recyclerSubCatList.getAdapter() != null) {
                                    recyclerSubCatList.setAdapter(null);
                                }
                                adapter = new SubCategoryListAdapter(context);
                                adapter.setItems(models);
                                recyclerSubCatList.setLayoutManager(layoutManager);
                                recyclerSubCatList.setAdapter(adapter);
                                adapter.setOnItemClickListener(new SubCategoryListAdapter.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(View view, SubCategoryListModel obj, int position) {
                                        Intent intent = new Intent(context, FullCourseVideoListActivity.class);
                                        // The clicked row's subcategory id is passed on under the
                                        // course_id key.
                                        intent.putExtra("course_id", obj.getSubcategory_id());
                                        startActivity(intent);
                                    }
                                });
                            }
                        } else {
                            AppConstants.toastIconInfo(context, "No List Available");
                        }
                    } else {
                        AppConstants.showToast(context, "Authentication Problem");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    AppConstants.showToast(context, "Something went wrong. Please try again.");
                }
            }
        });
    }
}
