/*
 * Two Robolectric tests check the launched activity through the call logs kept in the `calls`
 * lists of Adjust, MoPub and the other classes it drives. The first checks what launch left
 * behind, then drives lifecycle steps and compares the exact MoPub and Adjust logs. The second
 * answers a started Facebook login as cancelled and checks the single call that
 * ShadowJniBridgeCtrl logged.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.adjust.sdk.Adjust;
import com.facebook.login.LoginManager;
import com.mopub.common.MoPub;

import java.util.List;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.Test;

/** Launching AppActivity sets every part going and joins them to the activity's callbacks. */
public class StartTest extends GameTestBase {

    @Test
    public void launchCreatesAndJoinsEveryPart() {
        assertSame(AdjustApplication.pActivity, activity);
        // The Adjust stub logs onCreate with the config's app token and environment, so this pins
        // both values the app passed.
        assertTrue(Adjust.calls.contains("onCreate YOUR_ADJUST_APP_TOKEN_GOOGLE production"));
        assertTrue(InappSelectCtrl.isBillingSupported());
        assertTrue(Cocos2dxLuaJavaBridge.calls.containsAll(List.of("adsJavaEventCallbackFunc RewardVideo*DidLoad",
                "adsJavaEventCallbackFunc Interstitial*DidLoad")));
        assertSame(activity, AdManagerHelper.pActivity);
        assertSame(activity, MopubHelper.pActivity);

        // Launch already logged calls such as Adjust's onCreate; clearing both logs leaves only
        // what the steps below add, so exact lists can be compared.
        MoPub.calls.clear();
        Adjust.calls.clear();
        controller.pause().stop().restart().resume();
        activity.onBackPressed();
        assertEquals(List.of("onPause", "onStop", "onRestart", "onStart", "onResume", "onBackPressed"), MoPub.calls);
        assertEquals(List.of("onPause", "onResume"), Adjust.calls);
    }

    @Test
    public void activityResultReachesFacebook() {
        JniBridgeCtrl.jniFbLoginOrInvite();
        Intent login = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(LoginManager.ACTION_LOGIN, login.getAction());
        // The Facebook stub's CallbackManager sends a cancelled result that has no data intent to
        // onCancel.
        shadowOf(activity).receiveResult(login, Activity.RESULT_CANCELED, null);
        idle();
        assertEquals(List.of("facebookLoginStatus false"), ShadowJniBridgeCtrl.calls);
    }
}
