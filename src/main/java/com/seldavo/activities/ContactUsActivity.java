/*
 * Reuses the contact sheet layout as a full screen and wires its four rows to AppConstants helpers
 * that hand off to the dialer or a mail app.
 */
package com.seldavo.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.seldavo.R;
import com.seldavo.utils.AppConstants;

/**
 * The rows of the login "Contact us" sheet as a screen: each number dials, the address mails.
 */
public class ContactUsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bottom_sheet_contact_us);
        // ACTION_DIAL only fills in the number, so the user still presses call and the app needs
        // no call permission.
        findViewById(R.id.tvOne).setOnClickListener(v -> AppConstants.goToDialPad(this, "+910000000001"));
        findViewById(R.id.tvTwo).setOnClickListener(v -> AppConstants.goToDialPad(this, "+910000000002"));
        findViewById(R.id.tvThree).setOnClickListener(v -> AppConstants.goToDialPad(this, "+910000000003"));
        // ACTION_SENDTO with a mailto URI opens a mail app addressed to this one recipient.
        findViewById(R.id.tvEmail).setOnClickListener(v -> AppConstants.openEmailId(this, "support@mail.example"));
    }
}
