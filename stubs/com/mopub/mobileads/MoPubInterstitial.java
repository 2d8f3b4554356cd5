// Stand-in for the MoPub ads SDK (com.mopub.*), written for this project; see MoPub. A load fills
// (onInterstitialLoaded); showing a ready interstitial sends Shown, emits the impression, then
// Dismissed.
package com.mopub.mobileads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.mopub.common.MoPub;
import com.mopub.network.ImpressionsEmitter;

/**
 * Unlike MoPub, the activity is ignored, and Shown, the impression and Dismissed all arrive in one
 * main-looper post, with no viewer in between.
 */
public class MoPubInterstitial {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String adUnitId;
    private InterstitialAdListener listener;
    private boolean ready;

    public interface InterstitialAdListener {
        void onInterstitialLoaded(MoPubInterstitial interstitial);

        void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);

        void onInterstitialShown(MoPubInterstitial interstitial);

        void onInterstitialClicked(MoPubInterstitial interstitial);

        void onInterstitialDismissed(MoPubInterstitial interstitial);
    }

    public MoPubInterstitial(Activity activity, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setInterstitialAdListener(InterstitialAdListener interstitialAdListener) {
        listener = interstitialAdListener;
    }

    public void load() {
        MoPub.record("loadInterstitial " + adUnitId);
        handler.post(() -> {
            ready = true;
            listener.onInterstitialLoaded(this);
        });
    }

    public boolean isReady() {
        return ready;
    }

    public boolean show() {
        MoPub.record("showInterstitial " + adUnitId);
        if (!ready) {
            return false;
        }
        ready = false;
        handler.post(() -> {
            listener.onInterstitialShown(this);
            ImpressionsEmitter.send(adUnitId, "Fullscreen");
            listener.onInterstitialDismissed(this);
        });
        return true;
    }

    public void destroy() {
        MoPub.record("destroyInterstitial " + adUnitId);
        ready = false;
    }
}
