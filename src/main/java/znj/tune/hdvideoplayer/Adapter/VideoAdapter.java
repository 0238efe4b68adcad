/*
 * Shows videos as list rows, titled by their title with duration and readable size beneath, and
 * removes deleted videos from the list it shares with its caller.
 */
package znj.tune.hdvideoplayer.Adapter;

import android.content.Context;

import java.util.List;

import znj.tune.hdvideoplayer.Model.Video;

/**
 * Rows of videos with title, duration and size.
 */
public class VideoAdapter extends RowAdapter<Video> {

    public VideoAdapter(Context context, List<Video> videos) {
        super(context, videos);
    }

    @Override
    String name(Video video) {
        return video.getTitle();
    }

    @Override
    String info(Video video) {
        return video.getDuration() + "   " + video.getSizeReadable();
    }

    public void deleteVideo(List<Video> videos) {
        // removeAll matches by equals, which Video doesn't override, so only the same instances
        // are removed; the caller refreshes the list afterwards.
        items.removeAll(videos);
    }
}
