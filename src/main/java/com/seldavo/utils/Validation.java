package com.seldavo.utils;

import android.content.Context;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;

public class Validation {

    private final Context context;

    public Validation(Context context) {
        this.context = context;
    }

    /**
     * True for exactly 10 digits (trimmed), which clears the layout's error; otherwise the layout
     * shows an error and the result is false.
     */
    public boolean isPhoneNumberTILError(EditText editText, TextInputLayout layout) {
        if (editText.getText().toString().trim().matches("\\d{10}")) {
            layout.setErrorEnabled(false);
            return true;
        }
        layout.setError("Enter valid mobile number");
        editText.requestFocus();
        return false;
    }
}
