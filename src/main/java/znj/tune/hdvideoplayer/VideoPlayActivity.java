/*
 * Plays one video from a list on a resizable surface, with a VideoControllerView that drives
 * playback through the listener methods. onCreate works out the URI, from the video_info bundle or
 * from the intent's data, and waits for the surface. surfaceCreated then calls setupMediaPlayer,
 * whose synchronous prepare fires onPrepared, and that starts playback and picks an orientation.
 * loadVideo reuses the existing player for next and previous. mediaPlayer and controllerView are
 * shared and nullable: the back path nulls both so that surfaceDestroyed releases the player, and
 * onDestroy releases whatever remains.
 */
package znj.tune.hdvideoplayer;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.FrameLayout;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import znj.tune.hdvideoplayer.Model.Video;
import znj.tune.hdvideoplayer.Utils.ExtractThumbUtility;
import znj.tune.hdvideoplayer.VideoPlayer.ResizeSurfaceView;
import znj.tune.hdvideoplayer.VideoPlayer.ScreenUtil;
import znj.tune.hdvideoplayer.VideoPlayer.VideoControllerView;

public class VideoPlayActivity extends Activity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener, SurfaceHolder.Callback, VideoControllerView.MediaPlayerControlListener {
    VideoControllerView controllerView;
    MediaPlayer mediaPlayer;
    ResizeSurfaceView surfaceView;
    /**
     * The scaling mode passed to surfaceView on every resize; changeScreenSize replaces it.
     */
    private String mScreenSize = "Fit Screen";
    /**
     * Set when playback reaches the end, and cleared again on prepare and on start.
     */
    private boolean mIsComplete;
    private String mVideoPath;
    private String mVideoTitle;
    private Uri mVideoUri;
    /**
     * Zero until onPrepared, so onConfigurationChanged skips resizing before a video is known.
     */
    private int mVideoHeight;
    private int mVideoWidth;
    private View mContentView;
    private View mLoadingView;
    /**
     * The position in videos. Next wraps around to the start, while previous stops at 0.
     */
    private int videoIndex;
    private List<Video> videos = new ArrayList<>();

    /**
     * Reads the entry at videoIndex. With no player yet it builds one; otherwise it resets the
     * player and prepares it synchronously, which triggers onPrepared and so starts playback. An
     * IOException leaves the player unprepared.
     */
    private void loadVideo() {
        mVideoPath = videos.get(videoIndex).getData();
        mVideoTitle = videos.get(videoIndex).getTitle();
        mVideoUri = ExtractThumbUtility.getVideoContentUri(this, new File(mVideoPath));
        controllerView.setVideoTitle(mVideoTitle);
        if (mediaPlayer == null) {
            setupMediaPlayer();
            return;
        }
        // setDataSource is allowed only in the idle state, which reset returns the player to.
        mediaPlayer.reset();
        try {
            mediaPlayer.setDataSource(this, mVideoUri);
            mediaPlayer.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Nulls the field after release, so later calls from exit, surfaceDestroyed or onDestroy do
     * nothing.
     */
    private void resetPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Builds the player and controller for the current URI. Preparing is synchronous, so
     * onPrepared fires before this returns. A URI that cannot be opened is not prepared, and the
     * player waits for next or previous.
     */
    private void setupMediaPlayer() {
        surfaceView.getHolder().addCallback(this);
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnVideoSizeChangedListener(this);
        // A new controller is built and attached to the surface container on each setup.
        controllerView = new VideoControllerView.Builder(this, this).withVideoTitle(mVideoTitle).withVideoSurfaceView(surfaceView).canControlBrightness(true).canControlVolume(true).canSeekVideo(true).build((FrameLayout) findViewById(R.id.videoSurfaceContainer));
        // prepare runs only when the data source was set; on a player with no source it would
        // throw IllegalStateException.
        boolean sourceSet = false;
        try {
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setDataSource(this, mVideoUri);
            sourceSet = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (mediaPlayer != null) {
            // The display is attached before prepare, so the first frames go to the surface.
            mediaPlayer.setDisplay(surfaceView.getHolder());
            try {
                if (sourceSet) {
                    mediaPlayer.prepare();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void changeScreenSize(String screenSize) {
        mScreenSize = screenSize;
        // Uses the full device pixel size, whereas onVideoSizeChanged uses the content view's
        // size.
        surfaceView.adjustSize(ScreenUtil.getDeviceWidth(this, "pixel"), ScreenUtil.getDeviceHeight(this, "pixel"), mVideoWidth, mVideoHeight, mScreenSize);
    }

    public void exit() {
        resetPlayer();
        finish();
    }

    public int getBufferPercentage() {
        return 0;
    }

    public int getCurrentPosition() {
        if (mediaPlayer != null) {
            return mediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    public int getDuration() {
        if (mediaPlayer != null) {
            return mediaPlayer.getDuration();
        }
        return 0;
    }

    public boolean isComplete() {
        return mIsComplete;
    }

    public boolean isPortrait() {
        // Checks the requested orientation, not the actual configuration. If nothing has been
        // requested yet, this reports false.
        return getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

    public boolean isPlaying() {
        if (mediaPlayer != null) {
            return mediaPlayer.isPlaying();
        }
        return false;
    }

    public void loadNextVideo() {
        if (videos.size() != 0) {
            // Wraps around: with three videos, index 2 goes to 0.
            if (videoIndex + 1 >= videos.size()) {
                videoIndex = 0;
                loadVideo();
                return;
            }
            videoIndex++;
            loadVideo();
        }
    }

    public void loadPreviousVideo() {
        if (videos.size() != 0) {
            // Does not wrap: at index 0 it reloads the first video from its start.
            if (videoIndex - 1 >= 0) {
                videoIndex--;
                loadVideo();
                return;
            }
            videoIndex = 0;
            loadVideo();
        }
    }

    public void onBackPressed() {
        // While the controller is locked, back does nothing. Otherwise the controller is nulled
        // before super, so surfaceDestroyed takes its release branch.
        if (controllerView != null && !controllerView.isLocked()) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            controllerView = null;
            super.onBackPressed();
        }
    }

    public void onCompletion(MediaPlayer mp) {
        mIsComplete = true;
        controllerView.resetMediaController();
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The size is only known after onPrepared.
        if (mVideoWidth > 0 && mVideoHeight > 0) {
            surfaceView.adjustSize(ScreenUtil.getDeviceWidth(this, "pixel"), ScreenUtil.getDeviceHeight(this, "pixel"), mVideoWidth, mVideoHeight, mScreenSize);
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        Bundle b = getIntent().getBundleExtra("video_info");
        Log.println(Log.ASSERT, "budle", String.valueOf(b));
        if (b != null) {
            videos = (List) b.getSerializable("video_list");
            videoIndex = b.getInt("video_index");
            // The index from the bundle is used as given to pick the first video.
            mVideoPath = videos.get(videoIndex).getData();
            mVideoTitle = videos.get(videoIndex).getTitle();
            // A null path leaves mVideoUri null.
            if (!(mVideoPath == null || mVideoPath == "")) {
                mVideoUri = ExtractThumbUtility.getVideoContentUri(this, new File(mVideoPath));
            }
        } else {
            // With no bundle, videos stays empty, so loadNextVideo and loadPreviousVideo do
            // nothing.
            mVideoUri = getIntent().getData();
        }
        surfaceView = (ResizeSurfaceView) findViewById(R.id.videoSurface);
        mContentView = findViewById(R.id.video_container);
        mLoadingView = findViewById(R.id.loading);
        surfaceView.getHolder().addCallback(this);
        mContentView.setOnClickListener(new ToggleControllerClickListener(this));
    }

    /**
     * Called from inside prepare. It hides the loading view, records the video size and then
     * starts playback.
     */
    public void onPrepared(MediaPlayer mp) {
        mLoadingView.setVisibility(View.GONE);
        surfaceView.setVisibility(View.VISIBLE);
        mIsComplete = false;
        mVideoHeight = mp.getVideoHeight();
        mVideoWidth = mp.getVideoWidth();
        // Landscape is requested for wider-than-tall videos and portrait otherwise; a square
        // video gets portrait.
        if (mVideoWidth > mVideoHeight) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        mediaPlayer.start();
        controllerView.togglePausePlay();
    }

    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        // Reports with a zero width or height are ignored. The min and max sizes are stored for
        // later zooming.
        if (height > 0 && width > 0) {
            surfaceView.adjustSize(mContentView.getWidth(), mContentView.getHeight(), mediaPlayer.getVideoWidth(), mediaPlayer.getVideoHeight(), mScreenSize);
            surfaceView.saveMinMaxVideoSize(mediaPlayer.getVideoWidth(), mediaPlayer.getVideoHeight());
        }
    }

    public void pause() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    public void seekTo(int pos) {
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(pos);
        }
    }

    public void start() {
        if (mediaPlayer != null) {
            mediaPlayer.start();
            mIsComplete = false;
        }
    }

    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    /**
     * The first surface builds the player. A later surface, for example after returning to the
     * activity, re-attaches the paused player and resumes it.
     */
    public void surfaceCreated(SurfaceHolder holder) {
        if (mediaPlayer == null) {
            setupMediaPlayer();
            return;
        }
        mediaPlayer.setDisplay(surfaceView.getHolder());
        mediaPlayer.start();
    }

    /**
     * With no controller, the back path has already run, so the player is released. Otherwise it
     * is only paused so it can resume on the next surface, and onDestroy releases it.
     */
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (controllerView == null) {
            resetPlayer();
        } else if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
    }

    protected void onDestroy() {
        resetPlayer();
        super.onDestroy();
    }

    public void toggleRotateScreen() {
        if (isPortrait()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    public void zoomVideo(String action) {
        // The action string is passed through to surfaceView, and the resulting zoom percentage is
        // shown on the controller.
        surfaceView.zoomVideo(ScreenUtil.getDeviceWidth(this, "pixel"), ScreenUtil.getDeviceHeight(this, "pixel"), mediaPlayer.getVideoWidth(), mediaPlayer.getVideoHeight(), mScreenSize, action);
        controllerView.showInfo(surfaceView.getZoomPercentage() + "%");
    }

    class ToggleControllerClickListener implements View.OnClickListener {
        final VideoPlayActivity activity;

        ToggleControllerClickListener(VideoPlayActivity activity) {
            this.activity = activity;
        }

        public void onClick(View v) {
            // Tapping the content view shows or hides the playback controls.
            controllerView.toggleControllerView();
        }
    }
}
