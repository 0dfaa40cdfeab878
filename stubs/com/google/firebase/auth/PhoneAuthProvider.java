// Stand-in for the phone sign-in service (not served): makes a random 6-digit code per verification, logs it (tag "SMS") as the SMS would carry it, and reports onCodeSent on the main thread.
package com.google.firebase.auth;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.firebase.FirebaseException;

import java.util.UUID;

/**
 * Unlike Firebase, which sends a real SMS and can call onVerificationCompleted, this stub only
 * logs the code, never completes on its own, and checks the number by a local pattern.
 */
public final class PhoneAuthProvider {
    private PhoneAuthProvider() {
    }

    public static void verifyPhoneNumber(PhoneAuthOptions options) {
        Handler main = new Handler(Looper.getMainLooper());
        String phone = options.phoneNumber;
        OnVerificationStateChangedCallbacks callbacks = options.callbacks;
        Activity activity = options.activity;
        if (phone == null || !phone.matches("\\+[0-9]{8,15}")) {
            FirebaseException e = new FirebaseAuthInvalidCredentialsException(
                    "The format of the phone number provided is incorrect: " + phone);
            main.post(() -> {
                if (activity == null || !activity.isDestroyed()) callbacks.onVerificationFailed(e);
            });
            return;
        }
        String verificationId = UUID.randomUUID().toString();
        String code = options.auth.newCode(verificationId, phone);
        Log.i("SMS", code + " is your verification code for " + phone);
        ForceResendingToken token = new ForceResendingToken();
        main.post(() -> {
            if (activity == null || !activity.isDestroyed()) callbacks.onCodeSent(verificationId, token);
        });
    }

    public static PhoneAuthCredential getCredential(String verificationId, String smsCode) {
        return new PhoneAuthCredential(verificationId, smsCode);
    }

    public abstract static class OnVerificationStateChangedCallbacks {
        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException e);

        public void onCodeSent(String verificationId, ForceResendingToken token) {
        }
    }

    public static class ForceResendingToken {
        ForceResendingToken() {
        }
    }
}
