/*
 * Shows one question's answer options as a vertical list, each rendered as HTML in its own
 * ClickableWebView, and reports the tapped option through OnWebOptionListener. Each row stores its
 * position as the view's tag, and the click listener hands that index back. When showAns is set
 * before binding, every row is coloured by whether its position equals correctAns.
 * TestQuestionAdapter builds a new instance on each bind rather than changing this one.
 */
package com.seldavo.test;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.recyclerview.widget.RecyclerView;

import com.seldavo.R;

import java.util.List;

public class OptionAdapter extends RecyclerView.Adapter<OptionAdapter.ViewHolder> {

    private final Context context;
    private final List<String> list;
    /**
     * Zero-based index of the correct option, compared directly with row positions.
     */
    private final int correctAns;
    private final OnWebOptionListener listener;
    /**
     * Read only in onBindViewHolder, so a change shows only after the rows are bound again.
     */
    private boolean showAns = false ;

    public OptionAdapter(Context context, List<String> list, int correctAns, OnWebOptionListener listener) {
        this.context = context;
        this.list = list;
        this.correctAns = correctAns;
        this.listener = listener;
    }

    public void setShowAns(boolean showAns) {
        this.showAns = showAns;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_option, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The click listener reads this tag back as the option index.
        holder.web_option.setTag(position);

        holder.web_option.loadDataWithBaseURL(null, loadOption(list.get(position),"#" + "00000000"), "text/html", "UTF-8", null);

        // Example: correctAns 2 with showAns true gives row 2 the correct colour and rows 0, 1 and
        // 3 the wrong colour.
        setSelected(holder.web_option,showAns, correctAns == position);
    }


    /**
     * Chooses among three backgrounds: the correct or wrong colour while answers are shown, and a
     * single neutral colour for every row otherwise.
     */
    private void setSelected(ClickableWebView textView, boolean showAns, boolean correctAns) {

        if(showAns){
            if(correctAns){
                textView.setBackgroundColor(Color.parseColor("#13EAC6"));

            }else{
                textView.setBackgroundColor(Color.parseColor("#F67070"));

            }
        }else {
            textView.setBackgroundColor(Color.parseColor("#FFFFFF"));

        }

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ClickableWebView web_option;

        public ViewHolder(View itemView) {
            super(itemView);

            web_option = itemView.findViewById(R.id.web_option);

            setWebSetting(web_option);

            web_option.setClickable(false);

            // Reached through ClickableWebView's performClick after a short press.
            web_option.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag is the row position set in onBindViewHolder, so the listener gets
                    // the zero-based option index.
                    if (listener != null) listener.onOptionClick((int) v.getTag());
                }
            });

        }
    }

    /**
     * Wraps the option fragment in a minimal HTML page whose body sets text colour, margin, border
     * and padding inline.
     */
    public String loadOption(String options, String bgColorStyle) {
        return "<html>" +
                "<body style=\"color: black; margin:1;" +
                "border: solid black; " +
                " padding: 10 5 10 5;" +
                "\">" + options + "</body></html>";
    }

    /**
     * Uses a software layer, enables JavaScript for the option HTML, and returns false from
     * shouldOverrideUrlLoading so any link opens inside this same WebView.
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


    /**
     * Receives the zero-based index of the tapped option.
     */
    public interface OnWebOptionListener {
        void onOptionClick(int pos);
    }
}
