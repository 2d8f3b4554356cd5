// Stand-in for the Adjust attribution SDK (com.adjust.sdk), written for this project: the service
// is never contacted. onCreate keeps the config and makes this install's adid; events and ad revenue
// are logged and kept in `calls`; the advertising ids are the device's, from Settings.Secure
// "advertising_id" (null where unset).
package com.adjust.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

public class Adjust {
    private static final String TAG = "Adjust";

    public static final List<String> calls = Collections.synchronizedList(new ArrayList<>());

    private static AdjustConfig config;
    private static String adid;

    private static void record(String call) {
        Log.i(TAG, call);
        calls.add(call);
    }

    public static void onCreate(AdjustConfig adjustConfig) {
        config = adjustConfig;
        if (adid == null) {
            adid = UUID.randomUUID().toString().replace("-", "");
        }
        record("onCreate " + config.appToken + " " + config.environment);
    }

    public static void onResume() {
        record("onResume");
    }

    public static void onPause() {
        record("onPause");
    }

    public static void trackEvent(AdjustEvent event) {
        record("trackEvent " + event.eventToken + " " + event.callbackParameters);
    }

    public static void trackAdRevenue(String source, JSONObject payload) {
        record("trackAdRevenue " + source + " " + payload);
    }

    public static String getAdid() {
        return adid;
    }

    public static void getGoogleAdId(Context context, OnDeviceIdsRead onDeviceIdsRead) {
        String googleAdId = getAmazonAdId(context);
        new Handler(Looper.getMainLooper()).post(() -> onDeviceIdsRead.onGoogleAdIdRead(googleAdId));
    }

    public static String getAmazonAdId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), "advertising_id");
    }
}
