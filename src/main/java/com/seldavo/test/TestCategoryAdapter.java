/*
 * Binds a list of practice tests to RecyclerView rows. onCreateViewHolder inflates
 * item_test_category, onBindViewHolder writes the name and count, and each ViewHolder sets its
 * click handler once, reading the row from its current adapter position. The list is kept by
 * reference, so changes show only after the caller notifies the adapter.
 */
package com.seldavo.test;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.seldavo.R;

import java.util.List;

/**
 * Practice test rows with the name and question count; a tap goes to the TestCategoryListener.
 */
public class TestCategoryAdapter extends RecyclerView.Adapter<TestCategoryAdapter.ViewHolder> {

    private final Context context;
    private final List<TestCategoryModel> list;
    private final TestCategoryListener listener;

    public TestCategoryAdapter(Context context, List<TestCategoryModel> list, TestCategoryListener listener) {
        this.context = context;
        this.list = list;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_test_category, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.tv_test_name.setText(list.get(position).getName());
        // The count is shown as given, so "20" becomes "20 Questions" and a null count shows "null
        // Questions".
        holder.tv_total_questions.setText(String.format("%s Questions", list.get(position).getTotal_questions()));
    }

    @Override
    public int getItemCount() {
        // Reads the live list, so its size must not change without a notify call.
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_test_name, tv_total_questions;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_test_name = itemView.findViewById(R.id.tv_test_name);
            tv_total_questions = itemView.findViewById(R.id.tv_total_questions);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Position is read at click time and checked against NO_POSITION, which it is
                    // while a row is removed or the data reset; a null listener makes taps do
                    // nothing.
                    if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION) listener.onTestClick(getAdapterPosition(), list.get(getAdapterPosition()));
                }
            });
        }
    }
}
