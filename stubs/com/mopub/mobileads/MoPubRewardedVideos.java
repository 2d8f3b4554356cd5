// Stand-in for the MoPub ads SDK (com.mopub.*), written for this project; see MoPub. A load fills
// its unit; showing a loaded video sends Started, Completed with a successful reward, then Closed,
// and emits the impression. skipNextVideo (a test's own call) has the viewer close the next video
// before it completes.
package com.mopub.mobileads;

import android.os.Handler;
import android.os.Looper;

import com.mopub.common.MoPub;
import com.mopub.common.MoPubReward;
import com.mopub.network.ImpressionsEmitter;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class MoPubRewardedVideos {
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static final Set<String> loaded = new HashSet<>();
    private static MoPubRewardedVideoListener listener;
    private static boolean skipNext;

    public static void skipNextVideo() {
        skipNext = true;
    }

    public static void setRewardedVideoListener(MoPubRewardedVideoListener rewardedVideoListener) {
        listener = rewardedVideoListener;
    }

    public static boolean hasRewardedVideo(String adUnitId) {
        return loaded.contains(adUnitId);
    }

    public static void loadRewardedVideo(String adUnitId) {
        MoPub.record("loadRewardedVideo " + adUnitId);
        handler.post(() -> {
            loaded.add(adUnitId);
            listener.onRewardedVideoLoadSuccess(adUnitId);
        });
    }

    public static void showRewardedVideo(String adUnitId) {
        MoPub.record("showRewardedVideo " + adUnitId);
        if (!loaded.remove(adUnitId)) {
            handler.post(() -> listener.onRewardedVideoPlaybackError(adUnitId, MoPubErrorCode.NO_FILL));
            return;
        }
        boolean completes = !skipNext;
        skipNext = false;
        handler.post(() -> {
            listener.onRewardedVideoStarted(adUnitId);
            ImpressionsEmitter.send(adUnitId, "Rewarded Video");
            if (completes) {
                listener.onRewardedVideoCompleted(Collections.singleton(adUnitId), new MoPubReward(true));
            }
            listener.onRewardedVideoClosed(adUnitId);
        });
    }
}
