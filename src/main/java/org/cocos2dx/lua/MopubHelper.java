/*
 * Wraps the MoPub SDK for one activity. It picks ad unit IDs, initializes the SDK, loads and shows
 * rewarded videos and interstitials, and reports each ad event to a global Lua function on the GL
 * thread as a string such as "RewardVideo*DidLoad". Ad loading starts only from the SDK's
 * initialization callback, which creates the listeners and the interstitial and then fetches both
 * ad types. Failed loads are retried after 30 seconds, and a closed ad triggers the next load. The
 * static entry points at the end rely on the static fields that the constructor sets.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.adjust.sdk.Adjust;
import com.mopub.common.MoPub;
import com.mopub.common.MoPubReward;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubRewardedVideoListener;
import com.mopub.mobileads.MoPubRewardedVideos;
import com.mopub.network.ImpressionData;
import com.mopub.network.ImpressionListener;
import com.mopub.network.ImpressionsEmitter;
import com.mopub.network.Networking;

import java.util.Set;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;

public class MopubHelper{
    /**
     * These are static so the static entry points can reach the activity and the helper. Each
     * constructor call overwrites both, so the most recently built instance is the one they use.
     */
    public static Activity pActivity=null;
    public static MopubHelper pMopubHelper = null;

    /**
     * There are two sets of unit IDs: the defaults and the HIGH ones. initMopubSdk chooses between
     * them from the saved purchase type.
     */
    static final String MOPUB_INTERSTITIAL_UNIT_ID =   "YOUR_MOPUB_INTERSTITIAL_UNIT_ID";
    static final String MOPUB_INTERSTITIAL_UNIT_HIGH = "YOUR_MOPUB_INTERSTITIAL_UNIT_HIGH";
    static final String MOPUB_REWARDVIDEO_UNIT_ID =    "YOUR_MOPUB_REWARDVIDEO_UNIT_ID";
    static final String MOPUB_REWARDVIDEO_UNIT_HIGH =  "YOUR_MOPUB_REWARDVIDEO_UNIT_HIGH";

    /**
     * These are the unit IDs in use. They start at the defaults and are switched to the HIGH units
     * only in initMopubSdk.
     */
    String sMopubRewardVideoID =  MOPUB_REWARDVIDEO_UNIT_ID;
    String sMopubIntersID =  MOPUB_INTERSTITIAL_UNIT_ID;
    /**
     * onRewardedVideoCompleted sets this from reward.isSuccessful(), and onRewardedVideoClosed
     * reads and resets it. It carries one video's result from the completion callback to the close
     * callback.
     */
    public  boolean  m_mopubRewardComplete = false;
    /**
     * Stays null until initInterstitialSdk runs from the SDK initialization callback. On each
     * later run it is destroyed and replaced with a new instance.
     */
    private MoPubInterstitial m_mopubInterstitial = null;
    private ImpressionListener mImpressionListener;

    /**
     * The static fields are assigned first because onCreate and onInitMopub both read pActivity.
     */
    MopubHelper(Activity activity) {
        pActivity = activity;
        pMopubHelper = this;
        onCreate();
        onInitMopub();
    }

    /**
     * initMoPubCfg also calls this. Running it again initializes the SDK again and replaces the
     * impression listener rather than adding a second one.
     */
    public  void  onInitMopub()
    {
        initMopubSdk();
        initImpressionListener();
    }

    /**
     * Each lifecycle forward below is skipped while the SDK reports it is not initialized, so
     * lifecycle events that arrive before then never reach MoPub.
     */
    public void onCreate() {
        if (MoPub.isSdkInitialized()) {
            MoPub.onCreate(pActivity);
        }
    }

    public void onStart() {
        if (MoPub.isSdkInitialized()) {
            MoPub.onStart(pActivity);
        }
    }

    public void onRestart() {
        if (MoPub.isSdkInitialized()) {
            MoPub.onRestart(pActivity);
        }
    }

    public void onStop() {
        if (MoPub.isSdkInitialized()) {
            MoPub.onStop(pActivity);
        }
    }

    protected void onResume() {
        if (MoPub.isSdkInitialized()) {
            MoPub.onResume(pActivity);
        }
    }

    public void onPause() {
        if (MoPub.isSdkInitialized()) {
            MoPub.onPause(pActivity);
        }
    }

    /**
     * Unlike the other lifecycle forwards, this calls MoPub.onDestroy without the initialization
     * check. It also destroys the interstitial and unregisters the impression listener, so no
     * further impression callbacks arrive.
     */
    public void onDestroy() {
        if(m_mopubInterstitial!=null)
        {
            m_mopubInterstitial.destroy();
        }
        if (mImpressionListener != null) {
            ImpressionsEmitter.removeListener(mImpressionListener);
            mImpressionListener = null;
        }
        MoPub.onDestroy(pActivity);
    }

    public void onBackPressed() {
        if (MoPub.isSdkInitialized()) {
            MoPub.onBackPressed(pActivity);
        }
    }

    public void initMopubSdk() {
        Log.e("MopubSDK", "initMopubSdk.");

        Context context = pActivity.getApplicationContext();

        // Only the exact value "smallPurchase" switches both unit IDs to the HIGH set. Any other
        // stored value, or a missing key, keeps the defaults.
        String userPurchaseType = Cocos2dxHelper.getStringForKey("USER_PURCHASE_TYPE","");
        Log.d("MopubSDK", "userPurchaseType: " + userPurchaseType);

        if(userPurchaseType.equals("smallPurchase") )
        {
            //小微条件
            sMopubRewardVideoID =  MOPUB_REWARDVIDEO_UNIT_HIGH;
            sMopubIntersID =  MOPUB_INTERSTITIAL_UNIT_HIGH;
        }
        Networking.getRequestQueue(context);
        Log.e("MopubSDK", "initMopubSdk1.");
        // The configuration is built from the rewarded-video unit ID in use, so the HIGH switch
        // above also changes the ID the SDK is initialized with.
        SdkConfiguration sdkConfiguration = new SdkConfiguration.Builder(sMopubRewardVideoID).build();

        Log.e("MopubSDK", "initMopubSdk2.");
        MoPub.initializeSdk(pActivity, sdkConfiguration, initSdkListener());
        Log.e("MopubSDK", "initMopubSdk3."+sMopubRewardVideoID);
    }

    /**
     * All ad setup waits for this callback. The rewarded-video listener is installed before its
     * first load is issued, and the interstitial object is created before it is loaded.
     */
    private SdkInitializationListener initSdkListener() {
        return new SdkInitializationListener() {
            @Override
            public void onInitializationFinished() {
                initRewardVideoSdk();
                onRewardedViewFetch();
                //初始化插屏
                initInterstitialSdk();
                onInterstitialFetch();
            }
        };
    }

    /**
     * Removing the previous listener first means a second onInitMopub call does not register two
     * listeners that would each report every impression.
     */
    public void initImpressionListener() {
        if (mImpressionListener != null) {
            ImpressionsEmitter.removeListener(mImpressionListener);
        }
        mImpressionListener = new ImpressionListener() {
            @Override
            public void onImpression(@NonNull String adUnitId, @Nullable ImpressionData impressionData) {
                if (impressionData == null) {
                    Log.d("MopubSDK", "impression data not available for adUnitId= " + adUnitId);
                } else {
                    try {
                        // Impressions with data are sent to Adjust as ad revenue with the source
                        // "mopub". If toString(2) throws while formatting the log line, the Adjust
                        // call is skipped as well.
                        Log.d("MopubSDK", "impression data adUnitId= " + adUnitId + "\ndata=" +
                                impressionData.getJsonRepresentation().toString(2));
                        Adjust.trackAdRevenue("mopub", impressionData.getJsonRepresentation());
                    } catch (JSONException e) {
                        Log.e("MopubSDK", "Can't format impression data. e=" + e.toString());
                    }
                }
            }
        };
        ImpressionsEmitter.addListener(mImpressionListener);
    }

    /**
     * Loads the interstitial that initInterstitialSdk created. It is called after initialization,
     * after each dismissal, and 30 seconds after a failed load.
     */
    public void onInterstitialFetch(){
        if(!MoPub.isSdkInitialized()){Log.v("MopubSDK","onRewardedViewFetch did't initialized");return;}
        m_mopubInterstitial.load();
    }

    /**
     * Once the SDK is initialized, this always issues a load for the current rewarded unit,
     * whether or not a video is already cached. The hasRewardedVideo check only decides what gets
     * logged.
     */
    public void onRewardedViewFetch(){

        if(!MoPub.isSdkInitialized()){Log.v("MopubSDK","onRewardedViewFetch did't initialized");return;}

        if (MoPubRewardedVideos.hasRewardedVideo(sMopubRewardVideoID)) {
            Log.v("MopubSDK","RewardVideo has ads");
        } else {
            if(!MoPub.isSdkInitialized()) {Log.v("MopubSDK","Mopub does't init ");}
            Log.v("MopubSDK","Mopub has no video ");
        }
        //loadRewardedVideo
        MoPubRewardedVideos.loadRewardedVideo (sMopubRewardVideoID);
    }

    public void initRewardVideoSdk() {

        Log.d("MopubSDK", "initRewardVideoSdk");
        MoPubRewardedVideos.setRewardedVideoListener(new MoPubRewardedVideoListener() {
            @Override
            public void onRewardedVideoLoadSuccess(String adUnitId) {
                Log.d("MopubSDK", "onRewardedVideoLoadSuccess. id " + adUnitId);
                // Success is judged by whether the configured unit sRewardVideoID has a video, not
                // by the adUnitId passed in. If it has none, Lua is told the load failed and
                // another fetch is scheduled.
                if(MoPubRewardedVideos.hasRewardedVideo(sMopubRewardVideoID)) {
                        // Lua callbacks are posted to the GL thread with runOnGLThread instead of
                        // being called from this SDK callback's thread.
                        Cocos2dxHelper.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.d("MopubSDK", " Jni adsJavaEventCallbackFunc");
                            Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("adsJavaEventCallbackFunc" , "RewardVideo*DidLoad");
                        }
                    });
                }else{
                        Cocos2dxHelper.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.d("MopubSDK", " Jni adsJavaEventCallbackFunc");
                            Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("adsJavaEventCallbackFunc" , "RewardVideo*LoadFailed");
                        }
                    });
                    Log.v("MopubSDK", "Mopub has load no video ");
                    //Mopub 添加30秒后再次去拉广告
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            onRewardedViewFetch();
                        }
                    }, 30000);
                }
            }

            @Override
            public void onRewardedVideoLoadFailure(String adUnitId, MoPubErrorCode errorCode) {
                Log.d("MopubSDK", "onRewardedVideoLoadFailure. id " + adUnitId + " error: " + errorCode);
                // A failed load is reported to Lua at once and retried after 30 seconds. Retries
                // continue with no limit for as long as loads keep failing.
                Cocos2dxHelper.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("MopubSDK", " Jni adsJavaEventCallbackFunc");
                        Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("adsJavaEventCallbackFunc" , "RewardVideo*LoadFailed");
                    }
                });
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onRewardedViewFetch();
                    }
                }, 30000);
            }

            @Override
            public void onRewardedVideoStarted(String adUnitId) {
                Log.d("MopubSDK", "onRewardedVideoStarted. id " + adUnitId);
                Cocos2dxHelper.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("adsJavaEventCallbackFunc" , "RewardVideo*WillAppear");
                    }
                });
            }

            @Override
            public void onRewardedVideoPlaybackError(String adUnitId, MoPubErrorCode errorCode) {
                // Playback errors are only logged here; nothing is sent to Lua from this callback.
                Log.d("MopubSDK", "onRewardedVideoPlaybackError. id " + adUnitId + "errorCode" + errorCode);
            }

            @Override
            public void onRewardedVideoClosed(String adUnitId) {
                Log.d("MopubSDK", "onRewardedVideoClosed. id " + adUnitId);

                // Whether the reward was earned is decided only here, at close, from the flag set
                // in onRewardedVideoCompleted; it is read now, before the reset below. An earned
                // reward goes to adsJavaRewardCallbackFunc; every other event goes to
                // adsJavaEventCallbackFunc.
                final boolean rewardComplete = m_mopubRewardComplete;
                Cocos2dxHelper.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!rewardComplete) {
                            Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("adsJavaEventCallbackFunc" , "RewardVideo*PlayFailed");
                        } else {
                            Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("adsJavaRewardCallbackFunc" , "RewardVideo*DidDisappear");
                        }
                    }
                });


                // The next video is requested before the flag is reset. The Lua runnable above
                // uses the copy taken earlier, so this reset cannot change what it reports even
                // though it runs later on the GL thread.
                onRewardedViewFetch();
                m_mopubRewardComplete = false;
            }

            @Override
            public void onRewardedVideoCompleted(Set<String> adUnitIds, MoPubReward reward) {
                // For example, a completed video with a successful reward sets this to true, and
                // the close that follows sends RewardVideo*DidDisappear to
                // adsJavaRewardCallbackFunc. An unsuccessful reward sets false, and the close
                // sends RewardVideo*PlayFailed instead.
                m_mopubRewardComplete = reward.isSuccessful();
                Log.d("MopubSDK", "onRewardedVideoCompleted bSuccessFul = "+m_mopubRewardComplete);
            }

            @Override
            public void onRewardedVideoClicked(String adUnitId) {
                Log.d("MopubSDK", "onRewardedVideoClicked. id " + adUnitId);
                Cocos2dxHelper.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("adsJavaEventCallbackFunc" , "RewardVideo*DidReceiveTap");

                    }
                });
            }
        });
    }

    public void  initInterstitialSdk()
    {
        // Any previous interstitial is destroyed before the new one replaces it, so a second
        // initialization does not leave the old instance alive with its listener.
        if (m_mopubInterstitial != null) {
            m_mopubInterstitial.destroy();
        }
          m_mopubInterstitial = new MoPubInterstitial(pActivity, sMopubIntersID);
        m_mopubInterstitial.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {
            @Override
            public void onInterstitialLoaded(MoPubInterstitial interstitial) {
                Log.d("MopubSDK", "Interstitial loaded.");
                // Interstitial loaded successfully, declare success to client
                Cocos2dxHelper.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("adsJavaEventCallbackFunc" , "Interstitial*DidLoad");

                    }
                });
            }

            @Override
            public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
                // A failed interstitial load sends no event to Lua. It is only retried 30 seconds
                // later.
                Log.d("MopubSDK", "Interstitial failed to load: " + (errorCode != null ? errorCode.toString() : ""));
                // Interstitial failed to load
                //Mopub 添加30秒后再次去拉广告
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onInterstitialFetch();
                    }
                }, 30000);
            }

            @Override
            public void onInterstitialShown(MoPubInterstitial interstitial) {
                Log.d("MopubSDK", "onInterstitialShown");
                // Interstitial shown
                Cocos2dxHelper.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("adsJavaEventCallbackFunc" , "Interstitial*WillAppear");
                    }
                });
            }

            @Override
            public void onInterstitialClicked(MoPubInterstitial interstitial) {
                Log.d("MopubSDK", "onInterstitialClicked");
                // Interstial was clicked
                Cocos2dxHelper.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("adsJavaEventCallbackFunc" , "Interstitial*DidReceiveTap");

                    }
                });
            }

            @Override
            public void onInterstitialDismissed(MoPubInterstitial interstitial) {
                Log.d("MopubSDK", "onInterstitialDismissed");
                // Interstitial was closed
                Cocos2dxHelper.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("adsJavaEventCallbackFunc" , "Interstitial*DidDisappear");
                    }
                });

                // load the next interstitial
                onInterstitialFetch();
            }
        });
    }

    /**
     * Shows the interstitial on the UI thread, and only if it is ready. When it is not ready,
     * nothing is shown and, unlike displayRewardVideo, no new load is issued.
     */
    public  void displayInterstitialAds(){
        if(!MoPub.isSdkInitialized()){Log.v("MopubSDK","onRewardedViewFetch did't initialized");return;}
        Log.v("MopubSDK","InterstitialAds show ads");
        if (m_mopubInterstitial.isReady()) {
            pActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    m_mopubInterstitial.show();
                }
            });
        }
    }
    /**
     * Gives the same answer as canShowInterstitial: false until the SDK is initialized, then
     * whether the interstitial is ready.
     */
    public  boolean getInterstitialAdsStatus(){
        if(!MoPub.isSdkInitialized()){Log.v("MopubSDK","onRewardedViewFetch did't initialized");return false;}
        return m_mopubInterstitial.isReady();
    }

    public  void displayRewardVideo(){

        if(!MoPub.isSdkInitialized()){Log.v("MopubSDK","onRewardedViewFetch did't initialized");return;}

        Log.v("MopubSDK","RewardVideo show ads");
        // If a video is cached, it is shown on the UI thread. If not, a load is issued instead,
        // and nothing plays until a later call finds a video ready.
        if (MoPubRewardedVideos.hasRewardedVideo(sMopubRewardVideoID)) {
            pActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MoPubRewardedVideos.showRewardedVideo(sMopubRewardVideoID);
                }
            });
        } else {
            if(!MoPub.isSdkInitialized()) {Log.v("MopubSDK","Mopub does't init ");}
            Log.v("MopubSDK","Mopub has no video ");
            onRewardedViewFetch();
        }
    }

    public  boolean canShowInterstitial()
    {
        return MoPub.isSdkInitialized() && m_mopubInterstitial.isReady();
    }

    public  boolean canShowRewardVideo()
    {
        return MoPub.isSdkInitialized() && MoPubRewardedVideos.hasRewardedVideo(sMopubRewardVideoID);
    }

    /**
     * The strConfig argument is ignored. This re-runs onInitMopub on the UI thread, so the
     * constructor must already have set pActivity and pMopubHelper.
     */
    public static void initMoPubCfg(String strConfig)
    {
        Log.v("MopubSDK", "LJni initMoPubCfg");

        pActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pMopubHelper.onInitMopub();
            }
        });

    }

    //加载奖励视频
    public static void loadRewardVideo(String args){
        // These four static entry points ignore their String argument and forward to pMopubHelper
        // on the caller's thread. The show methods then move the actual display to the UI thread.
        Log.v("MopubSDK", "LJni loadRewardVideo");
        pMopubHelper.onRewardedViewFetch();
    }
    //加载插屏广告
    public static void loadInterstitialAds(String args){
        Log.v("MopubSDK", "LJni loadInterstitialAds");
        pMopubHelper.onInterstitialFetch();
    }

    //播放奖励视频
    public static void playRewardVideo(String args){
        Log.v("MopubSDK", "LJni playRewardVideo");
        pMopubHelper.displayRewardVideo();
    }
    //播放插屏广告
    public static void playInterstitialAds(String args){
        Log.v("MopubSDK", "LJni playInterstitialAds");
        pMopubHelper.displayInterstitialAds();
    }
}
