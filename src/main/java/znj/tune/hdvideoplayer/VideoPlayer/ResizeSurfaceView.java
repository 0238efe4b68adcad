package znj.tune.hdvideoplayer.VideoPlayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A SurfaceView sized for a screen-size mode, and zoomed in steps from that fitted size.
 */
public class ResizeSurfaceView extends SurfaceView {
    private int mFitWidth;
    private int mFitHeight;
    private int mWidth;
    private int mMinWidth;
    private int mMaxWidth;

    public ResizeSurfaceView(Context context) {
        super(context);
    }

    public ResizeSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ResizeSurfaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * "Fit Screen" shows the whole picture, "Stretch" fills the area, "Original" uses the video's
     * pixels and "Crop" covers the area; any other mode fits. Zero video sizes are ignored.
     */
    public void adjustSize(int areaWidth, int areaHeight, int videoWidth, int videoHeight, String screenSize) {
        if (videoWidth <= 0 || videoHeight <= 0) {
            return;
        }
        int width;
        int height;
        if ("Stretch".equals(screenSize)) {
            width = areaWidth;
            height = areaHeight;
        } else if ("Original".equals(screenSize)) {
            width = videoWidth;
            height = videoHeight;
        } else {
            // Compares aspect ratios by cross-multiplying in long, so there is no division and no
            // int overflow. A 1920x1080 video in a 1080x1920 area gives 1920*1920 > 1080*1080, so
            // it is wider.
            boolean wider = (long) videoWidth * areaHeight > (long) videoHeight * areaWidth;
            // Fitting a wide video matches the area's width; cropping it matches the height.
            if (wider != "Crop".equals(screenSize)) {
                width = areaWidth;
                // That 1920x1080 video fitted into the 1080-wide area gives 1080x607, truncated
                // from 607.5.
                height = (int) ((long) areaWidth * videoHeight / videoWidth);
            } else {
                height = areaHeight;
                width = (int) ((long) areaHeight * videoWidth / videoHeight);
            }
        }
        mFitWidth = width;
        mFitHeight = height;
        // The fit size is stored first, since the zoom limits are taken from mFitWidth.
        saveMinMaxVideoSize(videoWidth, videoHeight);
        setSize(width, height);
    }

    /**
     * Zoom stays within 50% to 300% of the fitted width (of the video width before any fit).
     */
    public void saveMinMaxVideoSize(int videoWidth, int videoHeight) {
        int base = mFitWidth > 0 ? mFitWidth : videoWidth;
        // A fitted width of 1080 allows 540 to 3240.
        mMinWidth = base / 2;
        mMaxWidth = base * 3;
    }

    /**
     * Grows ("in") or shrinks ("out") the picture by a tenth of the fitted size, keeping the fitted
     * aspect ratio. Without an earlier fit it fits first, for the size-change event may not come.
     */
    public void zoomVideo(int areaWidth, int areaHeight, int videoWidth, int videoHeight, String screenSize, String action) {
        if (mFitWidth <= 0) {
            adjustSize(areaWidth, areaHeight, videoWidth, videoHeight, screenSize);
            if (mFitWidth <= 0) {
                return;
            }
        }
        // At least 1 pixel, so a tiny fit still zooms. A fit 1080 wide steps by 108.
        int step = Math.max(1, mFitWidth / 10);
        // Starts from the last size set. A new adjustSize() puts it back to the fit.
        int width = "in".equals(action) ? mWidth + step : mWidth - step;
        width = Math.max(mMinWidth, Math.min(mMaxWidth, width));
        // The height follows the fitted ratio, so zoom keeps the shape of the current mode,
        // Stretch included.
        setSize(width, (int) ((long) width * mFitHeight / mFitWidth));
    }

    /**
     * The current size against the fitted size, 100 when fitted or never sized.
     */
    public int getZoomPercentage() {
        if (mFitWidth <= 0) {
            return 100;
        }
        // 1188 wide against a fit of 1080 gives 110.
        return Math.round(mWidth * 100f / mFitWidth);
    }

    private void setSize(int width, int height) {
        mWidth = width;
        ViewGroup.LayoutParams params = getLayoutParams();
        // Before it is added to a parent the view has no params, so centered frame params are
        // made.
        if (params == null) {
            params = new FrameLayout.LayoutParams(width, height, Gravity.CENTER);
        }
        params.width = width;
        params.height = height;
        setLayoutParams(params);
        requestLayout();
    }
}
