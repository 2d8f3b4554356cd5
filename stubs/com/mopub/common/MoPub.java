// Stand-in for the MoPub ads SDK (com.mopub.*), written for this project: no ad server is
// contacted. Initialising finishes at once and tells its listener on the main looper; every load
// fills; a shown ad plays through and emits its impression (see MoPubRewardedVideos and
// MoPubInterstitial). Lifecycle calls are logged and kept in `calls`.
package com.mopub.common;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MoPub {
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<>());

    private static boolean sdkInitialized;

    public static void record(String call) {
        Log.i("MoPub", call);
        calls.add(call);
    }

    public static void initializeSdk(Context context, SdkConfiguration sdkConfiguration,
                                     SdkInitializationListener sdkInitializationListener) {
        record("initializeSdk " + sdkConfiguration.adUnitId);
        sdkInitialized = true;
        new Handler(Looper.getMainLooper()).post(sdkInitializationListener::onInitializationFinished);
    }

    public static boolean isSdkInitialized() {
        return sdkInitialized;
    }

    public static void onCreate(Activity activity) {
        record("onCreate");
    }

    public static void onStart(Activity activity) {
        record("onStart");
    }

    public static void onRestart(Activity activity) {
        record("onRestart");
    }

    public static void onResume(Activity activity) {
        record("onResume");
    }

    public static void onPause(Activity activity) {
        record("onPause");
    }

    public static void onStop(Activity activity) {
        record("onStop");
    }

    public static void onDestroy(Activity activity) {
        record("onDestroy");
    }

    public static void onBackPressed(Activity activity) {
        record("onBackPressed");
    }
}
