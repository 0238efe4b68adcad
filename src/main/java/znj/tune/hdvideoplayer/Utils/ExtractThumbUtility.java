package znj.tune.hdvideoplayer.Utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

public class ExtractThumbUtility {

    /**
     * The media store's content URI of this file, found by its path; a file the store doesn't
     * list is played from its file URI.
     */
    public static Uri getVideoContentUri(Context context, File file) {
        Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media._ID}, MediaStore.Video.Media.DATA + "=?",
                new String[]{file.getAbsolutePath()}, null);
        // The file URI is the fallback both when the query gives no cursor and when no row
        // matches.
        Uri uri = Uri.fromFile(file);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // Column 0 is _ID, the only column asked for. If the path is listed twice, the
                // first row wins.
                uri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0));
            }
            cursor.close();
        }
        return uri;
    }
}
