package org.cocos2dx.lua;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.adjust.sdk.Adjust;
import com.android.billingclient.api.BillingClient;
import com.facebook.FacebookSdk;
import com.mopub.common.MoPub;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the game as Android does before each test, with what reached the Lua, native and outside
 * sides forgotten first, and ends it after. Static state (billing's singleton and lists, the stand-ins' stores) lives
 * on between tests in one Robolectric sandbox.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
    protected ActivityController<AppActivity> controller;
    protected AppActivity activity;

    @Before
    public void startGame() {
        for (List<String> calls : List.of(Cocos2dxLuaJavaBridge.calls, ShadowJniBridgeCtrl.calls, MoPub.calls,
                Adjust.calls, FacebookSdk.calls, BillingClient.calls)) {
            calls.clear();
        }
        controller = Robolectric.buildActivity(AppActivity.class, launchIntent()).setup();
        activity = controller.get();
        idle();
    }

    /** Ends the game's activity as Android does, so that nothing it registered outlives it. */
    @After
    public void endGame() {
        controller.pause().stop().destroy();
    }

    protected Intent launchIntent() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets background threads and the paused clock run until the condition holds. */
    static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(condition.getAsBoolean());
    }

    /** What the newest call named `name` carried, or null when there is none. */
    static String last(List<String> calls, String name) {
        synchronized (calls) {
            for (int i = calls.size() - 1; i >= 0; i--) {
                if (calls.get(i).startsWith(name + " ")) {
                    return calls.get(i).substring(name.length() + 1);
                }
            }
        }
        return null;
    }

    static String lua(String name) {
        return last(Cocos2dxLuaJavaBridge.calls, name);
    }

    static String lua(int luaFunctionId) {
        return lua(String.valueOf(luaFunctionId));
    }

    static String nativeSide(String name) {
        return last(ShadowJniBridgeCtrl.calls, name);
    }
}
