/*
 * Runs the game's only activity: onCreate sets up Adjust through the Application object, billing
 * for the market from getMarketSel, the ad manager and the Facebook plugin. Each later lifecycle
 * callback and onActivityResult is passed on to those parts. The callbacks reach the ad manager
 * through the static AdManagerHelper.pAdManagerHelper and the plugin through
 * JniBridgeCtrl.mFBPlugin, so they depend on onCreate having run first.
 */
package org.cocos2dx.lua;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.UUID;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's activity and the program's start: onCreate sets every part going, and each activity
 * callback is handed on to the parts that have a method of that name.
 */
public class AppActivity extends Cocos2dxActivity {

    // The store channel; "google" is the only one whose billing code is filled.
    private static final String MARKET_SEL = "google";

    /**
     * Static, so tests and code without an activity at hand can pass the same market to
     * InappSelectCtrl.initIapController.
     */
    static String getMarketSel() {
        return MARKET_SEL;
    }

    /**
     * Casts the manifest's Application, so any other Application class makes this throw
     * ClassCastException at the first lifecycle call.
     */
    private AdjustApplication adjustHelper() {
        return (AdjustApplication) getApplication();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adjustHelper().initAdjust(this);
        InappSelectCtrl.initIapController(this, getMarketSel());
        new AdManagerHelper(this);
        // The plugin is stored in a static field before its first use, because onResume, onStop
        // and onActivityResult read it from there.
        JniBridgeCtrl.mFBPlugin = new FacebookPlugin(this);
        JniBridgeCtrl.mFBPlugin.saveFaceBookLinkReward();
    }

    /**
     * An id of this install: made the first time it is asked for, then kept.
     */
    public String jniGetUUID() {
        SharedPreferences preferences = getSharedPreferences("AppActivity", MODE_PRIVATE);
        String uuid = preferences.getString("UUID", null);
        // Null only on the first call for this install's data. apply writes to disk later, but the
        // in-memory preferences return the new id at once, so a second call sees it.
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            preferences.edit().putString("UUID", uuid).apply();
        }
        return uuid;
    }

    @Override
    protected void onStart() {
        super.onStart();
        AdManagerHelper.pAdManagerHelper.onStart();
        adjustHelper().onStart();
        InappSelectCtrl.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        AdManagerHelper.pAdManagerHelper.onRestart();
        adjustHelper().onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AdManagerHelper.pAdManagerHelper.onResume();
        adjustHelper().onResume();
        InappSelectCtrl.onResume();
        JniBridgeCtrl.mFBPlugin.onResume();
    }

    @Override
    protected void onPause() {
        // In onPause, onStop and onDestroy the parts are told before super, the reverse of
        // onStart, onRestart and onResume, so they stop ahead of the activity's own teardown.
        AdManagerHelper.pAdManagerHelper.onPause();
        adjustHelper().onPause();
        InappSelectCtrl.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        AdManagerHelper.pAdManagerHelper.onStop();
        adjustHelper().onStop();
        JniBridgeCtrl.mFBPlugin.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        AdManagerHelper.pAdManagerHelper.onDestroy();
        adjustHelper().onDestroy();
        InappSelectCtrl.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        AdManagerHelper.pAdManagerHelper.onBackPressed();
        adjustHelper().onBackPressed();
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        InappSelectCtrl.onActivityResult(requestCode, resultCode, data);
        JniBridgeCtrl.mFBPlugin.onActivityResult(requestCode, resultCode, data);
    }
}
