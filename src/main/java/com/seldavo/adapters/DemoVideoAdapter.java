/*
 * Shows demo videos as horizontal-style cards, each with a name and a rounded image, and passes
 * row taps to one registered listener. The adapter keeps its own list, filled by setItems,
 * addItems or addItem, and every change rebinds all rows. onCreateViewHolder fixes each card's
 * width from the parent's measured width. onBindViewHolder fills the name and starts an image
 * load, and the holder's click handler looks up the tapped item in the same list.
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
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.seldavo.R;
import com.seldavo.model.DemoVideoModel;
import com.seldavo.utils.AppConstants;

import java.util.ArrayList;

public class DemoVideoAdapter extends RecyclerView.Adapter<DemoVideoAdapter.ViewHolder> {


    /**
     * Backing list owned by the adapter; it holds copies of the references passed in, not the
     * caller's list itself.
     */
    private ArrayList<DemoVideoModel> categoryModels = new ArrayList<>();

    private Context context;
    private OnItemClickListener onItemClickListener;

    public DemoVideoAdapter(Context context) {
        this.context = context;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Clears, then copies every given entry; a null argument throws NullPointerException from
     * addAll once the list is already empty.
     */
    public void setItems(ArrayList<DemoVideoModel> mModelArrayList) {
        categoryModels.clear();
        categoryModels.addAll(mModelArrayList);
        notifyDataSetChanged();
    }

    /**
     * Adds to the end with no removal or de-duplication, then rebinds every row.
     */
    public void addItems(ArrayList<DemoVideoModel> mModelArrayList) {
        categoryModels.addAll(mModelArrayList);
        notifyDataSetChanged();
    }

    public void addItem(DemoVideoModel mModel) {
        categoryModels.add(mModel);
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Not attached to the parent, since RecyclerView does that; a 720 px wide list gives 720 /
        // 1.3 = 553.8, truncated to 553 px per card by the next line.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_demo_video_list, parent, false);
        // Each item takes about three quarters of the list's width
        view.getLayoutParams().width = (int) ((parent.getMeasuredWidth()) / 1.3);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final DemoVideoModel categoryModel = categoryModels.get(position);
        holder.tvCategoryName.setText(categoryModel.getCategory_name());

        // Corners are rounded with a 30 px radius; source and transformed images go to disk, while
        // the memory cache is bypassed, so each bind reloads from disk or network.
        RequestOptions requestOptions = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .transform(new RoundedCorners(30))
                .skipMemoryCache(true);
        // A half-size thumbnail appears first and the full image cross-fades over it; both
        // callbacks return false, so Glide still sets the drawable or runs its failure handling.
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
     * Inner class, so taps read the adapter's current list and listener; only llMain is clickable
     * through this handler.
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
            // Rows without an adapter position, for example during removal, are skipped so the
            // list is never indexed at -1.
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
     * Gets the tapped view, the demo item at the holder's current position, and that position.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, DemoVideoModel categoryModel, int position);
    }
}
