/*
 * Renders a course summary from an intent extra: onCreate unpacks the serialized CourseVideoModel,
 * then fills the name, fee and image views once, with nothing refreshed later.
 */
package com.seldavo.activities;

import android.content.Context;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.seldavo.R;
import com.seldavo.model.CourseVideoModel;
import com.seldavo.utils.AppConstants;

/**
 * Shows the course carried by the "model" extra: name, image and fee.
 */
public class SubscriptionsActivity extends AppCompatActivity {

    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscriptions);
        context = this;

        // The cast relies on the sender putting a CourseVideoModel under "model".
        CourseVideoModel model = (CourseVideoModel) getIntent().getSerializableExtra("model");
        TextView tvCourseName = findViewById(R.id.tvCourseName);
        ImageView ivCourse = findViewById(R.id.ivCourse);
        TextView tvPrice = findViewById(R.id.tvPrice);

        tvCourseName.setText(model.getCategory_name());
        // Price arrives as text and is parsed to a double before formatting, so "1500" shows as
        // "Fee: ₹1,500.00".
        tvPrice.setText(String.format("Fee: %s", AppConstants.getIndianStyleAmount(Double.parseDouble(model.getPrice()))));
        // Glide loads the image asynchronously and shows the launcher icon until it arrives.
        Glide.with(context).load(model.getImage()).placeholder(R.mipmap.ic_launcher).into(ivCourse);
    }
}
