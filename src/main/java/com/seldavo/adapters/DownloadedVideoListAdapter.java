/*
 * Lists downloaded videos with a title, a description and an optional image. Taps are split
 * between two targets, the row and a download icon, and go to two methods of one listener. The
 * adapter copies entries into its own list through setItems, addItems or addItem, and each call
 * rebinds every row. On bind, the ".mp4" text is stripped from the title, and an empty description
 * or image path clears that part of a recycled row. The single click handler tells the two targets
 * apart by view id and passes the item at the holder's current position.
 */
package com.seldavo.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import com.seldavo.model.OfflineVideoBean;
import com.seldavo.utils.AppConstants;

import java.util.ArrayList;
import java.util.List;

public class DownloadedVideoListAdapter extends RecyclerView.Adapter<DownloadedVideoListAdapter.ViewHolder> {


    /**
     * Typed as List, so callers may pass any List; entries are copied into this ArrayList rather
     * than the caller's list being kept.
     */
    private List<OfflineVideoBean> categoryModels = new ArrayList<>();

    private Context context;
    private OnItemClickListener onItemClickListener;

    public DownloadedVideoListAdapter(Context context) {
        this.context = context;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Clears, then copies every given entry; passing null throws NullPointerException from addAll
     * with the old rows already removed.
     */
    public void setItems(List<OfflineVideoBean> mModelArrayList) {
        categoryModels.clear();
        categoryModels.addAll(mModelArrayList);
        notifyDataSetChanged();
    }

    /**
     * Appends without de-duplicating, then rebinds all rows.
     */
    public void addItems(List<OfflineVideoBean> mModelArrayList) {
        categoryModels.addAll(mModelArrayList);
        notifyDataSetChanged();
    }

    public void addItem(OfflineVideoBean mModel) {
        categoryModels.add(mModel);
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without attaching, because RecyclerView attaches rows itself; unlike the card
        // adapters, no width or height is forced here.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_downloaded_video_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final OfflineVideoBean categoryModel = categoryModels.get(position);
        // replace removes every ".mp4" in the title, not only a suffix: "intro.mp4" becomes
        // "intro" and "a.mp4.mp4" becomes "a"; a null title throws NullPointerException.
        holder.tvVideoName.setText(categoryModel.getVideoTitle().replace(".mp4",""));
        // An empty or null description empties the text view, so a reused row shows none.
        if(!TextUtils.isEmpty(categoryModel.getDescription())) {
            holder.tvVideoDisc.setText(categoryModel.getDescription());
        } else {
            holder.tvVideoDisc.setText("");
        }
        // No image load is started when the image path is empty or null; a reused row's image is
        // cleared instead.
        if(!TextUtils.isEmpty(categoryModel.getImage())) {

            // Source and transformed images are cached on disk but not in memory, so each bind
            // reads from disk or from the image path.
            RequestOptions requestOptions = new RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .skipMemoryCache(true);
            // A half-size thumbnail shows until the full image cross-fades in; returning false
            // from both callbacks keeps Glide's default handling of the result and of failures.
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
        } else {
            // Clearing also cancels any request still running for this ImageView, so an image
            // started for the row's previous item cannot land after the rebind.
            Glide.with(context).clear(holder.ivCatImage);
        }
    }

    @Override
    public int getItemCount() {
        return categoryModels.size();
    }

    /**
     * Inner class holding both tap targets; it reads the adapter's list and listener when a tap
     * occurs.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        RelativeLayout llMain;
        ImageView ivCatImage,ivIsDownloaded;
        TextView tvVideoName,tvVideoDisc;

        ViewHolder(View itemView) {
            super(itemView);

            llMain = itemView.findViewById(R.id.llMain);
            ivCatImage = itemView.findViewById(R.id.ivCatImage);
            ivIsDownloaded = itemView.findViewById(R.id.ivIsDownloaded);
            tvVideoName = itemView.findViewById(R.id.tvVideoName);
            tvVideoDisc = itemView.findViewById(R.id.tvVideoDisc);

            llMain.setOnClickListener(this);
            // Both views share one handler, which tells them apart by id in onClick.
            ivIsDownloaded.setOnClickListener(this);
        }

        /**
         * The row id is checked first; taps on any other view, or while the list is changing and
         * the row has no position, are ignored.
         */
        @Override
        public void onClick(View v) {
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            if (v.getId() == llMain.getId()) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(v, categoryModels.get(getAdapterPosition()), getAdapterPosition());
                } else {
                    AppConstants.showLog("ghh", "null");
                }
            } else if (v.getId() == ivIsDownloaded.getId()) {
                if (onItemClickListener != null) {
                    // The download icon goes to onDownloadClick with the same item and position
                    // lookup that the row tap uses.
                    onItemClickListener.onDownloadClick(v, categoryModels.get(getAdapterPosition()), getAdapterPosition());
                } else {
                    AppConstants.showLog("ghh", "null");
                }
            }
        }
    }


    /**
     * Implementers must supply both methods: onDownloadClick for the download icon and onItemClick
     * for the row.
     */
    public interface OnItemClickListener {
        void onDownloadClick(View view, OfflineVideoBean categoryModel, int position);
        void onItemClick(View view, OfflineVideoBean categoryModel, int position);
    }
}
