package znj.tune.hdvideoplayer.Model;

import java.io.Serializable;

import znj.tune.hdvideoplayer.Utils.TheUtility;

/**
 * One video as the media store lists it. Serializable, because the whole list travels to the
 * player in its bundle. The date and the duration are kept as readable text.
 */
public class Video implements Serializable {
    /**
     * Every field is a String or a long, which keeps the class serializable; a new field must be
     * serializable too.
     */
    private final String data;
    private final String title;
    private final String name;
    /**
     * Already formatted as "yyyy-MM-dd HH:mm" text.
     */
    private final String dateAdded;
    private final String mime;
    private final String resolution;
    /**
     * Kept as "m:ss" or "h:mm:ss" text, so it can't be compared or summed as a number.
     */
    private final String duration;
    /**
     * Bytes.
     */
    private final long size;

    public Video(String data, String title, String name, String dateAdded, String mime, String resolution, String duration, long size) {
        this.data = data;
        this.title = title;
        this.name = name;
        this.dateAdded = dateAdded;
        this.mime = mime;
        this.resolution = resolution;
        this.duration = duration;
        this.size = size;
    }

    /** The file's path. */
    public String getData() {
        return data;
    }

    public String getTitle() {
        return title;
    }

    public String getName() {
        return name;
    }

    public String getDateAdded() {
        return dateAdded;
    }

    public String getMime() {
        return mime;
    }

    public String getResolution() {
        return resolution;
    }

    public String getDuration() {
        return duration;
    }

    public long getSize() {
        return size;
    }

    /**
     * In binary units: 1536 bytes gives "1.5 KiB".
     */
    public String getSizeReadable() {
        return TheUtility.humanReadableByteCount(size, false);
    }
}
