/*
 * Shows a list of categories as rows, each with a name and a remotely loaded image, and passes
 * taps on a row to one registered listener. Callers fill the adapter's own list through setItems,
 * addItems or addItem, and each of these asks the RecyclerView to rebind every row. RecyclerView
 * then calls onCreateViewHolder to inflate rows and onBindViewHolder to fill them by position.
 * Each holder's click handler reads from that same list. The listener is read on every tap, so it
 * can be set or replaced at any time.
 */
package com.seldavo.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.seldavo.R;
import com.seldavo.model.CategoryModel;
import com.seldavo.utils.AppConstants;

import java.util.ArrayList;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.ViewHolder> {


    /**
     * Backing list owned by the adapter; entries from callers' lists are copied into it, so later
     * changes to a caller's list show only after another setItems or addItems call.
     */
    private ArrayList<CategoryModel> categoryModels = new ArrayList<>();

    private Context context;
    private OnItemClickListener onItemClickListener;

    public CategoryAdapter(Context context) {
        this.context = context;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Replaces all rows by clearing and then copying every given entry; a null argument makes
     * addAll throw NullPointerException, with the list already emptied.
     */
    public void setItems(ArrayList<CategoryModel> mModelArrayList) {
        categoryModels.clear();
        categoryModels.addAll(mModelArrayList);
        notifyDataSetChanged();
    }

    /**
     * Appends to the end without removing anything, so duplicates are kept; notifyDataSetChanged
     * rebinds existing rows as well as the new ones.
     */
    public void addItems(ArrayList<CategoryModel> mModelArrayList) {
        categoryModels.addAll(mModelArrayList);
        notifyDataSetChanged();
    }

    public void addItem(CategoryModel mModel) {
        categoryModels.add(mModel);
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent so layout params are generated, but not attached, because
        // RecyclerView attaches rows itself; with a list measured 800 px tall the next line sets a
        // 200 px minimum, and a parent not yet measured gives 0.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_demo_video_list, parent, false);
        // Each row is at least a quarter of the list's height
        view.setMinimumHeight(parent.getMeasuredHeight() / 4);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final CategoryModel categoryModel = categoryModels.get(position);
        holder.tvCategoryName.setText(categoryModel.getCategory_name());


        // Images are kept in the disk cache in both source and transformed form, but not in
        // Glide's memory cache, so every bind reads from disk or from the network.
        RequestOptions requestOptions = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .skipMemoryCache(true);
        // A half-size thumbnail is shown until the full image arrives, which then cross-fades in;
        // both callbacks return false, so Glide still places the result, or handles the failure,
        // on the ImageView.
        Glide.with(context)
                .load(categoryModel.getImage())
                .thumbnail(0.5f)
                .transition(DrawableTransitionOptions.withCrossFade())
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {

                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {

                        return false;
                    }
                })
                .apply(requestOptions)
                .into(holder.ivCatImage);
    }

    @Override
    public int getItemCount() {
        return categoryModels.size();
    }

    /**
     * Inner, non-static class, so it reads the adapter's current list and listener at tap time;
     * only llMain is registered for clicks.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        LinearLayout llMain;
        ImageView ivCatImage;
        TextView tvCategoryName;

        ViewHolder(View itemView) {
            super(itemView);

            llMain = itemView.findViewById(R.id.llMain);
            ivCatImage = itemView.findViewById(R.id.ivCatImage);
            tvCategoryName = itemView.findViewById(R.id.tvCategoryName);

            llMain.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Checking for NO_POSITION stops a tap on a row that is being removed, or is not yet
            // laid out, from indexing the list with -1.
            if (v.getId() == llMain.getId() && getAdapterPosition() != RecyclerView.NO_POSITION) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(v, categoryModels.get(getAdapterPosition()), getAdapterPosition());
                } else {
                    AppConstants.showLog("ghh", "null");
                }
            }
        }
    }


    /**
     * Receives the tapped view, the item at the holder's current adapter position, and that
     * position.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, CategoryModel categoryModel, int position);
    }
}
