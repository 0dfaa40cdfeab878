/*
 * Shows notifications as rows with a title, a message and an optional image, and passes row taps
 * to one registered listener. The adapter keeps its own list, filled by setItems, addItems or
 * addItem, and each change rebinds every row. On bind, the item's image flag decides whether the
 * image view is shown and loaded or removed from the layout. Row heights are left to the inflated
 * layout. Taps are looked up in the same list at the holder's current position.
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
import com.seldavo.model.NotificationListModel;
import com.seldavo.utils.AppConstants;

import java.util.ArrayList;

public class NotificationListAdapter extends RecyclerView.Adapter<NotificationListAdapter.ViewHolder> {


    /**
     * Backing list owned by the adapter; caller lists are copied into it, so later edits to them
     * appear only after another set or add call.
     */
    private ArrayList<NotificationListModel> categoryModels = new ArrayList<>();

    private Context context;
    private OnItemClickListener onItemClickListener;

    public NotificationListAdapter(Context context) {
        this.context = context;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Clears, then copies all given entries; a null list throws NullPointerException from addAll
     * after the clear.
     */
    public void setItems(ArrayList<NotificationListModel> mModelArrayList) {
        categoryModels.clear();
        categoryModels.addAll(mModelArrayList);
        notifyDataSetChanged();
    }

    public void addItems(ArrayList<NotificationListModel> mModelArrayList) {
        categoryModels.addAll(mModelArrayList);
        notifyDataSetChanged();
    }

    public void addItem(NotificationListModel mModel) {
        categoryModels.add(mModel);
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without attaching, because RecyclerView attaches rows; no size is forced, so
        // the layout decides row height.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_noti_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final NotificationListModel categoryModel = categoryModels.get(position);
        // Title and message are set on every bind, so recycled rows always show the current item's
        // text.
        holder.tvTitle.setText(categoryModel.getTitle());
        holder.tvMessage.setText(categoryModel.getMessage());
        // The flag alone decides whether the image is shown; the image URL is only read when the
        // flag is true.
        if (categoryModel.isIs_image()) {
            holder.ivNotiImage.setVisibility(View.VISIBLE);
            // Images are cached on disk in source and transformed form and skip the memory cache;
            // a half-size thumbnail shows before the full image cross-fades in, and the false
            // returns keep Glide's default handling.
            RequestOptions requestOptions = new RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .skipMemoryCache(true);
            Glide.with(context)
                    .load(categoryModel.getImage_url())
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
                    .into(holder.ivNotiImage);
        } else {
            // GONE rather than INVISIBLE, so a row without an image takes no space for one, even
            // when it is a recycled row that showed an image before.
            holder.ivNotiImage.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return categoryModels.size();
    }

    /**
     * Inner class reading the adapter's list and listener at tap time; only llMain is registered
     * for clicks.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        LinearLayout llMain;
        ImageView ivNotiImage;
        TextView tvTitle, tvMessage;

        ViewHolder(View itemView) {
            super(itemView);

            llMain = itemView.findViewById(R.id.llMain);
            ivNotiImage = itemView.findViewById(R.id.ivNotiImage);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            tvMessage = itemView.findViewById(R.id.tvMessage);

            llMain.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // A holder without an adapter position, such as a row being removed, is ignored so the
            // list is not indexed at -1.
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
     * Gets the tapped view, the notification at the holder's current position, and that position.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, NotificationListModel categoryModel, int position);
    }
}
