/*
 * Lists a subscribed course's videos with title, description, size and a rounded thumbnail, and
 * chooses each row's controls from two facts: whether the video file exists on disk, and the
 * download status stored in the local database. Binding runs three status checks in sequence, and
 * each can override the visibility set by the one before. The visibility left at the end then
 * decides which callback a tap on the action area sends: delete, download or resume. All taps go
 * to one OnItemClickListener, which is called without a null check, so it must be set before any
 * row is tapped. List changes go through setItems, addItems or addItem, and each redraws the whole
 * list.
 */
package com.seldavo.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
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
import com.seldavo.db.LocalDatabase;
import com.seldavo.model.SubscribedCourseVideoListModel;
import com.seldavo.utils.FilesUtils;

import java.io.File;
import java.util.ArrayList;

public class SubscribedCourseVideoListAdapter extends RecyclerView.Adapter<SubscribedCourseVideoListAdapter.ViewHolder> {

    private ArrayList<SubscribedCourseVideoListModel> categoryModels = new ArrayList<>();
    private Context context;
    /**
     * Opened once in the constructor and queried on every bind for each video's download status
     * and progress; each query reads the current stored value.
     */
    private final LocalDatabase db;

    private SubscribedCourseVideoListAdapter.OnItemClickListener  onItemClickListener;

    public SubscribedCourseVideoListAdapter(Context context) {
        this.context = context;
        this.db = LocalDatabase.getDatabase(context);
    }


    public void setOnItemClickListener(SubscribedCourseVideoListAdapter.OnItemClickListener  onItemClickListener){
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Replaces all rows by copying the given elements into the adapter's own list. The two add
     * methods append instead, and all three rebind every visible row.
     */
    public void setItems(ArrayList<SubscribedCourseVideoListModel> modelList){
        categoryModels.clear();
        categoryModels.addAll(modelList);
        notifyDataSetChanged();
    }

    public void addItems(ArrayList<SubscribedCourseVideoListModel> modelList){
        categoryModels.addAll(modelList);
        notifyDataSetChanged();
    }

    public void addItem(SubscribedCourseVideoListModel userDetails){
        categoryModels.add(userDetails);
        notifyDataSetChanged();
    }


    @NonNull
    @Override
    public SubscribedCourseVideoListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.row_subscribed_course_video_list, parent, false);
        return new SubscribedCourseVideoListAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SubscribedCourseVideoListAdapter.ViewHolder holder, int position) {
        // Every status query below parses the video id with Integer.parseInt, so an id that is not
        // a decimal integer throws NumberFormatException during binding.
        SubscribedCourseVideoListModel model = categoryModels.get(position);

        holder.tvVideoName.setText(model.getVideo_title());
        holder.tvVideoDisc.setText(model.getVideo_description());
        holder.tvVideoSize.setText(model.getVideo_size());

        Log.e("VideoId",model.getVideo_id());

        // Status 1: video file downloaded and available offline
        if (new File(FilesUtils.getVideoFilePath(context) + model.getVideo_title() + ".mp4").exists() && db.offlineDbo().getDownloadVideoStatus(Integer.parseInt(model.getVideo_id())) == 1) {
            // Reached only when the file named after the video title plus ".mp4" exists under the
            // video folder and the status is 1. Status 1 with no file, or a file with any other
            // status, falls to the else branch and shows the download icon. The play icon set here
            // is hidden right away, so only delete and play show.
            holder.ivIsDownloaded.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_play_lecture));
            holder.ivIsDownloaded.setVisibility(View.GONE);
            holder.ivDelete.setVisibility(View.VISIBLE);
            holder.ivPlay.setVisibility(View.VISIBLE);
            holder.tvDownloadPercentage.setVisibility(View.GONE);
            holder.tvResumeDownload.setVisibility(View.GONE);
        } else {
            // This branch leaves tvDownloadPercentage and tvResumeDownload as they were; the two
            // checks below always set them.
            holder.ivIsDownloaded.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_download));
            holder.ivDelete.setVisibility(View.GONE);
            holder.ivPlay.setVisibility(View.GONE);
            holder.ivIsDownloaded.setVisibility(View.VISIBLE);
        }


        // Status 2: download in progress, show percentage
        if (db.offlineDbo().getDownloadVideoStatus(Integer.parseInt(model.getVideo_id())) == 2) {

            // Status 2 overrides the block above and hides every action view, so the row shows
            // only progress; a stored progress of 45 shows "(45%)". With delete, download and
            // resume all gone, a tap on rlImageContainer matches no branch and sends nothing.
            holder.tvDownloadPercentage.setVisibility(View.VISIBLE);
            holder.ivIsDownloaded.setVisibility(View.GONE);
            holder.ivDelete.setVisibility(View.GONE);
            holder.ivPlay.setVisibility(View.GONE);
            holder.tvResumeDownload.setVisibility(View.GONE);
            holder.tvDownloadPercentage.setText("(" + db.offlineDbo().getDownloadProgress(Integer.parseInt(model.getVideo_id())) + "%)");
        } else {
            holder.tvDownloadPercentage.setVisibility(View.GONE);
        }


        // Status 3: download stopped, can be resumed
        if (db.offlineDbo().getDownloadVideoStatus(Integer.parseInt(model.getVideo_id())) == 3) {

            // Status 3 leaves only the resume label visible, so a tap on the container below also
            // falls through to onResumeCLick.
            holder.tvResumeDownload.setVisibility(View.VISIBLE);
            holder.ivIsDownloaded.setVisibility(View.GONE);
            holder.tvDownloadPercentage.setVisibility(View.GONE);
            holder.ivDelete.setVisibility(View.GONE);
            holder.ivPlay.setVisibility(View.GONE);

        } else {
            holder.tvResumeDownload.setVisibility(View.GONE);
        }


        // Listeners are set again on every bind and capture this row's model and the position
        // passed to this bind, not the holder's current adapter position.
        holder.tvResumeDownload.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onItemClickListener.onResumeCLick(holder.tvResumeDownload, model, position);
            }

        });


        // Taps on the thumbnail, the details area and the play icon all report a play tap, and
        // each passes ivPlay as the view even when it is hidden.
        holder.rlImageView.setOnClickListener(view -> onItemClickListener.onVideoPlayClickListener(holder.ivPlay, model, position));

        holder.llDetails.setOnClickListener(view -> onItemClickListener.onVideoPlayClickListener(holder.ivPlay, model, position));
        holder.ivPlay.setOnClickListener(view -> onItemClickListener.onVideoPlayClickListener(holder.ivPlay, model, position));


        holder.rlImageContainer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The order sets priority and follows the visibility left by the status checks.
                // For example, a finished download (file present, status 1) shows ivDelete, so a
                // tap asks to delete; a row with no download shows ivIsDownloaded, so it asks to
                // download.
                if (holder.ivDelete.getVisibility() == View.VISIBLE) {
                    onItemClickListener.onDeleteCLick(holder.ivDelete, model, position);
                } else if (holder.ivIsDownloaded.getVisibility() == View.VISIBLE) {
                    onItemClickListener.onDownloadCLick(holder.ivIsDownloaded, model, position);
                } else if (holder.tvResumeDownload.getVisibility() == View.VISIBLE) {
                    onItemClickListener.onResumeCLick(holder.tvResumeDownload, model, position);
                }
            }

        });

        // Rounds corners with a radius of 30 pixels, caches both the source and the transformed
        // image on disk, and skips the memory cache, so each rebind reloads from disk or network.
        final RequestOptions requestOptions = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL).transform(new RoundedCorners(30)).skipMemoryCache(true);
        // thumbnail(0.5f) first shows the same image loaded at half size, then cross-fades to the
        // full image.
        Glide.with(context)
                .load(model.getImage())
                .thumbnail(0.5f)
                .transition(DrawableTransitionOptions.withCrossFade())
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // Returning false from either callback lets Glide handle the result itself
                        // by setting the image, or the failure, on the target; the listener adds
                        // no behaviour of its own.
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
     * Only looks up views. All click wiring happens in onBindViewHolder because the callbacks need
     * the bound model.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout llMain;
        ImageView ivCatImage, ivIsDownloaded, ivPlay;
        TextView tvVideoName, tvVideoDisc, tvVideoSize, tvDownloadPercentage, tvResumeDownload;
        public ImageView ivDelete;
        RelativeLayout rlImageView;
        LinearLayout llDetails;
        public LinearLayout rlImageContainer;

        ViewHolder(@NonNull View view) {
            super(view);
            llMain = view.findViewById(R.id.llMain);
            ivCatImage = view.findViewById(R.id.ivCatImage);
            ivIsDownloaded = view.findViewById(R.id.ivIsDownloaded);
            tvVideoName = view.findViewById(R.id.tvVideoName);
            tvVideoDisc = view.findViewById(R.id.tvVideoDisc);
            tvVideoSize = view.findViewById(R.id.tvVideoSize);
            tvDownloadPercentage = view.findViewById(R.id.tvDownloadPercentage);
            tvResumeDownload = view.findViewById(R.id.tvResumeDownload);
            ivDelete = view.findViewById(R.id.ivDelete);
            ivPlay = view.findViewById(R.id.ivPlay);
            rlImageView = view.findViewById(R.id.rlImageView);
            llDetails = view.findViewById(R.id.llDetails);
            rlImageContainer = view.findViewById(R.id.rlImageContainer);
        }
    }


    /**
     * Each callback receives the view the tap is attributed to, the bound model and the position
     * from the bind that set the listener.
     */
    public interface OnItemClickListener {
        void onDeleteCLick(View view, SubscribedCourseVideoListModel currentItem, int position);

        void onDownloadCLick(View view, SubscribedCourseVideoListModel currentItem, int position);

        void onResumeCLick(View view, SubscribedCourseVideoListModel currentItem, int position);

        void onVideoPlayClickListener(View view, SubscribedCourseVideoListModel currentItem, int position);
    }


}
