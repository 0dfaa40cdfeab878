/*
 * Keeps the login session in one private SharedPreferences file: each setter writes one key with
 * apply(), each getter reads it back, and clearSharedPreference empties the whole file. Every call
 * reopens the file through pref(context), so callers hold no state and any Context of the app
 * reads the same values. Unset keys read as an empty user id or false, so a fresh install counts
 * as logged out, unpaid and not downloading.
 */
package com.seldavo.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's session values, all in one preferences file that logout clears.
 */
public class MyPrefStuff {

    private static final String PREF_NAME = "seldavo_pref";

    private SharedPreferences pref(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public void saveUserId(Context context, String userId) {
        pref(context).edit().putString("user_id", userId).apply();
    }

    public String getUserId(Context context) {
        return pref(context).getString("user_id", "");
    }

    public void saveMobileNumber(Context context, String mobile) {
        pref(context).edit().putString("mobile_no", mobile).apply();
    }

    public void saveIsLoggedInUser(Context context, boolean isLoggedIn) {
        pref(context).edit().putBoolean("is_logged_in", isLoggedIn).apply();
    }

    public boolean getIsLoggedInUser(Context context) {
        return pref(context).getBoolean("is_logged_in", false);
    }

    public void saveIsPaidInUser(Context context, boolean isPaid) {
        pref(context).edit().putBoolean("is_paid", isPaid).apply();
    }

    public boolean getIsPaidInUser(Context context) {
        return pref(context).getBoolean("is_paid", false);
    }

    public void setIsDownloadInProgress(Context context, boolean inProgress) {
        pref(context).edit().putBoolean("is_download_in_progress", inProgress).apply();
    }

    public boolean getIsDownloadInProgress(Context context) {
        return pref(context).getBoolean("is_download_in_progress", false);
    }

    /**
     * Removes every key, so all getters fall back to their defaults afterwards.
     */
    public void clearSharedPreference(Context context) {
        pref(context).edit().clear().apply();
    }
}
