// Stand-in for the AdMob SDK's ad sizes (ad service, not to be had here).
package com.google.android.gms.ads;

/**
 * AdMob makes smart banners 32, 50 or 90 dp high depending on screen height.
 */
public final class AdSize {
    /** As wide as the screen (-1) and 50 dp high. */
    public static final AdSize SMART_BANNER = new AdSize(-1, 50);
    final int widthDp;
    final int heightDp;

    private AdSize(int widthDp, int heightDp) {
        this.widthDp = widthDp;
        this.heightDp = heightDp;
    }
}
