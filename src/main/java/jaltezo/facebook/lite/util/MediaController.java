package jaltezo.facebook.lite.util;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import jaltezo.facebook.lite.R;
import jaltezo.facebook.lite.custome.Utils;

/**
 * Reads the device's photo and video albums from the media store.
 */
public class MediaController {

    public static class PhotoEntry {
        public int imageId;
        public String path;
        public String imagePath;
        public String thumbPath;
        public boolean isVideo;
        /** in seconds */
        public int duration;

        public PhotoEntry(int imageId, String path, boolean isVideo, int duration) {
            this.imageId = imageId;
            this.path = path;
            this.isVideo = isVideo;
            this.duration = duration;
        }
    }

    public static class AlbumEntry {
        public String bucketName;
        public ArrayList<PhotoEntry> photos = new ArrayList<>();

        public AlbumEntry(String bucketName) {
            this.bucketName = bucketName;
        }
    }

    /**
     * Scans the media store off the main thread, then posts albumsDidLoaded on the main thread with
     * [guid, photo albums, null, video albums]. Each list starts with the album of all items
     * (R.string.all_photo / all_video), followed by one album per folder (bucket).
     */
    public static void loadGalleryPhotosAlbums(final int guid) {
        // A new thread on each call, so two calls scan twice and post twice; each post carries the
        // guid of its own call.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<AlbumEntry> photoAlbums = loadAlbums(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false);
                final ArrayList<AlbumEntry> videoAlbums = loadAlbums(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true);
                Utils.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        // Observers index into this layout: video albums sit at index 3, and index
                        // 2 is always null.
                        NotificationCenter.getInstance().postNotificationName(NotificationCenter.albumsDidLoaded, guid, photoAlbums, null, videoAlbums);
                    }
                });
            }
        }).start();
    }

    private static ArrayList<AlbumEntry> loadAlbums(Uri uri, boolean video) {
        // A fresh "all" album on each call, so the returned list always has at least this first
        // entry, even when the query fails or finds nothing.
        AlbumEntry all = new AlbumEntry(Utils.applicationContext.getString(video ? R.string.all_video : R.string.all_photo));
        // LinkedHashMap keeps folders in first-seen order, so the folder of the newest item comes
        // first.
        LinkedHashMap<Long, AlbumEntry> buckets = new LinkedHashMap<>();
        String[] projection = video
                ? new String[]{MediaStore.Video.Media._ID, MediaStore.Video.Media.BUCKET_ID, MediaStore.Video.Media.BUCKET_DISPLAY_NAME, MediaStore.Video.Media.DATA, MediaStore.Video.Media.DURATION}
                : new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA};
        Cursor cursor = null;
        try {
            // Newest first, and entries are appended in cursor order, so every album lists its
            // items newest first too.
            cursor = Utils.applicationContext.getContentResolver().query(uri, projection, null, null, MediaStore.MediaColumns.DATE_ADDED + " DESC");
            while (cursor != null && cursor.moveToNext()) {
                // Column indexes follow the projection: 0 id, 1 bucket id, 2 bucket name, 3 path,
                // 4 duration (videos only).
                String path = cursor.getString(3);
                if (path == null) {
                    continue;
                }
                // The store gives milliseconds and the division truncates: 5999 ms becomes 5 s.
                // Photos always get 0.
                PhotoEntry entry = new PhotoEntry(cursor.getInt(0), path, video, video ? (int) (cursor.getLong(4) / 1000) : 0);
                all.photos.add(entry);
                // Keyed by bucket id, not by name, so two folders with the same display name stay
                // separate albums.
                AlbumEntry album = buckets.get(cursor.getLong(1));
                if (album == null) {
                    buckets.put(cursor.getLong(1), album = new AlbumEntry(cursor.getString(2)));
                }
                album.photos.add(entry);
            }
        } catch (Exception e) {
            // no permission to read the media store, or no media store: no albums
            e.printStackTrace();
        } finally {
            // In finally, so the cursor is closed even when a row throws partway through the scan.
            if (cursor != null) {
                cursor.close();
            }
        }
        // After an exception, the entries read so far are still returned.
        ArrayList<AlbumEntry> albums = new ArrayList<>();
        albums.add(all);
        albums.addAll(buckets.values());
        return albums;
    }
}
