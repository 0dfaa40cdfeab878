/*
 * Binds each question page: a numbered heading, the question HTML in a WebView, a nested
 * OptionAdapter for the options, and back, answer, next and solution buttons. The reveal state
 * lives on each TestQuestionModel. Tapping an option or the answer button sets it and calls
 * notifyDataSetChanged, which rebinds the pages and builds fresh OptionAdapters that colour the
 * options. Moving between pages and showing the solution sheet are left to the OnQuestionListener
 * from TestQuestionActivity.
 */
package com.seldavo.test;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.seldavo.R;
import com.google.android.material.button.MaterialButton;

import java.util.List;
import java.util.Locale;

public class TestQuestionAdapter extends RecyclerView.Adapter<TestQuestionAdapter.ViewHolder> {

    private final Context context;
    private final List<TestQuestionModel> list;
    private OnQuestionListener listener;

    public TestQuestionAdapter(Context context, List<TestQuestionModel> list, OnQuestionListener listener) {
        this.context = context;
        this.list = list;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_question, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // A fixed prefix followed by the 1-based question number; the English locale keeps the
        // digits ASCII.
        holder.tv_question_no.setText(String.format(Locale.ENGLISH, "પ્રશ્ન : %d", position + 1));

        holder.web_question.loadDataWithBaseURL(null, list.get(position).getQuestion(), "text/html", "UTF-8", null);

        // Runs again on every bind, including for recycled holders.
        setWebSetting(holder.web_question);

        // getCorrect_ans must parse as an integer and is the zero-based option index, so "1" marks
        // the second option as correct. A new OptionAdapter is created on each bind.
        OptionAdapter adapter = new OptionAdapter(context, list.get(position).getOptions(), Integer.parseInt(list.get(position).getCorrect_ans()), new OptionAdapter.OnWebOptionListener() {
            @Override
            public void onOptionClick(int pos) {
                // Uses the position captured at bind time. The flag is stored on the model, not
                // the adapter, so the reveal survives later rebinds.
                list.get(position).setShowAns(true);
                notifyDataSetChanged();
            }
        });

        // Carries the stored reveal state into the new option adapter before it is attached.
        adapter.setShowAns(list.get(position).isShowAns());

        holder.rv_options.setAdapter(adapter);

    }


    @Override
    public int getItemCount() {
        return list.size();
    }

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


    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        WebView web_question;
        TextView tv_question_no;
        MaterialButton btn_ans, btn_solution;
        ImageView btn_back, btn_next;
        RecyclerView rv_options;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_question_no = itemView.findViewById(R.id.tv_question_no);
            web_question = itemView.findViewById(R.id.web_question);
            btn_back = itemView.findViewById(R.id.btn_back);
            btn_ans = itemView.findViewById(R.id.btn_ans);
            btn_solution = itemView.findViewById(R.id.btn_solution);
            btn_next = itemView.findViewById(R.id.btn_next);
            rv_options = itemView.findViewById(R.id.rv_options);

            // Set once per holder; each bind only replaces the adapter.
            rv_options.setLayoutManager(new LinearLayoutManager(context));

            btn_back.setOnClickListener(this);
            btn_ans.setOnClickListener(this);
            btn_solution.setOnClickListener(this);
            btn_next.setOnClickListener(this);


        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.btn_back) {
                listener.onPrevious();

            } else if (v.getId() == R.id.btn_next) {
                listener.onNext();

            } else if (v.getId() == R.id.btn_ans) {
                // Marks this page's question as revealed; NO_POSITION, which the holder reports
                // while it is not bound to an item, is skipped.
                if (getAdapterPosition() != RecyclerView.NO_POSITION) list.get(getAdapterPosition()).setShowAns(true);
                notifyDataSetChanged();

            } else {
                // Only the solution button reaches this branch, since exactly four buttons
                // register this listener.
                listener.onSolution();

            }

        }
    }

}
