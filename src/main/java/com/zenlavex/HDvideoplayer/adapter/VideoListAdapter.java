/*
 * Shows a RecyclerView list that mixes video rows with ad rows, and runs a multi-select mode whose
 * state lives both in each VideoItem's selected flag and in the shared
 * MyApplication.selectedVideos list. A long press on a row starts selection mode. Later taps
 * toggle items in and out, and the mode ends once the shared list is empty. Outside selection mode
 * a tap opens PlayerActivity at the item's index in MyApplication.allVideos. The static
 * selectionHandler lets other code select all or clear from outside, and a per-row popup menu
 * passes delete, hide, share and details work to DeleteFilesTask, MainActivity.HideTask, a share
 * chooser or a bottom sheet.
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
import com.zenlavex.HDvideoplayer.MainActivity;
import com.zenlavex.HDvideoplayer.MyApplication;
import com.zenlavex.HDvideoplayer.PlayerActivity;
import com.zenlavex.HDvideoplayer.R;
import com.zenlavex.HDvideoplayer.VideoListActivity;
import com.zenlavex.HDvideoplayer.Utils.DeleteFilesTask;
import com.zenlavex.HDvideoplayer.Utils.NativeAdHelper;
import com.zenlavex.HDvideoplayer.model.VideoItem;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class VideoListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Static and reassigned in each constructor, so messages reach only the adapter built last and
     * the list it holds.
     */
    public static Handler selectionHandler;
    /**
     * Decides what a tap on a row does: toggle its selection when true, open the player when
     * false.
     */
    private boolean selectionActive;
    private Activity activity;
    /**
     * Kept as the same list object the caller passed in, so every index used below refers to rows
     * in that list, ad rows included.
     */
    private ArrayList<VideoItem> videos;

    public VideoListAdapter(Activity activity, ArrayList<VideoItem> videos) {
        this.activity = activity;
        this.videos = videos;
        // what == 100 selects every video item, any other message clears the selection
        selectionHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                if (message.what == 100) {

                    selectionActive = true;
                    // Cleared before refilling, so a second select-all does not add any video
                    // twice.
                    MyApplication.selectedVideos.clear();
                    for (int i = 0; i < videos.size(); i++) {
                        // Only view type 1 rows are selected; ad rows are never marked or added to
                        // the shared list.
                        if (videos.get(i).getViewType() == 1) {
                            videos.get(i).setSelected(true);
                            MyApplication.selectedVideos.add(videos.get(i));
                            notifyItemChanged(i);
                        }
                    }
                } else {
                    for (int i = 0; i < videos.size(); i++) {
                        if (videos.get(i).isSelected()) {
                            videos.get(i).setSelected(false);
                            notifyItemChanged(i);
                        }
                    }
                    selectionActive = false;
                    // Replaced with a new list rather than cleared, so any code still holding the
                    // old list keeps its old contents.
                    MyApplication.selectedVideos = new ArrayList<>();
                    // Sends the same signal to VideoListActivity.toggleButtonsHandler that a long
                    // press sends when selection starts.
                    VideoListActivity.toggleButtonsHandler.sendMessage(new Message());
                }
                // Returning false lets Handler go on to its own handleMessage, which is empty for
                // a plain Handler, so nothing more happens.
                return false;
            }
        });
    }

    // type 1 is a video row, type 2 an ad row
    @Override
    public int getItemViewType(int position) {
        if (videos.get(position).getViewType() == 1) {
            return 1;
        } else {
            return 2;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType only returns 1 or 2, so the exception branch is reached only if that
        // mapping changes.
        if (viewType == 1) {
            return new VideoViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_videolist, parent, false));
        } else if (viewType == 2) {
            // The ad holder requests its native banner in its constructor, so an ad loads once per
            // created holder, not on each bind.
            return new AdsViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_ads, parent, false));
        } else {
            throw new RuntimeException("The type has to be ONE or TWO");
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Ad rows get nothing here; all of their content is set when the holder is created.
        if (holder.getItemViewType() == 1) {
            // Binding runs at once, so a recycled row never shows its earlier video; the check
            // below still skips a finishing activity.
            new Runnable() {
                @Override
                public void run() {
                    // Views are looked up on every bind because VideoViewHolder does not cache
                    // them.
                    ImageView videoThumb = ((VideoViewHolder) holder).itemView.findViewById(R.id.videoThumb);
                    final ImageView more = ((VideoViewHolder) holder).itemView.findViewById(R.id.videolistmoreOption);
                    TextView videoName = ((VideoViewHolder) holder).itemView.findViewById(R.id.videoName);
                    TextView videoSize = ((VideoViewHolder) holder).itemView.findViewById(R.id.videoSize);
                    TextView videoDuration = ((VideoViewHolder) holder).itemView.findViewById(R.id.videoDuration);
                    final RelativeLayout itemlayout = ((VideoViewHolder) holder).itemView.findViewById(R.id.videoLayout);
                    RelativeLayout selectLayout = ((VideoViewHolder) holder).itemView.findViewById(R.id.selectLayout);
                    // Guards against a position past the end of a list that shrank, and against
                    // loading images into a finishing activity, which Glide rejects.
                    if (videos != null && position < videos.size() && activity != null && !activity.isFinishing()) {
                        Glide.with(activity).load(videos.get(position).getPath()).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)).into(videoThumb);
                        videoName.setText(videos.get(position).getName());
                        // The size string is parsed as a byte count, so "3145728" shows as "3.00
                        // mb".
                        videoSize.setText(formatFileSize(Long.parseLong(videos.get(position).getSize())));

                        // A bad or missing duration clears the duration text, so a recycled row
                        // never keeps the previous row's duration.
                        try {
                            videoDuration.setText(formatDuration(Long.parseLong(videos.get(position).getDuration())));
                        } catch (Exception e) {
                            e.printStackTrace();
                            videoDuration.setText("");
                        }
                        // Visibility is set in both branches because holders are reused, and a
                        // recycled row would otherwise keep its old checkmark.
                        if (videos.get(position).isSelected()) {
                            selectLayout.setVisibility(View.VISIBLE);
                        } else {
                            selectLayout.setVisibility(View.GONE);
                        }
                        itemlayout.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View view) {
                                // Entering selection mode here makes later plain taps toggle rows
                                // instead of opening the player.
                                selectionActive = true;
                                // An already selected item is not added a second time.
                                if (!videos.get(position).isSelected()) {
                                    MyApplication.selectedVideos.add(videos.get(position));
                                }
                                videos.get(position).setSelected(true);
                                notifyItemChanged(position);
                                // Tells VideoListActivity that selection mode has begun so it can
                                // update its own UI. Returning true consumes the press, so the
                                // click listener does not toggle the item off again.
                                VideoListActivity.toggleButtonsHandler.sendMessage(new Message());
                                return true;
                            }
                        });
                        itemlayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // In selection mode the item's flag and its entry in the shared
                                // list are changed together, so the two stay in step.
                                if (selectionActive) {
                                    if (videos.get(position).isSelected()) {
                                        MyApplication.selectedVideos.remove(videos.get(position));
                                        videos.get(position).setSelected(false);
                                        notifyItemChanged(position);
                                    } else {
                                        MyApplication.selectedVideos.add(videos.get(position));
                                        videos.get(position).setSelected(true);
                                        notifyItemChanged(position);
                                    }
                                } else {
                                    Intent intent = new Intent(activity, PlayerActivity.class);
                                    intent.setAction("New");
                                    // The index is taken from the global allVideos list, not from
                                    // this list, which can hold ad rows. indexOf returns -1 when
                                    // the item is not found there.
                                    intent.putExtra("position", MyApplication.allVideos.indexOf(videos.get(position)));
                                    activity.startActivity(intent);
                                }

                                // This check runs after a play tap as well, so with nothing
                                // selected the toggle message is sent then too.
                                if (MyApplication.selectedVideos.size() == 0) {
                                    selectionActive = false;
                                    MyApplication.selectedVideos.clear();
                                    VideoListActivity.toggleButtonsHandler.sendMessage(new Message());
                                }
                            }
                        });
                        more.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The path and position are captured at bind time and passed on to
                                // the menu handlers.
                                showPopupMenu(videos.get(position).getPath(), position, more);
                            }
                        });
                    }
                }
            }.run();
        }

    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    @SuppressLint("DefaultLocale")
    private String formatDuration(long millis) {
        // Each field drops the whole larger units. For 3,725,000 ms this gives 1 hour, 62 − 60 = 2
        // minutes and 3725 − 3720 = 5 seconds, so "01:02:05". Hours do not wrap, so 100 hours
        // prints as "100:00:00".
        return String.format("%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(millis),
                TimeUnit.MILLISECONDS.toMinutes(millis) -
                        TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis)),
                TimeUnit.MILLISECONDS.toSeconds(millis) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis))
        );
    }

    /**
     * Picks the largest unit whose value is strictly above 1. For 1,572,864 bytes, kb is 1536 and
     * mb is 1.5, so the result is "1.50 mb". Exactly 1024 bytes gives kb equal to 1.0, which is
     * not above 1, so it prints "1024.00 b".
     */
    private String formatFileSize(long size) {
        double kb = (double) size / 1024;
        double mb = kb / 1024;
        double gb = mb / 1024;
        double tb = gb / 1024;
        String output;
        DecimalFormat df = new DecimalFormat("0.00");
        if (tb > 1) {
            output = df.format(tb).concat(" tb");
        } else if (gb > 1) {
            output = df.format(gb).concat(" gb");
        } else if (mb > 1) {
            output = df.format(mb).concat(" mb");
        } else if (kb > 1) {
            output = df.format(kb).concat(" kb");
        } else {
            // The raw byte count is still printed with two decimals, for example 500 becomes
            // "500.00 b".
            output = df.format(size).concat(" b");
        }
        return output;
    }

    /**
     * The menu is anchored to the row's overflow icon, and each handler below acts on the video at
     * the given position in this adapter's list.
     */
    private void showPopupMenu(final String path, final int position, ImageView more) {
        PopupMenu popupMenu = new PopupMenu(activity, more);
        popupMenu.getMenuInflater().inflate(R.menu.menu_listitem, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.deleteVideo:
                        new AlertDialog.Builder(activity)
                                .setTitle("Confirmation")
                                .setMessage("Do you want to Delete this video?")
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int i) {
                                        // Deletion runs in DeleteFilesTask, and
                                        // VideoListActivity.deleteDoneHandler is told the outcome.
                                        ArrayList<File> filesList = new ArrayList<>();
                                        // A one-element list, because DeleteFilesTask takes a list
                                        // of files.
                                        filesList.add(new File(path));
                                        new DeleteFilesTask(activity, filesList, VideoListActivity.deleteDoneHandler).execute();
                                    }
                                })
                                .setNegativeButton("Cancel", null)
                                .create()
                                .show();
                        break;
                    case R.id.hideVideo:
                        new AlertDialog.Builder(activity)
                                .setTitle("Confirmation")
                                .setMessage("Do you want to Hide this video?")
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int i) {
                                        // Clearing the shared list drops any multi-selection in
                                        // progress. HideTask is given that same shared list, now
                                        // holding only this video.
                                        MyApplication.selectedVideos.clear();
                                        MyApplication.selectedVideos.add(videos.get(position));
                                        new MainActivity.HideTask(MyApplication.selectedVideos, activity)
                                                .execute();
                                    }
                                })
                                .setNegativeButton("Cancel", null)
                                .create()
                                .show();

                        break;
                    case R.id.shareVideo:
                        try {
                            // The authority must match a FileProvider declared as the package name
                            // plus ".provider". getUriForFile throws when the file lies outside
                            // its configured paths, which ends in the catch and its toast.
                            String authority = activity.getPackageName() + ".provider";
                            File file = new File(path);
                            Uri uri = FileProvider.getUriForFile(activity, authority, file);
                            Intent share = new Intent(Intent.ACTION_SEND);
                            // Needed only when the caller is not an activity. It is harmless here,
                            // and the chooser lets the user pick the receiving app.
                            share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            share.putExtra(Intent.EXTRA_STREAM, uri);
                            share.setType("video/*");
                            activity.startActivity(Intent.createChooser(share, "Share with"));
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(activity, "Can't share this video", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case R.id.videoDetail:
                        // Every step sits in one try, so a failure such as an unparsable size
                        // means the dialog is never shown.
                        try {
                            final BottomSheetDialog dialog = new BottomSheetDialog(activity);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(R.layout.dialog_videodetail);
                            TextView name = dialog.findViewById(R.id.nameDetail);
                            // From here on, path names this TextView and hides the method's path
                            // parameter, which is why the file below is rebuilt from
                            // videos.get(position).getPath().
                            TextView path = dialog.findViewById(R.id.pathDetail);
                            TextView duration = dialog.findViewById(R.id.durationDetail);
                            TextView size = dialog.findViewById(R.id.sizeDetail);
                            TextView res = dialog.findViewById(R.id.resolutionDetail);
                            TextView date = dialog.findViewById(R.id.dateDetail);
                            name.setText("Name : " + videos.get(position).getName());
                            path.setText("Path : " + videos.get(position).getPath());
                            size.setText("Size : " + formatFileSize(Long.parseLong(videos.get(position).getSize())));
                            duration.setText("Duration : " + formatDuration(Long.parseLong(videos.get(position).getDuration())));
                            File file = new File(videos.get(position).getPath());
                            // File.lastModified returns 0 when the file cannot be read, so a
                            // missing file shows the start of the epoch.
                            date.setText("Date : " + new SimpleDateFormat("MMM dd,yyyy").format(new Date(file.lastModified())));
                            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                            // Without readable width or height the dialog shows no resolution;
                            // the retriever is released either way.
                            try {
                                retriever.setDataSource(videos.get(position).getPath());
                                int videoWidth = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                                int videoHeight = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                                // Shown as width*height, for example "Resolution :1920*1080". When
                                // a key is absent extractMetadata gives null, and Integer.valueOf
                                // then throws into the inner catch.
                                res.setText("Resolution :" + videoWidth + "*" + videoHeight);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Reached after the inner try whether or not it failed, so the
                            // retriever is always released before the sheet opens.
                            retriever.release();
                            dialog.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                }
                // Returns true for every item, including ids not handled above, so the click
                // always counts as consumed.
                return true;
            }
        });
        popupMenu.show();
    }

    /**
     * An inner class rather than a static one, so its constructor can reach the adapter's activity
     * for the ad call.
     */
    private class AdsViewHolder extends RecyclerView.ViewHolder {
        AdsViewHolder(View itemView) {
            super(itemView);
            RelativeLayout listAds = itemView.findViewById(R.id.layoutListAds);
            NativeAdHelper.showNativeBanner(activity, listAds);
        }
    }

    /**
     * Holds only itemView; onBindViewHolder finds each child view again on every bind.
     */
    private class VideoViewHolder extends RecyclerView.ViewHolder {

        VideoViewHolder(View itemView) {
            super(itemView);
        }
    }
}
