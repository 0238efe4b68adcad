/*
 * Exercises VideoPlayActivity and ResizeSurfaceView in Robolectric, with ShadowMediaPlayer
 * answering for each data source. setUp lists three files in TestMediaProvider, registers a 200 s
 * media info for each file's content URI and makes every new player report 1280x720, so that
 * preparing succeeds. open() then fires surfaceCreated by hand, and play() idles the main looper
 * so onPrepared runs. Tests check the controls, playlist stepping, locking, zoom, VIEW intents and
 * the size arithmetic for each fit mode.
 */
package znj.tune.hdvideoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import znj.tune.hdvideoplayer.Model.Video;
import znj.tune.hdvideoplayer.Utils.ExtractThumbUtility;
import znj.tune.hdvideoplayer.VideoPlayer.ResizeSurfaceView;

/** The player over three listed 1280x720 videos a, b, c of 200 s each. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The playlist serialized into every list() intent, in a, b, c order.
     */
    private final ArrayList<Video> videos = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        TestMediaProvider.install();
        for (String title : new String[]{"a", "b", "c"}) {
            // Each file is 100 bytes and 200000 ms long, which the Video models show as 3:20.
            File file = TestMediaProvider.add(context.getContentResolver(), tmp.getRoot(), title + ".mp4", 100, 200000);
            // The media info is keyed by each file's content URI, the source the unreadable-video
            // test shows the player is given.
            media(ExtractThumbUtility.getVideoContentUri(context, file));
            videos.add(new Video(file.getAbsolutePath(), title, title + ".mp4", "", "video/mp4", "1280x720", "3:20", 100));
        }
        // Runs for each MediaPlayer the shadow creates, giving it a 1280x720 video size.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            ReflectionHelpers.setField(shadow, "videoWidth", 1280);
            ReflectionHelpers.setField(shadow, "videoHeight", 720);
        });
    }

    private void media(Uri uri) {
        // MediaInfo(200000, 0) means 200 s long and prepared without delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, uri), new ShadowMediaPlayer.MediaInfo(200000, 0));
    }

    private Intent list(int index) {
        Bundle bundle = new Bundle();
        bundle.putInt("video_index", index);
        // Uses the same keys a tap in the video list sends: video_index and video_list.
        bundle.putSerializable("video_list", videos);
        return new Intent(context, VideoPlayActivity.class).putExtra("video_info", bundle);
    }

    /** Starts the screen and creates its surface as the system would. */
    private static VideoPlayActivity open(Intent intent) {
        VideoPlayActivity activity = Robolectric.buildActivity(VideoPlayActivity.class, intent).setup().get();
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(activity.surfaceView).getFakeSurfaceHolder();
        // Loops over a copy of the callbacks, so a callback that adds or removes callbacks does
        // not disturb the loop.
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            // The screen's callbacks run as if the system had just created the surface.
            callback.surfaceCreated(holder);
        }
        return activity;
    }

    /** Opens the screen and lets onPrepared run. */
    private static VideoPlayActivity play(Intent intent) {
        VideoPlayActivity activity = open(intent);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idles so the work posted by the click runs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void playsTheChosenVideoInLandscape() {
        VideoPlayActivity activity = play(list(1));
        // Once prepared, the loading view is gone and b, at index 1, plays.
        assertEquals(View.GONE, activity.findViewById(R.id.loading).getVisibility());
        assertTrue(activity.isPlaying());
        assertEquals("b", text(activity, R.id.ctrl_title));
        assertEquals("Pause", text(activity, R.id.ctrl_play));
        // 0 is SCREEN_ORIENTATION_LANDSCAPE.
        assertEquals(0, activity.getRequestedOrientation());
        // The same button toggles playback, and its text names the next action.
        click(activity, R.id.ctrl_play);
        assertFalse(activity.isPlaying());
        assertEquals("Play", text(activity, R.id.ctrl_play));
    }

    @Test
    public void nextWrapsAndPreviousStopsAtTheFirst() {
        VideoPlayActivity activity = play(list(2));
        // From the last index, 2, next wraps to a at 0.
        click(activity, R.id.ctrl_next);
        assertEquals("a", text(activity, R.id.ctrl_title));
        assertTrue(activity.isPlaying());
        // At index 0, previous stays on a instead of wrapping.
        click(activity, R.id.ctrl_prev);
        assertEquals("a", text(activity, R.id.ctrl_title));
        click(activity, R.id.ctrl_next);
        assertEquals("b", text(activity, R.id.ctrl_title));
    }

    @Test
    public void anUnreadableVideoWaitsForNext() {
        Uri unreadable = ExtractThumbUtility.getVideoContentUri(context, new File(videos.get(0).getData()));
        // setDataSource throws for the first video, so it never prepares and loading stays shown.
        ShadowMediaPlayer.addException(DataSource.toDataSource(context, unreadable), new IOException("unreadable"));
        VideoPlayActivity activity = open(list(0));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loading).getVisibility());
        // Next still moves on to b, which prepares and plays.
        click(activity, R.id.ctrl_next);
        assertEquals("b", text(activity, R.id.ctrl_title));
        assertTrue(activity.isPlaying());
    }

    @Test
    public void lockIgnoresBackUntilUnlocked() {
        VideoPlayActivity activity = play(list(0));
        // Locking hides the bottom controls and makes back do nothing.
        click(activity, R.id.ctrl_lock);
        assertEquals(View.GONE, activity.findViewById(R.id.ctrl_bottom).getVisibility());
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        click(activity, R.id.ctrl_unlock);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ctrl_bottom).getVisibility());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void zoomShowsItsPercentage() {
        VideoPlayActivity activity = play(list(0));
        // One step in from the fitted size shows 110%.
        click(activity, R.id.ctrl_zoom_in);
        assertEquals("110%", text(activity, R.id.ctrl_info));
        assertTrue(activity.findViewById(R.id.ctrl_info).isShown());
    }

    @Test
    public void viewIntentPlaysItsUri() throws Exception {
        // A file URI in a VIEW intent, registered the same way as the listed videos.
        Uri uri = Uri.fromFile(tmp.newFile("shared.mp4"));
        media(uri);
        VideoPlayActivity activity = play(new Intent(Intent.ACTION_VIEW, uri));
        assertTrue(activity.isPlaying());
        // The player's source is exactly the intent's URI.
        assertEquals(uri, shadowOf(activity.mediaPlayer).getSourceUri());
    }

    @Test
    public void sizesForEachModeAndZoomBounds() {
        ResizeSurfaceView view = new ResizeSurfaceView(context);
        // Surface 1000x500, video 400x250: Fit scales by min(1000/400, 500/250) = 2 to give
        // 800x500, Stretch fills 1000x500, Original keeps 400x250, and Crop scales by the max,
        // 2.5, to give 1000x625.
        int[][] expected = {{800, 500}, {1000, 500}, {400, 250}, {1000, 625}};
        String[] modes = {"Fit Screen", "Stretch", "Original", "Crop"};
        for (int i = 0; i < modes.length; i++) {
            view.adjustSize(1000, 500, 400, 250, modes[i]);
            ViewGroup.LayoutParams params = view.getLayoutParams();
            assertEquals(modes[i], expected[i][0] + "x" + expected[i][1], params.width + "x" + params.height);
        }
        // With a 0x0 video, Stretch still gives width 1000.
        view.adjustSize(1000, 500, 0, 0, "Stretch");
        assertEquals(1000, view.getLayoutParams().width);

        // Never fitted: the first zoom fits first, then steps by a tenth within 50% and 300%.
        ResizeSurfaceView zoomed = new ResizeSurfaceView(context);
        zoomed.zoomVideo(1000, 500, 400, 250, "Fit Screen", "in");
        assertEquals(110, zoomed.getZoomPercentage());
        for (int i = 0; i < 30; i++) {
            zoomed.zoomVideo(1000, 500, 400, 250, "Fit Screen", "in");
        }
        // Thirty more steps stop at the 300% cap, so the height is the fitted 500 times 3 = 1500.
        assertEquals(300, zoomed.getZoomPercentage());
        assertEquals(1500, zoomed.getLayoutParams().height);
        for (int i = 0; i < 40; i++) {
            zoomed.zoomVideo(1000, 500, 400, 250, "Fit Screen", "out");
        }
        // Forty steps out stop at the 50% floor.
        assertEquals(50, zoomed.getZoomPercentage());
    }
}
