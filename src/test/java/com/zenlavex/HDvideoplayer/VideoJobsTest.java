/*
 * Checks the main folder list and the folder video list against videos written to external
 * storage. It covers folder grouping, row order, ad rows, size and duration texts, playing and
 * last play, selection, delete, hide, share and the details dialog. Files come from video and
 * sparse, metadata from ShadowMediaMetadataRetriever, and screens from mainScreen and
 * folderScreen. Rows are read with row and their strings with texts. In both lists positions 0 and
 * 9 hold ad rows of view type 2 while content rows are type 1, so the ninth content row sits at
 * position 10.
 */
package com.zenlavex.HDvideoplayer;

import android.app.Application;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.VideoView;

import com.zenlavex.HDvideoplayer.Utils.PrefsHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static com.zenlavex.HDvideoplayer.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 2 to 10: the main and folder screens, play, last play, selection, delete, hide, share, details. */
@RunWith(RobolectricTestRunner.class)
public class VideoJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        host();
    }

    /**
     * Absolute path of a file under external storage, e.g. external("Movies") for the folder most
     * tests fill; lets metadata be keyed before a File is at hand.
     */
    private static String external(String relativePath) {
        return new File(Environment.getExternalStorageDirectory(), relativePath).getPath();
    }

    /**
     * Walks every adapter position and counts those of the given view type, used to count folder
     * rows (type 1) apart from ad rows.
     */
    private static int countType(RecyclerView list, int type) {
        int count = 0;
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (list.getAdapter().getItemViewType(i) == type) {
                count++;
            }
        }
        return count;
    }

    @Test
    @Config(qualifiers = "+h600dp") // a screen the list outgrows, so a scroll binds rows
    public void mainScreenGroupsFoldersAddsSpecialFoldersSortsAndPlacesAdRows() throws Exception {
        // Eight one-video folders push the list past nine items so a second ad row appears at 9.
        for (int i = 1; i <= 8; i++) {
            video("Folder" + i + "/v.mp4", 10);
        }
        video("Movies/a.mp4", 10);
        video("Movies/b.mp4", 10);
        video("Whatsapp/Media/.statuses/s.mp4", 10);
        video("Telegram/Telegram Documents/notes.txt", 10);

        MainActivity main = mainScreen(app).get();
        RecyclerView list = main.findViewById(R.id.folderrecyclerView);
        // 11 folder rows (Folder1 to Folder8, Movies, .statuses, Telegram Documents) plus ad rows
        // at 0 and 9 make 13.
        assertEquals(13, list.getAdapter().getItemCount());
        assertEquals(2, list.getAdapter().getItemViewType(0));
        assertEquals(2, list.getAdapter().getItemViewType(9));
        assertEquals(11, countType(list, 1));
        // rows bound while scrolling show their own folder at once
        list.scrollBy(0, 10000);
        // After scrolling to the end, the last attached child is the Telegram Documents row.
        assertEquals(Arrays.asList("Telegram Documents", "0 videos"), texts(list.getChildAt(list.getChildCount() - 1)));
        // Rows run in name order here: .statuses sorts before Folder1, Folder8 is pushed to 10 by
        // the ad row at 9, then Movies and Telegram Documents.
        assertEquals(Arrays.asList(".statuses", "1 video"), texts(row(main, R.id.folderrecyclerView, 1)));
        assertEquals(Arrays.asList("Folder1", "1 video"), texts(row(main, R.id.folderrecyclerView, 2)));
        assertEquals(Arrays.asList("Folder8", "1 video"), texts(row(main, R.id.folderrecyclerView, 10)));
        // The count text is pluralised: 2 videos against 1 video.
        assertEquals(Arrays.asList("Movies", "2 videos"), texts(row(main, R.id.folderrecyclerView, 11)));
        // Telegram Documents is listed even though its only file is a txt, and shows 0 videos.
        assertEquals(Arrays.asList("Telegram Documents", "0 videos"), texts(row(main, R.id.folderrecyclerView, 12)));
    }

    @Test
    public void mainScreenWithoutVideosShowsEmptyState() {
        MainActivity main = mainScreen(app).get();
        assertEquals(View.VISIBLE, main.findViewById(R.id.folderrnovideolayout).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.folderrecyclerView).getVisibility());
    }

    @Test
    public void deniedPermissionShowsSnackbarAndNoList() throws Exception {
        video("Movies/a.mp4", 10);
        // Built without mainScreen so the permission answer can be given as denied.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        answerStoragePermission(main, false);
        assertTrue(texts(main.getWindow().getDecorView()).contains("Permission Denied, You cannot access data and camera."));
        // With permission denied the list gets no adapter at all.
        assertNull(((RecyclerView) main.findViewById(R.id.folderrecyclerView)).getAdapter());
    }

    @Test
    @Config(qualifiers = "+h600dp") // a screen the list outgrows, so a scroll binds rows
    public void folderScreenSortsByTitleWithAdRowsEveryNinthPlace() throws Exception {
        for (int i = 10; i >= 1; i--) {
            // newest first from MediaStore: v10 comes first unless the screen sorts
            video(String.format("Movies/v%02d.mp4", i), 10).setLastModified(1_000_000L * i);
        }
        VideoListActivity screen = folderScreen("Movies");
        assertEquals("Movies", texts(screen.findViewById(R.id.headerTxt)).get(0));
        RecyclerView list = screen.findViewById(R.id.privaterecyclerview);
        // 10 video rows plus ad rows at 0 and 9 give 12.
        assertEquals(12, list.getAdapter().getItemCount());
        assertEquals(2, list.getAdapter().getItemViewType(0));
        assertEquals(2, list.getAdapter().getItemViewType(9));
        list.scrollBy(0, 10000);
        assertEquals("v10", texts(list.getChildAt(list.getChildCount() - 1)).get(0));
        // v01 to v08 fill positions 1 to 8, v09 follows the ad row at 10 and v10 is last at 11.
        assertEquals("v01", texts(row(screen, R.id.privaterecyclerview, 1)).get(0));
        assertEquals("v08", texts(row(screen, R.id.privaterecyclerview, 8)).get(0));
        assertEquals("v09", texts(row(screen, R.id.privaterecyclerview, 10)).get(0));
    }

    /**
     * Creates an empty video file and extends it with setLength, reaching sizes past a megabyte or
     * gigabyte without writing their bytes.
     */
    private static void sparse(String relativePath, long length) throws Exception {
        File file = video(relativePath, 0);
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            raf.setLength(length);
        }
    }

    @Test
    public void sizeAndDurationTextsAtUnitLimits() throws Exception {
        // 1024 bytes still shows as b, while 1025 / 1024 = 1.0009 shows as 1.00 kb; c and d sit
        // one byte past 1 mb and 1 gb in the same way.
        video("Sizes/a.mp4", 1024);
        video("Sizes/b.mp4", 1025);
        sparse("Sizes/c.mp4", 1024L * 1024 + 1);
        sparse("Sizes/d.mp4", 1024L * 1024 * 1024 + 1);
        // Durations are in ms: 59999 truncates to 00:00:59, 3725000 is 3725 s = 01:02:05, and
        // 360000000 is 100 h, printed as 100:00:00 with no cap on hour digits.
        ShadowMediaMetadataRetriever.addMetadata(external("Sizes/a.mp4"), MediaMetadataRetriever.METADATA_KEY_DURATION, "59999");
        ShadowMediaMetadataRetriever.addMetadata(external("Sizes/b.mp4"), MediaMetadataRetriever.METADATA_KEY_DURATION, "3725000");
        ShadowMediaMetadataRetriever.addMetadata(external("Sizes/c.mp4"), MediaMetadataRetriever.METADATA_KEY_DURATION, "360000000");

        VideoListActivity screen = folderScreen("Sizes");
        assertEquals(Arrays.asList("a", "1024.00 b", "00:00:59"), texts(row(screen, R.id.privaterecyclerview, 1)));
        assertEquals(Arrays.asList("b", "1.00 kb", "01:02:05"), texts(row(screen, R.id.privaterecyclerview, 2)));
        assertEquals(Arrays.asList("c", "1.00 mb", "100:00:00"), texts(row(screen, R.id.privaterecyclerview, 3)));
        // no duration anywhere: the screen stores "000"
        assertEquals(Arrays.asList("d", "1.00 gb", "00:00:00"), texts(row(screen, R.id.privaterecyclerview, 4)));
    }

    @Test
    public void statusesFolderIsReadFromDiskAndEmptyFolderShowsEmptyState() throws Exception {
        video("Whatsapp/Media/.statuses/b.mp4", 2048);
        video("Whatsapp/Media/.statuses/a.mp4", 10);
        VideoListActivity statuses = folderScreen(".statuses");
        // Two videos plus the ad row at 0 give 3.
        assertEquals(3, ((RecyclerView) statuses.findViewById(R.id.privaterecyclerview)).getAdapter().getItemCount());
        // These names keep their .mp4 extension, unlike rows of other folders such as a, and a
        // comes before b even though b was written first.
        assertEquals(Arrays.asList("a.mp4", "10.00 b", "00:00:00"), texts(row(statuses, R.id.privaterecyclerview, 1)));
        assertEquals(Arrays.asList("b.mp4", "2.00 kb", "00:00:00"), texts(row(statuses, R.id.privaterecyclerview, 2)));

        // A folder name with no videos gives the empty state.
        VideoListActivity empty = folderScreen("Nothing");
        assertEquals(View.VISIBLE, empty.findViewById(R.id.privatenovideolayout).getVisibility());
        assertEquals(View.GONE, empty.findViewById(R.id.privaterecyclerview).getVisibility());
    }

    /**
     * Builds a PlayerActivity from the Intent and returns the path set on the VideoView that is
     * its content's first child; any other first child fails the cast.
     */
    private static String played(Intent intent) {
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
        View content = player.findViewById(android.R.id.content);
        return shadowOf((VideoView) ((android.view.ViewGroup) content).getChildAt(0)).getVideoPath();
    }

    @Test
    public void tapPlaysTheVideoAndLastPlayPlaysItAgain() throws Exception {
        File clip = video("Movies/clip.mp4", 10);
        ActivityController<MainActivity> main = mainScreen(app);
        // Before anything is played the last-play button is hidden.
        assertEquals(View.GONE, main.get().findViewById(R.id.lastPlay).getVisibility());

        // Pausing here and resuming after the play lets the check after resume see what the play
        // saved.
        main.pause();
        VideoListActivity screen = folderScreen("Movies");
        row(screen, R.id.privaterecyclerview, 1).performClick();
        Intent play = nextStarted(screen);
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(clip.getPath(), played(play));

        main.resume();
        View lastPlay = main.get().findViewById(R.id.lastPlay);
        assertEquals(View.VISIBLE, lastPlay.getVisibility());
        lastPlay.performClick();
        assertEquals(clip.getPath(), played(nextStarted(main.get())));
    }

    @Test
    public void selectionShowsButtonsAndSelectAllTogglesVideoRowsOnly() throws Exception {
        for (int i = 1; i <= 9; i++) {
            video("Movies/v" + i + ".mp4", 10);
        }
        VideoListActivity screen = folderScreen("Movies");
        View selectAll = screen.findViewById(R.id.selectall);
        assertEquals(View.GONE, selectAll.getVisibility());

        // A second long press on the same row still leaves one video selected.
        longPress(row(screen, R.id.privaterecyclerview, 1));
        longPress(row(screen, R.id.privaterecyclerview, 1));
        assertEquals(1, MyApplication.selectedVideos.size());
        assertEquals(View.VISIBLE, selectAll.getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.unhideSelectedVideo).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.deleteSelectedVideo).getVisibility());

        selectAll.performClick();
        idle();
        // Select all takes the 9 videos and skips the ad rows at 0 and 9, so each selected item
        // has view type 1.
        assertEquals(9, MyApplication.selectedVideos.size());
        for (int i = 0; i < 9; i++) {
            assertEquals(1, MyApplication.selectedVideos.get(i).getViewType());
        }
        // Position 9 is an ad row, so the video rows are 1 to 8 and 10; tapping each deselects it,
        // and an empty selection hides select all.
        for (int position : new int[] {1, 2, 3, 4, 5, 6, 7, 8, 10}) {
            row(screen, R.id.privaterecyclerview, position).performClick();
        }
        idle();
        assertEquals(View.GONE, selectAll.getVisibility());
        // A long click starts selection again so select all is visible to press.
        row(screen, R.id.privaterecyclerview, 1).performLongClick();
        selectAll.performClick();
        idle();
        assertEquals(9, MyApplication.selectedVideos.size());

        // With everything selected, select all clears the selection and hides the buttons.
        selectAll.performClick();
        idle();
        assertTrue(MyApplication.selectedVideos.isEmpty());
        assertEquals(View.GONE, selectAll.getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.deleteSelectedVideo).getVisibility());
    }

    @Test
    public void deleteSelectedVideosAndOneFromItsRowMenu() throws Exception {
        File a = video("Movies/a.mp4", 10);
        File b = video("Movies/b.mp4", 10);
        File c = video("Movies/c.mp4", 10);
        VideoListActivity screen = folderScreen("Movies");
        // The long click selects a, and a plain click while selecting adds b.
        row(screen, R.id.privaterecyclerview, 1).performLongClick();
        row(screen, R.id.privaterecyclerview, 2).performClick();
        screen.findViewById(R.id.deleteSelectedVideo).performClick();
        confirm();
        assertFalse(a.exists());
        assertFalse(b.exists());
        List<String> mediaStoreDeletes = new ArrayList<>();
        // Each MediaStore delete carries the file's absolute path as its first selection argument,
        // in deletion order.
        for (ShadowContentResolver.DeleteStatement delete : shadowOf(app.getContentResolver()).getDeleteStatements()) {
            mediaStoreDeletes.add(delete.getSelectionArgs()[0]);
        }
        assertEquals(Arrays.asList(a.getAbsolutePath(), b.getAbsolutePath()), mediaStoreDeletes);
        // Only c is left in the static list.
        assertEquals(1, MyApplication.allVideos.size());

        // c has moved up to row 1 once a and b are gone.
        rowMenu(row(screen, R.id.privaterecyclerview, 1), R.id.deleteVideo);
        confirm();
        assertFalse(c.exists());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.privatenovideolayout).getVisibility());
    }

    @Test
    public void hideMovesVideosIntoVidplayerRemembersFoldersAndMainCountsDrop() throws Exception {
        video("Movies/a.mp4", 10);
        video("Movies/b.mp4", 10);
        video("Movies/c.mp4", 10);
        ActivityController<MainActivity> main = mainScreen(app);
        main.pause();
        VideoListActivity screen = folderScreen("Movies");

        // a is hidden through the selection bar, then b through its row menu, b being row 1 by
        // then.
        row(screen, R.id.privaterecyclerview, 1).performLongClick();
        screen.findViewById(R.id.unhideSelectedVideo).performClick();
        confirm();
        rowMenu(row(screen, R.id.privaterecyclerview, 1), R.id.hideVideo);
        confirm();

        String movies = new File(external("Movies")).getPath();
        for (String name : new String[]{"a.mp4", "b.mp4"}) {
            assertFalse(new File(movies, name).exists());
            assertTrue(new File(external(".vidplayer"), name).exists());
            // Each hidden name is saved in the prefs list as a "name":"original folder" pair, e.g.
            // "a.mp4" paired with the Movies path.
            assertTrue(PrefsHelper.getPrefList(app).contains("\"" + name + "\":\"" + movies + "\""));
        }
        assertEquals(1, MyApplication.allVideos.size());

        // Resuming the paused main screen shows the dropped count: Movies with 1 video at row 1,
        // after the ad row at 0.
        main.resume();
        assertEquals(Arrays.asList("Movies", "1 video"), texts(row(main.get(), R.id.folderrecyclerView, 1)));
    }

    @Test
    public void shareOpensChooserWithTheFileProviderUri() throws Exception {
        File clip = video("Movies/clip.mp4", 10);
        VideoListActivity screen = folderScreen("Movies");
        rowMenu(row(screen, R.id.privaterecyclerview, 1), R.id.shareVideo);
        Intent chooser = nextStarted(screen);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The stream must equal the FileProvider URI for the clip under the app's provider
        // authority.
        Uri expected = FileProvider.getUriForFile(app, "com.zenlavex.HDvideoplayer.provider", clip);
        assertEquals(expected, share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("video/*", share.getType());
    }

    @Test
    public void detailsDialogShowsNamePathSizeDurationDateAndResolution() throws Exception {
        File clip = video("Movies/clip.mp4", 2048);
        ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "65000");
        ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1920");
        ShadowMediaMetadataRetriever.addMetadata(clip.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "1080");
        VideoListActivity screen = folderScreen("Movies");
        rowMenu(row(screen, R.id.privaterecyclerview, 1), R.id.videoDetail);
        // The date is formatted from the file's modified time with the same pattern in the default
        // locale, so no fixed date is assumed.
        String date = new SimpleDateFormat("MMM dd,yyyy").format(new Date(clip.lastModified()));
        // 2048 bytes is 2.00 kb and 65000 ms is 00:01:05; Resolution has no space after its colon
        // and joins width and height with *.
        assertEquals(Arrays.asList("Name : clip", "Path : " + clip.getPath(), "Size : 2.00 kb",
                "Duration : 00:01:05", "Date : " + date, "Resolution :1920*1080"),
                texts(ShadowDialog.getLatestDialog().findViewById(R.id.nameDetail).getRootView()));
    }
}
