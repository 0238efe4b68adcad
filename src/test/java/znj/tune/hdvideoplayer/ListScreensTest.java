/*
 * Drives the folder list, the video list and their selection actions through Robolectric over
 * TestMediaProvider, checking rows, dialogs, deleted files and the intents each tap starts. setUp
 * resets the static config list and writes four small files whose byte sizes and durations produce
 * the expected strings in the assertions. Helpers open a screen and wait for its adapter, check
 * rows and tap an action text, and read dialog fields. A row checked by one select() call stays
 * checked into the next unless back() clears it.
 */
package znj.tune.hdvideoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static znj.tune.hdvideoplayer.TestScreens.findText;
import static znj.tune.hdvideoplayer.TestScreens.idleUntil;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import znj.tune.hdvideoplayer.Model.Video;
import znj.tune.hdvideoplayer.Utils.TheUtility;

/** The folder and video lists over a media store of real files: Movies (a, b), Movies/Sub (c), Camera (d). */
@RunWith(RobolectricTestRunner.class)
public class ListScreensTest {
    /**
     * Holds the Movies, Sub and Camera folders; JUnit deletes it after each test, so the file
     * existence checks start fresh every time.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * The Movies folder and three of its files are kept so tests can compare shown paths and check
     * which files a delete removed.
     */
    private File movies;
    private File a;
    private File b;
    private File c;

    @Before
    public void setUp() throws Exception {
        // The list is static and outlives each test, so it is emptied and given exactly one entry,
        // with check_ad admob, before any screen starts.
        MyApplication.xnsvideo_data.clear();
        myXomiModel config = new myXomiModel();
        config.setCheck_ad("admob");
        MyApplication.xnsvideo_data.add(config);
        // Registers the provider before any insert; each add() below both writes the file and
        // inserts its row through it.
        TestMediaProvider.install();
        Context context = RuntimeEnvironment.getApplication();
        movies = new File(tmp.getRoot(), "Movies");
        // Sizes 1000 and 2000 bytes make Movies 3000 bytes in the details dialog; durations 65000
        // ms and 3723000 ms become 1:05 and 1:02:03.
        a = TestMediaProvider.add(context.getContentResolver(), movies, "a.mp4", 1000, 65000);
        b = TestMediaProvider.add(context.getContentResolver(), movies, "b.mp4", 2000, 3723000);
        // c sits in a subfolder, so it is listed as its own folder, Sub, and is not counted among
        // Movies' 2 videos.
        c = TestMediaProvider.add(context.getContentResolver(), new File(movies, "Sub"), "c.mp4", 3000, 1000);
        TestMediaProvider.add(context.getContentResolver(), new File(tmp.getRoot(), "Camera"), "d.mp4", 4000, 1000);
    }

    /**
     * Returns the list only once its adapter is set, polling through idleUntil, so counts and rows
     * are read after loading.
     */
    private static <T extends Activity> ListView open(Class<T> screen, Intent intent) throws Exception {
        ListView list = Robolectric.buildActivity(screen, intent).setup().get().findViewById(R.id.listview);
        idleUntil(() -> list.getAdapter() != null);
        return list;
    }

    /** Leaves the selection as the back key does. */
    private static void back(ListView list) {
        // Both halves of the key press are sent, down then up, to the window's root view.
        list.getRootView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        list.getRootView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /** Checks these rows as a long press and taps would, then taps the action item. */
    private static Dialog select(ListView list, String action, int... rows) {
        // Each row is checked as a tap in the selection would check it.
        for (int row : rows) {
            list.setItemChecked(row, true);
        }
        // Idling lets the screen react to the new selection before the action text is looked up
        // and clicked.
        shadowOf(Looper.getMainLooper()).idle();
        findText(list.getRootView(), action).performClick();
        // The latest dialog Robolectric saw, which is the confirm or details dialog when the
        // action opens one.
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void foldersAreListedWithCountsAndATapOpensOne() throws Exception {
        ListView list = open(FolderActivity.class, null);
        assertEquals(3, list.getCount());
        // Row 0 is Movies, with a and b directly inside it; c under Sub is not counted there.
        assertEquals("2 videos", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.row_info)).getText());
        assertEquals("Sub", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.row_name)).getText());
        // A null view at position 0 reaches the list's item click listener as a tap on the first
        // row would.
        list.performItemClick(null, 0, 0);
        Intent opened = shadowOf((Activity) list.getContext()).getNextStartedActivity();
        // The folder is handed on by its full path in the path extra.
        assertEquals(movies.getPath(), opened.getStringExtra("path"));
        // Opening that intent shows only the two videos of that folder, with the folder's name as
        // title.
        ListView videos = open(VideoActivity.class, opened);
        assertEquals("Movies", ((Activity) videos.getContext()).getTitle());
        assertEquals(2, videos.getCount());
    }

    @Test
    public void deletingAFolderDeletesOnlyThisSelectionsVideos() throws Exception {
        ListView list = open(FolderActivity.class, null);
        // Row 1 is checked and then cleared with back, so the delete below acts only on row 0.
        list.setItemChecked(1, true);
        back(list);
        Dialog confirm = select(list, "Delete", 0);
        // While the confirm dialog is up, the selection title counts the one checked row.
        assertTrue(findText(list.getRootView(), "1 selected") != null);
        confirm.findViewById(R.id.btn_ok).performClick();
        // Three folders become two once the delete's background part and its main-thread update
        // have both run.
        idleUntil(() -> list.getCount() == 2);
        assertFalse(a.exists());
        // Deleting Movies removed a but kept c in its subfolder, so only the folder's direct
        // videos go.
        assertTrue(c.exists());
        // With Movies gone, Sub moves up to row 0.
        assertEquals("Sub", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.row_name)).getText());
    }

    @Test
    public void folderDetailsForOneAndForSeveral() throws Exception {
        ListView list = open(FolderActivity.class, null);
        Dialog one = select(list, "Details", 0);
        assertEquals("Movies", text(one, R.id.folder_name));
        assertEquals(movies.getPath(), text(one, R.id.folder_path));
        assertEquals("2", text(one, R.id.total_videos));
        // 3000 bytes / 1024 = 2.93, shown as 2.9 KiB.
        assertEquals("2.9 KiB", text(one, R.id.size));
        // Row 0 is still checked from the select above, so adding row 2 makes two folders
        // selected.
        Dialog several = select(list, "Details", 2);
        assertEquals("2", text(several, R.id.total_selected));
        // Row 2 must be Camera here: 3000 + 4000 = 7000 bytes, and 7000 / 1024 = 6.84, shown as
        // 6.8 KiB.
        assertEquals("6.8 KiB", text(several, R.id.video_size));
    }

    @Test
    public void aTapHandsThePlayerTheWholeListAndTheIndex() throws Exception {
        ListView list = open(VideoActivity.class, null);
        assertEquals("All Videos", ((Activity) list.getContext()).getTitle());
        // Taps row 1 of the all-videos list.
        list.performItemClick(null, 1, 1);
        Bundle info = shadowOf((Activity) list.getContext()).getNextStartedActivity().getBundleExtra("video_info");
        assertEquals(1, info.getInt("video_index"));
        // The whole list of four videos, not just the tapped one, goes into the bundle along with
        // the index.
        assertEquals(4, ((List<?>) info.getSerializable("video_list")).size());
    }

    @Test
    public void aTapWithoutTheWriteSettingsGrantOpensTheGrantScreen() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Denying the WRITE_SETTINGS app op for this uid and package makes the grant count as
        // missing when a video is tapped.
        shadowOf((AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), context.getPackageName(), AppOpsManager.MODE_ERRORED);
        ListView list = open(VideoActivity.class, null);
        list.performItemClick(null, 0, 0);
        Intent grant = shadowOf((Activity) list.getContext()).getNextStartedActivity();
        // Instead of the player, the tap opens the system screen for this package's write-settings
        // grant and shows a toast.
        assertEquals("android.settings.action.MANAGE_WRITE_SETTINGS", grant.getAction());
        assertEquals("package:" + context.getPackageName(), grant.getDataString());
        assertEquals("Permission is required", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deletingAVideoRemovesItsFileAndRow() throws Exception {
        ListView list = open(VideoActivity.class, null);
        list.setItemChecked(1, true);
        back(list);
        select(list, "Delete", 0).findViewById(R.id.btn_ok).performClick();
        idleUntil(() -> list.getCount() == 3);
        assertFalse(a.exists());
        assertTrue(b.exists());
        assertNull(findText(list.getRootView(), "1 selected"));
    }

    @Test
    public void deletionsChangeTheRowsOnlyOnTheMainThread() throws Exception {
        for (Class<? extends Activity> screen : List.of(FolderActivity.class, VideoActivity.class)) {
            ListView list = open(screen, null);
            int rows = list.getCount();
            List<Runnable> background = new ArrayList<>();
            // The delete's background work is collected instead of run, so the test decides when
            // it runs.
            ShadowPausedAsyncTask.overrideExecutor(background::add);
            select(list, "Delete", 0).findViewById(R.id.btn_ok).performClick();
            // Runs the first queued task, the delete's background part, on the test thread.
            background.get(0).run();
            // After the background part alone the adapter still has every row; the rows change
            // only when the main looper runs what was posted.
            assertEquals(rows, list.getAdapter().getCount());
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(rows - 1, list.getCount());
            // Restores the normal executor before the next screen or test.
            ShadowPausedAsyncTask.overrideExecutor(null);
        }
    }

    @Test
    public void videoInfoForOneAndForSeveral() throws Exception {
        ListView list = open(VideoActivity.class, null);
        Dialog one = select(list, "Info", 0);
        Video video = (Video) list.getAdapter().getItem(0);
        assertEquals("a", text(one, R.id.video_title));
        assertEquals("a.mp4", text(one, R.id.video_name));
        assertEquals(a.getPath(), text(one, R.id.video_path));
        // The date text is compared with the model's own getDateAdded, so its format is not fixed
        // by this test.
        assertEquals(video.getDateAdded(), text(one, R.id.video_date_added));
        assertEquals("video/mp4", text(one, R.id.video_mime));
        assertEquals("1280x720", text(one, R.id.video_resolution));
        // 65000 ms is 65 s, shown as 1:05.
        assertEquals("1:05", text(one, R.id.video_duration));
        assertEquals("1000 B", text(one, R.id.video_size));
        // 3723000 ms is 3723 s = 1 h 2 min 3 s, which gains an hours field: 1:02:03.
        assertEquals("1:02:03", ((Video) list.getAdapter().getItem(1)).getDuration());
        // Row 0 stays checked, so adding row 1 selects a and b: 1000 + 2000 = 3000 bytes, shown as
        // 2.9 KiB.
        Dialog several = select(list, "Info", 1);
        assertEquals("2", text(several, R.id.total_selected));
        assertEquals("2.9 KiB", text(several, R.id.video_size));
    }

    @Test
    public void byteCountsTakeTheNextUnitAtEachEdge() {
        assertEquals("1023 B", TheUtility.humanReadableByteCount(1023, false));
        assertEquals("1.0 KiB", TheUtility.humanReadableByteCount(1024, false));
        // 1048575 / 1024 = 1023.999 KiB would round to 1024.0, so the next unit is taken instead:
        // 1.0 MiB.
        assertEquals("1.0 MiB", TheUtility.humanReadableByteCount(1024 * 1024 - 1, false));
        assertEquals("999 B", TheUtility.humanReadableByteCount(999, true));
        assertEquals("1.0 kB", TheUtility.humanReadableByteCount(1000, true));
        assertEquals("999.9 kB", TheUtility.humanReadableByteCount(999_949, true));
        // 999950 / 1000 = 999.95 rounds up to 1000.0 kB, so it is shown as 1.0 MB; 999949 stays at
        // 999.9 kB.
        assertEquals("1.0 MB", TheUtility.humanReadableByteCount(999_950, true));
    }
}
