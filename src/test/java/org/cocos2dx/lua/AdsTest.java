/*
 * Checks the ad and Adjust paths end to end by making the static calls Lua uses on
 * AdManagerHelper, MopubHelper and AdjustApplication. idle then runs the queued main-looper work,
 * and the recorded lists show what Lua, MoPub and Adjust received. Each test starts from the
 * activity GameTestBase has just set up, which already has a reward video and an interstitial
 * ready.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;

import com.adjust.sdk.Adjust;
import com.mopub.common.MoPub;
import com.mopub.mobileads.MoPubRewardedVideos;

import java.util.List;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Ads from Lua through AdManagerHelper and MopubHelper, and Adjust through AdjustApplication. */
public class AdsTest extends GameTestBase {
    /**
     * Keeps the trailing space because each recorded Lua call is the function name, a space and
     * the argument, so EVENT plus "RewardVideo*DidLoad" matches a whole entry.
     */
    private static final String EVENT = "adsJavaEventCallbackFunc ";

    private static List<String> lua() {
        return Cocos2dxLuaJavaBridge.calls;
    }

    @Test
    public void initialisingLoadsBothAds() {
        // Cleared first because setup's own loads were already recorded.
        lua().clear();
        AdManagerHelper.initAdManagerCfg("");
        idle();
        // Expects the reward video before the interstitial, in this order.
        assertEquals(List.of(EVENT + "RewardVideo*DidLoad", EVENT + "Interstitial*DidLoad"), lua());
    }

    @Test
    public void loadingAgainLoadsBothAds() {
        // Each of the four loaders, on both helpers, must cause exactly one DidLoad event.
        for (Runnable load : new Runnable[] {() -> AdManagerHelper.loadRewardVideo(""), () -> AdManagerHelper.loadInterstitialAds(""),
                () -> MopubHelper.loadRewardVideo(""), () -> MopubHelper.loadInterstitialAds("")}) {
            lua().clear();
            load.run();
            idle();
            assertEquals(1, lua().size());
            assertTrue(lua().get(0).endsWith("DidLoad"));
        }
    }

    @Test
    public void rewardVideoPlaysRewardsAndLoadsTheNext() {
        AdManagerHelper.initAdManagerCfg("");
        idle();
        lua().clear();
        assertTrue(AdManagerHelper.getRewardVideoAdsStutas(""));
        AdManagerHelper.playRewardVideo("");
        // Playing makes the video unavailable at once, and the status is true again only after the
        // next load is reported.
        assertFalse(AdManagerHelper.getRewardVideoAdsStutas(""));
        idle();
        // The reward goes to adsJavaRewardCallbackFunc, not the event function, and the
        // replacement video loads after it.
        assertEquals(List.of(EVENT + "RewardVideo*WillAppear", "adsJavaRewardCallbackFunc RewardVideo*DidDisappear",
                EVENT + "RewardVideo*DidLoad"), lua());
        assertTrue(AdManagerHelper.getRewardVideoAdsStutas(""));
        assertEquals(1, Adjust.calls.stream().filter(call -> call.startsWith("trackAdRevenue mopub ")
                && call.contains("\"adunit_id\":\"YOUR_MOPUB_REWARDVIDEO_UNIT_ID\"")).count());
    }

    @Test
    public void rewardVideoNotCompletedFailsAndNothingLoadedLoads() {
        // Makes MoPub end the next video without completion, so Lua gets PlayFailed and no reward.
        MoPubRewardedVideos.skipNextVideo();
        MopubHelper.playRewardVideo("");
        idle();
        assertTrue(lua().contains(EVENT + "RewardVideo*PlayFailed"));
        assertFalse(lua().contains("adsJavaRewardCallbackFunc RewardVideo*DidDisappear"));

        MopubHelper.playRewardVideo("");
        // Only the last play is recorded: with no video ready, playing asks MoPub to load one
        // instead of showing anything.
        MoPub.calls.clear();
        MopubHelper.playRewardVideo("");
        assertEquals(List.of("loadRewardedVideo YOUR_MOPUB_REWARDVIDEO_UNIT_ID"), MoPub.calls);
    }

    @Test
    public void interstitialShowsAndLoadsTheNextOnlyWhenReady() {
        lua().clear();
        assertTrue(AdManagerHelper.getInterstitialAdsStutas(""));
        AdManagerHelper.playInterstitialAds("");
        assertFalse(AdManagerHelper.getInterstitialAdsStutas(""));
        // Two more plays while nothing is ready, one through each helper, add no events, so only
        // one WillAppear is expected below.
        AdManagerHelper.playInterstitialAds("");
        MopubHelper.playInterstitialAds("");
        idle();
        assertEquals(List.of(EVENT + "Interstitial*WillAppear", EVENT + "Interstitial*DidDisappear",
                EVENT + "Interstitial*DidLoad"), lua());
        assertTrue(AdManagerHelper.getInterstitialAdsStutas(""));
        assertTrue(Adjust.calls.stream().anyMatch(call -> call.contains("YOUR_MOPUB_INTERSTITIAL_UNIT_ID")));
    }

    @Test
    public void smallPurchaseUsersGetTheOtherAdUnits() {
        // The purchase type stored in Cocos2dx storage makes initMoPubCfg load the ad units ending
        // in HIGH.
        Cocos2dxHelper.setStringForKey("USER_PURCHASE_TYPE", "smallPurchase");
        MopubHelper.initMoPubCfg("");
        idle();
        assertTrue(MoPub.calls.contains("loadRewardedVideo YOUR_MOPUB_REWARDVIDEO_UNIT_HIGH"));
        assertTrue(MoPub.calls.contains("loadInterstitial YOUR_MOPUB_INTERSTITIAL_UNIT_HIGH"));
    }

    @Test
    public void adjustEventsCarryTheirParametersAsText() throws InterruptedException {
        Adjust.calls.clear();
        AdjustApplication.JniAdjustEventTrack("levelUp");
        AdjustApplication.JniAdjustEventTrack("levelUpWithLevel", "{\"lv\":5}");
        AdjustApplication.JniAdjustEventTrack("emptyParameters", " ");
        AdjustApplication.JniAdjustEventTrack("badParameters", "{lv:");
        // Uses idleUntil instead of idle because the events reach Adjust.calls off the main
        // looper. containsAll below ignores their order, and blank and unparsable parameters both
        // give an empty map.
        idleUntil(() -> Adjust.calls.size() == 4);
        assertTrue(Adjust.calls.containsAll(List.of("trackEvent levelUp {}", "trackEvent levelUpWithLevel {lv=5}",
                "trackEvent emptyParameters {}", "trackEvent badParameters {}")));
    }

    @Test
    public void adjustGivesTheIds() throws InterruptedException {
        // The advertising id is set before a new activity is built, so the new onCreate reads it.
        Settings.Secure.putString(activity.getContentResolver(), "advertising_id", "38400000-8cf0-11bd-b23e-10b96e40000d");
        controller.pause().stop().destroy();
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        idleUntil(() -> "38400000-8cf0-11bd-b23e-10b96e40000d".equals(AdjustApplication.getGoogleAdvertisingID()));
        // The same value is returned as the Amazon ad id.
        assertEquals("38400000-8cf0-11bd-b23e-10b96e40000d", AdjustApplication.getAmazonAdID());
        assertEquals(Adjust.getAdid(), AdjustApplication.getAdjustID());
        assertEquals(32, AdjustApplication.getAdjustID().length());
        assertFalse(AdjustApplication.isSandBox());
    }
}
