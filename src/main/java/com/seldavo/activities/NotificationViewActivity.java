/*
 * Shows one notification passed in the launching Intent: a title, a message and, when is_image is
 * true, a picture loaded from imageUrl. isFromList decides where back goes. When the screen was
 * opened from the list it is a normal back. Otherwise it starts the splash screen and finishes, so
 * a user who arrives some other way lands at the app's start. The back icon and the action bar
 * home item both follow that rule.
 */
package com.seldavo.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.seldavo.R;
import com.seldavo.utils.MyPrefStuff;

import java.util.Objects;

import android.content.pm.ActivityInfo;
import android.view.WindowManager;

public class NotificationViewActivity extends AppCompatActivity {

    Context context;
    MyPrefStuff myPrefStuff;
    TextView lblToolbarName, tvTitle, tvMessage;
    ImageView ivBackButton, ivNotiImage;
    String title, message, imageUrl;
    /**
     * Read once from the Intent in onCreate; both default to false when the extra is absent.
     */
    boolean is_image, isFromList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_notification_view);

        context = this;
        myPrefStuff = new MyPrefStuff();

        ivBackButton = findViewById(R.id.ivBackButton);
        lblToolbarName = findViewById(R.id.lblToolbarName);
        lblToolbarName.setText("Notification");


        ivBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same rule as the home item in onOptionsItemSelected, but this restart of the
                // splash screen carries no Intent flags.
                if (isFromList) {
                    onBackPressed();
                } else {
                    Intent intent = new Intent(context, SplashScreenActivity.class);
                    startActivity(intent);
                    finish();
                }

            }
        });

        ivNotiImage = findViewById(R.id.ivNotiImage);
        tvTitle = findViewById(R.id.tvTitle);
        tvMessage = findViewById(R.id.tvMessage);

        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        message = intent.getStringExtra("message");
        is_image = intent.getBooleanExtra("is_image", false);
        isFromList = intent.getBooleanExtra("isFromList", false);
        imageUrl = intent.getStringExtra("imageUrl");

        tvTitle.setText(title);
        tvMessage.setText(message);

        // When is_image is false the view is GONE, so it takes no space, and imageUrl is never
        // loaded.
        if (is_image) {
            ivNotiImage.setVisibility(View.VISIBLE);
            loadImageFromUrl(imageUrl, ivNotiImage);
        } else {
            ivNotiImage.setVisibility(View.GONE);
        }


    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        Objects.requireNonNull(getSupportActionBar()).setTitle("Notification");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //respond to menu item selection
        if (item.getItemId() == android.R.id.home) {
            if (isFromList) {
                onBackPressed();
            } else {
                Intent intent = new Intent(context, SplashScreenActivity.class);
                // FLAG_ACTIVITY_CLEAR_TOP brings an existing splash instance in the task to the
                // top and closes the activities above it, instead of stacking a new one.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        }
        // The home item is handled above, but the super call still runs, so its return value is
        // what the menu system sees.
        return super.onOptionsItemSelected(item);
    }


    /**
     * Loads url into imageView with a half-size thumbnail shown first and a cross-fade. Results
     * are cached on disk in all forms but kept out of the memory cache. On failure the listener
     * puts the launcher icon in the view. Both callbacks return false, which leaves Glide's own
     * handling in place.
     */
    private void loadImageFromUrl(String url, final ImageView imageView) {
        final RequestOptions options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .skipMemoryCache(true);
        Glide.with(context)
                .load(url)
                .thumbnail(0.5f)
                .transition(new DrawableTransitionOptions().crossFade())
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        imageView.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.mipmap.ic_launcher, getTheme()));
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                })
                .apply(options)
                .into(imageView);
    }
}
