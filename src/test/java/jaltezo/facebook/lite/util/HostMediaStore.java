package jaltezo.facebook.lite.util;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;
import java.time.Duration;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The device's media store (Android's part, not the app's) for tests: rows the test adds for
 * files it wrote, answered to queries of the images and video tables, removed by _data.
 */
public class HostMediaStore extends ContentProvider {
    /**
     * "kind" is not a media store column. It only tells the images table from the video table.
     */
    private final List<ContentValues> rows = new ArrayList<>();
    /**
     * Ids start at 1 and only grow, so a deleted row's id is never given again.
     */
    private int lastId = 0;

    /**
     * Registers under the "media" authority, so the app's MediaStore queries and deletes reach
     * this provider.
     */
    public static HostMediaStore register() throws Exception {
        // as on a device, the public Download folder lies inside the external storage; each test
        // has new folders, so FileProvider's roots, kept for the process, are read again
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getParentFile().toPath());
        // sCache is private to FileProvider. If androidx renames it, getDeclaredField throws
        // NoSuchFieldException and every caller fails here.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        return Robolectric.setupContentProvider(HostMediaStore.class, "media");
    }

    /** Writes Download/folder/name and indexes it, as the media scanner would. */
    public File add(String folder, String name, boolean video) throws Exception {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), folder);
        dir.mkdirs();
        File file = new File(dir, name);
        FileWriter writer = new FileWriter(file);
        // Writing the name as the content makes each file non-empty and distinct.
        writer.write(name);
        writer.close();
        scanned(file.getPath(), video);
        return file;
    }

    public void scanned(String path, boolean video) {
        File file = new File(path);
        ContentValues row = new ContentValues();
        row.put("kind", video ? "video" : "images");
        row.put(MediaStore.MediaColumns._ID, ++lastId);
        row.put(MediaStore.MediaColumns.DATA, path);
        // Files in the same folder share one bucket: Download/A/x and Download/A/y get the same
        // id.
        row.put(MediaStore.Images.Media.BUCKET_ID, file.getParent().hashCode());
        row.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, file.getParentFile().getName());
        // Every row, image or video, reports 125000 ms, which is 2:05.
        row.put(MediaStore.Video.Media.DURATION, 125000);
        rows.add(row);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection);
        for (ContentValues row : rows) {
            if (row.getAsString("kind").equals(uri.getPathSegments().get(1))) {
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    // Columns the row lacks come back as null. A null projection throws.
                    values[i] = row.get(projection[i]);
                }
                cursor.addRow(values);
            }
        }
        return cursor;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = rows.size();
        // This walks a copy so rows can be removed mid-loop. Only selectionArgs[0] is matched
        // against _data, and the count of removed rows is returned.
        for (ContentValues row : new ArrayList<>(rows)) {
            if (row.getAsString(MediaStore.MediaColumns.DATA).equals(selectionArgs[0])) {
                rows.remove(row);
            }
        }
        return count - rows.size();
    }

    public int size() {
        return rows.size();
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    /** Runs the main looper until the condition holds (background work posts back to it). */
    /** The items that the grids under view hold. */
    public static int gridItems(View view) {
        // A view counts its own adapter's items plus those of every grid nested below it.
        int items = view instanceof RecyclerView ? ((RecyclerView) view).getAdapter().getItemCount() : 0;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            items += gridItems(((ViewGroup) view).getChildAt(i));
        }
        return items;
    }

    public static void await(Callable<Boolean> condition) throws Exception {
        // There are up to 400 rounds of 50 ms looper time, 20 s in all. The 25 ms real sleep gives
        // background threads time to post back.
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.call()) {
                return;
            }
            Thread.sleep(25);
        }
        throw new AssertionError("timed out");
    }
}
