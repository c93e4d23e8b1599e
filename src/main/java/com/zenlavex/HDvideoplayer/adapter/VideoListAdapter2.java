/*
 * Drives a RecyclerView list of video rows (type 1) and ad rows (any other type), with a popup
 * menu on each video that can unhide, share, delete or show details of that video. Selection state
 * lives in three places that the code keeps in step: the adapter's `selecting` flag, each
 * VideoItem's selected flag, and the shared MyApplication.selectedVideos list. Long press starts
 * selection, taps then toggle rows, and the static selectionHandler lets other code select every
 * video or clear the selection by message. Changes are reported to
 * HiddenVideoActivity.selectionChangedHandler. Outside selection mode a tap copies the list into
 * MyApplication.allVideos and opens PlayerActivity at the tapped index.
 */
package com.zenlavex.HDvideoplayer.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.zenlavex.HDvideoplayer.HiddenVideoActivity;
import com.zenlavex.HDvideoplayer.MainActivity;
import com.zenlavex.HDvideoplayer.MyApplication;
import com.zenlavex.HDvideoplayer.PlayerActivity;
import com.zenlavex.HDvideoplayer.R;
import com.zenlavex.HDvideoplayer.Utils.DeleteFilesTask;
import com.zenlavex.HDvideoplayer.model.VideoItem;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Binds a shared list of VideoItem objects, where type 1 means a video row and any other type an
 * ad row, and coordinates multi-selection through static handlers and MyApplication lists.
 */
public class VideoListAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * videos is the caller's own list, not a copy, so items changed or reordered by the caller
     * show here once the adapter is notified.
     */
    private ArrayList<VideoItem> videos,videosCopy;
    private Activity activity;
    private Handler listenerHandler;
    /**
     * True while rows are being selected; it switches what a tap on a row does, from playing the
     * video to toggling its selection.
     */
    private boolean selecting;
    /**
     * Static, so each new adapter replaces it and messages sent to it reach the most recently
     * built adapter's list.
     */
    public static Handler selectionHandler;


    public VideoListAdapter2(Activity activity, final ArrayList<VideoItem> videos, final Handler listener) {
        this.activity = activity;
        this.videos = videos;
        this.videosCopy = new ArrayList<>(videos);
        this.listenerHandler = listener;

        // A Handler built without a Looper uses the constructing thread's Looper, so messages are
        // handled there. A message whose what is 100 selects every video row; any other value
        // clears the selection.
        selectionHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if(msg.what==100)
                {
                    selecting=true;
                    // Clearing first means a repeated select-all never puts the same item in the
                    // list twice.
                    MyApplication.selectedVideos.clear();
                    for(int i=0;i<videos.size();i++)
                    {
                        // Only type 1 rows are selected, so ad rows never enter
                        // MyApplication.selectedVideos.
                        if(videos.get(i).getType()==1)
                        {
                            videos.get(i).setSelected(true);
                            MyApplication.selectedVideos.add(videos.get(i));
                            notifyItemChanged(i);
                        }
                    }
                }
                else
                {
                    // Only rows that were selected are redrawn.
                    for(int i=0;i<videos.size();i++)
                    {
                        if(videos.get(i).isSelected())
                        {
                            videos.get(i).setSelected(false);
                            notifyItemChanged(i);
                        }
                    }
                    selecting=false;
                    // A fresh empty list is assigned instead of clearing the old one in place.
                    MyApplication.selectedVideos = new ArrayList<>();
                    HiddenVideoActivity.selectionChangedHandler.sendMessage(new Message());
                }

                // Returning false lets the Handler's own handleMessage run as well after this
                // callback.
                return false;
            }
        });

    }



    @Override
    public int getItemViewType(int position) {
        // Any type other than 1 is reported as 2, so onCreateViewHolder only ever receives 1 or 2.
        if (videos.get(position).getType()==1) return 1;
        else return 2;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_videolist, parent, false);
            return new VideoViewHolder(view);
        } else if (viewType == 2) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_ads, parent, false);
            return new AdViewHolder(view);

        }

        // Reached only for a view type other than 1 or 2, which getItemViewType never returns.
        throw new RuntimeException("The type has to be ONE or TWO");

    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        // Ad rows are not bound and show the layout_ads layout as inflated.
        if (holder.getItemViewType() == 1) {

            // The row is filled at once, so a recycled row never shows its earlier video;
            // position is captured at bind time, so the listeners below act on whatever item sits
            // at that index when they fire, which can differ after the list changes.
            new Runnable() {
                @Override
                public void run() {


                    // The holders keep no view fields, so each bind looks up the row's views again
                    // with findViewById.
                    final VideoViewHolder viewHolder = (VideoViewHolder) holder;
                    final ImageView thumb = viewHolder.itemView.findViewById(R.id.videoThumb);
                    final ImageView moreOption = viewHolder.itemView.findViewById(R.id.videolistmoreOption);
                    final TextView txtName = viewHolder.itemView.findViewById(R.id.videoName);
                    final TextView txtSize = viewHolder.itemView.findViewById(R.id.videoSize);
                    final TextView txtDuration = viewHolder.itemView.findViewById(R.id.videoDuration);
                    final RelativeLayout videoLayout = viewHolder.itemView.findViewById(R.id.videoLayout);
                    final RelativeLayout selectLayout = viewHolder.itemView.findViewById(R.id.selectLayout);

                    // Load the video thumbnail
                    Glide.with(activity).load(videos.get(position).getPath()).apply(new RequestOptions()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)).into(thumb);
                    txtName.setText(videos.get(position).getName()); //Name
                    // The size is parsed without a guard, so getSize() must hold a numeric string
                    // for the row to bind.
                    txtSize.setText(formatSize(Long.parseLong(videos.get(position).getSize()))); //Size

                    // A missing or non-numeric duration clears the text, so a recycled row never
                    // shows another video's duration.
                    try {
                        txtDuration.setText(formatDuration(Long.parseLong(videos.get(position).getDuration())));
                    } catch (Exception e) {
                        txtDuration.setText("");
                    }
                    // The selectLayout overlay marks a selected row and is hidden for the others.
                    if (videos.get(position).isSelected()) {
                        selectLayout.setVisibility(View.VISIBLE);
                    } else {
                        selectLayout.setVisibility(View.GONE);
                    }

                    // A long press always turns selection mode on and selects this row, even when
                    // no row was selected before.
                    videoLayout.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            selecting = true;
                            // A repeated long press on an already selected row leaves the list as
                            // it is, so the item never sits in it twice.
                            if (!videos.get(position).isSelected()) {
                                MyApplication.selectedVideos.add(videos.get(position));
                            }
                            videos.get(position).setSelected(true);
                            notifyItemChanged(position);
                            HiddenVideoActivity.selectionChangedHandler.sendMessage(new Message());
                            // Returning true consumes the press, so the click listener does not
                            // toggle this row off again.
                            return true;
                        }
                    });


                    // In selection mode a tap toggles this row; otherwise it plays the video.
                    videoLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            if (selecting) {
                                if (videos.get(position).isSelected()) {
                                    // ArrayList.remove(Object) removes the first element equal to
                                    // this item.
                                    MyApplication.selectedVideos.remove(videos.get(position));
                                    videos.get(position).setSelected(false);
                                    notifyItemChanged(position);
                                } else {
                                    MyApplication.selectedVideos.add(videos.get(position));
                                    videos.get(position).setSelected(true);
                                    notifyItemChanged(position);
                                }
                            } else {
                                // The whole list, ad items included, is copied into
                                // MyApplication.allVideos, so the position extra indexes that list
                                // in PlayerActivity.
                                MyApplication.allVideos.clear();
                                MyApplication.allVideos.addAll(videos);
                                Intent intent = new Intent(activity, PlayerActivity.class);
                                intent.setAction("New");
                                intent.putExtra("position", position);
                                activity.startActivity(intent);
                            }

                            // This check also runs after the play branch. Whenever the selection
                            // is empty it ends selection mode and sends a selection-changed
                            // message, so unselecting the last row leaves selection mode.
                            if (MyApplication.selectedVideos.size() == 0) {
                                selecting = false;
                                MyApplication.selectedVideos.clear();
                                HiddenVideoActivity.selectionChangedHandler.sendMessage(new Message());
                            }

                        }
                    });
                    moreOption.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The path and index captured at bind time are handed on, so the menu
                            // actions work on the item at that index.
                            showPopupMenu(videos.get(position).getPath(), position, moreOption);
                        }
                    });
                }
            }.run();
        }
    }



    @Override
    public int getItemCount() {
        return videos.size();
    }
    /**
     * Holds only the inflated item_videolist view; onBindViewHolder finds its children.
     */
    private class VideoViewHolder extends RecyclerView.ViewHolder {


        VideoViewHolder(View itemView) {
            super(itemView);


        }
    }

    /**
     * Holds only the inflated layout_ads view and is never bound.
     */
    private class AdViewHolder extends RecyclerView.ViewHolder {


        AdViewHolder(View itemView) {
            super(itemView);


        }
    }
    /**
     * Splits milliseconds into hours, minutes left over and seconds left over. Example: 3,725,000
     * ms gives 1 hour, 62 − 60 = 2 minutes and 3,725 − 3,720 = 5 seconds, shown as 01:02:05. Hours
     * are not wrapped, so 100 hours or more prints three digits.
     */
    @SuppressLint("DefaultLocale")
    private String formatDuration(long millis) {

        return (String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(millis),

                TimeUnit.MILLISECONDS.toMinutes(millis) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis)),

                TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis))));

    }
    /**
     * Uses 1024 steps and picks the largest unit whose value is above 1. Example: 1,572,864 bytes
     * gives 1.50 mb. Exactly 1024 bytes gives 1024.00 b, because 1.0 is not above 1 for kb.
     */
    private String formatSize(long value) {

        double byteSize = value;
        double kbSize = byteSize / 1024;
        double mbSize = kbSize / 1024;
        double gbSize = mbSize / 1024;
        double tbSize = gbSize / 1024;
        DecimalFormat decimalFormat = new DecimalFormat("0.00");

        if (tbSize > 1) {
            return decimalFormat.format(tbSize).concat(" tb");

        } else if (gbSize > 1) {
            return decimalFormat.format(gbSize).concat(" gb");

        } else if (mbSize > 1) {
            return decimalFormat.format(mbSize).concat(" mb");

        } else if (kbSize > 1) {
            return decimalFormat.format(kbSize).concat(" kb");

        }
        // Values of 1024 bytes or less print the raw byte count with two decimals, e.g. 500 gives
        // 500.00 b.
        return decimalFormat.format(value).concat(" b");
    }
    /**
     * Builds a popup from menu_hideitem anchored on the row's more-options icon.
     */
    private void showPopupMenu(final String path, final int position, ImageView moreOption) {
        PopupMenu popup = new PopupMenu(activity,moreOption);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_hideitem, popup.getMenu());

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {


                // A menu item without a case below does nothing but is still reported as handled.
                switch (item.getItemId()) {
                    case R.id.hideVideo:
                        new AlertDialog.Builder(activity).setTitle("Confirmation").setMessage("Do you want to Unhide this video?").setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The shared selection list is emptied and refilled with just this
                                // video, so UnhideTask acts on this one item and any
                                // multi-selection in progress is dropped from the list.
                                MyApplication.selectedVideos.clear();
                                MyApplication.selectedVideos.add(videos.get(position));
                                MainActivity.UnhideTask unhideTask = new MainActivity.UnhideTask(MyApplication.selectedVideos, activity);
                                unhideTask.execute();
                            }
                        }).setNegativeButton("Cancel", null).create().show();

                        break;

                    case R.id.shareVideo:
                        try {
                            // FileProvider encodes the file name itself. Any failure, such as a
                            // path outside the provider's configured roots, ends in the toast below.
                            Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", new File(path));
                            Intent share = new Intent(Intent.ACTION_SEND);
                            // The chooser is started with FLAG_ACTIVITY_NEW_TASK set on the share
                            // intent.
                            share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            share.putExtra(Intent.EXTRA_STREAM, uri);
                            share.setType("video/*");
                            activity.startActivity(Intent.createChooser(share, "Share with"));
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(activity, "Can't share this video", Toast.LENGTH_SHORT).show();
                        }
                        break;

                    case R.id.deleteVideo:

                        // The file is deleted only after the user confirms with OK; Cancel closes
                        // the dialog and does nothing.
                        new AlertDialog.Builder(activity).setTitle("Confirmation").setMessage("Do you want to Delete this video?").setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ArrayList<File> files = new ArrayList<>();
                                files.add(new File(path));
                                // HiddenVideoActivity.refreshHandler is passed so the hidden list
                                // is refreshed once the delete has run.
                                DeleteFilesTask deleteFilesTask = new DeleteFilesTask(activity, files, HiddenVideoActivity.refreshHandler);
                                deleteFilesTask.execute();
                            }
                        }).setNegativeButton("Cancel", null).create().show();

                        break;


                    case R.id.videoDetail:


                        try {
                            // Shows a bottom sheet with name, path, size, duration, date and
                            // resolution for the tapped video.
                            final BottomSheetDialog dialog = new BottomSheetDialog(activity);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(R.layout.dialog_videodetail);
                            TextView nameDetail = dialog.findViewById(R.id.nameDetail);
                            TextView pathDetail = dialog.findViewById(R.id.pathDetail);
                            TextView durationDetail = dialog.findViewById(R.id.durationDetail);
                            TextView sizeDetail = dialog.findViewById(R.id.sizeDetail);
                            TextView resolutionDetail = dialog.findViewById(R.id.resolutionDetail);
                            TextView dateDetail = dialog.findViewById(R.id.dateDetail);

                            nameDetail.setText("Name : " + videos.get(position).getName());

                            pathDetail.setText("Path : " + videos.get(position).getPath());

                            // Any failure in this block, such as an unparsable size or duration, is
                            // caught below and the dialog is never shown.
                            sizeDetail.setText("Size : " + formatSize(Long.parseLong(videos.get(position).getSize())));

                            durationDetail.setText("Duration : " + formatDuration(Long.parseLong(videos.get(position).getDuration())));

                            File videofile = new File(videos.get(position).getPath());

                            // File.lastModified() returns 0 for a missing file, which formats as
                            // the 1970 epoch date. SimpleDateFormat here uses the default locale
                            // for the month name.
                            dateDetail.setText("Date : " + new SimpleDateFormat("MMM dd,yyyy").format(new Date(videofile.lastModified())));

                            // The retriever reads width and height straight from the file,
                            // independent of the VideoItem fields.
                            MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();

                            // Without readable width or height the dialog shows no resolution;
                            // the retriever is released either way.
                            try {
                                metaRetriever.setDataSource(videos.get(position).getPath());
                                // extractMetadata can return null, and Integer.valueOf(null)
                                // throws NumberFormatException, which the catch below absorbs and
                                // leaves the resolution blank.
                                int width = Integer.valueOf(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                                int height = Integer.valueOf(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                                // For example, a 1920 by 1080 video shows Resolution :1920*1080.
                                resolutionDetail.setText("Resolution :" + width + "*" + height);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Released outside the inner try, so it is freed whether or not the
                            // metadata could be read.
                            metaRetriever.release();

                            dialog.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;


                }


                // Returning true marks every menu click as handled.
                return true;
            }
        });
        popup.show();
    }



}
