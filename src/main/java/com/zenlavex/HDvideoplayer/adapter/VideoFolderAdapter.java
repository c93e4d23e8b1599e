/*
 * Backs a RecyclerView that mixes folder rows and ad rows from one VideoItem list. A folder row is
 * bound on every onBindViewHolder with its name, video count and divider, and tapping it opens
 * VideoListActivity with the folder name as an extra. An ad row loads its banner once, when its
 * holder is created, and is never rebound.
 */
package com.zenlavex.HDvideoplayer.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlavex.HDvideoplayer.R;
import com.zenlavex.HDvideoplayer.VideoListActivity;
import com.zenlavex.HDvideoplayer.Utils.NativeAdHelper;
import com.zenlavex.HDvideoplayer.model.VideoItem;

import java.util.ArrayList;

public class VideoFolderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity activity;
    private ArrayList<VideoItem> folders;

    public VideoFolderAdapter(Activity activity, ArrayList<VideoItem> folders) {
        this.activity = activity;
        this.folders = folders;
    }

    @Override
    public int getItemViewType(int position) {
        // Any viewType other than 1, including 0, becomes type 2. Since only 1 or 2 is returned
        // here, the exception in onCreateViewHolder is never reached through this method.
        if (folders.get(position).getViewType() == 1) {
            return 1;
        } else {
            return 2;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_folderlist, parent, false);
            return new FolderViewHolder(view);
        }else if (viewType == 2) {
            View view =  LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_ads, parent, false);
            return new AdViewHolder(view);
        } else {
            throw new RuntimeException("The type has to be ONE or TWO");
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Ad rows need no binding because their content is requested in AdViewHolder's
        // constructor, so a recycled ad holder keeps the banner it already shows.
        if (holder.getItemViewType() == 1) {
            FolderViewHolder folderHolder = (FolderViewHolder) holder;
            initFolderListItems(folderHolder, position);
        }
    }

    private class FolderViewHolder extends RecyclerView.ViewHolder {
        FolderViewHolder(View itemView) {
            super(itemView);
        }
    }

    private class AdViewHolder extends RecyclerView.ViewHolder {

        AdViewHolder(View itemView) {
            super(itemView);
            // Runs once per created holder, so each new ad row that RecyclerView inflates starts a
            // fresh ad request.
            RelativeLayout layout = itemView.findViewById(R.id.layoutListAds);
            NativeAdHelper.showNativeBanner(activity, layout);
        }
    }

    @Override
    public int getItemCount() {
        return folders.size();
    }

    private void initFolderListItems(final RecyclerView.ViewHolder holder, final int position) {

        // Binding runs at once, so a recycled row never shows its earlier folder.
        new Runnable() {
            @Override
            public void run() {
                FolderViewHolder viewHolder = (FolderViewHolder) holder;
            ImageView folderThumb = viewHolder.itemView.findViewById(R.id.folderThumb);
            TextView folderName = viewHolder.itemView.findViewById(R.id.folderName);
            TextView totalVideo = viewHolder.itemView.findViewById(R.id.totalVideo);
            RelativeLayout folderLayout = viewHolder.itemView.findViewById(R.id.folderLayout);
            LinearLayout lineView = viewHolder.itemView.findViewById(R.id.lineView);
            // The divider is hidden only on the last row; with 5 items, that is position 4.
            if (folders.size() - 1 == position) {
                lineView.setVisibility(View.GONE);
            } else {
                lineView.setVisibility(View.VISIBLE);}

            folderName.setText(folders.get(position).getFolderName());
            // The video count is a String, and only exactly "1" gives the singular: "1 video", but
            // "0 videos" and "3 videos".
            if (folders.get(position).getVideoCount().equals("1")) {
                totalVideo.setText(folders.get(position).getVideoCount() + " video");
            } else {
                totalVideo.setText(folders.get(position).getVideoCount() + " videos");
            }
            folderThumb.setImageResource(R.drawable.ic_folder);
            folderLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is captured at bind time, so the click opens whichever folder was
                    // at that index when the row was bound.
                    activity.startActivity(new Intent(activity, VideoListActivity.class).putExtra("FolderName", folders.get(position).getFolderName()));
                }
            });
            }
        }.run();
    }
}
