/*
 * Supplies one numbered cell per question for the grid. The item count comes from parsing the
 * count string, and each cell shows its position plus one. A tap reports the cell's adapter
 * position to the QuestionCountListener.
 */
package com.seldavo.test;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.seldavo.R;

import java.util.Locale;

public class QuestionCountAdapter extends RecyclerView.Adapter<QuestionCountAdapter.ViewHolder> {

    private final Context context;
    /**
     * Question total as a decimal string, parsed again on every getItemCount call.
     */
    private final String count;
    private final QuestionCountListener listener;

    public QuestionCountAdapter(Context context, String count, QuestionCountListener listener) {
        this.context = context;
        this.count = count;
        this.listener = listener;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_count,parent,false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Labels are 1-based, so position 0 shows "1".
        holder.tv_count.setText(String.format(Locale.ENGLISH,"%d",position+1));

    }

    @Override
    public int getItemCount() {
        // A null or non-numeric count makes Integer.parseInt throw, so the string must hold a
        // plain integer such as "25".
        return Integer.parseInt(count);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_count;
        public ViewHolder(View itemView) {
            super(itemView);
            tv_count = itemView.findViewById(R.id.tv_count);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener gets the holder's current zero-based index, which
                    // TestQuestionActivity uses as its starting page.
                    if(listener!=null) listener.onQuestionCountClick(getAdapterPosition());
                }
            });
        }
    }
}
