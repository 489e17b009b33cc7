// Stand-in for the AdMob SDK's full-screen ad (ad service, not to be had here): a placeholder
// that loads at once when it has an ad unit id, and closes as soon as it shows.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class InterstitialAd {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String id) {
        adUnitId = id;
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    /**
     * Without an ad unit id AdMob throws; here the listener gets a failed load instead.
     */
    public void loadAd(AdRequest request) {
        final boolean filled = AdRequest.fills(adUnitId);
        handler.post(new Runnable() {
            public void run() {
                loaded = filled;
                AdRequest.report(adListener, filled);
            }
        });
    }

    public void show() {
        if (!loaded) return;
        loaded = false;
        Log.i("InterstitialAd", "shown");
        handler.post(new Runnable() {
            public void run() {
                adListener.onAdClosed();
            }
        });
    }
}
