// Stand-in for the Chartboost ad SDK's callbacks (ad service, not to be had here).
package com.chartboost.sdk;

import com.chartboost.sdk.Model.CBError;

/**
 * Every callback has an empty body, so subclasses override only those they need.
 */
public abstract class ChartboostDelegate {
    public void didCacheInterstitial(String location) {}
    public void didCacheMoreApps(String location) {}
    public void didDisplayInterstitial(String location) {}
    public void didDisplayMoreApps(String location) {}
    public void didCloseInterstitial(String location) {}
    public void didCloseMoreApps(String location) {}
    public void didDismissInterstitial(String location) {}
    public void didDismissMoreApps(String location) {}
    public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {}
    public void didFailToLoadMoreApps(String location, CBError.CBImpressionError error) {}
}
