/*
 * Shows the device's videos grouped into one row per folder, reading the media store plus two
 * fixed directories, and interleaves ad rows among the folder rows before handing the list to
 * VideoFolderAdapter. The folder list is built in initViews only once both storage permissions are
 * granted, either straight from onCreate or from the permission callback, and it is rebuilt in
 * onResume whenever MyApplication.foldersChanged has been set. A settings bottom sheet leads to
 * the pattern lock, the security-question setup, sharing and the app-lock switch, and most of
 * these depend on whether a pattern password is stored. Two static background tasks move selected
 * videos into one dot-prefixed folder and back again. They share the static hiddenPaths map, from
 * hidden file name to original folder, and the static tempFile; HideTask saves the map as JSON in
 * preferences and initViews reads it back.
 */
package com.zenlavex.HDvideoplayer;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenlavex.HDvideoplayer.Security.ForgotPassword;
import com.zenlavex.HDvideoplayer.Security.SecurityQuestion;
import com.zenlavex.HDvideoplayer.Utils.AppConstants;
import com.zenlavex.HDvideoplayer.Utils.InterstitialAdManager;
import com.zenlavex.HDvideoplayer.Utils.PrefsHelper;
import com.zenlavex.HDvideoplayer.adapter.VideoFolderAdapter;
import com.zenlavex.HDvideoplayer.model.VideoItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Random;

public class MainActivity extends AppCompatActivity {

    RelativeLayout rootView;
    RecyclerView folderRecyclerView;
    private LinearLayout noVideoLayout;
    ImageView lastPlayButton, moreOptionButton;
    /**
     * Copy of the stored app-lock preference. It is read in initViews, read again each time the
     * settings sheet opens, and written back at once whenever the switch is toggled.
     */
    private boolean appLockEnabled;
    /**
     * Both permissions are requested together under request code 1, and hasStoragePermissions
     * needs both of them granted, so losing either one sends the user back through the request.
     */
    String[] storagePermissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * The anonymous TypeToken subclass keeps the generic type HashMap<String, String> at runtime,
     * so Gson can rebuild the stored JSON as a map of strings rather than as a raw map.
     */
    Type hiddenPathsType = new TypeToken<HashMap<String, String>>() {
    }.getType();
    /**
     * Destination of the item currently being copied by whichever task is running. It is static so
     * both nested tasks can reach it, and it is reassigned for each item through unusedFile.
     */
    static File tempFile;
    static Gson gson = new Gson();
    /**
     * Maps a file name inside the hidden folder to the folder the video came from. It is static so
     * the static task classes can use it without an activity instance. initViews replaces it from
     * preferences, HideTask adds entries and UnhideTask removes them.
     */
    static HashMap<String, String> hiddenPaths = new HashMap<>();

    /**
     * Storage access is needed before anything can be listed, so initViews runs here only when
     * both permissions are already held; otherwise it runs later from onRequestPermissionsResult.
     * rootView is looked up first because the permission Snackbars use it as their anchor.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        rootView = findViewById(R.id.rootView);
        if (!hasStoragePermissions()) {
            requestStoragePermissions();
        } else {
            initViews();
        }
        // This icon works even without storage permission, because it only opens an external page
        // through ACTION_VIEW.
        findViewById(R.id.adsIcon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=org.Gallery.PhotoGallery.GalleryDownload")));
            }
        });


    }

    /**
     * Order matters: the lock flag and hidden map are read first, then the views are bound, then
     * loadFolders runs last, because it writes to noVideoLayout and folderRecyclerView and needs
     * both of them bound.
     */
    @SuppressLint("RestrictedApi")
    private void initViews() {
        appLockEnabled = PrefsHelper.getBoolean(MainActivity.this, AppConstants.setAppLockKey);
        // Gson returns null for null or empty input, so hiddenPaths can be null after this call;
        // both tasks check for null before using it.
        hiddenPaths = gson.fromJson(PrefsHelper.getPrefList(this), hiddenPathsType);

        folderRecyclerView = findViewById(R.id.folderrecyclerView);
        noVideoLayout = findViewById(R.id.folderrnovideolayout);

        folderRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        moreOptionButton = findViewById(R.id.moreOption);
        lastPlayButton = findViewById(R.id.lastPlay);
        // The button starts hidden and becomes visible only when a non-empty path is stored under
        // the last-play key.
        lastPlayButton.setVisibility(View.GONE);

        if (PrefsHelper.getString(MainActivity.this, AppConstants.lastPlayVideoKey) != null) {
            if (!PrefsHelper.getString(MainActivity.this, AppConstants.lastPlayVideoKey).equals("")) {
                lastPlayButton.setVisibility(View.VISIBLE);
            }
        }

        lastPlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The shared MyApplication.allVideos list is replaced with a single item that
                // holds only the stored path. The player is then opened at position 0 of that
                // list, so the item's other fields stay unset.
                ArrayList<VideoItem> lastPlayVideoslist = new ArrayList<>();
                VideoItem lastPlayVideo = new VideoItem();
                lastPlayVideo.setFilePath(PrefsHelper.getString(MainActivity.this, AppConstants.lastPlayVideoKey));
                lastPlayVideoslist.add(lastPlayVideo);

                MyApplication.allVideos.clear();
                MyApplication.allVideos.addAll(lastPlayVideoslist);

                Intent intent = new Intent(MainActivity.this, PlayerActivity.class);
                intent.setAction("New");
                intent.putExtra("position", 0);
                startActivity(intent);

            }
        });

        moreOptionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSettingsDialog();
            }
        });

        loadFolders();
    }

    private void showSettingsDialog() {
        // Each time this runs it builds a fresh sheet. The hidden-video, forgot-password and
        // app-lock entries each check whether a pattern password is stored before acting.
        final BottomSheetDialog dialog = new BottomSheetDialog(MainActivity.this);
        dialog.setContentView(R.layout.dialog_setting);

        final ImageView appLockImage = dialog.findViewById(R.id.appLockImage);
        // Read again here so the switch image matches the stored flag, not just the value loaded
        // when the screen was created.
        appLockEnabled = PrefsHelper.getBoolean(MainActivity.this, AppConstants.setAppLockKey);
        if (appLockEnabled) {
            appLockImage.setImageResource(R.drawable.switch_on);
        } else {
            appLockImage.setImageResource(R.drawable.switch_off);
        }

        dialog.findViewById(R.id.hideVideoLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // With a pattern stored, the pattern screen opens and is told through the
                // "Activity" extra to continue to the hidden folder. Otherwise the
                // security-question setup opens and this activity is finished.
                if (PrefsHelper.getString(MainActivity.this, AppConstants.patternPasswordKey) != null) {
                    startActivity(new Intent(MainActivity.this, PatternLoakActivity.class).putExtra("Activity", "HiddenFolder"));
                } else {
                    startActivity(new Intent(MainActivity.this, SecurityQuestion.class));
                    finish();
                }
            }
        });

        dialog.findViewById(R.id.forgetLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Password recovery is offered only once a pattern exists; without one, this entry
                // goes to the same setup path as the hidden-video entry.
                if (PrefsHelper.getString(MainActivity.this, AppConstants.patternPasswordKey) != null) {
                    startActivity(new Intent(MainActivity.this, ForgotPassword.class));
                } else {
                    startActivity(new Intent(MainActivity.this, SecurityQuestion.class));
                    finish();
                }
            }
        });

        dialog.findViewById(R.id.shareLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The app icon is encoded as PNG into the app-specific "Share" directory only on
                // the first share. Later shares reuse the file that is already there without
                // writing it again.
                Bitmap bitmap = BitmapFactory.decodeResource(MainActivity.this.getResources(), R.drawable.appicon);
                File imagePath = new File(getExternalFilesDir("Share"), "Share.png");

                if (!new File(imagePath.getParent()).exists()) {
                    new File(imagePath.getParent()).mkdirs();
                }

                if (!imagePath.exists()) {
                    try {
                        FileOutputStream fileOutputStream = new FileOutputStream(imagePath);
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                        fileOutputStream.flush();
                        fileOutputStream.close();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                // FileProvider turns the private file into a content URI under the authority
                // package name plus ".provider", so the receiving app can read the image.
                Uri contentUri = FileProvider.getUriForFile(MainActivity.this, MainActivity.this.getPackageName() + ".provider", imagePath);

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                shareIntent.putExtra(Intent.EXTRA_TEXT, "Hey please check this application \n" + "https://play.google.com/store/apps/details?id=" + getPackageName());
                shareIntent.setType("image/png");
                MainActivity.this.startActivity(Intent.createChooser(shareIntent, "Share with"));

            }
        });

        dialog.findViewById(R.id.rateLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
            }
        });

        dialog.findViewById(R.id.moreLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Video+Player.")));
            }
        });

        dialog.findViewById(R.id.appLockLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The interstitial is skipped when the splash screen has already shown one.
                if (!SplashActivity.interstitialShown) {
                    InterstitialAdManager.showInterstitial(0);
                }
                // Turning the lock off is always allowed. Turning it on needs a stored pattern;
                // without one the user is sent to the security-question setup, this activity
                // finishes, and the flag stays unchanged.
                if (appLockEnabled) {
                    appLockEnabled = false;
                    appLockImage.setImageResource(R.drawable.switch_off);
                    PrefsHelper.setBoolean(MainActivity.this, AppConstants.setAppLockKey, appLockEnabled);
                } else {
                    if (PrefsHelper.getString(MainActivity.this, AppConstants.patternPasswordKey) != null) {
                        appLockEnabled = true;
                        appLockImage.setImageResource(R.drawable.switch_on);
                        PrefsHelper.setBoolean(MainActivity.this, AppConstants.setAppLockKey, appLockEnabled);
                    } else {
                        startActivity(new Intent(MainActivity.this, SecurityQuestion.class));
                        finish();
                    }
                }
            }
        });

        dialog.show();
    }

    /**
     * Builds one type-1 row per distinct bucket name, adds rows for two fixed directories, sorts
     * all folder rows by name, then inserts type-2 ad rows. The adapter tells rows apart by that
     * type.
     */
    private void loadFolders() {

        final ArrayList<VideoItem> videoList = new ArrayList<>();
        ArrayList<VideoItem> folderList = new ArrayList<>();
        // Only videos whose file still exists on disk end up in this list, because loadVideos
        // filters them.
        loadVideos(videoList);

        // Rows are deduplicated by bucket display name with a linear scan, so two directories that
        // share a name become one row. Example: videos in buckets A, B, A give the folder rows A
        // and B.
        for (int i = 0; i < videoList.size(); i++) {
            int j = 0;
            while (j < folderList.size() && !folderList.get(j).getFolderName().equals(videoList.get(i).getBucketName()))
                j++;
            if (j == folderList.size()) {
                VideoItem vi = new VideoItem();
                vi.setFolderName(videoList.get(i).getBucketName());
                // countVideos runs a fresh media-store query for each new folder and counts the
                // existing videos carrying that bucket name, so the count matches what loadVideos
                // would list for it.
                vi.setCount("" + countVideos(videoList.get(i).getBucketName()));
                vi.setType(1);
                folderList.add(vi);
            }
        }

        // Files here are counted by whether their path contains .mp4, .mkv or .3gp. The row is
        // added whenever the directory lists at least one entry, so its count can be "0".
        final String dir = Environment.getExternalStorageDirectory() + "/Whatsapp/Media/.statuses/";
        File file = new File(dir);

        if (file.exists()) {
            int i = 0;
            File[] fileList = file.listFiles();
            if (fileList.length > 0) {
                for (File fi : fileList) {
                    if (fi.exists() && fi.toString().contains(".mp4") || fi.toString().contains(".mkv") || fi.toString().contains(".3gp")) {
                        i++;
                    }
                }
                VideoItem vi = new VideoItem();
                vi.setFolderName(".statuses");
                vi.setCount("" + i);
                vi.setType(1);
                // The insert at 0 does not fix its place, because the sort below reorders every
                // folder row.
                folderList.add(0, vi);
            }
        }

        // Handled the same way as the directory above, but the row is appended; the sort again
        // decides where it ends up.
        final String dir_telegram = Environment.getExternalStorageDirectory() + "/Telegram/Telegram Documents/";
        File telefile = new File(dir_telegram);

        if (telefile.exists()) {
            int i = 0;
            File[] fileList = telefile.listFiles();
            if (fileList.length > 0) {
                for (File fi : fileList) {
                    if (fi.exists() && fi.toString().contains(".mp4") || fi.toString().contains(".mkv") || fi.toString().contains(".3gp")) {
                        i++;
                    }
                }
                VideoItem vi = new VideoItem();
                vi.setFolderName("Telegram Documents");
                vi.setCount("" + i);
                vi.setType(1);
                folderList.add(vi);
            }
        }

        if (folderList.size() > 0) {
            // String.compareTo is case-sensitive and compares UTF-16 code units: '.' sorts before
            // digits, digits before uppercase, and uppercase before lowercase. So ".statuses"
            // comes first and "Zoo" sorts before "apps".
            Collections.sort(folderList, new Comparator<VideoItem>() {
                public int compare(VideoItem o1, VideoItem o2) {
                    return compareFolders(o1, o2);
                }

                public int compareFolders(VideoItem vi1, VideoItem vi2) {
                    return vi1.getFolderName().compareTo(vi2.getFolderName());
                }
            });

            // an ad row goes in front and then after every further 8 folders
            final int intervalinsert = 9;
            // The list grows while this loop runs, and the bound reads the current size each time.
            // Example: 20 folders get ads at 0, 9 and 18, giving 23 rows; 16 folders get ads at 0
            // and 9 only, because the list never reaches 19 rows.
            int index = 0;

            for (int i = 0; i < folderList.size(); i++) {
                if (i == index) {
                    VideoItem vi = new VideoItem();
                    vi.setType(2);
                    folderList.add(index, vi);
                    index = index + intervalinsert;
                }
            }

            // This branch follows the folder count before any ads are added, since ad rows only go
            // in when at least one folder exists.
            noVideoLayout.setVisibility(View.GONE);
            folderRecyclerView.setVisibility(View.VISIBLE);

            VideoFolderAdapter vfa = new VideoFolderAdapter(MainActivity.this, folderList);
            folderRecyclerView.setAdapter(vfa);
        } else {
            // No folders at all: the empty-state layout replaces the list.
            noVideoLayout.setVisibility(View.VISIBLE);
            folderRecyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Appends to the caller's list and never clears it. Rows come from the external video table in
     * the order chosen by the stored sort preference.
     */
    public void loadVideos(ArrayList<VideoItem> videosList) {

        String[] videoProjection = new String[]{
                MediaStore.Video.Media._ID,
                MediaStore.Video.Media.TITLE,
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Video.Media.DATE_TAKEN,
                MediaStore.Video.Media.DURATION,
                MediaStore.Video.Media.RESOLUTION,
                MediaStore.Video.Media.SIZE
        };

        Uri videoUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        String order = "";
        // Each known preference value maps to a media-store column and direction. A null or
        // unknown value leaves an empty order string, so the order is left to the provider.
        String sorting = PrefsHelper.getSortOrder(MainActivity.this, AppConstants.shortingKey);
        if (sorting != null) {
            switch (sorting) {
                case "asc":
                    order = "_display_name ASC";
                    break;
                case "desc":
                    order = "_display_name DESC";
                    break;
                case "size":
                    order = "_size ASC";
                    break;
                case "date":
                    order = "datetaken ASC";
                    break;
                case "lastDate":
                    order = "date_modified DESC";
                    break;
            }
        }

        Cursor videoCursor = MainActivity.this.getContentResolver().query(videoUri, videoProjection, null, null, order);
        // moveToFirst is false for an empty result. In that case nothing is added; the cursor is
        // closed either way.
        if (videoCursor != null && videoCursor.moveToFirst()) {

            // Column indexes are looked up once, before the loop, and reused for every row.
            int idColumn = videoCursor.getColumnIndex(MediaStore.Video.Media._ID);
            int titleColumn = videoCursor.getColumnIndex(MediaStore.Video.Media.TITLE);
            int dataColumn = videoCursor.getColumnIndex(MediaStore.Video.Media.DATA);
            int bucketNameColumn = videoCursor.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME);
            int dateAddedColumn = videoCursor.getColumnIndex(MediaStore.Video.Media.DATE_TAKEN);
            int durationColumn = videoCursor.getColumnIndex(MediaStore.Video.Media.DURATION);
            int resolutionColumn = videoCursor.getColumnIndex(MediaStore.Video.Media.RESOLUTION);
            int sizeColumn = videoCursor.getColumnIndex(MediaStore.Video.Media.SIZE);

            // Every column is read as a string, numeric ones included, because VideoItem's
            // constructor takes strings.
            do {
                String thisId = videoCursor.getString(idColumn);
                String thisTitle = videoCursor.getString(titleColumn);
                String thisData = videoCursor.getString(dataColumn);
                String thisBucketName = videoCursor.getString(bucketNameColumn);
                String thisDateAdded = videoCursor.getString(dateAddedColumn);
                String thisDuration = videoCursor.getString(durationColumn);
                String thisResolution = videoCursor.getString(resolutionColumn);
                String thisSize = videoCursor.getString(sizeColumn);
                File fileCheck = new File(thisData);

                // Rows whose stored path no longer exists on disk are skipped, so the list holds
                // only files that are present.
                if (fileCheck.exists()) {
                    // A missing duration is read from the file itself through a FileProvider URI.
                    // Long.parseLong then String.valueOf normalise the text, so "0125" becomes
                    // "125". Any failure on the way stores "000" instead.
                    if (thisDuration == null) {
                        try {
                            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                            mmr.setDataSource(this, FileProvider.getUriForFile(MainActivity.this, "com.zenlavex.HDvideoplayer.provider", fileCheck));
                            String timeString = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                            // released before the parse, which throws for a missing duration
                            mmr.release();
                            thisDuration = String.valueOf(Long.parseLong(timeString));
                        } catch (Exception ex) {
                            thisDuration = "000";
                        }
                    }
                    videosList.add(new VideoItem(thisId, thisTitle, thisData, thisBucketName, thisDateAdded, thisDuration, thisResolution, thisSize));
                }

            }
            while (videoCursor.moveToNext());
        }
        // The cursor is closed whether or not it had rows; a null cursor needs no closing.
        if (videoCursor != null) {
            videoCursor.close();
        }

    }

    /**
     * The file of that name in dir or, when that name is taken, "(n) name" with the first free n.
     */
    static File unusedFile(File dir, String name) {
        // The prefix is always added to the original name, never to an earlier candidate. Example:
        // if "a.mp4" and "(1) a.mp4" exist, the loop tries "(1) a.mp4" and then returns "(2)
        // a.mp4".
        File file = new File(dir, name);
        for (int copy = 1; file.exists(); copy++) {
            file = new File(dir, "(" + copy + ") " + name);
        }
        return file;
    }

    /**
     * Returns false if either permission is missing; onCreate then asks for both again.
     */
    private boolean hasStoragePermissions() {
        int result1 = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        int result2 = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return result1 == PackageManager.PERMISSION_GRANTED && result2 == PackageManager.PERMISSION_GRANTED;
    }

    private void requestStoragePermissions() {
        // Request code 1 is the only case that onRequestPermissionsResult handles.
        ActivityCompat.requestPermissions(this, storagePermissions, 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                // An empty result array, which the system gives when the request is interrupted,
                // leaves the screen uninitialised with no message.
                if (grantResults.length > 0) {
                    // Result indexes follow storagePermissions: index 0 is read access and index 1
                    // is write access.
                    boolean readGranted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    boolean writeGranted = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                    if (readGranted && writeGranted) {
                        Snackbar.make(rootView, "Permission Granted, Now you can access data and camera.", Snackbar.LENGTH_SHORT).show();
                        // initViews runs here because onCreate skipped it while the permissions
                        // were missing.
                        initViews();
                    } else {
                        Snackbar.make(rootView, "Permission Denied, You cannot access data and camera.", Snackbar.LENGTH_SHORT).show();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // The rationale dialog appears only when the system reports that a
                            // rationale should be shown for both permissions. After the user picks
                            // "don't ask again", the system reports false, so no dialog appears
                            // and the list stays uninitialised.
                            if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE) && shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                showPermissionRationale("You need to allow access to all the permissions", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                            // Asks again with the same request code, so the answer
                                            // comes back into this same method.
                                            requestPermissions(storagePermissions, 1);
                                        }
                                    }
                                });
                            }
                        }
                    }
                }
                break;
        }
    }

    /**
     * The Cancel button has no listener, so pressing it only closes the dialog.
     */
    private void showPermissionRationale(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(MainActivity.this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }

    /**
     * super.onBackPressed is never called, so Back never closes the screen directly. It always
     * opens this dialog, and only "no thanks" finishes the activity.
     */
    @Override
    public void onBackPressed() {
        final Dialog dialog = new Dialog(MainActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_rate);
        final TextView noThanks = dialog.findViewById(R.id.noThanks);
        final TextView rateText = dialog.findViewById(R.id.rateTxt);
        final ImageView adsImage = dialog.findViewById(R.id.adsLayout);

        final Random random = new Random();
        // nextInt(2) returns 0 or 1. The value is captured so a click opens the page that matches
        // the image shown: 1 gives the music image and its page, 0 gives the file-manager ones.
        final int adIndex = random.nextInt(2);
        if (adIndex == 1) {
            adsImage.setImageResource(R.drawable.music_ads);
        } else {
            adsImage.setImageResource(R.drawable.filemanager_ads);
        }

        adsImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (adIndex == 1) {
                        MainActivity.this.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=bmp.music.player")));
                    } else {
                        MainActivity.this.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=org.FileManager")));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        // The catch covers startActivity throwing when no installed app handles the view intent.
        rateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                try {
                    MainActivity.this.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=com.zenlavex.HDvideoplayer")));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        noThanks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                MainActivity.this.finish();
            }
        });
        dialog.show();

    }

    /**
     * Also runs right after the first onCreate, so lastPlayButton is null whenever initViews has
     * not yet run; the null check covers that case.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Back from the player, the last-play button shows for the video just played.
        if (lastPlayButton != null && PrefsHelper.getString(MainActivity.this, AppConstants.lastPlayVideoKey) != null) {
            lastPlayButton.setVisibility(View.VISIBLE);
        }
        if (MyApplication.foldersChanged) {
            // The flag is cleared before reloading, so the next resume does not reload unless a
            // task sets it again.
            MyApplication.foldersChanged = false;
            loadFolders();
        }
    }

    /**
     * Compares the argument against bucket names from a full new query. A null argument matches
     * nothing and returns 0.
     */
    private int countVideos(String folderPath) {
        int videoCount = 0;
        ArrayList<VideoItem> videoList = new ArrayList<>();
        loadVideos(videoList);
        for (int i = 0; i < videoList.size(); i++) {
            if (folderPath != null && folderPath.equals(videoList.get(i).getBucketName())) {
                videoCount++;
            }
        }
        return videoCount;
    }

    /**
     * Moves each selected hidden video back to the folder recorded for it, and to DCIM when no
     * folder is recorded. It uses the static hiddenPaths and tempFile shared with HideTask.
     */
    public static class UnhideTask extends AsyncTask<Void, Integer, Void> {

        ProgressDialog progressDialog;

        ArrayList<VideoItem> videos = new ArrayList<>();
        Activity activity;

        public UnhideTask(ArrayList<VideoItem> videoItems, Activity act) {
            // The caller's list object itself is kept, not a copy.
            videos = videoItems;
            activity = act;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Built in onPreExecute, which runs on the UI thread. It is not cancelable, so the
            // user cannot dismiss it while files are being moved.
            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage("Unhidding...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected void onProgressUpdate(Integer... params) {
            super.onProgressUpdate(params);
            if (progressDialog != null) {
                // params[0] is the zero-based index of the item that has just finished; after the
                // first video it shows 0.
                progressDialog.setProgress(params[0]);
                progressDialog.setMessage("Unhiding Videos " + params[0]);
            }
        }

        @Override
        protected Void doInBackground(Void... content) {

            // For each item the steps are: pick the folder, choose a free name, copy, read the
            // duration, delete the original and its media row, notify, drop the mapping, then
            // report progress. An IOException skips the remaining steps for that item only, and
            // the loop goes on with the next one.
            for (int size = 0; size < videos.size(); size++) {
                File dir;
                FileChannel src = null;
                FileChannel dst = null;

                // restore into the folder recorded when hiding, else into DCIM
                if (hiddenPaths != null) {
                    // The lookup key is the hidden file's name, the same name HideTask stored as
                    // key. Example: a stored entry "(1) a.mp4" mapped to ".../Movies" restores to
                    // Movies as "(1) a.mp4", or as "(1) (1) a.mp4" if that name is taken.
                    if (hiddenPaths.containsKey(videos.get(size).getFileName())) {
                        dir = new File(hiddenPaths.get(videos.get(size).getFileName()));
                    } else {
                        File sdDir = Environment.getExternalStorageDirectory();
                        dir = new File(sdDir + "/DCIM/");
                    }
                } else {
                    File sdDir = Environment.getExternalStorageDirectory();
                    dir = new File(sdDir + "/DCIM/");
                }

                if (!dir.exists()) {
                    // Recreates a recorded folder that has been removed since the video was
                    // hidden.
                    dir.mkdirs();
                }

                // tempFile is a static shared with HideTask. It holds the destination of the item
                // currently being processed; a name already there gets a "(n) " prefix, so no
                // video in that folder is overwritten.
                tempFile = unusedFile(dir, videos.get(size).getFileName());
                Log.e("", "doInBackground: " + videos.get(size).getFileName());

                try {
                    // The whole file is copied from position 0. The original is deleted further
                    // down, so it is removed only when this copy returns without an IOException.
                    src = new FileInputStream(videos.get(size).getFilePath()).getChannel();
                    dst = new FileOutputStream(tempFile).getChannel();
                    dst.transferFrom(src, 0, src.size());

                    File file = new File(videos.get(size).getFilePath());
                    MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                    long duration = 0;
                    // The duration is read before the delete below, because the source file is
                    // needed to read it. A file without a readable duration keeps 0.
                    try {
                        // The catch covers a null duration string, which makes Long.parseLong
                        // throw, as well as failures while setting the data source.
                        mmr.setDataSource(activity, Uri.fromFile(file));
                        String timeString = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                        duration = Long.parseLong(timeString);
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                    mmr.release();

                    // The original file is deleted from disk, and its media-store row is matched
                    // by path and removed.
                    file.delete();
                    Uri uri;
                    activity.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.ImageColumns.DATA + "=?", new String[]{file.getAbsolutePath()});

                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Video.Media.DATA, tempFile.getPath());
                    values.put(MediaStore.Video.Media.DATE_TAKEN, tempFile.lastModified());
                    values.put(MediaStore.Video.Media.DURATION, duration);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        uri = FileProvider.getUriForFile(activity, "com.zenlavex.HDvideoplayer.provider", tempFile);
                    } else {
                        uri = Uri.fromFile(tempFile);
                    }
                    activity.getContentResolver().notifyChange(uri, null);

                    if (hiddenPaths != null) {
                        // The mapping is removed only after the copy succeeded, so an item whose
                        // copy failed keeps its recorded folder.
                        hiddenPaths.remove(videos.get(size).getFileName());
                    }

                    publishProgress(size);

                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // Each item's channels are closed here, even when the copy throws, before the
                    // next item opens its own.
                    if (src != null) {
                        try {
                            src.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (dst != null) {
                        try {
                            dst.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void content) {
            super.onPostExecute(content);

            // Broadcasts a scan of the whole external storage root so the media store picks up the
            // restored files.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri contentUri = Uri.parse("file://" + Environment.getExternalStorageDirectory());
                mediaScanIntent.setData(contentUri);
                activity.sendBroadcast(mediaScanIntent);
            } else {
                activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
            }

            Toast.makeText(activity, "UnHide videos successfully.", Toast.LENGTH_SHORT).show();
            // The folder screen's handler is null until a folder screen has been opened.
            if (VideoListActivity.deleteDoneHandler != null) {
                VideoListActivity.deleteDoneHandler.sendMessage(new Message());
            }
            // The hidden-video screen refreshes. The cleared selection and the foldersChanged flag
            // make MainActivity reload its folders on its next onResume.
            HiddenVideoActivity.refreshHandler.sendMessage(new Message());
            MyApplication.selectedVideos.clear();
            MyApplication.foldersChanged = true;
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Moves each selected video into one dot-prefixed folder and records its original folder in
     * hiddenPaths. The progress dialog is created and shown in the constructor, so the task must
     * be built on the UI thread while the activity is showing.
     */
    @SuppressLint("StaticFieldLeak")
    public static class HideTask extends AsyncTask<Void, Integer, Void> {

        ProgressDialog progressDialog;
        ArrayList<VideoItem> videos = new ArrayList<>();
        Activity activity;

        public HideTask(ArrayList<VideoItem> data, Activity act) {
            videos = data;
            activity = act;

            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage("Hidding...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... data) {

            // The leading dot hides the folder from scanners that skip dot-directories. Every
            // hidden video goes into this one flat folder; a name already there gets a "(n) "
            // prefix, so no hidden video is overwritten.
            File dir = new File(Environment.getExternalStorageDirectory() + "/." + "vidplayer");
            if (!dir.exists()) {
                dir.mkdirs();
            }

            // Declared outside the loop; finally closes the current pair on each pass, and the
            // next pass assigns a new pair.
            FileChannel src = null;
            FileChannel dst = null;
            for (int size = 0; size < videos.size(); size++) {
                // The free destination name is chosen before copying, and that final name, prefix
                // included, becomes the hiddenPaths key.
                tempFile = unusedFile(dir, videos.get(size).getFileName());
                try {
                    // Reported before the copy starts, as a 1-based item number: the third video
                    // shows 3.
                    publishProgress(size + 1);

                    src = new FileInputStream(videos.get(size).getFilePath()).getChannel();
                    dst = new FileOutputStream(tempFile).getChannel();
                    dst.transferFrom(src, 0, src.size());

                    File file = new File(videos.get(size).getFilePath());
                    // The source is deleted only after transferFrom returned without throwing. An
                    // IOException from the copy leaves the original in place.
                    file.delete();
                    Uri uri;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        // Built for the original path, which no longer exists, so observers of
                        // that file's URI see the change.
                        uri = FileProvider.getUriForFile(activity, "com.zenlavex.HDvideoplayer.provider", file);
                    } else {
                        uri = Uri.fromFile(file);
                    }
                    // The media row is matched on its DATA column, which holds the file's path.
                    activity.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.ImageColumns.DATA + "=?", new String[]{file.getAbsolutePath()});
                    activity.getContentResolver().notifyChange(uri, null);

                    // Example: /sdcard/Movies/a.mp4 hidden as "a.mp4" stores the entry "a.mp4"
                    // mapped to "/sdcard/Movies", which UnhideTask later looks up by the hidden
                    // file's name.
                    String folder_path = new File(videos.get(size).getFilePath()).getParent();
                    Log.e("TAG", "doInBackground: " + folder_path);

                    // remember the original folder, under the hidden name, so the video can be
                    // restored there
                    if (hiddenPaths != null) {
                        hiddenPaths.put(tempFile.getName(), folder_path);
                    } else {
                        // The map is created here when initViews left it null because nothing had
                        // been saved.
                        hiddenPaths = new HashMap<>();
                        hiddenPaths.put(tempFile.getName(), folder_path);
                    }

                } catch (IOException e) {
                    Log.e("TAG", "IOException: " + e.getMessage());
                    e.printStackTrace();
                } finally {
                    if (src != null) {
                        try {
                            src.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (dst != null) {
                        try {
                            dst.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... params) {
            super.onProgressUpdate(params);
            if (progressDialog != null) {
                progressDialog.setProgress(params[0]);
                progressDialog.setMessage("Hiding Videos.. " + params[0]);
            }
        }

        @Override
        protected void onPostExecute(Void content) {
            super.onPostExecute(content);

            if (hiddenPaths != null && hiddenPaths.size() > 0) {
                // The whole map is saved as one JSON string; a null or empty map is not written.
                PrefsHelper.setPrefList(activity, gson.toJson(hiddenPaths));
            }

            // Broadcasts a scan of the storage root so the media store reflects the removed files.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri contentUri = Uri.parse("file://" + Environment.getExternalStorageDirectory());
                mediaScanIntent.setData(contentUri);
                activity.sendBroadcast(mediaScanIntent);
            } else {
                activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
            }
            Toast.makeText(activity, "Hide videos successfully.", Toast.LENGTH_SHORT).show();
            // The refresh and the reload flag are only triggered when there was a selection to
            // clear.
            if (MyApplication.selectedVideos.size() != 0) {
                MyApplication.selectedVideos.clear();
                VideoListActivity.deleteDoneHandler.sendMessage(new Message());
                MyApplication.foldersChanged = true;
            }

            // The dialog is dismissed last, after the preferences, the broadcast and the selection
            // have been handled.
            try {
                progressDialog.dismiss();
            } catch (Exception ex) {
                progressDialog.dismiss();
            }
        }
    }

}
