/*
 * Routes app launch: onCreate reads the saved login flag through MyPrefStuff and starts either the
 * dashboard or the login screen, then closes itself.
 */
package com.seldavo.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.seldavo.R;
import com.seldavo.utils.MyPrefStuff;

public class SplashScreenActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        // The logged-in flag decides the first screen: dashboard, else login.
        if (new MyPrefStuff().getIsLoggedInUser(this)) {
            startActivity(new Intent(this, DashboardActivity.class));
        } else {
            startActivity(new Intent(this, LoginActivity.class));
        }
        // Removing the splash from the back stack means Back on the next screen leaves the app
        // instead of returning here.
        finish();
    }
}
