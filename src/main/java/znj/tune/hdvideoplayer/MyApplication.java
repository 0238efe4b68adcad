/*
 * Sets up the process on start, with MultiDex first and then OneSignal notifications, and fetches
 * the ad configuration the screens read. The fetch starts only when setStartAdListener is called:
 * it stores the listener and sends a POST carrying the package name. A successful answer is parsed
 * into myXomiModel entries in the static xnsvideo_data list, and the first entry's AdMob ids are
 * copied into Xomi_Const. The listener then hears onStartAdLoaded, while a failed request or a
 * parse error gives onStartAdError.
 */
package znj.tune.hdvideoplayer;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;

import androidx.multidex.MultiDex;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.onesignal.OneSignal;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyApplication extends Application {


    /**
     * Static, and read with get(0). A successful fetch with entries replaces what an earlier fetch
     * left, so index 0 holds the newest configuration.
     */
    public static ArrayList<myXomiModel> xnsvideo_data = new ArrayList<>();
    /**
     * One client serves every fetch; each setStartAdListener call sends another request.
     */
    AsyncHttpClient client_snaptube = new AsyncHttpClient();
    /**
     * Read only when the asynchronous answer arrives, so a later setStartAdListener call decides
     * which listener hears about an earlier request.
     */
    private StartAdListener startAdListener;
    /**
     * Scratch values for the entry being parsed, overwritten for each array element; success keeps
     * the flag of the last answer.
     */
    boolean check_localad;
    int success = 0;
    String check_ad;


    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installs MultiDex while the base context is attached, so classes in secondary dex files
        // can load before onCreate runs.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();


        // An exception from OneSignal setup is caught so it does not stop the app start. In-focus
        // notifications show as system notifications, and the device unsubscribes when
        // notifications are turned off.
        try {
            OneSignal.startInit(this)
                    .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                    .unsubscribeWhenNotificationsAreDisabled(true)
                    .init();
        }catch (Exception ignored){}

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    private void getdata_Snaptube() {

        RequestParams params = new RequestParams();
        // The package name is the only parameter sent.
        params.put("packagename", getApplicationContext().getPackageName());

        client_snaptube.post("http://ads-config.example/ads/get_ads.php", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, JSONObject response) {
                Log.e("Response : ", response.toString());
                try {
                    // Copies the response through its string form before reading the success flag.
                    JSONObject jsonObject = new JSONObject(String.valueOf(response));
                    success = jsonObject.getInt("success");
                    // With any success value other than 1, neither listener method is called and
                    // the list keeps its old entries.
                    if (success == 1) {
                        JSONArray jsonarray = jsonObject.getJSONArray("data");
                        // Clearing only for a non-empty array keeps the old config when no entries
                        // arrive. For example, success 1 with data [] leaves xnsvideo_data
                        // unchanged yet still reports onStartAdLoaded.
                        if (jsonarray.length() > 0) {
                            xnsvideo_data.clear();
                        }

                        for (int j = 0; j < jsonarray.length(); j++) {

                            JSONObject json_data = jsonarray.getJSONObject(j);
                            Log.i("ARRAY : ", "" + json_data);

                            // A missing key throws JSONException and stops the loop. Entries added
                            // before it stay, and the listener gets onStartAdError.
                            check_localad = json_data.getBoolean("check_localad");
                            check_ad = json_data.getString("check_ad");

                            String admob_interid = json_data.getString("admob_interid");
                            String admob_appid = json_data.getString("admob_appid");
                            String admob_bannerid = json_data.getString("admob_bannerid");
                            String admob_nativeid = json_data.getString("admob_nativeid");

                            String fb_nativead = json_data.getString("fb_nativead");

                            String fb_taptostart_bannerad = json_data.getString("fb_taptostart_bannerad");
                            String fb_taptostarttwo_bannerad = json_data.getString("fb_taptostarttwo_bannerad");
                            String fb_home_bannerad = json_data.getString("fb_home_bannerad");
                            String fb_exit_bannerad = json_data.getString("fb_exit_bannerad");

                            String fb_splash_inter = json_data.getString("fb_splash_inter");
                            String fb_taptostart_inter = json_data.getString("fb_taptostart_inter");
                            String fb_taptostarttwo_inter = json_data.getString("fb_taptostarttwo_inter");
                            String fb_foldervideo_inter = json_data.getString("fb_foldervideo_inter");
                            String fb_folderitem_inter = json_data.getString("fb_folderitem_inter");

                            myXomiModel xomiModel = new myXomiModel();

                            xomiModel.setCheck_localad(check_localad);
                            xomiModel.setCheck_ad(check_ad);

                            xomiModel.setAdmob_interid(admob_interid);
                            xomiModel.setAdmob_appid(admob_appid);
                            xomiModel.setAdmob_bannerid(admob_bannerid);
                            xomiModel.setAdmob_nativeid(admob_nativeid);

                            xomiModel.setFb_nativead(fb_nativead);

                            xomiModel.setFb_taptostart_bannerad(fb_taptostart_bannerad);
                            xomiModel.setFb_taptostarttwo_bannerad(fb_taptostarttwo_bannerad);
                            xomiModel.setFb_home_bannerad(fb_home_bannerad);
                            xomiModel.setFb_exit_bannerad(fb_exit_bannerad);

                            xomiModel.setFb_splash_inter(fb_splash_inter);
                            xomiModel.setFb_taptostart_inter(fb_taptostart_inter);
                            xomiModel.setFb_taptostarttwo_inter(fb_taptostarttwo_inter);
                            xomiModel.setFb_foldervideo_inter(fb_foldervideo_inter);
                            xomiModel.setFb_folderitem_inter(fb_folderitem_inter);

                            // Only the first entry feeds Xomi_Const. Setting ADMOB_FETCH_IDS here
                            // is what lets MainActivity set the AdMob unit id and request ads.
                            if (j == 0) {
                                Xomi_Const.ADMOB_INTER_AD = admob_interid;
                                Xomi_Const.ADMOB_BANNER_AD = admob_bannerid;
                                Xomi_Const.ADMOB_NATIVE_AD = admob_nativeid;
                                Xomi_Const.ADMOB_APP_ID = admob_appid;
                                Xomi_Const.ADMOB_FETCH_IDS = true;
                            }

                            xnsvideo_data.add(xomiModel);
                        }

                        // Called once, after the whole array is parsed. A malformed answer gets
                        // onStartAdError instead.
                        if (startAdListener != null) {
                            startAdListener.onStartAdLoaded();
                        }

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // Sends a parse error down the failure path, with the raw response as text and
                    // the exception as cause.
                    onFailure(i, headers, String.valueOf(response), e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if (startAdListener != null) {
                    startAdListener.onStartAdError();
                }
            }
        });
    }

    /**
     * The listener is stored before the request starts, so the later asynchronous answer finds it
     * set.
     */
    public void setStartAdListener(StartAdListener listener) {

        startAdListener = listener;

        getdata_Snaptube();
    }

    /**
     * Hears the end of a config fetch, with at most one method called per request.
     */
    public interface StartAdListener {
        public void onStartAdLoaded();

        public void onStartAdError();
    }
}
