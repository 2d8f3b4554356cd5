/*
 * Exposes static entry points that act on one shared MopubHelper held in static fields. Each entry
 * point takes a string argument and ignores it. The constructor stores the activity and this
 * instance in statics and builds the MopubHelper, so one AdManagerHelper must be constructed
 * before any static method is called. Lifecycle methods forward to MopubHelper one for one, and
 * the display methods check readiness before showing.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.util.Log;

public class AdManagerHelper   {


    public static Activity pActivity = null;
    public static AdManagerHelper pAdManagerHelper = null;

    public static MopubHelper  pMopubHelper = null;


    /**
     * Constructing another instance overwrites the static activity, instance and MopubHelper, so
     * the static entry points always act on the most recent one.
     */
    AdManagerHelper(Activity pCurrActivity) {
        pActivity = pCurrActivity;
        pAdManagerHelper = this;
        onCreate();
    }


    /**
     * Runs on the UI thread when called through initAdManagerCfg, and passes an empty
     * configuration string.
     */
    public void onInitAdsHelper() {

        MopubHelper.initMoPubCfg("");

    }


    public void onCreate() {

        pMopubHelper = new MopubHelper(pActivity);


    }

    public void onStart() {
        pMopubHelper.onStart();
    }

    public void onRestart() {
        pMopubHelper.onRestart();
    }

    public void onStop() {
        pMopubHelper.onStop();
    }

    protected void onResume() {
        pMopubHelper.onResume();
    }

    public void onPause() {
        pMopubHelper.onPause();
    }

    public void onDestroy() {
        pMopubHelper.onDestroy();
    }

    public void onBackPressed() {

        pMopubHelper.onBackPressed();
    }

    /**
     * Shows only when canShowInterstitial reports true; otherwise nothing happens and the caller
     * is not told.
     */
    public void displayInterstitialAds() {

        if(pMopubHelper.canShowInterstitial()) {
            pMopubHelper.displayInterstitialAds();
        }
    }

    public boolean getInterstitialAdsStatus() {
        return pMopubHelper.getInterstitialAdsStatus();
    }

    public void displayRewardVideo() {

        if(  pMopubHelper.canShowRewardVideo()) {
            pMopubHelper.displayRewardVideo();
        }
    }

    /**
     * Uses canShowRewardVideo, the same check displayRewardVideo makes, while
     * getInterstitialAdsStatus calls a separate status method.
     */
    public boolean getRewardVideoAdsStatus() {
        return pMopubHelper.canShowRewardVideo();
    }



    /**
     * Only this entry point moves to the UI thread; the load, play and status methods below run on
     * the caller's thread.
     */
    public static void initAdManagerCfg(final String args) {
        Log.v("AdManagerHelper", "LJni initAdsHelper");
        pActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pAdManagerHelper.onInitAdsHelper();

            }
        });

    }

    public static void  loadRewardVideo(final String args) {
        Log.v("MopubSDK", "LJni loadRewardVideo");
        pMopubHelper.onRewardedViewFetch();

    }

    public static void  loadInterstitialAds(final  String args) {
        Log.v("MopubSDK", "LJni loadInterstitialAds");
        pMopubHelper.onInterstitialFetch();

    }
    public static void  playRewardVideo(final  String args) {
        Log.v("MopubSDK", "LJni playRewardVideo");
        pAdManagerHelper.displayRewardVideo();

    }

    public static void  playInterstitialAds(final  String args) {
        Log.v("MopubSDK", "LJni playInterstitialAds");
        pAdManagerHelper.displayInterstitialAds();

    }

    public static boolean getInterstitialAdsStutas(final String args) {

       return  pAdManagerHelper.getInterstitialAdsStatus();
    }

    public static boolean  getRewardVideoAdsStutas(final String args) {
        return pAdManagerHelper.getRewardVideoAdsStatus();
    }






}
