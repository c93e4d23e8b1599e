/*
 * Lists the videos of one folder, named by the FolderName extra, and lets the user select, hide or
 * delete them. LoadVideosTask drives loading: onPreExecute shows a progress dialog and reads every
 * video from MediaStore. doInBackground then either filters those by folder name or, for two
 * special folder names, scans a directory on disk. showVideos sorts by title, inserts ad rows and
 * hands the list to VideoListAdapter. The selection lives in MyApplication.selectedVideos, and
 * this screen reaches the adapter through its static selectionHandler while exposing two static
 * Handlers of its own.
 */
package com.zenlavex.HDvideoplayer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlavex.HDvideoplayer.Utils.AppConstants;
import com.zenlavex.HDvideoplayer.Utils.DeleteFilesTask;
import com.zenlavex.HDvideoplayer.Utils.InterstitialAdManager;
import com.zenlavex.HDvideoplayer.Utils.PrefsHelper;
import com.zenlavex.HDvideoplayer.adapter.VideoListAdapter;
import com.zenlavex.HDvideoplayer.model.VideoItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class VideoListActivity extends AppCompatActivity {

    /**
     * These three buttons are always shown or hidden together by the two Handlers. allSelected
     * tracks which select-all icon is showing.
     */
    ImageView selectAllButton, hideButton, deleteButton;
    boolean allSelected = false;
    Activity activity;
    /**
     * Static fields let code outside this instance post to them; each onCreate replaces both with
     * handlers bound to the newest instance's views.
     */
    public static Handler toggleButtonsHandler, deleteDoneHandler;
    private LinearLayout emptyLayout;
    private String folderName;
    RecyclerView videoRecycler;
    TextView headerText;
    InterstitialAdManager adController;

    @Override
    protected void onCreate(Bundle paramBundle) {

        super.onCreate(paramBundle);
        setContentView(R.layout.activity_video_list);

        // Kept as the Context for the load task, its progress dialog and the toasts.
        activity = this;

        findViewById(R.id.backArrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        adController = InterstitialAdManager.getInstance();

        selectAllButton = findViewById(R.id.selectall);

        hideButton = findViewById(R.id.unhideSelectedVideo);
        deleteButton = findViewById(R.id.deleteSelectedVideo);
        headerText = findViewById(R.id.headerTxt);

        emptyLayout = findViewById(R.id.privatenovideolayout);
        videoRecycler = findViewById(R.id.privaterecyclerview);
        videoRecycler.setLayoutManager(new LinearLayoutManager(this));

        Intent i = getIntent();
        // folderName sets the header and decides which videos LoadVideosTask keeps.
        folderName = i.getStringExtra("FolderName");

        headerText.setText(folderName);

        // Shows the select-all, hide and delete buttons only while MyApplication.selectedVideos is
        // non-empty. When it is empty, the select-all icon and allSelected are also reset.
        // Returning false lets the Handler's own handleMessage run as well.
        toggleButtonsHandler = new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message message) {
                if (MyApplication.selectedVideos.size() != 0) {
                    selectAllButton.setVisibility(View.VISIBLE);
                    hideButton.setVisibility(View.VISIBLE);
                    deleteButton.setVisibility(View.VISIBLE);
                } else {
                    selectAllButton.setVisibility(View.GONE);
                    hideButton.setVisibility(View.GONE);
                    deleteButton.setVisibility(View.GONE);
                    selectAllButton.setImageResource(R.drawable.ic_unselectall);
                    allSelected = false;
                }
                return false;
            }
        });


        // deleteDoneHandler is handed to DeleteFilesTask. Any message hides the buttons, resets
        // the select-all state and reruns LoadVideosTask so removed files leave the list.
        deleteDoneHandler = new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message message) {
                selectAllButton.setVisibility(View.GONE);
                hideButton.setVisibility(View.GONE);
                deleteButton.setVisibility(View.GONE);
                selectAllButton.setImageResource(R.drawable.ic_unselectall);
                allSelected = false;
                new LoadVideosTask().execute();
                return false;
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MyApplication.selectedVideos.size() > 0) {
                    new AlertDialog.Builder(VideoListActivity.this)
                            .setTitle("Confirmation")
                            .setMessage("Are you sure you want to delete video?")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The File list is built from the selection at the moment OK
                                    // is pressed, not when the delete button was tapped.
                                    ArrayList<File> files = new ArrayList<>();
                                    for (int i = 0; i < MyApplication.selectedVideos.size(); i++) {
                                        files.add(new File(MyApplication.selectedVideos.get(i).getPath()));
                                    }
                                    new DeleteFilesTask(VideoListActivity.this, files, deleteDoneHandler).execute();
                                }
                            })
                            .setNegativeButton("Cancel", null)
                            .create().show();
                } else {
                    Toast.makeText(activity, "Please select video", Toast.LENGTH_SHORT).show();
                }
            }
        });

        hideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MyApplication.selectedVideos.size() > 0) {
                    new AlertDialog.Builder(VideoListActivity.this)
                            .setTitle("Confirmation")
                            .setMessage("Do you want to Hide the video?")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The shared MyApplication.selectedVideos list itself is
                                    // passed to MainActivity.HideTask.
                                    new MainActivity.HideTask(MyApplication.selectedVideos, VideoListActivity.this).execute();
                                }
                            })
                            .setNegativeButton("Cancel", null)
                            .create().show();
                } else {
                    Toast.makeText(activity, "Please select video", Toast.LENGTH_SHORT).show();
                }
            }
        });
        selectAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // allSelected is also reset when the selection empties. Selecting sends what 100,
                // and clearing sends a plain Message whose what is 0.
                if (!allSelected) {
                    selectAllButton.setImageResource(R.drawable.ic_selectall);
                    allSelected = true;
                    Message message = new Message();
                    message.what = 100;
                    VideoListAdapter.selectionHandler.sendMessage(message);
                } else {
                    selectAllButton.setImageResource(R.drawable.ic_unselectall);
                    allSelected = false;
                    VideoListAdapter.selectionHandler.sendMessage(new Message());
                }
            }
        });

        // The first load; deleteDoneHandler runs a fresh LoadVideosTask after each delete.
        new LoadVideosTask().execute();

        // The argument to showInterstitial is chosen by AppConstants.adDisplayed. Any exception is
        // only logged, so an ad problem does not stop the screen.
        try {
            if (!AppConstants.adDisplayed) {
                InterstitialAdManager.showInterstitial(0);
            } else {
                InterstitialAdManager.showInterstitial(3);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Queries MediaStore for every external video, ordered by the saved sort preference. It
     * appends only rows whose file still exists to videos and fills a missing duration from the
     * file's own metadata.
     */
    public void loadVideosFromMediaStore(Context context, ArrayList<VideoItem> videos) {

        String[] projection = {MediaStore.Video.Media._ID, MediaStore.Video.Media.TITLE, MediaStore.Video.Media.DATA, MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME, MediaStore.Video.Media.DATE_TAKEN, MediaStore.Video.Media.DURATION, MediaStore.Video.Media.RESOLUTION, MediaStore.Video.Media.SIZE};
        Uri videoUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        String selection = null;
        String[] selectionArgs = null;
        String soringString = "";

        // Five preference values map to an ORDER BY clause; a null or any other value leaves
        // soringString as initialised.
        String sorting = PrefsHelper.getSortOrder(activity, AppConstants.shortingKey);
        if (sorting != null) {
            if (sorting.equals("asc")) {
                soringString = MediaStore.Files.FileColumns.DISPLAY_NAME + " ASC";
            } else if (sorting.equals("desc")) {
                soringString = MediaStore.Files.FileColumns.DISPLAY_NAME + " DESC";
            } else if (sorting.equals("size")) {
                soringString = MediaStore.Files.FileColumns.SIZE + " ASC";
            } else if (sorting.equals("date")) {
                soringString = MediaStore.Video.Media.DATE_TAKEN + " ASC";
            } else if (sorting.equals("lastDate")) {
                soringString = MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC";
            }
        }
        Cursor cursor = context.getContentResolver().query(videoUri, projection, selection, selectionArgs, soringString);
        // A null cursor or an empty result leaves videos unchanged; a cursor is always closed.
        if (cursor != null && cursor.moveToFirst()) {
            int idIndex = cursor.getColumnIndex(MediaStore.Video.Media._ID);
            int titleIndex = cursor.getColumnIndex(MediaStore.Video.Media.TITLE);
            int dataIndex = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
            int folderIndex = cursor.getColumnIndex(MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME);
            int dateIndex = cursor.getColumnIndex(MediaStore.Video.Media.DATE_TAKEN);
            int durationIndex = cursor.getColumnIndex(MediaStore.Video.Media.DURATION);
            int resolutionIndex = cursor.getColumnIndex(MediaStore.Video.Media.RESOLUTION);
            int sizeIndex = cursor.getColumnIndex(MediaStore.Video.Media.SIZE);
            do {
                String id = cursor.getString(idIndex);
                String title = cursor.getString(titleIndex);
                String data = cursor.getString(dataIndex);
                String folder = cursor.getString(folderIndex);
                String date = cursor.getString(dateIndex);
                String duration = cursor.getString(durationIndex);
                String resolution = cursor.getString(resolutionIndex);
                String size = cursor.getString(sizeIndex);
                File file = new File(data);
                // Rows whose file is gone are skipped, so videos can end up shorter than the
                // cursor.
                if (file.exists()) {
                    // Example: a row with a null DURATION whose file metadata reports "125000"
                    // gets duration "125000". If any step fails, it gets "000".
                    if (duration == null) {
                        try {
                            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                            Uri contentUri = FileProvider.getUriForFile(context, "com.zenlavex.HDvideoplayer.provider", file);
                            retriever.setDataSource(context, contentUri);
                            String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                            // released before the parse, which throws for a missing duration
                            retriever.release();
                            long timeInMillisec = Long.parseLong(time);
                            duration = String.valueOf(timeInMillisec);
                        } catch (Exception e) {
                            duration = "000";
                        }
                    }
                    VideoItem videoItem = new VideoItem(id, title, data, folder, date, duration, resolution, size);
                    videos.add(videoItem);
                }
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Each execute() needs a new instance, so videos and sourceVideos start empty on every load.
     */
    @SuppressLint("StaticFieldLeak")
    class LoadVideosTask extends AsyncTask<Void, Void, Void> {

        ProgressDialog progressDialog;
        ArrayList<VideoItem> videos = new ArrayList<>();
        ArrayList<VideoItem> sourceVideos = new ArrayList<VideoItem>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is always created but only shown when the activity is not finishing, so
            // showVideos always has an object to dismiss.
            progressDialog = new ProgressDialog(activity);
            if (!activity.isFinishing()) {
                progressDialog.setCancelable(false);
                progressDialog.setMessage("Please wait !");
                progressDialog.show();
            }
            // Runs on the main thread before doInBackground starts, so sourceVideos is complete
            // when the folder filter reads it.
            loadVideosFromMediaStore(activity, sourceVideos);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // These two folder names are read straight from fixed directories under external
            // storage instead of from MediaStore.
            if (folderName.equals(".statuses") || folderName.equals("Telegram Documents")) {
                try {
                    File[] status = new File[0];
                    if (folderName.equals(".statuses")) {
                        File whatsappMediaFile = new File(Environment.getExternalStorageDirectory() + "/Whatsapp/Media/.statuses/");
                        status = whatsappMediaFile.listFiles();
                    } else if (folderName.equals("Telegram Documents")) {
                        File telegramMediaFile = new File(Environment.getExternalStorageDirectory() + "/Telegram/Telegram Documents/");
                        status = telegramMediaFile.listFiles();
                    }
                    // If the directory is missing, listFiles() returns null and reading length
                    // throws. The outer catch logs it, and the list stays empty.
                    if (status.length > 0) {
                        for (File file : status) {
                            // A file is kept when its path contains one of three extensions. These
                            // items carry no id or folder; size comes from the file length.
                            if ((file.exists() && file.toString().contains(".mp4")) || file.toString().contains(".mkv") || file.toString().contains(".3gp")) {
                                MediaPlayer mp = null;
                                int millis = 0;
                                // If MediaPlayer cannot open the file, the error is logged and the
                                // duration stays 0. The player is released once it has been read.
                                try {
                                    mp = MediaPlayer.create(activity, Uri.fromFile(file));
                                    millis = mp.getDuration();
                                    mp.release();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                VideoItem videoItem = new VideoItem();
                                videoItem.setTitle(file.getName());
                                videoItem.setPath(file.getAbsolutePath());
                                videoItem.setSize(String.valueOf(file.length()));
                                videoItem.setDuration(String.valueOf(millis));
                                videoItem.setViewType(1);
                                videos.add(videoItem);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Other folders keep MediaStore items whose bucket name equals folderName exactly.
                // Only the fields the list shows are copied, with view type 1 marking a video row.
                for (int i = 0; i < sourceVideos.size(); i++) {
                    if (folderName != null && folderName.equals(sourceVideos.get(i).getFolderName())) {
                        VideoItem videoItem = new VideoItem();
                        videoItem.setViewType(1);
                        videoItem.setId(sourceVideos.get(i).getId());
                        videoItem.setTitle(sourceVideos.get(i).getVideoTitle());
                        videoItem.setPath(sourceVideos.get(i).getPath());
                        videoItem.setDuration(sourceVideos.get(i).getDuration());
                        videoItem.setSize(sourceVideos.get(i).getSize());
                        videos.add(videoItem);
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            showVideos(result);
        }

        /**
         * Called from onPostExecute, so it runs on the main thread and may touch views.
         */
        protected void showVideos(Void paramVoid) {
            super.onPostExecute(paramVoid);

            progressDialog.dismiss();

            // The snapshot is taken before sorting and ad insertion. allVideos therefore holds
            // only video rows in loading order, which for normal folders is the MediaStore sort
            // order.
            MyApplication.allVideos = new ArrayList<>();
            MyApplication.allVideos.addAll(videos);

            if (videos.size() > 0) {
                // The displayed list is re-sorted by title with case-sensitive String.compareTo,
                // so "Zoo" comes before "apple".
                Collections.sort(videos, new Comparator<VideoItem>() {
                    @Override
                    public int compare(VideoItem lhs, VideoItem rhs) {
                        return compareByTitle(lhs, rhs);
                    }

                    public int compareByTitle(VideoItem s1, VideoItem s2) {
                        return s1.getTitle().compareTo(s2.getTitle());
                    }
                });
                // insert an ad row (view type 2) at every 9th position
                int check = 0;
                // The loop bound grows as rows are inserted. Example with 10 videos: an ad goes in
                // at 0 (size 11, check 9), then at 9 (size 12, check 18), and the loop ends at t =
                // 11, leaving ad rows at 0 and 9.
                for (int t = 0; t < videos.size(); t++) {
                    if (t == check) {
                        VideoItem videoItem = new VideoItem();
                        videoItem.setViewType(2);
                        videos.add(check, videoItem);
                        check = check + 9;
                    }
                }
                emptyLayout.setVisibility(View.GONE);
                videoRecycler.setAdapter(new VideoListAdapter(activity, videos));
            } else {
                // With no matching videos, the empty-state layout replaces the list.
                emptyLayout.setVisibility(View.VISIBLE);
                videoRecycler.setVisibility(View.GONE);
            }
        }
    }
}
