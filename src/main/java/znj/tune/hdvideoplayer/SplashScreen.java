/*
 * Shows a full-screen splash and, once storage permission holds, posts the app's package name for
 * ad settings while a 7000 ms timer runs alongside. A usable answer fills the shared static list
 * of ad settings and copies the first entry's AdMob ids into Xomi_Const. If that first entry names
 * "admob" or "fb", the timer is cancelled and that network's splash interstitial is loaded; its
 * close or load error opens MainActivity. An unusable answer appends a placeholder entry and opens
 * MainActivity straight away. The response callback, the timer task and the ad listeners share tm
 * and isTimerStarted, and whichever of them moves on first starts MainActivity and finishes this
 * screen.
 */
package znj.tune.hdvideoplayer;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Splash screen that fetches ad settings by package name, shows one splash interstitial, then
 * opens MainActivity, with a 7 second timer as a fallback.
 */
public class SplashScreen extends AppCompatActivity {

    /**
     * One client per screen instance, so onDestroy can cancel exactly the request this screen
     * started.
     */
    AsyncHttpClient client_snaptube=new AsyncHttpClient();
    /**
     * The same list as MyApplication.xnsvideo_data, which the other screens read with get(0).
     * Static, so it outlives this screen; an answer with entries replaces what earlier launches in
     * the same process left in it.
     */
    public static ArrayList<myXomiModel> xnsvideo_data=MyApplication.xnsvideo_data;
    /**
     * Holds check_ad of the last entry parsed; the network choice itself reads entry 0 from the
     * list instead.
     */
    String check_ad;
    /**
     * The "success" value of the last answer; anything other than 1 is handled like a failed
     * request.
     */
    int success=0;
    private Context mContext;
    private Activity activity;
    private Timer tm;
    /**
     * Kept as a field so the listener can call show on the same instance once it has loaded.
     */
    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;
    /**
     * check_localad of the last entry parsed; the listeners read entry 0's value from the list
     * instead.
     */
    boolean check_localad;
    /**
     * Facebook interstitial, cleared to null after it is dismissed.
     */
    private InterstitialAd interstitialAd;
    /**
     * Set true by the timer task just before it leaves for MainActivity; the response handler
     * checks it so a late answer starts no ad. Cleared again in onResume.
     */
    boolean isTimerStarted;
    /**
     * Matched in onRequestPermissionsResult to recognise the answer to requestPermission.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature has to be requested before setContentView adds content, so this order
        // matters.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.spash_screen);
        AdSettings.addTestDevice("YOUR_TEST_DEVICE_HASH");
        // mContext is used for the package name and the permission checks.
        mContext = this;
        activity = SplashScreen.this;
        try
        {
            // Devices above API 21 check the storage permissions first; on API 21 and lower they
            // are granted at install, so the request and the timer start at once.
            if(Build.VERSION.SDK_INT > 21) {
                if (checkPermission()) {
                    getdata_Snaptube();
                    starttimer();
                } else {
                    // Without a grant, the request and the timer wait for
                    // onRequestPermissionsResult.
                    requestPermission();
                }
            } else {
                getdata_Snaptube();
                starttimer();
            }
        }
        catch(Exception e)
        {

        }
    }

    /**
     * Posts the package name and reads "success" and a "data" array; only success == 1 with at
     * least one entry fills the list and picks an ad network. Any other answer goes the way of a
     * failed request.
     */
    private void getdata_Snaptube() {
        // The body carries the single field "packagename" set to this app's own package name.
        RequestParams params=new RequestParams();
        params.put("packagename",mContext.getPackageName());
        client_snaptube.post("http://ads-config.example/mydsXomi/get_myznjads.php",params,new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.e("Response : ",response.toString() );
                JSONObject jobj=null;
                try {
                    // Rebuilds a fresh JSONObject from the response's text before reading it.
                    jobj=new JSONObject(String.valueOf(response));

                    // getInt and the getters below throw JSONException on a missing key, which
                    // skips the rest and is handled as a failed request.
                    success=jobj.getInt("success");
                    // For example {"success":1,"data":[]} has length 0 and takes the else branch,
                    // just like success 0.
                    if(success ==1 && jobj.getJSONArray("data").length()>0){
                        JSONArray dataarray=jobj.getJSONArray("data");
                        // Cleared only after the answer has passed the check, so a rejected answer
                        // leaves earlier entries in place.
                        xnsvideo_data.clear();
                        for(int i=0;i<dataarray.length();i++){
                            JSONObject jorder=dataarray.getJSONObject(i);
                            Log.i("ARRAY : ",""+jorder);

                            // Each entry needs all sixteen keys; if entry 2 lacks one, entries 0
                            // and 1 are already in the list and the catch then appends the
                            // placeholder after them.
                            check_localad=jorder.getBoolean("check_localad");
                            check_ad=jorder.getString("check_ad");
                            String admob_interid=jorder.getString("admob_interid");
                            String admob_appid=jorder.getString("admob_appid");
                            String admob_bannerid=jorder.getString("admob_bannerid");
                            String admob_nativeid=jorder.getString("admob_nativeid");
                            String fb_nativead=jorder.getString("fb_nativead");
                            String fb_taptostart_bannerad=jorder.getString("fb_taptostart_bannerad");
                            String fb_taptostarttwo_bannerad=jorder.getString("fb_taptostarttwo_bannerad");
                            String fb_home_bannerad=jorder.getString("fb_home_bannerad");
                            String fb_exit_bannerad=jorder.getString("fb_exit_bannerad");
                            String fb_splash_inter=jorder.getString("fb_splash_inter");
                            String fb_taptostart_inter=jorder.getString("fb_taptostart_inter");
                            String fb_taptostarttwo_inter=jorder.getString("fb_taptostarttwo_inter");
                            String fb_foldervideo_inter=jorder.getString("fb_foldervideo_inter");
                            String fb_folderitem_inter=jorder.getString("fb_folderitem_inter");

                            myXomiModel fdata=new myXomiModel();

                            fdata.setCheck_localad(check_localad);
                            fdata.setCheck_ad(check_ad);
                            fdata.setAdmob_interid(admob_interid);
                            fdata.setAdmob_appid(admob_appid);
                            fdata.setAdmob_bannerid(admob_bannerid);
                            fdata.setAdmob_nativeid(admob_nativeid);
                            fdata.setFb_nativead(fb_nativead);
                            fdata.setFb_taptostart_bannerad(fb_taptostart_bannerad);
                            fdata.setFb_taptostarttwo_bannerad(fb_taptostarttwo_bannerad);
                            fdata.setFb_home_bannerad(fb_home_bannerad);
                            fdata.setFb_exit_bannerad(fb_exit_bannerad);
                            fdata.setFb_splash_inter(fb_splash_inter);
                            fdata.setFb_taptostart_inter(fb_taptostart_inter);
                            fdata.setFb_taptostarttwo_inter(fb_taptostarttwo_inter);
                            fdata.setFb_foldervideo_inter(fb_foldervideo_inter);
                            fdata.setFb_folderitem_inter(fb_folderitem_inter);

                            // Only the first entry sets the global AdMob ids and the fetched flag;
                            // later entries live only in the list.
                            if(i==0){
                                Xomi_Const.ADMOB_INTER_AD =admob_interid;
                                Xomi_Const.ADMOB_BANNER_AD =admob_bannerid;
                                Xomi_Const.ADMOB_NATIVE_AD =admob_nativeid;
                                Xomi_Const.ADMOB_APP_ID =admob_appid;
                                Xomi_Const.ADMOB_FETCH_IDS = true;
                            }
                            xnsvideo_data.add(fdata);
                        }
                        // The match is exact, so a value such as "Admob" or "" picks neither
                        // branch; the timer then keeps running and opens MainActivity after 7000
                        // ms.
                        if(xnsvideo_data.get(0).check_ad.equals("admob")){
                            // Cancelling hands the exit to the ad listener; purge removes the
                            // cancelled task from the timer's queue.
                            if (tm != null) {
                                tm.cancel();
                                tm.purge();
                            }
                            // If the timer task has already run, MainActivity is on its way, so no
                            // ad is loaded.
                            if (!isTimerStarted) {
                                Admob_callSplashAd();
                            }
                        }
                        else if(xnsvideo_data.get(0).check_ad.equals("fb")){
                            if (tm != null) {
                                tm.cancel();
                                tm.purge();
                            }
                            if (!isTimerStarted) {
                                Fb_splashinter();
                            }
                        }
                    }
                    else {
                        // Calls this handler's own onFailure with the response text and a null
                        // throwable, reusing the placeholder path.
                        onFailure(statusCode, headers, String.valueOf(response), null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Reached after the list may have been cleared and partly refilled; onFailure
                    // then adds the placeholder at the end.
                    onFailure(statusCode, headers, String.valueOf(response), e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Adds a placeholder entry with empty ids and check_localad true, so later get(0)
                // reads on the list do not fail, then stops the timer and leaves at once.
                if (tm != null) {
                    tm.cancel();
                    tm.purge();
                }
                // The placeholder goes after any existing entries, so get(0) returns it only when
                // the list was empty before.
                myXomiModel fdata=new myXomiModel();

                fdata.setCheck_localad(true);
                fdata.setCheck_ad("");
                fdata.setAdmob_interid("");
                fdata.setAdmob_appid("");
                fdata.setAdmob_bannerid("");
                fdata.setAdmob_nativeid("");
                fdata.setFb_nativead("");
                fdata.setFb_taptostart_bannerad("");
                fdata.setFb_taptostarttwo_bannerad("");
                fdata.setFb_home_bannerad("");
                fdata.setFb_exit_bannerad("");
                fdata.setFb_splash_inter("");
                fdata.setFb_taptostart_inter("");
                fdata.setFb_taptostarttwo_inter("");
                fdata.setFb_foldervideo_inter("");
                fdata.setFb_folderitem_inter("");
                xnsvideo_data.add(fdata);
                // Leaves without showing any ad.
                Intent intent3 = new Intent(SplashScreen.this, MainActivity.class);
                intent3.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent3);
                finish();

                Log.e("Response : ",responseString );
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * Uses entry 0's fb_splash_inter id; the listener shows the ad once loaded and opens
     * MainActivity on dismissal or error, which are the exits here because the timer was cancelled
     * before this call.
     */
    public void Fb_splashinter() {

        interstitialAd =
                new InterstitialAd(getApplicationContext(), xnsvideo_data.get(0).fb_splash_inter);
        interstitialAd.loadAd();
        try {
            interstitialAd.setAdListener(new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {
                    // Interstitial displayed callback
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    // Interstitial dismissed callback
                    if(xnsvideo_data.get(0).check_localad) {
                        Intent intent3 = new Intent(SplashScreen.this, MainActivity.class);
                        intent3.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(intent3);
                        finish();
                    }
                    else {
                        Intent intent3 = new Intent(SplashScreen.this, MainActivity.class);
                        intent3.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(intent3);
                        finish();
                    }
                    // Drops the reference once the ad has been closed.
                    interstitialAd = null;
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    // Ad error callback
                    if(xnsvideo_data.get(0).check_localad) {
                        Intent intent3 = new Intent(SplashScreen.this, MainActivity.class);
                        intent3.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(intent3);
                        finish();
                    }
                    else {
                        Intent intent3 = new Intent(SplashScreen.this, MainActivity.class);
                        intent3.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(intent3);
                        finish();
                    }

                }

                // This is the only place the Facebook ad is shown, right as its load completes.
                @Override
                public void onAdLoaded(Ad ad) {
                    // Show the ad when it's loaded
                    interstitialAd.show();
                }

                @Override
                public void onAdClicked(Ad ad) {
                    // Ad clicked callback
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    // Ad impression logged callback
                }
            });
        } catch (Exception e) {
            // Exceptions while attaching the listener are only logged.
            Log.d("Chack290", "Error Aave Che");
        }

    }

    /**
     * Initialises AdMob with the first entry's app id, then loads and shows its interstitial;
     * failure or close leads to MainActivity.
     */
    private void Admob_callSplashAd() {
        try {

            // Entry 0's app id, the same value the response handler copied into
            // Xomi_Const.ADMOB_APP_ID.
            MobileAds.initialize(this,
                    xnsvideo_data.get(0).admob_appid);
            // A new instance on each call, bound to this screen, with entry 0's interstitial unit
            // id.
            mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
            mInterstitialAd.setAdUnitId(xnsvideo_data.get(0).admob_interid);
            // The request is built with default settings.
            mInterstitialAd.loadAd(new AdRequest.Builder().build());
            mInterstitialAd.setAdListener(new AdListener() {
                // Shows the ad as soon as it has loaded.
                @Override
                public void onAdLoaded() {
                    mInterstitialAd.show();
                }

                @Override
                public void onAdOpened() {
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    // Both branches open MainActivity the same way whatever check_localad holds.
                    if(xnsvideo_data.get(0).check_localad) {
                        Intent intent3 = new Intent(SplashScreen.this, MainActivity.class);
                        intent3.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(intent3);
                        finish();
                    }
                    else {
                        Intent intent3 = new Intent(SplashScreen.this, MainActivity.class);
                        intent3.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(intent3);
                        finish();
                    }
                }

                @Override
                public void onAdLeftApplication() {
                }

                // Closing the ad opens MainActivity by the same steps in both branches.
                @Override
                public void onAdClosed() {
                    // Code to be executed when the interstitial ad is closed.
                    if(xnsvideo_data.get(0).check_localad) {
                        Intent intent3 = new Intent(SplashScreen.this, MainActivity.class);
                        intent3.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(intent3);
                        finish();
                    }
                    else {
                        Intent intent3 = new Intent(SplashScreen.this, MainActivity.class);
                        intent3.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        startActivity(intent3);
                        finish();
                    }
                }
            });

        } catch (Exception ignored) {

        }
    }

    /**
     * Fallback that opens MainActivity 7000 ms after the request starts unless the ad path
     * cancels it first.
     */
    public void starttimer() {
        // The task runs on the Timer's own background thread, not the main thread.
        TimerTask tt = new TimerTask() {
            public void run() {
                // Set before leaving so that an answer arriving later does not load an ad.
                isTimerStarted = true;
                Intent intent3 = new Intent(SplashScreen.this, MainActivity.class);
                intent3.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent3);
                finish();
            }
        };
        // Each call makes a new Timer; tm keeps only the latest, and that is the one the response
        // handler and onDestroy cancel.
        tm = new Timer();
        // One-shot: runs once after 7000 ms and never repeats.
        tm.schedule(tt, 7000);
    }

    /**
     * Leaving the splash, by back or once it has moved on, stops the timer and the request so
     * neither opens MainActivity afterwards.
     */
    @Override
    protected void onDestroy() {
        if (tm != null) {
            tm.cancel();
        }
        // Passing true also interrupts a request already in progress.
        client_snaptube.cancelAllRequests(true);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared on every resume, including the first after onCreate.
        isTimerStarted = false;
    }

    /**
     * Returns true when either storage permission is granted; for example read granted and write
     * denied still gives true.
     */
    private boolean checkPermission() {

        int result = ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int result1 = ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE);

        if (result == PackageManager.PERMISSION_GRANTED || result1 == PackageManager.PERMISSION_GRANTED) {

            return true;

        } else {

            return false;

        }
    }

    private void requestPermission() {

        // Asks for write and read together; the answer arrives in onRequestPermissionsResult with
        // this code.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Answers carrying other request codes are ignored.
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                // Both results must be granted, in the order requested (write, then read); write
                // granted with read denied closes the splash.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    getdata_Snaptube();
                    starttimer();
                }
                else {
                    // Refusal closes the splash without sending the request or opening
                    // MainActivity.
                    finish();
                }

                break;
        }

    }
}
