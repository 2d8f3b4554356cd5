/*
 * Starts the game once with a launcher intent carrying a Facebook link and runs the queued
 * main-looper work. It then prints, without asserting, the install id, billing support, the stored
 * link reward and every call recorded for Lua and native code.
 */
package org.cocos2dx.lua;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.squareup.picasso.PicassoProvider;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the game as Android starts it (the launcher intent, on the manifest's Application), under
 * Robolectric, and prints what reached the Lua and native sides. Run with -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() {
        // Registered by hand before the activity starts, so Picasso has a context when anything
        // loads an image.
        Robolectric.setupContentProvider(PicassoProvider.class);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setData(Uri.parse("jackpotmaster://fb_link?reward=coins&amount=5000"));
        AppActivity activity = Robolectric.buildActivity(AppActivity.class, launcher).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The first jniGetUUID call creates and stores the id.
        System.out.println("== started " + activity.getClass().getName() + " (install id " + activity.jniGetUUID() + ")");
        System.out.println("== billing supported: " + InappSelectCtrl.isBillingSupported());
        // Holds the launch data that saveFaceBookLinkReward stored during onCreate.
        System.out.println("== facebookLinkReward: " + Cocos2dxHelper.getStringForKey("facebookLinkReward", ""));
        System.out.println("== reached the Lua side:");
        Cocos2dxLuaJavaBridge.calls.forEach(call -> System.out.println("   " + call));
        System.out.println("== reached the native side:");
        ShadowJniBridgeCtrl.calls.forEach(call -> System.out.println("   " + call));
    }
}
