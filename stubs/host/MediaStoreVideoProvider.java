/* Stand-in for Android's MediaStore video provider (authority "media"), which the Robolectric host
 * lacks: it answers from the video files really present under external storage. */
package host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class MediaStoreVideoProvider extends ContentProvider {

    private static final List<String> VIDEO_EXTENSIONS = Arrays.asList("mp4", "mkv", "3gp", "avi", "webm", "mov");

    @Override
    public boolean onCreate() {
        return true;
    }

    /** Like the media scanner, skips folders whose names start with a dot. */
    private static void collect(File dir, List<File> videos) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files);
        for (File file : files) {
            String name = file.getName();
            if (file.isDirectory()) {
                if (!name.startsWith(".")) {
                    collect(file, videos);
                }
            } else if (name.contains(".") && VIDEO_EXTENSIONS.contains(name.substring(name.lastIndexOf('.') + 1).toLowerCase())) {
                videos.add(file);
            }
        }
    }

    private static List<File> videos() {
        List<File> videos = new ArrayList<>();
        collect(Environment.getExternalStorageDirectory(), videos);
        return videos;
    }

    /** Orders by the first column of the sort order: name, size or date, ASC or DESC. */
    private static void sort(List<File> videos, String sortOrder) {
        if (sortOrder == null || sortOrder.isEmpty()) {
            return;
        }
        String column = sortOrder.split(" ")[0];
        Comparator<File> order = column.equals("_display_name") ? Comparator.comparing(File::getName)
                : column.equals("_size") ? Comparator.comparingLong(File::length)
                : Comparator.comparingLong(File::lastModified);
        videos.sort(sortOrder.toUpperCase().contains("DESC") ? order.reversed() : order);
    }

    /**
     * Unlike MediaStore, this ignores the uri, selection and selectionArgs, so every video found
     * is returned.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection);
        List<File> videos = videos();
        sort(videos, sortOrder);
        for (int i = 0; i < videos.size(); i++) {
            File file = videos.get(i);
            String name = file.getName();
            String duration = null;
            String resolution = null;
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(file.getPath());
                duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                if (width != null && height != null) {
                    resolution = width + "x" + height;
                }
                retriever.release();
            } catch (Exception e) {
                // not a readable video: the row is listed without duration and resolution
            }
            MatrixCursor.RowBuilder row = cursor.newRow();
            // The id is the row's place in this sorted list, so it can change between queries,
            // unlike MediaStore's stable row ids.
            row.add("_id", i + 1);
            row.add("title", name.substring(0, name.lastIndexOf('.')));
            row.add("_data", file.getAbsolutePath());
            row.add("bucket_display_name", file.getParentFile().getName());
            row.add("datetaken", file.lastModified());
            row.add("duration", duration);
            row.add("resolution", resolution);
            row.add("_size", file.length());
        }
        return cursor;
    }

    /** Takes "_data=?": removes the video file with that path, as MediaStore removes its row. */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = 0;
        for (File file : videos()) {
            if ("_data=?".equals(selection) && file.getAbsolutePath().equals(selectionArgs[0]) && file.delete()) {
                count++;
            }
        }
        return count;
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/video";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Adds nothing and returns null, where MediaStore inserts a row and returns its uri.
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Changes nothing and reports zero rows, where MediaStore updates the matching rows.
        return 0;
    }
}
