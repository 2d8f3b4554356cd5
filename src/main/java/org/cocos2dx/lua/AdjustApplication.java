/*
 * Sets up the Adjust SDK for the app, forwards resume and pause to it, and offers static helpers
 * for event tracking and advertising IDs. The constructor stores the instance in a static field.
 * initAdjust must run with an activity before getGooglePlayAdid or getAmazonAdID, since both read
 * the stored activity. The Google advertising ID arrives asynchronously and is cached in a static
 * field, so getGoogleAdvertisingID returns null until a non-null ID has been delivered. Each
 * tracked event is sent from its own new thread.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Log;

import androidx.multidex.MultiDexApplication;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class AdjustApplication  extends MultiDexApplication {

    public   static String gpsAdid;
    public   static String amazonAdID;
    public   static String AdjustEnvironment;
    public   static  Activity pActivity;
    public   static AdjustApplication pAdjustHelper;
    public AdjustApplication() {
        pAdjustHelper= this;
    }

    /**
     * Chooses the app token from AppActivity.getMarketSel: "amazon" gets its own token, and
     * "google" or any other value gets the Google token. getMarketSel must not return null,
     * because equals is called on its result.
     */
    public void initAdjust(Activity activity) {
        pActivity = activity;
        String adjustToken = "";
        String currMarket = AppActivity.getMarketSel();
        if (currMarket.equals("google")) {
            adjustToken = "YOUR_ADJUST_APP_TOKEN_GOOGLE";
        }else if(currMarket.equals("amazon")){

            adjustToken = "YOUR_ADJUST_APP_TOKEN_AMAZON";
        }else {
            adjustToken = "YOUR_ADJUST_APP_TOKEN_GOOGLE";
        }

        AdjustConfig config = new AdjustConfig(pActivity, adjustToken, "production");
        Adjust.onCreate(config);
        // Set after Adjust.onCreate, so isSandBox can read it. The value is production, so
        // isSandBox returns false and the dialog below is not shown.
        AdjustEnvironment = "production";
        Log.d("AdjustApplication", "adjust appToken = " + adjustToken);
        //测试调试测试用
        if(AdjustApplication.isSandBox()) {
            final AlertDialog.Builder builder = new AlertDialog.Builder (pActivity.getApplicationContext());
            builder.setMessage("Adjust is Debug or CurrMode Is DEBUG MODE");
            builder.setPositiveButton("OK", null);
            builder.setCancelable(true);
            builder.create().show();
        }

        //通过 Adjust 获取 google 广告 ID
        getGooglePlayAdid();
    }



    @Override
    public void onCreate() {
        super.onCreate();
    }

    public void onStart() {
    }

    public void onRestart() {
    }

    /**
     * Only resume and pause reach Adjust; the other lifecycle methods here are empty.
     */
    protected void onResume() {
        Adjust.onResume();
    }

    public void onPause() {
        Adjust.onPause();
    }

    public void onStop() {
    }

    public void onDestroy() {
    }
    public void onBackPressed() {
    }


    /**
     * The ID lookup starts on a fresh thread, and its result is delivered to onGoogleAdIdReceived.
     */
    public void getGooglePlayAdid() {
        new Thread(()-> {
            Adjust.getGoogleAdId(pActivity, this::onGoogleAdIdReceived);
        }).start();
    }

    /**
     * A null ID keeps any value cached earlier.
     */
    private void onGoogleAdIdReceived(String gpsAdid) {
        if (gpsAdid != null) {
            AdjustApplication.gpsAdid = gpsAdid;
        }
    }


    /**
     * Returns false before initAdjust has set the environment, and true only when the environment
     * is exactly "sandbox".
     */
    public static boolean isSandBox() {
        if(AdjustEnvironment == null) {
            Log.v("AdjustApplication", " AdjustEnvironment 当前为 null");
            return  false;
        }

        if(  AdjustEnvironment.equals("sandbox")) {
            return  true;
        }else {
            return  false;
        }

    }

    public static void  JniAdjustEventTrack(String id) {

        new Thread(()->{
            Log.v("Adjust", "adjust升级事件追踪 当前传入的 id  ~~~~~~ "+ id );
            AdjustEvent adjustEvent = new AdjustEvent(id);
            Adjust.trackEvent(adjustEvent);

        }).start();
    }

    /**
     * The parameters must form a JSON object. Each key becomes a callback parameter, with its
     * value read as a string, so {"level":5} adds level = "5". If parsing fails, it stops there:
     * parameters already added stay, and the event is still tracked.
     */
    public static void JniAdjustEventTrack(String id, String parameters) {
        new Thread(() ->
        {
            Log.v("Adjust", "adjust升级事件追踪 当前传入的 id  ~~~~~~ " + id);
            AdjustEvent adjustEvent = new AdjustEvent(id);


            // When parameters are null, empty or only whitespace, parsing is skipped and the event
            // is sent with no callback parameters.
            if (parameters != null && parameters.trim().length() > 0) {
                try {

                    JSONObject jsonObject = new JSONObject(parameters);

                    Iterator<String> keys = jsonObject.keys();
                    while (keys.hasNext()) {

                        String itemKey = keys.next();
                        String value = jsonObject.getString(itemKey);
                        adjustEvent.addCallbackParameter(itemKey,value);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            Adjust.trackEvent(adjustEvent);

        }).start();

    }

    public static String getAdjustID() {
        return Adjust.getAdid();
    }

    public static String getGoogleAdvertisingID() {
        return gpsAdid;
    }

    /**
     * Asks Adjust again on every call. If that throws, the last cached value is returned, which is
     * null the first time.
     */
    public static String getAmazonAdID() {
        try {
            amazonAdID = Adjust.getAmazonAdId(pActivity.getApplicationContext());
        }catch (Exception e) {
            e.printStackTrace();
        }
        return  amazonAdID;
    }

}
