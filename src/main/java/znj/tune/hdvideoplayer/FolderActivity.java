/*
 * Shows the device's video folders in a list and opens a tapped folder's videos in VideoActivity,
 * sometimes after an interstitial ad. A background task loads the folders and binds a fresh
 * FolderAdapter. Long-press selection fills two parallel lists, one of paths and one of Folder
 * objects, which the Delete and Details actions read. The field pos carries the tapped position
 * from the item click to the ad-dismiss callbacks, which open the folder once the ad closes.
 * onCreate assigns listView before the load task's main-thread callback can run, so showFolders
 * always finds it set.
 */
package znj.tune.hdvideoplayer;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import znj.tune.hdvideoplayer.Adapter.FolderAdapter;
import znj.tune.hdvideoplayer.Model.Folder;
import znj.tune.hdvideoplayer.Utils.TheUtility;
import znj.tune.hdvideoplayer.Utils.VideoandFoldersUtility;

public class FolderActivity extends AppCompatActivity {

    /**
     * Replaced wholesale by the load task; the click handler and the ad-close callbacks index it
     * with pos.
     */
    private List<Folder> folders;
    /**
     * Holds the Folder objects checked in the current action mode, kept in step with
     * selectedFolders; Details reads it.
     */
    private List<Folder> foldersSelected;
    private ListView listView;
    private FolderAdapter folderAdapter;
    /**
     * Holds the paths of the checked folders; DeleteFolders copies it when the task is created.
     */
    private List<String> selectedFolders;
    private Handler handler;
    private Runnable runnable;
    private boolean blnIsAdShow = false;
    private InterstitialAd interstitialAd;
    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;
    /**
     * Position of the last tapped row, stored before any ad is shown so the dismiss callback can
     * open the same folder.
     */
    int pos;

    /**
     * The lists are built here so they exist before onCreate wires the listeners that fill them;
     * the Handler binds to the looper of the thread that constructs the activity.
     */
    public FolderActivity() {
        folders = new ArrayList<>();
        foldersSelected = new ArrayList<>();
        handler = new Handler();
        runnable = new FolderRunnable(this);
        selectedFolders = new ArrayList<>();
    }

    /**
     * Loads every folder off the main thread, then binds a new adapter on the main thread.
     */
    private class getAllFolders extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... v) {
            return loadFolders(v);
        }

        @Override
        protected void onPostExecute(Void v) {
            showFolders(v);
        }

        /**
         * fetchAllVideos runs before fetchAllFolders on the same utility instance, and the result
         * replaces folders from the worker thread; showFolders reads it only after AsyncTask hands
         * control back.
         */
        protected Void loadFolders(Void... v) {
            VideoandFoldersUtility vault = new VideoandFoldersUtility(FolderActivity.this);
            vault.fetchAllVideos();
            folders = vault.fetchAllFolders();
            return null;
        }

        /**
         * A new adapter is built on each load; listView is already assigned because onCreate sets
         * it before returning, and this callback cannot run on the main thread until then.
         */
        protected void showFolders(Void voidFoldersArg) {
            folderAdapter = new FolderAdapter(FolderActivity.this, folders);
            listView.setAdapter(folderAdapter);
            super.onPostExecute(voidFoldersArg);
        }
    }

    /**
     * Deletes the checked folders in the background and then drops them from the adapter.
     */
    private class DeleteFolders extends AsyncTask<Void, Void, Void> {

        final FolderActivity activity;
        final List<String> paths;

        private DeleteFolders(FolderActivity activity) {
            this.activity = activity;
            // The paths are copied here, so clearing selectedFolders when a new action mode opens
            // cannot change what this task deletes or removes.
            paths = new ArrayList<>(activity.selectedFolders);
        }

        @Override
        protected Void doInBackground(Void... v) {
            return deleteSelectedFolders(v);
        }

        @Override
        protected void onPostExecute(Void v) {
            refreshAfterDelete(v);
        }

        /**
         * Runs off the main thread on the paths selected when the task was made, and leaves the
         * adapter's data to onPostExecute.
         */
        protected Void deleteSelectedFolders(Void... v) {
            VideoandFoldersUtility vault = new VideoandFoldersUtility(activity);
            vault.deleteFolders(paths);
            return null;
        }

        /**
         * The adapter's data and notifyDataSetChanged have to be changed on the main thread, which
         * is why they are here and not in doInBackground.
         */
        protected void refreshAfterDelete(Void voidArg) {
            activity.folderAdapter.deleteFolder(paths);
            activity.folderAdapter.notifyDataSetChanged();
            super.onPostExecute(voidArg);
        }
    }

    /**
     * Keeps a reference to the activity, but run has an empty body, so running it does nothing.
     */
    class FolderRunnable implements Runnable {

        final FolderActivity activity;

        FolderRunnable(FolderActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
        }
    }

    /**
     * Tracks checked rows in contextual action mode, mirroring each check into both shared lists
     * and the adapter's selection. For example, checking rows 0 and 2 gives a count of 2 and the
     * title "2 selected"; unchecking row 0 then gives "1 selected".
     */
    class FolderMultiChoiceListener implements AbsListView.MultiChoiceModeListener {
        private int selectedCount;
        final FolderActivity activity;

        FolderMultiChoiceListener(FolderActivity activity) {

            this.activity = activity;

            selectedCount = 0;
        }

        /**
         * Handles the two menu actions by showing a dialog; every path returns false.
         */
        @Override
        public boolean onActionItemClicked(final ActionMode actionMode, MenuItem menuItem) {
            switch (menuItem.getItemId()) {

                case R.id.menu_delete:
                    // The counter is zeroed and the action mode finished only after OK; Cancel
                    // keeps both.
                    View viewDlgBox = LayoutInflater.from(activity).inflate(R.layout.dialog_box_delete, null);

                    //Instantiate components of dialog box
                    TextView txtDeleteConf = (TextView) viewDlgBox.findViewById(R.id.message);
                    TextView dlgBoxTitle = (TextView) viewDlgBox.findViewById(R.id.title_text);
                    dlgBoxTitle.setText(activity.getResources().getString(R.string.delete_folder));
                    txtDeleteConf.setText(activity.getResources().getString(R.string.this_will_delete_folder));
                    Button btnOk = (Button) viewDlgBox.findViewById(R.id.btn_ok);
                    Button btnCancel = (Button) viewDlgBox.findViewById(R.id.btn_cancel);


                    final Dialog dialog = new Dialog(activity);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(viewDlgBox);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    // Looks up the platform title-divider id by name; the null check below skips
                    // the recolor when no such view is found in this dialog.
                    int dividerId = dialog.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
                    View divider = dialog.findViewById(dividerId);

                    if (divider != null) {
                        divider.setBackgroundColor(Color.TRANSPARENT);
                    }

                    // The button listeners are attached after show, which still works because
                    // clicks are delivered later on the main thread.
                    dialog.show();

                    btnOk.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Zeroes the count, starts the delete with a snapshot of the paths,
                            // and finishes the mode, which leads to onDestroyActionMode clearing
                            // the adapter's highlights.
                            selectedCount = 0;
                            new DeleteFolders(activity).execute();
                            dialog.dismiss();
                            actionMode.finish();
                        }
                    });

                    btnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    break;


                // Exactly one checked folder gets the full detail layout; any other count,
                // including zero, gets the summary layout with a count and a combined size.
                case R.id.menu_details:

                    View dialogViewDetails;
                    Button dialogBtnOk;

                    final Dialog detailsDialog = new Dialog(activity);

                    if (activity.foldersSelected.size() == 1) {
                        dialogViewDetails = LayoutInflater.from(activity).inflate(R.layout.dialog_box_details_folder, null);
                        TextView txtViewfolderPath = (TextView) dialogViewDetails.findViewById(R.id.folder_path);
                        TextView txtViewTotalVideos = (TextView) dialogViewDetails.findViewById(R.id.total_videos);
                        TextView txtViewSize = (TextView) dialogViewDetails.findViewById(R.id.size);
                        dialogBtnOk = (Button) dialogViewDetails.findViewById(R.id.btn_ok);

                        //Enter Folder details in Dialog Box
                        TextView txtViewFolderName = (TextView) dialogViewDetails.findViewById(R.id.folder_name);
                        txtViewFolderName.setText(activity.foldersSelected.get(0).getName());
                        txtViewfolderPath.setText(activity.foldersSelected.get(0).getPath());
                        // Locale.US keeps the count in ASCII digits whatever the device locale is.
                        txtViewTotalVideos.setText(String.format(Locale.US, "%d", activity.foldersSelected.get(0).getTotalVideos()));
                        txtViewSize.setText(TheUtility.humanReadableByteCount(activity.foldersSelected.get(0).getTotalSize(), false));
                    } else {
                        dialogViewDetails = LayoutInflater.from(activity).inflate(R.layout.dialog_box_details_multiple_folder, null);
                        TextView txtViewTotalVideosSize = (TextView) dialogViewDetails.findViewById(R.id.video_size);
                        dialogBtnOk = (Button) dialogViewDetails.findViewById(R.id.btn_ok);

                        //Enter Folder details in Dialog Box
                        long totalVideosSize = 0;
                        TextView txtViewTotalSelected = (TextView) dialogViewDetails.findViewById(R.id.total_selected);
                        txtViewTotalSelected.setText(activity.foldersSelected.size() + "");
                        // The sizes are summed into a long, so three folders of 1,000, 2,000 and
                        // 500 bytes give 3,500, which is then formatted by humanReadableByteCount
                        // with false.
                        for (int element = 0; element < activity.foldersSelected.size(); element++) {
                            totalVideosSize += activity.foldersSelected.get(element).getTotalSize();
                        }

                        txtViewTotalVideosSize.setText(TheUtility.humanReadableByteCount(totalVideosSize, false));
                    }

                    detailsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    detailsDialog.setContentView(dialogViewDetails);
                    detailsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    int detailDividerId = detailsDialog.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
                    View detailDivider = detailsDialog.findViewById(detailDividerId);

                    if (detailDivider != null) {
                        detailDivider.setBackgroundColor(Color.TRANSPARENT);
                    }

                    detailsDialog.show();

                    dialogBtnOk.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            detailsDialog.dismiss();
                        }
                    });

                    break;
            }

            return false;
        }

        @Override
        public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
            // The counter and both selections restart whenever a new action mode opens, so the
            // title, Delete and Details see only this session's checks.
            selectedCount = 0;
            activity.selectedFolders.clear();
            activity.foldersSelected.clear();
            activity.getMenuInflater().inflate(R.menu.menu_cab_folders, menu);
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode actionMode) {
            // Only the adapter's selection is cleared here; the shared lists keep their entries
            // until the next onCreateActionMode.
            activity.folderAdapter.endSelection();
        }

        @Override
        public void onItemCheckedStateChanged(ActionMode actionMode, int position, long id, boolean checked) {

            // A check appends the row's path and Folder; an uncheck removes, through
            // List.remove(Object), the first element equal to each, and then lowers the count.
            if (checked) {
                ++selectedCount;
                activity.selectedFolders.add(((Folder) activity.folderAdapter.getItem(position)).getPath());
                activity.foldersSelected.add((Folder) activity.folderAdapter.getItem(position));
            } else {
                activity.selectedFolders.remove(((Folder) activity.folderAdapter.getItem(position)).getPath());
                activity.foldersSelected.remove((Folder) activity.folderAdapter.getItem(position));
                --selectedCount;
            }

            // The adapter receives each change so the row's selected look follows the checkbox
            // state.
            activity.folderAdapter.setSelection(position, checked);
            actionMode.setTitle(selectedCount + " selected");
        }

        @Override
        public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
            // Returning false tells the framework that the menu was not changed.
            return false;
        }
    }

    /**
     * Returns false, so this listener never consumes the long press.
     */
    class FolderItemLongClickListener implements AdapterView.OnItemLongClickListener {

        final FolderActivity activity;

        FolderItemLongClickListener(FolderActivity aActivity) {
            activity = aActivity;
        }

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            return false;
        }
    }

    class BackClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            finish();
        }
    }

    class FolderItemClickListener implements AdapterView.OnItemClickListener {

        final FolderActivity activity;

        FolderItemClickListener(FolderActivity activity) {
            this.activity = activity;
        }

        /**
         * Routes by the app's check_ad value. With "admob" and the fetch flag set, or with "fb", a
         * loaded interstitial is shown and the folder opens when it closes. Otherwise the folder
         * opens at once. Any other check_ad value does nothing.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


            // Must be stored before showing the ad, because the close callback reads pos to pick
            // the folder.
            pos = position;
            if (MyApplication.xnsvideo_data.get(0).check_ad.equals("admob")) {

                if (Xomi_Const.ADMOB_FETCH_IDS) {

                    if (mInterstitialAd != null && mInterstitialAd.isLoaded())
                        mInterstitialAd.show();

                    else {
                        // VideoActivity receives the folder's path and display name as the "path"
                        // and "name" extras.
                        Intent i = new Intent(getApplicationContext(), VideoActivity.class);
                        i.putExtra("path", folders.get(pos).getPath());
                        i.putExtra("name", folders.get(pos).getName());
                        startActivity(i);
                    }
                }
                else {
                    Intent i = new Intent(getApplicationContext(), VideoActivity.class);
                    i.putExtra("path", folders.get(pos).getPath());
                    i.putExtra("name", folders.get(pos).getName());
                    startActivity(i);
                }
            }
            else
                if (MyApplication.xnsvideo_data.get(0).check_ad.equals("fb")) {

                // An interstitial that is still loading or failed to load falls through to opening
                // the folder directly.
                if (interstitialAd != null && interstitialAd.isAdLoaded())
                    interstitialAd.show();

                else {

                    Intent i = new Intent(getApplicationContext(), VideoActivity.class);
                    i.putExtra("path", folders.get(pos).getPath());
                    i.putExtra("name", folders.get(pos).getName());
                    startActivity(i);

                }
            }
        }
    }

    /**
     * Returns true only when an active network exists and reports itself both available and
     * connected. Any exception is logged and false is returned.
     */
    public boolean isConnected() {
        boolean connected = false;
        try {
            ConnectivityManager cm = (ConnectivityManager)
                    getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo nwInfo = cm.getActiveNetworkInfo();
            connected = nwInfo != null && nwInfo.isAvailable() && nwInfo.isConnected();
            return connected;
        } catch (Exception e) {
            Log.e("Connectivity Exception", e.getMessage());
        }
        return connected;
    }

    /**
     * Ads are set up only when the device is connected and Xomi_Const.isActive_adMob is true; that
     * flag gates both ad networks. The folder load starts next, and the list listeners are wired
     * after it. CHOICE_MODE_MULTIPLE_MODAL makes a long press open the contextual action mode that
     * FolderMultiChoiceListener drives.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_folders);

        if (isConnected()) {
            if (Xomi_Const.isActive_adMob) {

                if (MyApplication.xnsvideo_data.get(0).check_ad.equals("admob")) {
                    admob_inter();
                    admob_loadbanner();
                } else if (MyApplication.xnsvideo_data.get(0).check_ad.equals("fb")) {
                    loadfbinter();
                    loadfbbanner();
                }
            }
        }

        findViewById(R.id.ic_back).setOnClickListener(new BackClickListener());
        // The task is started before listView is assigned; its onPostExecute still finds listView
        // set because it runs on the main thread after onCreate returns.
        new getAllFolders().execute();
        listView = (ListView) findViewById(R.id.listview);
        listView.setOnItemClickListener(new FolderItemClickListener(this));
        listView.setOnItemLongClickListener(new FolderItemLongClickListener(this));
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        listView.setMultiChoiceModeListener(new FolderMultiChoiceListener(this));
    }


    /**
     * Creates the interstitial object in every case, so later null checks pass after this call.
     * The ad unit id and listener are set, and the first load requested, only when the fetch flag
     * is true.
     */
    public void admob_inter() {
        mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(this);

        if (Xomi_Const.isActive_adMob) {

            try {
                if (Xomi_Const.ADMOB_FETCH_IDS) {
                    mInterstitialAd.setAdUnitId(Xomi_Const.ADMOB_INTER_AD);
                    mInterstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                        }

                        @Override
                        public void onAdClosed() {

                           if (MyApplication.xnsvideo_data.get(0).check_localad) {
                                Intent i = new Intent(getApplicationContext(), VideoActivity.class);
                                i.putExtra("path", folders.get(pos).getPath());
                                i.putExtra("name", folders.get(pos).getName());
                                startActivity(i);
                            } else {
                                Intent i = new Intent(getApplicationContext(), VideoActivity.class);
                                i.putExtra("path", folders.get(pos).getPath());
                                i.putExtra("name", folders.get(pos).getName());
                                startActivity(i);
                            }
                            requestNewInterstitial();
                        }
                    });
                    requestNewInterstitial();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Builds a fresh request and loads it into mInterstitialAd, which admob_inter must have
     * created first.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID").build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Uses the placement id stored in the app data's fb_folderitem_inter field and starts loading
     * at once, so an ad may be ready by the first tap.
     */
    public void loadfbinter() {
        interstitialAd = new InterstitialAd(this, MyApplication.xnsvideo_data.get(0).fb_folderitem_inter);
        try {
            interstitialAd.setAdListener(new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {
                    // Interstitial ad displayed callback
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {

                    if (MyApplication.xnsvideo_data.get(0).check_localad) {
                        Intent i = new Intent(getApplicationContext(), VideoActivity.class);
                        i.putExtra("path", folders.get(pos).getPath());
                        i.putExtra("name", folders.get(pos).getName());
                        startActivity(i);
                    } else {
                        Intent i = new Intent(getApplicationContext(), VideoActivity.class);
                        i.putExtra("path", folders.get(pos).getPath());
                        i.putExtra("name", folders.get(pos).getName());
                        startActivity(i);
                    }
                    interstitialAd.loadAd();
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                }

                @Override
                public void onAdLoaded(Ad ad) {
                }

                @Override
                public void onAdClicked(Ad ad) {
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                }
            });
            interstitialAd.loadAd();
        } catch (Exception e) {
        }
    }

    /*************************************************************
     * Provides the AdMob Banner
     **********************************************************************/

    public void admob_loadbanner() {
        // The banner is built in code and added to the l_adview layout only when the fetch flag is
        // true; any exception leaves the screen without a banner.
        try {
            if (Xomi_Const.ADMOB_FETCH_IDS) {

                AdView adview = new AdView(getApplicationContext());
                AdRequest adRequest = new AdRequest.Builder().build();
                adview.setAdUnitId(Xomi_Const.ADMOB_BANNER_AD);
                adview.setAdSize(AdSize.BANNER);
                adview.loadAd(adRequest);

                LinearLayout ll_adView = ((LinearLayout) findViewById(R.id.l_adview));
                ll_adView.addView(adview);
            }
        } catch (Exception e) {

        }
    }


    /**
     * Builds a 320 by 50 banner with the app data's fb_home_bannerad id, adds it to
     * adViewContainer, and then loads it; any exception leaves the screen without a banner.
     */
    public void loadfbbanner() {
        try {
            RelativeLayout adContainer = (RelativeLayout) findViewById(R.id.adViewContainer);
            com.facebook.ads.AdView fbbanner;

            fbbanner = new com.facebook.ads.AdView(this, MyApplication.xnsvideo_data.get(0).fb_home_bannerad, com.facebook.ads.AdSize.BANNER_320_50);
            adContainer.addView(fbbanner);
            fbbanner.loadAd();
        } catch (Exception e) {
        }

    }
}
