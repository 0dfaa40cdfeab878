/*
 * Shows one question's solution HTML in a bottom sheet that has a close icon. setSolution must be
 * called before the sheet is shown, because it stores the text in the fragment arguments.
 * onViewCreated reads the text back from there, applies the WebView settings and loads it. Tapping
 * the close icon dismisses the sheet.
 */
package com.seldavo.test;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.seldavo.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class SolutionDialog extends BottomSheetDialogFragment {

    private String solution;
    private ImageView iv_close;
    private WebView web_solution;

    /**
     * The text goes into the arguments as well as the field, so a recreated fragment still has it.
     */
    public void setSolution(String solution) {
        this.solution = solution;
        Bundle args = new Bundle();
        args.putString("solution", solution);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_solution, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        iv_close = view.findViewById(R.id.iv_close);
        web_solution = view.findViewById(R.id.web_solution);

        // Settings are applied before the load, so the solution HTML runs with JavaScript enabled.
        setWebSetting(web_solution);

        // Read back from the arguments, which the system keeps when it recreates the sheet.
        solution = getArguments().getString("solution");
        web_solution.loadDataWithBaseURL(null, solution, "text/html", "UTF-8", null);

        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               dismiss();
            }
        });

        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Same setup as the other WebViews here: software layer, JavaScript on, and links loaded in
     * the same view.
     */
    public void setWebSetting(WebView web_view) {

        web_view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // enable javascript
        web_view.getSettings().setJavaScriptEnabled(true);
        // Setting WebViewClient for controlling navigation inside the WebView.
        web_view.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView web, String url) {
                return false;
            }
        });
    }
}
