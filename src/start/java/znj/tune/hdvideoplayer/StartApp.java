package znj.tune.hdvideoplayer;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import adsconfig.AdsConfigServer;

/**
 * The app's start in its host, Robolectric; not a test. The README's start command runs it: the
 * ad-config stand-in serves stubs/ads-config.json, storage is granted as a user would have, the
 * launcher activity starts as the launcher starts it, and each screen reached up to the home
 * screen is printed with the texts it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The path is read relative to the working directory, so the start command has to run from
        // the directory holding stubs/.
        AdsConfigServer server = AdsConfigServer.start(new String(Files.readAllBytes(Paths.get("stubs/ads-config.json"))));
        Application app = RuntimeEnvironment.getApplication();
        // Granted before the launcher activity starts, so the splash goes on without a runtime
        // permission request that nobody would answer.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        while (intent != null) {
            // Each next screen is loaded from the class named in the started intent.
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
            System.out.println("== " + screen.getSimpleName());
            printTexts(activity.getWindow().getDecorView());
            intent = null;
            // Up to 500 rounds of 20 ms, about 10 s, per screen; the walk ends on the home screen
            // or when nothing opens in that time.
            for (int i = 0; i < 500 && intent == null && !(activity instanceof MainActivity); i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
                intent = shadowOf(activity).getNextStartedActivity();
            }
        }
        server.stop();
    }

    /**
     * A hidden or gone view is skipped along with everything inside it, and empty texts are not
     * printed.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
