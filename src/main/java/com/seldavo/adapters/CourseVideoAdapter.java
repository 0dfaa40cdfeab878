/*
 * Shows course videos as fixed-width cards with a name, a price line and a rounded image, and
 * passes row taps to one registered listener. Callers load the adapter's own list through
 * setItems, addItems or addItem, and each call rebinds every row. Each card's width is set once,
 * when RecyclerView creates it, from the parent's measured width. The price line is chosen per
 * bind from the item's subscription flag: a green "Subscribed." or a red fee built from the item's
 * price string. Click handling reads from the same list at the holder's current position.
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
import com.seldavo.model.CourseVideoModel;
import com.seldavo.utils.AppConstants;

import java.util.ArrayList;

public class CourseVideoAdapter extends RecyclerView.Adapter<CourseVideoAdapter.ViewHolder> {


    /**
     * Backing list owned by the adapter; callers' entries are copied in, so later edits to their
     * lists are not seen until the next set or add call.
     */
    private ArrayList<CourseVideoModel> categoryModels = new ArrayList<>();

    private Context context;
    private OnItemClickListener onItemClickListener;

    public CourseVideoAdapter(Context context) {
        this.context = context;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Clears and then copies every given entry; a null list throws NullPointerException from
     * addAll after the old rows are gone.
     */
    public void setItems(ArrayList<CourseVideoModel> mModelArrayList) {
        categoryModels.clear();
        categoryModels.addAll(mModelArrayList);
        notifyDataSetChanged();
    }

    /**
     * Appends without removing or de-duplicating; the full notifyDataSetChanged rebinds every
     * visible row.
     */
    public void addItems(ArrayList<CourseVideoModel> mModelArrayList) {
        categoryModels.addAll(mModelArrayList);
        notifyDataSetChanged();
    }

    public void addItem(CourseVideoModel mModel) {
        categoryModels.add(mModel);
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Attach is false because RecyclerView adds the view itself; for a list 1080 px wide the
        // next line gives 1080 / 1.3 = 830.77, cast down to 830 px, and an unmeasured parent gives
        // 0.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_course_video_list, parent, false);
        // Each item takes about three quarters of the list's width
        view.getLayoutParams().width = (int) ((parent.getMeasuredWidth()) / 1.3);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final CourseVideoModel categoryModel = categoryModels.get(position);
        holder.tvCategoryName.setText(categoryModel.getCategory_name());
        // Both branches set text and colour, so a recycled card never keeps the other state's
        // wording or colour.
        if (categoryModel.isIs_subscription()) {
            holder.tvCoursePrice.setText("Subscribed.");
            holder.tvCoursePrice.setTextColor(context.getResources().getColor(R.color.green_500,context.getTheme()));
        } else {
            // The price string is parsed to a double, e.g. "1500" to 1500.0, formatted by
            // AppConstants.getIndianStyleAmount and placed after "Course fee: "; a non-numeric
            // price throws NumberFormatException and a null one NullPointerException.
            holder.tvCoursePrice.setText(String.format("Course fee: %s", AppConstants.getIndianStyleAmount(Double.parseDouble(categoryModel.getPrice()))));
            holder.tvCoursePrice.setTextColor(context.getResources().getColor(R.color.red_600,context.getTheme()));
        }
        // RoundedCorners(30) rounds the decoded image with a 30 px radius, and the rounded result
        // is what DiskCacheStrategy.ALL stores as the transformed copy; the memory cache is
        // skipped.
        RequestOptions requestOptions = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .transform(new RoundedCorners(30))
                .skipMemoryCache(true);
        // A half-size thumbnail shows first, then the full image cross-fades in; returning false
        // from both callbacks leaves Glide's normal handling of success and failure in place.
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
     * Inner class reading the adapter's list and listener; only llMain gets the click handler, and
     * tvCoursePrice is filled in onBindViewHolder.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        LinearLayout llMain;
        ImageView ivCatImage;
        TextView tvCategoryName, tvCoursePrice;

        ViewHolder(View itemView) {
            super(itemView);

            llMain = itemView.findViewById(R.id.llMain);
            ivCatImage = itemView.findViewById(R.id.ivCatImage);
            tvCategoryName = itemView.findViewById(R.id.tvCategoryName);
            tvCoursePrice = itemView.findViewById(R.id.tvCoursePrice);

            llMain.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // A holder with NO_POSITION, such as a row that is being removed, is ignored so the
            // list is never read at -1.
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
     * Called with the tapped view, the course item at the holder's adapter position, and that
     * position.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, CourseVideoModel categoryModel, int position);
    }
}
