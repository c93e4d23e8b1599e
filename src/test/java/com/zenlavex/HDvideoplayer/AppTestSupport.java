package com.zenlavex.HDvideoplayer;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.facebook.ads.AdSettings;
import com.google.android.gms.ads.AdRequest;
import com.zenlavex.HDvideoplayer.Utils.AppConstants;
import com.zenlavex.HDvideoplayer.Utils.MaterialLockView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import host.MediaStoreVideoProvider;

import static org.robolectric.Shadows.shadowOf;

/** The host's part for tests: MediaStore, video files on external storage, the looper, the views. */
public class AppTestSupport {

    public static void registerMediaStore() {
        Robolectric.setupContentProvider(MediaStoreVideoProvider.class, "media");
    }

    /** MediaStore, and AsyncTasks run in place, their results posted to the main looper. */
    public static void host() throws ReflectiveOperationException {
        registerMediaStore();
        // Tasks run on the calling thread, but their results still post to the main looper, so
        // tests must idle before checking.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // FileProvider keeps its roots across tests, but each test has its own external storage
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // the app's static state, as a new process starts it
        MyApplication.allVideos = new ArrayList<>();
        MyApplication.selectedVideos = new ArrayList<>();
        MyApplication.foldersChanged = false;
        VideoListActivity.deleteDoneHandler = null;
        AppConstants.adDisplayed = false;
        AdSettings.fillForTests = false;
        AdRequest.fillForTests = false;
    }

    /** Drags a finger over the dots numbered 1 to 9, row by row, and lifts it. */
    public static void draw(MaterialLockView lock, int... dots) {
        long time = SystemClock.uptimeMillis();
        float x = 0, y = 0;
        for (int i = 0; i < dots.length; i++) {
            // This reverses MaterialLockView's encoding. Dot 6 gives column (6 - 1) % 3 = 2 and
            // row (6 - 1) / 3 = 1, that is, the dot's centre.
            x = lock.getWidth() * (2 * ((dots[i] - 1) % 3) + 1) / 6f;
            y = lock.getHeight() * (2 * ((dots[i] - 1) / 3) + 1) / 6f;
            // Each point lands on a dot's centre, inside its hit circle. All events share one down
            // time, so they form a single gesture.
            lock.dispatchTouchEvent(MotionEvent.obtain(time, time, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // The finger lifts at the last dot. With no dots, only an up at (0, 0) is sent.
        lock.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** Holds a finger on the view past the long-press timeout, then lifts it, as a user does. */
    public static void longPress(View view) {
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // The 200 ms margin gets past the long-press timeout before the lift.
        idleFor(ViewConfiguration.getLongPressTimeout() + 200);
        // The original down time is kept so that the up belongs to the same gesture.
        view.dispatchTouchEvent(MotionEvent.obtain(time, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
    }

    /** The main screen with the storage permission held. */
    public static ActivityController<MainActivity> mainScreen(Context context) {
        grantStorage(context);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // This lets the main screen's posted background results land.
        idleFor(100);
        return controller;
    }

    public static VideoListActivity folderScreen(String folderName) {
        VideoListActivity activity = Robolectric.buildActivity(VideoListActivity.class,
                new Intent().putExtra("FolderName", folderName)).setup().get();
        idleFor(100);
        return activity;
    }

    /** The row of the list at the given adapter position, laid out and bound. */
    public static View row(Activity activity, int listId, int position) {
        RecyclerView list = activity.findViewById(listId);
        // The holder exists only once its row is laid out, so the list scrolls there and idles
        // first.
        list.scrollToPosition(position);
        idleFor(100);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Picks an item of the row menu that a click on the row's more button opened. */
    public static void rowMenu(View row, int itemId) {
        row.findViewById(R.id.videolistmoreOption).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The item is picked through the listener the menu was given.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(itemId));
        idle();
    }

    /** Presses OK on the confirmation dialog shown last, and lets its task finish. */
    public static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(100);
    }

    /** Writes a file of the given size under external storage, e.g. video("Camera/a.mp4", 10). */
    public static File video(String relativePath, int bytes) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), relativePath);
        // An existing folder is fine, because the result of mkdirs is not checked.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The bytes are all zero; only the length is checked.
            out.write(new byte[bytes]);
        }
        return file;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets postDelayed callbacks and the background tasks that post back run. */
    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Answers the storage permission request the way a user's Allow (or Deny) does. */
    public static void answerStoragePermission(Activity activity, boolean allow) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            results[i] = allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        if (allow) {
            // Permission is granted before the callback, so a check made inside it already sees
            // the grant.
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        idle();
    }

    public static void grantStorage(Context context) {
        shadowOf((Application) context.getApplicationContext()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** The texts of the shown TextViews under the view, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // Invisible and gone subtrees add nothing, and empty TextViews are skipped.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    public static Intent nextStarted(Activity activity) {
        // Each call removes the intent it returns, and gives null when none is left.
        return shadowOf(activity).getNextStartedActivity();
    }
}
