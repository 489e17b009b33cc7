// Stand-in for the Chartboost ad SDK (ad service, not to be had here): a placeholder ad that is
// cached at once and closes as soon as it shows. Callbacks come on the main looper.
package com.chartboost.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

public class Chartboost {
    private static ChartboostDelegate delegate;
    private static final Set<String> cached = new HashSet<String>();

    public static void startWithAppId(Activity activity, String appId, String appSignature) {
        log("started with app id " + appId);
    }

    public static void setDelegate(ChartboostDelegate chartboostDelegate) {
        delegate = chartboostDelegate;
    }

    public static void onCreate(Activity activity) { log("create"); }
    public static void onStart(Activity activity) { log("start"); }
    public static void onResume(Activity activity) { log("resume"); }
    public static void onPause(Activity activity) { log("pause"); }
    public static void onStop(Activity activity) { log("stop"); }
    public static void onDestroy(Activity activity) { log("destroy"); }

    /** No ad is ever left on screen, so there is nothing for back to close. */
    public static boolean onBackPressed() {
        return false;
    }

    public static boolean hasInterstitial(String location) {
        return cached.contains("interstitial " + location);
    }

    public static boolean hasMoreApps(String location) {
        return cached.contains("more apps " + location);
    }

    public static void cacheInterstitial(final String location) {
        cached.add("interstitial " + location);
        // Caching always succeeds here, so the delegate never gets a didFailToLoad call.
        post(new Runnable() { public void run() { delegate.didCacheInterstitial(location); } });
    }

    public static void cacheMoreApps(final String location) {
        cached.add("more apps " + location);
        post(new Runnable() { public void run() { delegate.didCacheMoreApps(location); } });
    }

    public static void showInterstitial(final String location) {
        show("interstitial", location, new Runnable() {
            public void run() {
                delegate.didDisplayInterstitial(location);
                delegate.didCloseInterstitial(location);
                delegate.didDismissInterstitial(location);
            }
        });
    }

    public static void showMoreApps(final String location) {
        show("more apps", location, new Runnable() {
            public void run() {
                delegate.didDisplayMoreApps(location);
                delegate.didCloseMoreApps(location);
                delegate.didDismissMoreApps(location);
            }
        });
    }

    /** Shows the kind of ad cached at location, which then closes at once: callbacks tells the delegate. */
    private static void show(String kind, String location, Runnable callbacks) {
        // Chartboost loads and then shows an ad that is not cached; here nothing happens for such
        // a location.
        if (!cached.remove(kind + " " + location)) return;
        log(kind + " shown at " + location);
        post(callbacks);
    }

    private static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }

    private static void log(String text) {
        Log.i("Chartboost", text);
    }
}
