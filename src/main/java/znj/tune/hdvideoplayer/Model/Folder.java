/*
 * Immutable record of one folder: display name, full path, video count and total size, all fixed
 * at construction. Lists of it are built by grouping videos, and the path is what deletion matches
 * on.
 */
package znj.tune.hdvideoplayer.Model;

/**
 * A folder that holds videos, with how many and their summed size.
 */
public class Folder {
    private final String name;
    private final String path;
    private final int totalVideos;
    /**
     * The sum of the getSize() values of the folder's videos.
     */
    private final long totalSize;

    public Folder(String name, String path, int totalVideos, long totalSize) {
        this.name = name;
        this.path = path;
        this.totalVideos = totalVideos;
        this.totalSize = totalSize;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public int getTotalVideos() {
        return totalVideos;
    }

    public long getTotalSize() {
        return totalSize;
    }
}
