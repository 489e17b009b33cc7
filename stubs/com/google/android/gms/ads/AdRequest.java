// Stand-in for the AdMob SDK's ad request (ad service, not to be had here). Every device gets the
// placeholder ads, so test devices change nothing.
package com.google.android.gms.ads;

public final class AdRequest {
    /** The request was invalid, for example it had no ad unit id. */
    public static final int ERROR_CODE_INVALID_REQUEST = 1;

    /** A request for an ad unit gets the placeholder ad; one without an ad unit id is invalid. */
    static boolean fills(String adUnitId) {
        return adUnitId != null && !adUnitId.isEmpty();
    }

    static void report(AdListener listener, boolean filled) {
        if (filled) listener.onAdLoaded();
        else listener.onAdFailedToLoad(ERROR_CODE_INVALID_REQUEST);
    }

    public static final class Builder {
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
