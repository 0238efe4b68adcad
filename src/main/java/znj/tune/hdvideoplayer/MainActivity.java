/*
 * Shows the home screen, whose two buttons lead to VideoActivity and FolderActivity, and puts an
 * interstitial ad in front of both. On create, ads load only if a network is up and
 * Xomi_Const.isActive_adMob is set. The check_ad value of the first entry in
 * MyApplication.xnsvideo_data then picks AdMob or Facebook, and that network's interstitial and
 * banner start loading. A click stores its target in the admob and fb fields, then shows a loaded
 * interstitial or opens the target at once. When the ad is closed, its listener reads those
 * fields, opens the target and loads the next ad.
 */
package znj.tune.hdvideoplayer;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class MainActivity extends AppCompatActivity
{

    private Button llstart,llfolder;

    /**
     * Built by admob_inter and reused; each close sends a new request into this same object.
     */
    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;

    /**
     * Built by loadfbinter with the first config entry's fb_foldervideo_inter id, so both buttons
     * show this one ad.
     */
    private com.facebook.ads.InterstitialAd interstitialAd;

    /**
     * Target of the pending navigation, written by the click listeners before an ad is shown: 1
     * means VideoActivity, 2 means FolderActivity. Both get the same value, and only the listener
     * of the network picked by check_ad reads it.
     */
    int admob,fb;
    @SuppressLint("WrongViewCast")
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Offline, both interstitial fields stay null, so the buttons still work and open their
        // screens with no ad.
        if (isConnected())
        {
            if (Xomi_Const.isActive_adMob)
            {
                // get(0) needs MyApplication.xnsvideo_data to hold at least one entry by now; a
                // check_ad other than "admob" or "fb" loads no ads.
                if (MyApplication.xnsvideo_data.get(0).check_ad.equals("admob"))
                {
                    admob_inter();
                    admob_loadbanner();
                }
                else if (MyApplication.xnsvideo_data.get(0).check_ad.equals("fb"))
                {
                    loadfbinter();
                    loadfbbanner();
                }
            }
        }

        llstart = (Button)findViewById(R.id.llstart);
        llstart.setOnClickListener(new StartButtonClickListener());

        llfolder = (Button)findViewById(R.id.llfolder);
        llfolder.setOnClickListener(new FolderButtonClickListener());

    }

    /**
     * The interstitial is created before any check, so mInterstitialAd is non-null once this has
     * run. The unit id, listener and first request are set only when Xomi_Const.ADMOB_FETCH_IDS is
     * true, which MyApplication sets after parsing the first config entry. If it is false, no
     * request is sent, isLoaded stays false and clicks navigate directly.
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
                            // Example: a Start click sets admob to 1 and the ad shows; closing it
                            // lands here and opens VideoActivity, whichever value check_localad
                            // holds.
                            if (admob == 1) {
                                if (MyApplication.xnsvideo_data.get(0).check_localad) {
                                    Intent intent = new Intent(MainActivity.this, VideoActivity.class);
                                    startActivity(intent);
                                } else {
                                    Intent intent = new Intent(MainActivity.this, VideoActivity.class);
                                    startActivity(intent);
                                }
                            }

                            if (admob == 2) {
                                if (MyApplication.xnsvideo_data.get(0).check_localad) {
                                    Intent intent = new Intent(MainActivity.this, FolderActivity.class);
                                    startActivity(intent);
                                } else {
                                    Intent intent = new Intent(MainActivity.this, FolderActivity.class);
                                    startActivity(intent);
                                }
                            }

                            // Requests the next ad right after navigating, so a later click on
                            // either button can show one again.
                            requestNewInterstitial();
                        }
                    });
                    // First request; the ad appears only on a click, once isLoaded reports true.
                    requestNewInterstitial();
                }

            } catch (Exception e) {

            }
        }
    }

    /**
     * Builds a fresh request with a test-device entry and loads it into the shared
     * mInterstitialAd, so admob_inter must have created that object first.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Any exception from setting the listener or loading is caught and ignored; the ad then stays
     * unloaded and clicks take the direct path.
     */
    public void loadfbinter() {
        interstitialAd = new com.facebook.ads.InterstitialAd(this, MyApplication.xnsvideo_data.get(0).fb_foldervideo_inter);
        try
        {
            interstitialAd.setAdListener(new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {

                }

                @Override
                public void onInterstitialDismissed(Ad ad)
                {
                    // fb is 1 after a Start click and 2 after a Folder click, the same target rule
                    // as the AdMob close handler.
                    if (fb == 1)
                    {
                        if (MyApplication.xnsvideo_data.get(0).check_localad)
                        {
                            Intent intent = new Intent(MainActivity.this,VideoActivity.class);
                            startActivity(intent);
                        }
                        else
                        {
                            Intent intent = new Intent(MainActivity.this,VideoActivity.class);
                            startActivity(intent);
                        }


                    }

                    if (fb == 2)
                    {
                        if (MyApplication.xnsvideo_data.get(0).check_localad)
                        {
                            Intent intent = new Intent(MainActivity.this,FolderActivity.class);
                            startActivity(intent);
                        }
                        else
                        {
                            Intent intent = new Intent(MainActivity.this,FolderActivity.class);
                            startActivity(intent);
                        }
                    }

                    // Reloads the same object so it can be shown on the next click.
                    interstitialAd.loadAd();
                }

                // Errors are not acted on; without a loaded ad, clicks open their screen directly.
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
        }
        catch (Exception e)
        {

        }
    }

    /**
     * Builds a standard AdMob banner in code with the parsed banner id and appends it to the
     * l_adview layout. Nothing happens until Xomi_Const.ADMOB_FETCH_IDS is true, and an exception
     * such as a missing layout is caught and ignored.
     */
    public void admob_loadbanner()
    {
        try
        {
            if (Xomi_Const.ADMOB_FETCH_IDS)
            {
                AdView mAdView= new AdView(getApplicationContext());

                AdRequest  adRequest = new AdRequest.Builder().build();

                mAdView.setAdUnitId(Xomi_Const.ADMOB_BANNER_AD);

                mAdView.setAdSize(AdSize.BANNER);

                mAdView.loadAd(adRequest);

                LinearLayout layout = (LinearLayout) findViewById(R.id.l_adview);
                layout.addView(mAdView);

            }
        }
        catch (Exception e)
        {

        }
    }

    /**
     * Adds a 320x50 Facebook banner with the first config entry's fb_home_bannerad id to the
     * adViewContainer layout, then starts loading it; failures are caught and ignored.
     */
    public void loadfbbanner()
    {
        try {
            // Instantiate an AdView view
            RelativeLayout adContainer = (RelativeLayout) findViewById(R.id.adViewContainer);
            com.facebook.ads.AdView adView = new com.facebook.ads.AdView(this, MyApplication.xnsvideo_data.get(0).fb_home_bannerad, com.facebook.ads.AdSize.BANNER_320_50);
            adContainer.addView(adView);
            adView.loadAd();
        } catch (Exception e) {

        }
    }

    /**
     * True only when an active network exists and reports itself both available and connected. No
     * active network gives null and so false, and an exception is logged and also yields false.
     */
    public boolean isConnected()
    {
        try
        {
            ConnectivityManager connMgr = (ConnectivityManager) getApplicationContext().getSystemService(CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
            return networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected();
        }
        catch (Exception e)
        {
            Log.e("Connectivity Exception", e.getMessage());
            return (false);
        }
    }

    class StartButtonClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v) {
            // The target is set before the ad may be shown, because the close callback runs later
            // and reads these fields.
            admob = 1;
            fb = 1;

            // A loaded interstitial is shown and navigation waits for its close; otherwise
            // VideoActivity opens at once. If check_ad is neither "admob" nor "fb", the click has
            // no effect.
            if (MyApplication.xnsvideo_data.get(0).check_ad.equals("admob"))
            {
                if (Xomi_Const.ADMOB_FETCH_IDS)
                {
                    if (mInterstitialAd != null && mInterstitialAd.isLoaded())
                    {
                        mInterstitialAd.show();
                    }
                    else
                    {
                        Intent intent = new Intent(MainActivity.this,VideoActivity.class);
                        startActivity(intent);
                    }
                }
                else
                {
                    Intent intent = new Intent(MainActivity.this,VideoActivity.class);
                    startActivity(intent);
                }
            }
            else if (MyApplication.xnsvideo_data.get(0).check_ad.equals("fb"))
            {
                if (interstitialAd != null && interstitialAd.isAdLoaded())
                {
                    interstitialAd.show();
                }
                else
                {
                    Intent intent = new Intent(MainActivity.this,VideoActivity.class);
                    startActivity(intent);
                }
            }
        }
    }


    class FolderButtonClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v) {

            // Same flow as the Start button with target 2, so closing the ad opens FolderActivity.
            admob = 2;
            fb = 2;

            if (MyApplication.xnsvideo_data.get(0).check_ad.equals("admob"))
            {
                if (Xomi_Const.ADMOB_FETCH_IDS)
                {
                    if (mInterstitialAd != null && mInterstitialAd.isLoaded())
                    {
                        mInterstitialAd.show();
                    }
                    else
                    {
                        Intent intent = new Intent(MainActivity.this,FolderActivity.class);
                        startActivity(intent);
                    }
                }
                else
                {
                    Intent intent = new Intent(MainActivity.this,FolderActivity.class);
                    startActivity(intent);
                }
            }
            else if (MyApplication.xnsvideo_data.get(0).check_ad.equals("fb"))
            {
                if (interstitialAd != null && interstitialAd.isAdLoaded())
                {
                    interstitialAd.show();
                }
                else
                {
                    Intent intent = new Intent(MainActivity.this,FolderActivity.class);
                    startActivity(intent);
                }
            }
        }
    }

}
