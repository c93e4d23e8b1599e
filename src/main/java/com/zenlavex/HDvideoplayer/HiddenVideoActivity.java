/*
 * Lists every file in a dot-named folder on external storage and shows each one as a video row. If
 * the folder holds none, an empty-state layout is shown instead. Loading runs in an AsyncTask:
 * files are scanned off the main thread, then the results are shown after the dialog is dismissed.
 * Three static handlers let other classes poke this screen. One reloads the list. One shows or
 * hides the select-all and unhide buttons from the shared MyApplication.selectedVideos list. The
 * select-all button sends messages to the adapter's handler.
 */
package com.zenlavex.HDvideoplayer;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zenlavex.HDvideoplayer.Utils.AppConstants;
import com.zenlavex.HDvideoplayer.Utils.InterstitialAdManager;
import com.zenlavex.HDvideoplayer.adapter.VideoListAdapter2;
import com.zenlavex.HDvideoplayer.model.VideoItem;

import java.io.File;
import java.util.ArrayList;

public class HiddenVideoActivity
        extends AppCompatActivity {
    /**
     * Static, so other classes reach them without a reference to the activity. Each onCreate
     * replaces refreshHandler and selectionChangedHandler with ones bound to the newest instance.
     */
    public static Handler adapterHandler;
    public static Handler refreshHandler;
    public static Handler selectionChangedHandler;
    RecyclerView videoRecycler;
    VideoListAdapter2 videoAdapter;
    ArrayList<VideoItem> hiddenVideos;
    ImageView selectAllButton;
    ImageView unhideButton;
    private LinearLayout emptyLayout;
    private ProgressDialog progressDialog;
    /**
     * Built once when the activity is constructed. The leading dot hides the folder from ordinary
     * listings, by the usual Unix naming rule.
     */
    private String hiddenFolderPath = Environment.getExternalStorageDirectory() + "/.vidplayer/";
    /**
     * Drives the select-all toggle. It is reset to false whenever the selection empties or the
     * list reloads, so the next tap selects everything again.
     */
    boolean allSelected = false;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hidden_video);
        findViewById(R.id.backArrow).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                finish();
            }
        });
        // Passes 0 before any ad has been displayed and 3 after. A failure is only logged, so the
        // screen still opens.
        try {
            if (!AppConstants.adDisplayed) {
                InterstitialAdManager.showInterstitial(0);
            } else {
                InterstitialAdManager.showInterstitial(3);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A message resets the selection controls and reloads the list from disk. The buttons it
        // touches are assigned later in onCreate, before any message can arrive.
        refreshHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                HiddenVideoActivity.this.selectAllButton.setVisibility(View.GONE);
                HiddenVideoActivity.this.unhideButton.setVisibility(View.GONE);
                HiddenVideoActivity.this.selectAllButton.setImageResource(R.drawable.ic_unselectall);
                HiddenVideoActivity.this.allSelected = false;
                new HiddenVideoActivity.LoadHiddenVideosTask().execute();
                return false;
            }
        });
        this.selectAllButton = findViewById(R.id.selectall);
        this.unhideButton = findViewById(R.id.unhideSelectedVideo);
        this.emptyLayout = findViewById(R.id.privatenovideolayout);
        this.videoRecycler = findViewById(R.id.privaterecyclerview);
        this.videoRecycler.setLayoutManager(new LinearLayoutManager(this));
        // Started only after the views are looked up, because showResults uses emptyLayout and
        // videoRecycler.
        new HiddenVideoActivity.LoadHiddenVideosTask().execute();
        // With at least one selected item both action buttons show. When the shared selection is
        // empty they hide, and the toggle goes back to its unselected icon and state.
        selectionChangedHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (MyApplication.selectedVideos.size() != 0) {
                    HiddenVideoActivity.this.selectAllButton.setVisibility(View.VISIBLE);
                    HiddenVideoActivity.this.unhideButton.setVisibility(View.VISIBLE);
                    return false;
                }
                HiddenVideoActivity.this.selectAllButton.setVisibility(View.GONE);
                HiddenVideoActivity.this.unhideButton.setVisibility(View.GONE);
                HiddenVideoActivity.this.selectAllButton.setImageResource(R.drawable.ic_unselectall);
                HiddenVideoActivity.this.allSelected = false;
                return false;
            }
        });
        this.unhideButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                AlertDialog alertDialog = new AlertDialog.Builder(HiddenVideoActivity.this).setTitle("Confirmation").setMessage("Do you want to Unhide the video?").setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Runs only after OK; Cancel closes the dialog without doing anything.
                        new MainActivity.UnhideTask(MyApplication.selectedVideos, HiddenVideoActivity.this).execute();
                    }
                }).setNegativeButton("Cancel", null).create();
                alertDialog.show();
            }
        });
        this.selectAllButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (!HiddenVideoActivity.this.allSelected) {
                    HiddenVideoActivity.this.selectAllButton.setImageResource(R.drawable.ic_selectall);
                    HiddenVideoActivity.this.allSelected = true;
                    // Sent when switching to all-selected with what = 100. The other branch sends
                    // a default Message, whose what is 0.
                    Message message = new Message();
                    message.what = 100;
                    VideoListAdapter2.selectionHandler.sendMessage(message);
                    return;
                }
                HiddenVideoActivity.this.selectAllButton.setImageResource(R.drawable.ic_unselectall);
                HiddenVideoActivity.this.allSelected = false;
                VideoListAdapter2.selectionHandler.sendMessage(new Message());
            }
        });
    }

    private class LoadHiddenVideosTask
            extends AsyncTask<String, Integer, String> {
        private LoadHiddenVideosTask() {
        }

        /**
         * Makes a new dialog for each load, replacing any earlier one. It is shown only while the
         * activity is not finishing, because showing a dialog on a finishing activity can fail.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            HiddenVideoActivity.this.progressDialog = new ProgressDialog(HiddenVideoActivity.this);
            HiddenVideoActivity.this.progressDialog.setMessage("Loading...");
            HiddenVideoActivity.this.progressDialog.setCancelable(false);
            if ((!HiddenVideoActivity.this.isFinishing()) && (HiddenVideoActivity.this.progressDialog != null)) {
                HiddenVideoActivity.this.progressDialog.show();
            }
        }

        protected String doInBackground(String... params) {
            // A fresh list on every run, so a reload never keeps items from an earlier scan. It is
            // filled on a worker thread and read in showResults on the main thread.
            HiddenVideoActivity.this.hiddenVideos = new ArrayList<>();
            try {
                // listFiles returns null when the folder is missing or unreadable. The length
                // check then throws, the outer catch logs it, and the list stays empty so the
                // empty layout shows.
                File[] files = new File(HiddenVideoActivity.this.hiddenFolderPath).listFiles();
                if (files.length > 0) {
                    for (File file : files) {
                        if (file.exists()) {
                            MediaMetadataRetriever metaRetriver = new MediaMetadataRetriever();
                            long timeInMilis = 0;
                            // The duration is in milliseconds. A file with no readable duration
                            // is listed with 0, and the scan goes on to the files after it.
                            try {
                                metaRetriver.setDataSource(HiddenVideoActivity.this, Uri.fromFile(file));
                                timeInMilis = Long.parseLong(metaRetriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Reached on both the success and failure paths, so each retriever is
                            // released before the next file is read.
                            metaRetriver.release();
                            VideoItem vb = new VideoItem();
                            vb.setTitle(file.getName());
                            vb.setPath(file.getAbsolutePath());
                            // Stored as text: a 1048576-byte file gives "1048576". The duration is
                            // stored the same way, as milliseconds.
                            vb.setSize(String.valueOf(file.length()));
                            vb.setDuration(String.valueOf(timeInMilis));
                            vb.setViewType(1);
                            HiddenVideoActivity.this.hiddenVideos.add(vb);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(String s) {
            showResults(s);
        }

        protected void showResults(String s) {
            // Dismissed only if the dialog exists, the activity is alive and the dialog is still
            // showing.
            if ((HiddenVideoActivity.this.progressDialog != null) && (!HiddenVideoActivity.this.isFinishing()) && (HiddenVideoActivity.this.progressDialog.isShowing())) {
                HiddenVideoActivity.this.progressDialog.dismiss();
            }
            if (HiddenVideoActivity.this.hiddenVideos.size() > 0) {
                HiddenVideoActivity.this.emptyLayout.setVisibility(View.GONE);
                HiddenVideoActivity.this.videoRecycler.setVisibility(View.VISIBLE);
                // Builds a new adapter on each load rather than updating the old one, and passes
                // the static adapterHandler to it.
                HiddenVideoActivity.this.videoAdapter = new VideoListAdapter2(HiddenVideoActivity.this, HiddenVideoActivity.this.hiddenVideos, HiddenVideoActivity.adapterHandler);
                HiddenVideoActivity.this.videoRecycler.setAdapter(HiddenVideoActivity.this.videoAdapter);
            } else {
                HiddenVideoActivity.this.emptyLayout.setVisibility(View.VISIBLE);
                HiddenVideoActivity.this.videoRecycler.setVisibility(View.GONE);
            }
        }
    }
}
