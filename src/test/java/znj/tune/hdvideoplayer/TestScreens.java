package znj.tune.hdvideoplayer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

/** What the screen tests share: waiting on the app's threads, and finding a shown text. */
class TestScreens {

    /** Runs the main looper until the condition holds, while other threads do their part. */
    static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // Checked before any sleep, so a condition already met returns at once.
        boolean met = condition.getAsBoolean();
        // 500 rounds of 20 ms, about 10 s; the sleep lets background threads finish before the
        // looper runs their results.
        for (int i = 0; i < 500 && !met; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            met = condition.getAsBoolean();
        }
        assertTrue("timed out", met);
    }

    /** The shown view whose text is exactly this, or null. */
    static TextView findText(View view, String text) {
        // Exact match only, and only if the view and all its ancestors are visible; the first hit
        // in child order wins.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text) && view.isShown()) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
