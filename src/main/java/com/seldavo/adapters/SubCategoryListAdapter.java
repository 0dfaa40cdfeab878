/*
 * Shows a list of subcategory names in a RecyclerView, one row_sub_cat_list row per
 * SubCategoryListModel, and reports row taps to a registered listener. Callers fill the list
 * through setItems, addItems or addItem, and each of these redraws the whole list.
 * onBindViewHolder reads a name by position from the same list that the click handler later
 * indexes with the holder's current adapter position. The two therefore agree as long as the list
 * is changed only through these methods.
 */
package com.seldavo.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.seldavo.R;
import com.seldavo.model.SubCategoryListModel;
import com.seldavo.utils.AppConstants;

import java.util.ArrayList;

public class SubCategoryListAdapter extends RecyclerView.Adapter<SubCategoryListAdapter.ViewHolder> {

    /**
     * The adapter owns this list. The setters copy elements into it rather than keeping the
     * caller's list, so later changes to that list do not reach the adapter, and a null argument
     * throws from addAll.
     */
    private ArrayList<SubCategoryListModel> categoryModels = new ArrayList<>();
    private Context context;

    private SubCategoryListAdapter.OnItemClickListener onItemClickListener;

    public SubCategoryListAdapter(Context context) {
        this.context = context;
    }


    public void setOnItemClickListener(SubCategoryListAdapter.OnItemClickListener  onItemClickListener){
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Replaces every row. notifyDataSetChanged rebinds all visible rows because no finer-grained
     * change is reported, and the same holds for both add methods below.
     */
    public void setItems(ArrayList<SubCategoryListModel> modelList){
        categoryModels.clear();
        categoryModels.addAll(modelList);
        notifyDataSetChanged();
    }

    public void addItems(ArrayList<SubCategoryListModel> modelList){
        categoryModels.addAll(modelList);
        notifyDataSetChanged();
    }

    public void addItem(SubCategoryListModel userDetails){
        categoryModels.add(userDetails);
        notifyDataSetChanged();
    }


    @NonNull
    @Override
    public SubCategoryListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.row_sub_cat_list, parent, false);
        return new SubCategoryListAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SubCategoryListAdapter.ViewHolder holder, int position) {
        SubCategoryListModel model = categoryModels.get(position);
        holder.tvSubCategoryName.setText(model.getSubcategory_name());
    }

    @Override
    public int getItemCount() {
        return categoryModels.size();
    }


    /**
     * Non-static, so the click handler can read the adapter's list and listener directly.
     */
    class ViewHolder extends RecyclerView.ViewHolder  implements View.OnClickListener {

        TextView tvSubCategoryName;
        LinearLayout llMain;

        ViewHolder(@NonNull View view) {
            super(view);
            llMain = view.findViewById(R.id.llMain);
            tvSubCategoryName = view.findViewById(R.id.tvSubCategoryName);
            llMain.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            // getAdapterPosition is NO_POSITION while the holder is being removed or a data change
            // is not laid out yet, and indexing the list with it would throw, so such taps are
            // dropped.
            if(v.getId() == llMain.getId() && getAdapterPosition() != RecyclerView.NO_POSITION){
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(v, categoryModels.get(getAdapterPosition()),getAdapterPosition());
                }else{
                    // Reached when a row is tapped before setOnItemClickListener was called; the
                    // tap is only logged.
                    AppConstants.showLog("ghh","null");
                }
            }

        }
    }


    public interface OnItemClickListener {
        void onItemClick(View view, SubCategoryListModel currentItem, int position);
    }


}
