/*
 * Lists the available test categories. On creation it binds an empty list to a
 * TestCategoryAdapter, then requests the test list for the stored user id and fills that same list
 * from the response. Because the list object is shared with the adapter, new rows show only after
 * notifyDataSetChanged. Tapping a category opens QuestionCountActivity with the chosen model as
 * the "category" extra.
 */
package com.seldavo.test;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.seldavo.R;
import com.seldavo.utils.AppConstants;
import com.seldavo.utils.Callback;
import com.seldavo.utils.MyPrefStuff;
import com.seldavo.utils.WebRequest;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TestMainActivity extends AppCompatActivity implements TestCategoryListener {

    /**
     * Owned here and read by the adapter; the shown code appends to it but never clears it.
     */
    List<TestCategoryModel> list = new ArrayList<>();
    private RecyclerView rv_category;
    private TestCategoryAdapter adapter;
    private MyPrefStuff myPrefStuff ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_test);

        myPrefStuff = new MyPrefStuff() ;

        setSupportActionBar(findViewById(R.id.toolBar));

        if (getSupportActionBar()!=null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        rv_category = findViewById(R.id.rv_category);

        rv_category.setLayoutManager(new LinearLayoutManager(this));
        adapter = new TestCategoryAdapter(this, list, this);
        rv_category.setAdapter(adapter);

        // The adapter is attached before the request, so the screen shows an empty list until the
        // response arrives.
        getTests();

    }

    private void getTests() {
        Map<String,String> map = new HashMap<>() ;

        map.put("user_id",myPrefStuff.getUserId(this));

        WebRequest.WebServiceCall(this, "https://api.example/Webservice/test_list", map, true, "", new Callback() {
            @Override
            public void run(Object resultObject) {
                Log.e("REQ",resultObject.toString());

                JSONObject data ;
                try {
                    data = new JSONObject(resultObject.toString());
                    // Categories are expected in a top-level "data" array; a missing key or a
                    // different type throws JSONException and shows the toast.
                    JSONArray arr = data.getJSONArray("data");
                    for(int i = 0 ; i < arr.length() ; i++){
                        // Each element becomes a TestCategoryModel through Gson, and fields
                        // missing from the JSON keep their default values.
                        list.add(new Gson().fromJson(arr.getJSONObject(i).toString(),TestCategoryModel.class));
                    }

                    adapter.notifyDataSetChanged();



                } catch (JSONException e) {
                    e.printStackTrace();
                    AppConstants.showToast(TestMainActivity.this, "Something went wrong. Please try again.");
                }
            }
        });

    }


    @Override
    public void onTestClick(int position, TestCategoryModel beanList) {
        // The whole model is passed as a Serializable extra, which QuestionCountActivity reads
        // back with getSerializableExtra.
        startActivity(new Intent(this,QuestionCountActivity.class).putExtra("category",beanList));
    }


    // method to perform action when any item of menu is selected.
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // check the id of selected item
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
