/*
 * Lists videos, either from one folder or from the whole device, and lets the user play, inspect
 * or delete them. Loading runs off the main thread in getAllVideos, which fills videos and then
 * builds the VideoAdapter for the list. Tapping a row sends the whole list and the tapped position
 * to VideoPlayActivity; on API 23 and later this happens only once the app can write system
 * settings, and otherwise the user is sent to that permission screen first. A long press starts a
 * multi-select mode in which MultiSelectListener collects the checked videos in videoSelected. Its
 * delete and info actions then read that list, and DeleteVideos both removes the files and removes
 * them from the adapter.
 */
package znj.tune.hdvideoplayer;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import znj.tune.hdvideoplayer.Adapter.VideoAdapter;
import znj.tune.hdvideoplayer.Model.Video;
import znj.tune.hdvideoplayer.Utils.TheUtility;
import znj.tune.hdvideoplayer.Utils.VideoandFoldersUtility;

public class VideoActivity extends AppCompatActivity {

    private ListView listView;
    /**
     * Taken from the launch extras. If either one is non-null, getAllVideos loads by folder, and
     * name is also used as the screen title.
     */
    private String path, name;
    private VideoAdapter videoAdapter;
    /**
     * Assigned only when the delete action is chosen, so that DeleteVideos can close the selection
     * mode and onPause can end it.
     */
    private ActionMode actionMode;
    private Handler handler = new Handler();
    private Runnable runnable = new NoOpRunnable(this);
    /**
     * The videos checked in the current selection session, in the order they were checked. The
     * info dialog and DeleteVideos read it, and onCreateActionMode clears it.
     */
    private List<Video> videoSelected = new ArrayList<Video>();
    /**
     * Replaced as a whole by getAllVideos on a background thread. The tap handler casts it to
     * Serializable, so whatever the fetch methods return must be serializable or the tap throws
     * ClassCastException.
     */
    private List<Video> videos = new ArrayList<Video>();
    private int ad_sr = 0;


    Intent launchIntent;
    /**
     * The list position of the last tapped row, sent to the player as video_index.
     */
    int selectedIndex;


    class NoOpRunnable implements Runnable {
        final VideoActivity activity;

        NoOpRunnable(VideoActivity activity) {
            this.activity = activity;
        }

        public void run() {
        }
    }

    class VideoItemClickListener implements AdapterView.OnItemClickListener {

        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            selectedIndex = position;
            // Settings.System.canWrite exists only from API 23, so older versions skip the check
            // and open the player at once.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                Log.println(Log.ASSERT,"path1",String.valueOf(selectedIndex));
                launchIntent = new Intent(VideoActivity.this, VideoPlayActivity.class);
                Bundle bundle = new Bundle();

                bundle.putInt("video_index", selectedIndex);
                // The full list goes along with the index so the player can step to the next or
                // previous video. The keys video_info, video_list and video_index must match what
                // VideoPlayActivity reads.
                bundle.putSerializable("video_list", (Serializable) videos);
                launchIntent.putExtra("video_info", bundle);

                startActivity(launchIntent);
            } else if (!Settings.System.canWrite(VideoActivity.this)) {
                Log.println(Log.ASSERT,"path3",String.valueOf(selectedIndex));
                Toast.makeText(VideoActivity.this, "Permission is required", Toast.LENGTH_SHORT).show();
                launchIntent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                String packageName = getPackageName();
                launchIntent.setData(Uri.parse("package:" + packageName));
                startActivityForResult(launchIntent, 0);
            } else {
                Log.println(Log.ASSERT,"path2",String.valueOf(selectedIndex));
                launchIntent = new Intent(VideoActivity.this, VideoPlayActivity.class);
                Bundle bundle = new Bundle();

                bundle.putInt("video_index", selectedIndex);
                bundle.putSerializable("video_list", (Serializable) videos);
                launchIntent.putExtra("video_info", bundle);

                startActivity(launchIntent); }
        }

    }

    /**
     * Runs for any request code, but only re-checks the permission and warns if it is still
     * missing; it never starts playback. The only request started here comes from the API 23+
     * branch, which is why the NewApi warning is suppressed.
     */
    @SuppressLint("NewApi")
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (!Settings.System.canWrite(VideoActivity.this)) {
            Toast.makeText(this, "This permission is required.", Toast.LENGTH_SHORT).show();
        }
    }

    class BackClickListener implements View.OnClickListener {
        public void onClick(View v) {
            finish();
        }
    }

    /**
     * The click and multi-choice listeners are attached before any adapter exists; the adapter is
     * only set later, in getAllVideos.onPostExecute.
     */
    @SuppressLint("WrongViewCast")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_folders);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            path = bundle.getString("path");
            name = bundle.getString("name");
        }
        findViewById(R.id.ic_back).setOnClickListener(new BackClickListener());
        listView = (ListView) findViewById(R.id.listview);
        if (name != null) {
            setTitle(name);
        }
            // Until onPostExecute runs, the list has no adapter and videoAdapter is null.
            new getAllVideos().execute();


        listView.setOnItemClickListener(new VideoItemClickListener());
        // A long press starts the contextual action bar handled by MultiSelectListener.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        listView.setMultiChoiceModeListener(new MultiSelectListener(this));

    }

    private class getAllVideos extends AsyncTask<Void, Void, Void> {
        private getAllVideos() {
        }

        protected Void doInBackground(Void... params) {
            // Folder mode starts when either extra is present, but only path is passed on. If only
            // name was given, fetchVideosByFolder receives null.
            if (path != null || name != null) {
                videos = new VideoandFoldersUtility(VideoActivity.this).fetchVideosByFolder(path);
            } else {
                videos = new VideoandFoldersUtility(VideoActivity.this).fetchAllVideos();
            }
            return null;
        }

        protected void onPostExecute(Void aVoid) {
            // Runs on the main thread. From here on, MultiSelectListener and DeleteVideos can use
            // videoAdapter.
            videoAdapter = new VideoAdapter(VideoActivity.this, videos);
            listView.setAdapter(videoAdapter);
            super.onPostExecute(aVoid);
        }
    }

    public void onPause() {
        // Because actionMode is set only by the delete action, only a session in which delete was
        // chosen is finished here.
        if (actionMode != null) {
            actionMode.finish();
        }
        super.onPause();
    }

    public void onResume() {
        // With no name extra, the title falls back to "All Videos".
        if (name != null) {
            setTitle(name);
        } else {
            setTitle("All Videos");
        }
        super.onResume();
    }

    /**
     * Keeps selectedCount and videoSelected in step with the list's checked rows, mirrors each
     * change into the adapter and handles the two menu actions.
     */
    class MultiSelectListener implements AbsListView.MultiChoiceModeListener {
        /**
         * Reset in onCreateActionMode with videoSelected, so each selection session counts from
         * zero.
         */
        private int selectedCount = 0;
        final VideoActivity activity;

        MultiSelectListener(VideoActivity activity) {
            this.activity = activity;
        }

        /**
         * Returns false for both items. The delete flow closes the mode later, in DeleteVideos,
         * while the info dialog leaves the mode open.
         */
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.delete:
                    // Builds a confirm dialog from a custom layout. Tapping OK creates
                    // DeleteVideos, which copies videoSelected at that moment.
                    final Dialog dialog = new Dialog(activity);
                    View decorView = LayoutInflater.from(activity).inflate(R.layout.dialog_box_delete, null);
                    TextView message = (TextView) decorView.findViewById(R.id.message);
                    ((TextView) decorView.findViewById(R.id.title_text)).setText(getResources().getString(R.string.delete_video));
                    message.setText(getResources().getString(R.string.this_will_delete_video));
                    final Button btn_ok = (Button) decorView.findViewById(R.id.btn_ok);
                    final Button btn_cancel = (Button) decorView.findViewById(R.id.btn_cancel);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(decorView);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    // Hide the title divider that older platform dialog themes draw
                    int dividerId = dialog.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
                    View divider = dialog.findViewById(dividerId);
                    if (divider != null) {
                        divider.setBackgroundColor(Color.TRANSPARENT);
                    }
                    dialog.show();
                    actionMode = mode;
                    btn_ok.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            new DeleteVideos().execute();
                            dialog.dismiss();
                        }
                    });
                    btn_cancel.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                    break;
                case R.id.info:
                    final Dialog info = new Dialog(activity);
                    View infoView;
                    FloatingActionButton selectBut;
                    // Exactly one selected video shows full details. Zero or several show a count
                    // and the total size; for example, 1,000,000 and 500,000 bytes give 1,500,000,
                    // which is passed to humanReadableByteCount with false.
                    if (videoSelected.size() == 1) {
                        infoView = LayoutInflater.from(activity).inflate(R.layout.dialog_box_details_video, null);
                        TextView videoTitle = (TextView) infoView.findViewById(R.id.video_title);
                        TextView videoName = (TextView) infoView.findViewById(R.id.video_name);
                        TextView videoPath = (TextView) infoView.findViewById(R.id.video_path);
                        TextView videoDateAdded = (TextView) infoView.findViewById(R.id.video_date_added);
                        TextView videoMime = (TextView) infoView.findViewById(R.id.video_mime);
                        TextView videoResolution = (TextView) infoView.findViewById(R.id.video_resolution);
                        TextView videoDuration = (TextView) infoView.findViewById(R.id.video_duration);
                        TextView videoSize = (TextView) infoView.findViewById(R.id.video_size);
                        selectBut = (FloatingActionButton) infoView.findViewById(R.id.btn_ok);
                        // A null entry gets only a toast with the selection size, and the detail
                        // fields stay as the layout sets them.
                        if (videoSelected.get(0) != null) {
                            videoTitle.setText(videoSelected.get(0).getTitle());
                            videoName.setText(videoSelected.get(0).getName());
                            videoPath.setText(videoSelected.get(0).getData());
                            videoDateAdded.setText(videoSelected.get(0).getDateAdded());
                            videoMime.setText(videoSelected.get(0).getMime());
                            videoResolution.setText(videoSelected.get(0).getResolution());
                            videoDuration.setText(videoSelected.get(0).getDuration());
                            videoSize.setText(videoSelected.get(0).getSizeReadable());
                        } else {
                            Toast.makeText(VideoActivity.this, "Size " + videoSelected.size(), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        infoView = LayoutInflater.from(activity).inflate(R.layout.dialog_box_details_multiple_video, null);
                        TextView videoSize = (TextView) infoView.findViewById(R.id.video_size);
                        selectBut = (FloatingActionButton) infoView.findViewById(R.id.btn_ok);
                        TextView numberOfItem = (TextView) infoView.findViewById(R.id.total_selected);
                        numberOfItem.setText("" + videoSelected.size());
                        long size = 0;
                        // Sums the raw byte sizes as a long before formatting them once.
                        for (Video mVideos : videoSelected) {
                            size += mVideos.getSize();
                        }
                            videoSize.setText(TheUtility.humanReadableByteCount(size,false));

                    }
                    info.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    info.setContentView(infoView);
                    info.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    View infoDivider = info.findViewById(info.getContext().getResources().getIdentifier("android:id/titleDivider", null, null));
                    if (infoDivider != null) {
                        infoDivider.setBackgroundColor(Color.TRANSPARENT);
                    }
                    info.show();
                    selectBut.setOnClickListener(new View.OnClickListener() {

                        public void onClick(View view) {
                            info.dismiss();
                        }
                    });
                    break;

            }
            return false;
        }

        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Both counters start from zero for each new session, because onDestroyActionMode
            // leaves videoSelected filled.
            selectedCount = 0;
            videoSelected.clear();
            getMenuInflater().inflate(R.menu.menu_cab_videos, menu);
            return true;
        }

        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework the menu was not changed.
            return false;
        }

        public void onDestroyActionMode(ActionMode mode) {
            // Only the adapter's selection state is cleared here; videoSelected is reset when the
            // next session starts.
            videoAdapter.endSelection();
        }

        /**
         * Example: checking rows 2 and 5 and then unchecking 2 leaves a count of 1, the title "1
         * selected" and only row 5's video in videoSelected. The removal uses the adapter's item
         * for that position, matched by equals.
         */
        public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
            if (checked) {
                selectedCount++;
                videoSelected.add((Video) videoAdapter.getItem(position));
            } else {
                selectedCount--;
                videoSelected.remove(videoAdapter.getItem(position));
            }
            videoAdapter.setSelection(position, checked);
            mode.setTitle(selectedCount + " selected");
        }
    }


    /**
     * Deletes the snapshot of selected videos off the main thread, then updates the list and ends
     * the selection mode.
     */
    private class DeleteVideos extends AsyncTask<Void, Void, Void> {
        /**
         * The selection when OK was tapped; rows checked while the files go are not deleted.
         */
        private final List<Video> toDelete = new ArrayList<Video>(videoSelected);

        protected Void doInBackground(Void... params) {
            new VideoandFoldersUtility(VideoActivity.this).deleteVideos(toDelete);
            return null;
        }

        protected void onPostExecute(Void result) {
            // The adapter's data is changed here, on the main thread, where the list reads it.
            videoAdapter.deleteVideo(toDelete);
            videoAdapter.notifyDataSetChanged();
            // Finishing the mode calls onDestroyActionMode, which clears the adapter's selection
            // marks.
            actionMode.finish();
            super.onPostExecute(result);
        }
    }
}
