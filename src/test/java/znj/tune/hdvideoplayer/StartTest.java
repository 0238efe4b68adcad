/*
 * Checks the splash path against a local AdsConfigServer: the splash fetches the served ad config
 * into MyApplication.xnsvideo_data and Xomi_Const, then opens the home screen, including when the
 * answer is bad or empty, and it opens nothing after the user backs out. setUp empties the static
 * list before each test, and tearDown stops whichever server the test left running. serve()
 * answers with one entry whose ad ids are recognisable, so the assertions can tell which field a
 * value came from.
 */
package znj.tune.hdvideoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static znj.tune.hdvideoplayer.TestScreens.idleUntil;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import adsconfig.AdsConfigServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * The two storage permissions the splash needs, with WRITE first, matching the order the
     * splash requests them.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    /**
     * Set by serve() or directly by a test, so tearDown can stop it.
     */
    private AdsConfigServer server;
    /**
     * The splash last started by splashOpens or a test, read by nothingOpensWithinTheTimer.
     */
    private SplashScreen splash;

    @Before
    public void setUp() {
        // The config list is static, so entries from a previous test would otherwise show up at
        // index 0.
        MyApplication.xnsvideo_data.clear();
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    private void serve(String checkAd) throws Exception {
        // One entry, with local ads on and the given check_ad network.
        JSONObject entry = new JSONObject().put("check_localad", true).put("check_ad", checkAd);
        for (String key : new String[]{"admob_interid", "admob_appid", "admob_bannerid", "admob_nativeid", "fb_nativead",
                "fb_taptostart_bannerad", "fb_taptostarttwo_bannerad", "fb_home_bannerad", "fb_exit_bannerad", "fb_splash_inter",
                "fb_taptostart_inter", "fb_taptostarttwo_inter", "fb_foldervideo_inter", "fb_folderitem_inter"}) {
            // Each ad id is its own key plus -1, so admob_interid becomes admob_interid-1 and a
            // copied value names its source field.
            entry.put(key, key + "-1");
        }
        // Entries are listed as an array under the app's package name.
        server = AdsConfigServer.start(new JSONObject().put("znj.tune.hdvideoplayer", new JSONArray().put(entry)).toString());
    }

    /** Starts the splash as a user who granted storage, and gives the screen it opens. */
    private Intent splashOpens() throws Exception {
        // Granting first means the splash does not stop at the runtime permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        Intent[] next = new Intent[1];
        // The array lets the lambda keep the intent it found, because getNextStartedActivity
        // removes it from the queue.
        idleUntil(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        assertTrue(splash.isFinishing());
        return next[0];
    }

    /** Waits past the 7 s timer and checks that the splash opened no screen meanwhile. */
    private void nothingOpensWithinTheTimer() throws Exception {
        Thread.sleep(7500);
        shadowOf(Looper.getMainLooper()).idle();
        // Null means the splash started no further screen after the one already taken.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void admobConfigEndsOnHomeAfterTheAdFails() throws Exception {
        serve("admob");
        // No ad can load in the host, yet the splash still ends by opening MainActivity.
        assertEquals(MainActivity.class.getName(), splashOpens().getComponent().getClassName());
        assertEquals("admob", MyApplication.xnsvideo_data.get(0).check_ad);
        // The admob ids are also copied into Xomi_Const's static fields.
        assertEquals("admob_interid-1", Xomi_Const.ADMOB_INTER_AD);
    }

    @Test
    public void fbConfigEndsOnHomeAfterTheAdFails() throws Exception {
        serve("fb");
        assertEquals(MainActivity.class.getName(), splashOpens().getComponent().getClassName());
        assertEquals("fb_splash_inter-1", MyApplication.xnsvideo_data.get(0).fb_splash_inter);
    }

    @Test
    public void failedRequestAddsAPlaceholderAndEndsOnHome() throws Exception {
        // Text that isn't JSON makes the fetch fail.
        server = AdsConfigServer.start("not json");
        assertEquals(MainActivity.class.getName(), splashOpens().getComponent().getClassName());
        // The placeholder has an empty check_ad and local ads on; the wait that follows shows the
        // failure path opens home only once.
        assertEquals("", MyApplication.xnsvideo_data.get(0).check_ad);
        assertTrue(MyApplication.xnsvideo_data.get(0).check_localad);
        nothingOpensWithinTheTimer();
    }

    @Test
    public void anEmptyAnswerEndsOnHomeAndALaterFetchReplacesIt() throws Exception {
        // Valid JSON, but with an empty array for the package.
        server = AdsConfigServer.start("{\"znj.tune.hdvideoplayer\": []}");
        assertEquals(MainActivity.class.getName(), splashOpens().getComponent().getClassName());
        assertEquals("", MyApplication.xnsvideo_data.get(0).check_ad);
        // The second fetch answers fb, and that entry is what index 0 then holds.
        server.stop();
        serve("fb");
        assertEquals(MainActivity.class.getName(), splashOpens().getComponent().getClassName());
        assertEquals("fb", MyApplication.xnsvideo_data.get(0).check_ad);
    }

    @Test
    public void backingOutOfTheSplashOpensNothingLater() throws Exception {
        try (ServerSocket silent = new ServerSocket(80, 5, InetAddress.getByName("127.0.0.1"))) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
            ActivityController<SplashScreen> controller = Robolectric.buildActivity(SplashScreen.class).setup();
            splash = controller.get();
            // Back is pressed before any answer arrives, then the activity is taken through to
            // destroyed.
            splash.onBackPressed();
            controller.pause().stop().destroy();
            nothingOpensWithinTheTimer();
        }
    }

    @Test
    public void apiLevel21StartsWithoutTheRuntimeRequest() throws Exception {
        serve("admob");
        ActivityController<SplashScreen> controller = Robolectric.buildActivity(SplashScreen.class);
        // SDK_INT is lowered only around setup and set back to 35 in finally, even if setup
        // throws; no storage grant is given, yet a screen still opens.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 21);
        try {
            controller.setup();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
        idleUntil(() -> shadowOf(controller.get()).getNextStartedActivity() != null);
    }

    @Test
    public void refusedStorageClosesTheSplash() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // Without a grant the splash asks at once, with WRITE_EXTERNAL_STORAGE first.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(splash).getLastRequestedPermission().requestedPermissions[0]);
        // Answers request code 1 with both permissions denied.
        splash.onRequestPermissionsResult(1, STORAGE, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertTrue(splash.isFinishing());
    }

    @Test
    public void homeButtonsOpenTheVideoAndFolderLists() throws Exception {
        serve("admob");
        // Starts home with the intent the splash sent.
        MainActivity home = Robolectric.buildActivity(MainActivity.class, splashOpens()).setup().get();
        home.findViewById(R.id.llstart).performClick();
        assertEquals(VideoActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.llfolder).performClick();
        assertEquals(FolderActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void startAdListenerGetsTheFetchedEntries() throws Exception {
        serve("fb");
        // A placeholder sits at index 0 before the listener is set; afterwards index 0 holds the
        // fetched fb entry.
        MyApplication.xnsvideo_data.add(new myXomiModel());
        boolean[] loaded = new boolean[1];
        ((MyApplication) RuntimeEnvironment.getApplication()).setStartAdListener(new MyApplication.StartAdListener() {
            // Sets the flag that idleUntil waits on; the error callback does nothing, so an error
            // ends in the timeout assertion.
            public void onStartAdLoaded() {
                loaded[0] = true;
            }

            public void onStartAdError() {
            }
        });
        idleUntil(() -> loaded[0]);
        assertEquals("fb", MyApplication.xnsvideo_data.get(0).check_ad);
    }
}
