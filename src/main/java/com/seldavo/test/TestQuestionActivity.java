/*
 * Pages through the questions of one test. It reads the category and a starting index from its
 * intent, fetches that test's questions for the stored user, and shows one question per page in a
 * ViewPager2. Each page's back, next and solution buttons call the OnQuestionListener defined
 * here, which moves the pager or opens a SolutionDialog for the current question. The initial load
 * and every page change refresh a menu item showing the current number over the total. That item
 * is looked up in onPrepareOptionsMenu.
 */
package com.seldavo.test;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager2.widget.ViewPager2;

import com.seldavo.R;
import com.seldavo.utils.AppConstants;
import com.seldavo.utils.Callback;
import com.seldavo.utils.MyPrefStuff;
import com.seldavo.utils.WebRequest;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TestQuestionActivity extends AppCompatActivity {

    /**
     * Shared with TestQuestionAdapter and filled only by getTests.
     */
    private final ArrayList<TestQuestionModel> list = new ArrayList<>();
    private TestQuestionAdapter adapter;
    private TestCategoryModel categoryModel;
    private MenuItem totalQues;
    private ViewPager2 viewPager;
    /**
     * Zero-based question to open first, from the "pos" extra; 0 when absent.
     */
    private int pos;
    private MyPrefStuff myPrefStuff;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_question);

        myPrefStuff = new MyPrefStuff();

        setSupportActionBar(findViewById(R.id.toolBar));

        categoryModel = (TestCategoryModel) getIntent().getSerializableExtra("category");
        pos = getIntent().getIntExtra("pos", 0);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(categoryModel.getName());
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        viewPager = findViewById(R.id.viewPager);


        adapter = new TestQuestionAdapter(this, list, new OnQuestionListener() {
            @Override
            public void onPrevious() {
                // Stays put when the first page is already showing.
                if (viewPager.getCurrentItem() != 0)
                    viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
            }

            @Override
            public void onNext() {
                if (viewPager.getCurrentItem() < list.size())
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);

            }

            @Override
            public void onSolution() {

                SolutionDialog dialog = new SolutionDialog();
                // Uses the solution of the page in view when the button is tapped.
                dialog.setSolution(list.get(viewPager.getCurrentItem()).getSolution());
                // The "solution" tag lets the fragment manager find the sheet by name.
                dialog.show(getSupportFragmentManager(), "solution");
            }
        });

        viewPager.setAdapter(adapter);
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                // Pager positions are zero-based, so position 4 displays as question 5.
                setTotal(position+ 1, list.size());
                super.onPageSelected(position);
            }
        });

        getTests();

    }

    private void getTests() {
        Map<String, String> map = new HashMap<>();

        map.put("user_id", myPrefStuff.getUserId(this));
        // The test id comes from the category chosen two screens back.
        map.put("test_id", categoryModel.id);

        WebRequest.WebServiceCall(this, "https://api.example/Webservice/test_question_list", map, true, "", new Callback() {
            @Override
            public void run(Object resultObject) {
                Log.e("REQ", resultObject.toString());

                JSONObject data;
                try {
                    data = new JSONObject(resultObject.toString());
                    // Questions sit under data.questions; if either level is missing,
                    // JSONException is thrown and the toast is shown instead.
                    JSONArray arr = data.getJSONObject("data").getJSONArray("questions");
                    for (int i = 0; i < arr.length(); i++) {
                        list.add(new Gson().fromJson(arr.getJSONObject(i).toString(), TestQuestionModel.class));
                    }

                    setTotal(1, list.size());

                    adapter.notifyDataSetChanged();

                    // Posting puts the jump to pos on the pager's message queue, so it runs after
                    // the current callback has returned and the data change has been dispatched.
                    // Opening from grid cell "4" lands on index 3.
                    viewPager.post(new Runnable() {
                        @Override
                        public void run() {
                            Log.e("PS",String.valueOf(pos));
                            viewPager.setCurrentItem(pos);
                        }
                    });


                } catch (JSONException e) {
                    e.printStackTrace();
                    AppConstants.showToast(TestQuestionActivity.this, "Something went wrong. Please try again.");
                }
            }
        });

    }

    /**
     * The number shown comes from viewPager.getCurrentItem() rather than from pos. With the
     * current index at 2 and a count of 10, the title becomes "3/10", and the whole string is then
     * enlarged 1.5 times through a RelativeSizeSpan.
     */
    public void setTotal(int pos, int count) {

        // Needs totalQues, which is assigned in onPrepareOptionsMenu.
        totalQues.setTitle(String.format(Locale.ENGLISH, "%d/%d", (viewPager.getCurrentItem() + 1), count));

        SpannableString ss1 = new SpannableString(totalQues.getTitle().toString());
        ss1.setSpan(new RelativeSizeSpan(1.5f), 0, ss1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        totalQues.setTitle(ss1);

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

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.total_question_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Keeps the counter item so that setTotal can rewrite its title.
        totalQues = menu.findItem(R.id.opt_total);

        return super.onPrepareOptionsMenu(menu);
    }

}
