/*
 * Runs startup end to end under Robolectric. The splash hands over to the main screen, which lists
 * folders once storage access is granted. The application builds its user agent and data source
 * factories.
 */
package com.zenlavex.HDvideoplayer;

import android.content.Intent;

import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static com.zenlavex.HDvideoplayer.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void splashOpensMainScreenListingFoldersWithCounts() throws Exception {
        registerMediaStore();
        video("Movies/a.mp4", 10);
        video("Movies/b.mp4", 10);
        video("DCIM/Camera/c.mp4", 10);

        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        // Within 2.5 seconds of looper time, the splash must have started the main screen and be
        // finishing.
        idleFor(2500);
        Intent next = nextStarted(splash);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // The permission was not granted beforehand, so the main screen asked for it. Allow grants
        // it and delivers the result.
        answerStoragePermission(main, true);
        idle();
        List<String> texts = texts(main.findViewById(R.id.folderrecyclerView));
        // Folders are named by their last path segment and listed in this order, with "1 video"
        // singular and "2 videos" plural.
        assertEquals("[Camera, 1 video, Movies, 2 videos]", texts.toString());
    }

    @Test
    public void applicationBuildsDataSourceFactoriesOnItsUserAgent() {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        assertTrue(app.userAgent.startsWith("Video Player/1.0 (Linux;Android "));
        assertTrue(app.createDataSourceFactory(null) instanceof DefaultDataSourceFactory);
        assertTrue(app.createHttpDataSourceFactory(null) instanceof DefaultHttpDataSourceFactory);
    }
}
