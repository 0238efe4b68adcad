/*
 * Reads the media store's external video table into Video objects, groups them by folder, and
 * deletes files together with their store rows. fetchAllVideos caches its result in this instance,
 * and fetchAllFolders groups only that cache, so it returns an empty list until fetchAllVideos has
 * run. Folder lookups query the store again each time. Every query goes through query(), which
 * sorts by display name and turns the stored times into text.
 */
package znj.tune.hdvideoplayer.Utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import znj.tune.hdvideoplayer.Model.Folder;
import znj.tune.hdvideoplayer.Model.Video;

/**
 * Reads and deletes the device's videos through the platform's media store.
 */
public class VideoandFoldersUtility {
    private static final Uri VIDEOS = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    /**
     * query() reads these columns by index, so their order must match the getters it feeds: 0
     * path, 1 title, 2 display name, 3 date added, 4 mime, 5 resolution, 6 duration, 7 size.
     */
    private static final String[] COLUMNS = {
            MediaStore.Video.Media.DATA, MediaStore.Video.Media.TITLE, MediaStore.Video.Media.DISPLAY_NAME,
            MediaStore.Video.Media.DATE_ADDED, MediaStore.Video.Media.MIME_TYPE, MediaStore.Video.Media.RESOLUTION,
            MediaStore.Video.Media.DURATION, MediaStore.Video.Media.SIZE};

    private final ContentResolver resolver;
    /** What the last fetchAllVideos() read; fetchAllFolders() groups it. */
    private ArrayList<Video> videos = new ArrayList<>();

    public VideoandFoldersUtility(Context context) {
        resolver = context.getContentResolver();
    }

    public ArrayList<Video> fetchAllVideos() {
        // Replaces the cache and returns that same list, so changes a caller makes to it also
        // change what fetchAllFolders groups later.
        videos = query(null, null);
        return videos;
    }

    /**
     * Groups the videos that fetchAllVideos() read by the folder that holds each file, in the
     * order they were read; a subfolder is a folder of its own.
     */
    public ArrayList<Folder> fetchAllFolders() {
        Map<String, List<Video>> byFolder = new LinkedHashMap<>();
        for (Video video : videos) {
            // The folder is the file's parent path: "/sdcard/Movies/a.mp4" gives "/sdcard/Movies".
            String parent = new File(video.getData()).getParent();
            // A folder's first video fixes its place in the map, so folders come out in the order
            // of their first video by display name.
            if (!byFolder.containsKey(parent)) {
                byFolder.put(parent, new ArrayList<Video>());
            }
            byFolder.get(parent).add(video);
        }
        ArrayList<Folder> folders = new ArrayList<>();
        for (Map.Entry<String, List<Video>> entry : byFolder.entrySet()) {
            long size = 0;
            for (Video video : entry.getValue()) {
                size += video.getSize();
            }
            // The name is the last segment of the path: "/sdcard/Movies" gives "Movies".
            folders.add(new Folder(new File(entry.getKey()).getName(), entry.getKey(), entry.getValue().size(), size));
        }
        return folders;
    }

    /** The videos directly in that folder, not in its subfolders. */
    public ArrayList<Video> fetchVideosByFolder(String path) {
        ArrayList<Video> inFolder = new ArrayList<>();
        // The LIKE pattern also matches deeper files, so the exact parent check keeps only direct
        // children: for "/sdcard/Movies", "/sdcard/Movies/a.mp4" stays and
        // "/sdcard/Movies/Old/b.mp4" is dropped.
        for (Video video : query(MediaStore.Video.Media.DATA + " LIKE ?", new String[]{path + "/%"})) {
            if (new File(video.getData()).getParent().equals(path)) {
                inFolder.add(video);
            }
        }
        return inFolder;
    }

    /** Deletes each video's file and its media store row. */
    public void deleteVideos(List<Video> toDelete) {
        for (Video video : toDelete) {
            // The store row is deleted by its exact path whether or not the file deletion returned
            // true.
            new File(video.getData()).delete();
            resolver.delete(VIDEOS, MediaStore.Video.Media.DATA + "=?", new String[]{video.getData()});
        }
    }

    /** Deletes the videos directly in each of these folders. */
    public void deleteFolders(List<String> folderPaths) {
        for (String path : folderPaths) {
            // Subfolders are left alone, because fetchVideosByFolder returns only direct children.
            deleteVideos(fetchVideosByFolder(path));
        }
    }

    private ArrayList<Video> query(String selection, String[] selectionArgs) {
        ArrayList<Video> found = new ArrayList<>();
        Cursor cursor = resolver.query(VIDEOS, COLUMNS, selection, selectionArgs, MediaStore.Video.Media.DISPLAY_NAME);
        // A null cursor yields an empty list rather than an exception.
        if (cursor == null) {
            return found;
        }
        // One formatter serves the whole cursor. DATE_ADDED holds seconds, so it is multiplied by
        // 1000 to get the milliseconds that Date expects.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        while (cursor.moveToNext()) {
            // DURATION holds milliseconds, so 95000 becomes "1:35" through formatDuration.
            found.add(new Video(cursor.getString(0), cursor.getString(1), cursor.getString(2),
                    dateFormat.format(new Date(cursor.getLong(3) * 1000)), cursor.getString(4), cursor.getString(5),
                    TheUtility.formatDuration(cursor.getLong(6)), cursor.getLong(7)));
        }
        // Closed only after every row has been copied into Video objects.
        cursor.close();
        return found;
    }
}
