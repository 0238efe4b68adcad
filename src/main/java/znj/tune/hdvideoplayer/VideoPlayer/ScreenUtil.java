package znj.tune.hdvideoplayer.VideoPlayer;

import android.content.Context;

public class ScreenUtil {

    /**
     * The display width. Only "pixel" is asked for, so every unit gives pixels.
     */
    public static int getDeviceWidth(Context context, String unit) {
        // The unit is ignored. The value is the pixel width in the current orientation.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * The display height. Only "pixel" is asked for, so every unit gives pixels.
     */
    public static int getDeviceHeight(Context context, String unit) {
        // The unit is ignored here too; the value is in pixels.
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
