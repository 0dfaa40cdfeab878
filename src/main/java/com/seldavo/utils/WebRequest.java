/*
 * Sends form POSTs through one lazily created Volley queue with no cache and a single attempt,
 * either URL-encoded (WebServiceCall) or multipart (WebServiceCallPostFormDataMultipart2). Each
 * call may show a blocking progress dialog, redirects the URL to the server named by the
 * seldavo.server property, and enqueues the request. On success the dialog is dismissed and the
 * Callback gets the body text; on failure the dialog is dismissed and a toast is shown instead.
 * Both paths decode replies with VolleyMultipartRequest.parseText.
 */
package com.seldavo.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.android.volley.toolbox.StringRequest;

import java.util.Map;

/**
 * Volley POST calls with one request queue for the app. The response body goes to the Callback;
 * a failed call shows a toast and does not call it.
 */
public class WebRequest {

    /**
     * Shared by every call and created on the first send; it is started once and never stopped.
     */
    private static RequestQueue queue;

    public static void WebServiceCall(Context context, String url, final Map<String, String> params, boolean showProgress, String message, final Callback callback) {
        final ProgressDialog dialog = showProgress(context, showProgress, message);
        send(context, new StringRequest(Request.Method.POST, serverUrl(url), listener(context, dialog, callback), errorListener(context, dialog)) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }

            // Overridden so plain form replies are decoded like multipart ones, falling back to
            // UTF-8 when the server names no charset.
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                return VolleyMultipartRequest.parseText(response);
            }
        });
    }

    public static void WebServiceCallPostFormDataMultipart2(Context context, String url, Map<String, String> params, Map<String, VolleyMultipartRequest.DataPart> files, boolean showProgress, String message, final Callback callback) {
        final ProgressDialog dialog = showProgress(context, showProgress, message);
        send(context, new VolleyMultipartRequest(serverUrl(url), params, files, listener(context, dialog, callback), errorListener(context, dialog)));
    }

    /**
     * With the system property "seldavo.server" set (e.g. "http://127.0.0.1:5555"), the URL's
     * scheme, host and port are replaced by it; path and query stay.
     */
    private static String serverUrl(String url) {
        String server = System.getProperty("seldavo.server");
        if (server == null || server.isEmpty()) {
            return url;
        }
        int path = url.indexOf('/', url.indexOf("://") + 3);
        return server.replaceAll("/+$", "") + (path < 0 ? "" : url.substring(path));
    }

    private static void send(Context context, Request<String> request) {
        if (queue == null) {
            queue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
            queue.start();
        }
        // One attempt with a 30 s timeout, so a slow call is not sent twice.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1f));
        request.setShouldCache(false);
        queue.add(request);
    }

    private static ProgressDialog showProgress(Context context, boolean show, String message) {
        // No dialog is made for a non-Activity context or a finishing activity, since a dialog
        // needs a live window; callers then get null and dismiss does nothing.
        if (!show || !(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return null;
        }
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(message == null || message.isEmpty() ? "Please wait..." : message);
        // Not cancelable, so the user cannot leave it until the response or error listener
        // dismisses it.
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }

    /**
     * The Activity cast is reached only when dialog is non-null, and showProgress returns a dialog
     * only for an Activity context.
     */
    private static void dismiss(Context context, ProgressDialog dialog) {
        // A destroyed activity's window is gone, and dismissing its dialog would throw.
        if (dialog != null && dialog.isShowing() && !((Activity) context).isDestroyed()) {
            dialog.dismiss();
        }
    }

    private static Response.Listener<String> listener(final Context context, final ProgressDialog dialog, final Callback callback) {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dismiss(context, dialog);
                callback.run(response);
            }
        };
    }

    private static Response.ErrorListener errorListener(final Context context, final ProgressDialog dialog) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismiss(context, dialog);
                AppConstants.showLog("WebRequest", String.valueOf(error));
                Toast.makeText(context, "Something went wrong. Please try again.", Toast.LENGTH_SHORT).show();
            }
        };
    }
}
