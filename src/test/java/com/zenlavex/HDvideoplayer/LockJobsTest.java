/*
 * Drives the pattern, security-question, app-lock and hidden-video screens through Robolectric as
 * a user would: drawing on the lock view, clicking buttons and row menus, and confirming dialogs.
 * It then checks preferences, toasts, started screens and files under external storage. Each case
 * starts from host(), which resets the app's static state and registers the MediaStore provider.
 * Screens that load in the background get looper time through idle or idleFor before their views
 * are read. startedClass takes started intents from the queue the application keeps.
 */
package com.zenlavex.HDvideoplayer;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.zenlavex.HDvideoplayer.Security.ChangePassword;
import com.zenlavex.HDvideoplayer.Security.ForgotPassword;
import com.zenlavex.HDvideoplayer.Security.SecurityQuestion;
import com.zenlavex.HDvideoplayer.Utils.AppConstants;
import com.zenlavex.HDvideoplayer.Utils.MaterialLockView;
import com.zenlavex.HDvideoplayer.Utils.PrefsHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.List;

import static com.zenlavex.HDvideoplayer.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Jobs 12 to 17: security question, set pattern, lock screen, forgot password, hidden videos, app lock. */
@RunWith(RobolectricTestRunner.class)
public class LockJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Runs before each case, so that selections, video lists and ad flags left by one case do
        // not reach the next.
        host();
    }

    /**
     * Robolectric keeps started activities in one queue for the whole application. The shadow of
     * an unstarted MainActivity can therefore take the next intent that any screen started. Each
     * call removes that intent, and null means none is left.
     */
    private static String startedClass() {
        Intent next = nextStarted(Robolectric.buildActivity(MainActivity.class).get());
        return next == null ? null : next.getComponent().getClassName();
    }

    /**
     * The "Activity" extra names the screen that asked for the lock, and it picks where a correct
     * pattern leads. HiddenFolder leads to the hidden list and SplashActivity to the main screen.
     */
    private static PatternLoakActivity lockScreen(String from) {
        return Robolectric.buildActivity(PatternLoakActivity.class,
                new Intent().putExtra("Activity", from)).setup().get();
    }

    /**
     * Reads a private field declared on the object's own runtime class, here the lock view's
     * pattern list and display mode.
     */
    private static Object field(Object owner, String name) throws Exception {
        java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void securityQuestionNeedsAnAnswerThenSavesBothAndOpensChangePassword() {
        SecurityQuestion screen = Robolectric.setupActivity(SecurityQuestion.class);
        idle();
        Spinner spinner = screen.findViewById(R.id.spinner1);
        String[] questions = app.getResources().getStringArray(R.array.array_question);
        assertEquals(questions.length, spinner.getAdapter().getCount());
        // The spinner offers as many entries as the question array, and its first entry is the
        // hint text.
        assertEquals(app.getString(R.string.spinner_hint), spinner.getAdapter().getItem(0));

        screen.findViewById(R.id.btn_submit).performClick();
        assertEquals("Enter security answer", ShadowToast.getTextOfLatestToast());
        // After questions 1 and then 2 are picked, with the looper run after each so that
        // selection callbacks arrive, submit still refuses an empty answer. The question saved
        // later is questions[2], the last choice.
        spinner.setSelection(1);
        idle();
        spinner.setSelection(2);
        idle();
        screen.findViewById(R.id.btn_submit).performClick();
        assertEquals("Enter security answer", ShadowToast.getTextOfLatestToast());

        ((EditText) screen.findViewById(R.id.edt_answer)).setText("Rex");
        screen.findViewById(R.id.btn_submit).performClick();
        assertEquals(questions[2], PrefsHelper.getString(app, AppConstants.securityQuestionKey));
        assertEquals("Rex", PrefsHelper.getString(app, AppConstants.securityAnswerKey));
        assertEquals(ChangePassword.class.getName(), startedClass());
    }

    @Test
    public void changePasswordSavesOnlyTheSameDrawingTwice() throws Exception {
        ChangePassword screen = Robolectric.setupActivity(ChangePassword.class);
        MaterialLockView lock = screen.findViewById(R.id.changepattern_lock);
        // Dots 1, 2, 3 and 6 make the string "1236". The first drawing is only remembered, and the
        // prompt asks for a redraw.
        draw(lock, 1, 2, 3, 6);
        assertEquals("Redraw Your Pattern", ((TextView) screen.findViewById(R.id.txt)).getText().toString());

        // A second drawing that differs ("159") shows the Wrong mode. Half a second later the grid
        // is cleared, and nothing is saved.
        draw(lock, 1, 5, 9);
        assertEquals(MaterialLockView.DisplayMode.Wrong, field(lock, "displayMode"));
        idleFor(500);
        assertTrue(((List<?>) field(lock, "pattern")).isEmpty());
        assertNull(PrefsHelper.getString(app, AppConstants.patternPasswordKey));

        // This drawing still matches the one remembered before the mismatch. It is saved, the main
        // screen opens and this screen finishes.
        draw(lock, 1, 2, 3, 6);
        assertEquals("1236", PrefsHelper.getString(app, AppConstants.patternPasswordKey));
        assertEquals(MainActivity.class.getName(), startedClass());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void lockScreenChecksThePatternAndOpensTheScreenItWasCalledFor() {
        PatternLoakActivity unset = lockScreen("HiddenFolder");
        draw(unset.findViewById(R.id.privatepattern_lock), 1, 2, 3);
        // With no pattern saved, any drawing is refused with a toast.
        assertEquals("Please Set Pattern First!", ShadowToast.getTextOfLatestToast());

        PrefsHelper.setString(app, AppConstants.patternPasswordKey, "123");
        PatternLoakActivity hidden = lockScreen("HiddenFolder");
        // Drawn in reverse, the dots give "321" instead of the saved "123", so only the title
        // changes.
        draw(hidden.findViewById(R.id.privatepattern_lock), 3, 2, 1);
        assertEquals("Enter Correct Pattern", ((TextView) hidden.findViewById(R.id.private_title)).getText().toString());
        draw(hidden.findViewById(R.id.privatepattern_lock), 1, 2, 3);
        // The next screen opens only after some looper time passes, so idleFor comes before the
        // check.
        idleFor(200);
        assertEquals(HiddenVideoActivity.class.getName(), startedClass());

        PatternLoakActivity launch = lockScreen("SplashActivity");
        draw(launch.findViewById(R.id.privatepattern_lock), 1, 2, 3);
        idleFor(200);
        assertEquals(MainActivity.class.getName(), startedClass());

        // On a freshly opened lock screen, the forgot-password button opens recovery.
        lockScreen("SplashActivity").findViewById(R.id.btn_forgotpassword).performClick();
        assertEquals(ForgotPassword.class.getName(), startedClass());
    }

    @Test
    public void forgotPasswordShowsTheQuestionAndTakesTheAnswerInAnyCase() {
        PrefsHelper.setString(app, AppConstants.securityQuestionKey, "In which city were you born?");
        PrefsHelper.setString(app, AppConstants.securityAnswerKey, "Paris");
        ForgotPassword screen = Robolectric.setupActivity(ForgotPassword.class);
        // The saved question appears in its field exactly as stored.
        assertEquals("In which city were you born?", ((EditText) screen.findViewById(R.id.edt_question)).getText().toString());

        EditText answer = screen.findViewById(R.id.forgetedt_answer);
        answer.setText("London");
        screen.findViewById(R.id.forgatbtn_submit).performClick();
        assertEquals("Enter correct answer", ShadowToast.getTextOfLatestToast());
        // A wrong answer starts nothing, so the queue stays empty.
        assertNull(startedClass());

        // The answer is compared without regard to case, so "pARIS" matches the saved "Paris".
        answer.setText("pARIS");
        screen.findViewById(R.id.forgatbtn_submit).performClick();
        assertEquals(ChangePassword.class.getName(), startedClass());
    }

    /**
     * Writes a 10-byte file into the hidden folder .vidplayer. It registers a duration in
     * milliseconds for the file with Robolectric's metadata shadow, keyed by the file's Uri, so
     * the hidden list can show a length: "2000" shows as "00:00:02".
     */
    private File hidden(String name, String duration) throws Exception {
        File file = video(".vidplayer/" + name, 10);
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(app, Uri.fromFile(file)),
                MediaMetadataRetriever.METADATA_KEY_DURATION, duration);
        return file;
    }

    private static HiddenVideoActivity hiddenScreen() {
        HiddenVideoActivity screen = Robolectric.setupActivity(HiddenVideoActivity.class);
        // Gives the list looper time to load before its views are read.
        idleFor(100);
        return screen;
    }

    @Test
    public void hiddenVideosListSelectAllAndUnhideIntoRememberedFolderElseDcim() throws Exception {
        // With no hidden files, the empty-state layout shows.
        assertEquals(View.VISIBLE, hiddenScreen().findViewById(R.id.privatenovideolayout).getVisibility());

        String movies = new File(Environment.getExternalStorageDirectory(), "Movies").getPath();
        // The saved list maps a hidden file name to the folder it came from. Only a.mp4 has an
        // entry, so b.mp4 and c clip.mp4 are expected back in DCIM.
        PrefsHelper.setPrefList(app, "{\"a.mp4\":\"" + movies + "\"}");
        hidden("a.mp4", "1000");
        hidden("b.mp4", "2000");
        // no readable duration: listed all the same, and unhidden
        video(".vidplayer/c clip.mp4", 10);
        mainScreen(app);
        HiddenVideoActivity screen = hiddenScreen();
        RecyclerView list = screen.findViewById(R.id.privaterecyclerview);
        assertEquals(3, list.getAdapter().getItemCount());
        assertTrue(texts(list).containsAll(java.util.Arrays.asList("b.mp4", "00:00:02")));
        for (int i = 0; i < 3; i++) {
            // Each row's share item starts a chooser that wraps the send intent. The stream Uri it
            // carries must resolve through the content resolver to the 10-byte file. This works
            // because host() cleared FileProvider's cached roots for this case's storage.
            rowMenu(row(screen, R.id.privaterecyclerview, i), R.id.shareVideo);
            Intent share = nextStarted(screen).getParcelableExtra(Intent.EXTRA_INTENT);
            try (Cursor file = app.getContentResolver().query((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM), null, null, null, null)) {
                file.moveToFirst();
                assertEquals(10, file.getLong(file.getColumnIndex(OpenableColumns.SIZE)));
            }
        }

        // A long press selects one row and shows the select-all control. Clicking it selects all
        // three rows, and clicking again clears the selection and hides the unhide button.
        longPress(row(screen, R.id.privaterecyclerview, 0));
        assertEquals(1, MyApplication.selectedVideos.size());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.selectall).getVisibility());
        screen.findViewById(R.id.selectall).performClick();
        idle();
        assertEquals(3, MyApplication.selectedVideos.size());
        screen.findViewById(R.id.selectall).performClick();
        idle();
        assertTrue(MyApplication.selectedVideos.isEmpty());
        assertEquals(View.GONE, screen.findViewById(R.id.unhideSelectedVideo).getVisibility());

        // On the hidden list, the hideVideo item unhides the row's file, so two rows are left
        // after confirming.
        rowMenu(row(screen, R.id.privaterecyclerview, 0), R.id.hideVideo);
        confirm();
        assertEquals(2, list.getAdapter().getItemCount());

        // A plain long click also starts selection. Select all then takes the two remaining rows,
        // and they are unhidden together.
        row(screen, R.id.privaterecyclerview, 0).performLongClick();
        screen.findViewById(R.id.selectall).performClick();
        screen.findViewById(R.id.unhideSelectedVideo).performClick();
        confirm();
        assertTrue(new File(movies, "a.mp4").exists());
        assertTrue(new File(Environment.getExternalStorageDirectory(), "DCIM/b.mp4").exists());
        assertTrue(new File(Environment.getExternalStorageDirectory(), "DCIM/c clip.mp4").exists());
        assertFalse(new File(Environment.getExternalStorageDirectory(), ".vidplayer/a.mp4").exists());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.privatenovideolayout).getVisibility());
    }

    @Test
    public void deleteFromTheHiddenRowMenuRefreshesTheHiddenList() throws Exception {
        File a = hidden("a.mp4", "1000");
        File b = hidden("b.mp4", "1000");
        HiddenVideoActivity screen = hiddenScreen();
        rowMenu(row(screen, R.id.privaterecyclerview, 0), R.id.deleteVideo);
        confirm();
        // Both files have the same duration, so which one sits at row 0 is not fixed. The check
        // asks only that exactly one of them is gone and one row remains.
        assertTrue(a.exists() != b.exists());
        assertEquals(1, ((RecyclerView) screen.findViewById(R.id.privaterecyclerview)).getAdapter().getItemCount());
    }

    @Test
    public void videosHiddenFromTheirFoldersComeBackThereEvenWhenTheirNamesMatch() throws Exception {
        // Two files share a name in different folders. Their sizes, 10 and 20 (and 30 below), tell
        // them apart after they move.
        File clip = video("Movies/My Clip.mp4", 10);
        File song = video("Music/My Clip.mp4", 20);
        // Registers the duration for the path the Movies file will have once it is hidden.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(app,
                Uri.fromFile(new File(Environment.getExternalStorageDirectory(), ".vidplayer/My Clip.mp4"))),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");
        mainScreen(app);
        VideoListActivity folder = folderScreen("Movies");
        // In the folder list the video sits at adapter position 1. Hiding it moves it out of
        // Movies.
        rowMenu(row(folder, R.id.privaterecyclerview, 1), R.id.hideVideo);
        confirm();
        assertFalse(clip.exists());

        HiddenVideoActivity screen = hiddenScreen();
        // Unhiding from the hidden list puts the file back at its old path.
        rowMenu(row(screen, R.id.privaterecyclerview, 0), R.id.hideVideo);
        confirm();
        assertTrue(clip.exists());

        // both videos named alike hidden, then a new video saved under that name in Movies
        for (String name : new String[]{"Movies", "Music"}) {
            rowMenu(row(folderScreen(name), R.id.privaterecyclerview, 1), R.id.hideVideo);
            confirm();
        }
        // While both older files are hidden, a new 30-byte file takes the name in Movies.
        video("Movies/My Clip.mp4", 30);
        screen = hiddenScreen();
        longPress(row(screen, R.id.privaterecyclerview, 0));
        screen.findViewById(R.id.selectall).performClick();
        screen.findViewById(R.id.unhideSelectedVideo).performClick();
        confirm();
        // Unhiding both leaves the new file in place. Each older file comes back into its own
        // folder as "(1) My Clip.mp4", as the sizes show: 10 in Movies and 20 in Music.
        assertEquals(30, clip.length());
        assertEquals(10, new File(clip.getParentFile(), "(1) My Clip.mp4").length());
        assertEquals(20, new File(song.getParentFile(), "(1) My Clip.mp4").length());
    }

    @Test
    public void appLockSwitchNeedsAPatternAndLaunchThenGoesThroughTheLockScreen() {
        // With no saved pattern, the app-lock item sends the user to set a security question
        // first. It finishes the main screen and leaves the lock off.
        MainActivity main = mainScreen(app).get();
        main.findViewById(R.id.moreOption).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.appLockLayout).performClick();
        assertEquals(SecurityQuestion.class.getName(), startedClass());
        assertTrue(main.isFinishing());
        assertFalse(PrefsHelper.getBoolean(app, AppConstants.setAppLockKey));

        PrefsHelper.setString(app, AppConstants.patternPasswordKey, "123");
        main = mainScreen(app).get();
        main.findViewById(R.id.moreOption).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.appLockLayout).performClick();
        // With a pattern saved, the same item turns the lock on.
        assertTrue(PrefsHelper.getBoolean(app, AppConstants.setAppLockKey));

        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        // While the lock is on, the splash starts the lock screen during setup, before any looper
        // time is given.
        Intent lock = nextStarted(splash);
        assertEquals(PatternLoakActivity.class.getName(), lock.getComponent().getClassName());
        PatternLoakActivity screen = Robolectric.buildActivity(PatternLoakActivity.class, lock).setup().get();
        // The intent from the splash names the caller, so a correct drawing of "123" opens the
        // main screen.
        draw(screen.findViewById(R.id.privatepattern_lock), 1, 2, 3);
        idleFor(200);
        assertEquals(MainActivity.class.getName(), startedClass());

        main.findViewById(R.id.moreOption).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.appLockLayout).performClick();
        // Using the item again turns the lock off.
        assertFalse(PrefsHelper.getBoolean(app, AppConstants.setAppLockKey));
    }
}
