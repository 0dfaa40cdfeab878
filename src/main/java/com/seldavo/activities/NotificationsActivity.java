/*
 * Lists the signed-in user's notifications and opens one in NotificationViewActivity when it is
 * tapped. onCreate sets up the RecyclerView with an empty adapter. getNotifications then posts the
 * stored user id and, in its callback, fills list and hands it to the adapter. A tapped item is
 * passed on as Intent extras with isFromList set, so back from the detail screen returns here.
 */
package com.seldavo.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.seldavo.R;
import com.seldavo.adapters.NotificationListAdapter;
import com.seldavo.model.NotificationListModel;
import com.seldavo.utils.AppConstants;
import com.seldavo.utils.Callback;
import com.seldavo.utils.MyPrefStuff;
import com.seldavo.utils.WebRequest;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import android.content.pm.ActivityInfo;
import android.view.WindowManager;

public class NotificationsActivity extends AppCompatActivity {

    ImageView ivBackButton;
    TextView lblToolbarName;
    private MyPrefStuff myPrefStuff;
    private RecyclerView rv_notification;
    private NotificationListAdapter adapter;
    /**
     * Filled only by the getNotifications callback; entries are appended and never cleared.
     */
    private ArrayList<NotificationListModel> list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Window features must be requested before setContentView; requesting one afterwards
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_notification);

        myPrefStuff = new MyPrefStuff();
        rv_notification = findViewById(R.id.rv_notification);
        rv_notification.setLayoutManager(new LinearLayoutManager(this));
        // The adapter starts empty; items arrive only after the web call returns.
        adapter = new NotificationListAdapter(this);
        rv_notification.setAdapter(adapter);

        ivBackButton = findViewById(R.id.ivBackButton);
        lblToolbarName = findViewById(R.id.lblToolbarName);
        ivBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        adapter.setOnItemClickListener(new NotificationListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, NotificationListModel obj, int pos) {

                Intent intent = new Intent(NotificationsActivity.this, NotificationViewActivity.class);
                intent.putExtra("title", obj.getTitle());
                intent.putExtra("message", obj.getMessage());
                intent.putExtra("is_image", obj.isIs_image());
                intent.putExtra("imageUrl", obj.getImage_url());
                // With isFromList true, back on the detail screen returns here instead of
                // restarting at the splash screen.
                intent.putExtra("isFromList", true);
                startActivity(intent);
            }
        });
        getNotifications();
    }

    /**
     * Sends the user_id read from MyPrefStuff, which the login flow saved. The success flag is not
     * read. A body without a data array throws JSONException, and the list stays as it was with
     * only a stack trace printed.
     */
    private void getNotifications() {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", myPrefStuff.getUserId(NotificationsActivity.this));
        WebRequest.WebServiceCall(NotificationsActivity.this, "https://api.example/Webservice/get_notification", params, true, "", new Callback() {
            @Override
            public void run(final Object result) {
                String res = result.toString();
                AppConstants.showLog("res", res);
                try {
                    JSONObject objRes = new JSONObject(res);
                    JSONArray dataArray = objRes.getJSONArray("data");
                    for (int i = 0; i < dataArray.length(); i++) {
                        JSONObject obj = dataArray.getJSONObject(i);
                        // Gson maps each object onto NotificationListModel by field name, so a key
                        // missing from the JSON leaves that field unset.
                        NotificationListModel obj_not = new Gson().fromJson(obj.toString(), NotificationListModel.class);
                        list.add(obj_not);
                    }
                    adapter.setItems(list);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }
}
