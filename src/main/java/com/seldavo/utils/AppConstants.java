/*
 * Gathers static helpers for logging, toasts, a per-install device id, rupee formatting and
 * hand-offs to the dialer and mail apps. No helper keeps state in memory; the device id lives in
 * its own SharedPreferences file.
 */
package com.seldavo.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import java.util.Locale;
import java.util.UUID;

public class AppConstants {

    // Kept apart from MyPrefStuff's file, so that clearing it at logout keeps the device id.
    private static final String DEVICE_PREF = "seldavo_device";

    public static void showLog(String tag, String msg) {
        // String.valueOf makes a null message log as "null".
        Log.d(tag, String.valueOf(msg));
    }

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * The three icon variants all show the same plain short toast.
     */
    public static void toastIconSuccess(Context context, String msg) {
        showToast(context, msg);
    }

    public static void toastIconError(Context context, String msg) {
        showToast(context, msg);
    }

    public static void toastIconInfo(Context context, String msg) {
        showToast(context, msg);
    }

    /**
     * A random id made on first use and kept for the install.
     */
    public static String getDeviceUUID(Context context) {
        SharedPreferences pref = context.getSharedPreferences(DEVICE_PREF, Context.MODE_PRIVATE);
        String id = pref.getString("device_uuid", null);
        // Only the first call writes; apply saves in the background and later calls read the
        // stored value.
        if (id == null) {
            id = UUID.randomUUID().toString();
            pref.edit().putString("device_uuid", id).apply();
        }
        return id;
    }

    /**
     * Rupees with Indian digit grouping, e.g. 150000 gives "₹1,50,000.00".
     */
    public static String getIndianStyleAmount(double amount) {
        String text = String.format(Locale.ENGLISH, "%.2f", amount);
        // For 1234567.891, text is "1234567.89" and whole is "1234567"; out starts as "567".
        String whole = text.substring(0, text.length() - 3);
        String out = whole.length() > 3 ? whole.substring(whole.length() - 3) : whole;
        // Walks back two digits at a time: i=4 adds "34" and i=2 adds "12", giving "12,34,567";
        // Math.max covers a single leftover digit, as in "1,500".
        for (int i = whole.length() - 3; i > 0; i -= 2) {
            out = whole.substring(Math.max(0, i - 2), i) + "," + out;
        }
        // Appends the decimals kept from text, so the example ends as "₹12,34,567.89".
        return "\u20B9" + out + text.substring(text.length() - 3);
    }

    public static void goToDialPad(Context context, String number) {
        // If no app handles ACTION_DIAL, startActivity throws.
        context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
    }

    public static void openEmailId(Context context, String email) {
        context.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email)));
    }

    /**
     * The app's private files folder, used by the PRDownloader paths.
     */
    public static String getRootDirPath(Context context) {
        // Internal storage, removed with the app and needing no storage permission.
        return context.getApplicationContext().getFilesDir().getAbsolutePath();
    }
}
