package com.seldavo.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.seldavo.R;
import com.seldavo.utils.AppConstants;

/**
 * The rows of the login "Contact us" sheet as a screen: each number dials, the address mails.
 */
public class ContactUsActivity extends AppCompatActivity {

    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bottom_sheet_contact_us);
        context = this;

        TextView tvOne = findViewById(R.id.tvOne);
        TextView tvTwo = findViewById(R.id.tvTwo);
        TextView tvThree = findViewById(R.id.tvThree);
        TextView tvEmail = findViewById(R.id.tvEmail);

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
    }
}
