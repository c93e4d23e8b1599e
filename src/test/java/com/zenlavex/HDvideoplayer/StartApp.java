/*
 * Copies each regular file under the -Dvideos folder onto external storage, registers the media
 * store and starts the splash screen. It then builds whichever screen the splash started and
 * prints that screen's name and texts.
 */
package com.zenlavex.HDvideoplayer;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import static com.zenlavex.HDvideoplayer.AppTestSupport.*;

/**
 * The start: runs the app in Robolectric as Android does, with the video files of the folder named
 * by -Dvideos copied onto external storage. Not part of the test run; see the README.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws IOException {
        // Without -Dvideos the working directory is copied.
        Path source = Paths.get(System.getProperty("videos", "."));
        File storage = Environment.getExternalStorageDirectory();
        try (Stream<Path> files = Files.walk(source)) {
            for (Path path : (Iterable<Path>) files::iterator) {
                if (Files.isRegularFile(path)) {
                    // relativize keeps subfolders, so a/b.mp4 lands at a/b.mp4 on storage;
                    // Files.copy throws if the target exists.
                    Path target = storage.toPath().resolve(source.relativize(path).toString());
                    Files.createDirectories(target.getParent());
                    Files.copy(path, target);
                }
            }
        }
        registerMediaStore();

        Activity activity = Robolectric.setupActivity(SplashActivity.class);
        // Idles so the splash can start its next screen; if none started, next is null and the
        // splash is printed.
        idleFor(2500);
        Intent next = nextStarted(activity);
        if (next != null) {
            // Any started screen other than MainActivity is built as PatternLoakActivity.
            Class<? extends Activity> screen = next.getComponent().getClassName().equals(MainActivity.class.getName())
                    ? MainActivity.class : PatternLoakActivity.class;
            activity = Robolectric.buildActivity(screen, next).setup().get();
            if (activity instanceof MainActivity) {
                // Only the main screen gets the storage permission granted.
                answerStoragePermission(activity, true);
            }
            idle();
        }
        System.out.println("Showing: " + activity.getClass().getSimpleName());
        for (String text : texts(activity.getWindow().getDecorView())) {
            System.out.println("  " + text);
        }
    }
}
