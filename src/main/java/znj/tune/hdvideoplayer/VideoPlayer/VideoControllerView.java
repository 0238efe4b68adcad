/*
 * Overlay of player controls, built by its Builder, which adds the overlay and its info text to an
 * anchor FrameLayout and shows it. Buttons, the seek bar and drags on the anchor all act through
 * MediaPlayerControlListener, which reports position, duration and playing state and carries out
 * playback, sizing and navigation. A main-thread handler refreshes the progress every half second
 * while the controls are visible, and hides the info text one second after each showInfo. Locking
 * hides both bars, leaves only the unlock button and makes drags do nothing.
 */
package znj.tune.hdvideoplayer.VideoPlayer;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import znj.tune.hdvideoplayer.R;
import znj.tune.hdvideoplayer.Utils.TheUtility;

/**
 * Player controls over the video: a title bar, a bottom bar with the buttons and the seek bar, and
 * drag gestures for seeking, brightness and volume.
 */
public class VideoControllerView extends FrameLayout {
    /**
     * The size button cycles through these in order, and changeScreenSize receives the chosen
     * string. mSizeIndex starts at 0, so the first press selects "Stretch".
     */
    private static final String[] SCREEN_SIZES = {"Fit Screen", "Stretch", "Original", "Crop"};
    /**
     * The job a drag picked at its first move; it goes back to none on every touch down.
     */
    private static final int SCROLL_NONE = 0;
    private static final int SCROLL_SEEK = 1;
    private static final int SCROLL_BRIGHTNESS = 2;
    private static final int SCROLL_VOLUME = 3;
    // A drag across the whole width seeks two minutes.
    private static final int SEEK_PER_WIDTH_MS = 120000;

    private final Activity mActivity;
    private final MediaPlayerControlListener mPlayer;
    /**
     * These are set once from the builder and are false unless the builder set them. A drag still
     * picks its job when that job is disabled, but then it does nothing.
     */
    private final boolean mCanControlBrightness;
    private final boolean mCanControlVolume;
    private final boolean mCanSeekVideo;
    /**
     * Bound to the main looper, so both runnables below run on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private FrameLayout mAnchor;
    private GestureDetector mGestureDetector;
    private View mTopBar;
    private View mBottomBar;
    private View mUnlockButton;
    private TextView mTitle;
    private TextView mInfo;
    private TextView mCurrentTime;
    private TextView mEndTime;
    private Button mPlayButton;
    private SeekBar mSeekBar;
    private boolean mLocked;
    /**
     * True while the seek bar thumb is held, so the periodic refresh doesn't move it under the
     * finger.
     */
    private boolean mDragging;
    /**
     * Index into SCREEN_SIZES of the last mode sent to the player.
     */
    private int mSizeIndex;
    private int mScroll;
    /**
     * The value when the drag began: position in milliseconds, brightness from 0 to 255, or volume
     * index. Offsets are added to this, so a drag sets an absolute change from its start.
     */
    private int mScrollStart;
    /**
     * Touch-down point in anchor coordinates; offsets are measured from it, and its X picks the
     * left or right half.
     */
    private float mDownX;
    private float mDownY;

    /**
     * Reposts itself only while the controls are visible. hide() and detachment remove it, and
     * show() removes it before posting, so only one loop runs.
     */
    private final Runnable mShowProgress = new Runnable() {
        public void run() {
            setProgress();
            if (getVisibility() == VISIBLE) {
                mHandler.postDelayed(this, 500);
            }
        }
    };

    private final Runnable mHideInfo = new Runnable() {
        public void run() {
            mInfo.setVisibility(GONE);
        }
    };

    /**
     * changeScreenSize gets one of SCREEN_SIZES and zoomVideo gets "in" or "out". Position and
     * duration share the millisecond unit that formatDuration and the seek bar use.
     */
    public interface MediaPlayerControlListener {
        void changeScreenSize(String screenSize);

        void exit();

        int getBufferPercentage();

        int getCurrentPosition();

        int getDuration();

        boolean isComplete();

        boolean isPortrait();

        boolean isPlaying();

        void loadNextVideo();

        void loadPreviousVideo();

        void pause();

        void seekTo(int position);

        void start();

        void toggleRotateScreen();

        void zoomVideo(String action);
    }

    public static class Builder {
        private final Activity activity;
        private final MediaPlayerControlListener player;
        /**
         * An unset title shows as empty text.
         */
        private String title = "";
        private boolean canControlBrightness;
        private boolean canControlVolume;
        private boolean canSeekVideo;

        public Builder(Activity activity, MediaPlayerControlListener player) {
            this.activity = activity;
            this.player = player;
        }

        public Builder withVideoTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * Accepted for the caller's chain; the gestures are read on the anchor that holds the
         * surface, so the black bars beside a fitted picture take them too.
         */
        public Builder withVideoSurfaceView(SurfaceView surfaceView) {
            return this;
        }

        public Builder canControlBrightness(boolean can) {
            canControlBrightness = can;
            return this;
        }

        public Builder canControlVolume(boolean can) {
            canControlVolume = can;
            return this;
        }

        public Builder canSeekVideo(boolean can) {
            canSeekVideo = can;
            return this;
        }

        /**
         * Adds the controller over the anchor, shown.
         */
        public VideoControllerView build(FrameLayout anchor) {
            // Order matters: the constructor inflates and finds the views, setAnchor needs mInfo
            // already found, and show() starts the refresh loop.
            VideoControllerView view = new VideoControllerView(this);
            view.setAnchor(anchor);
            view.setVideoTitle(title);
            view.show();
            return view;
        }
    }

    private VideoControllerView(Builder builder) {
        super(builder.activity);
        mActivity = builder.activity;
        mPlayer = builder.player;
        mCanControlBrightness = builder.canControlBrightness;
        mCanControlVolume = builder.canControlVolume;
        mCanSeekVideo = builder.canSeekVideo;
        // Inflated into this view itself, so the findViewById calls below search its children.
        LayoutInflater.from(mActivity).inflate(R.layout.video_controller, this, true);
        mTopBar = findViewById(R.id.ctrl_top);
        mBottomBar = findViewById(R.id.ctrl_bottom);
        mUnlockButton = findViewById(R.id.ctrl_unlock);
        mTitle = (TextView) findViewById(R.id.ctrl_title);
        mInfo = (TextView) findViewById(R.id.ctrl_info);
        mCurrentTime = (TextView) findViewById(R.id.ctrl_current);
        mEndTime = (TextView) findViewById(R.id.ctrl_total);
        mPlayButton = (Button) findViewById(R.id.ctrl_play);
        mSeekBar = (SeekBar) findViewById(R.id.ctrl_seekbar);
        mSeekBar.setOnSeekBarChangeListener(new SeekListener());
        OnClickListener clicks = new ButtonClickListener();
        // Every id listed here must exist in the layout, because findViewById returning null would
        // make setOnClickListener throw.
        int[] buttons = {R.id.ctrl_back, R.id.ctrl_lock, R.id.ctrl_unlock, R.id.ctrl_rotate, R.id.ctrl_prev,
                R.id.ctrl_play, R.id.ctrl_next, R.id.ctrl_size, R.id.ctrl_zoom_in, R.id.ctrl_zoom_out};
        for (int id : buttons) {
            findViewById(id).setOnClickListener(clicks);
        }
        mGestureDetector = new GestureDetector(mActivity, new GestureListener());
        // With long press off, holding still before dragging cannot become a long press that
        // swallows the drag.
        mGestureDetector.setIsLongpressEnabled(false);
    }

    private void setAnchor(FrameLayout anchor) {
        mAnchor = anchor;
        // Match-parent makes the overlay cover the whole anchor.
        anchor.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The info text must show while the controls are hidden, so it moves beside the controller.
        removeView(mInfo);
        anchor.addView(mInfo);
        // The controller itself takes no touches, so taps and drags on empty parts reach the anchor.
        anchor.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true for every event, the down included, keeps the rest of the touch
                // sequence coming to this listener, so the detector sees whole taps and drags.
                mGestureDetector.onTouchEvent(event);
                return true;
            }
        });
    }

    public void setVideoTitle(String title) {
        mTitle.setText(title);
    }

    public boolean isLocked() {
        return mLocked;
    }

    public void show() {
        setVisibility(VISIBLE);
        // Posted, not run now: build() comes before the player has a data source.
        mHandler.removeCallbacks(mShowProgress);
        mHandler.post(mShowProgress);
    }

    public void hide() {
        setVisibility(GONE);
        // Stops the refresh loop, which would otherwise stop by itself only on its next run.
        mHandler.removeCallbacks(mShowProgress);
    }

    public void toggleControllerView() {
        if (getVisibility() == VISIBLE) {
            hide();
        } else {
            show();
        }
    }

    /**
     * At the end of a video: controls shown, "Play", and the progress back at 0.
     */
    public void resetMediaController() {
        // The refresh posted by show() runs later: if isComplete still holds it also writes 0, and
        // otherwise it shows the player's position.
        show();
        mPlayButton.setText("Play");
        mSeekBar.setProgress(0);
        mCurrentTime.setText(TheUtility.formatDuration(0));
    }

    /**
     * Shows "Pause" while playing and "Play" otherwise.
     */
    public void togglePausePlay() {
        // Reads the player's state as it is now, so it is called after start or pause has taken
        // effect.
        mPlayButton.setText(mPlayer.isPlaying() ? "Pause" : "Play");
    }

    /**
     * Shows the text in the middle for a second.
     */
    public void showInfo(String text) {
        mInfo.setText(text);
        mInfo.setVisibility(VISIBLE);
        // Removing before reposting restarts the timer, so quick calls keep the text up until one
        // second after the last one.
        mHandler.removeCallbacks(mHideInfo);
        mHandler.postDelayed(mHideInfo, 1000);
    }

    private void setLocked(boolean locked) {
        mLocked = locked;
        // Only the bars and the unlock button change; the visibility of the controller itself
        // stays as it was.
        mTopBar.setVisibility(locked ? GONE : VISIBLE);
        mBottomBar.setVisibility(locked ? GONE : VISIBLE);
        mUnlockButton.setVisibility(locked ? VISIBLE : GONE);
    }

    /**
     * A finished video shows position 0, where Play starts it again.
     */
    private void setProgress() {
        if (mDragging) {
            return;
        }
        int duration = mPlayer.getDuration();
        // Reads the same isComplete that the play button checks before seeking to 0.
        int position = mPlayer.isComplete() ? 0 : mPlayer.getCurrentPosition();
        mSeekBar.setMax(duration);
        mSeekBar.setProgress(position);
        // Buffered percent scaled to the duration, done in long so the product cannot overflow:
        // 600000 ms at 50% gives 300000.
        mSeekBar.setSecondaryProgress((int) ((long) duration * mPlayer.getBufferPercentage() / 100));
        mCurrentTime.setText(TheUtility.formatDuration(position));
        mEndTime.setText(TheUtility.formatDuration(duration));
    }

    /**
     * A tap goes to the nearest ancestor with a click listener (the activity's video container,
     * which toggles the controls); without one it toggles them here.
     */
    private void onTap() {
        // Climbs from the anchor's parent until a View has a click listener. The loop also stops
        // at the first parent that isn't a View, such as the window root, or at null, and then the
        // controls toggle here.
        ViewParent parent = mAnchor.getParent();
        while (parent instanceof View && !((View) parent).hasOnClickListeners()) {
            parent = parent.getParent();
        }
        if (parent instanceof View) {
            ((View) parent).performClick();
        } else {
            toggleControllerView();
        }
    }

    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the half-second loop so no refresh stays posted once the view has left the window.
        mHandler.removeCallbacks(mShowProgress);
    }

    class ButtonClickListener implements OnClickListener {
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.ctrl_back) {
                mPlayer.exit();
            } else if (id == R.id.ctrl_lock) {
                setLocked(true);
            } else if (id == R.id.ctrl_unlock) {
                setLocked(false);
            } else if (id == R.id.ctrl_rotate) {
                mPlayer.toggleRotateScreen();
            } else if (id == R.id.ctrl_prev) {
                mPlayer.loadPreviousVideo();
            } else if (id == R.id.ctrl_next) {
                mPlayer.loadNextVideo();
            } else if (id == R.id.ctrl_size) {
                // Cycles 0, 1, 2, 3, then back to 0.
                mSizeIndex = (mSizeIndex + 1) % SCREEN_SIZES.length;
                showInfo(SCREEN_SIZES[mSizeIndex]);
                mPlayer.changeScreenSize(SCREEN_SIZES[mSizeIndex]);
            } else if (id == R.id.ctrl_zoom_in) {
                mPlayer.zoomVideo("in");
            } else if (id == R.id.ctrl_zoom_out) {
                mPlayer.zoomVideo("out");
            } else if (id == R.id.ctrl_play) {
                if (mPlayer.isPlaying()) {
                    mPlayer.pause();
                } else {
                    // A finished video is sought to 0 before start, which matches the 0 that
                    // setProgress shows for it.
                    if (mPlayer.isComplete()) {
                        mPlayer.seekTo(0);
                    }
                    mPlayer.start();
                }
                // Runs after pause or start, so the label shows the new state.
                togglePausePlay();
            }
        }
    }

    class SeekListener implements SeekBar.OnSeekBarChangeListener {
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only moves made by the user seek: setProgress's own updates arrive with fromUser
            // false, so refreshes never seek.
            if (fromUser) {
                mPlayer.seekTo(progress);
                mCurrentTime.setText(TheUtility.formatDuration(progress));
            }
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
            // Pauses the refresh of the seek bar until the thumb is released.
            mDragging = true;
        }

        public void onStopTrackingTouch(SeekBar seekBar) {
            mDragging = false;
        }
    }

    /**
     * Taps toggle the controls. The first move of a drag picks its job: sideways seeks, up or
     * down on the left half sets brightness (0..255), on the right half the music volume.
     */
    class GestureListener extends GestureDetector.SimpleOnGestureListener {
        /**
         * Must return true, or the detector won't report the scroll or tap that follows; every new
         * touch resets the drag's job.
         */
        public boolean onDown(MotionEvent e) {
            mScroll = SCROLL_NONE;
            mDownX = e.getX();
            mDownY = e.getY();
            return true;
        }

        public boolean onSingleTapUp(MotionEvent e) {
            onTap();
            return true;
        }

        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // While locked no job is picked and nothing changes; taps still reach onSingleTapUp.
            if (mLocked) {
                return false;
            }
            // Offsets are fractions of the anchor's size, measured from the down point. X grows to
            // the right, and Y is flipped so that dragging up is positive. The max(1) guards a
            // size of 0 before layout.
            float moveX = (e2.getX() - mDownX) / Math.max(1, mAnchor.getWidth());
            float moveY = (mDownY - e2.getY()) / Math.max(1, mAnchor.getHeight());
            AudioManager audio = (AudioManager) mActivity.getSystemService(Context.AUDIO_SERVICE);
            if (mScroll == SCROLL_NONE) {
                // A tie goes to the vertical jobs.
                if (Math.abs(moveX) > Math.abs(moveY)) {
                    mScroll = SCROLL_SEEK;
                    mScrollStart = mPlayer.getCurrentPosition();
                } else if (mDownX < mAnchor.getWidth() / 2) {
                    mScroll = SCROLL_BRIGHTNESS;
                    // 128 is used when the brightness setting cannot be read.
                    mScrollStart = Settings.System.getInt(mActivity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 128);
                } else {
                    mScroll = SCROLL_VOLUME;
                    mScrollStart = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
                }
            }
            if (mScroll == SCROLL_SEEK && mCanSeekVideo) {
                int duration = mPlayer.getDuration();
                // Starting at 60000 ms, a drag of half the width gives 60000 + 0.5 × 120000 =
                // 120000, clamped to 0 to duration.
                int position = clamp(mScrollStart + (int) (moveX * SEEK_PER_WIDTH_MS), duration);
                mPlayer.seekTo(position);
                showInfo(TheUtility.formatDuration(position) + " / " + TheUtility.formatDuration(duration));
            } else if (mScroll == SCROLL_BRIGHTNESS && mCanControlBrightness) {
                // Starting at 128, a drag up by a quarter of the height gives 128 + round(0.25 ×
                // 255) = 192, shown as 192 × 100 / 255 = 75%.
                int brightness = clamp(mScrollStart + Math.round(moveY * 255), 255);
                try {
                    Settings.System.putInt(mActivity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, brightness);
                } catch (SecurityException e) {
                    // Without the write-settings grant only this window's brightness changes.
                }
                WindowManager.LayoutParams params = mActivity.getWindow().getAttributes();
                // The window brightness runs from 0 to 1, so 192 becomes about 0.753; this applies
                // even when the setting write above failed.
                params.screenBrightness = brightness / 255f;
                mActivity.getWindow().setAttributes(params);
                showInfo("Brightness " + brightness * 100 / 255 + "%");
            } else if (mScroll == SCROLL_VOLUME && mCanControlVolume) {
                int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                // With a maximum of 15, a drag up by a third of the height adds round(15 / 3) = 5
                // steps to the starting volume.
                int volume = clamp(mScrollStart + Math.round(moveY * max), max);
                // Flags of 0 change the volume without the platform's volume panel.
                audio.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
                showInfo("Volume " + volume);
            }
            return true;
        }

        private int clamp(int value, int max) {
            // Keeps a value within 0 to max: -5 gives 0, and 300 with a max of 255 gives 255.
            return Math.max(0, Math.min(max, value));
        }
    }
}
